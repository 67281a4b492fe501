package com.liveperson.infra.model;

/**
 * Stand-in for the LivePerson messaging SDK's push message (LivePerson SDK, not served): the
 * fields LivePerson.handlePushMessage reads out of a received LivePerson push.
 */
public class PushMessage {
    private final String id;
    private final String brandId;
    private final String message;
    private final String from;
    private final String backendService;

    public PushMessage(String id, String brandId, String message, String from, String backendService) {
        this.id = id;
        this.brandId = brandId;
        this.message = message;
        this.from = from;
        this.backendService = backendService;
    }

    public String getId() {
        return id;
    }

    public String getBrandId() {
        return brandId;
    }

    public String getMessage() {
        return message;
    }

    public String getFrom() {
        return from;
    }

    public String getBackendService() {
        return backendService;
    }
}
