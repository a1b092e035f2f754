// Stand-in for the Google Mobile Ads SDK, which no registry serves. No interstitial is ever
// loaded here, so nothing calls these; callers override what they need.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
