package io.repro.android.newsfeed;

import java.net.URL;
import java.util.Date;

/** Stand-in for one Repro news-feed entry (Repro SDK, not served): the fields the app reads. */
public class NewsFeedEntry {
    private final long id;
    private final NewsFeedCampaignType campaignType;
    private final String deviceID;
    private final String title;
    private final String summary;
    private final String body;
    private final URL linkUrl;
    private final URL imageUrl;
    private final Date deliveredAt;
    /**
     * In this stub shown and read are fixed when the entry is built. Repro lets the app mark an
     * entry shown or read and send that back through its news-feed update call.
     */
    private final boolean shown;
    private final boolean read;

    public NewsFeedEntry(long id, NewsFeedCampaignType campaignType, String deviceID, String title, String summary,
                         String body, URL linkUrl, URL imageUrl, Date deliveredAt, boolean shown, boolean read) {
        this.id = id;
        this.campaignType = campaignType;
        this.deviceID = deviceID;
        this.title = title;
        this.summary = summary;
        this.body = body;
        this.linkUrl = linkUrl;
        this.imageUrl = imageUrl;
        this.deliveredAt = deliveredAt;
        this.shown = shown;
        this.read = read;
    }

    public long getId() { return id; }
    public NewsFeedCampaignType getCampaignType() { return campaignType; }
    public String getDeviceID() { return deviceID; }
    public String getTitle() { return title; }
    public String getSummary() { return summary; }
    public String getBody() { return body; }
    public URL getLinkUrl() { return linkUrl; }
    public URL getImageUrl() { return imageUrl; }
    public String getLinkUrlString() { return linkUrl == null ? null : linkUrl.toString(); }
    public String getImageUrlString() { return imageUrl == null ? null : imageUrl.toString(); }
    public Date getDeliveredAt() { return deliveredAt; }
    public boolean getShown() { return shown; }
    public boolean getRead() { return read; }
}
