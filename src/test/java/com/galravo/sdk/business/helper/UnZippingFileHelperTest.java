/*
 * Builds zip files in the cache, runs the unzip helper on them and returns its final callback.
 * Entries with subfolders and non-ASCII names land under the target folder. An entry climbing out
 * of the folder, or a file that is not a zip, fails with 9003.
 */
package com.galravo.sdk.business.helper;

import static org.junit.Assert.*;

import android.content.Context;

import com.galravo.app.AppRun;
import com.galravo.base.Calls;
import com.galravo.sdk.business.listener.IUnZippingFileListener;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resource and TTS zips: entries land under the folder; one climbing out of it, or a broken zip, fails. */
@RunWith(RobolectricTestRunner.class)
public class UnZippingFileHelperTest {
    private final File cache = RuntimeEnvironment.getApplication().getCacheDir();

    private String unzip(String zipName, File dir, String... entries) throws Exception {
        File zip = new File(cache, zipName);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                // Each entry holds its own name as UTF-8, so a read file shows which entry it came
                // from.
                out.write(entry.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (entries.length == 0) {
            // With no entries, the file is overwritten with plain text, giving the broken-zip
            // case.
            Files.write(zip.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        }
        Calls calls = new Calls();
        Context context = RuntimeEnvironment.getApplication();
        UnZippingFileHelper.config(context).addListener(calls.as(IUnZippingFileListener.class)).unZipFile(zip.getAbsolutePath(), dir.getAbsolutePath());
        // Unzipping finishes off the test thread; this waits for a terminal callback.
        AppRun.waitUntil("unzip end", () -> calls.has("onSuccess") || calls.has("onFailure"));
        assertEquals("onStart", calls.log.get(0));
        return calls.last();
    }

    @Test
    public void entriesLandInTheFolder() throws Exception {
        File dir = new File(cache, "mp3");
        assertEquals("onSuccess", unzip("mp3.zip", dir, "bp01_lp01_0.mp3", "sub/bp01_lp01_1.mp3", "话术/开场.mp3"));
        // The nested entry's folder was created, and its bytes match its name.
        assertEquals("sub/bp01_lp01_1.mp3", new String(Files.readAllBytes(new File(dir, "sub/bp01_lp01_1.mp3").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(dir, "bp01_lp01_0.mp3").isFile());
        assertTrue(new File(dir, "话术/开场.mp3").isFile());
    }

    @Test
    public void anEntryOutsideTheFolderOrABrokenZipFails() throws Exception {
        File dir = new File(cache, "res");
        assertEquals("onFailure[9003, 文件解压缩失败]", unzip("evil.zip", dir, "../escaped.txt"));
        assertFalse(new File(cache, "escaped.txt").exists());
        // res-near shares its first letters with res, so its path starts with the folder's path as
        // text; it must still fail and leave no folder behind.
        assertEquals("onFailure[9003, 文件解压缩失败]", unzip("near.zip", dir, "../res-near/x.txt"));
        assertFalse(new File(cache, "res-near").exists());
        assertEquals("onFailure[9003, 文件解压缩失败]", unzip("broken.zip", dir));
    }
}
