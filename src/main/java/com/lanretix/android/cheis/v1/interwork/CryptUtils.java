package com.lanretix.android.cheis.v1.interwork;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.cheis.utils.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

abstract class CryptUtils {

    private static final String LOG_TAG = "CryptUtils";

    //======================================================================================
    // one time password
    //======================================================================================
    private static final String ONE_TIME_PASSWORD_SPECIFIC_STRING = "Jz$6";

    //======================================================================================
    // secret key settings
    //======================================================================================
    private static final String SECRET_KEY_ALGORITHM = "AES";
    private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String HASH_ALGORITHM = "SHA-256";

    //======================================================================================
    // string maps
    //======================================================================================
    private static final String OBFUSCATE_KEY = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ.,-{}[]\":";
    private static final String OBFUSCATE_VALUE = "Z\"bs{Nndu.4K,r7yHO2FpTUQi[zwfSC5tRB8-XIAvP}MGqaxhlL1]EmDV9kW36Jgj:e0coY";
    private static final Map<String, String> OBFUSCATE_MAP
            = new HashMap<String, String>() {
        {
            // The loop runs over the key string's length, so the value string must be at least
            // that long or substring throws while the class initialises.
            int count = OBFUSCATE_KEY.length();
            int i = 0;
            for (; i < count; i++) {
                put(OBFUSCATE_KEY.substring(i, i + 1), OBFUSCATE_VALUE.substring(i, i + 1));
            }
        }
    };

    @Nullable
    static byte[] encrypt(@Nullable String src) {
        // Null or empty input yields null without encrypting; any cipher or encoding failure is
        // logged and also yields null, so callers must check the result.
        if (!TextUtils.isEmpty(src)) {
            try {
                // Dividing milliseconds by 1000 and then 60 gives whole minutes since the epoch,
                // so calls within the same minute share a key and IV; 120,000 ms and 179,999 ms
                // both give 2.
                long currentTimeSeconds = System.currentTimeMillis() / 1000 / 60;
                byte[] oneTimePassword = getOneTimePassword(currentTimeSeconds);
                SecretKeySpec secretKeySpec = new SecretKeySpec(oneTimePassword, SECRET_KEY_ALGORITHM);
                // The 32-byte digest serves as an AES-256 key, and its first 16 bytes become the
                // IV because CBC needs a 16-byte IV.
                IvParameterSpec ivParameterSpec =
                        new IvParameterSpec(Arrays.copyOf(oneTimePassword, 16));

                Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
                cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
                // Padding rounds the output up to the next 16-byte multiple and adds a whole block
                // when the input is already a multiple, so 20 bytes give 32 and 32 bytes give 48.
                return cipher.doFinal(src.getBytes("UTF-8"));
            } catch (Exception e) {
                Log.e(LOG_TAG, "encrypt()", e);
            }
        }
        return null;
    }

    private static byte[] getOneTimePassword(long seed) throws NoSuchAlgorithmException {
        XORShiftRandom random = new XORShiftRandom(seed);
        // The seed gets one xorshift step, and that int is printed in decimal; if the step gave
        // -5, the hashed text would be "-5" followed by the fixed suffix.
        String src = Integer.toString(XORShiftRandom.nextValue(random)) + ONE_TIME_PASSWORD_SPECIFIC_STRING;
        MessageDigest messageDigest = MessageDigest.getInstance(HASH_ALGORITHM);
        return Arrays.copyOf(messageDigest.digest(src.getBytes()), 32);
    }

    @Nullable
    static String obfuscate(@NonNull String src) {
        // Characters missing from the map, such as '_' or a space, are copied unchanged; null or
        // empty input returns null.
        if (!TextUtils.isEmpty(src)) {
            StringBuilder sb = new StringBuilder();
            int i = 0;
            int count = src.length();
            for (; i < count; i++) {
                if (OBFUSCATE_MAP.containsKey(src.substring(i, i + 1))) {
                    sb.append(OBFUSCATE_MAP.get(src.substring(i, i + 1)));
                } else {
                    sb.append(src.substring(i, i + 1));
                }
            }
            Log.d(LOG_TAG, "obfuscate(): " + sb);
            return sb.toString();
        }
        return null;
    }

    /**
     * Xorshift generator with shifts 21, 35 and 4 over a 64-bit state; next() returns the low 32
     * bits of the new state, and a seed of 0 stays 0.
     */
    private static class XORShiftRandom {

        private long mSeed;

        private XORShiftRandom(long seed) {
            mSeed = seed;
        }

        private int next() {
            long nextSeed = mSeed;
            nextSeed ^= (nextSeed << 21);
            nextSeed ^= (nextSeed >>> 35);
            nextSeed ^= (nextSeed << 4);
            mSeed = nextSeed;
            return (int) nextSeed;
        }

        static int nextValue(XORShiftRandom seed) {
            return seed.next();
        }
    }
}
