package com.lanretix.android.checker_android;

/**
 * Stand-in for the checker library's KSLException (not in the tree, not served): an error with a
 * numeric code (5 = the stored data can no longer be read).
 */
public class KSLException extends Exception {
    private final int mErrorCode;

    public KSLException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
