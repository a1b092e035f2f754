package com.fenvadex.textreader.sm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Editor settings, kept in their own preferences file "settings". The language is the one
 * SettingActivity saves under "Saved Locale" in "mypref".
 */
public class SettingsService {
    private static final String SETTINGS_FILE = "settings";
    private static final String KEY_FILE_ENCODING = "fileEncoding";
    private static final String KEY_DELIMITERS = "delimiters";
    private static final String KEY_LEGACY_FILE_PICKER = "legacyFilePicker";
    private static final String KEY_LAST_FILENAME = "lastFilename";
    private static final String LOCALE_FILE = "mypref";
    private static final String KEY_SAVED_LOCALE = "Saved Locale";

    // The "mypref" file of the application, so the static check needs no context
    private static SharedPreferences localePrefs;
    // The language code last applied or reported; "" while none was
    private static String appliedLocale = "";

    private final SharedPreferences prefs;

    SettingsService(Context context) {
        prefs = context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
        localePrefs = context.getSharedPreferences(LOCALE_FILE, Context.MODE_PRIVATE);
    }

    public String getFileEncoding() {
        return prefs.getString(KEY_FILE_ENCODING, "UTF-8");
    }

    public String getDelimiters() {
        return prefs.getString(KEY_DELIMITERS, "default");
    }

    public boolean isLegacyFilePicker() {
        return prefs.getBoolean(KEY_LEGACY_FILE_PICKER, false);
    }

    public String getLastFilename() {
        return prefs.getString(KEY_LAST_FILENAME, "");
    }

    public void setLastFilename(String filename, Context context) {
        prefs.edit().putString(KEY_LAST_FILENAME, filename).apply();
    }

    /**
     * Applies the saved language to the given context's resources, the way SettingActivity does.
     */
    public void applyLocale(Context context) {
        String code = localePrefs.getString(KEY_SAVED_LOCALE, "");
        if (code.isEmpty()) return;
        appliedLocale = code;
        Locale locale = Locale.forLanguageTag(code);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config,
                context.getResources().getDisplayMetrics());
    }

    /**
     * True once after the saved language differs from the one last applied; the new one is then
     * taken as applied, so the caller's relaunch does not repeat.
     */
    public static boolean isLanguageWasChanged() {
        String code = localePrefs.getString(KEY_SAVED_LOCALE, "");
        if (code.equals(appliedLocale)) return false;
        appliedLocale = code;
        return true;
    }
}
