/*
 * Shows the saved translation history from the local database as a list, and lets the user open an
 * entry in TranslatorActivity, delete one entry, or delete all entries, with banner and
 * interstitial ads unless the user is premium. initViews builds the whole screen. It runs from
 * onCreate, again when the premium launcher returns RESULT_OK, and again after delete-all, so each
 * run reloads the rows and installs a new adapter. The static PremiumActivity.SHOW_AD flag is
 * shared with other screens: onResume shows an interstitial when it is set and then clears it, and
 * opening an item or going back also clears it.
 */
package com.calravo.voicecameratranslator.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.calravo.voicecameratranslator.R;
import com.calravo.voicecameratranslator.adapter.HistoryAdapter;
import com.calravo.voicecameratranslator.local.AppDatabase;
import com.calravo.voicecameratranslator.model.HistoryData;
import com.calravo.voicecameratranslator.share.DisplayMetricsHandler;
import com.calravo.voicecameratranslator.share.LocaleHelper;
import com.calravo.voicecameratranslator.ui.activities.PremiumActivity;
import com.calravo.voicecameratranslator.ui.activities.TranslatorActivity;
import com.calravo.voicecameratranslator.ui.activities.base.BaseUpdaterActivity;
import com.calravo.voicecameratranslator.utils.ad.AdManager;

import java.util.Arrays;
import java.util.List;

public class HistoryActivity extends BaseUpdaterActivity {

    public static final String TAG = "HISTORY";
    RecyclerView mRecyclerview;
    HistoryAdapter mRecyclerViewAdapter;
    TextView txt_empty;
    AppDatabase appDatabase;

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared right after this check, so a single setting of SHOW_AD produces at
        // most one interstitial, on the next resume.
        if (PremiumActivity.SHOW_AD) {
            AdManager.instance
                    .interstitial
                    .showAd(this, null);
        }

