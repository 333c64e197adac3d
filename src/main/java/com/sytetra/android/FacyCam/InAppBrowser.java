/*
 * Shows a page bundled in the app's assets, chosen by the intent's "WebUrl" extra, with a back
 * button that closes the screen.
 */
package com.sytetra.android.FacyCam;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class InAppBrowser extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.in_app_browser);

        // Finishing the activity returns to the screen that started the browser.
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // "WebUrl" holds a page key (LegalNotices, PrivacyPolicy); each key has its page in assets/pages.
        String page = getIntent().getStringExtra("WebUrl");
        ((WebView) findViewById(R.id.webView)).loadUrl("file:///android_asset/pages/" + page + ".html");
    }
}
