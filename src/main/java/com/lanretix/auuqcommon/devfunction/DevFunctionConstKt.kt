/*
 * Shared Bundle key name for passing a category value.
 */
package com.lanretix.auuqcommon.devfunction

const val BUNDLE_KEY_CATEGORY = "bundle_key_category"
