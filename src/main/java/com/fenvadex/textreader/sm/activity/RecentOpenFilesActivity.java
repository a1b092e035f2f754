/*
 * Shows the list of recently opened files kept in the local database and lets the user clear all
 * of it or remove only the rows they have selected. On creation it applies the saved light or dark
 * mode and records the last opened file from the settings service as a row if it is not there yet.
 * It then loads every row into the list. Both delete paths ask for confirmation, change the
 * database, reload the rows and attach a fresh adapter. Leaving the screen goes through the
 * interstitial ad manager, and a banner ad is loaded on each resume.
 */
package com.fenvadex.textreader.sm.activity;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvadex.textreader.sm.AdNetworkClass;
import com.fenvadex.textreader.sm.MyInterstitialAdsManager;
import com.fenvadex.textreader.sm.R;
import com.fenvadex.textreader.sm.ServiceLocator;
import com.fenvadex.textreader.sm.SettingsService;
import com.fenvadex.textreader.sm.adapter.RecentOpenFileAdapter;
import com.fenvadex.textreader.sm.database.DBHelper;
import com.fenvadex.textreader.sm.eu_consent_Helper;
import com.fenvadex.textreader.sm.model.Table2_Model;

import java.util.ArrayList;

public class RecentOpenFilesActivity extends AppCompatActivity  {

    DBHelper db;
    RecyclerView recyclerView;
    Uri uri;
    RecentOpenFileAdapter adapter;
    /**
     * Public and static, so it can be reached without an instance of this activity;
     * setDeleteSelected assigns it again on every onCreate.
     */
    public static ImageView deleteImage;
    /**
     * The key1 values of the rows marked selected. The YES button of the delete-selected dialog
     * fills it just before deleteSelectedFiles reads it.
     */
    ArrayList<Object> selectedFiles;
    MyInterstitialAdsManager interstitialAdManager;
    AppCompatImageView back,btnDelete;
    SettingsService settingsService;

    /**
     * Current rows from db.getRecentAlldata(). The list is replaced, not edited, after each insert
     * or delete.
     */
    ArrayList<Table2_Model> arrayList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        settingsService= ServiceLocator.getInstance().getSettingsService(getApplicationContext());

