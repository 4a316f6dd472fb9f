/*
 * Builds a zip in memory holding a directory file and a nested certificate file, serves it from a
 * stub resource server, and checks that ResourceDownloader downloads it into Profile_update and
 * unpacks it there. Download and decompression are separate calls made in that order. A path the
 * server does not have makes the download return false.
 */
package com.sollevel.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.sollevel.SdkTestSupport;

import stubs.provision.ResourceServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** A zipped profile resource is downloaded and unpacked into Profile_update. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceDownloaderTest {

    private ResourceServer server;

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
        // try-with-resources closes the ZipOutputStream, which writes the archive's central
        // directory; toByteArray is only called after that, so the served archive is complete.
        try (ZipOutputStream zip = new ZipOutputStream(zipBytes)) {
            zip.putNextEntry(new ZipEntry("directory_1001.xml"));
            zip.write(SdkTestSupport.sample("directory_1001.xml"));
            zip.closeEntry();
            // A nested entry name checks that unpacking creates the Custom subdirectory.
            zip.putNextEntry(new ZipEntry("Custom/corp-ca.pem"));
            zip.write("-----BEGIN CERTIFICATE-----\n".getBytes("UTF-8"));
            zip.closeEntry();
        }
        server = new ResourceServer().put("/res/directory.zip", zipBytes.toByteArray()).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void zippedResourceIsUnpacked() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ResourceDownloader downloader = new ResourceDownloader(context, "Profile_update");

        assertTrue(downloader.downloadToInternalMemory(server.url("/res/directory.zip")));
        // Works on the file the previous call saved; afterwards the archive itself is gone, as the
        // directory.zip check shows.
        assertTrue(downloader.deCompressResource());

        File dir = context.getDir("Profile_update", Context.MODE_PRIVATE);
        // The byte-for-byte comparison with the sample confirms the entry was extracted unchanged.
        assertArrayEquals(SdkTestSupport.sample("directory_1001.xml"),
                Files.readAllBytes(new File(dir, "directory_1001.xml").toPath()));
        assertTrue(new File(dir, "Custom/corp-ca.pem").exists());
        assertFalse(new File(dir, "directory.zip").exists());

        // A path the server was never given yields false rather than an exception.
        assertFalse(downloader.downloadToInternalMemory(server.url("/res/missing.zip")));
    }
}
