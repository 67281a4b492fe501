/*
 * App-supplied user-tracking entry point; setUserProfile is overloaded so a profile value keeps
 * its type: text, integer, decimal or date.
 */
package com.lanretix.auuqcommon.manager.protocol

import java.util.Date

/**
 * Repro の呼び出し口（アプリが実装する）。
 */
interface ReproFrameworkWrapper {
    fun track(name: String)
    fun setUserProfile(key: String, value: String)
    fun setUserProfile(key: String, value: Int)
    fun setUserProfile(key: String, value: Double)
    fun setUserProfile(key: String, value: Date)
}
