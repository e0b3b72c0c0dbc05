package br.com.ralronex.core.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HexFormat;

/**
 * One-way cipher of registration fields, and random numbers for one-off passwords.
 */
public final class EloCrypto {

    private static final SecureRandom RANDOM = new SecureRandom();

    private EloCrypto() {
    }

    /** The SHA-256 digest of the text, in upper-case hex; null gives null. */
    public static String cifra(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().withUpperCase().formatHex(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A random positive number. */
    public static long getNumeroDaSorte() {
        return RANDOM.nextLong(1, Long.MAX_VALUE);
    }
}
