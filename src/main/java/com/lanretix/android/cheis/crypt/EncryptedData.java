package com.lanretix.android.cheis.crypt;

import com.lanretix.android.cheis.utils.Log;

/**
 * Encrypted data class
 */
public class EncryptedData {
    private final static String LOG_TAG = "EncryptedData";

    static {
        // This block runs before every field initializer below. Each of those fields calls a
        // native getter, so the library has to be loaded first. If loading fails, the class cannot
        // be initialized.
        Log.d(LOG_TAG, "Load native file");
        System.loadLibrary("CheisCdata");
    }

    /**
     * Check whether object is not null, if null return empty byte[] obj
     *
     * @param obj data of byte array
     * @return if null return empty byte[] obj, else return obj
     */
    private static byte[] nullCheckByte(byte[] obj) {
        // Substitutes an empty array so the fields below are never null. Code that reads them gets
        // an empty array instead of a NullPointerException.
        return (obj == null) ? new byte[0] : obj;
    }

    /**
     * Check whether object is not null, if null return empty String obj
     *
     * @param obj string data
     * @return if null return empty String obj, else return obj
     */
    private static String nullCheckStr(String obj) {
        // Substitutes an empty string so the String fields below are never null.
        return (obj == null) ? "" : obj;
    }

    /**
     * Each native getter is called only once, while the class initializes, through the static
     * finals below. The results are then kept for the life of the process.
     */
    private static native String getDataKeyFromJNI();
    private static native byte[] getDataIvFromJNI();
    private static native String getDebugPasswordFromJNI();

    /** Wi-Fi APN certify file */
    private static native byte[] getWifiServerClientCertificateFromJNI();
    /** Wi-Fi APN certify file password */
    private static native byte[] getWifiServerClientCertificatePasswordFromJNI();
    /** Wi-Fi APN Default URL */
    private static native byte[] getWifiServerDefaultUrlFromJNI();
    /** Wi-Fi APN Advanced URL */
    private static native byte[] getWifiServerAdvancedUrlFromJNI();
    private static native byte[] getLogServerDomainFromJNI();
    private static native byte[] getLogServerDebugDomainFromJNI();
    private static native byte[] getLogServerApiKeyFromJNI();
    private static native byte[] getAutoLogServerMasterUrlFromJNI();
    private static native byte[] getAutoLogServerDebugUrlFromJNI();

    /** Data key for Encryption/Decryption data */
    public static final String ENCRYPTED_DATA_KEY = nullCheckStr(getDataKeyFromJNI());

    /** Data IV for Encryption/Decryption data */
    public static final byte[] ENCRYPTED_DATA_IV = nullCheckByte(getDataIvFromJNI());

    /** Log server domain */
    public static final byte[] LOG_SERVER_DOMAIN = nullCheckByte(getLogServerDomainFromJNI());

    /** Log server debug domain */
    public static final byte[] LOG_SERVER_DEBUG_DOMAIN = nullCheckByte(getLogServerDebugDomainFromJNI());

    /** Log server API key */
    public static final byte[] LOG_SERVER_API_KEY = nullCheckByte(getLogServerApiKeyFromJNI());

    /** Wi-Fi APN Default URL */
    public static final byte[] WIFI_SERVER_DEFAULT_URL = nullCheckByte(getWifiServerDefaultUrlFromJNI());

    /** Wi-Fi APN Advanced URL */
    public static final byte[] WIFI_SERVER_ADVANCED_URL = nullCheckByte(getWifiServerAdvancedUrlFromJNI());

    /** Wi-Fi APN certify file password */
    public static final byte[] WIFI_SERVER_PASSWORD = nullCheckByte(getWifiServerClientCertificatePasswordFromJNI());

    /** Wi-Fi APN certify file */
    public static final byte[] WIFI_SERVER_CERT_FILE = nullCheckByte(getWifiServerClientCertificateFromJNI());

    /** Auto log server URL */
    public static final byte[] AUTO_LOG_SERVER_MASTER_URL = nullCheckByte(getAutoLogServerMasterUrlFromJNI());

    /** Auto log server Debug URL */
    public static final byte[] AUTO_LOG_SERVER_DEBUG_URL = nullCheckByte(getAutoLogServerDebugUrlFromJNI());

    /**
     * Static initializers run in textual order after the loading block. A field moved above that
     * block would call a native method before its library is loaded.
     */
    public static final String DEBUG_PASSWORD = nullCheckStr(getDebugPasswordFromJNI());
}
