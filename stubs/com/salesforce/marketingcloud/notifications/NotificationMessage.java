package com.salesforce.marketingcloud.notifications;

import java.util.Map;

/** Stand-in for a Marketing Cloud notification message (marketingcloudsdk, not served). */
public class NotificationMessage {
    private final String id;
    private final String title;
    private final String alert;
    private final String url;
    private final Map<String, String> payload;

    /**
     * Only five fields here; a real notification message also carries sound, media and custom
     * keys.
     */
    public NotificationMessage(String id, String title, String alert, String url, Map<String, String> payload) {
        this.id = id;
        this.title = title;
        this.alert = alert;
        this.url = url;
        this.payload = payload;
    }

    public String id() { return id; }
    public String title() { return title; }
    public String alert() { return alert; }
    public String url() { return url; }
    public Map<String, String> payload() { return payload; }

    @Override
    public String toString() {
        return "NotificationMessage(id=" + id + ", title=" + title + ", alert=" + alert + ", url=" + url + ")";
    }
}
