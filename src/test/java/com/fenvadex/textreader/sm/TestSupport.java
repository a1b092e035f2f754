package com.fenvadex.textreader.sm;

import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.fenvadex.textreader.sm.activity.NewFileActivity;
import com.fenvadex.textreader.sm.activity.ReadClipboardActivityCompatibility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

/**
 * Robolectric keeps the app's static fields from one test to the next, while every test gets a new
 * Application: this drops what the app keeps statically, as a new process would start.
 */
public final class TestSupport {

    public static void freshProcess() {
        ReflectionHelpers.setStaticField(ServiceLocator.class, "instance", null);
        ReflectionHelpers.setStaticField(SettingsService.class, "appliedLocale", "");
        NewFileActivity.mText = null;
        NewFileActivity.btnPlayPause = null;
        NewFileActivity.isPlaying = false;
        ReadClipboardActivityCompatibility.textView = null;
        MyInterstitialAdsManager.mInterstitialAd = null;
        // FileProvider keeps its roots, an earlier test's folders, in a static cache
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * A content uri for the file from the app's FileProvider, as the manifest declares it.
     */
    public static Uri provided(File file) {
        Robolectric.buildContentProvider(FileProvider.class).create(RuntimeEnvironment.getApplication()
                .getPackageManager().resolveContentProvider(NewFileActivity.FILE_PROVIDER, PackageManager.GET_META_DATA));
        return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), NewFileActivity.FILE_PROVIDER, file);
    }
}
