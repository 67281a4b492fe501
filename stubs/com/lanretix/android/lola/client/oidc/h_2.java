package com.lanretix.android.lola.client.oidc;

/**
 * Stand-in for the LOLa OIDC client's authorization result (maker's LOLa library, not in the tree;
 * the app names it by its shipped short name): d = authorization code, e = PKCE code verifier,
 * f = redirect URI.
 */
public class h_2 {
    public final String d;
    public final String e;
    public final String f;

    public h_2(String code, String codeVerifier, String redirectUri) {
        this.d = code;
        this.e = codeVerifier;
        this.f = redirectUri;
    }
}
