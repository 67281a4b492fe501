package com.salesforce.marketingcloud.sfmcsdk.components.logging;

/** Stand-in for SFMC SDK's log level (sfmcsdk, not served). */
public enum LogLevel {
    DEBUG, WARN, ERROR, NONE
}
