/*
 * Applies the saved night-mode choice, then fills the name and version fields from the package
 * manager. It also wires a back button and a button that opens LicenseActivity.
 */
package com.fenvadex.textreader.sm;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

/**
 * Shows the app name and version, and leads to the licenses screen.
 */
public class InfoActivity extends AppCompatActivity {
    ImageView back;
    TextView info_app_name, info_version;
    Button info_licenses;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same theme rule as the other screens: 1 is light, anything else dark.
        SharedPreferences preferences = getSharedPreferences("mypref", MODE_PRIVATE);
        // An unset key reads as 0, so on a fresh install this screen opens dark.
        AppCompatDelegate.setDefaultNightMode(preferences.getInt("checkclick", 0) == 1 ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_YES);
        setContentView(R.layout.activity_info);

        back = findViewById(R.id.back);
        info_app_name = findViewById(R.id.info_app_name);
        info_version = findViewById(R.id.info_version);
        info_licenses = findViewById(R.id.info_licenses);

        // loadLabel gives the label declared in the manifest, which is the same name the launcher
        // shows.
        info_app_name.setText(getApplicationInfo().loadLabel(getPackageManager()));
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // The text is built here rather than taken from a string resource; versionName "1.2"
            // shows as "Version 1.2". If the lookup throws, the field keeps its layout text.
            info_version.setText("Version " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always installed.
            e.printStackTrace();
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing returns to whichever screen started this one.
                finish();
            }
        });
        info_licenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(InfoActivity.this, LicenseActivity.class));
            }
        });
    }
}
