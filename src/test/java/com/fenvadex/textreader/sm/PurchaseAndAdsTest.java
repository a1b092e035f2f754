/*
 * Checks when the home screen shows ads, and how the remove-ads purchase and the interstitial
 * manager behave. Each test starts from a fresh process. playUser records a Play Store install,
 * and removeAds writes the saved remove-ads flag. home starts the home screen and runs the main
 * looper, so work the screen posted is done before the ad views are checked. Purchase results are
 * fed straight into onPurchasesUpdated. A Manager subclass counts the success callbacks through
 * which the interstitial manager lets a screen go back.
 */
package com.fenvadex.textreader.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.appizona.yehiahd.fastsave.FastSave;
import com.fenvadex.textreader.sm.activity.MainActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.List;

/** The remove-ads purchase, who gets ads, and the interstitial on the screens' way back. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseAndAdsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final Screens screens = new Screens();

    private void playUser() {
        // Without this installer name the home screen keeps ads hidden, as the first check of
        // adsShowOnlyForOnlinePlayUsersWhoDidNotPay shows.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
    }

    private static void removeAds(boolean saved) {
        // Setting this saved flag to true hides ads on the next home screen started.
        FastSave.getInstance().saveBoolean("REMOVE_ADS", saved);
    }

    private MainActivity home() {
        MainActivity home = screens.start(MainActivity.class);
        ShadowLooper.idleMainLooper();
        return home;
    }

    private static boolean adsShown(MainActivity home) {
        // The remove-ads button and the ad container must agree. A state where they differ makes
        // both this and adsHidden false.
        return home.findViewById(R.id.btnads).getVisibility() == View.VISIBLE
                && home.findViewById(R.id.ad_layout).getVisibility() == View.VISIBLE;
    }

    private static boolean adsHidden(MainActivity home) {
        return home.findViewById(R.id.btnads).getVisibility() == View.GONE
                && home.findViewById(R.id.ad_layout).getVisibility() == View.GONE;
    }

    @Test
    public void removeAdsButtonOffersPurchaseThatStaysUnpaid() {
        playUser();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity home = home();
        home.findViewById(R.id.btnads).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("In-App Purchase", ((TextView) dialog.findViewById(R.id.dialog_conform_txt_header)).getText());
        TextView purchase = dialog.findViewById(R.id.dialog_conform_btn_yes);
        assertEquals("Purchase", purchase.getText());
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard error is captured around the click so the test can require that nothing, such
        // as a printed stack trace, was written. The finally block restores it for later tests.
        System.setErr(new PrintStream(printed));
        try {
            purchase.performClick();
            ShadowLooper.idleMainLooper();
        } finally {
            System.setErr(err);
        }
        // Clicking Purchase must print nothing and close the dialog. It must also start no screen,
        // leave the user unpaid and keep the ads showing.
        assertEquals("", printed.toString());
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(ACApplication.IsAdPurchased());
        assertTrue(adsShown(home));
    }

    @Test
    public void onlyAnOwnedRemoveAdsPurchaseRemovesAds() throws Exception {
        playUser();
        MainActivity home = home();
        // Three results that must not count: a cancelled flow with no purchase list, a purchase
        // whose JSON sets purchaseState to 4, and a purchase not yet acknowledged.
        home.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        home.onPurchasesUpdated(result(BillingResponseCode.OK), purchase("\"purchaseState\":4"));
        home.onPurchasesUpdated(result(BillingResponseCode.OK), purchase("\"acknowledged\":false"));
        assertFalse(ACApplication.IsAdPurchased());
        assertTrue(adsShown(home));

        // Only an acknowledged remove_ads purchase marks ads as bought and hides both ad views.
        home.onPurchasesUpdated(result(BillingResponseCode.OK), purchase("\"acknowledged\":true"));
        assertTrue(ACApplication.IsAdPurchased() && adsHidden(home));

        // With the flag reset, ITEM_ALREADY_OWNED and a null list alone must bring back the bought
        // state.
        removeAds(false);
        home = home();
        home.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
        assertTrue(ACApplication.IsAdPurchased() && adsHidden(home));
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private static List<Purchase> purchase(String state) throws Exception {
        // The Purchase constructor parses this JSON, which is why the helper declares throws
        // Exception.
        return Collections.singletonList(new Purchase(
                "{\"productId\":\"remove_ads\",\"purchaseToken\":\"t\"," + state + "}", "sig"));
    }

    @Test
    public void adsShowOnlyForOnlinePlayUsersWhoDidNotPay() {
        // A fresh process that was not installed from the Play Store gets no ads.
        assertTrue(adsHidden(home()));

        playUser();
        MainActivity home = home();
        assertTrue(adsShown(home));
        // The banner is expected as the first child of the ad container.
        assertTrue(((ViewGroup) home.findViewById(R.id.ad_layout)).getChildAt(0) instanceof AdView);

        removeAds(true);
        assertTrue(adsHidden(home()));

        removeAds(false);
        // A null active network hides ads even for an unpaid Play user.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(adsHidden(home()));
    }

    /** Counts the successes the screens' back navigation waits for. */
    private static class Manager extends MyInterstitialAdsManager {
        /**
         * Counts onSuccessInterstitialAd calls. The failure callback is left empty, so only
         * successes are counted.
         */
        int successes;

        Manager() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onSuccessInterstitialAd() {
            successes++;
        }

        @Override
        public void onFailedInterstitialAd() {
        }
    }

    @Test
    public void interstitialGatesTheWayBack() {
        Manager manager = new Manager();
        // With no Play install, and then with ads removed, a show reports success at once even
        // with no screen given. That makes two successes.
        manager.ShowInterstitialAd(null);
        playUser();
        removeAds(true);
        manager.ShowInterstitialAd(null);
        assertEquals(2, manager.successes);

        removeAds(false);
        manager = new Manager();
        // Runs any work the new manager posted to the main looper before it is asked to show.
        ShadowLooper.idleMainLooper();
        // An unpaid Play user with no ad set gets no success.
        manager.ShowInterstitialAd(null);
        assertEquals(0, manager.successes);

        final Activity[] shownOn = new Activity[1];
        // A stub ad whose show records the screen it was given and which ignores the content
        // callback passed to it.
        MyInterstitialAdsManager.mInterstitialAd = new InterstitialAd() {
            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            }

            @Override
            public void show(Activity activity) {
                shownOn[0] = activity;
            }
        };
        // With an ad set but a null screen, success is still reported.
        manager.ShowInterstitialAd(null);
        assertEquals(1, manager.successes);

        // Moving the process lifecycle to started puts the app in the foreground. The finally
        // block stops it again so later tests do not inherit that state.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        try {
            eu_consent_Helper.is_show_open_ad = true;
            Activity screen = new Activity();
            manager.ShowInterstitialAd(screen);
            // The stub is shown on the given screen, and the success count stays at 1. The
            // is_show_open_ad flag is cleared.
            assertTrue(shownOn[0] == screen && manager.successes == 1 && !eu_consent_Helper.is_show_open_ad);
        } finally {
            process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }
    }
}
