/*
 * Reads a whole file or stream into memory. readText decodes the bytes as UTF-8, the encoding
 * Crash.Serializer writes.
 */
package com.crittercism.internal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {

    private FileUtils() {
    }

    /** The whole file as UTF-8 text. */
    public static String readText(File file) throws IOException {
        // The stream opened here is closed by readBytes.
        return new String(readBytes(new FileInputStream(file)), "UTF-8");
    }

    /** Reads the stream to its end and closes it. */
    public static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            // Copies 4096-byte blocks until read returns -1. The finally block closes the stream
            // even when a read throws.
            while ((n = in.read(chunk)) != -1) {
                out.write(chunk, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
