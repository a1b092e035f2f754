// Stand-in for the Google Mobile Ads SDK, which no registry serves. Both methods are empty
// because callers call super before their own work.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<T> {

    public void onAdLoaded(T ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
