/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.lanretix.android.cheis.service;

public abstract class ServiceMarkerA {

}
