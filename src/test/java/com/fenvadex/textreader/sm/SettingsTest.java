/*
 * Checks that each choice on the settings screen reaches the code that reads it. Font and size
 * choices are read back from the editor's text field. Speech rate, pitch and theme are read from
 * the mypref preferences. The language is read from those preferences and from the type-and-speak
 * screen's engine once that engine reports ready. For the speech settings link and the
 * copy-to-speak switch, the test checks what they start, and for the switch also the overlay
 * permission it depends on.
 */
package com.fenvadex.textreader.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;

import com.fenvadex.textreader.sm.activity.NewFileActivity;
import com.fenvadex.textreader.sm.activity.SettingActivity;
import com.fenvadex.textreader.sm.activity.TypeSpeakActivity;
import com.fenvadex.textreader.sm.service.Copy2SpeakService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;


/** The settings screen: each choice is saved where the editor, the speech screens and services read it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public final Screens screens = new Screens();
    private final Application app = RuntimeEnvironment.getApplication();

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        return screens.start(type, intent);
    }

    private SettingActivity settings() {
        return start(SettingActivity.class, new Intent(app, SettingActivity.class));
    }

    @Test
    public void fontAndSizeChoicesApplyInEditor() {
        SettingActivity screen = settings();
        screen.findViewById(R.id.btnSerif).performClick();
        screen.findViewById(R.id.btnLarge).performClick();
        // comeFrom set to Activity matches the extra the home screen sends when it opens the
        // editor.
        NewFileActivity editor = start(NewFileActivity.class,
                new Intent(app, NewFileActivity.class).putExtra("comeFrom", "Activity"));
        EditText text = editor.findViewById(R.id.editText1);
        assertEquals(Typeface.SERIF, text.getTypeface());
        // getTextSize returns pixels, so the expected 24sp is converted with the same display
        // metrics before the comparison.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24,
                editor.getResources().getDisplayMetrics()), text.getTextSize(), 0.01f);
    }

    @Test
    public void rateAndPitchSavedForServiceAndThemeToggles() {
        SettingActivity screen = settings();
        ((SeekBar) screen.findViewById(R.id.sBSpeechRate)).setProgress(9);
        ((SeekBar) screen.findViewById(R.id.sBPitchRate)).setProgress(14);
        SharedPreferences prefs = screen.getSharedPreferences("mypref", 0);
        // Rate and pitch are saved as strings, so they are parsed before a float comparison:
        // progress 9 must give 1.0 and progress 14 must give 1.5.
        assertEquals(1.0f, Float.parseFloat(prefs.getString("speechRate", "")), 0.0001f);
        assertEquals(1.5f, Float.parseFloat(prefs.getString("speechPitch", "")), 0.0001f);

        screen.findViewById(R.id.relTheme).performClick();
        // The first theme click saves 1 under checkclick and makes day mode the default. The
        // speech rate bar still reads 9 afterwards.
        assertEquals(1, prefs.getInt("checkclick", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals(9, ((SeekBar) screen.findViewById(R.id.sBSpeechRate)).getProgress());
        // A second click switches back: 0 is saved and night mode becomes the default.
        screen.findViewById(R.id.relTheme).performClick();
        assertEquals(0, prefs.getInt("checkclick", 1));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void languageChoiceSetsSpeechLanguage() {
        Spinner language = settings().findViewById(R.id.language);
        // Position 4 of the language list is SPANISH. Choosing it saves es once the main looper
        // has run the selection callback.
        assertEquals("SPANISH", language.getItemAtPosition(4));
        language.setSelection(4);
        ShadowLooper.idleMainLooper();
        assertEquals("es", app.getSharedPreferences("mypref", 0).getString("Saved Locale", ""));
        start(TypeSpeakActivity.class, new Intent(app, TypeSpeakActivity.class));
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The saved language is checked after the screen's init listener is told SUCCESS, as a
        // ready engine would report.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("es", tts.getCurrentLanguage().getLanguage());
    }

    @Test
    public void ttsSettingAsksBeforeLeaving() {
        SettingActivity screen = settings();
        screen.findViewById(R.id.ttsSetting).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Nothing is started until the dialog is confirmed.
        assertNull(shadowOf(screen).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming opens the system text-to-speech settings and closes the settings screen.
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(screen).getNextStartedActivity().getAction());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void copyToSpeakSwitchNeedsOverlayPermission() {
        SettingActivity screen = settings();
        SwitchCompat toggle = screen.findViewById(R.id.switchbutton);
        // Without overlay permission, switching on asks for that permission through a start for
        // result. The switch stays off and no service starts.
        ShadowSettings.setCanDrawOverlays(false);
        toggle.performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
        assertFalse(toggle.isChecked());
        assertNull(shadowOf(app).getNextStartedService());

        // With the permission, the switch turns on, Copy2SpeakService starts and SwitchState1 is
        // saved as true.
        ShadowSettings.setCanDrawOverlays(true);
        toggle.performClick();
        assertTrue(toggle.isChecked());
        assertEquals(Copy2SpeakService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(app.getSharedPreferences("SwitchPreference", 0).getBoolean("SwitchState1", false));
    }
}
