package com.liveperson.infra.auth;

/**
 * Stand-in for the LivePerson messaging SDK's authentication parameters (LivePerson SDK, not
 * served): the host app's JWT that identifies the user to the conversation.
 */
public class LPAuthenticationParams {
    private String hostAppJWT;

    public LPAuthenticationParams setHostAppJWT(String jwt) {
        this.hostAppJWT = jwt;
        return this;
    }

    public String getHostAppJWT() {
        return hostAppJWT;
    }
}
