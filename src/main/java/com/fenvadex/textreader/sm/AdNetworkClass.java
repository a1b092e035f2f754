/*
 * Puts an AdMob banner of a chosen size into a caller's RelativeLayout, or hides that layout. Both
 * public entry points pass their size to one private method, which checks the install source,
 * connectivity and the saved purchase flag in that order before building a view.
 */
package com.fenvadex.textreader.sm;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdNetworkClass {

    public static void ShowBannerAd(Activity activity, RelativeLayout adContainer) {
        // AdSize.BANNER is the standard 320x50 strip.
        ShowBanner(activity, adContainer, AdSize.BANNER);
    }

    public static void ShowBannerRectangleAd(Activity activity, RelativeLayout adContainer) {
        ShowBanner(activity, adContainer, AdSize.MEDIUM_RECTANGLE);
    }

    /**
     * Only Play users who are online and have not bought ad removal get a banner; for everyone
     * else the container is hidden.
     */
    private static void ShowBanner(Activity activity, RelativeLayout adContainer, AdSize adSize) {
        if (ACApplication.IsGooglePlayUser() && EUGeneralClass.isOnline(activity) && !ACApplication.IsAdPurchased()) {
            AdView adView = new AdView(activity);
            adView.setAdUnitId(eu_consent_Helper.admob_banner_ad_id);
            adView.setAdSize(adSize);
            // Clearing first means a second call on the same container replaces the earlier banner
            // instead of stacking another.
            adContainer.removeAllViews();
            adContainer.addView(adView);
            adContainer.setVisibility(View.VISIBLE);
            // The request is sent only after the view is attached and visible.
            adView.loadAd(new AdRequest.Builder().build());
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }
}
