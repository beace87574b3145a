/*
 * Hashes a file's bytes with SHA-256, streaming them in 8 KB chunks so the file never has to fit
 * in memory.
 */
package com.telretor.foxinteraction.system.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils {

    /**
     * SHA-256 of the file's contents as 64 lower-case hex characters, the form the server compares.
     */
    public static String sha256(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");

        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; )
                digest.update(buffer, 0, read);
        }

        // Signum 1 keeps the number non-negative, and %064x restores the leading zeros that
        // BigInteger drops.
        return String.format("%064x", new BigInteger(1, digest.digest()));
    }
}
