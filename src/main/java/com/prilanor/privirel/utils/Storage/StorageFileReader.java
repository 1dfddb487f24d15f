package com.prilanor.privirel.utils.Storage;

import com.prilanor.privirel.FkLog;
import com.prilanor.privirel.utils.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads whole files from storage. The app ships no encrypted files, so the content is returned as
 * it is stored.
 */
public class StorageFileReader {

    /**
     * The bytes of the file at the absolute path, or null when it is missing or unreadable.
     */
    public byte[] readFile(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        // Directories and missing paths both give null.
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is presized to the file length, capped below the array size limit. It
            // still grows if the file is longer when read.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.min(file.length(), Integer.MAX_VALUE - 8));
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } catch (IOException | OutOfMemoryError e) {
            FkLog.error("readFile " + path + ": " + e);
            return null;
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }
}
