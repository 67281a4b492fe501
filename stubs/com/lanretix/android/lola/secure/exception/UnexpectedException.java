package com.lanretix.android.lola.secure.exception;

/** Stand-in for LOLa's unexpected error (maker's LOLa library, not in the tree). */
public class UnexpectedException extends LOLaException {
    public UnexpectedException(int code, Throwable cause) {
        super(code, "unexpected error " + code, cause);
    }
}
