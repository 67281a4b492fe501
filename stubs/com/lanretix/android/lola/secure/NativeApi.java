package com.lanretix.android.lola.secure;

import android.net.Network;

import com.lanretix.android.lola.secure.exception.ServerException;
import com.lanretix.android.lola.secure.exception.UnexpectedException;

/**
 * Stand-in for LOLa's native-backed API (maker's LOLa library and its JNI libraries LOLaKSL1,
 * LOLaKSL2, lola; not in the tree). Sign-in is not rebuilt: without the native keys and the LOLa
 * server it holds no token, signs no request object and reaches no server. The secure string the
 * app stores is kept in memory. (LOLaCore builds this only after its native libraries load, which
 * they cannot on the JVM.)
 */
class NativeApi implements LOLaApi {
    /** Error code the stand-in reports for calls that need the LOLa server or the native keys. */
    static final int NOT_AVAILABLE = 99;

    private final String appId;
    private final String contentId;
    private String secureString;

    NativeApi(String appId, String contentId) {
        this.appId = appId;
        this.contentId = contentId;
    }

    @Override
    public void clearCachedMdn() {
    }

    @Override
    public String createRequestObject(RequestObjectParam param, int serviceType) {
        throw new UnexpectedException(NOT_AVAILABLE, null);
    }

    @Override
    public TokenResponse getAuthToken(TokenRequestParam param) {
        throw noServer();
    }

    @Override
    public void getMdnByIP(Network network) {
        throw noServer();
    }

    @Override
    public synchronized String getSecureString() {
        return secureString;
    }

    @Override
    public boolean hasRefreshToken() {
        return false;
    }

    @Override
    public TokenResponse refreshAuthToken() {
        throw noServer();
    }

    @Override
    public synchronized void storeSecureString(String input) {
        secureString = input;
    }

    @Override
    public void verifyApplication() {
        throw noServer();
    }

    private static ServerException noServer() {
        return new ServerException(NOT_AVAILABLE, null, "LOLa server is not available");
    }
}
