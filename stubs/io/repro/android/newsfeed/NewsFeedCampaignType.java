package io.repro.android.newsfeed;

/** Stand-in for Repro's news-feed campaign type (Repro SDK, not served). */
public enum NewsFeedCampaignType {
    PushNotification, InAppMessage, All
}
