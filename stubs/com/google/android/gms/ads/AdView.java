// Stand-in for the Google Mobile Ads SDK banner view, which no registry serves: no ad server is
// reachable here, so loadAd loads nothing and the view stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        // Kept nowhere: there is no server to send it to.
    }

    public void setAdSize(AdSize adSize) {
        // The view stays empty, so its size is left to the layout.
    }

    public void loadAd(AdRequest adRequest) {
        Log.d("AdView", "No ad server here, the banner stays empty");
    }
}
