package com.fenvadex.textreader.sm.utils;

import android.app.Activity;

public class System {

    /**
     * Closes this screen and every screen of the app below it in the task.
     */
    public static void exitFromApp(Activity activity) {
        activity.finishAffinity();
    }
}
