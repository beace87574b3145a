package com.telretor.foxinteraction.system.util;

import android.content.Context;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class HashUtils {

    /**
     * A new 32-character lower-case hex token on every call (device id, time and a random UUID,
     * digested), safe as a file name. Tokens made only of digits and 'e' are drawn again, since
     * SQLite's INTEGER affinity (interaction.hash) would turn them into numbers.
     */
    public static String generateHash(Context context) {
        String device = context != null ? DeviceUtils.getImei(context) : "";
        String hash;

        try {
            do {
                // The time and a random UUID make every seed different. With a null context the
                // device part is empty.
                String seed = device + System.nanoTime() + UUID.randomUUID();
                byte[] digest = MessageDigest.getInstance("MD5").digest(seed.getBytes(StandardCharsets.UTF_8));
                // %032x pads the 16-byte MD5 to 32 digits when its leading bytes are zero.
                hash = String.format("%032x", new BigInteger(1, digest));
            } while (hash.matches("[0-9e]*"));
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform, so this path is not expected.
            throw new IllegalStateException(e);
        }

        return hash;
    }
}
