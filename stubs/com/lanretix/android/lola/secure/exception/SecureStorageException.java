package com.lanretix.android.lola.secure.exception;

/** Stand-in for LOLa's secure-storage error (maker's LOLa library, not in the tree). */
public class SecureStorageException extends LOLaException {
    public SecureStorageException(int code) {
        super(code, "secure storage error " + code, null);
    }
}
