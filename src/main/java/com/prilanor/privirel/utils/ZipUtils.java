/*
 * Extracts every entry of a zip archive into the directory that holds the archive, keeping each
 * entry's relative path. unzip walks the entries, skips any whose resolved path leaves that
 * directory, creates parent folders and hands file entries to copyEntry, which streams the bytes
 * through 1024-byte buffers. Errors are logged, not thrown: an IOException in unzip ends the loop,
 * while a failure in copyEntry affects only that entry.
 */
package com.prilanor.privirel.utils;

import android.util.Log;

import com.prilanor.privirel.FkLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {
    /**
     * Entries are written in archive order, so a later entry with the same name overwrites an
     * earlier one.
     */
    public static void unzip(String zipPath) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(new File(zipPath));
            File zipFileF = new File(zipPath);
            new File(zipFileF.getParent()).mkdirs();
            Enumeration<?> enu = zipFile.entries();
            while (enu.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) enu.nextElement();

                String name = zipEntry.getName();

                File file = new File(zipFileF.getParent(), name);

                // skip entries that would be written outside the target directory
                if (!file.getCanonicalPath().startsWith(new File(zipFileF.getParent()).getCanonicalPath() + File.separator)) {
                    continue;
                }

                // Parent folders are made for each entry because an archive need not list
                // directory entries before their files.
                file.getParentFile().mkdirs();

                if (zipEntry.isDirectory()) {
                    file.mkdirs();
                } else {
                    copyEntry(file, zipEntry, zipFile);
                }
            }
        } catch (IOException e) {
            FkLog.error(Log.getStackTraceString(e));
        } finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (IOException e) {
                FkLog.debug(e.getLocalizedMessage());
            }
        }
    }

    /**
     * Copies one entry's bytes into file, truncating any existing content; the finally block
     * closes all three streams even after an error.
     */
    public static void copyEntry(File file, ZipEntry zipEntry, ZipFile zipFile) {
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        InputStream zipInputStream = null;
        int BUFFER = 1024;
        try {
            zipInputStream = zipFile.getInputStream(zipEntry);
            bis = new BufferedInputStream(zipInputStream, BUFFER);
            FileOutputStream fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos, BUFFER);
            int count;
            byte data[] = new byte[BUFFER];
            // read returns -1 at end of stream; the > 0 test also stops on a zero-length read.
            while ((count = bis.read(data)) > 0) {
                bos.write(data, 0, count);
            }
        } catch (Exception e) {
            FkLog.error("e: " + e.getLocalizedMessage());
        } finally {
            StreamUtils.closeQuietly(bis);
            StreamUtils.closeQuietly(bos);
            StreamUtils.closeQuietly(zipInputStream);
        }
    }
}
