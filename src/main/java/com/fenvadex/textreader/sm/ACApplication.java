package com.fenvadex.textreader.sm;

import android.app.Application;

import com.appizona.yehiahd.fastsave.FastSave;

public class ACApplication extends Application {

    /**
     * Kept so the static checks below can reach the package manager.
     */
    private static ACApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // FastSave must be ready before any screen reads the REMOVE_ADS flag.
        FastSave.init(getApplicationContext());
    }

    /**
     * True once MainActivity has saved the remove-ads purchase.
     */
    public static boolean IsAdPurchased() {
        return FastSave.getInstance().getBoolean("REMOVE_ADS", false);
    }

    /**
     * True when the app was installed by the Play Store.
     */
    public static boolean IsGooglePlayUser() {
        String installer = instance.getPackageManager().getInstallerPackageName(instance.getPackageName());
        return "com.android.vending".equals(installer);
    }
}
