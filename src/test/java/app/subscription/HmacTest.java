/*
 * Checks TopicSubscriber's keyed MD5 digest against two known HMAC-MD5 vectors. The key goes to
 * the constructor, updateDigest feeds in the ASCII message, and digest returns the bytes, compared
 * here as lowercase hex.
 */
package app.subscription;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;

import org.junit.Test;

public class HmacTest {
    private static String hmac(byte[] key, String message) {
        TopicSubscriber mac = new TopicSubscriber(key);
        mac.updateDigest(message.getBytes(StandardCharsets.US_ASCII));
        return HexFormat.of().formatHex(mac.digest());
    }

    @Test
    public void digestMatchesRfc2202HmacMd5() {
        // A 16-byte key fits within MD5's 64-byte block, so it is used without hashing.
        byte[] shortKey = new byte[16];
        Arrays.fill(shortKey, (byte) 0x0b);
        assertEquals("9294727a3638bb1c13f48ef8158bfc9d", hmac(shortKey, "Hi There"));

        // Longer than a block, so the constructor hashes the key first.
        byte[] longKey = new byte[80];
        Arrays.fill(longKey, (byte) 0xaa);
        assertEquals("6b1ab7fe4bd7bf8f0b62e6ce61b9d0cd",
                hmac(longKey, "Test Using Larger Than Block-Size Key - Hash Key First"));
    }
}
