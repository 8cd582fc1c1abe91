/*
 * Runs a two-language translator screen. Text can come from typing, a share intent, the
 * process-text action, a history row, saved state or speech recognition. TranslatorExecution sends
 * it through LangJsonParser on a background task and hands the result to showOutput, which
 * displays it and appends it to a JSON history in SharedPreferences. The two language codes live
 * in FastSave under FIRST_LANG_CODE and SEC_LANG_CODE; swap, convert, onResume and
 * onActivityResult re-scan the language_code array to refresh speech_lag1, speech_lag2 and the
 * labels. currentLangIndex (0 or 1) sets the direction, and TranslationChunkThread instances read
 * results aloud through the shared mediaPlayer field.
 */
package com.calravo.voicecameratranslator.ui.activites;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calravo.voicecameratranslator.R;
import com.calravo.voicecameratranslator.activity.LanguageActivity;
import com.calravo.voicecameratranslator.activity.MyBaseAdapter;
import com.calravo.voicecameratranslator.local.AppDatabase;
import com.calravo.voicecameratranslator.model.HistoryData;
import com.calravo.voicecameratranslator.model.SearchData;
import com.calravo.voicecameratranslator.share.LocaleHelper;
import com.calravo.voicecameratranslator.share.MyApplication;
import com.calravo.voicecameratranslator.speak.CustomClass;
import com.calravo.voicecameratranslator.trans.LangJsonParser;
import com.calravo.voicecameratranslator.trans.Language;
import com.calravo.voicecameratranslator.trans.ListData;
import com.calravo.voicecameratranslator.trans.PreferenceTranslator;
import com.calravo.voicecameratranslator.trans.TransUtils;
import com.calravo.voicecameratranslator.ui.AdsHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

public class TranslatorActivity extends AppCompatActivity {

    public static Context appContext;
    private TranslatorExecution translatorTask;

    /**
     * Static, so code outside the instance can reach it; each init call reassigns it to the
     * current layout's view, so it holds the view of the most recently initialized instance.
     */
    public static EditText et_input;
    FrameLayout layoutAd;

    ImageView fab_copy,fab_share,fab_speak1,fab_speak2,fab_remove_paste,fab_voice;

    /**
     * Besides the displayed text, its tag holds the raw output with the "\n\n###dict" marker when
     * a dictionary section was shown; onSaveInstanceState and readTexts prefer the tag over the
     * text.
     */
    public static TextView et_output;
    ProgressBar progressbar;

    /**
     * 0 translates from speech_lag1 to speech_lag2 and 1 the reverse; useFirstLangAndTranslate and
     * useSecondLangAndTranslate set it and store it through PreferenceTranslator.
     */
    int currentLangIndex ;

    /**
     * Set just before speak or VoiceInput; onActivityResult compares it with speech_lag1 to choose
     * the translation direction after speech input.
     */
    public String selected_lang;
    TextView txt_first_lang,txt_second_lang,txtrlang,txtslang;
    int count = 0;
    /**
     * Language codes for the first and second side, copied from FastSave whenever the code list is
     * scanned.
     */
    String speech_lag1,speech_lag2;
    LinearLayout rel_first_lang,rel_second_lang;
    LinearLayout layoutSpeaker2;
    ImageView img_swap,iv_convert;
    InputMethodManager input_manager;
    /**
     * Parallel arrays: the name at index i belongs to the code at index i, so a code's position
     * gives its display name.
     */
    public String[] langList;
    public String[] langCodeList;
    String res;
    int value;

    RecyclerView rvOutputWords;
    ScrollView outputScrollView;
    ArrayList<String> thingsYouSaid;
    /**
     * Entries persisted as JSON under "History" in the "mPref" preferences; showOutput appends one
     * per new output and onResume replaces the list with the stored one when it is non-empty.
     */
    ArrayList<SearchData> history_list= new ArrayList<SearchData>();
    // Set while restoreState rebuilds an output that history already holds.
    private boolean restoring;
    /**
     * The most recently started speech thread; onDestroy interrupts it.
     */
    TranslationChunkThread chunkThread;
    /**
     * Shared by every chunk thread and by onDestroy; each new piece releases the player of the
     * piece before it.
     */
    MediaPlayer mediaPlayer;
    /**
     * Request code for the speech recognizer activity, checked again in onActivityResult.
     */
    int REQUEST_OK=1;
    /**
     * Advanced once per translation in onPreExecute and wrapped back to 0 on reaching 10, so from
     * 2 it runs 3, 4, …, 9, then 0, 1, 2.
     */
    int requestCounter=2;
    /**
     * The swap icon's angle; each swap reduces it modulo 360 and animates 180 degrees further, so
     * successive swaps go 0→180, then 180→360, then 0→180 again.
     */
    public int mCurrRotation = 0;
    /**
     * True while speech input is under way; onResume skips the interstitial while it is set, and
     * onActivityResult clears it one second after a result.
     */
    boolean isInput = false;

