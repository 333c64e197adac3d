/*
 * Runs a settings screen whose switch buttons show and flip integer preferences stored through
 * PrefSave. The other rows open the about screen, a browser, the store, a mail chooser and in-app
 * browser pages. onCreate inflates the layout, records the static instance and calls initLayout,
 * which wires every control and sets each switch's starting image. Each listener reads and writes
 * the stored value at click time, so the switch image and the preference are changed together.
 * Every onResume asks AdsMgr for its banner, native and interstitial ads.
 */
package com.sytetra.android.FacyCam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sytetra.android.FacyCam.libapi.AdsMgr;
import com.sytetra.android.FacyCam.libapi.AppShare;
import com.sytetra.android.FacyCam.libapi.Log;
import com.sytetra.android.FacyCam.libapi.PrefSave;
import com.sytetra.android.FacyCam.libapi.SysHelper;

public class AppOptions extends AppCompatActivity
{
    private static final String TAG = "AppOptions";
    /**
     * The listeners below use this field as their Context. It is set in onCreate before initLayout
     * and, unlike in AppMore, it is never cleared.
     */
    public static AppOptions instance;

    /**
     * Each switch gets its click listener first and then its starting background, computed from
     * the same value and default the listener uses, so the image matches the stored state when the
     * screen opens.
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

        // Beauty High Res
        ImageButton btnHighRes = findViewById(WidgetIds.highResButton);
        btnHighRes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // High resolution is the only setting kept in a static field,
                // AppMain.highResBeauty. It flips between 1 and 0 and is then written to the
                // preference BeautyImage_HighRes, so the field and the stored value stay in step.
                if (AppMain.highResBeauty == 1)
                {
                    AppMain.highResBeauty = 0;
                    btnHighRes.setBackgroundResource(DrawableIds.switchOff);
                }
                else
                {
                    AppMain.highResBeauty = 1;
                    btnHighRes.setBackgroundResource(DrawableIds.switchOn);
                }
                // save to shared preference
                PrefSave.setInt("BeautyImage_HighRes", AppMain.highResBeauty);
            }
        });
        // The starting image reads the static field, not the preference, so it relies on AppMain
        // having loaded the field earlier.
        btnHighRes.setBackgroundResource(AppMain.highResBeauty == 1 ? DrawableIds.switchOn: DrawableIds.switchOff);

        // Live Preview Filter
        ImageButton btnLivePreview = findViewById(WidgetIds.livePreviewButton);
        btnLivePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The live preview setting defaults to 5 when nothing is stored, so it counts as
                // on until the user turns it off. Any positive stored value counts as on, and
                // turning it on always writes 5.
                if (PrefSave.getInt("Camera_Live_Preview", 5) > 0)
                {
                    PrefSave.setInt("Camera_Live_Preview", 0);
                    btnLivePreview.setBackgroundResource(DrawableIds.switchOff);
                }
                else
                {
                    PrefSave.setInt("Camera_Live_Preview", 5);
                    btnLivePreview.setBackgroundResource(DrawableIds.switchOn);
                }
            }
        });
        // This uses the same default of 5, so a fresh install shows the switch on.
        btnLivePreview.setBackgroundResource(PrefSave.getInt("Camera_Live_Preview", 5) > 0 ? DrawableIds.switchOn: DrawableIds.switchOff);

        // Timer Repeat
        ImageButton btnTimerRepeat = findViewById(WidgetIds.timerRepeatButton);
        btnTimerRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Timer repeat defaults to 0 and so starts off. It is stored as 0 or 5, and only
                // the sign is tested.
                if (PrefSave.getInt("Camera_Timer_Repeat", 0) > 0)
                {
                    PrefSave.setInt("Camera_Timer_Repeat", 0);
                    btnTimerRepeat.setBackgroundResource(DrawableIds.switchOff);
                }
                else
                {
                    PrefSave.setInt("Camera_Timer_Repeat", 5);
                    btnTimerRepeat.setBackgroundResource(DrawableIds.switchOn);
                }
            }
        });
        btnTimerRepeat.setBackgroundResource(PrefSave.getInt("Camera_Timer_Repeat", 0) > 0 ? DrawableIds.switchOn: DrawableIds.switchOff);

        // Grid Lines
        ImageButton btnGridLines = findViewById(WidgetIds.gridLinesButton);
        btnGridLines.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Grid lines follow the same off-by-default pattern, with the values 0 and 5.
                if (PrefSave.getInt("Camera_Grid_Lines", 0) > 0)
                {
                    PrefSave.setInt("Camera_Grid_Lines", 0);
                    btnGridLines.setBackgroundResource(DrawableIds.switchOff);
                }
                else
                {
                    PrefSave.setInt("Camera_Grid_Lines", 5);
                    btnGridLines.setBackgroundResource(DrawableIds.switchOn);
                }
            }
        });
        btnGridLines.setBackgroundResource(PrefSave.getInt("Camera_Grid_Lines", 0) > 0 ? DrawableIds.switchOn: DrawableIds.switchOff);

        // like Facebook
        ((ViewGroup) findViewById(WidgetIds.facebookLikeLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SysHelper.showFacebookLike();
            }
        });

        ((ViewGroup) findViewById(WidgetIds.hiddenOptionLayout)).setVisibility(View.GONE);
        ((ViewGroup) findViewById(WidgetIds.hiddenExtraLayout)).setVisibility(View.GONE);

        ((ViewGroup) findViewById(WidgetIds.aboutLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAbout();
            }
        });
        ((ViewGroup) findViewById(WidgetIds.websiteLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SysHelper.openBrowser("https://www.appmaker.example/category/facycam/");
            }
        });
        ((ViewGroup) findViewById(WidgetIds.rateAppLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SysHelper.openMarketStore("market://details?id=com.appmaker.android.FacyCam");
            }
        });
        ((ViewGroup) findViewById(WidgetIds.moreLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        ((ViewGroup) findViewById(WidgetIds.supportMailLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mail intent carries a fixed recipient and subject. The chooser lets the user
                // pick a mail app, and a failure while starting it is printed instead of ending
                // the screen.
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("plain/text");
                    i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@appmaker.example"});
                    i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Facy Camera support");
                    i.putExtra(android.content.Intent.EXTRA_TEXT, "...");
                    instance.startActivity(Intent.createChooser(i, "Send Message"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ((ViewGroup) findViewById(WidgetIds.legalNoticesLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start intent
                Intent nextIntent = new Intent(instance, InAppBrowser.class);
                // InAppBrowser receives a page key in the WebUrl extra, here LegalNotices, rather
                // than a full address.
                nextIntent.putExtra("WebUrl", "LegalNotices");
                startActivity(nextIntent);
            }
        });

        ((ViewGroup) findViewById(WidgetIds.privacyPolicyLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start intent
                Intent nextIntent = new Intent(instance, InAppBrowser.class);
                // The same WebUrl extra carries the key PrivacyPolicy.
                nextIntent.putExtra("WebUrl", "PrivacyPolicy");
                startActivity(nextIntent);
            }
        });
        ((ViewGroup) findViewById(WidgetIds.resetSharedLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shared data is reset, after a message, only when gold mode is off. The Done
                // toast and finish happen in both cases.
                if (!AppMain.goldMode) {
                    Log.showMsg("This is beta version! Reset Shared feature!");
                    AppShare.resetShared();
                }
                Toast.makeText(instance, "Done", Toast.LENGTH_LONG).show();
                finish();
             }
        });
    }

    /**
     * Opens the about screen with the Mode extra set to Start. It uses the static instance as the
     * Context, so it needs onCreate to have run first.
     */
    public void openAbout ()
    {
        // start intent
        Intent nextIntent = new Intent(instance, AppAbout.class);
        nextIntent.putExtra("Mode", "Start");
        startActivity(nextIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "## onCreate ...");

        setContentView(LayoutIds.appOptions);

        // The instance must be set before initLayout because the listeners and openAbout read it.
        instance = this;
        initLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "### onResume().....");

        // The ads are requested in a fixed order, banner, then native, then interstitial, each
        // time the screen resumes.
        AdsMgr.showAdsBanner(this,findViewById(WidgetIds.bannerAdLayout));
        AdsMgr.showAdmobNativeAd(this,findViewById(WidgetIds.nativeAdLayout));
        AdsMgr.showAdsInsters();
    }
}
