package com.lanretix.android.lola.secure;

/** Stand-in for LOLa's token response (maker's LOLa library, not in the tree). */
public class TokenResponse {
    private final String accessToken;
    private final long expiresIn;
    private final String idToken;
    private final String auoneToken;
    private final String auoneUrl;

    public TokenResponse(String accessToken, long expiresIn, String idToken, String auoneToken, String auoneUrl) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
        this.idToken = idToken;
        this.auoneToken = auoneToken;
        this.auoneUrl = auoneUrl;
    }

    public String getAccessToken() { return accessToken; }
    public long getExpiresIn() { return expiresIn; }
    public String getIdToken() { return idToken; }
    public String getAuoneToken() { return auoneToken; }
    public String getAuoneUrl() { return auoneUrl; }
}
