// Stand-in for the Google Mobile Ads SDK, which no registry serves: the banner sizes callers pick.
// No banner is ever drawn here, so a size carries nothing more.
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}
