/*
 * Home screen: applies the saved night mode, asks for notification permission, starts an update
 * check, connects Google Play Billing and links its buttons to other screens. On each resume it
 * either fills ad_layout with a banner or a rectangle ad, chosen by the free height once layout
 * has run, or hides the ad views. It also shows the ad-removal icon only when that applies. The
 * icon opens a confirm dialog whose Purchase button queries the product and launches the billing
 * flow, and the results reach onPurchasesUpdated and handlePurchase. Those handlers, and the
 * owned-purchase query run once billing connects, set the shared FastSave flag REMOVE_ADS and hide
 * the ad views.
 */
package com.fenvadex.textreader.sm.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.test.espresso.core.internal.deps.guava.collect.ImmutableList;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.appizona.yehiahd.fastsave.FastSave;
import com.fenvadex.textreader.sm.ACApplication;
import com.fenvadex.textreader.sm.AdNetworkClass;
import com.fenvadex.textreader.sm.EUGeneralClass;
import com.fenvadex.textreader.sm.ExitActivity;
import com.fenvadex.textreader.sm.InfoActivity;
import com.fenvadex.textreader.sm.R;
import com.fenvadex.textreader.sm.eu_consent_Helper;
import com.github.javiersantos.appupdater.AppUpdater;

import java.util.List;

