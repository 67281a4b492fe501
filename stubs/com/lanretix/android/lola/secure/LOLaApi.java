package com.lanretix.android.lola.secure;

import android.net.Network;

/** Stand-in for the LOLa API the app calls (maker's LOLa library, not in the tree). */
public interface LOLaApi {
    void clearCachedMdn();

    String createRequestObject(RequestObjectParam param, int serviceType);

    TokenResponse getAuthToken(TokenRequestParam param);

    void getMdnByIP(Network network);

    String getSecureString();

    boolean hasRefreshToken();

    TokenResponse refreshAuthToken();

    void storeSecureString(String input);

    void verifyApplication();
}
