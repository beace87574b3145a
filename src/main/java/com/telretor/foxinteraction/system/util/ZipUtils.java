package com.telretor.foxinteraction.system.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Writes the file at src into a new zip at dest, as one entry named after the file. Returns
     * false on a null path or any I/O error.
     */
    public static boolean zip(String src, String dest) {
        if (src == null || dest == null)
            return false;

        File file = new File(src);

        // Resources close in reverse order, so the zip is finished and closed before the source
        // file.
        try (InputStream in = new FileInputStream(file);
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dest))) {
            // Only the base name is stored, without directories.
            out.putNextEntry(new ZipEntry(file.getName()));

            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; )
                out.write(buffer, 0, read);

            out.closeEntry();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // A partly written dest can remain after a failure.
            return false;
        }
    }
}
