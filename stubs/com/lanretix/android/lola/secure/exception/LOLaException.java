package com.lanretix.android.lola.secure.exception;

/** Stand-in for the base error of the maker's LOLa library (not in the tree): an error code. */
public class LOLaException extends RuntimeException {
    private final int code;

    public LOLaException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
