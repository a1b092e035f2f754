/*
 * Lets the user type text, speaks it with Android's TextToSpeech and saves each spoken entry to a
 * DBHelper history shown in a RecyclerView. onCreate applies night mode from the "checkclick"
 * preference, wires the views and buttons, creates the engine and applies the saved language.
 * onInit, which the engine calls once it is ready, reads that same language field and installs the
 * progress listener that swaps the speak icon back to play. History rows call back through
 * dataTransfer.textSpeech to replay an entry. Back navigation goes through the interstitial ad
 * manager, whose success callback finishes the screen through BackScreen.
 */
package com.fenvadex.textreader.sm.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvadex.textreader.sm.AdNetworkClass;
import com.fenvadex.textreader.sm.MyInterstitialAdsManager;
import com.fenvadex.textreader.sm.R;
import com.fenvadex.textreader.sm.adapter.ClassicModelAdapter;
import com.fenvadex.textreader.sm.callback.dataTransfer;
import com.fenvadex.textreader.sm.database.DBHelper;
import com.fenvadex.textreader.sm.eu_consent_Helper;
import com.fenvadex.textreader.sm.model.Table1_Model;

import java.util.ArrayList;
import java.util.Locale;

public class ClassicModeActivity extends AppCompatActivity implements TextToSpeech.OnInitListener, dataTransfer {

    TextToSpeech textToSpeech;
    EditText inputText;
    ImageButton btnSpeak;
    AppCompatImageView btnDelete;
    DBHelper db;
    AppCompatImageView back;

    /**
     * Replaced by a fresh list from db after every insert or delete, never edited in place.
     */
    ArrayList<Table1_Model> arrayList = new ArrayList<>();
    ClassicModelAdapter mAdapter;


    RecyclerView recyclerView;

    String language;
    /**
     * Key in "mypref" holding the chosen language tag that onCreate and onInit turn into a Locale.
     */
    private static final String Locale_KeyValue = "Saved Locale";
    SharedPreferences prefs;


    AlertDialog.Builder builder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("mypref", MODE_PRIVATE);
        // A stored 1 forces light mode; any other value, including the default 0 when unset, gives
        // dark mode, and it is set before setContentView so the layout inflates with that theme.
        if (prefs.getInt("checkclick", 0) == 1) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
        setContentView(R.layout.activity_classic_mode);

        // Must exist before initDefine, which loads the history from it.
        db = new DBHelper(this);

        initDefine();

        // onInit arrives later through this listener and reads language, which is assigned a few
        // lines below.
        textToSpeech = new TextToSpeech(this, this);

        setBtnSpeak();
        setBtnDelete();

        prefs = getSharedPreferences("mypref", MODE_PRIVATE);
        // With none saved yet, the device's language stays.
        language = prefs.getString(Locale_KeyValue, Locale.getDefault().toLanguageTag());
        // Sets the process default Locale and the resource configuration for that tag.
        changeLocale(language);

