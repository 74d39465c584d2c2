/*
 * Runs the PDF download helper against the local replacement server and checks its callbacks. A
 * served file arrives complete with progress. A file the server lacks fails and leaves nothing
 * behind. An empty path fails at once.
 */
package com.galravo.base.business.helper;

import static org.junit.Assert.*;

import android.content.Context;

import com.galravo.app.AppRun;
import com.galravo.base.Calls;
import com.galravo.base.business.listener.IStFileDownloadListener;
import com.galravo.stubs.ReplacementServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The PDF downloads before recording: the server's file with progress, a file it lacks, no path. */
@RunWith(RobolectricTestRunner.class)
public class StFileDownloadHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private List<String> download(String name, String path) {
        Calls calls = new Calls();
        StFileDownloadHelper.config(context).addListener(calls.as(IStFileDownloadListener.class))
                .download("https://video.service.example/files/" + name, path);
        // The download finishes off the test thread, so this polls until a terminal callback is
        // logged.
        AppRun.waitUntil("download end", () -> calls.has("onSuccess") || calls.has("onFailure"));
        return calls.log;
    }

    @Test
    public void downloadsTheServersFileOrFails() throws Exception {
        ReplacementServer server = AppRun.startServer();
        try {
            File pdf = new File(context.getCacheDir(), "risk-notice.pdf");
            List<String> log = download("risk-notice.pdf", pdf.getAbsolutePath());
            // Only the first entry and the last two are checked, so any number of intermediate
            // progress calls may come before the final 100.
            assertEquals(List.of("onStart", "onProgress[100]", "onSuccess"), List.of(log.get(0), log.get(log.size() - 2), log.get(log.size() - 1)));
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/risk-notice.pdf")), Files.readAllBytes(pdf.toPath()));
            File missing = new File(context.getCacheDir(), "gone.pdf");
            // A file the server lacks still sends onStart, then fails with code 9000.
            assertEquals(List.of("onStart", "onFailure[9000, 请求失败]"), download("gone.pdf", missing.getAbsolutePath()));
            assertFalse(missing.exists());
            // An empty path fails with 9002 before onStart is ever sent.
            assertEquals(List.of("onFailure[9002, 文件路径无效]"), download("risk-notice.pdf", ""));
        } finally {
            server.stop();
        }
    }
}
