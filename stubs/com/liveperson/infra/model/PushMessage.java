package com.liveperson.infra.model;

/**
 * Stand-in for the LivePerson messaging SDK's received push message (LivePerson SDK, not served).
 */
public class PushMessage {
    private final String id;
    private final String brandId;
    private final String message;
    private final String from;

    public PushMessage(String id, String brandId, String message, String from) {
        this.id = id;
        this.brandId = brandId;
        this.message = message;
        this.from = from;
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
}
