/*
 * Settings screen for the reader: light or dark theme, text size and font, text-to-speech rate and
 * pitch, interface language, and a switch that runs Copy2SpeakService. Most values go to the
 * "mypref" SharedPreferences file. The language position goes to "MYPREFS" and the service switch
 * to "SwitchPreference". dataLoad applies the theme, inflates the layout, wires the listeners and
 * then restores saved values into the controls. It runs from onCreate, from each onResume and
 * after each theme toggle. Speech rate, pitch and size are also held in public static fields.
 */
package com.fenvadex.textreader.sm.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;

import com.fenvadex.textreader.sm.AdNetworkClass;
import com.fenvadex.textreader.sm.MyInterstitialAdsManager;
import com.fenvadex.textreader.sm.R;
import com.fenvadex.textreader.sm.eu_consent_Helper;
import com.fenvadex.textreader.sm.service.Copy2SpeakService;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SettingActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    public static String font;
    /**
     * Last computed speech values, in the range 0.1 to 2.1, written by the seek bar listeners.
     * Being static, they can be read without an instance.
     */
    public static double speechRate, pitch;
    /**
     * Last position reported by either seek bar; both listeners write it.
     */
    int lastProgress = 10;
    private int maxSize = 20, checkposition;
    private static final String Locale_Preference = "Locale Preference";
    private static final String Locale_KeyValue = "Saved Locale";
    /**
     * Point sizes for the three size buttons. setSizePreference stores the chosen one under the
     * "SMALL" key, while "changeSize" keeps the button index 0, 1 or 2.
     */
    private static final int SMALL = 14;
    private static final int MEDIUM = 18;
    private static final int LARGE = 24;
    SharedPreferences prefs;
    AlertDialog.Builder builder;
    Spinner language;
    String name;
    private int fontIndex;
    SharedPreferences.Editor editor;
    ImageView back, themeImg;
    RadioButton btnMonospace, btnSerif, btnSansSerif;
    RelativeLayout ttsSetting, relTheme;

    SeekBar sBSpeechRate, sBPitchRate;
    SwitchCompat switchButton;
    int progress1, progress2;
     TextView tv;
    RadioGroup fontRadioGroup, sizeRadioGroup;
    RadioButton btnMedium, btnSmall, btnLarge;
    private String val, val2;
    /**
     * After loadSettings or changeSize it holds the saved index (0 to 2). After a size button is
     * picked it holds the point size (14, 18 or 24).
     */
    public static int size;
    /**
     * Theme value read from "checkclick"; toggleTheme flips it.
     */
    int check;
    int check_click = 0;
    MyInterstitialAdsManager interstitialAdManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("mypref", MODE_PRIVATE);
        editor = prefs.edit();
        dataLoad();
        LoadInterstitialAd();
    }

    private void dataLoad() {
        // check_click is 0 on the first load, so a missing key means dark mode. After a toggle it
        // holds the value just written.
        check = prefs.getInt("checkclick", check_click);
        // "checkclick" == 1 means light mode
        if (check == 1) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
        // The layout is inflated again on every call, so initDefine must follow to look up the new
        // views and reattach their listeners.
        setContentView(R.layout.activity_setting);
        initDefine();
        // Runs after initDefine has attached the listeners. Any setProgress or setChecked here
        // that changes a control fires its listener, which writes the same value back. For the
        // seek bars this also recomputes the static speechRate and pitch.
        loadSettings();
    }

    private void loadSettings() {
        size = prefs.getInt("changeSize", 0);
        fontIndex = prefs.getInt("changeFont", 0);
        // The defaults of 5 give 0.6 for both rate and pitch. The rate position is stored under
        // "p1" and the pitch position under "progress2".
        progress1 = prefs.getInt("p1", 5);
        progress2 = prefs.getInt("progress2", 5);

        sBSpeechRate.setProgress(progress1);
        sBPitchRate.setProgress(progress2);

        // An index outside 0 to 2 leaves every size button unchecked; the font switch below works
        // the same way.
        switch (size) {
            case 0:
                btnSmall.setChecked(true);
                break;
            case 1:
                btnMedium.setChecked(true);
                break;
            case 2:
                btnLarge.setChecked(true);
                break;
        }

        switch (fontIndex) {
            case 0:
                btnMonospace.setChecked(true);
                break;
            case 1:
                btnSerif.setChecked(true);
                break;
            case 2:
                btnSansSerif.setChecked(true);
                break;
        }
    }

    private void initDefine() {
        sBSpeechRate = findViewById(R.id.sBSpeechRate);
        sBPitchRate = findViewById(R.id.sBPitchRate);
        ttsSetting = findViewById(R.id.ttsSetting);

        fontRadioGroup = findViewById(R.id.fontRadioGroup);
        btnMonospace = findViewById(R.id.btnMonospace);
        btnSerif = findViewById(R.id.btnSerif);
        btnSansSerif = findViewById(R.id.btnSansSerif);

        sizeRadioGroup = findViewById(R.id.sizeRadioGroup);
        btnSmall = findViewById(R.id.btnSmall);
        btnMedium = findViewById(R.id.btnMedium);
        btnLarge = findViewById(R.id.btnLarge);

        relTheme = findViewById(R.id.relTheme);
        back = findViewById(R.id.back);
        switchButton = findViewById(R.id.switchbutton);
        language = findViewById(R.id.language);

        // Listeners are attached before setSpinner runs and before loadSettings restores values,
        // so restoring triggers them.
        setupListeners();
        setSpinner();
    }

    private void setupListeners() {
        ttsSetting.setOnClickListener(v -> dialogBox());

        relTheme.setOnClickListener(v -> toggleTheme());

        back.setOnClickListener(v -> onBackPressed());

        SpeechRate();
        SpeechPitch();
        changeFont();
        changeSize();
        getService();
    }

    private void toggleTheme() {
        // Flips the value loaded in dataLoad: 1 becomes 0 (dark), and any other value becomes 1
        // (light).
        check_click = (check == 1) ? 0 : 1;
        editor.putInt("checkclick", check_click);
        editor.apply();
        Toast.makeText(SettingActivity.this, check_click == 1 ? "Light Mode On.." : "Dark Mode On..", Toast.LENGTH_SHORT).show();
        // Running dataLoad again applies the new night mode and rebuilds the screen with the
        // stored settings.
        dataLoad();
    }

    private void SpeechPitch() {
        // With a range of 0 to 20, pitch is (1 + progress) / 10. For example, progress 9 gives 1.0
        // and progress 20 gives 2.1.
        sBPitchRate.setMax(20);
        maxSize = sBPitchRate.getMax();
        sBPitchRate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                lastProgress = progress;
                pitch = (1.0 + progress) / 10;
                Log.d("speechPitch", "speechPitch" + pitch);
                Log.d("progress1:", "" + progress);
                SharedPreferences sharedPreferences1 = getApplicationContext().getSharedPreferences("mypref", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefEditor = sharedPreferences1.edit();
                // Pitch is stored as text under "speechPitch", and the raw bar position under
                // "progress2" so that loadSettings can restore the bar.
                prefEditor.putString("speechPitch", String.valueOf(pitch));
                prefEditor.putInt("progress2", progress);
                prefEditor.apply();
                // apply() updates the in-memory preferences at once, so these reads already return
                // the values just written.
                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("mypref", Context.MODE_PRIVATE);
                val = sharedPreferences.getString("speechPitch", "");
                progress2 = sharedPreferences.getInt("progress2", 5);
                Log.d("speechPitchval:", "" + val);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void SpeechRate() {
        sBSpeechRate.setMax(20);
        maxSize = sBSpeechRate.getMax();
        sBSpeechRate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                lastProgress = progress;
                // Same mapping as pitch: progress 0 gives 0.1, 5 gives 0.6 and 20 gives 2.1.
                speechRate =  (1.0 + progress) / 10;
                Log.d("speech", "speechRate" + speechRate);
                Log.d("progress:", "" + progress);
                SharedPreferences sharedPreferences1 = getApplicationContext().getSharedPreferences("mypref", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefEditor = sharedPreferences1.edit();
                // Two apply() calls on one editor: the first saves "speechRate", and the second
                // adds "p1" with the bar position.
                prefEditor.putString("speechRate", String.valueOf(speechRate));
                prefEditor.apply();
                prefEditor.putInt("p1", progress);
                prefEditor.apply();
                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("mypref", Context.MODE_PRIVATE);
                val = sharedPreferences.getString("speechRate", "");
                Log.d("val:", "" + val);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void changeFont() {
        // The listener maps the checked button to 0 for Monospace, 1 for Serif and 2 for Sans
        // Serif, the same order loadSettings uses when restoring.
        fontIndex = getApplicationContext().getSharedPreferences("mypref", Context.MODE_PRIVATE).getInt("changeFont", 0);
        fontRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int checkedFont = -1;
                switch (checkedId) {
                    case R.id.btnSerif:
                        checkedFont = 1;
                        break;
                    case R.id.btnSansSerif:
                        checkedFont = 2;
                        break;
                    case R.id.btnMonospace:
                        checkedFont = 0;
                        break;
                    default:
                        // Any other id, such as -1 when the group is cleared, saves nothing.
                        return;
                }
                setFontPreference(checkedFont);
            }

        });
    }

    private void setFontPreference(int fontIndex) {
        // Written through the "mypref" editor created in onCreate; apply() saves in the
        // background.
        editor.putInt("changeFont", fontIndex);
        editor.apply();
    }

    private void dialogBox() {
        builder = new AlertDialog.Builder(this);
        builder.setMessage("Do You Want To Go TTS Setting Page ?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This screen is finished first, so it is closed rather than left under the system
                // settings page.
                SettingActivity.this.finish();
                Intent intent = new Intent();
                // Opens the system text-to-speech settings by action string.
                // FLAG_ACTIVITY_NEW_TASK starts it in its own task.
                intent.setAction("com.android.settings.TTS_SETTINGS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Toast.makeText(getApplicationContext(), "you choose no action for alertbox", Toast.LENGTH_SHORT).show();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle("TTS Settings");
        alertDialog.show();
    }

    private void changeSize() {
        // Loads the saved index into the static size. The listener then replaces it with a point
        // size: for example, Medium stores 18 under "SMALL" and 1 under "changeSize".
        size = getApplicationContext().getSharedPreferences("mypref", Context.MODE_PRIVATE).getInt("changeSize", 0);
        sizeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.btnSmall:
                        setSizePreference(SMALL, 0);
                        break;
                    case R.id.btnMedium:
                        setSizePreference(MEDIUM, 1);
                        break;
                    case R.id.btnLarge:
                        setSizePreference(LARGE, 2);
                        break;
                }
            }
        });
    }

    private void setSizePreference(int size, int prefValue) {
        SettingActivity.size = size;
        editor.putInt("SMALL", size);
        editor.putInt("changeSize", prefValue);
        editor.apply();
    }

    @Override
    protected void onResume() {
        // dataLoad runs on every resume, so the layout is inflated again and all saved values are
        // reapplied, including after returning from the overlay permission screen.
        dataLoad();
        super.onResume();
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("mypref", Context.MODE_PRIVATE);
        val = sharedPreferences.getString("speechRate", "");
        Log.d("val:", "" + val);
        AdMobConsent();
    }

    private boolean isNeedPermission() {
        // Overlay permission is checked at runtime only from API 23; below that this returns
        // false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this);
    }


    /**
     * Called only from setService when isNeedPermission() is true, which requires API 23 or
     * higher, so the intent is set when it is started. The request code is 25.
     */
    private void requestPermission() {
        Intent myIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        }
        startActivityForResult(myIntent, 25);
    }

    public void getService() {
        SharedPreferences switchPreferences = getSharedPreferences("SwitchPreference", MODE_PRIVATE);
        // When the saved switch is on, the service is started again on each call, which happens on
        // every dataLoad.
        boolean switchOn = switchPreferences.getBoolean("SwitchState1", false);
        if (switchOn) {
            switchButton.setChecked(true);
            Intent serviceIntent = new Intent(getApplicationContext(), Copy2SpeakService.class);
            startService(serviceIntent);
        } else {
            switchButton.setChecked(false);
        }
        Log.d("state", "" + switchPreferences.getBoolean("SwitchState1", false));
    }

    /**
     * Reads the switch after it has changed. Turning it on saves true and starts the service only
     * when overlay permission is held. Otherwise it opens the permission screen and sets the
     * switch back off without saving true. Turning it off saves false and stops the service.
     */
    public void setService(View view) {
        SharedPreferences switchPreferences = getSharedPreferences("SwitchPreference", MODE_PRIVATE);
        SharedPreferences.Editor editor = switchPreferences.edit();
        if (switchButton.isChecked()) {
            if (!isNeedPermission()) {
                Toast.makeText(this, "Switch On", Toast.LENGTH_SHORT).show();
                editor.putBoolean("SwitchState1", true);
                Intent serviceIntent = new Intent(getApplicationContext(), Copy2SpeakService.class);
                startService(serviceIntent);
            } else {
                Toast.makeText(this, "Overlay permission required to enable this feature.", Toast.LENGTH_SHORT).show();
                requestPermission();
                switchButton.setChecked(false);
            }
        } else {
            editor.putBoolean("SwitchState1", false);
            Intent serviceIntent = new Intent(getApplicationContext(), Copy2SpeakService.class);
            stopService(serviceIntent);
        }
        editor.apply();
    }

    /**
     * The spinner position indexes this list, and selectLanguage's switch uses the same order. For
     * example, position 3 is PORTUGUESE and maps to "pt".
     */
    List<String> categories = Arrays.asList("ENGLISH", "HINDI", "BENGALI", "PORTUGUESE", "SPANISH", "KOREAN", "GERMAN", "JAPANESE", "RUSSIAN", "TURKISH");

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Saved under "selectLanguage" in "MYPREFS", a file separate from "mypref". setSpinner
        // reads the same key to restore the position.
        SharedPreferences.Editor editor = getSharedPreferences("MYPREFS", MODE_PRIVATE).edit();
        editor.putInt("selectLanguage", position);
        editor.apply();
        selectLanguage();
    }

    private void selectLanguage() {
        int selectedLanguageValue = getSharedPreferences("MYPREFS", MODE_PRIVATE)
                .getInt("selectLanguage", 0);

        String localeCode;
        // Position 0, and any value not listed, falls through to English with the tag "en-IN".
        switch (selectedLanguageValue) {
            case 1: // Hindi
                showToast("Hindi");
                localeCode = "hi-IN";
                break;
            case 2: // Bengali
                showToast("Bengali");
                localeCode = "bn-IN";
                break;
            case 3: // Portuguese
                showToast("Portuguese");
                localeCode = "pt";
                break;
            case 4: // Spanish
                showToast("Spanish");
                localeCode = "es";
                break;
            case 5: // Korean
                showToast("Korean");
                localeCode = "ko";
                break;
            case 6: // German
                showToast("German");
                localeCode = "de";
                break;
            case 7: // Japanese
                showToast("Japanese");
                localeCode = "ja";
                break;
            case 8: // Russian
                showToast("Russian");
                localeCode = "ru";
                break;
            case 9: // Turkish
                showToast("Turkish");
                localeCode = "tr";
                break;
            default: // English
                showToast("English");
                localeCode = "en-IN";
        }
        changeLocale(localeCode);
    }

    private void showToast(String languageName) {
        Toast.makeText(SettingActivity.this, "You Selected " + languageName, Toast.LENGTH_SHORT).show();
    }

    public void changeLocale(String locale) {
        // Every tag that selectLanguage passes is non-empty, so this early return is never taken
        // from there.
        if (locale.isEmpty()) return;
        // forLanguageTag parses BCP 47 tags; for example, "hi-IN" gives language hi and region IN.
        Locale myLocale = Locale.forLanguageTag(locale);
        saveLocale(locale);
        Locale.setDefault(myLocale);
        // Only the locale is set on the base context's resources. The activity is not recreated,
        // so views already on screen keep their text until the next inflate.
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    public void saveLocale(String lang) {
        editor.putString(Locale_KeyValue, lang);
        // commit() writes synchronously, unlike the apply() calls elsewhere. The tag goes into
        // "mypref" under "Saved Locale".
        editor.commit();
    }

    private void setSpinner() {
        // The listener is set before setSelection, so restoring the saved position can report it
        // to onItemSelected, which reapplies the locale and shows its toast.
        language.setOnItemSelectedListener(this);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, categories);
        language.setAdapter(dataAdapter);
        int savedLanguage = getSharedPreferences("MYPREFS", MODE_PRIVATE).getInt("selectLanguage", 0);
        language.setSelection(savedLanguage);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void AdMobConsent() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        RelativeLayout adContainer = findViewById(R.id.ad_layout);
        // Called on each onResume through AdMobConsent.
        AdNetworkClass.ShowBannerAd(this, adContainer);
    }

    private void LoadInterstitialAd() {
        // The success callback ends the screen through BackScreen; the failure callback does
        // nothing.
        interstitialAdManager = new MyInterstitialAdsManager(SettingActivity.this) {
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
        // When a manager exists, BackScreen runs only from its success callback.
        // super.onBackPressed below runs on both branches.
        if (interstitialAdManager != null) {
            interstitialAdManager.ShowInterstitialAd(this);
        } else {
            BackScreen();
        }
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    private void BackScreen() {
        // Sets the shared flag in eu_consent_Helper, then finishes without an exit animation.
        eu_consent_Helper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }
}
