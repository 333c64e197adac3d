package com.sytetra.android.FacyCam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * The phone the app runs on in its host, Robolectric: the permissions the manifest asks for, a
 * back and a front camera, and a main looper run until the background work has finished.
 */
public final class Phone {

    private Phone() {
    }

    public static void setUp() throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the manifest requests, so runtime permission checks pass without
        // a dialog.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Camera id 0 faces back and id 1 faces front, with sensor orientations 90 and 270.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    /** Runs the main looper until AsyncTasks and what they post back are done. */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // At most 200 rounds of 50 ms, so waiting stops after about 10 seconds even if work never
        // ends.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The i > 5 test forces at least six rounds (about 300 ms), so a task started just
            // after the first idle is not missed.
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && i > 5) break;
            Thread.sleep(50);
        }
        // A last pass runs what the final background task posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
