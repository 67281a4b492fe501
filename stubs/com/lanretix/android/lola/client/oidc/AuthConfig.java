package com.lanretix.android.lola.client.oidc;

/** Stand-in for the LOLa OIDC client's configuration (maker's LOLa library, not in the tree). */
public final class AuthConfig {
    private AuthConfig() {
    }

    /** Options of one authentication; the app passes them through unchanged. */
    public static class Options {
    }
}
