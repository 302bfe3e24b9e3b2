/*
 * Signs a UTF-8 string with a UTF-8 key by HMAC-SHA256 and returns the 32-byte result as 64
 * lowercase hex characters.
 */
package a.a.a.b;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs the AUID request.
 */
public class HmacUtils {

    /**
     * HMAC-SHA256 of data with key, in lowercase hex.
     */
    public static String hmacSha256(String data, String key) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
            // %02x keeps the leading zero, so every byte gives exactly two characters: byte 0x0a
            // gives "0a", and byte -1 gives "ff" because a negative Byte is formatted as unsigned.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
