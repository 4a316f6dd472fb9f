// Test-side stand-in helper: the backend's side of the app's request signing and field
// encryption (X-TLK-Hash headers, AES-encrypted body fields), written from what the app sends:
// HMAC-SHA1 in lowercase hex, AES/CBC/PKCS5 with a zero IV, keyed by the first 16 characters of
// an HMAC hex string, Base64 text.
package stubs.backend;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class StubCrypto {

    /** The app's developer credentials (its placeholders), which its hashes are built from. */
    static final String API_KEY = "YOUR_API_KEY";
    static final String SECRET_KEY = "YOUR_SECRET_KEY";
    /** Keys whose HMAC of the timestamp encrypts the login, registration and reset fields. */
    static final String HMAC_KEY = "YOUR_HMAC_KEY";
    static final String PRIVATE_KEY = "YOUR_PRIVATE_KEY";

    private static final SecureRandom RANDOM = new SecureRandom();

    private StubCrypto() {
    }

    static String hmacSha1(String message, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return hex(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** X-TLK-Hash of the public and authentication calls. */
    static String publicHash(String timestamp) {
        String text = (timestamp + API_KEY + SECRET_KEY).toLowerCase();
        return hmacSha1(hmacSha1(text, SECRET_KEY), SECRET_KEY);
    }

    /** X-TLK-Hash of the account holder calls. */
    static String privateHash(String identifierForServer, String token, String timestamp, String userHashKey) {
        String text = (identifierForServer + token + timestamp + API_KEY + userHashKey + SECRET_KEY).toLowerCase();
        return hmacSha1(hmacSha1(text, userHashKey), userHashKey);
    }

    /**
     * Decrypts a field encrypted with the key hmacSha1(timestamp, keySecret); null when the text
     * is missing or does not decrypt under that key.
     */
    static String decryptField(String base64, String timestamp, String keySecret) {
        if (base64 == null || timestamp == null) {
            return null;
        }
        try {
            byte[] key = Arrays.copyOf(hmacSha1(timestamp, keySecret).getBytes(StandardCharsets.US_ASCII), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    static String sha256(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    static String randomCode(int length) {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
