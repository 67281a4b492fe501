/*
 * Interface the app implements to style that overlay; the two nullable colours may be left null,
 * while every other property must hold a value.
 */
package com.lanretix.auuqcommon.apputil

import android.graphics.drawable.Drawable

/**
 * Colours and icons of the login-processing overlay (LoginProcessingUtil.show); the app supplies them.
 */
interface LoginProcessingViewContent {
    var headerColor: Int
    var headerBottomColor: Int
    var titleColor: Int
    var centerIcon: Drawable
    var indicatorColor: Int
    var closeIcon: Drawable
    var textColor: Int?
    var backGroundColor: Int?
}
