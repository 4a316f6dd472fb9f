package com.fenlerio.sleekapp.utils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacUtils {
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Two lowercase hex digits per byte, high nibble first, e.g. 0x3F becomes "3f".
     */
    private static String toHex(byte[] bytes) {
        final char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask maps the signed byte to 0-255, so the shift never yields a negative index.
            int byteHigh = bytes[i] & 0xFF;
            chars[i*2] = HEX_DIGITS[byteHigh >>> 4];
            chars[(i*2) + 1] = HEX_DIGITS[byteHigh & 0x0F];
        }
        return new String(chars);
    }

    /**
     * Computes the HMAC-SHA1 of the message with the given secret key.
     *
     * @param message   The message to sign
     * @param secretKey The secret key
     * @return The signature as a lowercase hex string
     */
    public static String hmacSha1(String message, String secretKey) throws InvalidKeyException,
            NoSuchAlgorithmException {
        // getBytes() uses the platform default charset for key and message, so the verifying side
        // must encode them the same way.
        SecretKeySpec signingKey = new SecretKeySpec(secretKey.getBytes(), "HmacSHA1");

        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(signingKey);

        byte[] rawHmac = mac.doFinal(message.getBytes());

        return toHex(rawHmac);
    }
}
