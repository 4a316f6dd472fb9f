/*
 * Two independent helpers. compress gzips a string in memory, and addFilesToRootDirectoryOfZipFile
 * walks a folder recursively through addDirectory, streaming each file into one zip with
 * FileHelper.copyStream. Errors are logged through Logger and turned into a return value instead
 * of being thrown.
 */
package com.sollevel.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Compression for telemetry payloads and log bundles.
 */
public final class CompressionUtils
{
    private static final String TAG = "OM.CompressionUtils";

    private CompressionUtils()
    {
    }

    /**
     * GZIP-compresses the UTF-8 bytes of text; null gives an empty array.
     */
    public static byte[] compress(String text)
    {
        if (text == null) {
            return new byte[0];
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(bytes);
            gzip.write(text.getBytes("UTF-8"));
            // Closing finishes the gzip stream and writes its trailer into bytes; reading bytes
            // before this would give an incomplete archive.
            gzip.close();
        } catch (IOException e) {
            Logger.e(TAG, "compress failed: ", e.getMessage());
        }
        return bytes.toByteArray();
    }

    /**
     * Writes a new zip file at zipFilePath (replacing an existing one) holding the contents of dir:
     * its files at the root of the zip, files of sub-directories under their relative path.
     *
     * @return true when the zip was written
     */
    public static boolean addFilesToRootDirectoryOfZipFile(File dir, String zipFilePath)
    {
        File zipFile = new File(zipFilePath);
        ZipOutputStream zip = null;
        try {
            zip = new ZipOutputStream(new FileOutputStream(zipFile));
            addDirectory(zip, dir, "");
            zip.close();
            // Cleared after a successful close so the finally block closes the stream only on the
            // failure path, never a second time.
            zip = null;
            return true;
        } catch (IOException e) {
            Logger.e(TAG, "zip failed: ", e.getMessage());
            return false;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Recurses depth first; prefix is the path inside the zip, "" at the root, so dir/sub/b.txt
     * becomes the entry "sub/b.txt". Directories get no entry of their own, so an empty
     * sub-directory is left out.
     */
    private static void addDirectory(ZipOutputStream zip, File dir, String prefix) throws IOException
    {
        File[] files = dir.listFiles();
        // Null for a missing or non-directory path; a missing root still yields an empty zip and
        // true.
        if (files == null) {
            return;
        }
        for (File file : files) {
            String entryName = prefix + file.getName();
            if (file.isDirectory()) {
                addDirectory(zip, file, entryName + "/");
                continue;
            }
            zip.putNextEntry(new ZipEntry(entryName));
            InputStream in = new FileInputStream(file);
            try {
                // copyStream leaves zip open; closing it here would end the whole archive, not
                // just this entry.
                FileHelper.copyStream(in, zip);
            } finally {
                in.close();
            }
            zip.closeEntry();
        }
    }
}