public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    /**
     * Request code that onRequestPermissionsResult matches to know the answer belongs to the
     * notification prompt.
     */
    private static final int REQUEST_NOTIFICATION_PERMISSION = 1;
    ImageButton newFileActivity, recentFileActivity, typeSpeakActivity, classicModeActivity, settingActivity, btnInfo;
    ImageView btnads;
    RelativeLayout rel_banner, rel_rect_banner, rl_main, setting_main_layout, rl_act, ad_layout;
    ConnectivityManager cm;

    private BillingClient mBillingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = getSharedPreferences("mypref", MODE_PRIVATE);
        // A stored checkclick of 1 selects light mode; any other value, including the default 0
        // when the key is absent, selects dark mode.
        AppCompatDelegate.setDefaultNightMode(preferences.getInt("checkclick", 0) == 1 ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_YES);
        setContentView(R.layout.activity_main);

        checkAndRequestNotificationPermission();

        cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        AppUpdater appUpdater = new AppUpdater(MainActivity.this);
        appUpdater.start();
        InAppBillingSetup();

        rel_banner = findViewById(R.id.rel_banner);
        rel_rect_banner = findViewById(R.id.rel_rect_banner);
        rl_main = findViewById(R.id.rel_main);
        setting_main_layout = findViewById(R.id.setting_main_layout);
        rl_act = findViewById(R.id.rl_act);
        ad_layout = findViewById(R.id.ad_layout);
        initDefine();
    }

    private void initDefine() {
        newFileActivity = findViewById(R.id.newFileActivity);
        btnads = findViewById(R.id.btnads);
        btnInfo = findViewById(R.id.btnInfo);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent nextSc = new Intent(MainActivity.this, InfoActivity.class);
                startActivity(nextSc);
            }
        });

        // The ad-removal icon only opens the confirm dialog; the purchase itself starts from the
        // dialog's Purchase button.
        btnads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConformPurchaseDialog();
            }
        });

        newFileActivity.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), NewFileActivity.class);
            intent.putExtra("comeFrom", "Activity");
            startActivity(intent);
        });
        recentFileActivity = findViewById(R.id.recentFileActivity);
        recentFileActivity.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), RecentOpenFilesActivity.class);
            startActivity(intent);
        });
        settingActivity = findViewById(R.id.settingActivity);
        settingActivity.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
            // Before opening settings, stores the string "false" under SavedClick in the PREFS
            // file; apply writes to disk in the background but updates the in-memory preferences
            // at once, so the next screen reading PREFS sees the new value.
            SharedPreferences sharedPreferences = MainActivity.this.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("SavedClick","false");
            editor.apply();
            startActivity(intent);
        });
        typeSpeakActivity = findViewById(R.id.typeSpeakActivity);
        typeSpeakActivity.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), TypeSpeakActivity.class);
            startActivity(intent);
        });
        classicModeActivity = findViewById(R.id.classicModeActivity);
        classicModeActivity.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), ClassicModeActivity.class);
            startActivity(intent);
        });


    }

    private void checkAndRequestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU); older
        // versions need no request and go straight to showNotification. When the permission is
        // missing, the answer arrives later in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATION_PERMISSION);
            } else {
                showNotification();
            }
        } else {
            showNotification();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_NOTIFICATION_PERMISSION) {
            // An empty grantResults array, as when the prompt is interrupted, counts as a denial
            // and shows the toast. Other request codes get only the superclass call.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showNotification();
            } else {
                Toast.makeText(this, "Notification permission denied.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showNotification() {

    }

    @Override
    public void onResume() {
        // Runs on every return to this screen, so the ad views and the ad-removal icon are
        // evaluated again after a purchase or after coming back from another screen.
        super.onResume();
        AdMobConsent();
    }

    private void AdMobConsent() {
        eu_consent_Helper.is_ad_closed = true;

        AdsProcess();
        ShowHideAdFreeIcon();
    }

    private void AdsProcess() {
        // Users not counted as Google Play users get no ads: the ad container and the ad-removal
        // icon are both hidden.
        if (ACApplication.IsGooglePlayUser()) {
            LoadBannerOrRectBanner();
        } else {
            HideViews();
        }
    }

    private void HideViews() {
        ad_layout.setVisibility(View.GONE);
        btnads.setVisibility(View.GONE);
    }

    private void LoadBannerOrRectBanner() {
        // View heights are zero until layout has run, so the size check waits for the next global
        // layout pass. The listener removes itself on its first call, so each resume registers one
        // listener and it fires once.
        rl_main.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Layout has happened here.
                    @Override
                    public void onGlobalLayout() {
                        // Don't forget to remove your listener when you are done with it.
                        rl_main.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                        // Free height is the main layout minus the settings block, one
                        // normalPadding and rl_act; the rectangle is used only when that strictly
                        // exceeds ad_rectangle_height. Example: 1800 − (400 + 40 + 900) = 460 px
                        // beats a 250 px rectangle height, so the rectangle loads and rel_banner
                        // is hidden; with rl_act at 1200 the free height is 160 and the plain
                        // banner loads instead.
                        if (rl_main.getHeight() - (setting_main_layout.getHeight() + getResources().getDimensionPixelSize(R.dimen.normalPadding) + rl_act.getHeight()) > getResources().getDimensionPixelSize(R.dimen.ad_rectangle_height)) {
                            LoadBannerRectangleAd();
                            rel_banner.setVisibility(View.GONE);
                        } else {
                            LoadBannerAd();
                            rel_rect_banner.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Both loaders put their ad into ad_layout, looked up again here rather than read from the
     * field; the branch above only hides the unused rel_banner or rel_rect_banner.
     */
    private void LoadBannerAd() {
        AdNetworkClass.ShowBannerAd(this, findViewById(R.id.ad_layout));
    }

    private void LoadBannerRectangleAd() {
        AdNetworkClass.ShowBannerRectangleAd(this, findViewById(R.id.ad_layout));
    }

    private void ShowHideAdFreeIcon() {
        // The icon shows only when all three hold: the device is online, the user counts as a
        // Google Play user, and REMOVE_ADS is false, which is also its value when never saved.
        // Every other combination hides it.
        if (EUGeneralClass.isOnline(this)) {
            if (ACApplication.IsGooglePlayUser()) {
                if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                    btnads.setVisibility(View.VISIBLE);
                } else {
                    btnads.setVisibility(View.GONE);
                }
            } else {
                btnads.setVisibility(View.GONE);
            }
        } else {
            btnads.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens ExitActivity instead of closing this screen; super.onBackPressed is not
        // called, so this activity stays in the back stack beneath it.
        Intent exitActivity = new Intent(MainActivity.this, ExitActivity.class);
        startActivity(exitActivity);
    }

    private void InAppBillingSetup() {
        // The Billing library requires pending purchases to be enabled when the client is built;
        // here that covers one-time products. A purchase still pending arrives with a PENDING
        // state, which handlePurchase skips.
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
        // setListener(this) routes purchase results from launchBillingFlow to onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(this).enablePendingPurchases(pendingPurchasesParams).setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Restores REMOVE_ADS from in-app purchases the account already owns, once the
                // connection is set up.
                queryPurchases();
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    private void ConformPurchaseDialog() {
        // Reuses the dialog_rate layout and overwrites its header, message and button texts for
        // the purchase prompt.
        final Dialog conform_dialog = new Dialog(this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);
        Button yesButton = (Button) conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button noButton = (Button) conform_dialog.findViewById(R.id.dialog_conform_btn_no);

        TextView header = (TextView) conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView message = (TextView) conform_dialog.findViewById(R.id.dialog_conform_txt_message);
        header.setText("In-App Purchase");
        message.setText("With purchasing this item all ads from application will be removed.");

        yesButton.setText("Purchase");
        noButton.setText("Cancel");
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An exception from building the request or from the billing client is caught and
                // printed, so the dialog still closes; the purchase itself goes on asynchronously
                // after dismissal.
                try {
                    InAppPurchase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                conform_dialog.dismiss();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                conform_dialog.dismiss();
            }
        });

        conform_dialog.show();
    }

    private void InAppPurchase() {

        // Asks for details of the single in-app product whose id is
        // eu_consent_Helper.remove_ads_sku; launchBillingFlow needs these details, so the purchase
        // cannot start before this query answers.
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(eu_consent_Helper.remove_ads_sku)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                // Only details whose id equals remove_ads_sku launch the flow. An empty list
                // launches nothing, and the query's response code is not consulted.
                for (ProductDetails productDetails : productDetailsList) {
                    String productId = productDetails.getProductId();
                    if (eu_consent_Helper.remove_ads_sku.equals(productId)) {
                        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                ImmutableList.of(
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(productDetails)
                                                .build()
                                );
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .build();

                        // The returned result only tells whether the purchase screen opened; the
                        // outcome of the purchase arrives later in onPurchasesUpdated.
                        BillingResult billingResultout = mBillingClient.launchBillingFlow(MainActivity.this, billingFlowParams);
                        int responseCode = billingResultout.getResponseCode();
                    }
                }
            }
        });

    }

    private void queryPurchases() {
        // Any owned purchase whose products include remove_ads_sku sets the flag; purchase state
        // and acknowledgement are not looked at here, unlike in handlePurchase.
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        // A null list changes nothing: no flag is saved and no views are hidden.
                        if (purchases == null) {
                            return;
                        }

                        if (!purchases.isEmpty()) {
                            for (Purchase purchase : purchases) {
                                List<String> arrayList = purchase.getProducts();
                                if (arrayList.contains(eu_consent_Helper.remove_ads_sku)) {
                                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                                    HideViews();
                                }
                            }
                        }
                    }
                }
        );
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Successful results go to handlePurchase one by one; ITEM_ALREADY_OWNED means the account
        // holds the product already, so the flag is set directly; any other response code changes
        // nothing.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // nothing to do when the user cancels
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
            HideViews();
        }
    }

    private void handlePurchase(Purchase purchase) {
        // Only completed purchases are handled; PENDING or unspecified states do nothing here.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Sets REMOVE_ADS only when acknowledgement returns OK; this path does not check which
            // product the purchase contains.
            AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    Log.e("result", billingResult.getResponseCode() + "::" + billingResult.getDebugMessage());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                        HideViews();
                    }
                }
            };
            // Play refunds purchases that stay unacknowledged, so a new purchase is acknowledged
            // first and the flag is set in the callback; an already acknowledged one goes straight
            // to the product check.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
            } else {
                List<String> arrayList = purchase.getProducts();
                if (arrayList.contains(eu_consent_Helper.remove_ads_sku)) {
                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                    HideViews();
                }
            }
        }
    }


}
