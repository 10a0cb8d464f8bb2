package com.garterio.Anbu.seguridad;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.crypto.digests.WhirlpoolDigest;

/**
 * Whirlpool digest (BouncyCastle's) behind the NESSIE-style calls that LoginTask makes: init, add
 * the text, finalize into a 64-byte array.
 */
public class Whirlpool {

    private final WhirlpoolDigest digest = new WhirlpoolDigest();

    public void NESSIEinit() {
        digest.reset();
    }

    /**
     * Adds the text as UTF-8 bytes.
     */
    public void NESSIEadd(String source) {
        byte[] bytes = source.getBytes(StandardCharsets.UTF_8);
        digest.update(bytes, 0, bytes.length);
    }

    /**
     * Writes the 64-byte digest into the array and resets for the next text.
     */
    public void NESSIEfinalize(byte[] digestValue) {
        digest.doFinal(digestValue, 0);
    }

    /**
     * Hexadecimal text of the bytes, two lower-case digits a byte.
     */
    public static String display(byte[] array) {
        StringBuilder hex = new StringBuilder(array.length * 2);
        for (byte b : array) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
