// Stand-in for the Google Mobile Ads SDK, which no registry serves: the error a failed load
// ends in.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
