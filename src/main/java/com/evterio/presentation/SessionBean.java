package com.evterio.presentation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Session helpers of the web front end.
 */
public class SessionBean {

    /**
     * Returns the SHA-256 hash of the text as lower-case hexadecimal, the form in which web user
     * passwords are stored.
     */
    public static String hash256(String text) throws NoSuchAlgorithmException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            // %02x keeps a leading zero and prints a negative byte as its unsigned value, so -1
            // gives ff and every hash is 64 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
