/*
 * Hashes the UTF-8 bytes of text with SHA-1; a null text is hashed as an empty one.
 */
package com.nordaren.core.sys;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 of a password, written into a 20-byte buffer.
 */
public class XmSha1 {
    public static void SHA1(String text, byte[] out) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            // The 20-byte digest is cut to fit a shorter out; a longer out keeps its tail
            // unchanged.
            System.arraycopy(d, 0, out, 0, Math.min(d.length, out.length));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
