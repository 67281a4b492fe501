package com.lanretix.android.sela.secure.exception;

/** Stand-in for SE-LA's not-initialized error (maker's SE-LA library, not in the tree). */
public class NotInitializedException extends RuntimeException {
    public NotInitializedException() {
        super("SELa is not initialized");
    }
}
