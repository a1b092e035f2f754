/*
 * Shows the app's open-source notices in a WebView. On create it builds the screen, puts up a
 * loading dialog, parses the raw notices XML into a Notices model, renders that as styled HTML and
 * loads it into the WebView. The WebView client closes the dialog when the page finishes, and
 * onDestroy closes it if it is still up. The shared eu_consent_Helper.is_show_open_ad flag is
 * cleared when the screen opens and set back to true when the user leaves with the back button.
 */
package com.fenvadex.textreader.sm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.InputStream;

import de.psdev.licensesdialog.LicensesDialog;
import de.psdev.licensesdialog.NoticesHtmlBuilder;
import de.psdev.licensesdialog.NoticesXmlParser;
import de.psdev.licensesdialog.model.Notices;

public class LicenseActivity extends Activity {

   String dialog_message = "Fetching License";
   private Dialog loading_dialog;
   private TextView loading_dialog_message;
   protected WebView license_web_view;

   private Integer mRawNoticesId;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Must run before setContentView in SetView, because window features cannot be requested
      // once content is set.
      requestWindowFeature(Window.FEATURE_NO_TITLE);

      SetView();
   }

   private void SetView() {
      setContentView(R.layout.activity_license);

      eu_consent_Helper.is_show_open_ad = false;

      // Shown before the WebView starts loading, so it covers the gap until onPageFinished
      // dismisses it.
      ShowLoadingDialog(dialog_message);

      license_web_view = findViewById(R.id.license_web_view);
      license_web_view.setWebViewClient(new MyWebViewClient());
      license_web_view.clearCache(true);
      license_web_view.getSettings().setUseWideViewPort(false);
      license_web_view.getSettings().setLoadWithOverviewMode(true);
      license_web_view.getSettings().setSupportZoom(true);
      license_web_view.getSettings().setBuiltInZoomControls(true);

      GetLicenseText();
   }

   private void GetLicenseText() {
      String data;

      Integer rawNotices = R.raw.notices;
      mRawNoticesId = rawNotices;

      // Passing false, false leaves out both the full license texts and the library's own notice,
      // so only the listed notices appear, styled by the notices_default_style string.
      data = getLicensesText(this, getNotices(this, rawNotices), false, false, getResources().getString(R.string.notices_default_style));

      // With a null base URL the HTML string is loaded directly, and relative links in it have no
      // base to resolve against.
      license_web_view.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
   }

   private static Notices getNotices(final Context context, final int rawNotices) {
      try {
         final Resources resources = context.getResources();
         // Rejects an id from any other resource type, such as a layout or string, before it is
         // opened as a stream.
         if (!"raw".equals(resources.getResourceTypeName(rawNotices))) {
            throw new IllegalStateException("not a raw resource");
         }

         final InputStream inputStream = resources.openRawResource(rawNotices);
         return NoticesXmlParser.parse(inputStream);
      } catch (final Exception e) {
         throw new IllegalStateException(e);
      }
   }

   private static String getLicensesText(final Context context, final Notices notices, final boolean showFullLicenseText, final boolean includeOwnLicense, final String style) {
      try {
         if (includeOwnLicense) {
            notices.getNotices().add(LicensesDialog.LICENSES_DIALOG_NOTICE);
         }
         return NoticesHtmlBuilder.create(context).setShowFullLicenseText(showFullLicenseText).setNotices(notices).setStyle(style).build();
      } catch (final Exception e) {
         throw new IllegalStateException(e);
      }
   }

   private void ShowLoadingDialog(String dialog_message) {
      loading_dialog = new Dialog(this, R.style.TransparentBackground);
      loading_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

      loading_dialog.setContentView(R.layout.dialog_loading);
      loading_dialog_message = loading_dialog.findViewById(R.id.dialog_loading_txt_message);
      loading_dialog_message.setText(dialog_message);

      loading_dialog.show();
   }

   private void DismissLoadingDialog() {
      // The dialog can be null before it was shown.
      if (loading_dialog != null) {
         // Dismiss runs only on a showing dialog, so a second call from onDestroy after
         // onPageFinished does nothing.
         if (loading_dialog.isShowing()) {
            loading_dialog.dismiss();
         }
      }
   }

   @Override
   protected void onDestroy() {
      DismissLoadingDialog();
      super.onDestroy();
   }

   @Override
   public void onBackPressed() {
      BackScreen();
   }

   private void BackScreen() {
      eu_consent_Helper.is_show_open_ad = true;

      finish();
   }

   private class MyWebViewClient extends WebViewClient {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
         // Links open inside this same WebView, and returning true tells the WebView the load is
         // already handled.
         view.loadUrl(url);
         return true;
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
         super.onPageStarted(view, url, favicon);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
         super.onPageFinished(view, url);

         // The dialog closes only once the WebView reports 100 percent progress.
         if (license_web_view.getProgress() == 100) {
            DismissLoadingDialog();
         }
      }
   }

}
