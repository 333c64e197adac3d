package com.sytetra.android.FacyCam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.ProgressDialog;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    @Test
    public void downloadsFileWithProgressOrSaysItFailed() throws Exception {
        byte[] body = new byte[5000];
        for (int i = 0; i < body.length; i++) body[i] = (byte) i;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/clip.zip", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            File target = new File(activity.getCacheDir(), "clip.zip");

            new DownloadTask(activity).execute(base + "clip.zip", target.getPath());
            Phone.settle();
            assertArrayEquals(body, Files.readAllBytes(target.toPath()));
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertEquals(4, progress.getMax());
            assertEquals(4, progress.getProgress());
            assertFalse(progress.isShowing());
            assertEquals("File downloaded", ShadowToast.getTextOfLatestToast());

            File missing = new File(activity.getCacheDir(), "missing.zip");
            new DownloadTask(activity).execute(base + "missing.zip", missing.getPath());
            Phone.settle();
            assertFalse(missing.exists());
            assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop(0);
        }
    }
}
