/*
 * Loads an AdMob interstitial into a static field shared by every instance and shows it on
 * request, reporting the outcome through two abstract callbacks that each subclass supplies. The
 * constructor starts a load only when ads are not purchased, the user is a Google Play user and
 * the device is online. Once an ad is shown, or fails to show, the field is cleared and the next
 * ad is requested with the same context, so each loaded ad is displayed at most once.
 */
package com.fenvadex.textreader.sm;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public abstract class MyInterstitialAdsManager {

   /**
    * Static, so a load finishing in any instance replaces the ad that every instance sees; null
    * means no ad is ready.
    */
   public static InterstitialAd mInterstitialAd;

   public MyInterstitialAdsManager(Context context) {

      if ((!ACApplication.IsAdPurchased())
              && ACApplication.IsGooglePlayUser()) {
         if (EUGeneralClass.isOnline(context)) {
            LoadInterstitialAd(context);
         }
      }
   }

   private void LoadInterstitialAd(final Context context) {
      AdRequest adRequest = new AdRequest.Builder().build();

      InterstitialAd.load(context,
              eu_consent_Helper.admob_interstial_ad_id,
              adRequest, new InterstitialAdLoadCallback() {

               @Override
               public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                  super.onAdLoaded(interstitialAd);

                  Log.e("InterstitialAdsManager", "Interstitial Ad Loaded!");
                  mInterstitialAd = interstitialAd;

                  //------------------ Full Screen Callback ------------------//
                  mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                     @Override
                     public void onAdDismissedFullScreenContent() {
                        Log.e("TAG", "The ad was dismissed.");
                        // The caller's success path runs only after the user closes the ad, not
                        // when the ad appears.
                        onSuccessInterstitialAd();
                     }

                     @Override
                     public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        Log.e("TAG", "The ad failed to show.");
                        // That ad cannot be shown again, so the next one is requested.
                        mInterstitialAd = null;
                        LoadInterstitialAd(context);
                        onFailedInterstitialAd();
                     }

                     @Override
                     public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        Log.e("TAG", "The ad was shown.");
                        // Cleared as soon as the ad appears so ShowInterstitialAd cannot show it
                        // again, and the next load starts while this one is still on screen.
                        mInterstitialAd = null;
                        LoadInterstitialAd(context);
                     }
                  });
                  //------------------ Full Screen Callback ------------------//
               }

               @Override
               public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                  super.onAdFailedToLoad(loadAdError);

                  // Leaves the field null, so ShowInterstitialAd displays nothing until a later
                  // load succeeds.
                  mInterstitialAd = null;
               }
            });
   }

   public abstract void onSuccessInterstitialAd();

   public abstract void onFailedInterstitialAd();

   public void ShowInterstitialAd(Activity activity) {

      // Users who purchased ad removal and users who are not Google Play users skip the ad and go
      // straight to onSuccessInterstitialAd.
      if (!ACApplication.IsAdPurchased()) {

         if (ACApplication.IsGooglePlayUser()) {

            if (mInterstitialAd != null) {

               // If the app process is below STARTED, meaning it is in the background, no ad is
               // shown and the success path runs instead.
               if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                  DisplayInterstitialAd(activity);
               } else {
                  onSuccessInterstitialAd();
               }
            }
         } else {
            onSuccessInterstitialAd();
         }
      }

      //User purchased remove ads
      else {
         onSuccessInterstitialAd();
      }
   }

   private void DisplayInterstitialAd(Activity activity) {

      if (mInterstitialAd != null) {
         mInterstitialAd.show(activity);
      }
      // The flag is cleared even when the ad field has become null by this point.
      eu_consent_Helper.is_show_open_ad = false;
   }
}
