package com.lanretix.cs.common.apputil

/** ViewPartsUtil.setText のテキスト要素の種類（MAIN: text / fontColor / fontSize / fontFamily / fontWeight キー） */
enum class DynamicViewPartsTextType { MAIN }

/** ViewPartsUtil.setImage の画像要素の種類 */
enum class DynamicViewPartsImageType { MAIN }
