package com.prilanor.privirel.utils;

import android.content.Context;

import com.prilanor.privirel.FkLog;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class StreamUtils {
    private static final int BUFFER_SIZE = 8192;

    /**
     * Copies assets/<assetName> to destPath; false when the asset cannot be read or the file not
     * written.
     */
    public static boolean copyAsset(Context context, String assetName, String destPath) {
        try {
            // An asset that cannot be opened throws before copyToFile. Otherwise copyToFile closes
            // the asset stream.
            copyToFile(context.getAssets().open(assetName), new File(destPath));
            return true;
        } catch (IOException e) {
            FkLog.error("copyAsset " + assetName + ": " + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Writes the whole stream to the file, creating its parent folders and replacing any old
     * content. Both streams are closed afterwards, also on failure.
     */
    public static void copyToFile(InputStream in, File file) throws IOException {
        OutputStream out = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                // The result of mkdirs is not checked. If the folder is still missing,
                // FileOutputStream below throws.
                parent.mkdirs();
            }
            // This truncates any existing file.
            out = new FileOutputStream(file);
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // An explicit flush lets write errors surface as IOException, since closeQuietly below
            // discards errors from close.
            out.flush();
        } finally {
            closeQuietly(out);
            closeQuietly(in);
        }
    }

    /**
     * Reads the file as UTF-8 text.
     */
    public static String readFileToString(File file) throws IOException {
        // The stream is opened outside the try block: if opening fails there is nothing to close,
        // and the exception propagates.
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Malformed UTF-8 bytes are replaced, not reported.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Creates the folder and its parents; true when it exists afterwards.
     */
    public static boolean createDirectory(String path) {
        File dir = new File(path);
        // isDirectory is checked first so an existing folder counts as success even though mkdirs
        // would return false. A plain file at the path gives false.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Null-safe close that swallows any exception.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // RuntimeException from close is swallowed too. Errors still propagate.
            closeable.close();
        } catch (IOException | RuntimeException e) {
            // nothing to do: the stream is done with either way
        }
    }
}
