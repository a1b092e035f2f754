package com.fenvadex.textreader.sm;

import com.fenvadex.textreader.sm.activity.NewFileActivity;
import com.fenvadex.textreader.sm.activity.ReadClipboardActivityCompatibility;

import java.lang.reflect.Field;

/**
 * Robolectric keeps the app's static fields from one test to the next, while every test gets a new
 * Application: this drops what the app keeps statically, as a new process would start.
 */
public final class TestSupport {

    public static void freshProcess() {
        try {
            setStatic(ServiceLocator.class, "instance", null);
            setStatic(SettingsService.class, "appliedLocale", "");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        NewFileActivity.mText = null;
        NewFileActivity.btnPlayPause = null;
        NewFileActivity.isPlaying = false;
        ReadClipboardActivityCompatibility.textView = null;
        MyInterstitialAdsManager.mInterstitialAd = null;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
