/*
 * Utility holder with no members, whose private constructor blocks any instantiation.
 */
package com.lanretix.auuqcommon.kmp.lib;

public final class KmpLibUtils {
    private KmpLibUtils() {}

}
