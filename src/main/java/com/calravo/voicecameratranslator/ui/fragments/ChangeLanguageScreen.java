/*
 * Builds a searchable list of the app's languages and switches the app language when one is
 * tapped. Names and codes come from two parallel string-array resources, and only codes also
 * listed in active_langs are kept in the adapter's backing list. A tap saves the code with
 * FastSave, applies it as the locale, then finishes and restarts the host activity so its UI is
 * rebuilt. Users without the stored premium flag also get an adaptive banner ad sized to the
 * screen width.
 */
package com.calravo.voicecameratranslator.ui.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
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
import com.calravo.voicecameratranslator.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ChangeLanguageScreen extends BaseFragment {

    /**
     * langList and langCodeList are read as parallel arrays: the name at index i belongs to the
     * code at index i, so langCodeList must be at least as long as langList.
     */
    String[] langList;
    String[] langCodeList;
    RecyclerView mRecyclerview;
    LanguageAdapter mRecyclerViewAdapter;
    private SearchView et_search;
    /**
     * Backing list handed to the adapter; item taps read from it by the tapped position.
     */
    ArrayList<LangData> dataClassArrayList = new ArrayList<>();
    RecyclerView recyclerView;
    public ChangeLanguageScreen() {
        super(R.layout.screen_change_language);
    }

    @Override
    protected void initialize(View v) {
        // The premium flag defaults to false, so a user with no stored value sees the banner;
        // premium users get the ad container hidden instead.
        if (!FastSave.getInstance().getBoolean(MyApplication.PREMIUM_USER, false)) {
            addBanner(v);
        }else {
            v.findViewById(R.id.layoutViewAdd).setVisibility(View.GONE);
        }
        initViews(v);
    }

    private void initViews(View v) {

        mRecyclerview = v.findViewById(R.id.rv_lang);
        et_search = v.findViewById(R.id.et_search);
        mRecyclerview.hasFixedSize();
        mRecyclerview.setLayoutManager(new LinearLayoutManager(requireContext()));
        ImageView iconBack = v.findViewById(R.id.img_back);
        iconBack.setOnClickListener(view -> requireActivity().onBackPressed());
        ImageView searchIcon = et_search.findViewById(R.id.search_button);
        ImageView searchCloseIcon = et_search.findViewById(R.id.search_close_btn);
        ImageView searchPlateIcon = et_search.findViewById(R.id.search_voice_btn);
        ImageView searchIcon2 = et_search.findViewById(R.id.search_mag_icon);
        SearchView.SearchAutoComplete searchAutoComplete = et_search.findViewById(R.id.search_src_text);
        searchAutoComplete.setHintTextColor(getResources().getColor(R.color.title_color));
        searchAutoComplete.setTextColor(getResources().getColor(R.color.title_color));
        searchAutoComplete.setBackgroundColor(getResources().getColor(R.color.transparant));
        // Loaded here rather than at construction because getResources needs the fragment to be
        // attached.
        langList = getResources().getStringArray(R.array.language_name);
        langCodeList = getResources().getStringArray(R.array.language_code);
        ArrayList<String> activeLangList=new ArrayList<>();
        String activeLangs[]=getResources().getStringArray(R.array.active_langs);
        for (String langCode:activeLangs) {
            activeLangList.add(langCode);
        }
        if (langList != null) {
            // Cleared first so running initViews again does not append a second copy of every
            // language.
            dataClassArrayList.clear();
            // Keeps language_name order and adds a language once for each matching entry in
            // active_langs. For example, if 5 names exist and active_langs lists 2 of their codes,
            // the list gets 2 items; a code listed twice would be added twice.
            for (int i = 0; i < langList.length; i++) {
                for (int j=0; j<activeLangList.size(); j++){
                if (langCodeList[i].equals(activeLangList.get(j)))
                addData(langList[i], langCodeList[i]);
                }
            }
        }
        mRecyclerViewAdapter = new LanguageAdapter(requireContext(), dataClassArrayList);
        mRecyclerview.setAdapter(mRecyclerViewAdapter);
        et_search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning false leaves submit handling to the SearchView's default behaviour.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Both branches pass the current query to the adapter's filter, so filtering runs
                // even when the list is empty.
                if (mRecyclerViewAdapter.getItemCount() > 0) {
                    mRecyclerViewAdapter.filter(newText.toString());
                } else {
                    mRecyclerViewAdapter.filter(newText.toString());
                }
                return false;
            }
        });

        mRecyclerview.addOnItemTouchListener(new RecyclerItemClickListener(requireContext(), mRecyclerview, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                LangData mListObject = dataClassArrayList.get(position);
                // Saved before the restart so the choice persists across launches.
                FastSave.getInstance().saveString(MyApplication.APP_LANGUAGE, mListObject.getmLangCode());
                // Sets the process-wide default locale and pushes a fresh Configuration carrying
                // only that locale into the current resources.
                Locale locale = new Locale(mListObject.getmLangCode());
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                // Configuration.setLocale exists only from API 17, so older devices skip it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    config.setLocale(locale);
                }
                requireContext().getResources().updateConfiguration(config, null);
                LocaleHelper.setLocale(requireContext(), mListObject.getmLangCode());
                // Reuses the intent that started the activity; finishing and restarting it
                // inflates every screen again under the new locale.
                Intent refresh = requireActivity().getIntent();
                requireActivity().finish();
                startActivity(refresh);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

    }


    private void addData(String name, String code) {
        LangData mData = new LangData();
        mData.setmLang(name);
        mData.setmLangCode(code);
        dataClassArrayList.add(mData);
    }

    /**
     * Creates the AdView in code and adds it to layoutViewAdd, which must be a LinearLayout for
     * the cast to succeed.
     */
    public void addBanner(View v) {
        AdView adView = new AdView(requireContext());
        View mAdViewLayout = v.findViewById(R.id.layoutViewAdd);
        adView.setAdUnitId(getResources().getString(R.string.banner_id));
        ((LinearLayout) mAdViewLayout).addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();

//test mode
        List<String> testDeviceIds = Arrays.asList("B3EEABB8EE11C2BE770B684D95219ECB", "28A99DFB298BBC5377501E1C5A90E2EE", "3C61AA36003C407DBAE9DF4532246C29", "79B8E876A8F384F41C9E69420F0BDC81");
        // Registers these IDs globally through MobileAds, so the setting applies to every later ad
        // request in the process, not just this banner.
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

        // The size must be set before loadAd is called.
        adView.setAdSize(getAdSize());
        adView.loadAd(adRequest);
        // The container's visibility follows the ad's outcome: shown when an ad loads, removed
        // from layout when loading fails.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                mAdViewLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdViewLayout.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Converts the display width from pixels to density-independent pixels for the adaptive
     * banner. For example, 1080 px at density 2.625 gives 411.4, truncated to 411 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Returns a banner size that is anchored to the screen edge and fitted to that width in
        // the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(requireContext(), adWidth);
    }

}
