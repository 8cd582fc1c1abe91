/*
 * Translates text between two languages whose codes are kept in the FastSave store under
 * FIRST_LANG_CODE and SEC_LANG_CODE. Text can be typed, shared in, passed as process text,
 * dictated, or reopened from a history row. Each path ends in convert or translateInput, which
 * start a TranslatorExecution task: it splits the input into pieces, translates each one off the
 * main thread, and hands the joined result to showTranslation. showTranslation displays the result
 * and appends it to the JSON history in SharedPreferences. After a translation the output can be
 * read aloud by a chain of TextChunkSpeaker threads that share the activity's mediaPlayer, and a
 * native ad fills the placeholder for users who are not premium.
 */
package com.calravo.voicecameratranslator.ui.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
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
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calravo.voicecameratranslator.BuildConfig;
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
import com.calravo.voicecameratranslator.utils.ad.AdManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

/**
 * Most handlers reread both stored codes and run the same lookup loop over langCodeList to refresh
 * speech_lag1, speech_lag2, the name labels and the flags, so those fields always reflect the last
 * lookup rather than the stored values directly.
 */
public class TranslatorActivity extends BaseUpdaterActivity {

    /**
     * Built fresh by each VoiceInput call and launched for a result.
     */
    Intent mRecognizerIntent;
    /**
     * Created in VoiceInput, or lazily in onActivityResult; this class only ever calls
     * stopListening and cancel on it.
     */
    SpeechRecognizer mSpeechRecognizer;

    LinearLayout rel_first_lang;
    LinearLayout rel_second_lang;
    ImageView ivFirstLang;
    ImageView ivSecondLang;
    TextView txtrlang;
    TextView txtslang;
    TextView txt_first_lang;
    TextView txt_second_lang;
    ImageView fab_copy;
    ImageView fab_remove_paste;
    ImageView fab_share;
    ImageView fab_speak1;
    ImageView fab_speak2;
    ImageView fab_voice;
    ImageView img_swap;
    ImageView iv_convert;
    RecognitionListener mRecognitionListener;
    public static Context appContext;
    /**
     * The translation task started most recently; translateInput cancels it before replacing it,
     * so only one task publishes at a time.
     */
    private TranslatorExecution translationTask;
    LinearLayout layoutSpeaker2;

    /**
     * Holds only the first speaker thread of the latest speakText call; the threads it chains to
     * later are not stored here.
     */
    TextChunkSpeaker chunkSpeaker;
    /**
     * Parallel to langList: index i of the codes names the same language as index i of the names.
     * Both are reloaded from resources before every lookup loop.
     */
    public String[] langCodeList;
    public String[] langList;
    /**
     * Static, so the task and speaker inner classes read these views directly; each init call
     * reassigns them.
     */
    public static EditText et_input;
    public static TextView et_output;

    InputMethodManager input_manager;
    /**
     * Translation direction: 0 translates speech_lag1 into speech_lag2 and 1 reverses it. The
     * value is persisted through PreferenceTranslator by each switch method.
     */
    int langSide;
    /**
     * Request code for the speech-recognition screen, checked in onActivityResult.
     */
    int REQUEST_OK = 1;
    String res;
    /**
     * Language code of the current voice input or speech; onActivityResult compares it with
     * speech_lag1 to choose the direction.
     */
    public String selected_lang;
    /**
     * Incremented once per online convert call.
     */
    int count = 0;
    int value;
    /**
     * Codes of the first and second language as last matched in langCodeList. They pick the source
     * and target languages and the speech language.
     */
    String speech_lag1;
    String speech_lag2;
    /**
     * Candidates from the recognizer; only the first one is used.
     */
    ArrayList<String> thingsYouSaid;
    /**
     * Player for the chunk being spoken now. Each TextChunkSpeaker releases and replaces it, and
     * onDestroy stops and releases it.
     */
    MediaPlayer mediaPlayer;
    FrameLayout layoutAd;

    ProgressBar progressbar;
    RecyclerView rvOutputWords;
    /**
     * Advanced by every onPreExecute and wrapped back to 0 at 10, so it runs 2, 3, … 9, 0, 1, …
     */
    int cycleCounter = 2;
    ScrollView outputScroll;

    /**
     * In-memory copy of the JSON history stored under "History" in "mPref". init appends the
     * stored list, onResume replaces this list with it, and showTranslation adds entries and
     * writes the whole list back.
     */
    ArrayList<SearchData> history_list = new ArrayList<>();
    // Set while restoreState rebuilds a translation that history already holds.
    private boolean restoring;
    /**
     * Angle of the swap icon. It is reduced modulo 360 and then advanced 180 per swap: from 180
     * the icon turns 180→360, the field becomes 360, and the next swap starts again from 0.
     */
    public int mCurrRotation = 0;

    /**
     * Set when dictation starts and cleared one second after a recognition result arrives.
     */
    boolean isInput = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onCreate(this);
        setContentView(R.layout.activity_translator);

        init(savedInstanceState);

