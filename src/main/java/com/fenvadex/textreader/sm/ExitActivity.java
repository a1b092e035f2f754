/*
 * Inflates the exit layout and wires its two buttons; the activity keeps no other state.
 */
package com.fenvadex.textreader.sm;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Asks whether to leave the app. Yes closes every screen, no returns to the home screen.
 */
public class ExitActivity extends AppCompatActivity {
    Button exit_btn_yes, exit_btn_no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        exit_btn_yes = findViewById(R.id.exit_btn_yes);
        exit_btn_no = findViewById(R.id.exit_btn_no);

        exit_btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fully qualified name is needed because the utils class is called System and
                // would clash with java.lang.System.
                com.fenvadex.textreader.sm.utils.System.exitFromApp(ExitActivity.this);
            }
        });
        exit_btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this screen finishes, so whatever screen opened it comes back into view.
                finish();
            }
        });
    }
}
