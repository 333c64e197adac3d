/*
 * Main home-screen activity: it prepares shared helpers, asks for the photo permission, then
 * builds the rest of the app's setup and answers the home buttons. onCreate stores itself in the
 * static mainInstance and initializes preferences, networking, ads and screen size. initApp runs
 * only once media access is granted, either at once or from onRequestPermissionsResult. It
 * configures image loading and cache folders, wires the buttons and starts a background copy of
 * detection models and clip files. onResume uses resumeCount to run launch bookkeeping and the
 * large popup only on its first call, and shows ads on every call. Dialogs share the dialog_alert
 * layout, and each one hides or relabels its close, positive, negative and neutral buttons.
 */
package com.sytetra.android.FacyCam;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.sytetra.android.FacyCam.libapi.AdsMgr;
import com.sytetra.android.FacyCam.libapi.AppShare;
import com.sytetra.android.FacyCam.libapi.AppUtil;
import com.sytetra.android.FacyCam.libapi.BitmapHelper;
import com.sytetra.android.FacyCam.libapi.LibNet;
import com.sytetra.android.FacyCam.libapi.Log;
import com.sytetra.android.FacyCam.libapi.NewsMgr;
import com.sytetra.android.FacyCam.libapi.PopupItem;
import com.sytetra.android.FacyCam.libapi.PrefSave;
import com.sytetra.android.FacyCam.libapi.ResMgr;
import com.sytetra.android.FacyCam.libapi.SysHelper;

import java.io.File;
import java.util.List;
import java.util.Random;

/**
 * Other code reaches this activity through the static mainInstance, which onCreate sets, so the
 * static helpers and background callbacks below assume onCreate has already run.
 */
public class AppMain extends AppCompatActivity {

    private ImageView previewView;
    public List itemList = null;
    private Bitmap firstBitmap = null;
    private Bitmap secondBitmap = null;
    /**
     * Found in setupClickListeners and placed by showRedSign; it stays null until initApp has run.
     */
    private ImageView redSignView = null;
    /**
     * Loaded in initApp and played on the rate dialog's icon.
     */
    private Animation signAnimation = null;
    /**
     * Zero marks the first onResume since onCreate; onResume increments it only after all of its
     * steps finish without an exception.
     */
    public int resumeCount = 0;
    /**
     * Set by runLaunchCheck after long offline use; showOutdatedDialog reads it to pick its
     * message and to hide the Update button.
     */
    public boolean outdatedFlag = false;

    static {
        // A static initializer, so the native library is loaded when the class is first loaded,
        // before any instance or native call in this class.
        System.loadLibrary("FacyCam");
    }

    /**
     * Selects release behaviour: the 48-hour reminder delay, skipping popups for installed apps,
     * the outdated dialog and the inverse flag passed to Log.init.
     */
    public static boolean goldMode = true;
    /**
     * Used as the Context for dialogs, alarms, toasts and UI-thread posts, including from static
     * and background code.
     */
    public static AppMain mainInstance;
    /**
     * Pixel size of the default display, read in onCreate and used to fit promo images.
     */
    public static int screenWidth, screenHeight;
    /**
     * Read from the "BeautyImage_HighRes" preference with a default of 0.
     */
    public static int highResBeauty;

    /**
     * Request codes let onRequestPermissionsResult tell which request finished; the two camera
     * codes bring the user back to the camera mode they tapped.
     */
    private final static int MEDIA_REQUEST_START = 2001;
    private final static int CAMERA_REQUEST_FACY = 2002;
    private final static int CAMERA_REQUEST_BEAUTY = 2003;

    /**
     * Empty until prepareFacialData's background step sets it to the clips folder under the cache
     * root.
     */
    public static String clipsPath = "";
    public static DisplayImageOptions displayOptions;
    /**
     * Zero means no earlier back press has been seen.
     */
    private long lastBackTime = 0;
    private ProgressDialog loadingDialog = null;

