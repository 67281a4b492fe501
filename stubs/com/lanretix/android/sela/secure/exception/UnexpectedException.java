package com.lanretix.android.sela.secure.exception;

/** Stand-in for SE-LA's unexpected error with its code and detail code (maker's SE-LA library). */
public class UnexpectedException extends RuntimeException {
    private final int code;
    private final int detailCode;

    public UnexpectedException(int code, int detailCode, String message) {
        super(message);
        this.code = code;
        this.detailCode = detailCode;
    }

    public int getCode() {
        return code;
    }

    public int getDetailCode() {
        return detailCode;
    }
}
