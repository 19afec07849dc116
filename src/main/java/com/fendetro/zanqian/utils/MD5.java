/*
 * Turns a byte array into its MD5 digest written as text.
 */
package com.fendetro.zanqian.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * Lower-case hex MD5 of the bytes, 32 characters.
     */
    public static String getMessageDigest(byte[] buffer) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(buffer);
            // BigInteger(1, …) reads the digest as positive, and %032x pads with leading zeros, so
            // a digest starting 0x0f gives "0f…" rather than 31 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Null comes back only when the platform has no MD5 provider.
            return null;
        }
    }
}
