/*
 * Reports whether the device has an active network that is connected. AdNetworkClass calls it
 * before requesting a banner.
 */
package com.fenvadex.textreader.sm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class EUGeneralClass {

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
