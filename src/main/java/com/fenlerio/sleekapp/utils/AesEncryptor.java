/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding. It returns the cipher text as Base64
 * without line breaks, or null if any step throws, including a null argument.
 */
package com.fenlerio.sleekapp.utils;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p>This class encrypts given input according to the AES algorithm.</p>
 */
public class AesEncryptor {

  public static String encrypt(String aesCode, String textToBeEncrypted) {
    String encryptedText;

    try {
      // The key is the first 16 bytes of the code in the platform charset, which gives an AES-128
      // key; copyOfRange pads a shorter code out to 16 bytes.
      byte[] keyBytes = Arrays.copyOfRange(aesCode.getBytes(), 0, 16);

      byte[] ivBytes = Base64.decode("AAAAAAAAAAAAAAAAAAAAAA==", Base64.NO_WRAP);
      IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
      SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");

      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");

      cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);

      encryptedText =
        Base64.encodeToString(cipher.doFinal(textToBeEncrypted.getBytes()), Base64.NO_WRAP);
    } catch (Exception e) {
      e.printStackTrace();
      encryptedText = null;
    }
    return encryptedText;
  }

}
