/*
 * Checks the two crypto helpers against the standard Java classes. HmacUtils.hmacSha1 must return
 * lowercase hex, and the output of AesEncryptor.encrypt must decrypt with a cipher that the test
 * sets up on its own.
 */
package com.fenlerio.sleekapp.utils;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The request signing and field encryption that every backend call rests on. */
@RunWith(RobolectricTestRunner.class)
public class RequestCryptoTest {

    @Test
    public void hmacSha1GivesLowercaseHexOfTheRfc2202Vector() throws Exception {
        // The arguments are the message first and the key second, and the result is 40 lowercase
        // hex characters for the 20-byte digest.
        assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79",
                HmacUtils.hmacSha1("what do ya want for nothing?", "Jefe"));
    }

    @Test
    public void aesFieldDecryptsWithTheFirstSixteenKeyBytesAndZeroIv() throws Exception {
        // The key is itself an HMAC hex string, so its first 16 characters give 16 ASCII bytes,
        // which is an AES-128 key.
        String key = HmacUtils.hmacSha1("2026-12-15T10:00:00", "some-key");
        String sealed = AesEncryptor.encrypt(key, "secret password");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec(key.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(new byte[16]));
        // The sealed text is Base64-decoded and decrypted whole, so the ciphertext must carry no
        // IV or other prefix.
        assertEquals("secret password",
                new String(cipher.doFinal(Base64.getDecoder().decode(sealed)), StandardCharsets.UTF_8));
    }
}
