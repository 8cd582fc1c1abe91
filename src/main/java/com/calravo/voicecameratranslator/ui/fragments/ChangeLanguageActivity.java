/*
 * Lists the languages available for the app's interface, lets the user filter them by typing and,
 * on a tap, stores the choice and rebuilds the app in that locale. The list comes from the
 * language_name and language_code resource arrays, keeping only codes in active_langs. It is
 * handed to LanguageAdapter together with the recent picks and the current language saved with
 * FastSave. A tap updates the recent list and APP_LANGUAGE, shows an interstitial and, once the ad
 * reports back, switches the locale and restarts from MainActivity. Non-premium users also see an
 * adaptive banner.
 */
package com.calravo.voicecameratranslator.ui.fragments;

import android.app.Activity;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.calravo.voicecameratranslator.R;
import com.calravo.voicecameratranslator.adapter.LanguageAdapter;
import com.calravo.voicecameratranslator.model.LangData;
import com.calravo.voicecameratranslator.model.RecyclerItemClickListener;
import com.calravo.voicecameratranslator.share.LocaleHelper;
import com.calravo.voicecameratranslator.share.MyApplication;
import com.calravo.voicecameratranslator.ui.activities.MainActivity;
import com.calravo.voicecameratranslator.ui.activities.PremiumActivity;
import com.calravo.voicecameratranslator.ui.activities.base.BaseUpdaterActivity;
import com.calravo.voicecameratranslator.utils.ad.AdManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class ChangeLanguageActivity extends BaseUpdaterActivity {
    RecyclerView mRecyclerview;
    RecyclerView recyclerView;
    String[] langList;
    String[] langCodeList;
    ArrayList<LangData> list = new ArrayList<>();
    LanguageAdapter mRecyclerViewAdapter;

    private EditText etSearch;
    private ImageView ivClearEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onCreate(this);

        setContentView(R.layout.activity_change_language);
        // Premium users get no banner, and its container is hidden; others get a banner loaded
        // into it.
        if (!AdManager.instance.isPremium()) {
            addBanner(this);
        }else {
            findViewById(R.id.layoutViewAdd).setVisibility(View.GONE);
        }
        initViews(this);
    }

    @Override
    public void onBackPressed() {
        // Static flag shared with HomeScreen, which sets it to true before launching a screen
        // through premiumLauncher; leaving this screen by back clears it.
        PremiumActivity.SHOW_AD = false;
        super.onBackPressed();
    }

    private void initViews(Activity activity) {
        mRecyclerview = activity.findViewById(R.id.rv_lang);
        etSearch = activity.findViewById(R.id.et_search);
        ivClearEdt = activity.findViewById(R.id.iv_clear_edt);
        mRecyclerview.hasFixedSize();
        mRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        ImageView img_back = activity.findViewById(R.id.img_back);

        img_back.setOnClickListener(view -> onBackPressed());
        ivClearEdt.setOnClickListener(v -> {
            // Clearing the text fires the watcher below, which hides this button and resets the
            // filter with an empty query.
            etSearch.setText("");
            etSearch.clearFocus();

        });

        langList = getResources().getStringArray(R.array.language_name);
        langCodeList = getResources().getStringArray(R.array.language_code);

        ArrayList<String> activeLangList = new ArrayList<>();

        String[] active_langs = getResources().getStringArray(R.array.active_langs);
        for(String langCode: active_langs){
            activeLangList.add(langCode);
        }

        if(langList!=null){
            list.clear();
            // The outer loop follows language_name order, so the shown order comes from that
            // array, not from active_langs; names and codes are paired by index, so the two arrays
            // must line up.
            for(int m=0;m<langList.length;m++){
                for(int n=0;n<activeLangList.size();n++){
                    if(langCodeList[m].equals(activeLangList.get(n))){
                        addData(langList[m], langCodeList[m]);
                    }
                }
            }
        }
        // Recent picks are stored as a list of LangData; when none are saved yet, an empty list is
        // used instead of null.
        List<LangData> recent = FastSave.getInstance().getObjectsList(MyApplication.RECENT_LANG_ITEMS, LangData.class);
        if (recent==null){
            recent = new ArrayList<>();
        }

        String systemLanguage = Locale.getDefault().getLanguage();
        // A saved APP_LANGUAGE value overrides the device's language.
        systemLanguage = FastSave.getInstance().getString(MyApplication.APP_LANGUAGE,systemLanguage);
        mRecyclerViewAdapter = new LanguageAdapter(this, list,recent,systemLanguage);
        mRecyclerview.setAdapter(mRecyclerViewAdapter);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() >0 ){
                    ivClearEdt.setVisibility(View.VISIBLE);
                }else{
                    ivClearEdt.setVisibility(View.GONE);
                }
                // Each change, including clearing, runs the adapter's filter again with the full
                // current text.
                mRecyclerViewAdapter.filter(editable.toString());
            }
        });

        mRecyclerview.addOnItemTouchListener(
                new RecyclerItemClickListener(this, mRecyclerview ,new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {

                        // The item comes from the adapter by position, not from list.
                        LangData item = mRecyclerViewAdapter.getItemByPosition(position);

                        // Keeps a most-recent-first list of up to four picks: the tapped language
                        // is removed if present, inserted at the front, and a fifth entry is
                        // dropped. For example, [fr, de, es, it] with ja tapped becomes [ja, fr,
                        // de, es, it], and removing index 4 leaves [ja, fr, de, es]; tapping de
                        // instead gives [de, fr, es, it].
                        List<LangData> oldItems = FastSave.getInstance().getObjectsList(MyApplication.RECENT_LANG_ITEMS, LangData.class);
                        if (oldItems!=null){

                            for (int i=0 ; i < oldItems.size() ; i++){
                                LangData old = oldItems.get(i);
                                if (Objects.equals(old.getmLangCode(), item.getmLangCode()))
                                    oldItems.remove(i);
                            }

                            if (oldItems.size() > 0)
                                oldItems.add(0,item);
                            else
                                oldItems.add(item);

                            if (oldItems.size() > 4)
                                oldItems.remove(4);


                        }else{
                            // The first pick ever starts a new list.
                            oldItems = new ArrayList<>();
                            oldItems.add(item);
                        }

                        // Both values are saved before the ad is shown, so they are stored
                        // whatever the ad outcome.
                        FastSave.getInstance().saveObjectsList(MyApplication.RECENT_LANG_ITEMS,oldItems);
                        FastSave.getInstance().saveString(MyApplication.APP_LANGUAGE,item.getmLangCode());

                        // The locale switch runs once the interstitial reports back, whatever the
                        // value of completed.
                        AdManager.instance.interstitial.showAd(ChangeLanguageActivity.this, completed -> {
                            updateLocale(item);
                        });
                    }

                    @Override public void onItemLongClick(View view, int position) {
                    }
                })
        );
    }

    /**
     * Applies the code as the JVM default locale and to this activity's resources, then through
     * LocaleHelper. finishAffinity then closes this activity and those below it in the task, and a
     * new stack rooted at MainActivity is started, so the screens are recreated in the new
     * language.
     */
    private void updateLocale(LangData item){
        Locale local = new Locale(item.getmLangCode());
        Locale.setDefault(local);
        Configuration config = new Configuration();
        config.setLocale(local);
        getResources().updateConfiguration(config, null);

        LocaleHelper.setLocale(this,item.getmLangCode());

        finishAffinity();
        TaskStackBuilder.create(this)
                .addNextIntent(new Intent(ChangeLanguageActivity.this, MainActivity.class))
                .startActivities();

    }

    private void addData(String name, String code){
        LangData langData = new LangData();
        langData.setmLang(name);
        langData.setmLangCode(code);
        list.add(langData);
    }

    public void addBanner(Activity activity) {
        // The banner takes its ad unit from banner_id and is added to the container. The test
        // device ids are set globally on MobileAds before the request is loaded, and the size
        // comes from getAdSize.
        AdView adView = new AdView(this);

        View adContainer = findViewById(R.id.layoutViewAdd);
        adView.setAdUnitId(getResources().getString(R.string.banner_id));
        ((LinearLayout) adContainer).addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        List<String> testDeviceIds = Arrays.asList("B3EEABB8EE11C2BE770B684D95219ECB",
                "28373E4CC308EDBD5C5D39795CD4956A",
                "3C5740EB2F36FB5F0FEFA773607D27CE",
                "79E8DED973BDF7477739501E228D88E1");
        RequestConfiguration configuration = new
                RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
        adView.setAdSize(getAdSize());
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {


            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                // A failed load hides the container so no empty space is left; a later successful
                // load shows it again.
                adContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                super.onAdLoaded();
                adContainer.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Adaptive banner width in dp for the current orientation: the screen width in pixels divided
     * by density. For example, 1080 px at density 2.75 gives 392.7, which is truncated to 392 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

}
