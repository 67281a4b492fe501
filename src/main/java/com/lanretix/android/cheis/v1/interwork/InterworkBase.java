/*
 * Empty abstract type with no members.
 */
package com.lanretix.android.cheis.v1.interwork;

public abstract class InterworkBase {
}
