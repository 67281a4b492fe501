package com.lanretix.android.cheis.crypt;

import com.lanretix.android.cheis.utils.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class for encrypt/decrypt application
 */
public abstract class EncryptedDataUtils {
    private static final String LOG_TAG = "EncryptedDataUtils";

    /**
     * Decryption
     *
     * @param obj byte array data to decrypt
     * @return The data is decrypted
     * @throws UnsupportedEncodingException
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    private static byte[] decrypt(byte[] obj) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {

        // The AES key is the MD5 digest of the UTF-8 key string, and that digest is always 16
        // bytes. A 3-character or a 300-character string both give AES-128.
        MessageDigest digester = MessageDigest.getInstance("MD5");
        digester.update(EncryptedData.ENCRYPTED_DATA_KEY.getBytes("UTF-8"));
        byte[] key = digester.digest();

        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        // CBC needs a 16-byte IV. Any other length, including the empty array used when the native
        // value is missing, makes cipher.init throw InvalidAlgorithmParameterException.
        IvParameterSpec iv = new IvParameterSpec(EncryptedData.ENCRYPTED_DATA_IV);

        // The digest and cipher are local to each call, so concurrent calls share no state. The
        // input must be a whole number of 16-byte blocks with valid PKCS#5 padding, or doFinal
        // throws IllegalBlockSizeException or BadPaddingException. Padding removal drops 1 to 16
        // bytes: 32 bytes in gives 16 to 31 bytes out.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
        return cipher.doFinal(obj);
    }

    /**
     * Get debug URL of Auto log server
     *
     * @return debug URL as string value
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws UnsupportedEncodingException
     */
    public static String getAutoLogServerDebugUrl() throws
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException,
            UnsupportedEncodingException {

        // The decrypted bytes are read as UTF-8. Every checked exception from decryption passes
        // straight to the caller.
        String res = new String(decrypt(EncryptedData.AUTO_LOG_SERVER_DEBUG_URL), "UTF-8");
        Log.d(LOG_TAG, "getAutoLogServerDebugUrl(): " + res);
        return res;
    }

    /**
     * Get master url of Auto log server
     *
     * @return master url as string value
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws UnsupportedEncodingException
     */
    public static String getAutoLogServerMasterUrl() throws
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException,
            UnsupportedEncodingException {

        // Same steps as the debug URL, applied to the master URL data.
        String res = new String(decrypt(EncryptedData.AUTO_LOG_SERVER_MASTER_URL), "UTF-8");
        Log.d(LOG_TAG, "getAutoLogServerMasterUrl(): " + res);
        return res;
    }

    /**
     * Get Log server API key
     *
     * @return API key as string value
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws UnsupportedEncodingException
     */
    public static String getLogServerApiKey() throws
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException,
            UnsupportedEncodingException {


        // The value is decrypted fresh on every call; nothing is cached between calls.
        String res = new String(decrypt(EncryptedData.LOG_SERVER_API_KEY), "UTF-8");
        // This log line names only the method and leaves the value out, unlike the URL and domain
        // getters.
        Log.d(LOG_TAG, "getLogServerApiKey()");
        return res;
    }

    /**
     * Get Log server debug domain
     *
     * @return debug domain as string value
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws UnsupportedEncodingException
     */
    public static String getLogServerDebugDomain() throws
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException,
            UnsupportedEncodingException {

        // The decrypted domain is converted as UTF-8, in the same way as the URLs.
        String res = new String(decrypt(EncryptedData.LOG_SERVER_DEBUG_DOMAIN), "UTF-8");
        Log.d(LOG_TAG, "getLogServerDebugDomain(): " + res);
        return res;
    }

    /**
     * Get Log server domain
     *
     * @return domain as string value
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws UnsupportedEncodingException
     */
    public static String getLogServerDomain() throws
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException,
            UnsupportedEncodingException {

        String res = new String(decrypt(EncryptedData.LOG_SERVER_DOMAIN), "UTF-8");
        Log.d(LOG_TAG, "getLogServerDomain(): " + res);
        return res;
    }

    /**
     * Get Wi-Fi APN server advanced URL
     *
     * @return advanced URL as string value
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws UnsupportedEncodingException
     */
    public static String getWifiServerAdvancedUrl() throws
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException,
            UnsupportedEncodingException {

        String res = new String(decrypt(EncryptedData.WIFI_SERVER_ADVANCED_URL), "UTF-8");
        Log.d(LOG_TAG, "getWifiServerAdvancedUrl(): " + res);
        return res;
    }

    /**
     * Get Wi-Fi APN server client certification
     *
     * @return client certification as byte value
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws UnsupportedEncodingException
     */
    public static byte[] getWifiServerClientCertificate() throws
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException,
            UnsupportedEncodingException {

        // Only the method name is logged, not the content.
        Log.d(LOG_TAG, "getWifiServerClientCertificate()");
        // Returned without UTF-8 conversion, so the caller gets exactly the decrypted bytes.
        return decrypt(EncryptedData.WIFI_SERVER_CERT_FILE);
    }

    /**
     * Get Wi-Fi APN server client certification password
     *
     * @return client certification password as string value
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws UnsupportedEncodingException
     */
    public static String getWifiServerClientCertificatePassword() throws
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException,
            UnsupportedEncodingException {

        String res = new String(decrypt(EncryptedData.WIFI_SERVER_PASSWORD), "UTF-8");
        // Only the method name is logged; the decrypted password is kept out of the message.
        Log.d(LOG_TAG, "getWifiServerClientCertificatePassword()");
        return res;
    }

    /**
     * Get Wi-Fi APN server default URL
     *
     * @return default URL as string value
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws UnsupportedEncodingException
     */
    public static String getWifiServerDefaultUrl() throws
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException,
            UnsupportedEncodingException {
        // Decryption errors are not caught here and reach the caller.
        String res = new String(decrypt(EncryptedData.WIFI_SERVER_DEFAULT_URL), "UTF-8");
        Log.d(LOG_TAG, "getWifiServerDefaultUrl(): " + res);
        return res;
    }
}