        SharedPreferences preferences = getSharedPreferences("mypref", MODE_PRIVATE);
        // Defaults to 0 when the key is absent, so a fresh install starts in dark mode.
        int check = preferences.getInt("checkclick", 0);
        // "checkclick" == 1 means light mode
        if (check == 1) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

        }
        // Night mode is set above, before the layout is inflated here, so the views use the
        // matching theme.
        setContentView(R.layout.activity_recent_file);
        LoadInterstitialAd();

        db = new DBHelper(this);
        uri = Uri.parse(settingsService.getLastFilename());

        initDefine();
        Log.d("uri", "" + uri);
        setBtnDelete();
        setDeleteSelected();
    }

    private void initDefine() {
        recyclerView = findViewById(R.id.simple_recyclerview);
        back = findViewById(R.id.back);
        back.setOnClickListener(v -> onBackPressed());

        Table2_Model model = new Table2_Model();
        String key=String.valueOf(Uri.parse(settingsService.getLastFilename()));
        model.setKey1(key);
        Log.d("key",""+uri);

        // The check uses the same string that was stored as key1, so reopening the same file does
        // not insert a second row for it.
        if (!db.checkIfRecordExist(String.valueOf(Uri.parse(settingsService.getLastFilename())))) {
            db.insert_table2_data(model);
        }

        arrayList = db.getRecentAlldata();
        // The adapter is only created when at least one row exists. With no rows the list is hidden
        // and adapter stays null.
        if (arrayList.size() > 0) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setVisibility(View.VISIBLE);
            adapter = new RecentOpenFileAdapter(arrayList,getApplicationContext());
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "No History Available", Toast.LENGTH_LONG).show();
        }
    }
    public void setBtnDelete() {
        btnDelete = findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(v -> {
            // Confirmation dialog; only the YES button touches the database.
            AlertDialog.Builder builder = new AlertDialog.Builder(RecentOpenFilesActivity.this);
            builder.setTitle("Remove All Open Recent Files");
            builder.setMessage("Are you sure you want to remove all the files ?");
            builder.setPositiveButton("YES", (dialog, which) -> {
                // After clearing, the rows are reloaded and a new adapter is built on the reloaded
                // list, because the old adapter still refers to the previous list object.
                db.deleteAllRecentFiles();
                arrayList = db.getRecentAlldata();
                adapter.notifyDataSetChanged();
                adapter = new RecentOpenFileAdapter(arrayList,getApplicationContext());
                recyclerView.setAdapter(adapter);
            });
            builder.setNeutralButton("NO", (dialog, which) -> {
                Toast.makeText(getApplicationContext(), "You clicked on NO", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            });

            builder.show();
        });
    }
    private void setDeleteSelected() {
        deleteImage = findViewById(R.id.deleteImage);
        deleteImage.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(RecentOpenFilesActivity.this);
            builder.setTitle("Remove Selected Open Recent Files");
            builder.setMessage("Are you sure you want to remove all the selected files ?");
            builder.setPositiveButton("YES", (dialog, which) -> {
                selectedFiles = new ArrayList<>();
                // Selection state lives in the adapter's static recentViewModels list. Each entry
                // whose isSelected() is true adds its key1.
                for (int i = 0; i < RecentOpenFileAdapter.recentViewModels.size(); i++) {
                    if (RecentOpenFileAdapter.recentViewModels.get(i).isSelected()) {
                        Log.d("getOriginal",""+RecentOpenFileAdapter.recentViewModels.get(i).getKey1());
                        selectedFiles.add(RecentOpenFileAdapter.recentViewModels.get(i).getKey1());
                    }
                }
               deleteSelectedFiles();
            });
            builder.setNeutralButton("NO", (dialog, which) -> {
                Toast.makeText(getApplicationContext(), "You clicked on NO", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            });
            builder.show();
        });
    }

    public void deleteSelectedFiles() {
        // Each pass deletes one key, reloads all rows and rebuilds the adapter, so three selected
        // keys mean three reloads. With no keys the loop body never runs, and the button stays
        // visible with no toast.
        for (int i = 0; i < selectedFiles.size(); i++) {
            deleteImage.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "File Remove", Toast.LENGTH_LONG).show();
            db.deleteRecentFile((selectedFiles.get(i).toString()));
            arrayList = db.getRecentAlldata();
            adapter.notifyDataSetChanged();
            adapter = new RecentOpenFileAdapter(arrayList,getApplicationContext());
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdMobConsent();
    }

    private void AdMobConsent(){
        LoadBannerAd();
    }

    /**
     * Runs from every onResume through AdMobConsent and fills ad_layout with a banner.
     */
    private void LoadBannerAd(){
        RelativeLayout adContainer = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerAd(this, adContainer);
        adContainer.setVisibility(View.VISIBLE);
    }

    private void LoadInterstitialAd(){
        // The success callback ends the screen through BackScreen; the failure callback does
        // nothing.
        interstitialAdManager = new MyInterstitialAdsManager(RecentOpenFilesActivity.this) {
            @Override
            public void onSuccessInterstitialAd() {
                BackScreen();
            }

            @Override
            public void onFailedInterstitialAd() {

            }
        };
    }

    @Override
    public void onBackPressed() {
        // When a manager exists, BackScreen runs only from its success callback.
        // super.onBackPressed below runs on both branches.
        if (interstitialAdManager != null) {
            interstitialAdManager.ShowInterstitialAd(this);
        } else {
            BackScreen();
        }
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    private void BackScreen() {
        // Sets the shared flag in eu_consent_Helper before finishing. overridePendingTransition(0,
        // 0) turns off the exit animation.
        eu_consent_Helper.is_show_open_ad=true;
        finish();
        overridePendingTransition(0, 0);
    }
}
