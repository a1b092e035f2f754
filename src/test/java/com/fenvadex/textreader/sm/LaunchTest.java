/*
 * Checks the app's entry point. The launch intent that the package manager builds from the
 * manifest must name the home screen. That screen, set up with this intent, must show all six home
 * buttons.
 */
package com.fenvadex.textreader.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenvadex.textreader.sm.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start: the host opens the manifest's launcher entry and the home screen's buttons show. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherEntryOpensHomeScreen() {
        // No Screens rule runs in this class, so the fresh-process reset is done by hand.
        TestSupport.freshProcess();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.fenvadex.textreader.sm");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity home = controller.get();
        for (int id : new int[]{R.id.newFileActivity, R.id.recentFileActivity, R.id.typeSpeakActivity,
                R.id.classicModeActivity, R.id.settingActivity, R.id.btnInfo}) {
            assertTrue(home.findViewById(id).isShown());
        }
        // Destroying the screen here does the cleanup the Screens rule does elsewhere.
        controller.pause().stop().destroy();
    }
}
