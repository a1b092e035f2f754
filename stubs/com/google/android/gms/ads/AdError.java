// Stand-in for the Google Mobile Ads SDK, which no registry serves: the error an ad callback is
// given. No caller reads what went wrong, so it carries nothing.
package com.google.android.gms.ads;

public class AdError {
}