        PremiumActivity.SHOW_AD = false;
    }

    /**
     * Returns true only when an active network exists and is connected or connecting; a null
     * NetworkInfo or any thrown exception yields false.
     */
    private boolean is_online() {

        boolean connected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nInfo = cm.getActiveNetworkInfo();
            connected = nInfo != null && nInfo.isConnectedOrConnecting();
            return connected;
        } catch (Exception e) {
            return false;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onCreate(this);
        setContentView(R.layout.activity_history);

        initViews();
    }

    /**
     * The launcher is created as a field initializer, so it is registered before the activity
     * starts, as registerForActivityResult requires; on RESULT_OK the screen is rebuilt and
     * RESULT_OK is passed on to whoever started this activity.
     */
    ActivityResultLauncher<Intent> premiumLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            initViews();
                            setResult(Activity.RESULT_OK);
                        }
                    });

    private void initViews() {
        appDatabase = AppDatabase.getDatabase(HistoryActivity.this);
        TextView title = findViewById(R.id.title);
        title.setText(getResources().getString(R.string.history));

        // The switch shows checked while ads are active, meaning the user is not premium.
        findViewById(R.id.noAdsLayout).setVisibility(View.VISIBLE);
        ((Switch) findViewById(R.id.noAds)).setChecked(!AdManager.instance.isPremium());

        Switch noAds = findViewById(R.id.noAds);
        // A premium user's tap leaves the switch unchecked; otherwise it is forced back to checked
        // and PremiumActivity opens, so the switch changes only through the premium state.
        noAds.setOnClickListener(v -> {
            if (AdManager.instance.isPremium()) {
                noAds.setChecked(false);
            } else {
                noAds.setChecked(true);
                startActivity(new Intent(this, PremiumActivity.class));
            }
        });

        findViewById(R.id.iv_delete).setOnClickListener(v -> {
            initDeleteAllDialog();
        });

        // The banner is requested only when the ad manager reports ads available; otherwise the
        // container is hidden and takes no space.
        if (AdManager.instance.isAdAvailable()) {
            addBanner();
        } else {
            findViewById(R.id.layoutViewAdd).setVisibility(View.GONE);
        }
        mRecyclerview = findViewById(R.id.rv_historylist);
        txt_empty = findViewById(R.id.txt_empty);
        mRecyclerview.setHasFixedSize(true);
        mRecyclerview.setLayoutManager(new LinearLayoutManager(this));

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        is_online();

        // This one list object is shared by the adapter and the delete callback below, so removing
        // from it changes what the adapter holds.
        List<HistoryData> items = appDatabase.historyDao().getAll();
        HistoryAdapter historyAdapter = new HistoryAdapter(HistoryActivity.this, items);
        historyAdapter.setListener(new HistoryAdapter.HistoryListener() {
            @Override
            public void onItemDelete(HistoryData item, int pos) {
                // The row is removed from the in-memory list by position, the adapter gets the
                // list again, and then the database row is deleted by uid, keeping screen and
                // storage in step; a pos outside the list throws IndexOutOfBoundsException before
                // the database delete runs.
                items.remove(pos);
                historyAdapter.setData(items);
                appDatabase.historyDao().delete(item.uid);
            }

            @Override
            public void onItemClick(String text, int uid) {
                // The entry's text and uid travel as extras with "taal" fixed to "1"; SHOW_AD is
                // cleared so that coming back from the translator does not trigger an interstitial
                // in onResume.
                Intent intent = new Intent(HistoryActivity.this, TranslatorActivity.class);
                intent.putExtra("text1", text);
                intent.putExtra("taal", "1");
                intent.putExtra("uid", uid);
                PremiumActivity.SHOW_AD = false;
                startActivity(intent);

            }
        });
        mRecyclerViewAdapter = historyAdapter;
        mRecyclerview.setAdapter(mRecyclerViewAdapter);
        // The empty-state label is chosen from the item count at the moment initViews runs.
        if (mRecyclerViewAdapter.getItemCount() > 0) {
            txt_empty.setVisibility(View.GONE);

        } else {
            txt_empty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        PremiumActivity.SHOW_AD = false;
        super.onBackPressed();
    }

    public void addBanner() {
        // Creates the banner ad view and places it in the ad container.
        final AdView adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.banner_id));
        final View adContainer = findViewById(R.id.layoutViewAdd);
        ((LinearLayout) adContainer).removeAllViews();
        ((LinearLayout) adContainer).addView(adView);

        // Initiate a generic request to load it with an ad.

        AdRequest adRequest = new AdRequest.Builder().build();
        // The test-device list is applied globally through MobileAds before the load request, so
        // requests from these devices are served as test ads.
        List<String> testDeviceIds = Arrays.asList(
                "B3EEABB8EE11C2BE770B684D95219ECB",
                "28373E4CC308EDBD5C5D39795CD4956A",
                "3C5740EB2F36FB5F0FEFA773607D27CE",
                "79E8DED973BDF7477739501E228D88E1");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

        // The size is set before loadAd, since an AdView needs its size before it can load.
        adView.setAdSize(getAdSize());
        adView.loadAd(adRequest);
        // A failed load hides the ad container and a successful load shows it, so the space
        // appears only when there is an ad.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.i(TAG, "onAdFailedToLoad: " + loadAdError.getMessage());
                adContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.i(TAG, "onAdLoaded: success");
                adContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds a confirmation dialog without a title; it can be dismissed with back but not by
     * touching outside it.
     */
    public void initDeleteAllDialog() {
        final Dialog dialog = new Dialog(HistoryActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_all);

        Window window = dialog.getWindow();
        // The width is the screen width minus 50 pixels, for example 1080 gives 1030, and the
        // height wraps the content; this is applied after setContentView so the inflated layout is
        // sized.
        window.setLayout(DisplayMetricsHandler.getScreenWidth() - 50, LinearLayout.LayoutParams.WRAP_CONTENT);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();


        Button btn_yes = dialog.findViewById(R.id.btn_yes);
        Button btn_not = dialog.findViewById(R.id.btn_not);
        btn_not.setOnClickListener(v -> dialog.dismiss());
        btn_yes.setOnClickListener(v -> {
            // After all rows are deleted, initViews rebuilds the list from the now-empty table so
            // the empty-state label shows, and then an interstitial is shown.
            appDatabase.historyDao().deleteAll();
            dialog.dismiss();
            initViews();
            AdManager.instance.interstitial.showAd(HistoryActivity.this, null);
        });
    }

    /**
     * The adaptive banner width is in dp, that is, pixels divided by density and truncated, for
     * example 1080 px at density 2.75 gives 392.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