        // On Android 13 and later, the notification permission is requested once per stored
        // LAST_VERSION value. Saving the version name right after the request keeps later launches from
        // asking again.
        if (!Objects.equals(FastSave.getInstance().getString(MyApplication.LAST_VERSION, ""), BuildConfig.VERSION_NAME) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 777);
            FastSave.getInstance().saveString(MyApplication.LAST_VERSION, BuildConfig.VERSION_NAME);
        }
    }

    /**
     * Wires every view and listener, seeds the language codes, loads history and starts the native
     * ad request. It then applies launch input in order: shared text, history extras, saved state
     * and process text, each later step overwriting et_input. premiumLauncher calls it again with
     * null after a successful purchase, which reruns the whole setup.
     */
    private void init(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.translator));

        ((Switch) findViewById(R.id.noAds)).setEnabled(!isPremium());
        ((Switch) findViewById(R.id.noAds)).setChecked(!isPremium());

        // For a user who is not premium, a click opens the premium screen; in every case an
        // unchecked switch then hides the ad placeholder.
        findViewById(R.id.noAds).setOnClickListener(v -> {
            if (isPremium()) {
                ((Switch) findViewById(R.id.noAds)).isChecked();
            } else {
                premiumLauncher.launch(new Intent(this, PremiumActivity.class));
            }
            if (!((Switch) findViewById(R.id.noAds)).isChecked()) {
                layoutAd.setVisibility(View.GONE);
            }
        });

        ((ImageView) findViewById(R.id.btnCamera)).setImageResource(AdManager.instance.isAdAvailable() ? R.drawable.ic_camera_with_ad : R.drawable.ic_camera_without_ad);

        // The camera screen opens only when the rewarded-ad callback reports true, and the
        // translator then finishes; a false result opens the premium screen instead.
        findViewById(R.id.btnCamera).setOnClickListener(v -> {
            AdManager.instance.rewarded.showAd(this, p -> {
                if (p) {
                    startActivity(new Intent(this, CameraActivity.class));
                    finish();
                } else {
                    premiumLauncher.launch(new Intent(this, PremiumActivity.class));
                }
            });
        });

        // Seeds defaults without overwriting: each stored code is read back and saved unchanged if
        // present. For a device in "fr" with nothing stored, the codes become "fr" and "en"; for a
        // device in "en", they become "en" and "es".
        String storedFirst = Locale.getDefault().getLanguage();
        String storedSecond = storedFirst.equals("en") ? "es" : "en";
        FastSave.getInstance().saveString(MyApplication.FIRST_LANG_CODE, FastSave.getInstance().getString(MyApplication.FIRST_LANG_CODE, storedFirst));
        FastSave.getInstance().saveString(MyApplication.SEC_LANG_CODE, FastSave.getInstance().getString(MyApplication.SEC_LANG_CODE, storedSecond));

        // The ad placeholder starts hidden. Clearing the input shows it for users who are not
        // premium, and translating hides it again.
        layoutAd = findViewById(R.id.adPlaceHolder);
        layoutAd.setVisibility(View.GONE);

        et_input = findViewById(R.id.etInput);
        fab_copy = findViewById(R.id.btnCopy);
        fab_remove_paste = findViewById(R.id.btnRemovePaste);
        fab_share = findViewById(R.id.btnShare);
        fab_voice = findViewById(R.id.btnVoice);
        fab_speak1 = findViewById(R.id.btnSpeak1);
        fab_speak2 = findViewById(R.id.btnSpeak2);
        ImageView img_back = findViewById(R.id.back);
        img_swap = findViewById(R.id.img_change_lang);
        ivFirstLang = findViewById(R.id.iv_first_lang);
        ivSecondLang = findViewById(R.id.iv_second_lang);
        txt_first_lang = findViewById(R.id.txt_first_lang);
        txtrlang = findViewById(R.id.txtflang);
        txt_second_lang = findViewById(R.id.txt_second_lang);
        txtslang = findViewById(R.id.slang);
        rel_first_lang = findViewById(R.id.firstLangLayout);
        rel_second_lang = findViewById(R.id.secondLangLayout);
        iv_convert = findViewById(R.id.iv_convert);
        layoutSpeaker2 = findViewById(R.id.layoutSpeaker2);
        // Initial load of the parallel name and code arrays; the label-refresh loops reload them
        // before each use.
        langList = getResources().getStringArray(R.array.language_name);
        langCodeList = getResources().getStringArray(R.array.language_code);

        isOnline();

        iv_convert.setOnClickListener((View view) -> {
            convert();
        });
        // The swap exchanges the two stored codes and the input and output texts, refreshes labels
        // and flags, turns the icon a half turn, and then translates the new input through
        // convert.
        img_swap.setOnClickListener((View view) -> {
            String curFirstLang = FastSave.getInstance().getString(MyApplication.FIRST_LANG_CODE, "en");
            String curSecLang = FastSave.getInstance().getString(MyApplication.SEC_LANG_CODE, "hi");

            // A placeholder that the loop below overwrites once the new second code is found in
            // langCodeList.
            speech_lag2 = curFirstLang;

            langList = getResources().getStringArray(R.array.language_name);
            langCodeList = getResources().getStringArray(R.array.language_code);

            FastSave.getInstance().saveString(MyApplication.FIRST_LANG_CODE, curSecLang);
            FastSave.getInstance().saveString(MyApplication.SEC_LANG_CODE, curFirstLang);

            curFirstLang = FastSave.getInstance().getString(MyApplication.FIRST_LANG_CODE, "en");
            curSecLang = FastSave.getInstance().getString(MyApplication.SEC_LANG_CODE, "hi");

            // The output's visible text becomes the new input. A dictionary translation therefore
            // brings its word lines along, because the marker has already been replaced by a blank
            // line.
            String oldInput = et_input.getText().toString();
            et_input.setText(et_output.getText().toString());
            et_output.setText(oldInput);

            // The word list is hidden so that the swapped text shows in the plain output view.
            rvOutputWords.setVisibility(View.GONE);
            et_output.setVisibility(View.VISIBLE);

            // These labels briefly hold the old input; the loop below replaces them with the
            // language name whenever the new second code is in the list.
            txt_second_lang.setText(oldInput);
            txtslang.setText(oldInput);

            // For every index whose code equals a stored code, this sets the speech code, both
            // name labels and the flag. The flag resource is "flag_" plus the filtered icon name,
            // and a failed lookup leaves the previous flag in place.
            for (int i = 0; i < langCodeList.length; i++) {
                if (langCodeList[i].equals(curFirstLang)) {
                    speech_lag1 = curFirstLang;

                    txt_first_lang.setText(langList[i]);
                    try {
                        @SuppressLint("DiscouragedApi") int id = LanguageAdapter.getImage(this, "flag_" + LanguageAdapter.getFilteredIconName(langCodeList[i]));
                        ivFirstLang.setImageResource(id);
                    } catch (Exception e) {

                    }
                    txtrlang.setText(langList[i]);
                }
                if (langCodeList[i].equals(curSecLang)) {
                    speech_lag2 = curSecLang;

                    txt_second_lang.setText(langList[i]);
                    try {
                        @SuppressLint("DiscouragedApi") int id = LanguageAdapter.getImage(this, "flag_" + LanguageAdapter.getFilteredIconName(langCodeList[i]));
                        ivSecondLang.setImageResource(id);
                    } catch (Exception e) {

                    }
                    txtslang.setText(langList[i]);
                }
            }

            mCurrRotation %= 360;
            // The pivot is the icon's centre in pixels, taken from its current width and height.
            RotateAnimation rotateIcon = new RotateAnimation(mCurrRotation, mCurrRotation + 180, img_swap.getWidth() / 2
                    , img_swap.getHeight() / 2);
            mCurrRotation += 180;
            rotateIcon.setDuration(200);
            // Fill-after keeps the icon at its rotated angle; mCurrRotation tracks that angle for
            // the next swap.
            rotateIcon.setFillAfter(true);

            img_swap.startAnimation(rotateIcon);

            convert();
        });
        // Records that side 1 was tapped in MyApplication before opening the picker; onResume
        // rereads the stored codes when the picker returns.
        rel_first_lang.setOnClickListener((View view) -> {
            MyApplication.getInstance().checkAndShowAd(this);
            MyApplication.selected_lang_pos = 1;
            Intent intent = new Intent(this, LanguageActivity.class);
            startActivity(intent);
        });
        // Same as the first side, but records side 2.
        rel_second_lang.setOnClickListener((View view) -> {
            MyApplication.getInstance().checkAndShowAd(this);
            MyApplication.selected_lang_pos = 2;
            Intent intent = new Intent(this, LanguageActivity.class);
            startActivity(intent);
        });

        ((Switch) findViewById(R.id.listenText)).setChecked(FastSave.getInstance().getBoolean(MyApplication.IS_LISTEN_TEXT, true));

        // Flips the stored flag itself rather than reading the switch, so the stored value and the
        // switch stay paired only while each click toggles both.
        findViewById(R.id.listenText).setOnClickListener(view -> {
            boolean check = !FastSave.getInstance().getBoolean(MyApplication.IS_LISTEN_TEXT, true);
            FastSave.getInstance().saveBoolean(MyApplication.IS_LISTEN_TEXT, check);
        });

        img_back.setOnClickListener((View view) -> {
            onBackPressed();
        });

        // Gson returns null for the empty default string, which is why the null check below guards
        // the addAll.
        String savedHistory = getSharedPreferences("mPref", MODE_PRIVATE).getString("History", "");

        ArrayList<SearchData> savedList = new Gson().fromJson(savedHistory, new TypeToken<ArrayList<SearchData>>() {
        }.getType());

        if (savedList != null) {
            history_list.addAll(savedList);
        }

        // Vertical list that shows a translation's dictionary rows in place of the plain output
        // text.
        rvOutputWords = findViewById(R.id.rvOutputWords);
        outputScroll = findViewById(R.id.svOutput);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rvOutputWords.setLayoutManager(linearLayoutManager);

        et_output = findViewById(R.id.etOutput);

        progressbar = findViewById(R.id.progressBar1);
        progressbar.setVisibility(View.GONE);

        // Copies the visible output, not the tagged raw text with its dictionary marker.
        this.fab_copy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                TransUtils.copyToClipboard(TranslatorActivity.this, et_output.getText().toString());
            }
        });

        // Clearing shows the ad to users who are not premium, hides every action button, empties
        // both texts, and focuses the input with the keyboard open.
        this.fab_remove_paste.setOnClickListener((View v) -> {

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
            if (input_manager != null) {
                input_manager.showSoftInput(et_input, 0);
            }
        });
        // Sharing happens only for a non-empty output, through a chooser with an empty title.
        this.fab_share.setOnClickListener((View v) -> {
            String text = et_output.getText().toString();
            if (text.length() > 0) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(intent, ""));
            }
        });
        // Voice input always dictates in the first stored language; see VoiceInput.
        this.fab_voice.setOnClickListener((View v) -> {
            isInput = true;
            VoiceInput();
        });
        // Button 1 reads the input aloud and button 2 reads the output; selected_lang records the
        // matching code first.
        this.fab_speak1.setOnClickListener((View v) -> {
            selected_lang = speech_lag1;
            speakText(0);
        });
        this.fab_speak2.setOnClickListener((View v) -> {
            selected_lang = speech_lag2;
            speakText(1);
        });
        // Restores the persisted direction. convert resets it to 0 through switchToFirstLanguage.
        langSide = PreferenceTranslator.getInstance(this).getLangSide();
        input_manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The action buttons stay hidden until a translation succeeds, when finishTranslation
        // shows them.
        this.fab_copy.setVisibility(View.GONE);
        this.fab_share.setVisibility(View.GONE);
        this.fab_speak1.setVisibility(View.GONE);
        this.fab_speak2.setVisibility(View.GONE);
        // An empty input shows the paste icon; any text shows the cancel icon and makes the button
        // visible. Clicks on either icon run the same clearing handler.
        et_input.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // This reads the whole field again instead of the count argument, which covers only
            // the changed span.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (et_input.getText().toString().length() == 0) {
                    fab_remove_paste.setImageResource(R.drawable.ic_content_paste);
                } else {
                    fab_remove_paste.setVisibility(View.VISIBLE);
                    fab_remove_paste.setImageResource(R.drawable.cancel);

                }
            }
        });

        et_input.setOnKeyListener((View view, int keyCode, KeyEvent event) -> {
            // Enter is consumed even on empty input, so it never inserts a newline while
            // enter-to-translate is on.
            if (!PreferenceTranslator.getInstance(this).isEnterToTranslate() || event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_ENTER) {
                return false;
            }
            if (et_input.getText().toString().length() != 0) {
                translateInput();
            }
            return true;
        });

        // Only a plain-text ACTION_SEND fills the input and translates; other shared types are
        // ignored.
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSharedText(intent);
            }
        }
        PreferenceTranslator.getInstance(this).registerLaunch();

        // Mobile Ads are initialised before the native ad request below is built.
        MobileAds.initialize(this);

        Bundle extras = getIntent().getExtras();

        // Each loaded native ad is inflated into a fresh ad view, filled in, and swapped in as the
        // placeholder's only child. Whether the placeholder is visible is set elsewhere.
        AdLoader adLoader = new AdLoader.Builder(this, this.getResources().getString(R.string.native_id))
                .forNativeAd(p0 -> {
                    FrameLayout frameLayout =
                            findViewById(R.id.adPlaceHolder);
                    NativeAdView adView = (NativeAdView) getLayoutInflater()
                            .inflate(R.layout.content_translator_ad, null);
                    populateUnifiedNativeAdView(p0, adView);
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                })
                .withAdListener(new AdListener() {
                    // A load failure is passed to the superclass only; the placeholder keeps
                    // whatever it showed before.
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                    }
                })
                .build();

        AdRequest request = new AdRequest.Builder().build();
        adLoader.loadAd(request);

        // Extras from history carry "text1", and optionally "uid" and "taal". With a uid, the
        // stored row's text and both languages replace the passed text and the current pair.
        if (extras != null) {
            if (extras.containsKey("text1")) {
                String comingText = extras.getString("text1");
                et_input.setText(comingText);
                // -1 marks a missing uid and skips the database lookup.
                int id = extras.getInt("uid", -1);

                if (id != -1) {
                    HistoryData historyData = AppDatabase.getDatabase(this).historyDao().getHistory(extras.getInt("uid"));
                    FastSave.getInstance().saveString(MyApplication.FIRST_LANG_CODE, historyData.lang);
                    FastSave.getInstance().saveString(MyApplication.SEC_LANG_CODE, historyData.langTrans);
                    et_input.setText(historyData.text);

                    for (int i = 0; i < langCodeList.length; i++) {
                        if (langCodeList[i].equals(historyData.lang)) {
                            speech_lag1 = historyData.lang;

                            txt_first_lang.setText(langList[i]);
                            try {
                                @SuppressLint("DiscouragedApi") int id1 = LanguageAdapter.getImage(this, "flag_" + LanguageAdapter.getFilteredIconName(langCodeList[i]));
                                ivFirstLang.setImageResource(id1);
                            } catch (Exception e) {

                            }
                            txtrlang.setText(langList[i]);
                        }
                        if (langCodeList[i].equals(historyData.langTrans)) {
                            speech_lag2 = historyData.langTrans;

                            txt_second_lang.setText(langList[i]);
                            try {
                                @SuppressLint("DiscouragedApi") int id1 = LanguageAdapter.getImage(this, "flag_" + LanguageAdapter.getFilteredIconName(langCodeList[i]));
                                ivSecondLang.setImageResource(id1);
                            } catch (Exception e) {

                            }
                            txtslang.setText(langList[i]);
                        }
                    }
                }
                // These buttons are shown at once, but the task's onPreExecute hides them again
                // until the translation finishes.
                fab_share.setVisibility(View.VISIBLE);
                fab_copy.setVisibility(View.VISIBLE);
                // "taal" must be a decimal string; Integer.parseInt throws for anything else,
                // including a missing value.
                langSide = Integer.parseInt(extras.getString("taal"));
                if (TransUtils.isSpeechSupported(langSide)) {
                    fab_speak1.setVisibility(View.VISIBLE);
                }
                if (TransUtils.isSpeechSupported(TransUtils.oppositeSide(langSide))) {
                    fab_speak2.setVisibility(View.VISIBLE);
                }
                // convert below sets langSide back to 0 through switchToFirstLanguage, so the side
                // read from "taal" affects only the speak buttons shown above.
                PreferenceTranslator.getInstance(this).setLangSide(langSide);
                convert();
            }
        }
        // Saved state comes after the extras and before process text, so after a recreation the
        // saved input replaces any text from the intent.
        restoreState(savedInstanceState);
        handleProcessText();
    }

    private boolean isPremium() {
        return AdManager.instance.isPremium();
    }

    /**
     * Online, convert starts a translation through switchToFirstLanguage, records non-empty input
     * in the history database, and refreshes labels and speech codes. It then calls
     * switchToFirstLanguage again, which cancels the first task and starts one with the refreshed
     * codes. Offline, it only shows a toast.
     */
    private void convert() {
        if (isOnline()) {
            switchToFirstLanguage();
            // The first switchToFirstLanguage call has already captured the old speech codes in
            // its task's onPreExecute; the second call below replaces that task.
            count += 1;

            String curFirstLang = FastSave.getInstance().getString(MyApplication.FIRST_LANG_CODE, "en");
            String curSecLang = FastSave.getInstance().getString(MyApplication.SEC_LANG_CODE, "hi");

            AppDatabase database = AppDatabase.getDatabase(this);

            // Only non-empty input becomes a database history row; this is separate from the JSON
            // list kept in SharedPreferences.
            if (!et_input.getText().toString().isEmpty()) {
                database.historyDao().insert(new HistoryData(et_input.getText().toString(),
                        curFirstLang,
                        curSecLang
                ));
            }

            speech_lag2 = curFirstLang;

            langList = getResources().getStringArray(R.array.language_name);
            langCodeList = getResources().getStringArray(R.array.language_code);

            for (int i = 0; i < langCodeList.length; i++) {
                if (langCodeList[i].equals(curFirstLang)) {
                    speech_lag1 = curFirstLang;

                    txt_first_lang.setText(langList[i]);
                    try {
                        @SuppressLint("DiscouragedApi") int id = LanguageAdapter.getImage(this, "flag_" + LanguageAdapter.getFilteredIconName(langCodeList[i]));
                        ivFirstLang.setImageResource(id);
                    } catch (Exception e) {

                    }
                    txtrlang.setText(langList[i]);
                }
                if (langCodeList[i].equals(curSecLang)) {
                    speech_lag2 = curSecLang;

                    txt_second_lang.setText(langList[i]);
                    try {
                        @SuppressLint("DiscouragedApi") int id = LanguageAdapter.getImage(this, "flag_" + LanguageAdapter.getFilteredIconName(langCodeList[i]));
                        ivSecondLang.setImageResource(id);
                    } catch (Exception e) {

                    }
                    txtslang.setText(langList[i]);
                }
            }
            // This call uses the codes refreshed by the loop, and its translateInput cancels the
            // task started at the top.
            switchToFirstLanguage();

        } else {
            Toast.makeText(this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports true while the active network is connected or connecting.
     */
    public boolean isOnline() {
        try {
            // With no active network, getActiveNetworkInfo returns null; the resulting exception
            // is caught and reported as offline.
            return ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo().isConnectedOrConnecting();
        } catch (Exception unused) {
            return false;
        }
    }

    /**
     * Shows one interstitial if PremiumActivity.SHOW_AD was set and then clears the flag. It also
     * reloads the stored history and refreshes labels for codes the language picker may have
     * changed; it does not translate again.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (PremiumActivity.SHOW_AD) {
            AdManager.instance.interstitial.showAd(this, null);
        }

        PremiumActivity.SHOW_AD = false;

        String curFirstLang = FastSave.getInstance().getString(MyApplication.FIRST_LANG_CODE, "en");
        String curSecLang = FastSave.getInstance().getString(MyApplication.SEC_LANG_CODE, "hi");

        // An empty stored string keeps the current list; otherwise the list is replaced by the
        // stored one.
        String savedHistory = getSharedPreferences("mPref", MODE_PRIVATE).getString("History", "");

        if (!savedHistory.equals("")) {
            history_list = new Gson().fromJson(savedHistory, new TypeToken<ArrayList<SearchData>>() {
            }.getType());
        }

        speech_lag2 = curFirstLang;

        langList = getResources().getStringArray(R.array.language_name);
        langCodeList = getResources().getStringArray(R.array.language_code);

        // Same lookup as in convert: it matches both stored codes to names and flags and sets
        // speech_lag1 and speech_lag2.
        for (int i = 0; i < langCodeList.length; i++) {
            if (langCodeList[i].equals(curFirstLang)) {
                speech_lag1 = curFirstLang;

                txt_first_lang.setText(langList[i]);
                try {
                    @SuppressLint("DiscouragedApi") int id = LanguageAdapter.getImage(this, "flag_" + LanguageAdapter.getFilteredIconName(langCodeList[i]));
                    ivFirstLang.setImageResource(id);
                } catch (Exception e) {

                }
                txtrlang.setText(langList[i]);
            }
            if (langCodeList[i].equals(curSecLang)) {
                speech_lag2 = curSecLang;

                txt_second_lang.setText(langList[i]);
                try {
                    @SuppressLint("DiscouragedApi") int id = LanguageAdapter.getImage(this, "flag_" + LanguageAdapter.getFilteredIconName(langCodeList[i]));
                    ivSecondLang.setImageResource(id);
                } catch (Exception e) {

                }
                txtslang.setText(langList[i]);
            }
        }
    }

    /**
     * The recognition intent is launched for a result; the recognizer made here is not started, so
     * the recognition screen has the microphone to itself. The result arrives in onActivityResult
     * with REQUEST_OK.
     */
    public void VoiceInput() {
        // The stored first code is both the recognition language and the value onActivityResult
        // compares with speech_lag1.
        selected_lang = FastSave.getInstance().getString(MyApplication.FIRST_LANG_CODE, "en");
        // A new recognizer is made on every call; onActivityResult stops and cancels whichever one
        // is current.
        this.mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(getApplicationContext());
        this.mSpeechRecognizer.setRecognitionListener(this.mRecognitionListener);
        this.mRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        this.mRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, this.selected_lang);
        this.mRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass().getPackage().getName());
        this.mRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak Now...");
        try {
            // If no activity can handle speech recognition, the text-to-speech settings are
            // opened.
            startActivityForResult(this.mRecognizerIntent, this.REQUEST_OK);
        } catch (Exception e) {
            Log.e("Speech recognizer", e.toString());
            Intent intent = new Intent();
            intent.setAction("com.android.settings.TTS_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            Toast.makeText(getApplicationContext(), "Your device is not registered with TextToSpeech engine, please register through your device settings.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Side 1 translates the second language into the first, and persists that choice before
     * translating any non-empty input.
     */
    public void switchToSecondLanguage() {
        this.langSide = 1;
        PreferenceTranslator.getInstance(this).setLangSide(this.langSide);
        if (et_input.getText().toString().length() != 0) {
            translateInput();
        }
    }

    /**
     * Side 0 translates the first language into the second. With text present, it shows the second
     * speaker row, hides the ad and starts translating.
     */
    public void switchToFirstLanguage() {
        this.langSide = 0;
        PreferenceTranslator.getInstance(this).setLangSide(this.langSide);
        if (et_input.getText().toString().length() != 0) {
            layoutSpeaker2.setVisibility(View.VISIBLE);
            layoutAd.setVisibility(View.GONE);
            translateInput();
        }
    }

    /**
     * A missing EXTRA_TEXT leaves the input untouched and starts nothing.
     */
    public void handleSharedText(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            et_input.setText(sharedText);
            convert();
        }
    }

    /**
     * Text passed through the text-selection process-text action, available from API 23, is
     * translated like shared text.
     */
    private void handleProcessText() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CharSequence processText = getIntent().getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
            if (processText != null) {
                et_input.setText(processText.toString());
                convert();
            }
        }
    }

    /**
     * After any result, including from the premium screen without success, this refreshes labels
     * and stops the recognizer. Only a successful recognition result then fills the input, records
     * it in history and translates it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A successful purchase only marks this activity's own result as OK and skips the rest;
        // premiumLauncher handles that path separately.
        if (intent != null && intent.getBooleanExtra("premium_success", false)) {
            setResult(RESULT_OK);
            return;
        }
        // Labels are refreshed first, since the language picker or other screens may have changed
        // the stored codes.
        String curFirstLang = FastSave.getInstance().getString(MyApplication.FIRST_LANG_CODE, "en");
        String curSecLang = FastSave.getInstance().getString(MyApplication.SEC_LANG_CODE, "hi");

        speech_lag2 = curFirstLang;

        langList = getResources().getStringArray(R.array.language_name);
        langCodeList = getResources().getStringArray(R.array.language_code);

        for (int j = 0; j < langCodeList.length; j++) {
            if (langCodeList[j].equals(curFirstLang)) {
                speech_lag1 = curFirstLang;

                txt_first_lang.setText(langList[j]);
                try {
                    @SuppressLint("DiscouragedApi") int id = LanguageAdapter.getImage(this, "flag_" + LanguageAdapter.getFilteredIconName(langCodeList[j]));
                    ivFirstLang.setImageResource(id);
                } catch (Exception e) {

                }
                txtrlang.setText(langList[j]);
            }
            if (langCodeList[j].equals(curSecLang)) {
                speech_lag2 = curSecLang;

                txt_second_lang.setText(langList[j]);
                try {
                    @SuppressLint("DiscouragedApi") int id = LanguageAdapter.getImage(this, "flag_" + LanguageAdapter.getFilteredIconName(langCodeList[j]));
                    ivSecondLang.setImageResource(id);
                } catch (Exception e) {

                }
                txtslang.setText(langList[j]);
            }
        }

        // A result can arrive after the activity is recreated, when VoiceInput's recognizer no
        // longer exists, so one is made here before stopListening and cancel run.
        if (this.mSpeechRecognizer == null) {
            this.mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(getApplicationContext());
            this.mSpeechRecognizer.setRecognitionListener(this.mRecognitionListener);
        }

        this.mSpeechRecognizer.stopListening();
        this.mSpeechRecognizer.cancel();

        // Other request codes, and cancelled recognition, end here after the label refresh.
        if (requestCode == this.REQUEST_OK && resultCode == RESULT_OK) {
            this.thingsYouSaid = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            // The first candidate is the recognizer's top result; this assumes the result list is
            // not empty.
            String spoken = this.thingsYouSaid.get(0);

            AppDatabase database = AppDatabase.getDatabase(this);

            if (!spoken.isEmpty()) {
                database.historyDao().insert(new HistoryData(spoken,
                        curFirstLang,
                        curSecLang
                ));
            }
            et_input.setText(spoken);

            // Moves the cursor to the end of the dictated text.
            et_input.setSelection(et_input.length());

            // A Handler without arguments binds to the current, main, looper; isInput goes false
            // one second later.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    isInput = false;
                }
            }, 1000);

            // VoiceInput sets selected_lang to the first stored code, so the result translates
            // first→second when that code was found in langCodeList. Otherwise it goes
            // second→first.
            if (selected_lang.equals(speech_lag1)) {
                switchToFirstLanguage();
            } else {
                switchToSecondLanguage();
            }
        }
    }

    /**
     * cancel(true) interrupts a running doInBackground. A cancelled AsyncTask skips onPostExecute
     * and delivers no publishProgress, so only the newest task updates the screen. execute runs
     * tasks one after another on AsyncTask's serial executor.
     */
    public void translateInput() {
        if (this.translationTask != null) {
            this.translationTask.cancel(true);
        }
        this.translationTask = new TranslatorExecution(this);
        this.translationTask.execute(new Void[0]);
    }

    /**
     * Rebuilds the screen from onSaveInstanceState. The input text returns as saved, and the raw
     * output goes back through showTranslation so any dictionary list is rebuilt. The button
     * visibilities return as the View constants that were stored.
     */
    private void restoreState(Bundle bundle) {
        if (bundle != null && bundle.containsKey("etInput")) {
            et_input.setText(bundle.getCharSequence("etInput"));
            String savedOutput = bundle.getString("etOutput");
            // The output starts cleared; showTranslation leaves it empty when the saved text is
            // null or empty.
            et_output.setText("");
            // Raises the flag only around this one call, so showTranslation skips adding a
            // duplicate history entry.
            restoring = true;
            showTranslation(savedOutput);
            restoring = false;
            this.fab_copy.setVisibility(bundle.getInt("btnCopy"));
            this.fab_share.setVisibility(bundle.getInt("btnShare"));
            this.fab_speak1.setVisibility(bundle.getInt("btnSpeak1"));
            this.fab_speak2.setVisibility(bundle.getInt("btnSpeak2"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putCharSequence("etInput", et_input.getText());
        // The tag holds the raw translation with its ###dict marker whenever a dictionary part was
        // shown; saving the tag rather than the visible text lets restoreState rebuild the word
        // list.
        bundle.putString("etOutput", et_output.getTag() != null ? et_output.getTag().toString() : et_output.getText().toString());
        bundle.putInt("btnCopy", this.fab_copy.getVisibility());
        bundle.putInt("btnShare", this.fab_share.getVisibility());
        bundle.putInt("btnSpeak1", this.fab_speak1.getVisibility());
        bundle.putInt("btnSpeak2", this.fab_speak2.getVisibility());
    }

    /**
     * Clearing the flag on every stop keeps a later resume from showing an interstitial for an
     * earlier premium visit.
     */
    @Override
    public void onStop() {
        super.onStop();
        PremiumActivity.SHOW_AD = false;
    }

    /**
     * getIdentifier returns 0 for an unknown name, and getString(0) then throws
     * Resources.NotFoundException.
     */
    private String getStringByResourceName(String name) {
        return getString(getResources().getIdentifier(name, "string", getPackageName()));
    }

    public void syncOutputTag() {
        String replace = et_input.getText().toString();
        String replace2 = et_output.getTag() != null ? et_output.getTag().toString() : et_output.getText().toString();
    }

    /**
     * The output language is the target side: speech_lag1 when langSide is 1, speech_lag2
     * otherwise. For "hola\n\n###dict\nhello", parts are "hola" and "\nhello", and the rows become
     * "hola", "" and "hello", because split keeps a leading empty string.
     */
    public void showTranslation(String translation) {
        String flangCode;
        if (this.langSide == 1) {
            flangCode = this.speech_lag1;
        } else {
            flangCode = this.speech_lag2;
        }
        if (translation != null && translation.length() > 0) {
            // A dictionary part may follow the translation after the ###dict marker
            String[] parts = translation.split("\n\n###dict");
            // A dictionary part switches the view from the scroll view to the row list.
            if (parts.length > 1) {
                rvOutputWords.setVisibility(View.VISIBLE);
                outputScroll.setVisibility(View.GONE);
                ArrayList<ListData> rows = new ArrayList<>();
                rows.add(new ListData(parts[0], flangCode));
                for (String line : parts[1].split("\n")) {
                    rows.add(new ListData(line, flangCode));
                }
                // The adapter is told whether the output side supports speech. Clearing the
                // adapter first forces a fresh bind even if the list was already showing rows.
                MyBaseAdapter myBaseAdapter = new MyBaseAdapter(rows, TransUtils.isSpeechSupported(TransUtils.oppositeSide(this.langSide)), this);
                rvOutputWords.setAdapter(null);
                rvOutputWords.setAdapter(myBaseAdapter);
                // Only dictionary translations set the tag; onPreExecute cleared it, so a plain
                // translation leaves it null.
                et_output.setTag(translation);
            } else {
                // Plain translations show in the scroll view; the word list stays hidden as
                // onPreExecute left it.
                outputScroll.setVisibility(View.VISIBLE);
            }
            // In the display text the marker becomes a blank line. A translation that is only the
            // marker still leaves "\n\n", so charAt(0) below always has a character.
            String shown = translation.replace("\n\n###dict", "\n\n");
            // If the first input character is unchanged by upper-casing, such as "H" or "1", the
            // output's first character is upper-cased. For input "Hola" and output "hello", the
            // shown text is "Hello"; for input "hola", the output stays as it came.
            if (et_input.getText().length() > 0) {
                String firstChar = et_input.getText().toString().substring(0, 1);
                if (firstChar.toUpperCase(Locale.getDefault()).equals(firstChar)) {
                    shown = Character.toString(shown.charAt(0)).toUpperCase(Locale.getDefault()) + shown.substring(1);
                }
            }
            et_output.setText(shown);

            // Every new translation appends an entry; one rebuilt by restoreState is already
            // there. The whole list is then rewritten as JSON under "History" in "mPref".
            // Duplicates are kept.
            if (restoring) {
                return;
            }
            // The entry pairs the input with the output as shown, after capitalisation and marker
            // replacement.
            SearchData searchData = new SearchData();
            searchData.setSearchText(et_input.getText().toString());
            searchData.setResultText(et_output.getText().toString());
            history_list.add(searchData);

            String stringToStore = new Gson().toJson(history_list);
            SharedPreferences.Editor editor = TranslatorActivity.this.getSharedPreferences("mPref", MODE_PRIVATE).edit();
            editor.putString("History", stringToStore);
            editor.apply();
        }
    }

    public void speakText(int side) {
        String outputLang;
        String inputLang;
        int outputLine = 0;
        // For the input, the source is speech_lag1 when langSide is 0 and speech_lag2 when it is
        // 1.
        if (side == 0) {
            String input = et_input.getText().toString();
            if (this.langSide == 0) {
                inputLang = this.speech_lag1;
            } else {
                inputLang = this.speech_lag2;
            }
            String[] inputLines = input.split("\n");
            int length = inputLines.length;
            String spokenInput = "";
            int inputLine = 0;
            // The bound is min(length, 10); split drops trailing empty lines, so a text ending in
            // newlines has fewer lines than newlines.
            while (inputLine < (length <= 10 ? length : 10)) {
                spokenInput += "\n" + inputLines[inputLine];
                inputLine++;
            }
            this.progressbar.setVisibility(View.GONE);
            // A new speaker chain starts; an earlier chain's player is released when this one
            // creates its first player.
            this.chunkSpeaker = new TextChunkSpeaker(this, inputLang, spokenInput, 120);
            this.chunkSpeaker.start();
            return;
        }
        // For the output, the language is the target: speech_lag1 when langSide is 1, speech_lag2
        // otherwise.
        String output = et_output.getText().toString();
        if (this.langSide == 1) {
            outputLang = this.speech_lag1;
        } else {
            outputLang = this.speech_lag2;
        }
        String[] outputLines = output.split("\n");
        int length2 = outputLines.length;
        String spokenOutput = "";
        while (outputLine < (length2 <= 10 ? length2 : 10)) {
            spokenOutput += "\n" + outputLines[outputLine];
            outputLine++;
        }
        this.progressbar.setVisibility(View.GONE);
        this.chunkSpeaker = new TextChunkSpeaker(this, outputLang, spokenOutput, 120);
        this.chunkSpeaker.start();
    }

    /**
     * Clears the interstitial flag before leaving, so nothing is shown on the way out.
     */
    @Override
    public void onBackPressed() {
        PremiumActivity.SHOW_AD = false;
        finish();
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only the speaker thread held in chunkSpeaker is interrupted. Stopping and releasing the
        // current player ends its playback, and with it the chain of later chunks.
        if (this.chunkSpeaker != null) {
            this.chunkSpeaker.interrupt();
        }
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    /**
     * Plays text in chunks of at most chunk characters. When a chunk finishes, a new speaker
     * thread is started on the remainder. For 250 characters with chunk 120, the chunks are 120,
     * 120 and 10. The chain stops when the remainder is empty.
     */
    class TextChunkSpeaker extends Thread {
        /**
         * The whole remaining text for this link of the chain; each link speaks its first chunk
         * and passes the rest on.
         */
        final String langCode;
        final String text;
        int chunk;

        final TranslatorActivity trans_activity;

        /**
         * All links of one chain share the activity, the language and the chunk size; only the
         * remaining text shrinks.
         */
        TextChunkSpeaker(TranslatorActivity translatorActivity, String langCode, String text, int chunk) {
            this.trans_activity = translatorActivity;
            this.langCode = langCode;
            this.text = text;
            this.chunk = chunk;
        }

        /**
         * Runs a single step of the chain on this thread; later chunks run on new threads started
         * from the completion listener.
         */
        public void run() {
            startAgain();
        }

        // Speaks the first chunk and, once it has played, starts a new speaker for the rest
        private void startAgain() {
            if (!this.text.isEmpty()) {
                // The previous chunk's player, or one still playing an earlier text, is released
                // and replaced, so onDestroy can stop only the chunk currently held there.
                if (TranslatorActivity.this.mediaPlayer != null) {
                    TranslatorActivity.this.mediaPlayer.release();
                }
                TranslatorActivity.this.mediaPlayer = null;
                // The first min(length, chunk) characters become the speech source for the player.
                // A null player means that language or text cannot be spoken.
                TranslatorActivity.this.mediaPlayer = CustomClass.getInstance(this.trans_activity).createPlayer(LangJsonParser.getSpeechSource(this.langCode, this.text.substring(0, Math.min(this.text.length(), this.chunk))));
                if (TranslatorActivity.this.mediaPlayer != null) {
                    // Completion starts the next link on text.substring(min(length, chunk)). At
                    // the end this is "", which startAgain ignores, so the chain stops.
                    TranslatorActivity.this.mediaPlayer.setOnCompletionListener(player -> {
                        new TextChunkSpeaker(this.trans_activity, this.langCode, this.text.substring(Math.min(this.text.length(), this.chunk)), this.chunk).start();
                    });
                } else {
                    // This runs on the speaker thread, so the toast is posted to the main looper.
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(trans_activity, R.string.voice_translation_coming_soon, Toast.LENGTH_SHORT).show());
                }
            }
        }
    }

    /**
     * Stages of one translation: onPreExecute on the main thread captures the input and direction
     * and resets the output. doInBackground runs translateChunks, and publishProgress reaches
     * showTranslation through onProgressUpdate and deliverProgress. onPostExecute may speak the
     * result and then shows the buttons through finishTranslation.
     */
    public class TranslatorExecution extends AsyncTask<Void, String, Boolean> {
        private String sourceText;
        private String targetLang;
        private String sourceLang;
        /**
         * Held weakly so the task does not keep a finished activity alive; each UI step first
         * checks that the activity is still present.
         */
        private WeakReference<TranslatorActivity> activityRef;

        TranslatorExecution(TranslatorActivity translatorActivity) {
            this.activityRef = new WeakReference<>(translatorActivity);
        }

        public Boolean translateChunks(Void[]... params) {
            boolean translated = false;
            StringBuilder translation = new StringBuilder();
            // Each piece returned by Language.mLangList(sourceText, 300) is translated once, and
            // the pieces that yield text are joined and published once, after the last piece.
            // Cancellation is checked only after a piece has yielded text.
            for (String part : Language.mLangList(this.sourceText, 300)) {
                String piece = LangJsonParser.translate(part, this.sourceLang, this.targetLang);
                if (piece.length() > 0) {
                    if (isCancelled()) {
                        break;
                    }
                    // Translated pieces are joined with single spaces: "Hello" and "world" become
                    // "Hello world".
                    translation.append(translation.length() > 0 ? " " : "").append(piece);
                }
            }
            // The task succeeds, and publishes the joined translation, only if at least one piece
            // translated and the task was not cancelled. Empty input, or input where every piece
            // translates to nothing, returns false.
            if (!isCancelled() && translation.length() > 0) {
                publishProgress(new String[]{translation.toString()});
                translated = true;
            }
            return translated;
        }

        /**
         * Always hides the progress bar. On success it shows share and copy, plus a speak button
         * for each side whose language supports speech. Exceptions are printed and the rest is
         * skipped.
         */
        public void finishTranslation(Boolean success) {
            TranslatorActivity translatorActivity = this.activityRef.get();
            if (translatorActivity != null) {
                translatorActivity.progressbar.setVisibility(View.GONE);
                try {
                    // A false result, from a cancelled task or one where no piece translated,
                    // leaves the buttons hidden as onPreExecute set them.
                    if (success) {
                        translatorActivity.fab_share.setVisibility(View.VISIBLE);
                        translatorActivity.fab_copy.setVisibility(View.VISIBLE);
                        if (TransUtils.isSpeechSupported(translatorActivity.langSide)) {
                            translatorActivity.fab_speak1.setVisibility(View.VISIBLE);
                        }
                        if (TransUtils.isSpeechSupported(TransUtils.oppositeSide(translatorActivity.langSide))) {
                            translatorActivity.fab_speak2.setVisibility(View.VISIBLE);
                        }
                        TranslatorActivity.this.syncOutputTag();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Only the first published value is used; translateChunks publishes exactly one joined
         * string.
         */
        public void deliverProgress(String... values) {
            TranslatorActivity translatorActivity = this.activityRef.get();
            if (translatorActivity != null) {
                TranslatorActivity.this.showTranslation(values[0]);
            }
        }

        /**
         * The params are wrapped in an outer array only to match translateChunks' varargs
         * signature.
         */
        public Boolean doInBackground(Void... params) {
            return translateChunks(new Void[][]{params});
        }

        /**
         * Runs only for tasks that were not cancelled. When listen-text is on, which is the
         * default, the output is read aloud before the buttons are shown.
         */
        public void onPostExecute(Boolean success) {
            // This check does not look at success, so speaking is attempted even when nothing was
            // translated.
            if (FastSave.getInstance().getBoolean(MyApplication.IS_LISTEN_TEXT, true)) {
                selected_lang = speech_lag2;
                speakText(1);
            }
            finishTranslation(success);
        }

        /**
         * Runs on the main thread inside execute, so the input and direction are fixed before any
         * background work, and later edits do not affect this task.
         */
        public void onPreExecute() {
            Context context = this.activityRef.get();
            if (context != null) {
                // The task translates the input as it was when the task started.
                this.sourceText = et_input.getText().toString();
                TransUtils.hideKeyboard(context, et_input);
                progressbar.setVisibility(View.VISIBLE);
                fab_share.setVisibility(View.GONE);
                fab_copy.setVisibility(View.GONE);
                fab_speak1.setVisibility(View.GONE);
                fab_speak2.setVisibility(View.GONE);
                et_output.setText("");
                // Clearing the tag ensures a plain result never keeps an earlier dictionary text
                // for onSaveInstanceState.
                et_output.setTag(null);
                rvOutputWords.setVisibility(View.GONE);
                // Wraps at 10: 9 becomes 10 and resets to 0.
                cycleCounter++;

                if (cycleCounter >= 10) {
                    cycleCounter = 0;
                }

                // With side 1, the source is speech_lag2 and the target is speech_lag1; with side
                // 0, the other way round.
                if (langSide == 1) {
                    this.targetLang = speech_lag1;
                    this.sourceLang = speech_lag2;
                } else {
                    this.targetLang = speech_lag2;
                    this.sourceLang = speech_lag1;
                }
            }
        }

        /**
         * publishProgress delivers the joined translation here on the main thread.
         */
        public void onProgressUpdate(String[] values) {
            deliverProgress(values);
        }
    }

    /**
     * Registers each asset view with the ad view, then fills only the assets the ad provides;
     * absent ones keep the layout's defaults.
     */
    private void populateUnifiedNativeAdView(NativeAd nativeAd, NativeAdView nativeAdView) {
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.contentad_headline));
        nativeAdView.setMediaView(nativeAdView.findViewById(R.id.contentad_media));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.contentad_call_to_action));
        nativeAdView.setBodyView(nativeAdView.findViewById(R.id.contentad_body));
        nativeAdView.setAdvertiserView(nativeAdView.findViewById(R.id.contentad_advertiser));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.contentad_logo));

        // Each text asset is set only when the ad supplies it, so a null headline, body, call to
        // action or advertiser leaves that view as inflated.
        if (nativeAd.getHeadline() != null) {
            ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
        }

        // Show the media content only when the ad has images
        if (nativeAd.getImages() != null && nativeAd.getImages().size() > 0) {
            ((MediaView) nativeAdView.findViewById(R.id.contentad_media))
                    .setMediaContent(nativeAd.getMediaContent());
        }

        if (nativeAd.getCallToAction() != null) {
            ((TextView) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getBody() != null) {
            ((TextView) nativeAdView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getAdvertiser() != null) {
            ((TextView) nativeAdView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
        }

        if (nativeAd.getIcon() != null) {
            ((ImageView) nativeAdView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
        }

        // setNativeAd comes last, after every asset view is registered and filled.
        nativeAdView.setNativeAd(nativeAd);
    }

    /**
     * Registered as a field initializer, so it exists before the activity starts, as
     * registerForActivityResult requires. An OK result reruns init with no saved state, which
     * refreshes the premium-dependent views.
     */
    ActivityResultLauncher<Intent> premiumLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK) {
            init(null);
        }
    });
}
