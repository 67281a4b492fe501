/*
 * Declares an empty abstract base class with no fields or methods.
 */
package com.lanretix.android.cheis.v1.service;

public abstract class ServiceBase {
}
