/*
 * Shows the app's name and its installed version, with a back button that closes the screen.
 */
package com.sytetra.android.FacyCam;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class AppAbout extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_about);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.textAppName)).setText(getString(R.string.app_name));
        // If the version lookup fails, the stack trace is printed and textVersion keeps the text
        // from the layout.
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.textVersion)).setText("Version " + version);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
