package com.liveperson.infra.auth;

/**
 * Stand-in for the LivePerson messaging SDK's authentication parameters (LivePerson SDK, not
 * served): keeps the host app's JWT it is given.
 */
public class LPAuthenticationParams {
    private String hostAppJWT;

    public LPAuthenticationParams setHostAppJWT(String hostAppJWT) {
        this.hostAppJWT = hostAppJWT;
        return this;
    }

    public String getHostAppJWT() {
        return hostAppJWT;
    }
}
