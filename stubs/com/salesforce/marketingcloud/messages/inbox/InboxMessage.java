package com.salesforce.marketingcloud.messages.inbox;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for a Marketing Cloud inbox message (marketingcloudsdk, not served). */
public class InboxMessage {
    private final String id;
    private final String subject;
    private final String url;
    private boolean read;

    public InboxMessage(String id, String subject, String url) {
        this.id = id;
        this.subject = subject;
        this.url = url;
    }

    public String id() { return id; }
    public boolean read() { return read; }
    void setRead(boolean read) { this.read = read; }

    /**
     * Writes only id, subject and url, while a real inbox message also carries dates and custom
     * keys.
     */
    public String toJsonString() {
        try {
            return new JSONObject().put("id", id).put("subject", subject).put("url", url).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
