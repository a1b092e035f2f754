/*
 * Reads text aloud while the user types it, and can also read the whole text on demand. onCreate
 * applies the saved night mode and inflates the layout, then wires the views, starts the speech
 * engine, restores the saved speech mode and sets up ads. While the user types, a text watcher
 * speaks each newly finished word or sentence, depending on the "speek" preference. lastSpokenText
 * tracks how much of the field has already been handled. The play button instead queues the full
 * text in chunks, and the engine's progress callbacks keep isPlaying and both icons in step. Back
 * navigation shows an interstitial when a manager exists, then finishes the screen.
 */
package com.fenvadex.textreader.sm.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;

import com.fenvadex.textreader.sm.AdNetworkClass;
import com.fenvadex.textreader.sm.MyInterstitialAdsManager;
import com.fenvadex.textreader.sm.R;
import com.fenvadex.textreader.sm.eu_consent_Helper;
import com.fenvadex.textreader.sm.utils.EditTextUndoRedo;

import java.util.ArrayList;
import java.util.Locale;

public class TypeSpeakActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {
    private EditText textInput;
    private ImageButton btnWord, btnSentence;
    private TextToSpeech textToSpeech;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    /**
     * Upper limit on the characters passed to one speak call during playback. For example, 9000
     * characters become chunks of 4000, 4000 and 1000.
     */
    private static final int MAX_TTS_INPUT_LENGTH = 4000;

    ImageView back;
    AppCompatImageView play_pause, clear_text,btnUndo,audioImg;
    /**
     * check holds the saved "checkclick" theme flag. speechMode is 1 for word mode and 2 for
     * sentence mode, and the watcher reads it again from preferences on every text change.
     */
    private int check, speechMode;
    private static final String Locale_KeyValue = "Saved Locale";

