@file:JvmName("MyauTransitionSettingKt")

package com.lanretix.cs.setting

/**
 * Scheme 起動時にモーダルで画面遷移する場合に設定するクエリ名．
 * 設定した場合，値は "true" にすること
 */
internal const val QUERY_NAME_MODAL_MODE = "modal"

/**
 * アプリ起動を表すクエリ名．
 * 設定した場合，値は "true" にすること
 */
internal const val QUERY_NAME_LAUNCHING_APP = "launchApp"

/**
 * Screen ID 指定用のクエリ名．
 * 設定した場合，スキームで指定されたスクリーンに直接遷移します.
 * 値は Screen ID を設定すること
 */
internal const val QUERY_NAME_SCREEN_ID: String = "p"

/**
 * 画面遷移種別指定用のクエリ名．
 * 値は QUERY_VALUE_TRANS_TYPE_ROOT or QUERY_VALUE_TRANS_TYPE_PUSH を設定すること
 */
internal const val QUERY_NAME_TRANS_TYPE: String = "transType"
/**
 * These are the allowed values for QUERY_NAME_TRANS_TYPE.
 */
internal const val QUERY_VALUE_TRANS_TYPE_ROOT = "root"
/**
 * createUriWithPush appends "&transType=push" after the caller's parameters.
 */
internal const val QUERY_VALUE_TRANS_TYPE_PUSH = "push"

/**
 * アクセス元の画面名を表すクエリ名
 */
internal const val QUERY_NAME_ACCESS_SCREEN_NAME = "myauaplParam_accessScreenName"

/**
 * Scheme 起動時に他ブラウザ呼び出しを行う場合に設定するクエリ名
 * 設定した場合，値は true とする
 */
internal const val QUERY_NAME_IS_OTHER_BROWSER = "myauaplParam_isOtherBrowser"

/**
 * ミニアプリで他ブラウザ呼び出しを行う場合に設定するクエリ名
 * 設定した場合，値は true とする
 */
internal const val MINI_APP_QUERY_NAME_IS_OTHER_BROWSER = "myauminiaplParam_isOtherBrowser"

/**
 * 呼び出し Scheme のメソッドタイプを表すクエリ名
 * 設定した場合，値は "post" とする
 */
internal const val QUERY_NAME_METHOD_TYPE = "myauaplParam_methodType"

/**
 * POST通信を表すクエリ値
 * QUERY_NAME_METHOD_TYPE に対するクエリ値
 */
internal const val QUERY_VALUE_METHOD_TYPE_POST = "post"

/**
 * 動的レイアウト対象画面のファイルが無いことを表すファイル名
 */
internal const val NOT_DYNAMIC_LAYOUT_SCREENS_FILE_NAME: String = "none"
