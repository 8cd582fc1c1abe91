/*
 * Translates text that is typed, spoken, shared or selected in another app between two stored
 * language codes, and can read either side aloud. init wires the views and handles the launching
 * intent, and most paths end in startTranslation. That starts a TranslatorExecution task: it
 * snapshots the input and direction on the main thread, translates piece by piece in the
 * background, and hands the joined text to showResult. showResult fills the output view or a word
 * list and appends the pair to a history list kept as JSON in preferences, while convert and
 * speech results also write rows to the app database. The two codes live in FastSave under
 * FIRST_LANG_CODE and SEC_LANG_CODE and are re-read into speech_lag1, speech_lag2 and the labels
 * by convert, onResume, onActivityResult and the swap handler. ChunkSpeaker threads play text in
 * 120-character pieces through the shared mediaPlayer field, which onDestroy stops.
 */
package com.calravo.voicecameratranslator.ui.activities;

import android.Manifest;
import android.app.Activity;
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
import androidx.core.app.ActivityCompat;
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
import com.calravo.voicecameratranslator.adapter.LanguageAdapter;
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
import com.calravo.voicecameratranslator.ui.activities.base.BaseUpdaterActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

/**
 * Screen state lives in fields shared by the click handlers, the nested translation task and the
 * speaking threads, so any of them may read a value another has just changed.
 */
public class OldTranslatorActivity extends BaseUpdaterActivity {
    /**
     * The task started last; startTranslation cancels it before replacing it, so an older task is
     * told to stop before a new one starts.
     */
    private TranslatorExecution translatorTask;
    SpeechRecognizer mSpeechRecognizer;
    Intent mRecognizerIntent;
    RecognitionListener mRecognitionListener;
    /**
     * 0 translates the first language into the second and 1 the reverse; every change is also
     * persisted through PreferenceTranslator.setLangSide.
     */
    int langDirection;
    /**
     * Player for the piece of text currently spoken; ChunkSpeaker threads release and replace it,
     * and onDestroy stops it.
     */
    MediaPlayer mediaPlayer;
    ScrollView outputScroll;
    /**
     * Request code for the speech-recognition activity, matched in onActivityResult.
     */
    int REQUEST_OK = 1;
    int count = 0;
    public static Context appContext;
    /**
     * Advanced by each task's onPreExecute and reset to 0 on reaching 10, so starting from 2 it
     * runs 3, 4, … 9, 0, 1.
     */
    int cycleCounter = 2;
    /**
     * Search/result pairs mirrored as JSON in the "mPref" preferences under "History": loaded in
     * init, replaced in onResume when stored text is non-empty, appended in showResult.
     */
    ArrayList<SearchData> history_list = new ArrayList<>();
    // Set while restoreState rebuilds a result that history already holds.
    private boolean restoring;
    /**
     * Accumulated rotation of the swap icon in degrees; the swap handler reduces it modulo 360
     * before each animation.
     */
    public int mCurrRotation = 0;
    /**
     * Parallel arrays from resources: langList[i] is the display name shown for langCodeList[i],
     * and every label refresh walks both together by index.
     */
    public String[] langList, langCodeList;

