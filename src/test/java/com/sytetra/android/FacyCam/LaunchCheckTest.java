/*
 * Tests the checks AppMain runs at launch, using counters stored in the FacyCam shared
 * preferences. Each test seeds the counters as earlier launches would have left them, optionally
 * removes the active network, and launches the activity. It then checks the updated counters and
 * the dialog that matches by title. Tapping that dialog's buttons then shows whether it starts the
 * store, shows a toast or closes the app.
 */
package com.sytetra.android.FacyCam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The checks AppMain runs at each launch; the launch counters are set as earlier launches left them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchCheckTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("FacyCam", Context.MODE_PRIVATE);
        // The server URL points at a local stubs folder as a file URL, so update checks read files
        // instead of using the network.
        prefs.edit().putString("Server_Url", "file:" + new File("stubs/server").getAbsolutePath() + "/").commit();
    }

    private AppMain launch() throws Exception {
        AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
        Phone.settle();
        return main;
    }

    private static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the launch see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** The dialog on screen whose title or message view shows text. */
    private static Dialog shown(int textId, String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View v = d.findViewById(textId);
            // Only dialogs still showing count, so a dialog closed earlier with the same title is
            // skipped.
            if (d.isShowing() && v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return d;
        }
        return null;
    }

    @Test
    public void fifteenthLaunchAsksForRating() throws Exception {
        prefs.edit().putInt("App_Launch_Total", 14).commit();
        AppMain main = launch();
        // Each launch adds one to App_Launch_Total, so a stored 14 becomes 15.
        assertEquals(15, prefs.getInt("App_Launch_Total", 0));
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.btnPositive).performClick();
        assertEquals("market://details?id=com.sytetra.android.FacyCam", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void seventhLaunchOffersTheServersNewVersion() throws Exception {
        prefs.edit().putInt("App_Launch_Total", 6).commit();
        AppMain main = launch();
        Dialog dialog = null;
        // The new-version dialog can arrive after the launch settles, so the loop polls for up to
        // 100 × 50 ms, idling the main looper each time.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = shown(R.id.txtDialogTitle, "New version");
        }
        assertNotNull(dialog);
        assertEquals("A new version of FacyCam is ready, with fixes and improvements.",
                ((TextView) dialog.findViewById(R.id.txtDialogMessage)).getText().toString());
        assertEquals("Later", ((TextView) dialog.findViewById(R.id.btnNegative)).getText().toString());
        dialog.findViewById(R.id.btnPositive).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.sytetra.android.FacyCam", store.getDataString());
    }

    @Test
    public void twentiethOfflineLaunchWarnsTheAppIsOutdated() throws Exception {
        goOffline();
        prefs.edit().putInt("App_Offline_Count", 19).commit();
        AppMain main = launch();
        // An offline launch adds one to App_Offline_Count (19 to 20), and this launch also raises
        // App_ShowForce_Count from 0 to 1.
        assertEquals(20, prefs.getInt("App_Offline_Count", 0));
        assertEquals(1, prefs.getInt("App_ShowForce_Count", 0));
        // The expected title starts with a space, and shown compares titles exactly.
        Dialog dialog = shown(R.id.txtDialogTitle, " Checking for Update");
        assertTrue(((TextView) dialog.findViewById(R.id.txtDialogMessage)).getText().toString().endsWith("Do you want to check for update now?"));
        dialog.findViewById(R.id.btnPositive).performClick();
        assertEquals("Not Internet connection", ShadowToast.getTextOfLatestToast());
        // Without a network, the positive button only shows a toast and closes the dialog, and the
        // app stays open.
        assertTrue(!dialog.isShowing() && !main.isFinishing());
    }

    @Test
    public void countersFollowTheOfflineStreak() throws Exception {
        launch();
        long installed = prefs.getLong("App_Install_Time", 0);
        assertTrue(installed > 0);
        assertEquals(1, prefs.getInt("App_Launch_Total", 0));

        // an online launch ends the streak and its alerts; the install time stays
        prefs.edit().putInt("App_Offline_Count", 30).putInt("App_ShowForce_Count", 4)
                .putLong("App_Install_Time", installed - 5000).commit();
        launch();
        // A default of -1 makes sure the values were written as 0 rather than simply missing.
        assertEquals(0, prefs.getInt("App_Offline_Count", -1));
        assertEquals(0, prefs.getInt("App_ShowForce_Count", -1));
        assertEquals(installed - 5000, prefs.getLong("App_Install_Time", 0));
        assertEquals(2, prefs.getInt("App_Launch_Total", 0));

        // the fifth alert of an offline streak leaves only Quit
        goOffline();
        prefs.edit().putInt("App_Offline_Count", 24).putInt("App_ShowForce_Count", 4).commit();
        AppMain main = launch();
        // The alert count goes from 4 to 5, and this alert hides the positive button, so Quit is
        // the only choice left.
        assertEquals(5, prefs.getInt("App_ShowForce_Count", 0));
        Dialog dialog = shown(R.id.txtDialogTitle, " Checking for Update");
        assertTrue(((TextView) dialog.findViewById(R.id.txtDialogMessage)).getText().toString().endsWith("activate your Internet connection and try again!"));
        assertEquals(View.GONE, dialog.findViewById(R.id.btnPositive).getVisibility());
        dialog.findViewById(R.id.btnNegative).performClick();
        assertTrue(main.isFinishing());
    }
}
