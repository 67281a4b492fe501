package com.lanretix.auuqcommon.manager.protocol

/**
 * KPP2 SDK の呼び出し口（アプリが実装する）。
 */
interface KPP2FrameworkWrapper {
    /** SDK のバージョン */
    val version: String
}
