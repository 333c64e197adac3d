/*
 * Opens, configures and switches Android hardware cameras, and passes each opened camera to a
 * TexImage for display. The constructor picks the first front-facing camera index. setUpCamera
 * then opens that index, sets the display rotation, chooses preview and picture sizes through
 * configureCameraSize, and starts the preview. configureCameraSize stores the supported size lists
 * in fields that determinePreviewSize and determinePictureSize read, so those two depend on it
 * having run. releaseCamera and switchCamera close the current camera before another is opened,
 * and many methods catch and log exceptions instead of throwing them.
 */
package com.sytetra.android.FacyCam;

import android.app.Activity;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Handler;
import android.view.Display;
import android.view.Surface;
import android.widget.Toast;

import com.texfilter.TexImage;
import com.sytetra.android.FacyCam.libapi.Log;

import java.util.List;

/** This class focuses on implementing APIs which depends on Camera */
public class CameraHelper {
    private static final String TAG = "CameraHelper";
    private Activity activity;
    private TexImage texImage;

    public Camera camera;
    // Index of the camera in use; the front one at start
    public int cameraId;
    public Camera.Size previewSize;
    public Camera.Size pictureSize;
    private List<Camera.Size> previewSizes;
    private List<Camera.Size> pictureSizes;

    /**
     * Returns the index of the first camera whose facing equals type, or -1 when none matches;
     * hasCamera relies on that -1.
     */
    private static int getCameraTypeId(int type) {
        int cameraIdx = -1;
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == type) {
                cameraIdx = i;
                break;
            }
        }
        return cameraIdx;
    }

    public static boolean hasBackCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public static boolean hasFrontCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public static boolean hasCamera(int cameraType) {
        return getCameraTypeId(cameraType) != -1;
    }

    /**
     * Starts from index 0 and takes the first front-facing camera if there is one. With no front
     * camera, or if the query throws, cameraId stays 0. No camera is opened here.
     */
    public CameraHelper(Activity activity, TexImage texImage) {
        this.activity = activity;
        this.texImage = texImage;
        try {
            cameraId = 0;
            int cameraCount = Camera.getNumberOfCameras();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int i = 0; i < cameraCount; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                    break;
                }
            }
        } catch (Exception e) {
            cameraId = 0;
            e.printStackTrace();
        }
    }

    /**
     * Detaches the camera from texImage before releasing it, then clears the field so that
     * hasFlash reports false. With no open camera the call throws, and the exception is only
     * logged.
     */
    public void releaseCamera() {
        Log.d(TAG, "## releaseCamera...");
        try {
            texImage.detachCamera(camera);
            camera.release();
            camera = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs an open camera: getCamera returns the field, so with no camera the first call throws
     * and nothing is set.
     */
    protected void configureCameraSize() {
        Log.d(TAG, "## configureCameraSize...");

        try {
            Camera camera = getCamera();
            Camera.Parameters parameters = camera.getParameters();
    
            // Kept in fields because determinePreviewSize and determinePictureSize read them.
            previewSizes = parameters.getSupportedPreviewSizes();
            pictureSizes = parameters.getSupportedPictureSizes();
    
            // The size lists are logged only when AppMain.isGold() is false.
            if (!AppMain.isGold()) {
                Log.d(TAG, "* List of all supported preview sizes");
                for (Camera.Size s : previewSizes) {
                    Log.d(TAG, "  W: " + s.width + ", H: " + s.height);
                }
                Log.d(TAG, "* List of all supported picture sizes");
                for (Camera.Size s : pictureSizes) {
                    Log.d(TAG, "  W: " + s.width + ", H: " + s.height);
                }
            }
    
            // The picture size is matched against the chosen preview size, so the preview size has
            // to be decided first.
            previewSize = determinePreviewSize(AppMain.screenWidth, AppMain.screenHeight);
            if (previewSize != null) {
                pictureSize = determinePictureSize(previewSize);
            } else {
                Log.d(TAG, "No detected Preview/Picture size!!! Set the first one!");
                // Reached when no preview size was chosen. This takes the first preview size and
                // the last picture size in the order the camera lists them.
                previewSize = previewSizes.get(0);
                pictureSize = pictureSizes.get(pictureSizes.size() - 1);
            }
            if (!AppMain.isGold()) {
                Log.d(TAG, "Selected Preview size - W: " + previewSize.width + ", H: " + previewSize.height);
                Log.d(TAG, "Selected Picture size - W: " + pictureSize.width + ", H: " + pictureSize.height);
                Log.showMsg("Preview size - W: " + previewSize.width + ", H: " + previewSize.height);
            }
    
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            // Add autofocus
            if (parameters.getSupportedFocusModes().contains(
                            Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
    
            // No parameter reaches the camera until this call. An unsupported value makes it
            // throw, which is only logged, while previewSize and pictureSize keep their new
            // values.
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the restart to a Handler on the calling thread, which needs a Looper. The camera field
     * is read only when the delay ends, so a camera released in the meantime makes the call throw,
     * and that is only logged.
     */
    public void continuePreview(int millisDelayTime) {
        Log.d(TAG, "## continuePreview ");

        // Restart the preview after the given delay
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    camera.startPreview();
                    texImage.resumePreview();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, millisDelayTime);
    }

    /**
     * First looks for a picture size equal in width and height to the preview size. Failing that,
     * it picks the size whose width-to-height ratio is closest to the preview's, in the same way
     * as determinePreviewSize. Returns null for an empty list.
     */
    protected Camera.Size determinePictureSize(Camera.Size previewSize) {
        Log.d(TAG, "## determinePictureSize...");
        Camera.Size retSize = null;

        try {
            for (Camera.Size size : pictureSizes) {
                if (size.equals(previewSize)) {
                    return size;
                }
            }
            Log.d(TAG, " - Same picture size not found!!!");

            // Take one more picture size - with previewSize's aspect-ratio
            float previewAR = (float)previewSize.width / (float)previewSize.height;
            float bestRatioDiff = Float.MAX_VALUE;
            for (Camera.Size size : pictureSizes) {
                float ar = (float)size.width / (float)size.height;
                float diff = Math.abs(previewAR - ar);
                // The first size is always taken. A later size replaces it only with a strictly
                // smaller ratio gap and at least one side no smaller than the preview's. Example:
                // preview 1280x720 (1.778) with sizes 640x480, 1600x900 and 1920x1080. 640x480 is
                // taken first (gap 0.444), 1600x900 replaces it (gap 0), and 1920x1080 does not,
                // because its gap is not smaller.
                if (retSize == null || (diff < bestRatioDiff &&
                                ((retSize != null) && (size.width >= previewSize.width || size.height >= previewSize.height)))) {
                    retSize = size;
                    bestRatioDiff = diff;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retSize;
    }

    /**
     * Returns the supported preview size closest in aspect ratio to the screen, or null if
     * previewSizes is empty or reading it fails.
     */
    protected Camera.Size determinePreviewSize(int screenWidth, int screenHeight) {
        Log.d(TAG, "## determinePreviewSize...");
        Camera.Size retSize = null;

        try {
            boolean isPortrait = isPortrait();    
            // In portrait the screen sides are swapped, so the ratio is taken as it would be in
            // landscape.
            if (isPortrait) {  // portrait
                int tmp = screenHeight;
                screenHeight = screenWidth;
                screenWidth = tmp;
            }
            float screenAR = (float)screenWidth / (float)screenHeight;
            Log.d(TAG, " Aspect-ratio = " + screenAR + ". Portrait = " + isPortrait);

            float bestRatioDiff = Float.MAX_VALUE;
            for (Camera.Size size : previewSizes) {
                float ar = (float)size.width / (float)size.height;
                float diff = Math.abs(screenAR - ar);
                // Example: a 1080x1920 portrait screen becomes 1920x1080 (1.778). With sizes
                // 640x480, 1920x1080 and 1280x720, the first is taken unconditionally. 1920x1080
                // replaces it with gap 0 and a width reaching the screen's, and 1280x720 loses
                // because its gap is not strictly smaller.
                if (retSize == null || (diff < bestRatioDiff &&
                            ((retSize != null) && (size.width >= screenWidth || size.height >= screenHeight)))) {
                    retSize = size;
                    bestRatioDiff = diff;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retSize;
    }

    /**
     * Order matters: rotation and sizes are set on the freshly opened camera before the preview
     * starts. texImage receives the camera together with the rotation and a mirror flag that is
     * true for a front camera. Any failure, including a camera already held elsewhere, shows an
     * error toast.
     */
    public void setUpCamera() {
        Log.d(TAG, "## setUpCamera... mCameraId = " + cameraId);

        try {
            camera = Camera.open(cameraId);
            int displayOrientation = getDisplayOrientation();

            camera.setDisplayOrientation(displayOrientation);
            configureCameraSize();
            boolean useFlipMirror = isFrontCamera();
            NativeFunc.setFrontCam(useFlipMirror ? 1 : 0);

            Log.d(TAG, " Orientation = " + displayOrientation + ", flipH = " + useFlipMirror);
            texImage.setCamera(camera, displayOrientation, useFlipMirror, false);

            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "Error occurred!", Toast.LENGTH_LONG).show();
        }
    }

    public void switchCamera() {
        // Switch camera
        releaseCamera();
        // Cycles through the indexes and wraps, so with two cameras index 1 becomes 0. The release
        // comes first so that the next open does not meet a camera that is still held.
        cameraId = (cameraId + 1) % getCameraCount();
        setUpCamera();
    }

    public void setShutterSoundEnabled(boolean enabled) {
        try {
            camera.enableShutterSound(enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the flag for cameraId from CameraInfo, so no open camera is needed; returns false when
     * the query fails.
     */
    public boolean canDisableShutterSound() {
        boolean retVal = false;
        try {
            Camera.CameraInfo camInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, camInfo);
            retVal = camInfo.canDisableShutterSound;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Returns the clockwise rotation for setDisplayOrientation. Front cameras add the display
     * rotation and then turn the other way, as their preview is mirrored; back cameras subtract
     * it; adding 360 keeps the result in 0..359. Example: back sensor 90, display at 90 gives 0;
     * front sensor 270, display at 0 gives 90.
     */
    public int getDisplayOrientation() {
        int orientation = 0;
        try {
            final Display display = activity.getWindowManager().getDefaultDisplay();
            int rotation = 0;
            // Maps the display's Surface rotation constant to degrees; any other value counts as
            // 0.
            switch (display.getRotation()) {
                case Surface.ROTATION_0:
                    rotation = 0;
                    break;
                case Surface.ROTATION_90:
                    rotation = 90;
                    break;
                case Surface.ROTATION_180:
                    rotation = 180;
                    break;
                case Surface.ROTATION_270:
                    rotation = 270;
                    break;
                default:
                    rotation = 0;
                    break;
            }
            final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                orientation = (cameraInfo.orientation + rotation) % 360;
                orientation = (360 - orientation) % 360; // the front preview is mirrored
            } else {
                orientation = (cameraInfo.orientation - rotation + 360) % 360;
            }

            // The on-screen message appears only when AppMain.isGold() is false.
            if (!AppMain.isGold()) {
                Log.showMsg(String.format("Surface.ROTATION=%d, Camera angle=%d",
                                rotation, orientation));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orientation;
    }

    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /**
     * Height over width of the chosen preview size, so 1920x1080 gives 0.5625. previewSize must
     * already be set by configureCameraSize.
     */
    public double getPreviewAspectRatio() {
        return (double)previewSize.height / (double)previewSize.width;
    }

    /**
     * Queries CameraInfo for cameraId rather than the open camera; returns false when the query
     * fails.
     */
    public boolean isFrontCamera() {
        boolean retVal = false;
        try {
            Camera.CameraInfo camInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, camInfo);
            retVal = (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }

    public boolean isPortrait() {
        return (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * Camera.Parameters gives null flash modes when flash is unsupported, so a non-null list
     * counts as having flash. Returns false when no camera is open.
     */
    public boolean hasFlash() {
        boolean retVal = false;
        try {
            retVal = (camera != null &&
                            camera.getParameters() != null &&
                            camera.getParameters().getSupportedFlashModes() != null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }
}
