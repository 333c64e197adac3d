package com.sytetra.android.FacyCam.libapi;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Client of the app server: plain GETs of <base>launch/<app id> and <base>version/<app id>.
 * The base URL is the PrefSave string KEY_SERVER, DEFAULT_SERVER when unset. The answers are
 * key=value lines (java.util.Properties).
 */
public class LibNet {

    public static final String KEY_SERVER = "Server_Url";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8080/";
    private static String appId;

    public static void init(String id) {
        appId = id;
    }

    private static Properties get(String path) throws IOException {
        // The server can be changed at run time through PrefSave. The default applies only while
        // the key is unset.
        String base = PrefSave.getStr(KEY_SERVER);
        URLConnection conn = new URL((base != null ? base : DEFAULT_SERVER) + path).openConnection();
        // Connecting and reading each give up after 10 seconds.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        Properties answer = new Properties();
        try (InputStream in = conn.getInputStream()) {
            // A Reader makes Properties read the answer as UTF-8 rather than its own ISO-8859-1
            // default.
            answer.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        return answer;
    }

    /** Reports a launch in the background: launches made offline since the last report, first run. */
    public static void logLaunchApp(final int offlineCount, final boolean firstTime) {
        // A new thread per call. The answer is not read, and failures are only logged.
        new Thread() {
            public void run() {
                try {
                    get("launch/" + appId + "?version=" + SysHelper.versionName
                            + "&offline=" + offlineCount + "&first=" + (firstTime ? 1 : 0));
                } catch (IOException e) {
                    Log.d("LibNet", "logLaunchApp: " + e);
                }
            }
        }.start();
    }

    /**
     * Blocking; call it off the main thread. Returns [message, store link, force flag "1"/"0"]
     * when the server's latest version differs from the installed one, else null (also on error).
     */
    public static List<String> doCheckNewVersion() {
        try {
            Properties answer = get("version/" + appId);
            // Any version other than the installed one counts, lower ones too, and so does an
            // answer with no version key.
            if (answer.getProperty("version", "").equals(SysHelper.versionName)) return null;
            // message and store are null when the answer lacks them; force defaults to "0".
            return Arrays.asList(answer.getProperty("message"), answer.getProperty("store"), answer.getProperty("force", "0"));
        } catch (IOException e) {
            Log.d("LibNet", "doCheckNewVersion: " + e);
            return null;
        }
    }
}
