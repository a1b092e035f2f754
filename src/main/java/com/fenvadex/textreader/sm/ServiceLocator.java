package com.fenvadex.textreader.sm;

import android.content.Context;

/**
 * Hands out the app-wide services. The SettingsService is made once, with the application context,
 * so every screen reads and writes the same settings.
 */
public class ServiceLocator {
    private static ServiceLocator instance;
    private SettingsService settingsService;

    public static synchronized ServiceLocator getInstance() {
        if (instance == null) {
            instance = new ServiceLocator();
        }
        return instance;
    }

    public synchronized SettingsService getSettingsService(Context context) {
        if (settingsService == null) {
            settingsService = new SettingsService(context.getApplicationContext());
        }
        return settingsService;
    }
}
