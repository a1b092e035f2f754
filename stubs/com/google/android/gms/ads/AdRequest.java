// Stand-in for the Google Mobile Ads SDK, which no registry serves: no ad server is reachable
// here, so a request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
