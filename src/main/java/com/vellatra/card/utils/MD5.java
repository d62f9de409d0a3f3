/*
 * Hashes a string with MD5 and returns it as 32 lowercase hex characters. The request signs in the
 * login and bank list screens are built with it.
 */
package com.vellatra.card.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * 字符串的 MD5, 32 位小写十六进制
     */
    public static String stringToMD5(String string) {
        try {
            // Encoding as UTF-8 makes non-ASCII input hash the same on every device.
            byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // The & 0xff mask maps a signed byte to 0–255 so %02x prints two digits. For
                // example, byte -1 becomes "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }
}
