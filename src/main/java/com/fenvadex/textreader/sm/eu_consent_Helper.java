package com.fenvadex.textreader.sm;

/**
 * Ad state and ids shared by the screens.
 */
public class eu_consent_Helper {

    public static boolean is_show_open_ad = false;
    public static boolean is_ad_closed = false;

    // Google's public test ad units.
    public static String admob_interstial_ad_id = "ca-app-pub-3940256099942544/1033173712";
    public static String admob_banner_ad_id = "ca-app-pub-3940256099942544/6300978111";

    // In-app product that removes the ads.
    public static String remove_ads_sku = "remove_ads";
}
