/*
 * Holds the names of layout variables that are replaced with device or setting values. Each
 * rawValue repeats its constant's own name, so DynamicVariable.valueOf(name) and a lookup by
 * rawValue find the same entry.
 */
package com.lanretix.auuqcommon.const_

/**
 * 動的レイアウトの変数。
 */
class DynamicConst {
    /**
     * 端末・設定の値に置き換える変数名（rawValue は変数名そのもの）。
     */
    enum class DynamicVariable(val rawValue: String) {
        OS_VERSION("OS_VERSION"),
        DEVICE("DEVICE"),
        DEVICE_ORIENTATION("DEVICE_ORIENTATION"),
        /**
         * Unlike the others, this name is mixed case; because rawValue equals it, a match needs
         * exactly this spelling and case.
         */
        RLLLocationSearchActiveFlg("RLLLocationSearchActiveFlg"),
        FACE_DIRECTION("FACE_DIRECTION"),
        JWT_DIRECTION("JWT_DIRECTION"),
        RLL_DIRECTION("RLL_DIRECTION"),
        GA_DIRECTION("GA_DIRECTION"),
        GAP_DIRECTION("GAP_DIRECTION"),
        REPRO_DIRECTION("REPRO_DIRECTION"),
        LP_ACCOUNT_DIRECTION("LP_ACCOUNT_DIRECTION"),
        AST_DIRECTION("AST_DIRECTION"),
        ZIP_DIRECTION("ZIP_DIRECTION"),
        LOCATION_PERMISSION_STATUS("LOCATION_PERMISSION_STATUS"),
        USER_CATEGORY("USER_CATEGORY"),
        IS_NEW_INSTALLED_FLG("IS_NEW_INSTALLED_FLG"),
        IS_NEW_UI_SUPPORTED_OS("IS_NEW_UI_SUPPORTED_OS"),
        WWW_FILEVER("WWW_FILEVER"),
    }
}