    private String language;
    EditTextUndoRedo editTextUndoRedo;
    private boolean isPlaying = false;
    private String data = "";
    /**
     * A single id shared by every utterance, both playback chunks and typed-word speech, so the
     * progress listener cannot tell them apart.
     */
    private static final String UTTERANCE_ID = "unique_id";
    /**
     * The text the typing watcher has already handled; only characters past its length count as
     * new. It resets to empty when the field empties and is cut back when the text shrinks.
     */
    private String lastSpokenText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("mypref", MODE_PRIVATE);
        check = prefs.getInt("checkclick", 0);
        // A value of 1 gives light mode; any other value, including the default 0 when the key is
        // missing, gives dark mode.
        if (check == 1) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }

        setContentView(R.layout.activity_type_speak);

        // Kept in a field so handleSpeechOptionSelection can write the mode without fetching a new
        // editor.
        editor = prefs.edit();
        // initializeUI sets language, which onInit reads later, so it runs before the engine is
        // created.
        initializeUI();
        initTextToSpeech();
        setupPreferences();
        LoadInterstitialAd();
    }

    private void initializeUI() {
        back = findViewById(R.id.back);
        textInput = findViewById(R.id.textInput);
        btnWord = findViewById(R.id.btnWord);
        btnSentence = findViewById(R.id.btnSentence);
        play_pause = findViewById(R.id.play_pause);
        clear_text = findViewById(R.id.clear_text);
        btnUndo = findViewById(R.id.btnUndo);
        audioImg = findViewById(R.id.audioImg);

        editTextUndoRedo = new EditTextUndoRedo(textInput);
        // Clearing through the Editable fires the watcher with empty text, which resets
        // lastSpokenText to empty.
        clear_text.setOnClickListener(view -> textInput.getText().clear());
        btnUndo.setOnClickListener(view -> editUndo());

        btnWord.setOnClickListener(view -> handleSpeechOptionSelection(1));
        btnSentence.setOnClickListener(view -> handleSpeechOptionSelection(2));
        play_pause.setOnClickListener(view -> togglePlayPause());
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        // The same saved value sets both the resource locale here and the speech language in
        // onInit. With none saved yet, the device's language stays.
        language = prefs.getString(Locale_KeyValue, Locale.getDefault().toLanguageTag());
        changeLocale(language);
    }

    private void initTextToSpeech() {
        textToSpeech = new TextToSpeech(this, this);
        // These callbacks keep isPlaying and both icons in step with the engine, on the main
        // thread since the engine calls them on its own. All chunks share one utterance id, so
        // each chunk's onDone and the next chunk's onStart flip the state again.
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                runOnUiThread(() -> {
                    isPlaying = true;
                    updatePlayPauseButton();
                });
            }

            @Override
            public void onDone(String utteranceId) {
                runOnUiThread(() -> {
                    isPlaying = false;
                    updatePlayPauseButton();
                });
            }

            @Override
            public void onError(String utteranceId) {
                runOnUiThread(() -> {
                    isPlaying = false;
                    updatePlayPauseButton();
                });
            }
        });
    }

    private void setupPreferences() {
        // With no saved mode, the screen starts in word mode (1).
        speechMode = prefs.getInt("speek", 1);
        updateButtonBackgrounds(speechMode);
        // The watcher is attached only after the mode buttons show the restored state.
        textInput.addTextChangedListener(textWatcher);
    }

    private void updateButtonBackgrounds(int speechMode) {
        btnWord.setBackgroundResource((speechMode == 1) ? R.drawable.select : R.drawable.notselect);
        btnSentence.setBackgroundResource((speechMode == 2) ? R.drawable.select : R.drawable.notselect);
    }

    private void handleSpeechOptionSelection(int option) {
        // The watcher reads this key again on the next keystroke, so the new mode applies right
        // away. Any option other than 1 shows the sentence message.
        editor.putInt("speek", option);
        editor.apply();
        updateButtonBackgrounds(option);
        String message = (option == 1) ? "Word mode selected" : "Sentence mode selected";
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void togglePlayPause() {
        // Blank or whitespace-only text only shows the toast and leaves playback state as it is.
        if (textInput.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Please enter text to play", Toast.LENGTH_SHORT).show();
            return;
        }

        if (isPlaying) {
            play_pause.setImageResource(R.drawable.play);
            // stop also drops any chunks still queued.
            textToSpeech.stop();
            isPlaying = false;
        } else {
            play_pause.setImageResource(R.drawable.pause);
            ArrayList<String> chunks = splitTextIntoChunks(textInput.getText().toString());
            for (String chunk : chunks) {
                // QUEUE_ADD plays the chunks one after another behind whatever is already queued.
                textToSpeech.speak(chunk, TextToSpeech.QUEUE_ADD, null, UTTERANCE_ID);
            }
            // Set before the engine reports onStart; the listener then updates it as each chunk
            // starts and ends.
            isPlaying = true;
        }
        updatePlayPauseButton();
    }

    /**
     * Cuts by character count, not at word boundaries, so a word can be split across two chunks.
     * Empty text gives an empty list. For example, length 4001 gives [0,4000) and [4000,4001).
     */
    private ArrayList<String> splitTextIntoChunks(String text) {
        ArrayList<String> chunks = new ArrayList<>();
        int length = text.length();
        for (int i = 0; i < length; i += MAX_TTS_INPUT_LENGTH) {
            chunks.add(text.substring(i, Math.min(length, i + MAX_TTS_INPUT_LENGTH)));
        }
        return chunks;
    }

    private void editUndo() {
        editTextUndoRedo.undo();
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("mypref", MODE_PRIVATE);
            // Any stored value other than 1 or 2 means typing speaks nothing.
            speechMode = sharedPreferences.getInt("speek", 1);

            if (speechMode == 1) {
                handleWordByWordSpeech(s);
            } else if (speechMode == 2) {
                handleSentenceBySentenceSpeech(s);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };

    /**
     * Speaks only the text added since lastSpokenText, and only once the field ends with a space.
     * For example, with lastSpokenText "hello " and the field "hello world ", newText is "world ",
     * "world" is spoken, and lastSpokenText becomes "hello world ".
     */
    private void handleWordByWordSpeech(CharSequence s) {
        String currentText = s.toString();
        if (currentText == null || currentText.isEmpty()) {
            lastSpokenText = "";
            return;
        }
        // Text got shorter (characters deleted): resync without speaking
        if (!lastSpokenText.isEmpty() && currentText.length() < lastSpokenText.length()) {
            lastSpokenText = currentText;
            return;
        }
        // With nothing spoken yet, the whole field counts as new, so pasting "one two " speaks
        // "one two" in one utterance.
        String newText = lastSpokenText.isEmpty() ? currentText : currentText.substring(lastSpokenText.length());

        if (!newText.isEmpty() && currentText.endsWith(" ")) {
            String newWord = newText.trim();
            // Whitespace-only additions, such as a second space, are not spoken and leave
            // lastSpokenText unchanged, so the pending text keeps growing.
            if (!newWord.isEmpty()) {
                speak(newWord);
                lastSpokenText = currentText;
            }
        }
    }

    /**
     * Works like word mode, but triggers when the field ends with '.', '!' or '?'. For example,
     * "Hi." then "Hi. How?" gives newText " How?", and "How?" is spoken.
     */
    private void handleSentenceBySentenceSpeech(CharSequence s) {
        String currentText = s.toString();
        if (currentText == null || currentText.isEmpty()) {
            lastSpokenText = "";
            return;
        }
        // Text got shorter (characters deleted): resync without speaking
        if (!lastSpokenText.isEmpty() && currentText.length() < lastSpokenText.length()) {
            lastSpokenText = currentText;
            return;
        }

        String newText = lastSpokenText.isEmpty() ? currentText : currentText.substring(lastSpokenText.length());

        if (!newText.isEmpty() && (currentText.endsWith(".") || currentText.endsWith("!") || currentText.endsWith("?"))) {
            String newSentence = newText.trim();
            if (!newSentence.isEmpty()) {
                speak(newSentence);
                lastSpokenText = currentText;
            }
        }
    }

    /**
     * Each call interrupts current speech, including queued playback chunks, because it stops the
     * engine and uses QUEUE_FLUSH.
     */
    private void speak(String text) {
        if (text == null || text.trim().isEmpty()) {
            return;
        }

        text = text.trim();

        Bundle params = new Bundle();
        params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, UTTERANCE_ID);

        if (textToSpeech.isSpeaking()) {
            textToSpeech.stop();
        }
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params, UTTERANCE_ID);
    }

    public void changeLocale(String lang) {
        // Sets the JVM default locale and the resources' locale, so string resources load in that
        // language. The new Configuration holds only the locale; its other fields keep their
        // defaults.
        Locale myLocale = Locale.forLanguageTag(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            Locale locale = Locale.forLanguageTag(language);
            // Uses the same language tag that changeLocale applied. Only missing data or an
            // unsupported language opens the dialog; any other result carries on without notice.
            int result = textToSpeech.setLanguage(locale);

            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                showTTSLanguageDialog();
            }
        } else {
            Toast.makeText(this, "Text-to-Speech initialization failed", Toast.LENGTH_SHORT).show();
        }
    }

    private void showTTSLanguageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to install language support for this device?")
                .setCancelable(false)
                .setPositiveButton("Yes", (dialog, id) -> {
                    // Opens the system text-to-speech settings screen through its action string,
                    // in a new task.
                    Intent installIntent = new Intent("com.android.settings.TTS_SETTINGS");
                    installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(installIntent);
                })
                .setNegativeButton("No", (dialog, id) -> dialog.cancel())
                .setTitle("TTS Settings")
                .show();
    }

    private void updatePlayPauseButton() {
        // The icons follow isPlaying only; this is called both from the play button and from the
        // engine callbacks on the UI thread.
        int iconResId = isPlaying ? R.drawable.pause : R.drawable.play;
        play_pause.setImageResource(iconResId);
        audioImg.setImageResource(isPlaying ? R.drawable.autospeak_on : R.drawable.autospeak_off);
    }

    @Override
    protected void onDestroy() {
        if (textToSpeech != null) {
            // Stops any queued speech, then releases the engine; the instance cannot be used after
            // shutdown.
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is loaded again on every resume.
        AdMobConsent();
    }

    RelativeLayout ad_Layout;

    private void AdMobConsent() {
        LoadBannerAd();
    }



    private void LoadBannerAd() {
        ad_Layout = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerAd(TypeSpeakActivity.this, ad_Layout);
        ad_Layout.setVisibility(View.VISIBLE);

    }
    /**
     * Created in onCreate. A successful interstitial calls BackScreen, and a failed one does
     * nothing.
     */
    MyInterstitialAdsManager interstitialAdManager;
    private void LoadInterstitialAd() {
        interstitialAdManager = new MyInterstitialAdsManager(TypeSpeakActivity.this) {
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
        // super.onBackPressed runs whichever branch is taken, after the ad request or BackScreen.
        if (interstitialAdManager != null) {
            interstitialAdManager.ShowInterstitialAd(TypeSpeakActivity.this);
        } else {
            BackScreen();
        }
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }


    private void BackScreen() {
        // Sets the shared is_show_open_ad flag, then finishes with no transition animation.
        eu_consent_Helper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);

    }
}