        LoadInterstitialAd();

    }

    private void initDefine() {
        recyclerView = findViewById(R.id.recyclerView);
        inputText = findViewById(R.id.textInput);
        btnSpeak = findViewById(R.id.speak);
        btnDelete = findViewById(R.id.btnDelete);

        arrayList = db.getAlldata();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);



        recyclerView.setVisibility(View.VISIBLE);

        // Passing this as the dataTransfer callback lets a row's replay reach textSpeech.
        mAdapter = new ClassicModelAdapter(arrayList, getApplicationContext(),this);
        recyclerView.setAdapter(mAdapter);


        back = findViewById(R.id.back);

        back.setOnClickListener(view -> onBackPressed());

    }

    public void setBtnSpeak() {

        btnSpeak.setOnClickListener(view -> {
            // Only an exactly empty field is refused; text of spaces alone is still spoken and
            // saved.
            if (inputText.getText().toString().equals("")) {
                Toast.makeText(getApplicationContext(), "Write Some Text!!", Toast.LENGTH_SHORT).show();
            } else {
                Table1_Model table1_model = new Table1_Model();
                table1_model.setKey1(inputText.getText().toString());
                // speak reads inputText directly, so it must run before the field is cleared at
                // the end.
                speak();
                db.insert_table1_data(table1_model);

                // getAlldata returns a new list, so a new adapter is built around it rather than
                // only notifying the old one.
                arrayList = db.getAlldata();
                mAdapter.notifyDataSetChanged();
                mAdapter = new ClassicModelAdapter(arrayList, getApplicationContext(), this);
                recyclerView.setAdapter(mAdapter);
                // Scrolls to the final row, position item count minus one, e.g. row 4 of 5.
                recyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
                inputText.getText().clear();


            }
        });
    }


    public void setBtnDelete() {
        btnDelete.setOnClickListener(view -> {

            // After the wipe the reloaded list is empty and the new adapter shows no rows.
            db.deleteAllHistory();

            arrayList = db.getAlldata();
            mAdapter.notifyDataSetChanged();
            mAdapter = new ClassicModelAdapter(arrayList, getApplicationContext(), this);
            recyclerView.setAdapter(mAdapter);

        });
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {

            // The tag saved in onCreate, e.g. "en-US", becomes Locale en_US for the engine.
            int result = textToSpeech.setLanguage(Locale.forLanguageTag(language));
            Log.d("result:", "speaking" + result);

            // A missing voice pack or unsupported language leads to the dialog offering the TTS
            // settings screen instead of speaking.
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {

                dialogBox();

            } else {

                // Speaks whatever inputText holds at this point and switches the button to the
                // pause icon.
                speak();

            }
        } else {
            Toast.makeText(getApplicationContext(), "Init failed", Toast.LENGTH_SHORT).show();
        }


        // Installed whatever the init status, so the callbacks below are set even when init
        // failed.
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                // Utterance callbacks arrive off the main thread, so toasts are posted to it.
                runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Started" + utteranceId, Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onDone(String utteranceId) {
                // Restores the play icon that speak swapped to pause, on the main thread.
                runOnUiThread(() -> btnSpeak.setImageResource(R.drawable.play));
                runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Done ", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onError(String utteranceId) {
                runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Error ", Toast.LENGTH_SHORT).show());
            }
        });
    }

    private void dialogBox() {
        builder = new AlertDialog.Builder(ClassicModeActivity.this);

        builder.setMessage("Do You Want To Install Language Probably in Your Device These Language is not Supportable ?")
                .setCancelable(false)
                .setPositiveButton("Yes", (dialog, id) -> {
                    // The activity finishes and then launches the system TTS settings; NEW_TASK
                    // lets that screen start as its own task.
                    ClassicModeActivity.this.finish();
                    Intent intent = new Intent();
                    intent.setAction("com.android.settings.TTS_SETTINGS");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                })
                .setNegativeButton("No", (dialog, id) -> dialog.cancel());
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle("TTS Settings");
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Stops any speech and releases the engine before the activity goes away.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }

        super.onDestroy();
    }

    private void speak() {

        // onDone in the listener set by onInit turns this back to play.
        btnSpeak.setImageResource(R.drawable.pause);

        Bundle bundle = new Bundle();
        bundle.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "");
        // QUEUE_FLUSH cuts off any speech still playing, so a new press replaces it.
        textToSpeech.speak(inputText.getText().toString(), TextToSpeech.QUEUE_FLUSH, bundle, "Dummy String");

    }


    @Override
    public void textSpeech(String text) {
        Bundle bundle = new Bundle();
        bundle.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "");
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, bundle, "Dummy String");
    }


    public void changeLocale(String lang) {
        Locale locale = Locale.forLanguageTag(lang);
        // Changes the JVM default, so later Locale.getDefault calls return this locale too.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        // A fresh Configuration with only the locale set is pushed into the base context's
        // resources.
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The banner is requested again on every resume.
        AdMobConsent();
    }

    private void AdMobConsent() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        RelativeLayout adLayout = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerAd(ClassicModeActivity.this, adLayout);
    }

    MyInterstitialAdsManager interstitialAdManager;

    private void LoadInterstitialAd() {

        // Success of the ad finishes the screen via BackScreen; failure does nothing here.
        interstitialAdManager = new MyInterstitialAdsManager(ClassicModeActivity.this) {
            @Override
            public void onSuccessInterstitialAd() {
                BackScreen();
            }

            @Override
            public void onFailedInterstitialAd() {
            }
        };

    }


    @Override
    public void onBackPressed() {
        // With a manager the interstitial is shown; without one BackScreen runs at once, and both
        // paths then fall through to the default back handling.
        if (interstitialAdManager != null) {
            interstitialAdManager.ShowInterstitialAd(ClassicModeActivity.this);
        } else {
            BackScreen();
        }
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    private void BackScreen() {
        // Sets the shared is_show_open_ad flag on eu_consent_Helper just before the screen closes.
        eu_consent_Helper.is_show_open_ad = true;
        finish();
        // Zero enter and exit animations make the close instant.
        overridePendingTransition(0, 0);
    }

}
