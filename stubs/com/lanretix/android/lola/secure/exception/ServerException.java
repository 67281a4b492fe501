package com.lanretix.android.lola.secure.exception;

/** Stand-in for LOLa's server error with the server's error code (maker's LOLa library). */
public class ServerException extends LOLaException {
    private final String errorCode;

    public ServerException(int code, String errorCode, String message) {
        super(code, message, null);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
