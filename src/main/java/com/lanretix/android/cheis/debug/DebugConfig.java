/*
 * Loads debug settings from an XML file into one static parameter set that the static getters
 * read. readDebugConfigFile parses the file, uses XPath to fill a fresh DebugConfigParams,
 * validates it, and only then replaces the shared set. Until a read succeeds, the getters return
 * the defaults: empty strings and -1. A later read that changes hoursOfADay after an earlier
 * successful read is not applied; it returns true instead, so the caller can restart the app.
 */
package com.lanretix.android.cheis.debug;

import android.text.TextUtils;

import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.FileUtils;
import com.lanretix.android.cheis.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class DebugConfig {
    /**
     * Resolved once, when the class loads, so later changes to the debug config directory are not
     * seen.
     */
    private static final File DEBUG_CONFIG_FILE_PATH = new File(FileUtils.getDebugConfigDir(), "debug_config.xml");
    private static final String LOG_TAG = "DebugConfig";
    /**
     * These are absolute XPath paths. evaluate returns the element's text, or an empty string when
     * the element is absent, so a missing element gives an empty string field or leaves an int
     * field at -1.
     */
    private static final String TAG_CATALOG_FILE_NAME = "/debug_config/catalogue_file_name_default";
    private static final String TAG_AUTO_LOG_DOWNLOAD_URL = "/debug_config/auto_log_download_url";
    private static final String TAG_WIFI_THROUGHPUT_DEFAULT_URL = "/debug_config/wifi_throughput_default_url";
    private static final String TAG_WIFI_THROUGHPUT_ENHANCE_URL = "/debug_config/wifi_throughput_enhance_url";
    private static final String TAG_SEND_LOG_DELAYED_TIME_THRESHOLD = "/debug_config/send_log_delayed_time_threshold";
    private static final String TAG_AUTO_LOG_DELAYED_TIME_THRESHOLD = "/debug_config/auto_log_delayed_time_threshold";
    private static final String TAG_HOURS_OF_A_DAY = "/debug_config/hours_of_a_day";

    /**
     * Replaced as a whole object rather than mutated, so the getters see either the old values or
     * the new ones, never a mix of the two.
     */
    private static DebugConfigParams sDebugConfigParams = new DebugConfigParams();
    /**
     * Becomes true only when a parsed set is applied. It gates unforced re-reads and the restart
     * check below.
     */
    private static boolean sIsReadDone = false;

    public static String getCatalogFileName() {
        Log.d(LOG_TAG, "getCatalogFileNameDefault(): " + sDebugConfigParams.catalogFileName);
        return sDebugConfigParams.catalogFileName;
    }

    public static String getAutoLogDownloadUrl() {
        Log.d(LOG_TAG, "getAutoLogDownloadUrl(): " + sDebugConfigParams.autoLogDownloadUrl);
        return sDebugConfigParams.autoLogDownloadUrl;
    }

    public static String getWifiThroughputDefaultUrl() {
        Log.d(LOG_TAG, "getWifiThroughputDefaultUrl(): " + sDebugConfigParams.wifiThroughputDefaultUrl);
        return sDebugConfigParams.wifiThroughputDefaultUrl;
    }

    public static String getWifiThroughputEnhanceUrl() {
        Log.d(LOG_TAG, "getWifiThroughputEnhanceUrl(): " + sDebugConfigParams.wifiThroughputEnhanceUrl);
        return sDebugConfigParams.wifiThroughputEnhanceUrl;
    }

    public static int getHoursOfADay() {
        Log.d(LOG_TAG, "getHoursOfADay(): " + sDebugConfigParams.hoursOfADay);
        return sDebugConfigParams.hoursOfADay;
    }

    /**
     * Returns true only when a restart is needed. It returns false when the feature is
     * unavailable, when an earlier read was applied and isForce is false, or when the new values
     * were applied. A missing or malformed file, or non-numeric integer text, raises an exception
     * and leaves the static state unchanged.
     */
    public static boolean readDebugConfigFile(boolean isForce) throws IOException, ParserConfigurationException, XPathExpressionException, SAXException {
        Log.d(LOG_TAG, "readDebugConfigFile()");

        if (!CommonUtils.isLqcAvailable()) {
            Log.d(LOG_TAG, "readDebugConfigFile(): Disabled.");
            return false;
        }

        if (!isForce && sIsReadDone) {
            Log.d(LOG_TAG, "readDebugConfigFile(): Already read done.");
            return false;
        }

        boolean isAppRestartNeeded = false;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Reject DOCTYPE declarations so the config file cannot pull in external entities
        try {
            // Parsers that lack this feature throw here. The catch only logs, so parsing still
            // goes ahead on those parsers.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            Log.d(LOG_TAG, "readDebugConfigFile(): disallow-doctype-decl is not supported.");
        }
        Document document = factory.newDocumentBuilder().parse(DEBUG_CONFIG_FILE_PATH);
        XPath xpath = XPathFactory.newInstance().newXPath();

        // Filled separately from the live set, so any exception or failed validation below
        // discards it without touching the current values.
        DebugConfigParams params = new DebugConfigParams();
        params.catalogFileName = xpath.evaluate(TAG_CATALOG_FILE_NAME, document);
        params.autoLogDownloadUrl = xpath.evaluate(TAG_AUTO_LOG_DOWNLOAD_URL, document);
        params.wifiThroughputDefaultUrl = xpath.evaluate(TAG_WIFI_THROUGHPUT_DEFAULT_URL, document);
        params.wifiThroughputEnhanceUrl = xpath.evaluate(TAG_WIFI_THROUGHPUT_ENHANCE_URL, document);
        String sendLogDelayedTimeThresholdText = xpath.evaluate(TAG_SEND_LOG_DELAYED_TIME_THRESHOLD, document);
        String autoLogDelayedTimeThreshold = xpath.evaluate(TAG_AUTO_LOG_DELAYED_TIME_THRESHOLD, document);
        String hoursOfADay = xpath.evaluate(TAG_HOURS_OF_A_DAY, document);
        Log.d(LOG_TAG, "readDebugConfigFile(): catalogFileNameDefault = " + params.catalogFileName);
        Log.d(LOG_TAG, "readDebugConfigFile(): autoLogDownloadUrl = " + params.autoLogDownloadUrl);
        Log.d(LOG_TAG, "readDebugConfigFile(): wifiThroughputDefaultUrl = " + params.wifiThroughputDefaultUrl);
        Log.d(LOG_TAG, "readDebugConfigFile(): wifiThroughputEnhanceUrl = " + params.wifiThroughputEnhanceUrl);
        Log.d(LOG_TAG, "readDebugConfigFile(): sendLogDelayedTimeThreshold = " + sendLogDelayedTimeThresholdText);
        Log.d(LOG_TAG, "readDebugConfigFile(): autoLogDelayedTimeThreshold = " + autoLogDelayedTimeThreshold);
        Log.d(LOG_TAG, "readDebugConfigFile(): hoursOfADay = " + hoursOfADay);

        // Empty text keeps the default of -1. Text such as "abc" makes parseInt throw
        // NumberFormatException.
        if (!TextUtils.isEmpty(sendLogDelayedTimeThresholdText)) {
            params.sendLogDelayedTimeThreshold = Integer.parseInt(sendLogDelayedTimeThresholdText);
        }

        if (!TextUtils.isEmpty(autoLogDelayedTimeThreshold)) {
            params.autoLogDelayedTimeThreshold = Integer.parseInt(autoLogDelayedTimeThreshold);
        }

        if (!TextUtils.isEmpty(hoursOfADay)) {
            params.hoursOfADay = Integer.parseInt(hoursOfADay);
        }

        // Only hoursOfADay is checked, so any integer is accepted for the two thresholds.
        if (!params.isValid()) {
            throw new IllegalArgumentException("Debug config file has invalid parameter.");
        }

        // For example, a first read with 6 is applied. A forced read giving 8 then returns true,
        // keeps the old set, and discards the new one, including other fields that changed with
        // it. getHoursOfADay still reports 6.
        if (sIsReadDone && sDebugConfigParams.hoursOfADay != params.hoursOfADay) {
            isAppRestartNeeded = true;
        }

        Log.d(LOG_TAG, "readDebugConfigFile(): isAppRestartNeeded = " + isAppRestartNeeded);

        if (!isAppRestartNeeded) {
            sDebugConfigParams = params;
            sIsReadDone = true;
        }

        return isAppRestartNeeded;
    }

    private static class DebugConfigParams {

        public String catalogFileName = "";
        public String autoLogDownloadUrl = "";
        public String wifiThroughputDefaultUrl = "";
        public String wifiThroughputEnhanceUrl = "";
        /**
         * -1 marks a value not given in the file.
         */
        public int sendLogDelayedTimeThreshold = -1;
        public int autoLogDelayedTimeThreshold = -1;
        public int hoursOfADay = -1;

        public boolean isValid() {
            boolean isValid = true;
            // -1 (not configured) plus every divisor of 24. A value such as 5 or 0 fails.
            Integer[] rateHours = {-1, 1, 2, 3, 4, 6, 8, 12, 24};

            // contains compares boxed Integers with equals, so the int is matched by value.
            if (!Arrays.asList(rateHours).contains(hoursOfADay)) {
                Log.d(LOG_TAG, "DebugConfigParams.isValid(): hoursOfADay is invalid. " + hoursOfADay);
                isValid = false;
            }

            return isValid;
        }
    }
}
