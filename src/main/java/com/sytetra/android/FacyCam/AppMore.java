/*
 * Builds a screen that shows one promoted app as a row of views and gives it an Install, Update,
 * Open or disabled Opened button depending on what is installed. onCreate inflates the layout,
 * records the static instance and then calls initLayout, which wires the header and back button to
 * finish and calls loadNextFeeds. loadNextFeeds takes one entry from NewsMgr, or builds a
 * hard-coded fallback entry, and has createFeedView turn it into a row at the top of the apps
 * list. Every onResume asks AdsMgr to show its interstitial and native ads.
 */
package com.sytetra.android.FacyCam;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sytetra.android.FacyCam.libapi.AdsMgr;
import com.sytetra.android.FacyCam.libapi.AppUtil;
import com.sytetra.android.FacyCam.libapi.FeedItem;
import com.sytetra.android.FacyCam.libapi.Log;
import com.sytetra.android.FacyCam.libapi.NewsMgr;
import com.sytetra.android.FacyCam.libapi.SysHelper;

public class AppMore extends AppCompatActivity
{
    private static final String TAG = "AppMore";
    /**
     * Set in onCreate and cleared in onDestroy only while it still refers to the screen being
     * destroyed, so a newer screen's reference is not wiped by an older one.
     */
    public static AppMore instance;
    /**
     * Adds exactly one row at index 0 of the apps layout, so it sits above whatever the layout
     * already holds. Any exception, including one from NewsMgr or from a null row, is printed and
     * nothing is added.
     */
    private void loadNextFeeds() {
        try {
            FeedItem nextApp = NewsMgr.getNextFeeds();
            LinearLayout appsView = findViewById(WidgetIds.appsLayout);
            if (nextApp != null)
                appsView.addView(createFeedView(0, nextApp), 0);
            else
            {
                // fallback entry when no feed is available
                nextApp = new FeedItem();
                // The fallback entry has no bitmap icon, so createFeedView falls back to its
                // resource id, and its store URL is the market details URI built from its package
                // name.
                nextApp.title = "Beauty Makeup - Photo Makeover";
                nextApp.status = "NEW";
                nextApp.packageName = "com.appmaker.android.BeMakeup";
                nextApp.version = "1.7.0";
                nextApp.marketUrl = "market://details?id=" + nextApp.packageName;
                nextApp.icon = null;

                appsView.addView(createFeedView(0, nextApp), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a horizontal row from left to right: icon, title, an optional badge and an action
     * button. The idx argument is not read. Any exception while building is printed and null is
     * returned instead of a row.
     */
    private LinearLayout createFeedView(int idx,  FeedItem nextApp)
    {
        try {
            LinearLayout view = new LinearLayout(this);
            view.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 3, 5, 3);
            view.setGravity(Gravity.CENTER);
            view.setLayoutParams(params);

            view.setBackgroundResource(DrawableIds.feedBackground);
            int padding = AppUtil.dp2Px(5);
            view.setPadding(padding, padding, 0, padding);

            // add image
            int imgSize = AppUtil.dp2Px(40);
            Bitmap bitmap = nextApp.icon;
            ImageView img = new ImageView(this);
            LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(imgSize, imgSize);
            imgParams.setMargins(3,3,3,3);
            img.setLayoutParams(imgParams);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            if (bitmap != null)
                img.setImageBitmap(bitmap);
            else {
                // An iconResId of -1 marks an entry without its own resource, which gets the
                // default app icon.
                int resId = nextApp.iconResId == -1 ? DrawableIds.defaultAppIcon : nextApp.iconResId;
                img.setImageResource(resId);
            }
            view.addView(img);

            // add Label1
            LinearLayout.LayoutParams label1Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            // With the weight of 1 set just above, the title takes whatever width the icon, badge
            // and button leave, which pushes the button to the right edge.
            label1Params.setMargins(3,3,3,3);
            TextView label1 = new TextView(this);
            label1.setLayoutParams(label1Params);
            label1.setTextColor(Color.BLUE);
            label1.setText(nextApp.title);
            view.addView(label1);

            // The badge is shown for any status that begins with NEW, for example NEW or NEW2.
            if (nextApp.status.startsWith("NEW")) {
                ImageView imageNew = new ImageView(this);
                // The badge size is 50 raw pixels, not converted through dp2Px like the other
                // sizes, so it looks smaller on denser screens.
                LinearLayout.LayoutParams newImageParams = new LinearLayout.LayoutParams(50, 50);
                newImageParams.setMargins(3, 3, 3, 3);
                imageNew.setLayoutParams(newImageParams);
                imageNew.setScaleType(ImageView.ScaleType.FIT_XY);
                imageNew.setImageResource(DrawableIds.newBadge);
                view.addView(imageNew);
            }

            // add button
            LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(AppUtil.dp2Px(80), AppUtil.dp2Px(35));
            btnParams.setMargins(3,3,AppUtil.dp2Px(5),3);
            Button btnInstall = new Button(this);
            btnInstall.setLayoutParams(btnParams);
            btnInstall.setTextColor(Color.WHITE);
            btnInstall.setBackgroundResource(DrawableIds.installButtonBackground);
            // The button state is chosen by install status. A package that is not installed gets
            // Install, which opens its store URL. The package compared below gets Opened,
            // disabled, when its version string equals SysHelper.versionName, and Update
            // otherwise. Any other installed package gets Open, which launches it.
            if (!SysHelper.isAppInstalled(nextApp.packageName)) {
                btnInstall.setText("Install");
                btnInstall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SysHelper.openMarketStore(nextApp.marketUrl);
                    }
                });
            } else {
                // The version comparison is plain string equality, so 1.7.0 against 1.7.1 gives
                // Update even if the installed copy is newer.
                if (nextApp.packageName.equals("com.appmaker.android.FacyCam")) {
                    if (nextApp.version.equals(SysHelper.versionName)) {
                        btnInstall.setText("Opened");
                        btnInstall.setEnabled(false);
                    } else {
                        btnInstall.setText("Update");
                        btnInstall.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SysHelper.openMarketStore(nextApp.marketUrl);
                            }
                        });
                    }
                }
                else {
                    btnInstall.setText("Open");
                    btnInstall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The launch intent comes from the package manager, resolved at click
                            // time rather than when the row is built.
                            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(nextApp.packageName);
                            startActivity(launchIntent);
                        }
                    });
                }
            }
            view.addView(btnInstall);

            return view;
        }
        catch (Exception e) { e.printStackTrace();}
        return  null;
    }

    /**
     * Tapping the whole header or the back button closes the screen. The feed row is loaded last,
     * once the listeners are in place.
     */
    public void initLayout ()
    {
        Log.d(TAG, "## initLayout ... ");

        // init header
        ViewGroup headerLayout = findViewById(WidgetIds.headerLayout);
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button btnBack = (Button)  findViewById(WidgetIds.backButton);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadNextFeeds();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "## onCreate ...");
        setContentView(LayoutIds.appMore);

        // The instance is set before initLayout so that anything reached from the layout setup can
        // already see this screen.
        instance = this;
        initLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) instance = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "### onResume().....");

        // Ads are requested on every resume, not only the first, so returning from another screen
        // triggers them again.
        AdsMgr.showAdsInsters();
        AdsMgr.showAdmobNativeAd(this,findViewById(WidgetIds.nativeAdLayout));
    }
}
