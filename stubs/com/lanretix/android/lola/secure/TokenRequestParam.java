package com.lanretix.android.lola.secure;

/** Stand-in for LOLa's token request: authorization code, redirect URI and PKCE verifier. */
public class TokenRequestParam {
    public final String code;
    public final String redirectUri;
    public final String codeVerifier;

    public TokenRequestParam(String code, String redirectUri, String codeVerifier) {
        this.code = code;
        this.redirectUri = redirectUri;
        this.codeVerifier = codeVerifier;
    }
}
