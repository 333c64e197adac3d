/*
 * Robolectric tests that drive AppMain through its lifecycle and check what it leaves behind: data
 * unpacked into the cache, the media permission request and its two outcomes, handling of an
 * incoming image intent versus other types, and the double-back exit that schedules a reminder
 * alarm whose broadcast posts a notification. Most tests call Phone.setUp before building the
 * activity and Phone.settle afterwards, before asserting.
 */
package com.sytetra.android.FacyCam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/**
 * NATIVE graphics mode runs real bitmap pixel code instead of stubs, so the decoding and flipping
 * paths execute for real.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppMainTest {

    @Test
    public void startPreparesFaceDataAndClips() throws Exception {
        Phone.setUp();
        AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
        Phone.settle();

        // The cache path with a trailing "/" follows the same layout that SysHelper.init expects.
        String cache = main.getCacheDir().getCanonicalPath() + "/";
        assertTrue(new File(cache + "frontalface.xml").isFile());
        // Clips are stored under the MD5 hex of their names, as ResMgr.unZipFiles does with
        // hashNames, so the test hashes the name the same way to find the file.
        assertTrue(new File(AppMain.clipsPath
                + com.sytetra.android.FacyCam.libapi.AppUtil.getMD5String("01_Hearts.avi")).isFile());
        assertTrue(main.findViewById(R.id.btnFacyCam).isShown());
    }

    @Test
    public void startWithoutMediaPermissionAsksThenStartsOrCloses() throws Exception {
        // This test skips Phone.setUp, so AppMain has to request the media permission.
        AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_MEDIA_IMAGES), Arrays.asList(asked.requestedPermissions));
        // Having no click listener on the settings button shows that startup is held back until
        // the permission result arrives.
        assertFalse(main.findViewById(R.id.btnSettings).hasOnClickListeners());

        // The grant is simulated by calling the callback directly with the same request code and
        // permissions that were requested.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Phone.settle();
        assertTrue(new File(main.getCacheDir().getCanonicalPath() + "/frontalface.xml").isFile());
        assertTrue(main.findViewById(R.id.btnSettings).hasOnClickListeners());

        // A new activity is built to exercise the denial branch from a clean start.
        main = Robolectric.buildActivity(AppMain.class).setup().get();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // The toast text is compared exactly, so any change to the wording in AppMain has to be
        // made here as well.
        assertEquals("You dont have any access to media. We can not choose the media photos!", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void sharedImageOpensEditorOtherTypesClose() throws Exception {
        Phone.setUp();
        Uri photo = Uri.parse("content://media/external/images/media/7");
        AppMain main = Robolectric.buildActivity(AppMain.class,
                new Intent(Intent.ACTION_EDIT).setDataAndType(photo, "image/jpeg")).setup().get();
        // getNextStartedActivity removes the intent from the queue, so each started activity can
        // be checked only once.
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(BeautyEditor.class.getName(), editor.getComponent().getClassName());
        assertEquals("EXTERNAL", editor.getStringExtra("Mode"));
        assertEquals(photo, editor.getData());
        assertFalse(main.isFinishing());

        // A non-image type sent with ACTION_VIEW has to close the activity without starting
        // anything.
        main = Robolectric.buildActivity(AppMain.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://docs/1"), "text/plain")).setup().get();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Action is not supported!", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void backTwiceExitsAndTheReminderIsPosted() throws Exception {
        Phone.setUp();
        AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
        Phone.settle();
        // The first back press only shows a toast. No alarm is scheduled until the app really
        // exits.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        // The second back press finishes the activity, kills the process and schedules the
        // reminder.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        // 48 * 3600 * 1000 = 172,800,000 ms. Exact equality depends on the test clock not moving
        // between scheduling and this assertion.
        assertEquals(SystemClock.elapsedRealtime() + 48 * 3600 * 1000L, alarm.triggerAtTime);
        // The PendingIntent is identified by its request code, 12345.
        assertEquals(12345, shadowOf(alarm.operation).getRequestCode());
        Intent reminder = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(PushReceiver.class.getName(), reminder.getComponent().getClassName());
        String message = reminder.getStringExtra("alarm_message");
        // The reminder text is one of five push messages chosen at runtime, so the test checks
        // that it is in the list. The first argument prints the actual text if the check fails.
        assertTrue(message, Arrays.asList(main.getString(R.string.push_message1), main.getString(R.string.push_message2),
                main.getString(R.string.push_message3), main.getString(R.string.push_message4),
                main.getString(R.string.push_message5)).contains(message));

        // Sending the PendingIntent queues a broadcast to PushReceiver, and idling the main looper
        // delivers it.
        alarm.operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(message, posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Facy Camera", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The notification's channel has to be registered with NotificationManager, because
        // Android 8.0 and later require a channel for every notification.
        assertEquals(posted.getChannelId(), nm.getNotificationChannel(posted.getChannelId()).getId());
    }
}
