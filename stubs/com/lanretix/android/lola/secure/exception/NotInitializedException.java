package com.lanretix.android.lola.secure.exception;

/** Stand-in for LOLa's not-initialized error (maker's LOLa library, not in the tree). */
public class NotInitializedException extends LOLaException {
    public NotInitializedException(String message) {
        super(0, message, null);
    }
}