    /**
     * Registered in a field initializer, so registration happens before the activity starts, as
     * the Activity Result API requires. On RESULT_OK, init(null) runs again and re-reads
     * PREMIUM_USER, so the switch, ad area and camera path follow the new state.
     */
    ActivityResultLauncher<Intent> premiumLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    init(null);
                }
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LocaleHelper runs before setContentView, so it acts before the layout is inflated.
        LocaleHelper.onCreate(this);
        setContentView(R.layout.activity_translator);
        init(savedInstanceState);
    }

    /**
     * Wires views and listeners, loads history and ads, then applies extras, saved state and
     * process text in that order. savedInstanceState is null when called from premiumLauncher.
     * Later steps overwrite the input set by earlier ones.
     */
    private void init(Bundle savedInstanceState){
        ((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.translator));

        ((Switch)findViewById(R.id.noAds)).setEnabled(!FastSave.getInstance().getBoolean(MyApplication.PREMIUM_USER,false));
        ((Switch)findViewById(R.id.noAds)).setChecked(!FastSave.getInstance().getBoolean(MyApplication.PREMIUM_USER,false));
        // AdsHelper is given the launcher before onClickAds so a purchase result comes back here.
        // When onClickAds returns false the switch is forced back on, and whenever the switch ends
        // up off the ad area is hidden.
        findViewById(R.id.noAds).setOnClickListener((v)->{

            AdsHelper.premiumLauncher= premiumLauncher;
           boolean isPremium=AdsHelper.onClickAds(TranslatorActivity.this);
           if (!isPremium) {
               ((Switch)findViewById(R.id.noAds)).setChecked(true);
           }else{
               ((Switch)findViewById(R.id.noAds)).isChecked();
           }
           if (!((Switch)findViewById(R.id.noAds)).isChecked())layoutAd.setVisibility(View.GONE);
        });

        // Non-premium users must first get a rewarded ad. The listener is registered before the
        // request so a load can open the camera. When requestRewardedAd returns false at once, the
        // premium offer is shown instead.
        findViewById(R.id.btnCamera).setOnClickListener((v)->{
            if (!FastSave.getInstance().getBoolean(MyApplication.PREMIUM_USER,false)){
                MyApplication.getInstance().listener = new MyApplication.RewardedAdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Cleared first, so the application no longer holds this activity's
                        // callback once the camera screen is started.
                        MyApplication.getInstance().listener = null;
                        Intent i = new Intent(TranslatorActivity.this, CameraActivity.class);
                        startActivity(i);
                        finish();
                    }

                    @Override
                    public void onAdFailed() {
                        AdsHelper.premiumLauncher= premiumLauncher;
                        AdsHelper.onClickAds(TranslatorActivity.this);
                    }
                };
                boolean isAdLoaded = MyApplication.getInstance().requestRewardedAd(this);
                if (!isAdLoaded) {

                    AdsHelper.premiumLauncher= premiumLauncher;
                    AdsHelper.onClickAds(this);
                }


            }else{
                Intent i = new Intent(this, CameraActivity.class);
                startActivity(i);
                finish();
            }


        });

        // Device language becomes the first side; the second is "es" for an English device and
        // "en" otherwise. For example, "fr" gives fr/en and "en" gives en/es.
        String deviceLang = Locale.getDefault().getLanguage();
        String secondLang = "";
        if (deviceLang.equals("en")) secondLang = "es";
        else secondLang = "en";
        // Reading with a default and saving the result keeps any stored code and writes the
        // default only when none is stored.
        FastSave.getInstance().saveString(MyApplication.FIRST_LANG_CODE,FastSave.getInstance().getString(MyApplication.FIRST_LANG_CODE, deviceLang));
        FastSave.getInstance().saveString(MyApplication.SEC_LANG_CODE,FastSave.getInstance().getString(MyApplication.SEC_LANG_CODE, secondLang));

        layoutAd = findViewById(R.id.adPlaceHolder);

        if (FastSave.getInstance().getBoolean(MyApplication.PREMIUM_USER,false)){
            layoutAd.setVisibility(View.GONE);
        }

        et_input = (EditText) findViewById(R.id.etInput);
        fab_copy = (ImageView) findViewById(R.id.btnCopy);
        fab_remove_paste = (ImageView) findViewById(R.id.btnRemovePaste);
        fab_share = (ImageView) findViewById(R.id.btnShare);
        fab_voice = (ImageView) findViewById(R.id.btnVoice);
        fab_speak1 = (ImageView) findViewById(R.id.btnSpeak1);
        fab_speak2 = (ImageView) findViewById(R.id.btnSpeak2);
        ImageView back=(ImageView) findViewById(R.id.back);

        img_swap=(ImageView) findViewById(R.id.img_change_lang);
        txt_first_lang = (TextView) findViewById(R.id.txt_first_lang);
        txtrlang = (TextView) findViewById(R.id.txtflang);
        txt_second_lang = (TextView) findViewById(R.id.txt_second_lang);
        txtslang = (TextView) findViewById(R.id.slang);
        rel_first_lang = (LinearLayout) findViewById(R.id.firstLangLayout);
        rel_second_lang = (LinearLayout) findViewById(R.id.secondLangLayout);
        iv_convert = (ImageView) findViewById(R.id.iv_convert);
        layoutSpeaker2 = findViewById(R.id.layoutSpeaker2);

       langList= this.getResources().getStringArray(R.array.language_name);
        langCodeList = this.getResources().getStringArray(R.array.language_code);

        isOnline();

        iv_convert.setOnClickListener(v -> convert());

        // Swaps the stored codes and the input and output texts, shows the plain output view,
        // refreshes the labels, rotates the icon, then retranslates through convert(). With stored
        // en/hi, input "A" and output "B", the result is stored hi/en, input "B" and output "A".
        img_swap.setOnClickListener(v -> {
            int from_pos;
            String firstCode=FastSave.getInstance().getString(MyApplication.FIRST_LANG_CODE, "en");
            String secondCode=FastSave.getInstance().getString(MyApplication.SEC_LANG_CODE, "hi");
            // If the new second code is missing from the code list, speech_lag2 keeps this old
            // first code, which is the same value.
            speech_lag2 = firstCode;
            langList= TranslatorActivity.this.getResources().getStringArray(R.array.language_name);
            langCodeList = TranslatorActivity.this.getResources().getStringArray(R.array.language_code);

            FastSave.getInstance().saveString(MyApplication.FIRST_LANG_CODE,secondCode);
            FastSave.getInstance().saveString(MyApplication.SEC_LANG_CODE,firstCode);

            firstCode=FastSave.getInstance().getString(MyApplication.FIRST_LANG_CODE, "en");
            secondCode=FastSave.getInstance().getString(MyApplication.SEC_LANG_CODE, "hi");
            String temp=et_input.getText().toString();

            et_input.setText(et_output.getText().toString());
            et_output.setText(temp);

            rvOutputWords.setVisibility(View.GONE);
            et_output.setVisibility(View.VISIBLE);

            // The second-side labels get the old input text here; the loop below replaces it
            // whenever secondCode appears in the code list.
            txt_second_lang.setText(temp);
            txtslang.setText(temp);

            // Both tests run on every index, so one code stored on both sides updates both label
            // pairs at the same index.
            for(int z=0;z<langCodeList.length;z++){

                if(langCodeList[z].equals(firstCode)){
                    from_pos=z;
                    speech_lag1=firstCode;
                    txt_first_lang.setText(langList[from_pos]);
                    txtrlang.setText(langList[from_pos]);
                }

                if(langCodeList[z].equals(secondCode)){
                    from_pos=z;
                    speech_lag2=secondCode;
                    txt_second_lang.setText(langList[from_pos]);
                    txtslang.setText(langList[from_pos]);
                }
            }
            mCurrRotation %= 360;
            // This constructor takes the pivot in absolute pixels, so half the width and height
            // turns the icon about its centre.
            RotateAnimation animation = new RotateAnimation(mCurrRotation, mCurrRotation+180, img_swap.getWidth()/2, img_swap.getHeight()/2);
            mCurrRotation += 180;

            animation.setDuration(200);
            // Keeping the rotated pose means the next animation starts from the angle stored in
            // mCurrRotation.
            animation.setFillAfter(true);
            img_swap.startAnimation(animation);
          convert();
        });

        // selected_lang_pos records which side (1 first, 2 second) the picker was opened for.
        // onResume re-reads both codes from FastSave when this screen returns.
        rel_first_lang.setOnClickListener(v -> {
            MyApplication.getInstance().checkAndShowAd(this);
            MyApplication.selected_lang_pos = 1;
            startActivity(new Intent(this, LanguageActivity.class));
        });

        rel_second_lang.setOnClickListener(v -> {
            MyApplication.getInstance().checkAndShowAd(this);
            MyApplication.selected_lang_pos = 2;
            startActivity(new Intent(this, LanguageActivity.class));
        });

        ((Switch)findViewById(R.id.listenText)).setChecked(FastSave.getInstance().getBoolean(MyApplication.IS_LISTEN_TEXT, true));
        // The new value is the negation of the stored flag, not of the switch state. onPostExecute
        // reads the flag to decide whether to speak the result.
        findViewById(R.id.listenText).setOnClickListener(v -> {
            boolean status = !FastSave.getInstance().getBoolean(MyApplication.IS_LISTEN_TEXT, true);
            FastSave.getInstance().saveBoolean(MyApplication.IS_LISTEN_TEXT, status);
        });

        back.setOnClickListener(v -> onBackPressed());

        // An empty string is the default, and Gson's fromJson returns null for empty input, hence
        // the null check. addAll appends to whatever the list already holds.
        SharedPreferences mPrefs = getSharedPreferences("mPref", MODE_PRIVATE);
        Gson gson = new Gson();
        String json = mPrefs.getString("History", "");
        Type listType = new TypeToken<ArrayList<SearchData>>() {}.getType();
        ArrayList<SearchData> list = gson.fromJson(json, listType);
        if (list!=null){
            history_list.addAll(list);
        }

        rvOutputWords = (RecyclerView) findViewById(R.id.rvOutputWords);
        outputScrollView = (ScrollView) findViewById(R.id.svOutput);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rvOutputWords.setLayoutManager(layoutManager);

        et_output = (TextView) findViewById(R.id.etOutput);
        progressbar = (ProgressBar) findViewById(R.id.progressBar1);
        progressbar.setVisibility(View.GONE);

       fab_copy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String txt = et_output.getText().toString();
                TransUtils.copyToClipboard(TranslatorActivity.this,txt);
            }
        });

        // Whichever icon the text watcher has set, a click clears both texts and hides the action
        // buttons. For non-premium users it brings the ad area back, then focuses the input and
        // opens the keyboard.
        fab_remove_paste.setOnClickListener(v -> {
            if (!FastSave.getInstance().getBoolean(MyApplication.PREMIUM_USER,false)) layoutAd.setVisibility(View.VISIBLE);
            fab_share.setVisibility(View.GONE);
            fab_copy.setVisibility(View.GONE);
            fab_speak1.setVisibility(View.GONE);
            fab_speak2.setVisibility(View.GONE);
            layoutSpeaker2.setVisibility(View.GONE);
            et_input.getText().clear();
            TranslatorActivity.et_output.setText("");
            et_input.requestFocus();
            // input_manager is assigned later in init, but this handler runs only on a click,
            // after init has finished.
            if (input_manager != null) {
                input_manager.showSoftInput(et_input, 0);
            }

        });

        fab_share.setOnClickListener(v -> {
            String shareBody = et_output.getText().toString();
            // An empty output opens no chooser.
            if (shareBody.length() > 0) {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, ""));
            }
        });

        fab_voice.setOnClickListener(v -> {
            isInput=true;
            VoiceInput();
        });

        fab_speak1.setOnClickListener(v -> {
            selected_lang = speech_lag1;
            speak(0);
        });

        fab_speak2.setOnClickListener(v -> {
            selected_lang = speech_lag2;
            speak(1);
        });

        // The stored direction index; a "taal" extra or a later translation call overwrites it.
        currentLangIndex = PreferenceTranslator.getInstance(this).getLangIndex();

        input_manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        int langId = currentLangIndex;

        fab_copy.setVisibility(View.GONE);
        fab_share.setVisibility(View.GONE);
        fab_speak1.setVisibility(View.GONE);
        fab_speak2.setVisibility(View.GONE);

        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An empty input shows the paste icon and a non-empty one shows the cancel icon; only
            // the non-empty branch changes visibility.
            if (et_input.getText().toString().length() == 0) {
                fab_remove_paste.setImageResource(R.drawable.ic_content_paste);
            } else {
                fab_remove_paste.setVisibility(View.VISIBLE);
                fab_remove_paste.setImageResource(R.drawable.cancel);
            }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_input.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // With enter-to-translate on, Enter is consumed even on empty input, so it never
                // inserts a newline.
                if (PreferenceTranslator.getInstance(TranslatorActivity.this).isEnterToTranslate() && event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (et_input.getText().toString().length() != 0) {
                        startTranslation();
                    }
                    // Returning true consumes the Enter key event.
                    return true;
                }
                return false;
            }
        });

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // Only a plain-text ACTION_SEND is taken as input; other shared types are ignored.
        if (Intent.ACTION_SEND.equals(action) && type != null && "text/plain".equals(type)) {
            handleSendIntent(intent);
        }

        PreferenceTranslator.getInstance(this).loadSettings();

        Bundle extras;
        MobileAds.initialize(TranslatorActivity.this);
        // On load, the native ad is inflated into content_translator_ad and replaces whatever the
        // placeholder held. On failure the placeholder is left as it was.
        AdLoader adLoader = new AdLoader.Builder(this,  getResources().getString(R.string.native_id))
                .forNativeAd(unifiedNativeAd -> {
                    FrameLayout frameLayout = findViewById(R.id.adPlaceHolder);
                    NativeAdView adView = (NativeAdView) getLayoutInflater()
                            .inflate(R.layout.content_translator_ad, null);
                    populateUnifiedNativeAdView(unifiedNativeAd, adView);
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        super.onAdFailedToLoad(adError);

                    }
                })
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());

        extras = getIntent().getExtras();
        // "text1" fills the input. If "uid" is also present and not -1, the Room history row with
        // that id supplies the language pair and replaces the input with its own text.
        if (extras != null && extras.containsKey("text1")) {
            et_input.setText(extras.getString("text1"));

            if (extras.getInt("uid",-1)!=-1){
               // getHistory returns the row directly, so the lookup runs on the calling thread.
               HistoryData history= AppDatabase.getDatabase(this).historyDao().getHistory(extras.getInt("uid"));
               FastSave.getInstance().saveString(MyApplication.FIRST_LANG_CODE,history.lang);
                FastSave.getInstance().saveString(MyApplication.SEC_LANG_CODE,history.langTrans);

               et_input.setText(history.text);

               int i=0;
               while (i < langCodeList.length) {
                    if (langCodeList[i].equals(history.lang)) {
                        speech_lag1 = history.lang;
                        txt_first_lang.setText(langList[i]);
                        txtrlang.setText(langList[i]);
                    }

                    if (langCodeList[i].equals(history.langTrans)) {
                        speech_lag2 = history.langTrans;
                        txt_second_lang.setText(langList[i]);
                        txtslang.setText(langList[i]);
                    }
                   i++;
                }
            }

            fab_share.setVisibility(View.VISIBLE);
            fab_copy.setVisibility(View.VISIBLE);

            // "taal" goes through Integer.parseInt, so it must be a decimal integer string. The
            // index decides which speak buttons appear. convert() below then sets currentLangIndex
            // to 0 before translating.
            currentLangIndex = Integer.parseInt(extras.getString("taal"));
            if (TransUtils.isSpeechAvailable(this.currentLangIndex)) {
                fab_speak1.setVisibility(View.VISIBLE);
            }

            if (TransUtils.isSpeechAvailable(TransUtils.getOppositeIndex(this.currentLangIndex))) {

                fab_speak2.setVisibility(View.VISIBLE);
            }

            PreferenceTranslator.getInstance(this).setLangIndex(this.currentLangIndex);
           convert();
        }

        // Runs after the extras, so text from saved state takes precedence. Process text is
        // applied after that.
        restoreState(savedInstanceState);
        handleProcessText();

        // Only final results are logged here; the text actually used arrives through
        // onActivityResult from the recognizer activity.
        mRecognitionListener = new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {

            }

            @Override
            public void onBeginningOfSpeech() {

            }

            @Override
            public void onRmsChanged(float rmsdB) {

            }

            @Override
            public void onBufferReceived(byte[] buffer) {

            }

            @Override
            public void onEndOfSpeech() {

            }

            @Override
            public void onError(int error) {

            }

            @Override
            public void onResults(Bundle results) {
                String whatWasHeard = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION).toString();
                Log.d("SPEECH RESULTS", ">>> onResults" + whatWasHeard);
            }

            @Override
            public void onPartialResults(Bundle partialResults) {

            }

            @Override
            public void onEvent(int eventType, Bundle params) {

            }
        };
    }

    /**
     * Each asset view is registered first. Only assets the ad provides are filled, so absent ones
     * keep the layout's defaults. setNativeAd comes after the views are registered and filled.
     */
    private void populateUnifiedNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));
        adView.setIconView(adView.findViewById(R.id.contentad_logo));

        if (nativeAd.getHeadline() != null) {
            ((TextView) adView.findViewById(R.id.contentad_headline)).setText(nativeAd.getHeadline());
        }
        if (nativeAd.getImages() != null && nativeAd.getImages().size() > 0) {
            ((ImageView) adView.findViewById(R.id.contentad_image)).setImageDrawable(
                    nativeAd.getImages().get(0).getDrawable());
        }
        if (nativeAd.getCallToAction() != null) {
            ((TextView) adView.findViewById(R.id.contentad_call_to_action)).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getBody() != null) {
            ((TextView) adView.findViewById(R.id.contentad_body)).setText(nativeAd.getBody());
        }
        if (nativeAd.getAdvertiser() != null) {
            ((TextView) adView.findViewById(R.id.contentad_advertiser)).setText(nativeAd.getAdvertiser());
        }
        if (nativeAd.getIcon() != null) {
            ((ImageView) adView.findViewById(R.id.contentad_logo))
                    .setImageDrawable(nativeAd.getIcon().getDrawable());
        }
        adView.setNativeAd(nativeAd);
    }

    SpeechRecognizer mSpeechRecognizer;
    RecognitionListener mRecognitionListener;
    Intent mRecognizerIntent;

    /**
     * Offline, only a toast is shown. Online, it translates, records a history row for non-empty
     * input, refreshes the labels from the stored codes and translates again. startTranslation
     * cancels the task started by the first call.
     */
    private void convert(){
        if (isOnline()){
            useFirstLangAndTranslate();
            MyApplication.getInstance().adManagerListener=null;
            count++;
            String firstCode=FastSave.getInstance().getString(MyApplication.FIRST_LANG_CODE, "en");
            String secondCode=FastSave.getInstance().getString(MyApplication.SEC_LANG_CODE, "hi");

            AppDatabase appDatabase= AppDatabase.getDatabase(this);
            if (!et_input.getText().toString().isEmpty()) {
                appDatabase.historyDao().insert(new HistoryData(et_input.getText().toString(), firstCode, secondCode));
            }

            int from_pos;
            // If secondCode is not in the code list, speech_lag2 keeps the value firstCode.
            speech_lag2 = firstCode;
            langList= TranslatorActivity.this.getResources().getStringArray(R.array.language_name);
            langCodeList = TranslatorActivity.this.getResources().getStringArray(R.array.language_code);

            for(int z=0;z<langCodeList.length;z++){

                if(langCodeList[z].equals(firstCode)){
                    from_pos=z;
                    speech_lag1=firstCode;
                    txt_first_lang.setText(langList[from_pos]);
                    txtrlang.setText(langList[from_pos]);
                }

                if(langCodeList[z].equals(secondCode)){
                    from_pos=z;
                    speech_lag2=secondCode;
                    txt_second_lang.setText(langList[from_pos]);
                    txtslang.setText(langList[from_pos]);
                }
            }
         useFirstLangAndTranslate();
        }
        else {
            Toast.makeText(this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Any exception from the connectivity lookup counts as offline.
     */
    public boolean isOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnectedOrConnecting();
        }catch (Exception e){
            return false;
        }
    }

    /**
     * An interstitial is requested only for non-premium users, outside speech input and after no
     * rewarded ad, and only while PremiumActivity.SHOW_AD is set. SHOW_AD is then reset so it
     * fires once per setting. Otherwise the rewarded-shown flag is cleared.
     */
    @Override
    public void onResume() {
        super.onResume();
        MyApplication.getInstance().restartInterstitialListener();
        if (!FastSave.getInstance().getBoolean(MyApplication.PREMIUM_USER,false) && !isInput && !MyApplication.getInstance().isRewardedAdShowed) {
            if (PremiumActivity.SHOW_AD) {
                MyApplication.getInstance().requestNewInterstitial(this);
            }
            Log.i("RRR", "onResume: "+PremiumActivity.SHOW_AD);
            PremiumActivity.SHOW_AD = false;
        }else {
            MyApplication.getInstance().isRewardedAdShowed = false;
        }
        // A viewed rewarded ad runs the camera listener set in init, which opens CameraActivity
        // and finishes this screen.
        if (MyApplication.getInstance().isRewardedAdViewed) {
            MyApplication.getInstance().isRewardedAdViewed = false;
            MyApplication.getInstance().listener.onAdLoaded();
        }
        String firstCode=FastSave.getInstance().getString(MyApplication.FIRST_LANG_CODE, "en");
        String secondCode=FastSave.getInstance().getString(MyApplication.SEC_LANG_CODE, "hi");

        SharedPreferences mPrefs = getSharedPreferences("mPref", MODE_PRIVATE);
        Gson gson = new Gson();
        String json = mPrefs.getString("History", "");
        // An empty stored string leaves history_list as it is instead of replacing it.
        if (!json.equals("")) {
            Type listType = new TypeToken<ArrayList<SearchData>>() {
            }.getType();
            history_list = gson.fromJson(json, listType);
        }
        int from_pos;
        speech_lag2 = firstCode;
        langList= TranslatorActivity.this.getResources().getStringArray(R.array.language_name);
        langCodeList = TranslatorActivity.this.getResources().getStringArray(R.array.language_code);
        for(int z=0;z<langCodeList.length;z++){

            if(langCodeList[z].equals(firstCode)){
                from_pos=z;
                speech_lag1=firstCode;
                txt_first_lang.setText(langList[from_pos]);
                txtrlang.setText(langList[from_pos]);
            }

            if(langCodeList[z].equals(secondCode)){
                from_pos=z;
                speech_lag2=secondCode;
                txt_second_lang.setText(langList[from_pos]);
                txtslang.setText(langList[from_pos]);
            }
        }
    }

    /**
     * Makes a SpeechRecognizer, left unstarted so the recognizer activity launched for REQUEST_OK
     * has the microphone to itself; the text is taken from the activity result. If launching the
     * activity throws, the TTS settings screen opens in a new task.
     */
    public void VoiceInput() {
        // Recognition uses the first side's code; onActivityResult compares selected_lang with
        // speech_lag1 to choose the direction.
        selected_lang = FastSave.getInstance().getString(MyApplication.FIRST_LANG_CODE, "en");
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(getApplicationContext());
        mSpeechRecognizer.setRecognitionListener(mRecognitionListener);
        mRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        mRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, selected_lang);
        mRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                this.getClass().getPackage().getName());

        mRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak Now...");
            try {
                startActivityForResult(mRecognizerIntent, REQUEST_OK);
            } catch (Exception e) {
                Log.e("Speech recognizer", e.toString());
                Intent installTTSIntent = new Intent();
                installTTSIntent.setAction("com.android.settings.TTS_SETTINGS");
                installTTSIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(installTTSIntent);
                Toast.makeText(getApplicationContext(), "Your device is not registered with TextToSpeech engine, please register through your device settings.", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Switches to second→first and stores the index; an empty input only changes the direction.
     */
    public void useSecondLangAndTranslate() {
        currentLangIndex = 1;
        PreferenceTranslator.getInstance(this).setLangIndex(currentLangIndex);
        if (et_input.getText().toString().length() != 0) {
            startTranslation();
        }
    }

    /**
     * Switches to first→second. For non-empty input it also shows the second speaker row and hides
     * the ad area before translating.
     */
    public void useFirstLangAndTranslate() {
        currentLangIndex = 0;
        PreferenceTranslator.getInstance(this).setLangIndex(currentLangIndex);
        if (et_input.getText().toString().length() != 0) {

            layoutSpeaker2.setVisibility(View.VISIBLE);
            layoutAd.setVisibility(View.GONE);


           startTranslation();
        }

    }

    /**
     * A share without EXTRA_TEXT is ignored.
     */
    public void handleSendIntent(Intent intent) {
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (text != null) {
            et_input.setText(text);
            startTranslation();
        }
    }

    private void handleProcessText() {
        // EXTRA_PROCESS_TEXT exists from API 23 on, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CharSequence processText = getIntent().getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
            if (processText != null) {
                et_input.setText(processText.toString());
                startTranslation();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful purchase only passes RESULT_OK back to this activity's caller and returns
        // before the label refresh and recognizer handling.
        if(data!=null && data.getBooleanExtra("premium_success",false)) {
            setResult(RESULT_OK);
            return;
        }

        String firstCode = FastSave.getInstance().getString(MyApplication.FIRST_LANG_CODE, "en");
        String secondCode = FastSave.getInstance().getString(MyApplication.SEC_LANG_CODE, "hi");


        int from_pos;
        speech_lag2 = firstCode;
        langList = TranslatorActivity.this.getResources().getStringArray(R.array.language_name);
        langCodeList = TranslatorActivity.this.getResources().getStringArray(R.array.language_code);
        for (int z = 0; z < langCodeList.length; z++) {

            if (langCodeList[z].equals(firstCode)) {
                from_pos = z;
                speech_lag1 = firstCode;
                txt_first_lang.setText(langList[from_pos]);
                txtrlang.setText(langList[from_pos]);
            }

            if (langCodeList[z].equals(secondCode)) {
                from_pos = z;
                speech_lag2 = secondCode;
                txt_second_lang.setText(langList[from_pos]);
                txtslang.setText(langList[from_pos]);
            }
        }

        mSpeechRecognizer.stopListening();
        mSpeechRecognizer.cancel();
        // Only a successful recognizer result is used. The first entry of EXTRA_RESULTS is the
        // recognizer's top-ranked match; non-empty text is stored in history, placed in the input
        // and the cursor moved to its end.
        if (requestCode == REQUEST_OK && resultCode == RESULT_OK) {
            thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            String text = thingsYouSaid.get(0);
            AppDatabase appDatabase = AppDatabase.getDatabase(this);
            if (!text.isEmpty()) {
                appDatabase.historyDao().insert(new HistoryData(text, firstCode, secondCode));
            }
            et_input.setText(text);
            et_input.setSelection(et_input.length());

            // The flag is cleared after one second rather than at once, so the onResume that
            // follows this result still sees it set and skips the interstitial.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isInput=false;
                }
            },1000);

            // selected_lang holds the first code from VoiceInput, so this normally takes the
            // first→second path whenever that code was found in the list above.
            if (selected_lang.equals(speech_lag1)) {
                useFirstLangAndTranslate();
            }else {
                useSecondLangAndTranslate();
            }
        }
    }

    /**
     * Cancels any running task with interruption before starting a new one. With execute(),
     * AsyncTasks run one at a time, so the new task runs after the cancelled one's doInBackground
     * returns.
     */
    public void startTranslation() {
        if (translatorTask != null) {
            translatorTask.cancel(true);
        }
        translatorTask = new TranslatorExecution(this);
        translatorTask.execute(new Void[0]);
    }

    /**
     * The saved raw output is passed through showOutput so a dictionary section becomes the word
     * list again. restoring keeps that call from adding a duplicate history entry. Button
     * visibilities come back as the saved View constants.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("etInput")) {
            et_input.setText(savedInstanceState.getCharSequence("etInput"));
            String res = savedInstanceState.getString("etOutput");
            et_output.setText("");
            restoring = true;
            showOutput(res);
            restoring = false;
            fab_copy.setVisibility(savedInstanceState.getInt("btnCopy"));
            fab_share.setVisibility(savedInstanceState.getInt("btnShare"));
            fab_speak1.setVisibility(savedInstanceState.getInt("btnSpeak1"));
            fab_speak2.setVisibility(savedInstanceState.getInt("btnSpeak2"));
        }
    }

    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence("etInput", et_input.getText());
        // The tag holds the raw output with the dictionary marker, so restoring it rebuilds the
        // word list; without a tag the displayed text is saved.
        outState.putString("etOutput", et_output.getTag() != null ? et_output.getTag().toString() : et_output.getText().toString());
        outState.putInt("btnCopy", fab_copy.getVisibility());
        outState.putInt("btnShare", fab_share.getVisibility());
        outState.putInt("btnSpeak1", fab_speak1.getVisibility());
        outState.putInt("btnSpeak2", fab_speak2.getVisibility());
    }

    public void onStop() {
        super.onStop();
        PremiumActivity.SHOW_AD = false;
    }

    // Looks up a string resource by its name
    private String getStringByName(String name) {
        // The name must match an existing string resource; getIdentifier returns 0 otherwise, and
        // getString then throws Resources.NotFoundException.
        return getString(getResources().getIdentifier(name, "string", getPackageName()));
    }

    /**
     * onPreExecute snapshots the input and direction on the UI thread. doInBackground translates
     * piece by piece and publishes the joined result once, which reaches showOutput through
     * onProgressUpdate. onPostExecute may speak the result and shows the action buttons.
     */
    public class TranslatorExecution extends AsyncTask<Void, String, Boolean> {
        private String inputText;
        private String sourceLang;
        private String targetLang;
        private WeakReference<TranslatorActivity> activityRef;

        TranslatorExecution(TranslatorActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        public void onPreExecute() {
            TranslatorActivity activity = this.activityRef.get();
            if (activity != null) {
                // The input is read here on the UI thread, so doInBackground works on a fixed
                // snapshot even if the field changes.
                inputText = et_input.getText().toString();
                TransUtils.hideKeyboard(activity,et_input);
                progressbar.setVisibility(View.VISIBLE);
                fab_share.setVisibility(View.GONE);
                fab_copy.setVisibility(View.GONE);
                fab_speak1.setVisibility(View.GONE);
                fab_speak2.setVisibility(View.GONE);
                et_output.setText("");
                // Clearing the tag keeps a previous dictionary output from being saved or read
                // back while this task runs.
                et_output.setTag(null);
                rvOutputWords.setVisibility(View.GONE);
                requestCounter++;
                if (requestCounter >= 10) requestCounter=0;

                String firstLang = speech_lag1;
                String secondLang = speech_lag2;

                // With speech_lag1 "en" and speech_lag2 "es", index 0 translates en→es and index 1
                // translates es→en.
                if (currentLangIndex == 1) {
                    this.targetLang = firstLang;
                    this.sourceLang = secondLang;
                } else {
                    this.targetLang = secondLang;
                    this.sourceLang = firstLang;
                }
            }
        }

        public void onProgressUpdate(String... values) {
            showPartialResult(values);
        }

        public void showPartialResult(String[] values) {
            if (this.activityRef.get() != null) {
                showOutput(values[0]);
            }
        }

        /**
         * Translates each piece that Language.mLangList returns for the input and 300. Empty
         * translations are skipped and the rest are joined with single spaces, so pieces
         * translating to "A", "" and "B" give "A B". It returns false when cancelled or when
         * nothing was produced.
         */
        public Boolean doInBackground(Void... params) {
            StringBuilder translation = new StringBuilder();
            for (String translate :  Language.mLangList(inputText, 300)) {
                String translated = LangJsonParser.translate(translate, sourceLang, targetLang);
                if (translated.length() > 0) {

                    // Cancellation is checked after each piece, so a task replaced by
                    // startTranslation stops writing to the output.
                    if (isCancelled()) {
                        break;
                    }
                    translation.append(translation.length() > 0 ? " " : "").append(translated);
                }
            }
            // The pieces' translations are published once, together.
            boolean valid = !isCancelled() && translation.length() > 0;
            if (valid) {
                publishProgress(translation.toString());
            }
            return valid;
        }

        /**
         * AsyncTask calls onCancelled rather than this method for a cancelled task, so a replaced
         * translation is neither spoken nor finished here. The second side is spoken when the
         * listen flag is on, even after a failed translation.
         */
        public void onPostExecute(Boolean success) {

            if (FastSave.getInstance().getBoolean(MyApplication.IS_LISTEN_TEXT, true)) {
                selected_lang = speech_lag2;
                speak(1);
            }
            finishTranslation(success);
        }

        /**
         * Hides the progress bar. On success it shows share and copy, and each speak button whose
         * side TransUtils reports speech for. Exceptions are printed instead of rethrown.
         */
        public void finishTranslation(Boolean success) {
            TranslatorActivity activity = this.activityRef.get();
            if (activity != null) {
                activity.progressbar.setVisibility(View.GONE);
                try {
                    if (success) {
                        activity.fab_share.setVisibility(View.VISIBLE);
                        activity.fab_copy.setVisibility(View.VISIBLE);
                        if (TransUtils.isSpeechAvailable(activity.currentLangIndex)) {
                            activity.fab_speak1.setVisibility(View.VISIBLE);
                        }
                        if (TransUtils.isSpeechAvailable(TransUtils.getOppositeIndex(activity.currentLangIndex))) {
                            activity.fab_speak2.setVisibility(View.VISIBLE);
                        }
                        readTexts();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void readTexts() {
        String output = et_input.getText().toString();
        output = et_output.getTag() != null ? et_output.getTag().toString() : et_output.getText().toString();

    }

    /**
     * The card language is the target side, speech_lag2 for index 0 and speech_lag1 for index 1.
     * For "T\n\n###dictA\nB" the list shows T, A and B, the tag keeps the raw string and the text
     * view shows "T\n\nA\nB". Output without the marker goes to the plain scroll view.
     */
    public void showOutput(String output) {
        String language_output_card;
        if (currentLangIndex == 1) {
            language_output_card = speech_lag1;
        } else {
            language_output_card = speech_lag2;
        }
        if (output != null && output.length() > 0) {
            String[] outputSplit = output.split("\n\n###dict");
            if (outputSplit.length > 1) {
                rvOutputWords.setVisibility(View.VISIBLE);
                outputScrollView.setVisibility(View.GONE);
                ArrayList<ListData> items = new ArrayList<>();
                items.add(new ListData(outputSplit[0],language_output_card));
                for (String dictLine : outputSplit[1].split("\n")) {
                    items.add(new ListData(dictLine,language_output_card));
                }
                MyBaseAdapter myRecycleAdapter = new MyBaseAdapter(items, TransUtils.isSpeechAvailable(TransUtils.getOppositeIndex(currentLangIndex)), TranslatorActivity.this);
                rvOutputWords.setAdapter(null);
                rvOutputWords.setAdapter(myRecycleAdapter);
                et_output.setTag(output);
            } else {
                outputScrollView.setVisibility(View.VISIBLE);
            }
            String displayText = "" + output.replace("\n\n###dict", "\n\n");
            // If the input's first character is unchanged by upper-casing, the output's first
            // character is upper-cased. Input "Hello" with output "hola" gives "Hola"; input
            // "hello" leaves "hola"; an input starting with a digit also counts.
            if (et_input.getText().length() > 0 && et_input.getText().toString().substring(0, 1).toUpperCase(Locale.getDefault()).equals(et_input.getText().toString().substring(0, 1))) {
                displayText = Character.toString(displayText.charAt(0)).toUpperCase(Locale.getDefault()) + displayText.substring(1);
            }
            et_output.setText(displayText);

            // Every new output appends one entry and rewrites the whole history JSON under
            // "History"; one rebuilt by restoreState is already there.
            if (restoring) {
                return;
            }
            SearchData searchData = new SearchData();
            searchData.setSearchText(et_input.getText().toString());
            searchData.setResultText(et_output.getText().toString());
            history_list.add(searchData);

            Gson gson = new Gson();
            String json = gson.toJson(history_list);
            SharedPreferences mPrefs = getSharedPreferences("mPref", MODE_PRIVATE);
            mPrefs.edit().putString("History", json).apply();

        }
    }

    /**
     * which == 0 speaks the input; any other value speaks the output. Only the first 10 lines are
     * used, each prefixed by a newline, so "a\nb" becomes "\na\nb". The result is read out in
     * 120-character pieces.
     */
    public void speak(int which) {
        String content;
        String txtToSpeechContent;
        String languageCode;
        if (which == 0) {
            content = et_input.getText().toString();
            // Input speech follows the direction: the first side's code for index 0, otherwise the
            // second's.
            languageCode = speech_lag2;
            if (currentLangIndex == 0) languageCode = speech_lag1;
            String[] val = content.split("\n");
            int cl = 0;
            if (val.length > 10) {
                cl = 10;
            } else {
                cl = val.length;
            }
            txtToSpeechContent = "";
            for (int z = 0; z < cl; z++) {
                txtToSpeechContent += "\n" + val[z];
            }
            progressbar.setVisibility(View.GONE);
            chunkThread = new TranslationChunkThread(this, languageCode, txtToSpeechContent, 120);
            chunkThread.start();
        } else {
            content = et_output.getText().toString();
            // Output speech uses the target side: speech_lag2 for index 0 and speech_lag1 for
            // index 1.
            languageCode = speech_lag2;
            if (currentLangIndex == 1)
                languageCode = speech_lag1;
            String[] val = content.split("\n");
            int cl = 0;
            if (val.length > 10) {
                cl = 10;
            } else {
                cl = val.length;
            }
            txtToSpeechContent = "";
            for (int z = 0; z < cl; z++) {
                txtToSpeechContent += "\n" + val[z];
            }
            progressbar.setVisibility(View.GONE);
            chunkThread = new TranslationChunkThread(this, languageCode, txtToSpeechContent, 120);
            chunkThread.start();
        }
    }

    @Override
    public void onBackPressed() {
        // Clears SHOW_AD so no interstitial is requested on the way out.
        PremiumActivity.SHOW_AD = false;
        finish();
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Interrupting the chunk thread and stopping and releasing the player ends speech together
        // with the screen.
        if (chunkThread != null) {
            chunkThread.interrupt();
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Speaks text in the language code langCode, in pieces of at most chunk characters. Each thread
     * plays one piece, and its completion listener starts a new thread for the remainder. For 250
     * characters and chunk 120 the pieces are 0–119, 120–239 and 240–249; the empty remainder
     * after that ends the chain.
     */
    class TranslationChunkThread extends Thread{

        final TranslatorActivity trans_activity;
        final String text;
        /**
         * Maximum characters per spoken piece; each chained thread inherits it.
         */
        int chunk;
        final String langCode;

        TranslationChunkThread(TranslatorActivity trans_activity, String langCode,String text, int chunk){
            this.trans_activity=trans_activity;
            this.langCode=langCode;
            this.text=text;
            this.chunk=chunk;
        }

        public void run(){
            startAgain();
        }

        // Plays the next chunk of text and chains a new thread for the rest on completion
        private void startAgain(){

            // An empty remainder ends the chain without creating a player.
            if(text.isEmpty()){
                return;
            }

            // The player is kept in the activity field so onDestroy can stop whichever piece is
            // currently playing. The previous piece's player, or one still playing an earlier
            // text, is released first.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = null;
            // The first chunk characters, or the whole text if shorter, are turned into a speech
            // source by LangJsonParser, and CustomClass builds a player for it.
            mediaPlayer = CustomClass.getInstance(trans_activity).
                    createMediaPlayer(
                            LangJsonParser.getSpeechSource(langCode, text.substring(0,Math.min(text.length(), chunk))));
            if(mediaPlayer!=null) {
                // When this piece finishes, a new thread takes the text after the first chunk
                // characters; for 250 characters and chunk 120 the next thread gets 130
                // characters.
                mediaPlayer.setOnCompletionListener(mp -> new TranslationChunkThread(trans_activity,langCode,text.substring(Math.min(text.length(), chunk)),chunk).start());
            }
            else{
                (new Handler(Looper.getMainLooper())).post(() -> Toast.makeText(trans_activity,"Voice translation coming soon", Toast.LENGTH_SHORT).show());
            }
        }
    }

}
