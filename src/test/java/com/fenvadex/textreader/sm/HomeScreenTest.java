/*
 * Drives the home screen and the screens it opens, each test starting from a fresh process through
 * the Screens rule. What a click started is read from the shadow's queue of started intents:
 * started takes the next intent off that queue and returns its class name. The theme check reads
 * the night bits of a new screen's configuration before and after a saved preference changes. The
 * exit test uses a subclass that records whether finishAffinity, rather than plain finish, closed
 * the screen.
 */
package com.fenvadex.textreader.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvadex.textreader.sm.activity.ClassicModeActivity;
import com.fenvadex.textreader.sm.activity.MainActivity;
import com.fenvadex.textreader.sm.activity.NewFileActivity;
import com.fenvadex.textreader.sm.activity.RecentOpenFilesActivity;
import com.fenvadex.textreader.sm.activity.SettingActivity;
import com.fenvadex.textreader.sm.activity.TypeSpeakActivity;

import de.psdev.licensesdialog.NoticesXmlParser;
import de.psdev.licensesdialog.model.Notice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The home screen's buttons, back and theme; the exit question, the info screen and its licences. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /** Tells finishAffinity (every screen of the app) from finish (this screen only). */
    public static class ObservedExit extends ExitActivity {
        /**
         * Set only by finishAffinity, so a finishing screen with this still false was closed by
         * finish.
         */
        boolean closedAll;

        @Override
        public void finishAffinity() {
            closedAll = true;
            super.finishAffinity();
        }
    }

    @Rule
    public final Screens screens = new Screens();

    private <T extends Activity> T start(Class<T> type) {
        return screens.start(type);
    }

    private static String started(Activity from) {
        // getNextStartedActivity removes the intent from the queue, so a later call returns the
        // intent after it, or null when none is left.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void eachHomeButtonOpensItsScreenAndBackAsksToExit() {
        MainActivity home = start(MainActivity.class);
        // Each row pairs a home button's view id with the screen class its click must start.
        Object[][] buttons = {{R.id.newFileActivity, NewFileActivity.class},
                {R.id.recentFileActivity, RecentOpenFilesActivity.class},
                {R.id.typeSpeakActivity, TypeSpeakActivity.class},
                {R.id.classicModeActivity, ClassicModeActivity.class},
                {R.id.settingActivity, SettingActivity.class}, {R.id.btnInfo, InfoActivity.class}};
        for (Object[] button : buttons) {
            home.findViewById((Integer) button[0]).performClick();
            // Peeking leaves the intent queued, so started below still takes this same one off the
            // queue. The next pass then begins with an empty queue.
            Intent started = shadowOf(home).peekNextStartedActivity();
            assertEquals(((Class<?>) button[1]).getName(), started(home));
            // Only the new-file editor is told where it was opened from.
            if (button[1] == NewFileActivity.class) {
                assertEquals("Activity", started.getStringExtra("comeFrom"));
            }
        }
        // Back is expected to start the exit question while the home screen stays open.
        home.onBackPressed();
        assertEquals(ExitActivity.class.getName(), started(home));
        assertFalse(home.isFinishing());
    }

    @Test
    public void savedThemeApplies() {
        // With no saved choice the home screen comes up in night mode. Saving 1 under checkclick
        // switches the next screen to day mode.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, nightOf(start(MainActivity.class)));
        // commit writes synchronously, so the screen started on the next line already reads the
        // value.
        RuntimeEnvironment.getApplication().getSharedPreferences("mypref", 0).edit().putInt("checkclick", 1).commit();
        assertEquals(Configuration.UI_MODE_NIGHT_NO, nightOf(start(MainActivity.class)));
    }

    private static int nightOf(Activity screen) {
        // Keeps only the night bits of uiMode and drops the other bits that share the field.
        return screen.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    @Test
    public void exitYesClosesTheAppAndNoGoesHome() {
        ObservedExit yes = start(ObservedExit.class);
        yes.findViewById(R.id.exit_btn_yes).performClick();
        // Yes must close every screen of the app through finishAffinity.
        assertTrue(yes.closedAll && yes.isFinishing());

        ObservedExit no = start(ObservedExit.class);
        no.findViewById(R.id.exit_btn_no).performClick();
        // No closes just this screen and starts nothing.
        assertTrue(!no.closedAll && no.isFinishing());
        assertNull(shadowOf(no).getNextStartedActivity());
    }

    @Test
    public void infoShowsNameAndVersionAndOpensLicenses() {
        InfoActivity info = start(InfoActivity.class);
        assertEquals("Text Reader", text(info, R.id.info_app_name));
        assertEquals("Version 1.0", text(info, R.id.info_version));
        info.findViewById(R.id.info_licenses).performClick();
        assertEquals(LicenseActivity.class.getName(), started(info));
        info.findViewById(R.id.back).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void licenseViewShowsTheNoticesOfRawNotices() throws Exception {
        LicenseActivity license = start(LicenseActivity.class);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The HTML handed to the web view is read back from the shadow's last loadDataWithBaseURL
        // call.
        String html = shadowOf((WebView) license.findViewById(R.id.license_web_view))
                .getLastLoadDataWithBaseURL().data;
        List<Notice> notices = NoticesXmlParser.parse(license.getResources().openRawResource(R.raw.notices)).getNotices();
        // Requiring more than one notice keeps the loop below from passing over an empty list.
        assertTrue(notices.size() > 1);
        for (Notice notice : notices) {
            // The notice name is the failure message, so a failing run names the notice whose name
            // or URL the page lacks.
            assertTrue(notice.getName(), html.contains(notice.getName()) && html.contains(notice.getUrl()));
        }
    }
}
