/*
 * Shows the phrasebook categories next to two language selectors, and opens the chosen category's
 * phrases for that language pair. The two language codes are stored in FastSave under
 * FIRST_LANG_CODE and SEC_LANG_CODE. onCreate seeds defaults, refreshFirstAndSecondLang maps the
 * stored codes onto the supported set in active_phrase_langs, and updateViews, which runs again on
 * every resume, redraws both selectors. Tapping a category parses the bundled JSON phrasebook,
 * picks one phrase set for each language, and passes both as JSON to PhrasesActivity. AdManager
 * gates a banner, a one-time interstitial and the no-ads switch.
 */
package com.calravo.voicecameratranslator.ui.activities.phrases;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.gson.Gson;
import com.calravo.voicecameratranslator.R;
import com.calravo.voicecameratranslator.activity.LanguageActivity;
import com.calravo.voicecameratranslator.adapter.LanguageAdapter;
import com.calravo.voicecameratranslator.model.RecyclerItemClickListener;
import com.calravo.voicecameratranslator.model.phrases.PhraseCategoryData;
import com.calravo.voicecameratranslator.model.phrases.PhraseData;
import com.calravo.voicecameratranslator.model.phrases.PhrasesListData;
import com.calravo.voicecameratranslator.share.LocaleHelper;
import com.calravo.voicecameratranslator.share.MyApplication;
import com.calravo.voicecameratranslator.ui.activities.PremiumActivity;
import com.calravo.voicecameratranslator.ui.activities.base.BaseUpdaterActivity;
import com.calravo.voicecameratranslator.ui.activities.phrases.list.PhraseCategoriesAdapter;
import com.calravo.voicecameratranslator.utils.ad.AdManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class PhraseCategoriesActivity extends BaseUpdaterActivity {
    private PhraseCategoriesAdapter adapter;
    private ImageView ivBack;

    private LinearLayout llFirstLang;
    private TextView tvFirstLang;
    private ImageView ivFirstLang;

    private LinearLayout llSecondLang;
    private TextView tvSecondLang;
    private ImageView ivSecondLang;

    /**
     * These hold the working codes after fallbacks, not the raw stored values; the swap button and
     * the category click handler both read them.
     */
    private String firstLanguage, secondLanguage;
    private RecyclerView rvPhrases;

    @Override
    protected void onResume() {
        super.onResume();
        // SHOW_AD is a static flag, and clearing it right after means the interstitial shows at
        // most once per time the flag is set.
        if(PremiumActivity.SHOW_AD) AdManager.instance.interstitial.showAd(this, null);
        PremiumActivity.SHOW_AD = false;
        // Redraws from storage on every resume, so codes changed while another screen was in front
        // show up on return.
        updateViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onCreate(this);
        setContentView(R.layout.activity_phrase_categories);

        // Defaults depend on the device locale: with "fr" the first code is "fr" and the second is
        // "en"; with "en" they are "en" and "es".
        String userLang = Locale.getDefault().getLanguage();
        String other = "en";
        if(userLang.equals("en")) other = "es";
        // Writing back the stored value, or the default when none exists, seeds the keys on first
        // run without overwriting earlier choices.
        FastSave.getInstance().saveString(MyApplication.FIRST_LANG_CODE, FastSave.getInstance().getString(MyApplication.FIRST_LANG_CODE, userLang));
        FastSave.getInstance().saveString(MyApplication.SEC_LANG_CODE, FastSave.getInstance().getString(MyApplication.SEC_LANG_CODE, other));

        initViews();
        initClicks();
    }

    /**
     * Registered as a field initializer so it exists before the activity starts; on RESULT_OK it
     * rebuilds the screen and passes RESULT_OK on to whoever started this activity.
     */
    ActivityResultLauncher<Intent> premiumLauncher =  registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    initViews();
                    setResult(RESULT_OK);
                }
            });

    private void initViews(){
        // initViews builds a new adapter on every call, so running it again replaces the category
        // list instead of appending to it.
        adapter = new PhraseCategoriesAdapter();
        adapter.setItems(getCategories());

        rvPhrases = findViewById(R.id.rv_phrase_categories);
        rvPhrases.setAdapter(adapter);

        ImageView ivSwap = findViewById(R.id.iv_swap);
        ivSwap.setOnClickListener(view -> {
            //swap languages
            refreshFirstAndSecondLang();
            FastSave.getInstance().saveString(MyApplication.FIRST_LANG_CODE, secondLanguage);
            FastSave.getInstance().saveString(MyApplication.SEC_LANG_CODE, firstLanguage);
            updateViews();
        });
        updateViews();
        addBanner();
    }

    private void updateViews(){
        refreshFirstAndSecondLang();

        initFirstLang();
        initSecondLang();
    }

    private void refreshFirstAndSecondLang(){
        // Only the fields change here; FastSave keeps its values until a swap writes them back.
        ArrayList<String> localeArray = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.active_phrase_langs)));
        firstLanguage = FastSave.getInstance().getString(MyApplication.FIRST_LANG_CODE, "en");
        secondLanguage = FastSave.getInstance().getString(MyApplication.SEC_LANG_CODE, "hi");

        // An unsupported first code becomes "hi" if the second is "en", and "en" otherwise.
        // Example: stored "xx" and "en" give "hi" and "en".
        if(localeArray.contains(firstLanguage) || secondLanguage.equals("en")){
            if(!localeArray.contains(firstLanguage)) firstLanguage = "hi";
        }else {
            firstLanguage = "en";
        }

        // The second code is resolved against the already adjusted first code. Example: stored
        // "xx" and "yy", both unsupported, give first "en" and then second "hi", because first is
        // not "hi".
        if(localeArray.contains(secondLanguage) || firstLanguage.equals("hi")){
            if(!localeArray.contains(secondLanguage)) secondLanguage = "en";
        }else {
            secondLanguage = "hi";
        }
    }

    /**
     * Looks up the views and attaches the click listener again on every call, which updateViews
     * triggers on each resume.
     */
    private void initFirstLang(){
        llFirstLang = findViewById(R.id.ll_first_lang);
        llFirstLang.setOnClickListener(view -> {
            MyApplication.getInstance().checkAndShowAd(this);
            // Set to 1 here and to 2 in initSecondLang, so the same LanguageActivity screen can
            // tell which slot was tapped.
            MyApplication.selected_lang_pos = 1;
            Intent intent = new Intent(PhraseCategoriesActivity.this, LanguageActivity.class);
            intent.putExtra("phrases", true);
            startActivity(intent);
        });

        tvFirstLang = findViewById(R.id.txt_first_lang);
        tvFirstLang.setText(getLanguageName(firstLanguage));

        ivFirstLang = findViewById(R.id.iv_first_lang);
        try{
            // The flag drawable is found by name as "flag_" plus the filtered code; if the lookup
            // throws, the catch leaves the image as it was.
            int image = LanguageAdapter.getImage(this, "flag_" + LanguageAdapter.getFilteredIconName(firstLanguage));
            ivFirstLang.setImageResource(image);
        }catch (Exception e){ }
    }

    /**
     * Same as initFirstLang, but for the second slot, with selected_lang_pos set to 2.
     */
    private void initSecondLang(){
        llSecondLang = findViewById(R.id.ll_second_lang);
        llSecondLang.setOnClickListener(view -> {
            MyApplication.getInstance().checkAndShowAd(this);
            MyApplication.selected_lang_pos = 2;
            Intent intent = new Intent(PhraseCategoriesActivity.this, LanguageActivity.class);
            intent.putExtra("phrases", true);
            startActivity(intent);
        });

        tvSecondLang = findViewById(R.id.txt_second_lang);
        tvSecondLang.setText(getLanguageName(secondLanguage));

        ivSecondLang = findViewById(R.id.iv_second_lang);
        try{
            int image = LanguageAdapter.getImage(this, "flag_" + LanguageAdapter.getFilteredIconName(secondLanguage));
            ivSecondLang.setImageResource(image);
        }catch (Exception e){ }
    }

    private void initClicks(){
        ivBack = findViewById(R.id.back);
        ivBack.setOnClickListener(view -> finish());

        SwitchCompat sw = findViewById(R.id.noAdsSwitch);
        // Checked means ads are on, that is, the user is not premium.
        sw.setChecked(!AdManager.instance.isPremium());
        sw.setOnClickListener(view -> {
            // The switch cannot be toggled directly: a non-premium user stays checked and is sent
            // to PremiumActivity, and a premium user is forced back to unchecked.
            if(!AdManager.instance.isPremium()) {
                sw.setChecked(true);
                Intent intent = new Intent(this, PremiumActivity.class);
                startActivity(intent);
            }
            else sw.setChecked(false);
        });

        rvPhrases.addOnItemTouchListener(
                new RecyclerItemClickListener(this, rvPhrases, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // position indexes a freshly built getCategories list, whose order matches
                        // the adapter's items.
                        PhraseCategoryData categoryData = getCategories().get(position);
                        List<PhraseData> categoryList = new ArrayList<>();
                        // Each id from getCategories maps to one list in the parsed phrasebook; an
                        // id with no case leaves the empty list.
                        switch (categoryData.id) {
                            case 1:     //shop
                                categoryList = getList().phrasesShop;
                                break;
                            case 2:     //travel
                                categoryList = getList().phrasesTravel;
                                break;
                            case 3:     //health
                                categoryList = getList().phrasesHealth;
                                break;
                            case 4:     //hotels
                                categoryList = getList().phrasesHotels;
                                break;
                            case 5:     //cafe
                                categoryList = getList().phrasesCafeAndRestaurant;
                                break;
                            case 6:     //talk
                                categoryList = getList().phrasesTalk;
                                break;
                            case 7:     //money
                                categoryList = getList().phrasesMoney;
                                break;
                            case 8:     //help
                                categoryList = getList().phrasesHelp;
                                break;
                            case 9:     //car
                                categoryList = getList().phrasesCars;
                                break;
                            case 10:     //colors
                                categoryList = getList().phrasesColors;
                                break;
                            case 11:     //signs
                                categoryList = getList().phrasesSigns;
                                break;
                            case 12:     //numbers
                                categoryList = getList().phrasesNumbers;
                                break;
                            case 13:     //time_date
                                categoryList = getList().phrasesTimeAndDate;
                                break;
                            case 14:     //month
                                categoryList = getList().phrasesMonths;
                                break;
                        }

                        PhraseData orgInfo = null, transInfo = null;
                        String firstCode = firstLanguage;
                        String secondCode = secondLanguage;
                        // If a code appears more than once in the list, the last match wins.
                        for (int i = 0; i < categoryList.size(); i++) {
                            if (categoryList.get(i).langCode.equals(firstCode)) orgInfo = categoryList.get(i);
                            if (categoryList.get(i).langCode.equals(secondCode))transInfo = categoryList.get(i);
                        }
                        // When a code has no entry, fixed positions are used instead: index 0 for
                        // the origin and index 16 for the translation.
                        if(orgInfo == null) orgInfo = categoryList.get(0);
                        if(transInfo == null) transInfo = categoryList.get(16);

                        Intent intent = new Intent(PhraseCategoriesActivity.this, PhrasesActivity.class);
                        intent.putExtra("title", getString(categoryData.textRes));
                        // Both phrase sets travel as Gson JSON strings rather than as Parcelable
                        // objects.
                        intent.putExtra("origin_data", new Gson().toJson(orgInfo));
                        intent.putExtra("translation_data", new Gson().toJson(transInfo));
                        startActivity(intent);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                })
        );
    }

    /**
     * The ids 1 to 14 are the keys for the switch in the click handler, so changing an id or its
     * order here changes which list a row opens.
     */
    public List<PhraseCategoryData> getCategories(){
        List<PhraseCategoryData> categories = new ArrayList<>();
        categories.add(new PhraseCategoryData(1, R.string.phrase_shop, R.drawable.ic_phrase_shopping));
        categories.add(new PhraseCategoryData(2, R.string.phrase_travel, R.drawable.ic_phrase_travel));
        categories.add(new PhraseCategoryData(3, R.string.phrase_health, R.drawable.ic_phrase_health));
        categories.add(new PhraseCategoryData(4, R.string.phrase_hotel, R.drawable.ic_phrase_hotel));

        categories.add(new PhraseCategoryData(5, R.string.phrase_cafe, R.drawable.ic_phrase_cafe));
        categories.add(new PhraseCategoryData(6, R.string.phrase_talk, R.drawable.ic_phrase_talk));
        categories.add(new PhraseCategoryData(7, R.string.phrase_money, R.drawable.ic_phrase_money));
        categories.add(new PhraseCategoryData(8, R.string.phrase_help, R.drawable.ic_phrase_help));

        categories.add(new PhraseCategoryData(9, R.string.phrase_car, R.drawable.ic_phrase_car));
        categories.add(new PhraseCategoryData(10, R.string.phrase_colors, R.drawable.ic_phrase_colors));
        categories.add(new PhraseCategoryData(11, R.string.phrase_signs, R.drawable.ic_phrase_signs));
        categories.add(new PhraseCategoryData(12, R.string.phrase_numbers, R.drawable.ic_phrase_numbers));

        categories.add(new PhraseCategoryData(13, R.string.phrase_date, R.drawable.ic_phrase_date));
        categories.add(new PhraseCategoryData(14, R.string.phrase_monts, R.drawable.ic_phrase_mont));

        return categories;
    }

    /**
     * Every call reads and parses the asset again. If loadJSONFile returns null, Gson's fromJson
     * returns null too.
     */
    public PhrasesListData getList(){
        Gson gson = new Gson();
        String jsonString = loadJSONFile();
        PhrasesListData dataList = gson.fromJson(jsonString, PhrasesListData.class);
        return dataList;
    }

    public String loadJSONFile(){
        String json = null;
        try {
            // Reads the whole asset in one read into a buffer sized by available(), then decodes
            // it as UTF-8; on IOException the method returns null.
            InputStream file = getAssets().open("phrases/data-base-phrasebook.json");
            int size = file.available();
            byte[] buffer = new byte[size];
            file.read(buffer);
            file.close();
            json = new String(buffer, StandardCharsets.UTF_8);

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }


    /**
     * language_code and language_name are parallel arrays matched by index; a code that is not
     * found, including null, gives "English".
     */
    private String getLanguageName(String langCode) {
        String languageName = "English";
        String[] language_name_list = getResources().getStringArray(R.array.language_name);
        String[] language_code_list = getResources().getStringArray(R.array.language_code);
        for (int i = 0; i < language_code_list.length; i++) {
            if (Objects.equals(language_code_list[i], langCode)) {
                languageName = language_name_list[i];
                break;
            }
        }
        return languageName;
    }

    public void addBanner() {
        final View layoutViewAdd = findViewById(R.id.layoutViewAdd);
        // When AdManager reports no ads, the container is hidden and no AdView is created.
        if (!AdManager.instance.isAdAvailable()){
            layoutViewAdd.setVisibility(View.GONE);
            return;
        }

        final AdView adView = new AdView(this);
        String bannerId = getResources().getString(R.string.banner_id);
        adView.setAdUnitId(bannerId);

        final LinearLayout adContainer = findViewById(R.id.layoutViewAdd);
        // Clearing the container first keeps repeated calls, such as initViews after a premium
        // result, from stacking several banners.
        adContainer.removeAllViews();
        adContainer.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        // These device IDs are set as test devices in the global MobileAds configuration before
        // the request is sent.
        List<String> testDeviceIds = Arrays.asList("B3EEABB8EE11C2BE770B684D95219ECB", "28A99DFB298BBC5377501E1C5A90E2EE",
                "3C5740EB2F36FB5F0FEFA773607D27CE", "79E8DED973BDF7477739501E228D88E1");
        RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(requestConfiguration);

        // The size and unit id must be set before loadAd; the container is shown only after a load
        // succeeds and is hidden on failure.
        adView.setAdSize(getAdSize());
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                layoutViewAdd.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                layoutViewAdd.setVisibility(View.VISIBLE);
            }
        });
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The width in dp is pixels divided by density, truncated: 1080 px at density 2.625 gives
        // 411 dp, which the adaptive banner uses for the current orientation.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
