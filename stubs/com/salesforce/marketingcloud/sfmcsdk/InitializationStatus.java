package com.salesforce.marketingcloud.sfmcsdk;

/** Stand-in for SFMC SDK's initialization status (sfmcsdk, not served). */
public final class InitializationStatus {
    public enum Status { SUCCESS, FAILURE }

    private final Status status;

    public InitializationStatus(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
