/*
 * Fetches one URL at a time with OkHttp into a directory from Context.getDir and remembers the
 * file written last. deCompressResource works only on that remembered file, so the calls must run
 * as a successful downloadToInternalMemory followed by deCompressResource. A failed download
 * clears the remembered file, and the unzip then returns false.
 */
package com.sollevel.config;

import android.content.Context;
import android.net.Uri;

import com.sollevel.util.FileHelper;
import com.sollevel.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the resources of a profile (directory, policy, profile files, or zips of them) into a
 * private app directory, for example "Profile_update". A file keeps the last segment of its URL
 * as its name.
 */
public class ResourceDownloader
{
    private static final String TAG = "OM.ResourceDownloader";
    private static final int TIMEOUT_SECONDS = 60;

    private final File directory;
    /**
     * Set only after a complete copy. Cleared at the start of every download and after a
     * successful unzip.
     */
    private File lastDownloaded;

    public ResourceDownloader(Context context, String directoryName)
    {
        this.directory = context.getDir(directoryName, Context.MODE_PRIVATE);
    }

    /**
     * Downloads url into the directory with a GET. Only a 2xx answer with a body counts; false on
     * any other answer or error.
     */
    public boolean downloadToInternalMemory(String url)
    {
        lastDownloaded = null;
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || name.length() == 0)
        {
            name = "resource";
        }
        File target = new File(directory, name);

        // A new client is built per call with 60-second connect and read timeouts. No overall call
        // timeout is set, so a slow but steady body can take longer.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(url).get().build();
        Response response = null;
        try
        {
            response = client.newCall(request).execute();
            ResponseBody body = response.body();
            // Both a non-2xx status and a missing body end here, and the finally block still
            // closes the response.
            if (!response.isSuccessful() || body == null)
            {
                Logger.e(TAG, String.format("download of %s failed with HTTP %d", url, response.code()));
                return false;
            }
            InputStream in = body.byteStream();
            try
            {
                copy(in, target);
            }
            finally
            {
                in.close();
            }
            lastDownloaded = target;
            Logger.i(TAG, String.format("downloaded %s to %s (%d bytes)", url, target.getName(), target.length()));
            return true;
        }
        catch (Exception e)
        {
            Logger.e(TAG, String.format("download of %s failed: %s", url, e.getMessage()));
            // Runs on every exception, even one raised before any byte was written, so an older
            // file of the same name is removed too.
            target.delete();
            return false;
        }
        finally
        {
            if (response != null)
            {
                // Releases the connection whether the body was read, rejected or interrupted.
                response.close();
            }
        }
    }

    /**
     * Unpacks the zip downloaded last into the directory, keeping the folders it holds (such as
     * Custom/ for certificates), then deletes the zip. False when nothing was downloaded or the
     * file is not a readable zip.
     */
    public boolean deCompressResource()
    {
        if (lastDownloaded == null || !lastDownloaded.exists())
        {
            Logger.e(TAG, "no downloaded resource to decompress");
            return false;
        }
        int files = 0;
        ZipInputStream zip = null;
        try
        {
            zip = new ZipInputStream(new FileInputStream(lastDownloaded));
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null)
            {
                File out = new File(directory, entry.getName());
                // The resolved path of each entry must lie inside the directory. A name such as
                // "../x" makes the whole unzip fail, and files already written stay in place.
                if (!out.getCanonicalPath().startsWith(directory.getCanonicalPath() + File.separator))
                {
                    throw new IOException("entry outside directory: " + entry.getName());
                }
                if (entry.isDirectory())
                {
                    // Folder entries are created but not counted, so a zip holding only folders
                    // reports failure.
                    out.mkdirs();
                }
                else
                {
                    // Parent folders are made here because a zip need not list them as separate
                    // entries.
                    out.getParentFile().mkdirs();
                    copy(zip, out);
                    files++;
                }
                zip.closeEntry();
            }
        }
        catch (IOException e)
        {
            Logger.e(TAG, String.format("cannot unzip %s: %s", lastDownloaded.getName(), e.getMessage()));
            // On failure the zip is kept and lastDownloaded still points at it, so the call can be
            // made again.
            return false;
        }
        finally
        {
            try
            {
                if (zip != null)
                {
                    zip.close();
                }
            }
            catch (IOException e)
            {
                Logger.e(TAG, e.getMessage());
            }
        }
        // A readable zip with no files also fails, and the zip is then kept.
        if (files == 0)
        {
            Logger.e(TAG, String.format("%s holds no files", lastDownloaded.getName()));
            return false;
        }
        Logger.i(TAG, String.format("unpacked %d files from %s", files, lastDownloaded.getName()));
        // The delete result is not checked. lastDownloaded is cleared either way, so a second call
        // returns false.
        lastDownloaded.delete();
        lastDownloaded = null;
        return true;
    }

    /**
     * Closes only the output. The input belongs to the caller, which lets the unzip loop go on
     * reading the zip after each entry.
     */
    private static void copy(InputStream in, File target) throws IOException
    {
        OutputStream out = new FileOutputStream(target);
        try
        {
            FileHelper.copyStream(in, out);
        }
        finally
        {
            out.close();
        }
    }
}
