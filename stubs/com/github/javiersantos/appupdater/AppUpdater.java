// Stand-in for the AppUpdater library, which no registry serves. Its work is asking the app store
// for a newer version, a server not reachable here, so start() only says that no check is made.
package com.github.javiersantos.appupdater;

import android.content.Context;
import android.util.Log;

public class AppUpdater {

    public AppUpdater(Context context) {
    }

    public void start() {
        Log.d("AppUpdater", "No app store reachable, no update check is made");
    }
}
