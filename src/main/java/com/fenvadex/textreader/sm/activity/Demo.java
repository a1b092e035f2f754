/*
 * Stops MyService and then closes itself at once, so opening this screen only ends that service.
 */
package com.fenvadex.textreader.sm.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvadex.textreader.sm.R;
import com.fenvadex.textreader.sm.service.MyService;

public class Demo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);

        // Runs inside onCreate, so finish follows immediately and the layout is barely shown.
        stopService(new Intent(getApplicationContext(), MyService.class));
        finish();

    }
}