    private Dialog pendingDialog = null;

    /**
     * Returns true only when the camera is already granted. Otherwise it starts the asynchronous
     * system request and returns false, so the caller does nothing now and the answer arrives in
     * onRequestPermissionsResult under requestCode.
     */
    private boolean requestCameraPermission(int requestCode) {

        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    requestCode);
            return false;
        }
        return true;
    }

    private boolean requestMediaPermission() {

        String photoPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // From API 33 the media-image read permission applies; older versions ask for external
        // storage write access.
        if (Build.VERSION.SDK_INT >= 33) photoPermission = Manifest.permission.READ_MEDIA_IMAGES;

        // Same pattern as the camera check: true means initApp may run now, and false means the
        // result comes later with MEDIA_REQUEST_START.
        int permission = ContextCompat.checkSelfPermission(this, photoPermission);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{photoPermission},
                    MEDIA_REQUEST_START);
            return false;
        }
        return true;
    }

    /**
     * NewsMgr picks the next popup for the requested size. In gold mode a popup for an installed
     * package is skipped, and a popup whose image fails to decode is also dropped. Exceptions are
     * only logged, so onResume carries on with the ads.
     */
    private void showNextPopup(boolean largePopup) {

        try {
            PopupItem nextPopup = NewsMgr.getNextPopups(largePopup);
            if (nextPopup != null) {
                Log.showMsg("Show PopUp: " + nextPopup.appName +
                        ". Rate: " + nextPopup.rate);

                if (goldMode && SysHelper.isAppInstalled(nextPopup.packageName)) {
                    Log.d("AppMain", "App installed! Skipped...");
                } else {
                    Bitmap bmp = BitmapHelper.decodeBitmapFromFile(nextPopup.imagePath, 1);
                    if (bmp != null) {
                        showPromoDialog(bmp, nextPopup.packageName);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds a PendingIntent with the same receiver class and request code 12345 that
     * scheduleReminder uses. Intent extras do not take part in PendingIntent matching, so this one
     * matches the scheduled alarm and cancel removes it.
     */
    public void cancelReminderAlarm() {

        try {

            Intent intent = new Intent(mainInstance, PushReceiver.class);
            PendingIntent sender = PendingIntent.getBroadcast(mainInstance, 12345, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) mainInstance.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(sender);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keeps the launch counters in preferences. Offline launches build up a count, and an online
     * launch reports that count and clears it. From the 20th straight offline launch onward, each
     * further offline launch raises the alert count. On the 24th straight offline launch the alert
     * count reaches 5 and outdatedFlag is set. Online launches that are not in this state may show
     * the rate dialog or start the version check.
     */
    public void runLaunchCheck() {

        Log.d("AppMain", "## doActionFirstLaunch... ");

        try {

            final String KEY_INSTALL = "App_Install_Time";
            final String KEY_TOTAL_LAUNCH = "App_Launch_Total";
            final String KEY_OFFLINE_COUNT = "App_Offline_Count";
            final String KEY_ALERT_COUNT = "App_ShowForce_Count";

            int offlineCount = PrefSave.getInt(KEY_OFFLINE_COUNT, 0);
            int alertCount = PrefSave.getInt(KEY_ALERT_COUNT, 0);
            int totalLaunch = PrefSave.getInt(KEY_TOTAL_LAUNCH, 0);

            long timeNow = System.currentTimeMillis();
            // With the current time as the default, a missing install time reads back as timeNow.
            long timeInstall = PrefSave.getLong(KEY_INSTALL, timeNow);
            long num_day = (timeNow - timeInstall) / 1000 / 86400;

            // Offline launches are counted; an online launch reports and resets the counters
            if (!AppUtil.hasInternet()) {
                offlineCount++;
            } else {
                // True only when no launch has been recorded before this one.
                boolean isFirstTime = (totalLaunch <= 0);
                LibNet.logLaunchApp(offlineCount, isFirstTime);
                // Both counters restart, so the offline threshold needs 20 new consecutive offline
                // launches.
                alertCount = offlineCount = 0;
            }

            // Pre-increment, so the saved total and the modulo tests below both count this launch.
            PrefSave.setInt(KEY_TOTAL_LAUNCH, ++totalLaunch);
            PrefSave.setInt(KEY_OFFLINE_COUNT, offlineCount);

            // Connectivity is checked again here, so the alert count only grows on launches that
            // are still offline.
            if (offlineCount >= 20 && !AppUtil.hasInternet()) alertCount++;
            PrefSave.setInt(KEY_ALERT_COUNT, alertCount);

            // Equality holds when getLong returned the default, so the install time is written
            // once and kept on later launches.
            if (timeInstall == timeNow)
                PrefSave.setLong(KEY_INSTALL, timeNow);

            // Example: alertCount 5 at offlineCount 24 sets the flag; in gold mode the dialog then
            // shows the no-update message without an Update button.
            if (offlineCount >= 20) {
                if (alertCount >= 5) {
                    outdatedFlag = true;
                }
                if (isGold()) {
                    showOutdatedDialog();
                }
            } else if (AppUtil.hasInternet()) {

                // The rate test comes first: launches 15, 30 and 45 show the rate dialog; 7, 14
                // and 21 check for a new version; 105 matches both rules and gets only the rate
                // dialog.
                if (totalLaunch % 15 == 0) {
                    showRateDialog();
                } else if (totalLaunch % 7 == 0) {
                    checkForNewVersion();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void checkForNewVersion() {

        Log.d("AppMain", "## doCheckNewVersion... ");

        // The network call runs on a plain thread. Its result is posted to the UI thread, and
        // nothing is shown when the list is null or has fewer than two items.
        Thread thread = new Thread() {
            public void run() {

                final List resultList = LibNet.doCheckNewVersion();
                if (resultList != null && resultList.size() >= 2) {
                    mainInstance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Items are read by position: 0 is the message, 1 is the store link,
                            // and 2 is the force-update flag, "0" when the list has no third item.
                            String msg = (String) resultList.get(0);
                            String googleStore = (String) resultList.get(1);
                            String forceUpdate = resultList.size() > 2 ? (String) resultList.get(2) : "0";
                            mainInstance.showNewVersionDialog(msg, googleStore, forceUpdate);
                        }
                    });
                }
            }
        };
        thread.start();
    }

    /**
     * The reminder is scheduled before the process is killed because the alarm is held by the
     * system and outlives this process; then native exit, finish and process termination run in
     * that order.
     */
    public void exitApplication() {
        try {
            scheduleReminder();
            NativeFunc.exit();
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs only after media permission is granted. SysHelper must be initialized before
     * createFolders, and cacheFolder ends with "/" so the "files/" and model file names appended
     * later form valid paths.
     */
    public void initApp() {
        // Memory-cached images are capped at 170 by 170 and disk-cached ones at 256 by 256. Three
        // threads serve the queue in LIFO order, so the most recently requested image loads first,
        // and the weak memory cache lets the garbage collector reclaim bitmaps.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mainInstance)
                .memoryCacheExtraOptions(170, 170)
                .diskCacheExtraOptions(256, 256, null)
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        String cacheFolder;
        try {
            // The canonical path resolves symbolic links; if resolving throws, the absolute path
            // is used instead.
            cacheFolder = getCacheDir().getCanonicalPath();
        } catch (Exception e1) {
            cacheFolder = getCacheDir().getAbsolutePath();
        }
        // Example: ".../cache" becomes ".../cache/", while a path already ending in "/" is left as
        // it is.
        if (!cacheFolder.endsWith("/")) cacheFolder += "/";

        Log.d("AppMain", "# cachePath = " + cacheFolder);
        SysHelper.init(mainInstance, "com.sytetra.android.FacyCam", cacheFolder);
        SysHelper.createFolders(new String[]{"files", "downloads", "items"});

        BitmapHelper.getInstance();
        BitmapHelper.init(mainInstance);

        ResMgr.loadHeader(mainInstance, R.raw.header_data);
        TexHelper.getInstance();
        TexHelper.init(mainInstance, "texfilter_insta");

        setupClickListeners();
        cancelReminderAlarm();
        // Loaded here, after setupClickListeners, and later played by showRateDialog.
        signAnimation = AnimationUtils.loadAnimation(mainInstance, R.anim.rate_anim);

        AppShare.getInstance();
        AppShare.init();

        // NewsMgr works in the "files" folder created above.
        String cachePath = cacheFolder + "files/";
        NewsMgr.getInstance();
        NewsMgr.init(cachePath);

        // false keeps any existing model files and only fills in what is missing.
        prepareFacialData(cacheFolder, false);
        // Runs last, so an image shared from another app opens the editor after all helpers are
        // ready.
        handleIncomingIntent();

        if (!isGold()) Log.showMsg("This is beta version! " + cacheFolder);
    }

    public void setupClickListeners() {

        TextView appNameLabel = (TextView) findViewById(R.id.txtAppName);
        // The font is loaded from the APK assets each time this method runs.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Wedding.ttf");
        appNameLabel.setTypeface(typeface);
        appNameLabel.setVisibility(View.VISIBLE);

        redSignView = (ImageView) findViewById(R.id.imgRedSign);
        previewView = (ImageView) findViewById(R.id.imgPreview);

        ImageButton btnSettings = (ImageButton) findViewById(R.id.btnSettings);
        btnSettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(mainInstance, AppOptions.class);
                intent.putExtra("Mode", "Start");
                startActivity(intent);
            }
        });

        findViewById(R.id.btnFacyCam).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With the permission already granted the camera opens at once; otherwise it opens
                // from the permission callback under CAMERA_REQUEST_FACY.
                if (requestCameraPermission(CAMERA_REQUEST_FACY)) {
                    openCameraScreen(true);
                }
            }
        });

        findViewById(R.id.btnBeautyCam).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (requestCameraPermission(CAMERA_REQUEST_BEAUTY)) {
                    openCameraScreen(false);
                }
            }
        });

        findViewById(R.id.btnBeautyEditor).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(mainInstance, BeautyEditor.class);
                // "INTERNAL" tells the editor no image Uri is attached, unlike openExternalImage's
                // "EXTERNAL".
                intent.putExtra("Mode", "INTERNAL");
                startActivity(intent);
            }
        });

        findViewById(R.id.btnMoreApps).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(mainInstance, AppMore.class);
                intent.putExtra("Mode", "Start");
                startActivity(intent);
            }
        });

        findViewById(R.id.btnGallery).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(mainInstance, GalleryPhotos.class);
                intent.putExtra("Mode", "Start");
                startActivity(intent);
            }
        });
    }

    /**
     * A normal launcher start has no type, so it returns at once. An image with VIEW or EDIT opens
     * the editor; an image with any other action does nothing. Any non-image type shows a toast
     * and closes the activity.
     */
    public void handleIncomingIntent() {

        try {
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();
            if (action == null || type == null) return;

            if (type.startsWith("image/")) {
                if (action.equals(Intent.ACTION_VIEW)
                        || action.equals(Intent.ACTION_EDIT)) {
                    openExternalImage(intent);
                }
            } else {
                Toast.makeText(mainInstance, "Action is not supported!", Toast.LENGTH_LONG).show();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mainInstance, "Error occurred!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The incoming Uri is passed on as the editor intent's data. Nothing happens when it is null,
     * and a failure to start the editor closes this activity after a toast.
     */
    public void openExternalImage(Intent intent) {
        try {
            Uri data = intent.getData();
            if (data != null) {
                Intent editorIntent = new Intent(mainInstance, BeautyEditor.class);
                editorIntent.putExtra("Mode", "EXTERNAL");
                editorIntent.setData(data);
                startActivity(editorIntent);
            }
        } catch (Exception e) {
            Toast.makeText(mainInstance, "Error occurred!", Toast.LENGTH_LONG).show();
            finish();
        }

    }

    /**
     * Static, so any Context can show it. It reuses dialog_alert with the negative and neutral
     * buttons hidden, and both remaining buttons only dismiss.
     */
    public static void showAlertDialog(Context context, String title, String description)
    {
        final Dialog dialog = new Dialog(context, R.style.DialogTheme);
        dialog.setContentView(R.layout.dialog_alert);
        ((TextView) dialog.findViewById(R.id.txtDialogTitle)).setText(title);
        ((TextView) dialog.findViewById(R.id.txtDialogMessage)).setText(description);

        final Button btnLater = (Button) dialog.findViewById(R.id.btnClose);
        btnLater.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final Button btnUpdate = (Button) dialog.findViewById(R.id.btnPositive);
        btnUpdate.setText("Close");
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btnStore = (Button) dialog.findViewById(R.id.btnNegative);
        btnStore.setVisibility(View.GONE);

        Button btnBrowser = (Button) dialog.findViewById(R.id.btnNeutral);
        btnBrowser.setVisibility(View.GONE);
        dialog.show();
    }

    public void scheduleReminder() {

        // Seconds; in gold mode 48*60*60 is 172800, which becomes 172,800,000 ms below.
        long alarmTime = goldMode ? 48 * 60 * 60 : 30; // after 30s or 48h

        try {
            String resStrings[] = new String[]{
                    AppUtil.getStringRS(StringRes.pushMessage1), AppUtil.getStringRS(StringRes.pushMessage2),
                    AppUtil.getStringRS(StringRes.pushMessage3), AppUtil.getStringRS(StringRes.pushMessage4),
                    AppUtil.getStringRS(StringRes.pushMessage5)};

            // nextInt(5) returns 0 to 4, one index per message.
            int rand = new Random().nextInt(resStrings.length);
            String alarmMessage = resStrings[rand];

            Intent alarmIntent = new Intent(mainInstance, PushReceiver.class);
            alarmIntent.putExtra("alarm_message", alarmMessage);
            // Request code 12345 matches cancelReminderAlarm. FLAG_UPDATE_CURRENT replaces the
            // extras of an existing matching PendingIntent, so the newly picked message is the one
            // delivered.
            PendingIntent sender = PendingIntent.getBroadcast(mainInstance, 12345, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the
            // device when the alarm fires; set replaces any earlier alarm for the same
            // PendingIntent.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + alarmTime * 1000, sender);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Built on dialog_alert with the close and neutral buttons hidden. With outdatedFlag set only
     * Quit remains. Otherwise Update dismisses the dialog and shows a toast chosen by current
     * connectivity; it makes no network call.
     */
    public void showOutdatedDialog() {
        final String message0 = "You have not update the app for a long time. Some features were out of date and may not work properly any more. Please activate your Internet connection and try again!";
        String message1 = "You have not update the app for a long time. Some features were out of date and may not work properly any more. Do you want to check for update now?";
        String msgDisplay = outdatedFlag ? message0 : message1;

        final Dialog dialog = new Dialog(mainInstance, R.style.DialogTheme);
        dialog.setContentView(R.layout.dialog_alert);
        // Not cancelable, so neither back nor an outside tap closes it; the user must use a
        // visible button.
        dialog.setCancelable(false);

        ((TextView) dialog.findViewById(R.id.txtDialogTitle)).setText(" Checking for Update");
        ((TextView) dialog.findViewById(R.id.txtDialogMessage)).setText(msgDisplay);
        Button btnLater = (Button) dialog.findViewById(R.id.btnClose);
        btnLater.setVisibility(View.GONE);

        if (!outdatedFlag) {
            final Button btnUpdate = (Button) dialog.findViewById(R.id.btnPositive);
            btnUpdate.setText("Update");
            btnUpdate.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    String message2 = "Updated Successfully!";
                    int duration = Toast.LENGTH_LONG;
                    if (!AppUtil.hasInternet()) {
                        message2 = "Not Internet connection";
                        duration = Toast.LENGTH_SHORT;
                    }
                    Toast.makeText(mainInstance, message2, duration).show();
                }
            });
        } else {
            Button btnUpdate = (Button) dialog.findViewById(R.id.btnPositive);
            btnUpdate.setVisibility(View.GONE);
        }

        final Button btnQuit = (Button) dialog.findViewById(R.id.btnNegative);
        btnQuit.setText("Quit");
        btnQuit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        Button btnBrowser = (Button) dialog.findViewById(R.id.btnNeutral);
        btnBrowser.setVisibility(View.GONE);
        dialog.show();
    }

    /**
     * A two-button dialog: Later dismisses, and the positive button dismisses and opens this app's
     * store page.
     */
    public void showRateDialog() {
        final Dialog dialog = new Dialog(mainInstance, R.style.DialogTheme);
        dialog.setContentView(R.layout.dialog_rate);

        ImageView imageView = (ImageView) dialog.findViewById(R.id.imgRateIcon);
        // Uses signAnimation, which initApp loads.
        imageView.startAnimation(signAnimation);

        Button btnLater = (Button) dialog.findViewById(R.id.btnNegative);
        btnLater.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final Button btnGoPlay = (Button) dialog.findViewById(R.id.btnPositive);
        btnGoPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                SysHelper.openMarketStore("market://details?id=com.sytetra.android.FacyCam");
            }
        });

        dialog.show();
    }

    public void showNewVersionDialog(String desc, final String googleStore, String forceUpdate) {
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        dialog.setContentView(R.layout.dialog_alert);

        ((TextView) dialog.findViewById(R.id.txtDialogTitle)).setText("New version");
        ((TextView) dialog.findViewById(R.id.txtDialogMessage)).setText(desc);

        final Button btnLater = (Button) dialog.findViewById(R.id.btnClose);
        btnLater.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final Button btnUpdate = (Button) dialog.findViewById(R.id.btnPositive);
        btnUpdate.setText("Update");
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (googleStore.startsWith("http://")) {
                    SysHelper.openBrowser(googleStore);
                } else {
                    String marketUrl = googleStore.startsWith("market://")
                            ? googleStore : "market://details?id=com.sytetra.android.FacyCam";
                    SysHelper.openMarketStore(marketUrl);
                }
                dialog.dismiss();
            }
        });

        final Button btnQuit = (Button) dialog.findViewById(R.id.btnNegative);
        Button btnBrowser = (Button) dialog.findViewById(R.id.btnNeutral);
        btnBrowser.setVisibility(View.GONE);
        View.OnClickListener quitClick;

        if (forceUpdate.equals("1")) {
            btnLater.setVisibility(View.GONE);
            btnQuit.setText("Quit");
            quitClick = new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            };
        } else {
            btnQuit.setText("Later");
            quitClick = new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            };
        }

        btnQuit.setOnClickListener(quitClick);
        dialog.show();
    }

    /**
     * Shows the promo bitmap in a dialog sized to fit the screen. Tapping the image opens the
     * store page for appStore, and the close button only dismisses; both paths recycle the bitmap
     * first.
     */
    public void showPromoDialog(Bitmap promoImage, final String appStore) {
        Log.d("AppMain", "## showXPromoApp ... ");

        try {
            final Dialog dialog = new Dialog(this, R.style.DialogTheme);
            LayoutInflater inflater = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup dlgView = (ViewGroup) inflater.inflate(R.layout.dialog_promo, null);

            // Fit the image into the screen minus margins, keeping its aspect ratio
            int adsWidth = screenWidth - AppUtil.dp2Px(40);
            int adsHeight = screenHeight - AppUtil.dp2Px(100);
            // Worked example with an available area of 960 by 1620 px: a 600 by 800 image gives
            // scale 2.025 and width 1215, too wide, so it is rescaled by 1.6 to 960 by 1280. A 400
            // by 800 image gives width 810, which fits, so the dialog is 810 by 1620.
            float scale = (float) adsHeight / promoImage.getHeight();
            int scaledWidth = (int) (promoImage.getWidth() * scale);
            if (scaledWidth > adsWidth) {
                scale = (float) adsWidth / promoImage.getWidth();
                adsHeight = (int) (promoImage.getHeight() * scale);
            } else {
                adsWidth = scaledWidth;
            }

            dialog.addContentView(dlgView,
                    new ViewGroup.LayoutParams(adsWidth, adsHeight));

            Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    promoImage.recycle();
                    dialog.dismiss();
                }
            });

            ImageView imageView = (ImageView) dialog.findViewById(R.id.imgPromo);
            imageView.setImageBitmap(promoImage);
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    promoImage.recycle();
                    dialog.dismiss();
                    SysHelper.openMarketStore("market://details?id=" + appStore);
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openCameraScreen(final boolean facyMode) {
        // The Handler binds to the calling thread's looper. Both callers run on the UI thread, so
        // the camera starts there 100 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(mainInstance, CameraMain.class);
                // The camera screen receives "FACY" or "BEAUTY" to choose its mode.
                intent.putExtra("CamMode", facyMode ? "FACY" : "BEAUTY");
                startActivity(intent);
            }
        }, 100);
    }

    public static boolean isGold() {
        return goldMode;
    }

    /**
     * Static, so it is driven only by rootPath. onPreExecute shows the loading indicator on the UI
     * thread, and the background step copies detection models, prepares the clips folder and
     * unzips the video data. onPostExecute hides the indicator and passes rootPath to native code
     * whether or not the background step succeeded.
     */
    public static void prepareFacialData(final String rootPath, final boolean reCreate) {
        Log.d("AppMain", "## prepareFacialData... " + rootPath);

        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                AppUtil.showLoading(mainInstance);
            }

            @Override
            protected Boolean doInBackground(Void... args) {
                try {

                    String fileXml0 = rootPath + "frontalface.xml";
                    String fileXml1 = rootPath + "left_eye.xml";
                    String fileXml2 = rootPath + "right_eye.xml";

                    File file = new File(fileXml0);
                    // Only the frontal-face file is tested; if it exists, the eye files are
                    // assumed present too unless reCreate is true.
                    if(!file.exists() || reCreate) {
                        Log.d("AppMain", "- Prepare facial files: " + fileXml0);
                        ResMgr.writeToFile("detect_model/frontalface.xml", fileXml0);
                        ResMgr.writeToFile("detect_model/left_eye.xml", fileXml1);
                        ResMgr.writeToFile("detect_model/right_eye.xml", fileXml2);
                    }

                    clipsPath = rootPath + "clips/";
                    AppUtil.createFolder(clipsPath);
                    file = new File(clipsPath + ".nomedia");
                    // An empty .nomedia file makes the Android media scanner skip the folder.
                    // createNewFile just returns false when it already exists.
                    file.createNewFile();

                    String vidZip = "facy_videos/facydat.vid";
                    // reCreate is passed through, so a forced rebuild also re-extracts the clips.
                    ResMgr.unZipFiles(vidZip, clipsPath, reCreate, true);

                    return true;

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Reached only when an exception was caught above; the result is not read in
                // onPostExecute.
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                AppUtil.hideLoading();
                NativeFunc.setCacheFolder(rootPath);
            }
        };
        task.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_main);
        Log.d("AppMain", "## onCreate... " + goldMode);
        // Set before any helper init that receives mainInstance or this.
        mainInstance = this;
        // Log.init receives the inverse of goldMode.
        Log.init(!goldMode, this);

        outdatedFlag = false;
        itemList = null; resumeCount = 0;

        try {
            PrefSave.getInstance();
            // PrefSave must be initialized before the getInt call below.
            PrefSave.init(mainInstance);

            AppUtil.getInstance();
            AppUtil.init(mainInstance);

            LibNet.init("facycam");
            AdsMgr.init(this);

            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;

            // Read once at creation into a static field; AppOptions sets the field and the
            // preference together.
            highResBeauty = PrefSave.getInt("BeautyImage_HighRes", 0);
        } catch (Exception e) {
            // A setup failure only shows a toast; the permission request and initApp still go
            // ahead.
            Toast.makeText(AppMain.this, "Something wrong!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

        // When the permission is not yet granted, initApp is deferred to
        // onRequestPermissionsResult.
        if (requestMediaPermission()) {
            initApp();
        }
    }

    /**
     * Two back presses less than 2000 ms apart exit. Example: a press at t shows the toast; a
     * press at t+1500 exits; a press at t+2500 shows the toast again and becomes the new baseline.
     * Returning true consumes the key, so back never triggers the default finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long backTime = System.currentTimeMillis();
            if (lastBackTime > 0 && backTime - lastBackTime < 2000) {
                exitApplication();
            } else {
                Toast.makeText(mainInstance, "Press again to exit", Toast.LENGTH_SHORT).show();
            }
            lastBackTime = backTime;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MEDIA_REQUEST_START: {
                try {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        initApp();
                    } else {
                        Toast.makeText(mainInstance, "You dont have any access to media. We can not choose the media photos!", Toast.LENGTH_LONG).show();
                        // Without media access initApp never runs, so the activity closes.
                        finish();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case CAMERA_REQUEST_FACY: {
                try {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openCameraScreen(true);
                    } else {
                        Toast.makeText(mainInstance, "You dont have any access to camera! We can not open the Camera!", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case CAMERA_REQUEST_BEAUTY: {
                try {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openCameraScreen(false);
                    } else {
                        Toast.makeText(mainInstance, "You dont have any access to camera! We can not open the Camera!", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("AppMain", "### onResume().....");

        try {
            if (resumeCount == 0) {
                runLaunchCheck();

                if (AppUtil.hasInternet()) {
                    showNextPopup(true);
                    NewsMgr.doGetNewsConfig(0);
                }
            } else {
                if (AppUtil.hasInternet()) {
                    showNextPopup(false);
                }
            }

            View adsView = findViewById(R.id.layoutBanner);
            AdsMgr.showAdsBanner(this, (ViewGroup) adsView);

            adsView = findViewById(R.id.layoutNativeAd);
            AdsMgr.showAdmobNativeAd(this, (ViewGroup) adsView);

            AdsMgr.showAdsInsters();

            resumeCount++;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Positions the red badge over anchorView's top-right corner and stores the anchor in the
     * badge's tag. An anchor with no width yet has not been laid out, so the call returns without
     * placing anything.
     */
    public void showRedSign(View anchorView) {
        try {

            if(anchorView.getWidth() <= 0) return;

            int svWidth = AppUtil.dp2Px(18);
            int svHeight = svWidth;

            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);

            // The badge is placed at the anchor's top-right corner. With an 18 dp badge, its right
            // edge sits one third of its width past the anchor's right edge, and the badge is
            // raised by one third of its height.
            int posX = location[0] + anchorView.getWidth() + svWidth / 3;
            int posY = location[1];

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(svWidth, svHeight);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // Example: an anchor at screen (500, 200) and 100 px wide, with a 54 px badge, gives
            // posX 618, a left margin of 564 and a top margin of 182.
            params.setMargins(posX - svWidth, posY - svHeight / 3, 0, 0);

            redSignView.setLayoutParams(params);
            redSignView.setVisibility(View.VISIBLE);
            redSignView.setTag(anchorView);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
