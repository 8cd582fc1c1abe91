/*
 * Runs a translation screen. Text reaches edtInput by typing, by the system speech dialog, by
 * "text1" extras or by a process-text intent. convert or startTranslation then starts a
 * TranslatorExecution task, which translates the text in pieces on a background thread and hands
 * the joined result to showTranslation. showTranslation fills the RecyclerView and appends the
 * input and result pair to a JSON history in shared preferences. Language codes live in FastSave;
 * updateLanguages copies them into firstLang and secondLang, and langMode (0 or 1) picks which of
 * the two is the source. Spoken output plays through a chain of SpeechChunkThread objects, one
 * 120-character chunk each, started from playback completion.
 */
package com.calravo.voicecameratranslator.ui.activities.translator;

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
import com.google.android.gms.ads.nativead.MediaView;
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
import com.calravo.voicecameratranslator.ui.activities.CameraActivity;
import com.calravo.voicecameratranslator.ui.activities.PremiumActivity;
import com.calravo.voicecameratranslator.ui.activities.base.BaseUpdaterActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Activity for text, voice and camera-launch translation. getApp() from the base activity supplies
 * the ad manager used for premium checks, interstitial, rewarded and camera-icon decisions;
 * initialize must run after setContentView because every other method works on the views it looks
 * up.
 */
public class TranslatorActivity extends BaseUpdaterActivity {

    // Views
    private ImageView ivBack;
    private TextView tvTitle;
    private LinearLayout llSwitchListen;
    private Switch switchListen;
    private LinearLayout llSwitchNoAds;
    private Switch switchNoAds;
    private LinearLayout llFirstLang;
    private ImageView ivFirstLang;
    private TextView tvFirstLang;
    private TextView tvFirstLangV2;
    private LinearLayout llSecondLang;
    private ImageView ivSecondLang;
    private TextView tvSecondLang;
    private TextView tvSecondLangV2;
    private ImageView ivExchange;
    private ImageView ivConvert;
    private ImageView btnCamera;
    private LinearLayout llOutputSettings;
    private EditText edtInput;
    private RecyclerView rvOutputWords;
    private TextView tvEmpty;
    private ProgressBar progressOutput;
    private ImageView btnInputSpeak;
    private ProgressBar progressInputSpeak;
    private ImageView btnOutputSpeak;
    private ProgressBar progressOutputSpeak;
    private ImageView ivCopy;
    private ImageView ivShare;
    private ImageView ivRemovePaste;
    private ImageView ivVoice;
    private FrameLayout frameAd;
    private FrameLayout frameSmallAd;

    /**
     * Filled only by the native-ad load callback in initAd, which inflates the ad layout into
     * frameAd.
     */
    private NativeAdView nativeAdView;
    private NativeAd nativeAd;

    // Variables
    private int preferredLangIndex;
    /**
     * Parallel to langCodesList: index i of the names array is the display name for code i, and
     * updateLanguages relies on that pairing.
     */
    private String[] langNamesList;
    /**
     * Codes compared with the values stored under FIRST_LANG_CODE and SEC_LANG_CODE; a stored code
     * missing from this array is never applied to the fields or views.
     */
    private String[] langCodesList;
    /**
     * Set only inside updateLanguages, and only when the requested code exists in langCodesList;
     * otherwise the previous value (null before the first match) stays.
     */
    private String firstLang;
    private String secondLang;
    CustomClass customClass;
    InputMethodManager inputManager;

    /**
     * At most one task is tracked; startTranslation cancels this one before replacing it.
     */
    private TranslatorExecution translationTask;//Asynchronous class for translation and network calls
    /**
     * Last translation shown, with dictionary markers turned into blank lines. Copy, share,
     * exchange, output speech and saved state all read it, and an empty string means nothing is
     * shown.
     */
    private String textOutput = "";
    MediaPlayer mediaPlayer;
    RecognitionListener mRecognitionListener;
    SpeechRecognizer mSpeechRecognizer;
    Intent mRecognizerIntent;
    /**
     * Angle ivExchange was left at by its last rotation; each exchange adds 180 so the icon keeps
     * turning the same way.
     */
    public int currentRotation = 0;
    /**
     * Stepped by each task's onPreExecute and wrapped to 0 on reaching 10. Starting from 2, it
     * reads 3, 4 up to 9, then 0, 1 and so on.
     */
    public int requestCounter = 2;
    /**
     * Incremented once per convert call that passes the connectivity check.
     */
    public int count = 0;
    /**
     * Most recent chunk thread. Each playback completion replaces it with the next chunk's thread,
     * so onPause and the clear button always release the current one.
     */
    SpeechChunkThread speechThread;
    /**
     * Code of the side last chosen for voice or speech. onActivityResult compares it with the
     * first code to choose which mode translates the recognized text.
     */
    public String selectedLang;
    /**
     * 0 means firstLang is the source and secondLang the target; 1 reverses them. It is stored
     * through PreferenceTranslator.setLangSide whenever a mode method sets it.
     */
    public int langMode;

    /**
     * True from the moment voice input is requested until 1000 ms after a recognition result is
     * received.
     */
    boolean isInput = false;

