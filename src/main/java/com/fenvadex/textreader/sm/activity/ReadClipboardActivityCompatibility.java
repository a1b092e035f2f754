/*
 * Waits about two seconds, then opens a floating window that FloatingLayout builds from
 * sample_layout, and stops MyService. When the floating view is created, its listener stores the
 * view's text field in the static textView, wires the close button, pastes the first clipboard
 * item into that field and finishes this activity. Pasting starts MyService again when the
 * clipboard holds an item. The close button clears SwitchState3, removes the floating window and
 * stops the service.
 */
package com.fenvadex.textreader.sm.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.fenvadex.textreader.sm.FloatingLayout;
import com.fenvadex.textreader.sm.R;
import com.fenvadex.textreader.sm.callback.FloatingListener;
import com.fenvadex.textreader.sm.service.MyService;

public class ReadClipboardActivityCompatibility extends AppCompatActivity {
    FloatingLayout floatingLayout;
    /**
     * Static, so it keeps pointing at the floating window's text view after this activity
     * finishes; PasteText writes into it.
     */
    public static TextView textView;
    public final boolean ready = true;
    String step = "";
    ClipboardManager clipboardManager;
    CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Before super.onCreate: a later change of the night mode would recreate this screen and
        // start its timer, and so the floating window, a second time.
        final SharedPreferences preferences = getSharedPreferences("mypref", Context.MODE_PRIVATE);
        AppCompatDelegate.setDefaultNightMode(preferences.getInt("checkclick", 0) ==
                1 ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_YES);
        super.onCreate(savedInstanceState);

        // CountDownTimer calls onTick when started and about once a second, so the layout may be
        // set more than once before onFinish runs at about two seconds.
        countDownTimer = new CountDownTimer(2000, 1000) {
            public void onTick(long millisUntilFinished) {
                setContentView(R.layout.activity_read_clipboard_compatibility);
            }
            public void onFinish() {

                // step is null when the intent carries no title extra; appending "" makes the log
                // print it as text.
                step = getIntent().getStringExtra("title");
                Log.e("getdataa:", step + "");

                Toast.makeText(getApplicationContext(),"Intent Call...",Toast.LENGTH_SHORT).show();
                showFloating();
            }
        }.start();
    }

    private void showFloating() {
        floatingLayout = new FloatingLayout(this, R.layout.sample_layout);
        floatingLayout.destroy();
        floatingLayout.setFloatingListener(floatingListener);
        floatingLayout.create();
        // MyService stays stopped until PasteText finds a clipboard item and starts it again.
        stopService(new Intent(getApplicationContext(), MyService.class));
        CopyText();
    }

    private final FloatingListener floatingListener = new FloatingListener() {
        @Override
        public void onCreateListener(View view) {
            textView = view.findViewById(R.id.txt1);
            ImageButton btnClose = view.findViewById(R.id.btn_close);
            btnClose.setOnClickListener(v -> {
                SharedPreferences sharedPreferences = getSharedPreferences("SwitchPreference", Context.MODE_PRIVATE);
                // After removal, later reads of SwitchState3 fall back to their default.
                sharedPreferences.edit().remove("SwitchState3").apply();
                floatingLayout.destroy();
                stopService(new Intent(getApplicationContext(), MyService.class));
            });
            PasteText();
            // Runs right after pasting, so this activity closes as soon as the floating view is
            // ready.
            finish();
        }

        @Override
        public void onCloseListener() {
            Toast.makeText(getApplicationContext(), "Close", Toast.LENGTH_SHORT).show();
        }
    };

    private void CopyText() {
        // Only obtains the clipboard service that PasteText reads; the clipboard contents are not
        // changed here.
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        Toast.makeText(getApplicationContext(), "Copied", Toast.LENGTH_SHORT).show();
    }


    public void PasteText() {
        // With no manager, no clip or a clip of zero items, neither the text nor the service
        // changes, though the toast below still shows.
        if (clipboardManager != null && clipboardManager.getPrimaryClip() != null &&
                clipboardManager.getPrimaryClip().getItemCount() > 0) {
            // Non-text clips (e.g. URIs) have no text
            CharSequence clipText = clipboardManager.getPrimaryClip().getItemAt(0).getText();
            String clipboardText = clipText == null ? "" : clipText.toString();
            Log.e("getDtaa:", "paste Data--> " + clipboardText);
            // An empty result shows an error on the field instead of text; the service is started
            // either way.
            if (!clipboardText.isEmpty()) {
                textView.setText(clipboardText);
            } else {
                textView.setError("Plz Fill Field");
            }
            startService(new Intent(getApplicationContext(), MyService.class));
        }
        Toast.makeText(getApplicationContext(), "Text is being Pasted", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A screen closed before the delay ends builds no floating view.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
