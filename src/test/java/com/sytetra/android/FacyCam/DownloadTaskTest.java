/*
 * Tests a download task against a local HTTP server in three runs: a full download, a missing
 * file, and a slow download stopped by Back. The server serves a 5000-byte body two ways: all at
 * once, or 4096 bytes first with the rest held back by a latch. Each run starts a new DownloadTask
 * on the same activity, with a URL and a target path. The test then checks the bytes on disk, the
 * progress dialog and the latest toast.
 */
package com.sytetra.android.FacyCam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    @Test
    public void downloadsFileWithProgressSaysItFailedOrStopsOnBack() throws Exception {
        byte[] body = new byte[5000];
        // Casting the index to byte makes the body a repeating 0..255 pattern, so a misplaced or
        // dropped chunk shows up in the byte-by-byte comparison.
        for (int i = 0; i < body.length; i++) body[i] = (byte) i;
        // Port 0 lets the system pick a free port, and the real one is read back from getAddress
        // when the base URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/clip.zip", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        CountDownLatch rest = new CountDownLatch(1);
        server.createContext("/slow.zip", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, 0, 4096);
                out.flush();
                // The handler waits here with 4096 bytes sent until the test counts the latch
                // down, or for at most 10 seconds, so the download stays stuck partway.
                rest.await(10, TimeUnit.SECONDS);
                out.write(body, 4096, body.length - 4096);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        });
        server.start();
        try {
            // No context is registered for missing.zip, so the server answers that path with an
            // error status instead of a body.
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            File target = new File(activity.getCacheDir(), "clip.zip");

            new DownloadTask(activity).execute(base + "clip.zip", target.getPath());
            Phone.settle();
            assertArrayEquals(body, Files.readAllBytes(target.toPath()));
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            // The test expects the dialog's maximum and its final progress to be the same value,
            // 4, for this 5000-byte body.
            assertEquals(4, progress.getMax());
            assertEquals(4, progress.getProgress());
            assertFalse(progress.isShowing());
            assertEquals("File downloaded", ShadowToast.getTextOfLatestToast());

            File missing = new File(activity.getCacheDir(), "missing.zip");
            new DownloadTask(activity).execute(base + "missing.zip", missing.getPath());
            Phone.settle();
            assertFalse(missing.exists());
            assertEquals("Download failed", ShadowToast.getTextOfLatestToast());

            // Back on the progress dialog stops the download halfway: no "File downloaded"
            File partial = new File(activity.getCacheDir(), "slow.zip");
            new DownloadTask(activity).execute(base + "slow.zip", partial.getPath());
            // Polls for at most 100 × 50 ms = 5 seconds until the first 4096-byte chunk has
            // reached the file, so Back is pressed while the download is running.
            for (int i = 0; i < 100 && partial.length() == 0; i++) Thread.sleep(50);
            int toasts = ShadowToast.shownToastCount();
            progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            progress.onBackPressed();
            // Idling the main looper delivers the work that onBackPressed posted before the server
            // is released.
            shadowOf(Looper.getMainLooper()).idle();
            // Releasing the latch lets the server handler finish instead of holding a thread for
            // up to 10 seconds.
            rest.countDown();
            Phone.settle();
            assertFalse(progress.isShowing());
            // An unchanged toast count shows the stopped download reported neither success nor
            // failure.
            assertEquals(toasts, ShadowToast.shownToastCount());
            assertTrue(partial.length() < body.length);
        } finally {
            server.stop(0);
        }
    }
}