    AdRequest adRequest;
    /**
     * Loaded from the "History" JSON by proceedData, appended by showTranslation, and serialized
     * whole on every append.
     */
    ArrayList<SearchData> history_list = new ArrayList<>();
    // Set while restoreSavedState rebuilds a translation that history already holds.
    private boolean restoring;
    /**
     * Registered as a field initializer so it exists before the activity starts. A RESULT_OK from
     * the premium screen reruns initialize with no saved bundle, rebinding views, listeners and
     * intent extras.
     */
    ActivityResultLauncher<Intent> premiumLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    initialize(null);
                }
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // LocaleHelper runs before setContentView, so the layout inflates with the locale it
        // applies.
        super.onCreate(savedInstanceState);
        LocaleHelper.onCreate(this);
        setContentView(R.layout.activity_translator);
        initialize(savedInstanceState);
        String lastVersion = FastSave.getInstance().getString(MyApplication.LAST_VERSION, "");
        // The notification permission is asked only on API 33 and later, and only while the stored
        // LAST_VERSION differs from "15.3". The marker is saved right after asking, so the request
        // is not repeated on later launches; below API 33 nothing is saved.
        if (!Objects.equals(lastVersion, "15.3")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(this, new String[] {
                        android.Manifest.permission.POST_NOTIFICATIONS
                }, 777);
                FastSave.getInstance().saveString(MyApplication.LAST_VERSION, "15.3");
            }
        }
        // Created after initialize; SpeechChunkThread reads customClass to obtain players, so
        // speech needs this field set.
        customClass = new CustomClass(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (data != null && data.getBooleanExtra("premium_success", false)) {
            setResult(RESULT_OK);
            return;
        }
        
        // These locals shadow the fields; the fields change only through the updateLanguages call
        // below.
        String firstLang = FastSave.getInstance().getString(MyApplication.FIRST_LANG_CODE, "en");
        String secondLang = FastSave.getInstance().getString(MyApplication.SEC_LANG_CODE, "hi");

        // Null when neither voice input nor a speak button has run yet; falling back to the first
        // code keeps the equals check below from failing.
        if (selectedLang == null) {
            selectedLang = firstLang;
        }

        updateLanguages(firstLang, secondLang);

        // Created here if VoiceInput never ran, so the stop and cancel calls have a recognizer to
        // act on.
        if (mSpeechRecognizer == null) {
            mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(getApplicationContext());
            mSpeechRecognizer.setRecognitionListener(mRecognitionListener);
        }
        mSpeechRecognizer.stopListening();
        mSpeechRecognizer.cancel();
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // RecognizerIntent returns its results in descending confidence order, so index 0
                // is the best match.
                String text = matches.get(0);
                AppDatabase appDatabase = AppDatabase.getDatabase(this);
                // Empty recognitions are not written to the Room history, but they still replace
                // the input text below.
                if (!text.isEmpty()) {
                    appDatabase.historyDao().insert(new HistoryData(text, firstLang, secondLang));
                }
                edtInput.setText(text);
                edtInput.setSelection(edtInput.length());

                // The Handler binds to the main looper here, so isInput is cleared on the UI
                // thread one second later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isInput = false;
                    }
                }, 1000);
                // VoiceInput sets selectedLang from FIRST_LANG_CODE, so a match picks mode 0 and
                // anything else picks mode 1. Either mode starts a translation only when the input
                // is non-empty.
                if (selectedLang.equals(firstLang)) {
                    useFirstLangMode();
                }else {
                    useSecondLangMode();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the input, the last output and four visibility values; restoreSavedState reads
        // back the same keys.
        super.onSaveInstanceState(outState);
        // Activity is about to be destroyed, save anything you want to keep.
        outState.putCharSequence("etInput", edtInput.getText());
        outState.putString("etOutput", textOutput);
        outState.putInt("btnCopy", ivCopy.getVisibility());
        outState.putInt("btnShare", ivShare.getVisibility());
        outState.putInt("btnSpeak1", btnInputSpeak.getVisibility());
        outState.putInt("btnSpeak2", btnOutputSpeak.getVisibility());
    }

    @Override
    protected void onResume() {
        // Shows the interstitial once when PremiumActivity raised SHOW_AD, then clears the flag so
        // later resumes do not show it again.
        super.onResume();
        if (PremiumActivity.SHOW_AD) {
            getApp().adManager.interstitial.showAd(this, null);
        }
        PremiumActivity.SHOW_AD = false;
        // updateViews and setupLanguage re-read FastSave on every resume, so switches and
        // languages changed on other screens appear on return.
        updateViews();
        setupLanguage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops whatever chunk is playing; otherwise audio would continue after the screen leaves
        // the foreground.
        if (speechThread != null) {
            speechThread.release();
        }
    }

    // Functions
    private void initialize(Bundle savedInstanceState) {
        // Views must be bound first, because every later step, including the extras handling that
        // may start a translation, touches them.
        initViews();
        initResources();
        initListeners();
        initClicks();
        frameAd.setVisibility(View.GONE);
        hideMainProgress();
        // Extras come before saved state and process text inside proceedExtras, so a process-text
        // intent overrides any restored input.
        proceedExtras(savedInstanceState);
        proceedData();
        // Fetched last; only the clear button uses it to reopen the soft keyboard.
        inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    private void initViews() {
        // Inits views
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        llSwitchListen = findViewById(R.id.ll_switch_listen);
        switchListen = findViewById(R.id.switch_listen);
        llSwitchNoAds = findViewById(R.id.ll_switch_no_ads);
        switchNoAds = findViewById(R.id.switch_no_ads);
        llFirstLang = findViewById(R.id.ll_first_lang);
        ivFirstLang = findViewById(R.id.iv_first_lang);
        tvFirstLang = findViewById(R.id.tv_first_lang);
        tvFirstLangV2 = findViewById(R.id.tv_first_lang_v2);
        llSecondLang = findViewById(R.id.ll_second_lang);
        ivSecondLang = findViewById(R.id.iv_second_lang);
        tvSecondLang = findViewById(R.id.tv_second_lang);
        tvSecondLangV2 = findViewById(R.id.tv_second_lang_v2);
        ivExchange = findViewById(R.id.iv_exchange);
        ivConvert = findViewById(R.id.iv_convert);
        btnCamera = findViewById(R.id.btn_camera);
        llOutputSettings = findViewById(R.id.ll_output_settings);
        edtInput = findViewById(R.id.edt_input);
        rvOutputWords = findViewById(R.id.rv_output_words);
        tvEmpty = findViewById(R.id.tv_empty);
        progressOutput = findViewById(R.id.progress_output);
        btnInputSpeak = findViewById(R.id.btn_input_speak);
        progressInputSpeak = findViewById(R.id.progress_input_speak);
        btnOutputSpeak = findViewById(R.id.btn_output_speak);
        progressOutputSpeak = findViewById(R.id.progress_output_speak);
        ivCopy = findViewById(R.id.iv_copy);
        ivShare = findViewById(R.id.iv_share);
        ivRemovePaste = findViewById(R.id.iv_remove_paste);
        ivVoice = findViewById(R.id.iv_voice);
        frameAd = findViewById(R.id.frame_ad);
        frameAd.setVisibility(View.GONE);
        frameSmallAd = findViewById(R.id.frame_small_ad);
    }

    private void initResources() {
        // Resources
        langNamesList = getResources().getStringArray(R.array.language_name);
        langCodesList = getResources().getStringArray(R.array.language_code);
    }

    /**
     * Refreshes the title, the two switches, the output list layout and the camera icon; it runs
     * from onResume.
     */
    private void updateViews() {
        // Update TextViews
        tvTitle.setText(R.string.translator);
        // Listening is on unless the user has turned it off, matching the default onPostExecute
        // uses.
        boolean isListenText = FastSave.getInstance().getBoolean(MyApplication.IS_LISTEN_TEXT, true);
        switchListen.setChecked(isListenText);
        switchNoAds.setChecked(!isPremium());

        // Update Lists
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rvOutputWords.setLayoutManager(layoutManager);

        // Update Visibility
        if (rvOutputWords.getAdapter() == null) {
            tvEmpty.setVisibility(View.VISIBLE);
        }

        // The camera button is gated by a rewarded ad, and its icon signals whether an ad can
        // currently be shown.
        btnCamera.setImageResource(getApp().adManager.isAdAvailable() ? R.drawable.ic_camera_with_ad : R.drawable.ic_camera_without_ad);
    }

    private void initListeners() {
        edtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field shows the paste icon and a non-empty one shows the cancel icon.
                // Visibility is set only in the non-empty branch, so a hidden button stays hidden
                // when the text empties.
                String text = edtInput.getText().toString();
                if (text.isEmpty()) {
                    ivRemovePaste.setImageResource(com.calravo.voicecameratranslator.R.drawable.ic_content_paste);
                } else {
                    ivRemovePaste.setVisibility(View.VISIBLE);
                    ivRemovePaste.setImageResource(com.calravo.voicecameratranslator.R.drawable.cancel);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        edtInput.setOnKeyListener((view, keyCode, event) -> {
            // When the preference allows it, Enter translates instead of inserting a newline. The
            // key is consumed even when the input is empty.
            if (PreferenceTranslator.getInstance(TranslatorActivity.this).isEnterToTranslate() && event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                if (!edtInput.getText().toString().isEmpty()) {
                    startTranslation();
                }

                return true;
            } else {
                return false;
            }
        });
    }

    private void initClicks() {
        // View Clicks
        ivBack.setOnClickListener(view -> finish());
        llSwitchListen.setOnClickListener(view -> {
            // The new state is saved to FastSave before the switch is flipped; onPostExecute reads
            // the saved value to decide whether to speak each result.
            boolean newState = !switchListen.isChecked();
            FastSave.getInstance().saveBoolean(MyApplication.IS_LISTEN_TEXT, newState);
            if (newState) {
                showToast(R.string.listen_turned_on);
            } else {
                showToast(R.string.listen_turned_off);
            }
            switchListen.setChecked(newState);
        });
        switchNoAds.setChecked(!getApp().adManager.isPremium());
        // A non-premium user gets a checked switch and the premium screen, where a RESULT_OK
        // reinitializes the activity; a premium user just sees the switch unchecked.
        llSwitchNoAds.setOnClickListener(view -> {
            if (!getApp().adManager.isPremium()) {
                switchNoAds.setChecked(true);
                Intent intent = new Intent(this, PremiumActivity.class);
                premiumLauncher.launch(intent);
            } else if (getApp().adManager.isPremium()) {
                switchNoAds.setChecked(false);
            }
        });
        ivExchange.setOnClickListener(view -> {
            // Swaps the saved codes and the two texts, shows the old input as the new output row,
            // updates the labels, spins the icon and retranslates. The output row is tagged with
            // the second code read before the swap.
            String firstLang = FastSave.getInstance().getString(MyApplication.FIRST_LANG_CODE, "en");
            String secondLang = FastSave.getInstance().getString(MyApplication.SEC_LANG_CODE, "hi");
            FastSave.getInstance().saveString(MyApplication.FIRST_LANG_CODE, secondLang);
            FastSave.getInstance().saveString(MyApplication.SEC_LANG_CODE, firstLang);
            String input = edtInput.getText().toString();
            edtInput.setText(textOutput);
            textOutput = input;
            ArrayList<ListData> list = new ArrayList<>();
            rvOutputWords.setAdapter(null);
            if (textOutput.isEmpty()) {
                tvEmpty.setVisibility(View.VISIBLE);
            } else {
                tvEmpty.setVisibility(View.GONE);
                list.add(new ListData(textOutput, secondLang));
                MyBaseAdapter baseAdapter = new MyBaseAdapter(list, false, this);
                rvOutputWords.setAdapter(baseAdapter);
            }
            updateLanguages(secondLang, firstLang);

            // Keeps the start angle below 360. From 0 the icon turns 0 to 180 and 180 is stored;
            // next time it turns 180 to 360 and 360 is stored; the time after, the modulo gives 0
            // again.
            currentRotation = currentRotation % 360;
            // The pivot is the icon's centre in pixels, taken from its laid-out size.
            RotateAnimation anim = new RotateAnimation(currentRotation, currentRotation + 180, ivExchange.getWidth() / 2, ivExchange.getHeight() / 2);
            currentRotation = currentRotation + 180;
            anim.setDuration(200);
            // Without fillAfter the icon would jump back to its start angle when the animation
            // ends.
            anim.setFillAfter(true);
            ivExchange.startAnimation(anim);

            // Retranslates the new input, which is the previous output, in mode 0 with the swapped
            // codes.
            convert();
        });
        ivConvert.setOnClickListener(view -> convert());
        btnCamera.setOnClickListener(view -> {
            // The camera opens only when the rewarded ad reports a reward, and this screen then
            // finishes. Without a reward the premium screen is offered through premiumLauncher.
            getApp().adManager.rewarded.showAd(this, rewarded -> {
                if (rewarded) {
                    startActivity(new Intent(this, CameraActivity.class));
                    finish();
                } else {
                    Intent intent = new Intent(this, PremiumActivity.class);
                    premiumLauncher.launch(intent);
                }
            });
        });
        llFirstLang.setOnClickListener(view -> {
            ((MyApplication) getApplication()).checkAndShowAd(this);
            // Records 1 in MyApplication.selected_lang_pos for the first side before opening
            // LanguageActivity; the second-side handler records 2.
            MyApplication.selected_lang_pos = 1;
            Intent intent = new Intent(TranslatorActivity.this, LanguageActivity.class);
            startActivity(intent);
        });
        llSecondLang.setOnClickListener(view -> {
            ((MyApplication) getApplication()).checkAndShowAd(this);
            MyApplication.selected_lang_pos = 2;
            Intent intent = new Intent(TranslatorActivity.this, LanguageActivity.class);
            startActivity(intent);
        });
        // Copies textOutput, the full output including dictionary lines and the adjusted first
        // letter.
        ivCopy.setOnClickListener(view -> TransUtils.copyToClipboard(this, textOutput));
        ivRemovePaste.setOnClickListener(view -> {
            // Stop voice
            ivShare.setVisibility(View.GONE);
            ivCopy.setVisibility(View.GONE);
            btnInputSpeak.setVisibility(View.GONE);
            btnOutputSpeak.setVisibility(View.GONE);
            llOutputSettings.setVisibility(View.GONE);
            edtInput.getText().clear();
            textOutput = "";
            rvOutputWords.setAdapter(null);
            tvEmpty.setVisibility(View.VISIBLE);
            edtInput.requestFocus();

            if (inputManager != null) {
                inputManager.showSoftInput(edtInput, 0);
            }

            // Any chunk still playing is stopped, so speech of the cleared text does not continue.
            if (speechThread != null) {
                speechThread.release();
            }
        });
        ivShare.setOnClickListener(view -> {
            // Share does nothing when there is no output; otherwise a plain-text chooser opens
            // with an empty title.
            if (!textOutput.isEmpty()) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, textOutput);
                startActivity(Intent.createChooser(shareIntent, ""));
            }
        });
        ivVoice.setOnClickListener(view -> {
            isInput= true;
            VoiceInput();
        });
        btnInputSpeak.setOnClickListener(view -> {
            // The input side speaks through speakText(0) and the output side through speakText(1).
            // Each sets its spinner first and records its side's code in selectedLang.
            showInputSpeakProgress();
            selectedLang = firstLang;
            speakText(0);
        });
        btnOutputSpeak.setOnClickListener(view -> {
            showOutputSpeakProgress();
            selectedLang = secondLang;
            speakText(1);
        });
    }

    private void initAd() {
        // Loads one native ad into frameAd. A result that arrives after the activity is finishing,
        // destroyed or changing configuration is destroyed at once instead of shown.
        adRequest = new AdRequest.Builder().build();
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.native_id));
        AdLoader adLoader = builder.forNativeAd(
                new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                            nativeAd.destroy();
                            return;
                        }
                        TranslatorActivity.this.nativeAd = nativeAd;
                        FrameLayout frameLayout =
                                findViewById(R.id.frame_ad);
                        nativeAdView = (NativeAdView) getLayoutInflater()
                                .inflate(R.layout.content_translator_ad, frameLayout, false);
                        populateUnifiedNativeAdView(nativeAd, nativeAdView);
                        // Any earlier ad view is removed, so the frame holds one ad at a time.
                        frameLayout.removeAllViews();
                        frameLayout.addView(nativeAdView);
                    }

                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // Failure details are formatted into a short toast; the frame keeps
                        // whatever it held before.
                        String error =
                                String.format(
                                        Locale.getDefault(),
                                        "domain: %s, code: %d, message: %s",
                                        adError.getDomain(),
                                        adError.getCode(),
                                        adError.getMessage());
                        Toast.makeText(
                                TranslatorActivity.this,
                                "Failed to load native ad with error " + error,
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private void populateUnifiedNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Asset views are registered with the ad view first. Each asset is filled only when the ad
        // supplies it, and setNativeAd comes last so it binds to the registered views.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setMediaView(adView.findViewById(R.id.contentad_media));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));
        adView.setIconView(adView.findViewById(R.id.contentad_logo));

        if (nativeAd.getHeadline() != null) {
            ((TextView) adView.findViewById(R.id.contentad_headline)).setText(nativeAd.getHeadline());
        }

        // Media content is attached only when the ad has at least one image; otherwise the media
        // view stays empty.
        if (nativeAd.getImages() != null && nativeAd.getImages().size() > 0) {
            ((MediaView) adView.findViewById(R.id.contentad_media)).setMediaContent(
                    nativeAd.getMediaContent());
        }

        if (nativeAd.getCallToAction() != null) {
            ((TextView) adView.findViewById(R.id.contentad_call_to_action)).setText(
                    nativeAd.getCallToAction());
        }

        if (nativeAd.getBody() != null) {
            ((TextView) adView.findViewById(R.id.contentad_body)).setText(nativeAd.getBody());
        }

        if (nativeAd.getAdvertiser() != null) {
            ((TextView) adView.findViewById(R.id.contentad_advertiser)).setText(
                    nativeAd.getAdvertiser());
        }

        if (nativeAd.getIcon() != null) {
            ((ImageView) adView.findViewById(R.id.contentad_logo)).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
        }
        adView.setNativeAd(nativeAd);
    }

    private void proceedData() {
        // Reads the stored history JSON. A missing key gives "", which Gson turns into null, so
        // the null check leaves history_list unchanged.
        SharedPreferences sharedPreferences = getSharedPreferences("mPref", MODE_PRIVATE);
        String restoredText = sharedPreferences.getString("History", "");
        Gson gson = new Gson();
        ArrayList<SearchData> groupsChatList;
        groupsChatList = gson.fromJson(restoredText, new TypeToken<ArrayList<SearchData>>() {
        }.getType());

        if (groupsChatList != null){
            // Entries are appended rather than assigned, so history_list keeps whatever it already
            // held.
            history_list.addAll(groupsChatList);
        }
    }

    private void proceedExtras(Bundle savedInstanceState) {
        //Proceed data from other apps
        Bundle extras = getIntent().getExtras();
        // "text1" marks a launch from another screen with text to translate. A non-default "uid"
        // replaces the text and language pair with the stored Room history row.
        if (extras != null && extras.containsKey("text1")) {
            edtInput.setText(extras.getString("text1"));

            int uid = extras.getInt("uid", -1);
            if (uid != -1) {
                HistoryData transHistoryItem = AppDatabase.getDatabase(TranslatorActivity.this).historyDao().getHistory(extras.getInt("uid"));
                FastSave.getInstance().saveString(MyApplication.FIRST_LANG_CODE, transHistoryItem.lang);
                FastSave.getInstance().saveString(MyApplication.SEC_LANG_CODE, transHistoryItem.langTrans);
                edtInput.setText(transHistoryItem.text);
                updateLanguages(transHistoryItem.lang, transHistoryItem.langTrans);
            }

            ivShare.setVisibility(View.VISIBLE);
            ivCopy.setVisibility(View.VISIBLE);
            // "taal" must be present whenever "text1" is, since Integer.parseInt throws on a
            // missing or non-numeric value. It sets the mode and which speak buttons appear.
            langMode = Integer.parseInt(extras.getString("taal"));
            if (TransUtils.isSpeechSupported(langMode)) {
                btnInputSpeak.setVisibility(View.VISIBLE);
            }
            if (TransUtils.isSpeechSupported(TransUtils.oppositeSide(langMode))) {
                btnOutputSpeak.setVisibility(View.VISIBLE);
            }
            PreferenceTranslator.getInstance(this).setLangSide(langMode);

            // Posted rather than called, so convert runs after initialize and onCreate have
            // returned, 300 ms later on the main thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(this::convert, 300);
        }

        // Fetch after rotation
        restoreSavedState(savedInstanceState);

        // Fetch Intent translations
        handleProcessText();
    }

    private void setupLanguage() {
        // First-run defaults: the device language, paired with English, or with Spanish when the
        // device is English. A "fr" device with nothing saved gives fr/en; an "en" device gives
        // en/es.
        String deviceDefaultLang = Locale.getDefault().getLanguage();
        String secondSelectedLang = "en";

        if (deviceDefaultLang.equals("en")) {
            secondSelectedLang = "es";
        }

        String firstLang = FastSave.getInstance().getString(MyApplication.FIRST_LANG_CODE, deviceDefaultLang);
        String secondLang = FastSave.getInstance().getString(MyApplication.SEC_LANG_CODE, secondSelectedLang);
        // Written back so the keys hold values for later reads. A device code missing from
        // langCodesList is still saved, but updateLanguages leaves firstLang unchanged for it.
        FastSave.getInstance().saveString(MyApplication.FIRST_LANG_CODE, firstLang);
        FastSave.getInstance().saveString(MyApplication.SEC_LANG_CODE, secondLang);
        preferredLangIndex = PreferenceTranslator.getInstance(TranslatorActivity.this).getLangSide();
        updateLanguages(firstLang, secondLang);
    }

    private void convert() {
        // Without a network only a toast appears; nothing is logged or translated.
        if (!isOnline()) {
            Toast.makeText(TranslatorActivity.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
            return;
        }

        AppDatabase appDatabase = AppDatabase.getDatabase(TranslatorActivity.this);
        // Forces mode 0 and logs the non-empty input to the Room history with the current pair.
        // useFirstLangMode runs twice, and the second startTranslation cancels the task the first
        // one started.
        useFirstLangMode();
        count++;
        if (!edtInput.getText().toString().isEmpty()) {
            appDatabase.historyDao().insert(new HistoryData(edtInput.getText().toString(), firstLang, secondLang));
        }
        updateLanguages(firstLang, secondLang);
        useFirstLangMode();
    }

    private void showMainProgress() {
        // Dims and disables the convert button and resets the output to the empty placeholder, so
        // a stale result never shows beside the spinner.
        progressOutput.setVisibility(View.VISIBLE);
        ivConvert.setAlpha(0.5f);
        ivConvert.setClickable(false);
        ivShare.setVisibility(View.GONE);
        ivCopy.setVisibility(View.GONE);
        btnInputSpeak.setVisibility(View.GONE);
        btnOutputSpeak.setVisibility(View.GONE);
        textOutput = "";
        rvOutputWords.setAdapter(null);
        tvEmpty.setVisibility(View.VISIBLE);
    }

    /**
     * Only re-enables convert and hides the spinner; output buttons come back through
     * finishTranslation.
     */
    private void hideMainProgress() {
        progressOutput.setVisibility(View.GONE);
        ivConvert.setAlpha(1f);
        ivConvert.setClickable(true);
    }

    private void showInputSpeakProgress() {
        // Both sides are reset first, so only one speak spinner is visible at a time.
        hideSpeakProgress();
        progressInputSpeak.setVisibility(View.VISIBLE);
        btnInputSpeak.setVisibility(View.GONE);
    }

    private void showOutputSpeakProgress() {
        hideSpeakProgress();
        progressOutputSpeak.setVisibility(View.VISIBLE);
        btnOutputSpeak.setVisibility(View.GONE);
    }

    private void hideSpeakProgress() {
        progressInputSpeak.setVisibility(View.GONE);
        progressOutputSpeak.setVisibility(View.GONE);
        btnInputSpeak.setVisibility(View.VISIBLE);
        btnOutputSpeak.setVisibility(View.VISIBLE);
    }

    /**
     * Premium state always comes from the app's ad manager; nothing is cached here.
     */
    private boolean isPremium() {
        return getApp().adManager.isPremium();
    }

    private void updateLanguages(String newFirstLang, String newSecondLang) {
        // Checks every code against both requested codes, so one code can match both sides. A
        // match sets the field, the flag (a lookup error leaves the old flag) and both name
        // labels; an unknown code changes nothing.
        for (int i = 0; i < langCodesList.length; i++) {
            if (langCodesList[i].equals(newFirstLang)) {
                firstLang = newFirstLang;
                try {
                    int drawableId = LanguageAdapter.getImage(this, "flag_" + LanguageAdapter.getFilteredIconName(langCodesList[i]));
                    ivFirstLang.setImageResource(drawableId);
                } catch (Exception ignored) {}
                tvFirstLang.setText(langNamesList[i]);
                tvFirstLangV2.setText(langNamesList[i]);
            }
            if (langCodesList[i].equals(newSecondLang)) {
                secondLang = newSecondLang;
                try {
                    int drawableId = LanguageAdapter.getImage(this, "flag_" + LanguageAdapter.getFilteredIconName(langCodesList[i]));
                    ivSecondLang.setImageResource(drawableId);
                } catch (Exception ignored) {}
                tvSecondLang.setText(langNamesList[i]);
                tvSecondLangV2.setText(langNamesList[i]);
            }
        }
    }

    /**
     * Function implements voice input through Language Selected
     */
    public void VoiceInput() {

        // Voice input always uses the first language's code, whatever the current mode.
        selectedLang = FastSave.getInstance().getString(MyApplication.FIRST_LANG_CODE, "en");

        Map<String, String> langList = TranslatorSpeechUtils.availableLanguages();
        // Maps the app's code to a recognizer locale tag; a code missing from the map falls back
        // to "en-US".
        String selectedLanguageCode = langList.get(selectedLang);

        // Initialize Selected Language to ENGLISH as default
        if (selectedLanguageCode == null) {
            selectedLanguageCode = "en-US";
        }

        // A new recognizer is made on every call and replaces the field that onActivityResult
        // stops and cancels.
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(getApplicationContext());
        mSpeechRecognizer.setRecognitionListener(mRecognitionListener);
        mRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        mRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, selectedLanguageCode);
        mRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        mRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getClass().getPackage().getName());
        mRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak Now...");

        try {
            // Only the system dialog is started; the in-app recognizer is not, so the dialog has
            // the microphone to itself. Text arrives through onActivityResult with request code 1.
            // If starting fails, the TTS settings screen is opened.
            startActivityForResult(mRecognizerIntent, 1);
        } catch (Exception e) {
            Log.e("Speech recognizer", e.toString());

            Intent in = new Intent();
            in.setAction("com.android.settings.TTS_SETTINGS");
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in);
            Toast.makeText(getApplicationContext(), "Your device is not registered with TextToSpeech engine,"
                    + " please register through your device settings.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Function checks Internet Availability and returns true if Connected to Internet or else false.
     */
    public boolean isOnline() {
        try {
            // Any failure, including the null network info returned when no network is active,
            // counts as offline.
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            return netInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Function changes the language mode to secondary selected language
     */
    public void useSecondLangMode() {
        // Only sets and stores mode 1 and retranslates non-empty input; unlike mode 0, it leaves
        // the output row and ad frame as they are.
        langMode = 1;
        PreferenceTranslator.getInstance(this).setLangSide(langMode);
        if (!edtInput.getText().toString().isEmpty()) {
            startTranslation();
        }
    }

    /**
     * Function changes the language mode to First selected language
     */
    public void useFirstLangMode() {
        // Shows the output action row and hides the ad frame before translating non-empty input.
        langMode = 0;
        PreferenceTranslator.getInstance(this).setLangSide(langMode);
        if (!edtInput.getText().toString().isEmpty()) {
            llOutputSettings.setVisibility(View.VISIBLE);
            frameAd.setVisibility(View.GONE);
            startTranslation();
        }
    }

    /**
     * Function cancels any running translation and starts a new one
     */
    public void startTranslation() {
        // cancel(true) also interrupts the background thread. A new task is built on each call
        // because an AsyncTask can be executed only once.
        if (translationTask != null) {
            translationTask.cancel(true);
        }

        translationTask = new TranslatorExecution(TranslatorActivity.this);
        // execute uses AsyncTask's serial executor, so a new task's background work waits until
        // the previous doInBackground returns.
        translationTask.execute();
    }

    /**
     * Function restores text that was previously there before rotation etc despite being destroyed
     */
    private void restoreSavedState(Bundle savedInstanceState) {
        // Null on a fresh start, and without "etInput" there is nothing to rebuild.
        if (savedInstanceState != null) {
            if (!savedInstanceState.containsKey("etInput")) {
                return;
            }
            edtInput.setText(savedInstanceState.getCharSequence("etInput"));
            String savedText = savedInstanceState.getString("etOutput");
            // The output is reset and rebuilt from the saved text. A null or empty saved output
            // makes showTranslation return early and leaves the placeholder.
            textOutput = "";
            rvOutputWords.setAdapter(null);
            tvEmpty.setVisibility(View.VISIBLE);
            // Brackets showTranslation so the rebuilt result is not appended to the stored history
            // a second time.
            restoring = true;
            showTranslation(savedText);
            restoring = false;
            // Visibility comes back from the saved View constants, since showTranslation does not
            // touch these buttons.
            ivCopy.setVisibility(savedInstanceState.getInt("btnCopy"));
            ivShare.setVisibility(savedInstanceState.getInt("btnShare"));
            btnInputSpeak.setVisibility(savedInstanceState.getInt("btnSpeak1"));
            btnOutputSpeak.setVisibility(savedInstanceState.getInt("btnSpeak2"));
        }
    }

    /**
     * Function is called when translate is directly clicked from any other app's option.
     */
    private void handleProcessText() {
        // Text selected in another app arrives as EXTRA_PROCESS_TEXT and is translated at once in
        // the current mode.
        CharSequence extra = getIntent().getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
        if (extra != null) {
            edtInput.setText(extra.toString());
            startTranslation();
        }
    }

    /**
     * Function shows text translated in language mode specified and shows in the RecyclerView
     *
     * @param result:text translated or result fetched
     */
    public void showTranslation(final String result) {
        // Rows are tagged with the target side: firstLang in mode 1, secondLang in mode 0.
        String lang = (langMode == 1) ? firstLang : secondLang;

        // A null or empty result returns before any change, so the previous output stays on
        // screen.
        if (result == null || result.isEmpty()) {
            return;
        }

        // Splits off the dictionary section. "hola\n\n###dictnoun: x\nverb: y" gives rows "hola",
        // "noun: x" and "verb: y", and textOutput "hola\n\nnoun: x\nverb: y".
        String[] aResult = result.split("\n\n###dict");
        String output = "";
        output += result.replace("\n\n###dict", "\n\n");

        if (edtInput.getText().length() > 0) {
            // If the input's first character is unchanged by upper-casing (upper case, digit or
            // symbol), the output's first letter is upper-cased. Input "Good" turns "bueno" into
            // "Bueno". Only textOutput gets this; the rows use the raw pieces.
            if (edtInput.getText().toString().substring(0, 1).toUpperCase(Locale.getDefault()).equals(edtInput.getText().toString().substring(0, 1))) {
                output = (Character.toString(output.charAt(0)).toUpperCase(Locale.getDefault()) + output.substring(1));
            }
        }

        ArrayList<ListData> list = new ArrayList<>();
        tvEmpty.setVisibility(View.GONE);

        if (aResult.length > 1) {
            list.add(new ListData(aResult[0], lang));
            String[] dictSs = aResult[1].split("\n");
            for (String dict : dictSs) {
                list.add(new ListData(dict, lang));
            }

            // With dictionary rows the adapter's flag is set from whether the target side supports
            // speech. A single plain row always gets false.
            MyBaseAdapter myBaseAdapter = new MyBaseAdapter(list, TransUtils.isSpeechSupported(TransUtils.oppositeSide(langMode)), TranslatorActivity.this);
            rvOutputWords.setAdapter(null);
            rvOutputWords.setAdapter(myBaseAdapter);
        } else {
            list.add(new ListData(aResult[0], lang));
            MyBaseAdapter myBaseAdapter = new MyBaseAdapter(list, false, TranslatorActivity.this);
            rvOutputWords.setAdapter(null);
            rvOutputWords.setAdapter(myBaseAdapter);
        }

        // Copy, share, speech and saved state all read this value from here on.
        textOutput = output;

        // A translation rebuilt by restoreSavedState is already in the history.
        if (restoring) {
            return;
        }
        // The pair is appended and the whole list rewritten as JSON under "History"; apply()
        // writes it to disk asynchronously.
        SearchData data = new SearchData();
        data.setSearchText(edtInput.getText().toString());
        data.setResultText(textOutput);
        history_list.add(data);

        Gson gson = new Gson();
        String json = gson.toJson(history_list);
        SharedPreferences sharedPreferences = getSharedPreferences("mPref", MODE_PRIVATE);
        SharedPreferences.Editor myEdit = sharedPreferences.edit();
        myEdit.putString("History",json);
        myEdit.apply();
    }

    /**
     * Function speaks the text present according to the language mode specified
     *
     * @param langMode:Specified mode. {0 -> input speak ;1 -> output speak}
     */
    public void speakText(int langMode) {
        // The parameter picks the side to speak; the field this.langMode picks the language. Input
        // is spoken in the source language and output in the target.
        if (langMode == 0) {
            String text = edtInput.getText().toString();
            String lang = (this.langMode == 0) ? firstLang : secondLang;
            String[] textSplit = text.split("\n");
            int totalSize = textSplit.length;
            // At most the first ten lines are spoken, each prefixed with a newline. Twelve lines
            // give "\nl0\nl1..." through l9.
            if (totalSize > 10) {
                totalSize = 10;
            }
            String speakText = "";
            for (int i = 0; i < totalSize; i++) {
                speakText += "\n" + textSplit[i];
            }

            hideMainProgress();
            // The text is played in 120-character chunks by a chain of threads starting here.
            speechThread = new SpeechChunkThread(TranslatorActivity.this, lang, speakText, 120);
            speechThread.start();
        } else {
            String outputText = textOutput;
            // In mode 1 the target is firstLang, so output is spoken in firstLang; in mode 0 it is
            // spoken in secondLang.
            String lang = (this.langMode == 1) ? firstLang : secondLang;
            String[] textSplit = outputText.split("\n");
            int totalSize = textSplit.length;
            if (totalSize > 10) {
                totalSize = 10;
            }
            String speakText = "";
            for (int i = 0; i < totalSize; i++) {
                speakText += "\n" + textSplit[i];
            }

            hideMainProgress();
            speechThread = new SpeechChunkThread(TranslatorActivity.this, lang, speakText, 120);
            speechThread.start();
        }
    }

    public void refreshInputText() {
        String inputText = edtInput.getText().toString();
    }

    /**
     * Non-static inner task. It reads and changes activity fields and views directly, and the weak
     * reference only guards each UI step against a cleared activity.
     */
    public class TranslatorExecution extends AsyncTask<Void, String, Boolean> {
        private WeakReference<TranslatorActivity> activityRef;
        private String sourceText;
        private String sourceLang;
        private String targetLang;

        TranslatorExecution(TranslatorActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * PreExecute to check before every search.
         */
        @Override
        public void onPreExecute() {
            // Runs on the UI thread. It captures the text and direction before background work
            // starts, so doTranslation never reads views.
            Context context = activityRef.get();
            if (context != null) {
                sourceText = edtInput.getText().toString();
                TransUtils.hideKeyboard(context, edtInput);
                showMainProgress();

                requestCounter++;
                if (requestCounter >= 10) {
                    requestCounter = 0;
                }

                // Same direction rule as langMode: mode 1 translates secondLang into firstLang,
                // mode 0 the reverse.
                if (langMode == 1) {
                    targetLang = firstLang;
                    sourceLang = secondLang;
                } else {
                    targetLang = secondLang;
                    sourceLang = firstLang;
                }
            }
        }

        @Override
        public Boolean doInBackground(Void... params) {
            return doTranslation(params);
        }

        /**
         * Separates large text to parts and sends one after one to translate
         */
        public Boolean doTranslation(Void... params) {
            StringBuilder translation = new StringBuilder();

            // The source text is handed to the translator piece by piece, as returned by
            // Language.mLangList with a limit of 300, and the pieces' translations are published
            // once, together.
            for (String txt : Language.mLangList(sourceText, 300)) {
                String translated = LangJsonParser.translate(txt, sourceLang, targetLang);
                // Pieces that translate to nothing are skipped. Cancellation is checked only after
                // a non-empty piece, so a cancelled task stops at its next result.
                if (translated.length() > 0) {
                    if (isCancelled()) {
                        break;
                    }

                    // Pieces are joined with one space; "A" and "B" become "A B".
                    translation.append(translation.length() > 0 ? " " : "").append(translated);
                }
            }
            // Success needs an uncancelled run with some text. The joined text is published once,
            // before returning, so showTranslation runs on the UI thread before onPostExecute.
            boolean success = !isCancelled() && translation.length() > 0;
            if (success) {
                publishProgress(translation.toString());
            }

            return success;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Runs for any result when listening is on. The output is spoken in secondLang, and
            // the output spinner is shown 100 ms later.
            if (FastSave.getInstance().getBoolean(MyApplication.IS_LISTEN_TEXT, true)) {
                selectedLang = secondLang;
                speakText(1);

                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> showOutputSpeakProgress(), 100);
            }
            finishTranslation(result);
        }

        public void finishTranslation(Boolean success) {
            // Always hides the main spinner. Only on success does it restore share, copy and the
            // speak buttons that each side's speech support allows.
            TranslatorActivity activity = activityRef.get();
            if (activity != null) {
                hideMainProgress();

                try {
                    if (success) {
                        ivShare.setVisibility(View.VISIBLE);
                        ivCopy.setVisibility(View.VISIBLE);
                        if (TransUtils.isSpeechSupported(langMode)) {
                            btnInputSpeak.setVisibility(View.VISIBLE);
                        }
                        if (TransUtils.isSpeechSupported(TransUtils.oppositeSide(langMode))) {
                            btnOutputSpeak.setVisibility(View.VISIBLE);
                        }
                        refreshInputText();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }

        @Override
        public void onProgressUpdate(String[] result) {
            publishTranslation(result);
        }

        public void publishTranslation(String[] resultPart) {
            TranslatorActivity activity = activityRef.get();
            if (activity != null) {
                showTranslation(resultPart[0]);
            }
        }
    }

    /**
     * Plays one chunk of text per thread. Playback completion starts a new thread with the
     * remainder. For 300 characters the chunks are 0–120, then 120–240, then the last 60; the
     * empty remainder then hides the speak spinners.
     */
    class SpeechChunkThread extends Thread {
        final String text;
        final String langCode;
        /**
         * The chain keeps passing this activity to each next thread it starts.
         */
        final TranslatorActivity activity;
        /**
         * Chunk length in characters; speakText always passes 120.
         */
        int chunk;

        SpeechChunkThread(TranslatorActivity activity, String langCode, String text, int chunk) {
            this.activity = activity;
            this.langCode = langCode;
            this.text = text;
            this.chunk = chunk;
        }

        /**
         * When an object implementing interface <code>Runnable</code> is used
         * to create a thread, starting the thread causes the object's
         * <code>run</code> method to be called in that separately executing
         * thread.
         * <p>
         * The general contract of the method <code>run</code> is that it may
         * take any action whatsoever.
         * @see Thread#run()
         */
        @Override
        public void run() {
            startAgain();
        }

        private void startAgain() {
            // The end of a chain, or empty input. Views are changed only through a main-looper
            // post because this runs on a worker thread.
            if (text.isEmpty()) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> hideSpeakProgress());
                return;
            }

            // The previous chunk's player, or one still playing an earlier text, is released.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = null;
            // Speaks the first chunk; the rest is passed on to the next thread when playback completes
            mediaPlayer = customClass.getPlayer(LangJsonParser.getSpeechSource(this.langCode, this.text.substring(0, Math.min(this.text.length(), chunk))));
            if (mediaPlayer != null) {
                mediaPlayer.setOnCompletionListener(mp -> {
                    // The remainder starts where this chunk ended. Once the chunk covers the rest,
                    // the remainder is empty and the next thread ends the chain.
                    speechThread = new SpeechChunkThread(activity, this.langCode, this.text.substring(Math.min(this.text.length(), chunk)), chunk);
                    speechThread.start();
                });
            } else {
                // No player for this chunk ends the chain and hides both spinners. A toast then
                // says voice for this language is not available yet.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    hideSpeakProgress();
                    Toast.makeText(activity, R.string.voice_translation_coming_soon, Toast.LENGTH_SHORT).show();
                });
            }
        }

        public void release() {
            // Acts on the shared mediaPlayer field, so any thread object stops whatever chunk is
            // current. Errors from a null or already released player are swallowed.
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception e) {}
        }
    }
}