    InputMethodManager input_manager;
    TextView txtrlang,txtslang,txt_first_lang,txt_second_lang;
    /**
     * Static fields, so each init call overwrites them with the views of the instance being
     * initialised.
     */
    public static EditText et_input;
    public static TextView et_output;
    FrameLayout layoutAd;
    ImageView fab_copy, fab_share, fab_speak1, fab_speak2,fab_voice, fab_remove_paste,iv_convert,img_swap,ivFirstLang,ivSecondLang;
    ProgressBar progressbar, fab_speak_progress1, fab_speak_progress2;
    LinearLayout rel_first_lang, rel_second_lang,layoutSpeaker2;
    RecyclerView rvOutputWords;
    ArrayList<String> thingsYouSaid;
    public String selected_lang;
    /**
     * Codes of the first and second side; a label refresh sets each one only when the stored code
     * is found in langCodeList, and speakText and the task choose between them by langDirection.
     */
    String speech_lag1,speech_lag2, res;
    int value;
    ChunkSpeaker chunkSpeaker;
    /**
     * Set when voice input starts and cleared one second after a recognition result is handled.
     */
    boolean isInput = false;
    /**
     * Registered while the activity is constructed, as the activity result API requires this
     * before the activity starts; a RESULT_OK return from the premium screen reruns init with no
     * saved state, so the switches and ad placement read the new premium status.
     */
    ActivityResultLauncher<Intent> premiumLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    init(null);
                }
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The locale is applied before the layout is inflated so its strings use it.
        LocaleHelper.onCreate(this);
        setContentView(R.layout.activity_old_translator);
        init(savedInstanceState);

        // On API 33 and above the notification permission is requested while the stored
        // LAST_VERSION differs from the marker string. The marker is saved right after the
        // request, so later launches skip it whatever the user answered.
        if (!Objects.equals(FastSave.getInstance().getString(MyApplication.LAST_VERSION, ""), "15.3") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 777);
            FastSave.getInstance().saveString(MyApplication.LAST_VERSION, "15.3");
        }
    }

    /**
     * Wires the controls, seeds the stored language defaults, loads history, handles the launching
     * intent and finally restores saved state and processed text. It runs from onCreate and again
     * after a successful premium purchase, with a null bundle that time, so restoreState does
     * nothing then.
     */
    private void init(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.translator));

        ((Switch) findViewById(R.id.noAds)).setEnabled(!isPremium());
        ((Switch) findViewById(R.id.noAds)).setChecked(!isPremium());

        // The switch is enabled and checked only for non-premium users. A click by a non-premium
        // user opens the premium screen, and after either branch an unchecked switch hides the ad
        // placeholder.
        findViewById(R.id.noAds).setOnClickListener(v -> {
            if (isPremium()) {
                ((Switch) findViewById(R.id.noAds)).isChecked();
            } else {
                Intent intent = new Intent(this, PremiumActivity.class);
                premiumLauncher.launch(intent);
            }
            if (!((Switch) findViewById(R.id.noAds)).isChecked())
                layoutAd.setVisibility(View.GONE);
        });

        ((ImageView) findViewById(R.id.btnCamera)).setImageResource(getApp().adManager.isAdAvailable() ? R.drawable.ic_camera_with_ad : R.drawable.ic_camera_without_ad);
        // A rewarded ad gates the camera screen: when it is granted, this screen is replaced by
        // CameraActivity and finished, and otherwise the premium screen is offered.
        findViewById(R.id.btnCamera).setOnClickListener(v -> {
            getApp().adManager.rewarded.showAd(this, granted -> {
                if (granted) {
                    startActivity(new Intent(this, CameraActivity.class));
                    finish();
                } else {
                    Intent intent = new Intent(this, PremiumActivity.class);
                    premiumLauncher.launch(intent);
                }
            });
        });


        // A stored code wins and only a missing key gets a default. The first side defaults to the
        // device language, the second to "es" on an English device and to "en" otherwise; for
        // example a "fr" device starts as fr into en.
        String language = Locale.getDefault().getLanguage();
        String otherLanguage = language.equals("en")?"es":"en";
        FastSave.getInstance().saveString(MyApplication.FIRST_LANG_CODE, FastSave.getInstance().getString(MyApplication.FIRST_LANG_CODE, language));
        FastSave.getInstance().saveString(MyApplication.SEC_LANG_CODE, FastSave.getInstance().getString(MyApplication.SEC_LANG_CODE, otherLanguage));
        // Hidden at start; the remove/paste click shows it for non-premium users, and a forward
        // translation of non-empty input hides it again.
        layoutAd= findViewById(R.id.adPlaceHolder);
        layoutAd.setVisibility(View.GONE);
        et_input = findViewById(R.id.etInput);
        fab_copy = findViewById(R.id.btnCopy);
        fab_remove_paste = findViewById(R.id.btnRemovePaste);
        fab_share = findViewById(R.id.btnShare);
        fab_voice = findViewById(R.id.btnVoice);
        fab_speak1 = findViewById(R.id.btnSpeak1);
        fab_speak_progress1 = findViewById(R.id.btnSpeakProgress1);
        fab_speak2 = findViewById(R.id.btnSpeak2);
        fab_speak_progress2 = findViewById(R.id.btnSpeakProgress2);
        ImageView back=findViewById(R.id.back);
        img_swap = findViewById(R.id.img_change_lang);
        ivFirstLang=findViewById(R.id.iv_first_lang);
        ivSecondLang=findViewById(R.id.iv_second_lang);
        txt_first_lang=findViewById(R.id.txt_first_lang);
        txtrlang = findViewById(R.id.txtflang);
        txt_second_lang=findViewById(R.id.txt_second_lang);
        txtslang = findViewById(R.id.slang);
        rel_first_lang = findViewById(R.id.firstLangLayout);
        rel_second_lang = findViewById(R.id.secondLangLayout);
        iv_convert = findViewById(R.id.iv_convert);
        layoutSpeaker2 = findViewById(R.id.layoutSpeaker2);
        langList = getResources().getStringArray(R.array.language_name);
        langCodeList = getResources().getStringArray(R.array.language_code);
        isOnline();
        iv_convert.setOnClickListener(view -> convert());
        // Swaps the two stored codes, then swaps the two texts, then refreshes labels, flags and
        // speech codes from the new order. The "en"/"hi" fallbacks apply only to a missing key,
        // and init has already saved both keys.
        img_swap.setOnClickListener(view -> {
            String current_lang1, current_lang2;
            current_lang1 = FastSave.getInstance().getString(MyApplication.FIRST_LANG_CODE, "en");
            current_lang2 = FastSave.getInstance().getString(MyApplication.SEC_LANG_CODE, "hi");
            speech_lag2 = current_lang1;
            langList = getResources().getStringArray(R.array.language_name);
            langCodeList = getResources().getStringArray(R.array.language_code);
            FastSave.getInstance().saveString(MyApplication.FIRST_LANG_CODE, current_lang2);
            FastSave.getInstance().saveString(MyApplication.SEC_LANG_CODE, current_lang1);
            String overall_lang1, overall_lang2;
            overall_lang1 = FastSave.getInstance().getString(MyApplication.FIRST_LANG_CODE, "en");
            overall_lang2 = FastSave.getInstance().getString(MyApplication.SEC_LANG_CODE, "hi");
            // Both texts are read before either view is written, so each side's text moves whole
            // to the other side.
            String input_text = et_input.getText().toString();
            String output_text = et_output.getText().toString();
            et_input.setText(output_text);
            et_output.setText(input_text);
            rvOutputWords.setVisibility(View.GONE);
            et_output.setVisibility(View.VISIBLE);
            // These provisional label texts stay only if the loop below finds no matching code for
            // the second side.
            txt_second_lang.setText(input_text);
            txtslang.setText(input_text);
            // One pass over the parallel arrays: a code equal to the new first code fills the
            // first label, flag and speech_lag1, and one equal to the new second code fills the
            // second side. A code missing from the list leaves that side's labels as they were.
            for (int i = 0; i < langCodeList.length; i++) {
                if (langCodeList[i].equals(overall_lang1)) {
                    speech_lag1 = overall_lang1;
                    txt_first_lang.setText(langList[i]);
                    try {
                        // The flag is looked up by the name "flag_" plus the filtered code; any
                        // exception leaves the previous image in place.
                        int image = LanguageAdapter.getImage(this, "flag_" + LanguageAdapter.getFilteredIconName(langCodeList[i]));
                        ivFirstLang.setImageResource(image);
                    } catch (Exception ignored) {

                    }
                    txtrlang.setText(langList[i]);
                }
                if (langCodeList[i].equals(overall_lang2)) {
                    speech_lag2 = overall_lang2;
                    txt_second_lang.setText(langList[i]);
                    try {
                        int image = LanguageAdapter.getImage(this, "flag_" + LanguageAdapter.getFilteredIconName(langCodeList[i]));
                        ivSecondLang.setImageResource(image);
                    } catch (Exception ignored) {

                    }
                    txtslang.setText(langList[i]);
                }
            }
            // The start angle is reduced modulo 360 and the end angle is 180 more, stored back by
            // the compound assignment. Starting at 0, the first swap animates 0→180 and the second
            // 180→360; the third starts again at 0. The pivot is the icon's centre, and fillAfter
            // keeps the final angle.
            mCurrRotation = mCurrRotation % 360;
            RotateAnimation rotateAnim = new RotateAnimation(mCurrRotation, mCurrRotation += 180, img_swap.getWidth() / 2, img_swap.getHeight() / 2
            );
            rotateAnim.setDuration(200);
            rotateAnim.setFillAfter(true);
            img_swap.startAnimation(rotateAnim);
            // Translates the swapped input forward with the new codes.
            convert();
        });
        // selected_lang_pos records which side is being chosen, 1 for the first and 2 for the
        // second; onResume refreshes the labels from the stored codes when this screen returns.
        rel_first_lang.setOnClickListener(view -> {
            ((MyApplication) getApplication()).checkAndShowAd(this);
            MyApplication.selected_lang_pos = 1;
            Intent intent = new Intent(OldTranslatorActivity.this, LanguageActivity.class);
            startActivity(intent);
        });
        rel_second_lang.setOnClickListener(view -> {
            ((MyApplication) getApplication()).checkAndShowAd(this);
            MyApplication.selected_lang_pos = 2;
            Intent intent = new Intent(OldTranslatorActivity.this, LanguageActivity.class);
            startActivity(intent);
        });
        ((Switch) findViewById(R.id.listenText)).setChecked(FastSave.getInstance().getBoolean(MyApplication.IS_LISTEN_TEXT, true));
        // Flips the stored flag, which defaults to true, instead of reading the switch, so the
        // stored value and the toast follow each click; onPostExecute reads the flag to decide
        // whether to speak each result.
        findViewById(R.id.listenText).setOnClickListener(v -> {
            boolean newValue = !FastSave.getInstance().getBoolean(MyApplication.IS_LISTEN_TEXT, true);
            FastSave.getInstance().saveBoolean(MyApplication.IS_LISTEN_TEXT, newValue);
            if (newValue) showToast(R.string.listen_turned_on); else showToast(R.string.listen_turned_off);
        });

        back.setOnClickListener(view -> onBackPressed());
        // Gson returns null for the empty default string, so the guard leaves history_list empty
        // when nothing is stored.
        SharedPreferences shf = getSharedPreferences("mPref", MODE_PRIVATE);
        String hist = shf.getString("History", "");
        ArrayList<SearchData> searchDataArrayList = new Gson().fromJson(hist, new TypeToken<ArrayList<SearchData>>() {
        }.getType());
        if (searchDataArrayList != null)
            history_list.addAll(searchDataArrayList);
        rvOutputWords = findViewById(R.id.rvOutputWords);
        outputScroll = findViewById(R.id.svOutput);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        ((LinearLayoutManager) mLayoutManager).setOrientation(RecyclerView.VERTICAL);
        rvOutputWords.setLayoutManager(mLayoutManager);
        // The click handlers above read et_output only when clicked, by which time this assignment
        // has run.
        et_output = findViewById(R.id.etOutput);
        progressbar = findViewById(R.id.progressBar1);
        progressbar.setVisibility(View.GONE);
        fab_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransUtils.copyToClipboard(OldTranslatorActivity.this, et_output.getText().toString());
            }
        });
        // Clears both texts, hides the result buttons and the second speaker row, and refocuses
        // the input with the keyboard; for non-premium users the ad placeholder becomes visible.
        // It clears whether the icon shows paste or cancel.
        fab_remove_paste.setOnClickListener(v -> {
            if (!isPremium()) {
                layoutAd.setVisibility(View.VISIBLE);
            }
            fab_share.setVisibility(View.GONE);
            fab_copy.setVisibility(View.GONE);
            fab_speak1.setVisibility(View.GONE);
            fab_speak2.setVisibility(View.GONE);
            layoutSpeaker2.setVisibility(View.GONE);
            et_input.getText().clear();
            et_output.setText("");
            et_input.requestFocus();
            if (input_manager != null)
                input_manager.showSoftInput(et_input, 0);
        });
        // Empty output is ignored; otherwise a plain-text share chooser opens with the output.
        fab_share.setOnClickListener(v -> {
            String mess = et_output.getText().toString();
            if (mess.length() > 0) {
                Intent in = new Intent(android.content.Intent.ACTION_SEND);
                in.setType("text/plain");
                in.putExtra(android.content.Intent.EXTRA_TEXT, mess);
                startActivity(Intent.createChooser(in, ""));
            }
        });
        fab_voice.setOnClickListener(v -> {
            isInput = true;
            VoiceInput();
        });
        // speakText picks its language from langDirection; selected_lang is only recorded here.
        fab_speak1.setOnClickListener(v -> {
            selected_lang = speech_lag1;
            speakText(0);
        });
        fab_speak2.setOnClickListener(v -> {
            selected_lang = speech_lag2;
            speakText(1);
        });
        // Restores the last persisted direction; convert and the extras below may overwrite it.
        langDirection = PreferenceTranslator.getInstance(this).getLangSide();
        input_manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        fab_copy.setVisibility(View.GONE);
        fab_share.setVisibility(View.GONE);
        fab_speak1.setVisibility(View.GONE);
        fab_speak2.setVisibility(View.GONE);
        et_input.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Empty input shows the paste icon; any text shows the cancel icon and makes the
                // button visible.
                if (et_input.getText().toString().length() == 0) {
                    fab_remove_paste
                            .setImageResource(R.drawable.ic_content_paste);
                } else {
                    fab_remove_paste.setVisibility(View.VISIBLE);
                    fab_remove_paste
                            .setImageResource(R.drawable.cancel);
                }
            }
        });
        et_input.setOnKeyListener((v, keyCode, event) -> {
            // When isEnterToTranslate() is true, Enter on key-down starts a translation. The key
            // is consumed even for empty input, so no newline is inserted.
            if (PreferenceTranslator.getInstance(this).isEnterToTranslate()
                    && event.getAction() == KeyEvent.ACTION_DOWN
                    && keyCode == KeyEvent.KEYCODE_ENTER) {
                if (et_input.getText().toString().length() != 0) {
                    startTranslation();
                }
                return true;
            }
            return false;
        });

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only a plain-text ACTION_SEND is taken, and its text is translated at once.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSharedText(intent);
            }
        }

        PreferenceTranslator.getInstance(this).registerLaunch();

        // Each loaded native ad is inflated and replaces whatever the placeholder held. Visibility
        // is set elsewhere, so a loaded ad can stay hidden, and a load failure only calls the base
        // listener.
        MobileAds.initialize(this);
        new AdLoader.Builder(this, getResources().getString(R.string.native_id))
                .forNativeAd(unifiedNativeAd -> {
                    FrameLayout frameLayout = findViewById(R.id.adPlaceHolder);
                    NativeAdView adView = (NativeAdView) getLayoutInflater()
                            .inflate(R.layout.content_translator_ad, null);
                    populateUnifiedNativeAdView(unifiedNativeAd, adView);
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
            }
        }).build().loadAd(new AdRequest.Builder().build());

        // A launch carrying "text1" reopens a translation. A "uid" other than -1 loads that
        // history row, whose text and codes override "text1" and overwrite the stored codes.
        // "taal" must hold an integer string, since Integer.parseInt throws otherwise; it sets and
        // persists the direction used for the speak buttons, and convert, when online, then sets
        // it back to forward.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("text1")) {
            et_input.setText(extras.getString("text1"));
            if (extras.getInt("uid", -1) != -1) {
                HistoryData historyData = AppDatabase.getDatabase(this).historyDao().getHistory(extras.getInt("uid"));
                FastSave.getInstance().saveString(MyApplication.FIRST_LANG_CODE, historyData.lang);
                FastSave.getInstance().saveString(MyApplication.SEC_LANG_CODE, historyData.langTrans);
                et_input.setText(historyData.text);
                for (int i = 0; i < langCodeList.length; i++) {
                    if (langCodeList[i].equals(historyData.lang)) {
                        speech_lag1 = historyData.lang;
                        txt_first_lang.setText(langList[i]);
                        try {
                            int image = LanguageAdapter.getImage(this, "flag_" + LanguageAdapter.getFilteredIconName(langCodeList[i]));
                            ivFirstLang.setImageResource(image);
                        } catch (Exception ignored) {

                        }
                        txtrlang.setText(langList[i]);
                    }
                    if (langCodeList[i].equals(historyData.langTrans)) {
                        speech_lag2 = historyData.langTrans;
                        txt_second_lang.setText(langList[i]);
                        try {
                            int image = LanguageAdapter.getImage(this, "flag_" + LanguageAdapter.getFilteredIconName(langCodeList[i]));
                            ivSecondLang.setImageResource(image);
                        } catch (Exception ignored) {

                        }
                        txtslang.setText(langList[i]);
                    }
                }
            }
            fab_share.setVisibility(View.VISIBLE);
            fab_copy.setVisibility(View.VISIBLE);
            langDirection = Integer.parseInt(extras.getString("taal"));
            if (TransUtils.isSpeechSupported(langDirection)) {
                fab_speak1.setVisibility(View.VISIBLE);
            }
            if (TransUtils.isSpeechSupported(TransUtils.oppositeSide(langDirection))) {
                fab_speak2.setVisibility(View.VISIBLE);
            }
            PreferenceTranslator.getInstance(this).setLangSide(langDirection);
            convert();
        }
        // Saved state is restored before processed text, so text from a process-text intent
        // replaces restored input and is translated.
        restoreState(savedInstanceState);
        handleProcessText();
    }

    /**
     * Each asset view is registered with the ad view first and then filled only when its asset is
     * non-null; media is set only if the ad has at least one image. setNativeAd runs last, after
     * the views are in place.
     */
    private void populateUnifiedNativeAdView(NativeAd unifiedNativeAd, NativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setMediaView(adView.findViewById(R.id.contentad_media));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));
        adView.setIconView(adView.findViewById(R.id.contentad_logo));

        if (unifiedNativeAd.getHeadline() != null) {
            ((TextView) adView.findViewById(R.id.contentad_headline)).setText(unifiedNativeAd.getHeadline());
        }
        if (unifiedNativeAd.getImages() != null && unifiedNativeAd.getImages().size() > 0) {
            ((com.google.android.gms.ads.nativead.MediaView) adView.findViewById(R.id.contentad_media)).setMediaContent(unifiedNativeAd.getMediaContent());
        }
        if (unifiedNativeAd.getCallToAction() != null) {
            ((TextView) adView.findViewById(R.id.contentad_call_to_action)).setText(unifiedNativeAd.getCallToAction());
        }
        if (unifiedNativeAd.getBody() != null) {
            ((TextView) adView.findViewById(R.id.contentad_body)).setText(unifiedNativeAd.getBody());
        }
        if (unifiedNativeAd.getAdvertiser() != null) {
            ((TextView) adView.findViewById(R.id.contentad_advertiser)).setText(unifiedNativeAd.getAdvertiser());
        }
        if (unifiedNativeAd.getIcon() != null)
            ((ImageView) adView.findViewById(R.id.contentad_logo)).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
        adView.setNativeAd(unifiedNativeAd);
    }

    /**
     * Offline it only shows a toast, and nothing is translated or recorded.
     */
    private void convert() {
        if (isOnline()) {
            int i;
            // Sets forward direction and, with non-empty input, starts a translation using the
            // speech codes as they stand before the refresh below.
            switchToForwardDirection();
            count++;
            String current_lang1, current_lang2;
            current_lang1 = FastSave.getInstance().getString(MyApplication.FIRST_LANG_CODE, "en");
            current_lang2 = FastSave.getInstance().getString(MyApplication.SEC_LANG_CODE, "hi");
            AppDatabase db = AppDatabase.getDatabase(this);
            // Empty input adds no database row; otherwise the text is stored with both current
            // codes.
            if (!et_input.getText().toString().isEmpty()) {
                db.historyDao().insert(new HistoryData(et_input.getText().toString(), current_lang1, current_lang2)
                );
            }
            // speech_lag2 is preset to the first code and replaced only when the second code is
            // found; with first "en" and a second code absent from the list it stays "en".
            speech_lag2 = current_lang1;
            langList = getResources().getStringArray(R.array.language_name);
            langCodeList = getResources().getStringArray(R.array.language_code);
            for (i = 0; i < langCodeList.length; i++) {
                if (langCodeList[i].equals(current_lang1)) {
                    speech_lag1 = current_lang1;
                    txt_first_lang.setText(langList[i]);
                    try {
                        int image = LanguageAdapter.getImage(this, "flag_" + LanguageAdapter.getFilteredIconName(langCodeList[i]));
                        ivFirstLang.setImageResource(image);
                    } catch (Exception ignored) {

                    }
                    txtrlang.setText(langList[i]);
                }
                if (langCodeList[i].equals(current_lang2)) {
                    speech_lag2 = current_lang2;
                    txt_second_lang.setText(langList[i]);
                    try {
                        int image = LanguageAdapter.getImage(this, "flag_" + LanguageAdapter.getFilteredIconName(langCodeList[i]));
                        ivSecondLang.setImageResource(image);
                    } catch (Exception ignored) {

                    }
                    txtslang.setText(langList[i]);
                }
            }
            // Starts the translation again with the refreshed codes; startTranslation cancels the
            // task started at the top.
            switchToForwardDirection();
        } else {
            Toast.makeText(this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A null NetworkInfo, returned when no network is active, throws inside the try and yields
     * false, as does any other failure.
     */
    public boolean isOnline() {
        boolean isAvailableQ;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            isAvailableQ = netInfo.isConnectedOrConnecting();
            return isAvailableQ;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An interstitial is shown when PremiumActivity.SHOW_AD was set, and the flag is cleared
        // either way, so it shows once per setting.
        if (PremiumActivity.SHOW_AD) {
            getApp().adManager.interstitial.showAd(this, null);
        }
        PremiumActivity.SHOW_AD = false;
        int i;
        String current_lang1, current_lang2;
        current_lang1 = FastSave.getInstance().getString(MyApplication.FIRST_LANG_CODE, "en");
        current_lang2 = FastSave.getInstance().getString(MyApplication.SEC_LANG_CODE, "hi");
        SharedPreferences shf = this.getSharedPreferences("mPref", MODE_PRIVATE);
        String hist = shf.getString("History", "");
        // The stored list replaces history_list only when something is stored; otherwise the list
        // in memory is kept.
        if (!hist.equals("")) {
            Type type = new TypeToken<ArrayList<SearchData>>() {
            }.getType();
            history_list = new Gson().fromJson(hist,
                    type);
        }

        // Labels, flags and speech codes are rebuilt from the stored codes, which picks up codes
        // changed while this screen was in the background.
        speech_lag2 = current_lang1;
        langList = getResources().getStringArray(R.array.language_name);
        langCodeList = getResources().getStringArray(R.array.language_code);
        for (i = 0; i < langCodeList.length; i++) {
            if (langCodeList[i].equals(current_lang1)) {
                speech_lag1 = current_lang1;
                txt_first_lang.setText(langList[i]);
                try {
                    int image = LanguageAdapter.getImage(this, "flag_" + LanguageAdapter.getFilteredIconName(langCodeList[i]));
                    ivFirstLang.setImageResource(image);
                } catch (Exception ignored) {

                }
                txtrlang.setText(langList[i]);
            }
            if (langCodeList[i].equals(current_lang2)) {
                speech_lag2 = current_lang2;
                txt_second_lang.setText(langList[i]);
                try {
                    int image = LanguageAdapter.getImage(this, "flag_" + LanguageAdapter.getFilteredIconName(langCodeList[i]));
                    ivSecondLang.setImageResource(image);
                } catch (Exception ignored) {

                }
                txtslang.setText(langList[i]);
            }
        }
    }

    public void VoiceInput() {
        // The first stored code is the recognition language, and selected_lang keeps it so
        // onActivityResult can choose the direction.
        selected_lang = FastSave.getInstance().getString(MyApplication.FIRST_LANG_CODE, "en");
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(getApplicationContext());
        mSpeechRecognizer.setRecognitionListener(mRecognitionListener);
        mRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        mRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, selected_lang);
        mRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass().getPackage().getName());
        mRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak Now...");
        try {
            // The recognizer made above is not started, so this screen has the microphone to
            // itself. The spoken result arrives in onActivityResult under REQUEST_OK. If no
            // activity handles the intent, TTS settings are opened and a toast explains why.
            startActivityForResult(mRecognizerIntent, REQUEST_OK);
        } catch (Exception e) {
            Log.e("Speech recognizer", e.toString());
            Intent _registerIntent = new Intent();
            _registerIntent.setAction("com.android.settings.TTS_SETTINGS");
            _registerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(_registerIntent);
            Toast.makeText(
                    getApplicationContext(),
                    "Your device is not registered with TextToSpeech engine, please register through your device settings.",
                    Toast.LENGTH_LONG).show();
        }
    }

    public void switchToReverseDirection() {
        // Direction 1 is persisted before translating, so a later init reads it back.
        langDirection = 1;
        PreferenceTranslator.getInstance(this).setLangSide(langDirection);
        if (et_input.getText().toString().length() != 0) {
            startTranslation();
        }
    }

    public void switchToForwardDirection() {
        // As in the reverse switch, plus the second speaker row is shown and the ad hidden when
        // there is input to translate.
        langDirection = 0;
        PreferenceTranslator.getInstance(this).setLangSide(langDirection);
        if (et_input.getText().toString().length() != 0) {
            layoutSpeaker2.setVisibility(View.VISIBLE);
            layoutAd.setVisibility(View.GONE);
            startTranslation();
        }
    }

    public void handleSharedText(Intent intent) {
        // A null EXTRA_TEXT is ignored; otherwise the text replaces the input and is translated in
        // the current direction.
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            et_input.setText(sharedText);
            startTranslation();
        }
    }

    private void handleProcessText() {
        // EXTRA_PROCESS_TEXT carries text the user selected in another app's text menu.
        CharSequence processText = getIntent().getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
        if (processText != null) {
            et_input.setText(processText.toString());
            startTranslation();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result flagged premium_success is passed on as RESULT_OK, and nothing else happens.
        if (data != null && data.getBooleanExtra("premium_success", false)) {
            setResult(RESULT_OK);
            return;
        }

        // Any other result first refreshes labels, flags and speech codes from the stored codes,
        // as onResume does.
        String current_lang1, current_lang2;
        current_lang1 = FastSave.getInstance().getString(MyApplication.FIRST_LANG_CODE, "en");
        current_lang2 = FastSave.getInstance().getString(MyApplication.SEC_LANG_CODE, "hi");
        speech_lag2 = current_lang1;
        langList = getResources().getStringArray(R.array.language_name);
        langCodeList = getResources().getStringArray(R.array.language_code);
        for (int j = 0; j < langCodeList.length; j++) {
            if (langCodeList[j].equals(current_lang1)) {
                speech_lag1 = current_lang1;
                txt_first_lang.setText(langList[j]);
                try {
                    int image = LanguageAdapter.getImage(this, "flag_" + LanguageAdapter.getFilteredIconName(langCodeList[j]));
                    ivFirstLang.setImageResource(image);
                } catch (Exception ignored) {

                }
                txtrlang.setText(langList[j]);
            }
            if (langCodeList[j].equals(current_lang2)) {
                speech_lag2 = current_lang2;
                txt_second_lang.setText(langList[j]);
                try {
                    int image = LanguageAdapter.getImage(this, "flag_" + LanguageAdapter.getFilteredIconName(langCodeList[j]));
                    ivSecondLang.setImageResource(image);
                } catch (Exception ignored) {

                }
                txtslang.setText(langList[j]);
            }
        }
        // A recognizer is created when none exists, so the stop and cancel calls below always have
        // one to act on.
        if (mSpeechRecognizer == null) {
            mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(
                    getApplicationContext());
            mSpeechRecognizer.setRecognitionListener(mRecognitionListener);
        }
        mSpeechRecognizer.stopListening();
        mSpeechRecognizer.cancel();
        // Only a successful speech request goes on. The first suggestion is taken, recorded in the
        // database when non-empty, and placed in the input with the caret at its end.
        if (requestCode == REQUEST_OK && resultCode == RESULT_OK) {
            thingsYouSaid = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            String firstSuggestion = thingsYouSaid.get(0);
            AppDatabase db = AppDatabase.getDatabase(this);
            if (!firstSuggestion.isEmpty()) {
                db.historyDao().insert(new HistoryData(firstSuggestion, current_lang1, current_lang2)
                );
            }
            et_input.setText(firstSuggestion);
            et_input.setSelection(et_input.length());
            // Handler() binds to this main-thread looper, so isInput is cleared on the main thread
            // 1000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isInput = false;
                }
            }, 1000);
            // Forward when the recognition language equals speech_lag1, which holds once the
            // stored first code was found in langCodeList during the refresh above; otherwise
            // reverse.
            if (selected_lang.equals(speech_lag1)) {
                switchToForwardDirection();
            } else {
                switchToReverseDirection();
            }
        }
    }

    /**
     * Cancels the running task with interruption, then starts a new one. A cancelled AsyncTask
     * gets onCancelled instead of onPostExecute, so the older task neither speaks nor shows
     * buttons.
     */
    public void startTranslation() {
        if (translatorTask != null) {
            translatorTask.cancel(true);
        }
        translatorTask = new TranslatorExecution(this);
        translatorTask.execute();
    }

    private void restoreState(Bundle savedInstanceState) {
        // Only a bundle written by onSaveInstanceState, marked by the "etInput" key, is used.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("etInput")) {
                et_input.setText(savedInstanceState.getCharSequence("etInput"));
                String trans = savedInstanceState.getString("etOutput");
                // The output is cleared and showResult rebuilds it from the saved text, which may
                // contain the dictionary marker, so the word list returns as well; restoring stops
                // a second history entry for it.
                et_output.setText("");
                restoring = true;
                showResult(trans);
                restoring = false;
                // The saved visibilities are applied after showResult and override what it left.
                int visibility = savedInstanceState.getInt("btnCopy");
                fab_copy.setVisibility(visibility);
                int visibility1 = savedInstanceState.getInt("btnShare");
                fab_share.setVisibility(visibility1);
                int visibility2 = savedInstanceState.getInt("btnSpeak1");
                fab_speak1.setVisibility(visibility2);
                int visibility3 = savedInstanceState.getInt("btnSpeak2");
                fab_speak2.setVisibility(visibility3);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        CharSequence etIn = et_input.getText();
        outState.putCharSequence("etInput", etIn);
        String etOut;
        // The tag, set by showResult only for dictionary results and cleared by each task's
        // onPreExecute, holds the raw text with its marker. Saving it lets restoreState rebuild
        // the word list, while plain results save the visible text.
        if (et_output.getTag() != null) {
            etOut = et_output.getTag().toString();
        } else {
            etOut = et_output.getText().toString();
        }
        outState.putString("etOutput", etOut);
        int visibility = fab_copy.getVisibility();
        outState.putInt("btnCopy", visibility);
        int visibility1 = fab_share.getVisibility();
        outState.putInt("btnShare", visibility1);
        int visibility2 = fab_speak1.getVisibility();
        outState.putInt("btnSpeak1", visibility2);
        int visibility3 = fab_speak2.getVisibility();
        outState.putInt("btnSpeak2", visibility3);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared so a pending interstitial is not shown on the next resume.
        PremiumActivity.SHOW_AD = false;
    }


    private String getStringResourceByName(String aString) {
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException.
        int resId = getResources().getIdentifier(aString, "string", getPackageName());
        return getString(resId);
    }

    /**
     * One translation run: onPreExecute on the main thread snapshots input and languages,
     * doInBackground translates, onProgressUpdate shows the text, and onPostExecute may speak it
     * and reveals the buttons. As an inner class it also reaches the activity's fields directly.
     */
    public class TranslatorExecution extends AsyncTask<Void, String, Boolean> {
        /**
         * The callbacks that read this reference skip their work once the activity has been
         * collected.
         */
        private WeakReference<OldTranslatorActivity> activityRef;
        /**
         * These three are set in onPreExecute on the main thread and read in the background, so
         * the background step does not read views.
         */
        private String sourceText;
        private String sourceLang;
        private String targetLang;

        TranslatorExecution(OldTranslatorActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        public Boolean runTranslation(Void[]... params) {
            StringBuilder translation = new StringBuilder();
            // Each piece returned by Language.mLangList for the source text and 300 is translated
            // separately; a piece whose translation is empty is skipped.
            for (String chunk : Language.mLangList(sourceText, 300)) {
                String translated = LangJsonParser.translate(chunk, sourceLang, targetLang);
                if (translated.length() <= 0) {
                    continue;
                }
                // Cancellation is checked after each call to LangJsonParser.translate, so a
                // cancelled task appends nothing more and publishes nothing.
                if (isCancelled())
                    break;
                // Pieces are joined with single spaces: pieces translated to "Hola", "" and
                // "mundo" give "Hola mundo".
                translation.append(translation.length() > 0 ? " " : "").append(translated);
            }
            // The chunks' translations are published once, together.
            boolean published = !isCancelled() && translation.length() > 0;
            // Nothing is published when the task was cancelled or every piece came back empty, and
            // the false result then keeps the buttons hidden.
            if (published)
                publishProgress(translation.toString());

            return published;
        }

        public void onTranslationDone(Boolean result) {
            // Hides the progress bar whenever the activity is still referenced. On success it
            // shows share and copy, and each speak button whose side supports speech, then calls
            // readTexts. Exceptions are printed, not rethrown.
            OldTranslatorActivity activity = activityRef.get();
            if (activity != null) {
                activity.progressbar.setVisibility(View.GONE);
                try {
                    if (result) {
                        activity.fab_share.setVisibility(View.VISIBLE);
                        activity.fab_copy.setVisibility(View.VISIBLE);
                        if (TransUtils.isSpeechSupported(activity.langDirection))
                            activity.fab_speak1.setVisibility(View.VISIBLE);
                        if (TransUtils.isSpeechSupported(TransUtils.oppositeSide(activity.langDirection)))
                            activity.fab_speak2.setVisibility(View.VISIBLE);
                        readTexts();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void publishResult(String... result) {
            // Only the first string is used; runTranslation publishes exactly one.
            OldTranslatorActivity activity = activityRef.get();
            if (activity != null)
                showResult(result[0]);
        }

        // ---------------------- Overriding AsyncTask -------------------------------------------
        @Override
        public Boolean doInBackground(Void... params) {
            return runTranslation(params);
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Speaking starts before the buttons are shown. The output already holds the text,
            // because the progress update is posted to the main thread before the result.
            if (FastSave.getInstance().getBoolean(MyApplication.IS_LISTEN_TEXT, true)) {
                selected_lang = speech_lag2;
                speakText(1);
            }
            onTranslationDone(result);
        }

        @Override
        public void onPreExecute() {
            Context activity = activityRef.get();
            // Runs on the main thread before the background step, so the input captured here is
            // what gets translated.
            if (activity != null) {
                sourceText = et_input.getText().toString();
                //noinspection deprecation
                TransUtils.hideKeyboard(activity, et_input);
                // The views are reset and the tag cleared, so neither a stale result nor a stale
                // dictionary list is shown or saved.
                progressbar.setVisibility(View.VISIBLE);
                fab_share.setVisibility(View.GONE);
                fab_copy.setVisibility(View.GONE);
                fab_speak1.setVisibility(View.GONE);
                fab_speak2.setVisibility(View.GONE);
                et_output.setText("");
                et_output.setTag(null);
                rvOutputWords.setVisibility(View.GONE);
                cycleCounter++;
                if (cycleCounter >= 10) {
                    cycleCounter = 0;
                }

                // Direction 1 translates from the second code to the first, and 0 from the first
                // to the second.
                if (langDirection == 1) {
                    targetLang = speech_lag1;
                    sourceLang = speech_lag2;
                } else {
                    targetLang = speech_lag2;
                    sourceLang = speech_lag1;
                }
            }
        }

        @Override
        public void onProgressUpdate(String[] result) {
            publishResult(result);
        }
    }

    public void showResult(String input) {
        String targetLang;
        // The target language is attached to every word-list row.
        if (langDirection == 1) {
            targetLang = speech_lag1;
        } else {
            targetLang = speech_lag2;
        }
        if (input != null && input.length() > 0) {
            // Text after the marker is a word list. For "Hola\n\n###dictuno\ndos" the parts are
            // "Hola" and "uno\ndos", giving rows "Hola", "uno" and "dos" shown in the list instead
            // of the scroll view.
            String[] spilArr = input.split("\n\n###dict");
            if (spilArr.length > 1) {
                rvOutputWords.setVisibility(View.VISIBLE);
                outputScroll.setVisibility(View.GONE);
                ArrayList<ListData> data = new ArrayList<>();
                ListData listData = new ListData(spilArr[0], targetLang);
                data.add(listData);
                String[] words = spilArr[1].split("\n");
                for (String keyValue :
                        words) {
                    listData = new ListData(keyValue, targetLang);
                    data.add(listData);
                }
                MyBaseAdapter adapter = new MyBaseAdapter(data, TransUtils.isSpeechSupported(TransUtils.oppositeSide(langDirection)), this);
                // The old adapter is detached before the new one is attached.
                rvOutputWords.setAdapter(null);
                rvOutputWords.setAdapter(adapter);
                // The raw text with its marker is kept in the tag for onSaveInstanceState.
                et_output.setTag(input);
            } else {
                // A plain result shows in the scroll view, and the word list stays as onPreExecute
                // left it.
                outputScroll.setVisibility(View.VISIBLE);
            }
            String output = "";
            // The marker becomes a blank line in the visible text, so the example above reads
            // "Hola\n\nuno\ndos".
            output += input.replace("\n\n###dict", "\n\n");

            // Despite its name, firstTwo holds the input's first character upper-cased.
            String firstTwo;
            if (et_input.getText().length() > 0)
                firstTwo = et_input.getText().toString().substring(0, 1).toUpperCase(Locale.getDefault());
            else
                firstTwo = "";

            // The output's first character is capitalised when the input's first character equals
            // its upper-case form: input "Hello" turns "hola" into "Hola", while "hello" leaves it
            // as it is.
            if (et_input.getText().length() > 0 && firstTwo.equals(et_input.getText().toString().substring(0, 1))) {
                output = Character.toString(output.charAt(0)).toUpperCase(Locale.getDefault()) + output.substring(1);
            }
            et_output.setText(output);

            // Every new result is appended to history_list, and the whole list is re-serialised
            // into "mPref" under "History". One rebuilt by restoreState is already there.
            if (restoring)
                return;
            // Records the input with the visible output and rewrites the whole list to
            // preferences.
            SearchData searchData = new SearchData();
            searchData.setSearchText(et_input.getText().toString());
            searchData.setResultText(et_output.getText().toString());
            history_list.add(searchData);
            String json = new Gson().toJson(history_list);
            SharedPreferences.Editor editor = getSharedPreferences("mPref", Context.MODE_PRIVATE).edit();
            editor.putString("History", json);
            editor.apply();
        }
    }

    public void speakText(int code) {
        // Code 0 speaks the input in its source language and any other code speaks the output in
        // its target language; langDirection decides which of speech_lag1 and speech_lag2 each one
        // is.
        if (code == 0) {
            String text = et_input.getText().toString();
            String lang;
            if (langDirection == 0) {
                lang = speech_lag1;
            } else {
                lang = speech_lag2;
            }
            String mText = "";
            String[] texts = text.split("\n");

            // Only the first 10 lines are spoken, each prefixed with a newline: "a\nb" becomes
            // "\na\nb".
            int j = Math.min(texts.length, 10);
            for (int i = 0; i < j; i++) {
                mText += "\n" + texts[i];
            }
            progressbar.setVisibility(View.GONE);
            // Speech runs on a new thread in 120-character pieces; chunkSpeaker keeps only this
            // first thread.
            chunkSpeaker = new ChunkSpeaker(this, lang, mText, 120);
            chunkSpeaker.start();
        } else {
            String text = et_output.getText().toString();
            String lang;
            if (langDirection == 1) {
                lang = speech_lag1;
            } else {
                lang = speech_lag2;
            }

            String mText = "";
            String[] texts = text.split("\n");

            int j = Math.min(texts.length, 10);
            for (int i = 0; i < j; i++) {
                mText += "\n" + texts[i];
            }
            progressbar.setVisibility(View.GONE);
            chunkSpeaker = new ChunkSpeaker(this, lang, mText, 120);
            chunkSpeaker.start();
        }
    }

    public void readTexts() {
        // Prefers the raw tagged text over the visible output when a dictionary result is shown.
        String inputText = et_input.getText().toString();
        String outputText;
        if (et_output.getTag() != null)
            outputText = et_output.getTag().toString();
        else
            outputText = et_output.getText().toString();
    }

    private boolean isPremium() {
        // Premium status comes from the app's ad manager on every call.
        return getApp().adManager.isPremium();
    }

    /**
     * langCode is the language code and text the text still to speak. Each thread plays the first
     * chunk and, on completion, starts a new thread for the remainder. An empty remainder ends the
     * chain.
     */
    class ChunkSpeaker extends Thread {
        final String langCode;
        final String text;
        /**
         * Maximum characters per spoken piece; speakText passes 120.
         */
        int chunk;
        final OldTranslatorActivity trans_activity;

        ChunkSpeaker(OldTranslatorActivity activity, String langCode, String text, int chunk) {
            this.trans_activity = activity;
            this.langCode = langCode;
            this.text = text;
            this.chunk = chunk;
        }

        @Override
        public void run() {
            startAgain();
        }

        private void startAgain() {
            // An empty remainder ends the chain. With 250 characters the pieces are 0–119, 120–239
            // and 240–249, and the next thread gets "" and stops.
            if (text.isEmpty()) {
                return;
            }
            // The previous chunk's player, or one still playing an earlier text, is released.
            if (mediaPlayer != null)
                mediaPlayer.release();
            mediaPlayer = null;
            // mediaPlayer always holds the player of the latest chunk, which is the one onDestroy
            // stops and releases.
            mediaPlayer = CustomClass.instance(trans_activity).getPlayer(LangJsonParser.getSpeechSource(langCode, text.substring(0, Math.min(text.length(), chunk))));
            if (mediaPlayer != null) {
                // When that piece finishes, a new thread takes the rest of the text with the same
                // language and piece size.
                mediaPlayer.setOnCompletionListener(mediaPlayer -> new ChunkSpeaker(trans_activity, langCode, text.substring(Math.min(text.length(), chunk)), chunk).start());
            } else {
                // With no player the chain ends; the toast is posted to the main looper because
                // this runs on a worker thread.
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(trans_activity, R.string.voice_translation_coming_soon, Toast.LENGTH_SHORT).show());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // SHOW_AD is cleared before leaving, as in onStop.
        PremiumActivity.SHOW_AD = false;
        finish();
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Interrupts the thread held in chunkSpeaker, then stops and releases the latest player,
        // so playback ends with the screen.
        if (chunkSpeaker != null)
            chunkSpeaker.interrupt();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
