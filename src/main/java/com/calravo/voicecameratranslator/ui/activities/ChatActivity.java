/*
 * Runs a two-person spoken conversation. Each side taps its microphone button, the platform speech
 * recognizer returns text, and a background task translates that text into the other side's
 * language and adds it to the chat list. The two language codes are kept in FastSave storage;
 * setLanguageNames reads them with defaults and runs again on resume and after a swap, keeping the
 * labels and the firstLang and secondLang fields in step. initViews must run before initClicks and
 * initListeners, because both use the views and adapter it creates. Non-premium users also get a
 * small native ad, and the no-ads switch leads into the premium flow.
 */
package com.calravo.voicecameratranslator.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.calravo.voicecameratranslator.R;
import com.calravo.voicecameratranslator.activity.LanguageActivity;
import com.calravo.voicecameratranslator.model.ChatData;
import com.calravo.voicecameratranslator.network.ApiInterface;
import com.calravo.voicecameratranslator.network.RetrofitClient;
import com.calravo.voicecameratranslator.share.MyApplication;
import com.calravo.voicecameratranslator.trans.LangJsonParser;
import com.calravo.voicecameratranslator.trans.Language;
import com.calravo.voicecameratranslator.ui.AdsHelper;
import com.calravo.voicecameratranslator.ui.adapters.ChatAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class ChatActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    ImageButton btnVoicePartner, btnVoiceMe;
    SpeechRecognizer speechRecognizer;
    TranslatorExecution translatorExecution = null;
    /**
     * Request codes that tell onActivityResult which speaker the recognized text belongs to.
     */
    int REQUEST_OK_PARTNER = 1, REQUEST_OK_ME = 2;
    ImageView noneBackground, deleteAll;
    String secondLang, firstLang;
    ArrayList<ChatData> items;
    ChatAdapter adapter;
    LinearLayout firstLangLayout, secondLangLayout;
    TextView firstLangText, secondLangText;
    ImageView changeLang;
    String[] langList, langCodeList;
    /**
     * Set while a speech request is pending, and cleared once a successful result has been
     * handled.
     */
    public boolean isInput = false;
    ApiInterface apiInterface;
    Intent recognizerIntent;
    Switch noAds,listenText;
    FrameLayout smallLayoutAd;
    /**
     * Listen-text setting. It is static, so other classes can read it; it is loaded in initViews
     * and flipped by the listenText switch.
     */
    public static boolean isListen = true;
    /**
     * Launched through AdsHelper from the no-ads switch. On RESULT_OK, initViews runs again, which
     * also starts a new empty message list and adapter.
     */
    ActivityResultLauncher<Intent> premiumLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        initViews();
                    }
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        initViews();
        initClicks();
        initListeners();

        if (FastSave.getInstance().getBoolean(MyApplication.PREMIUM_USER, false)) {
            smallLayoutAd.setVisibility(View.GONE);
        }
        initBanner();

    }

    @Override
    public void onBackPressed() {
        // Clears the ad flag before leaving, so closing the chat does not trigger an ad.
        PremiumActivity.SHOW_AD = false;

        finish();
        super.onBackPressed();
    }

    private void initViews() {
        langList = getResources().getStringArray(R.array.language_name);
        langCodeList = getResources().getStringArray(R.array.language_code);

        findViewById(R.id.back).setOnClickListener(view -> onBackPressed());
        apiInterface = RetrofitClient.getRetrofit().create(ApiInterface.class);

        recyclerView = findViewById(R.id.recycler);
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        btnVoicePartner = findViewById(R.id.btnVoicePartner);
        btnVoiceMe = findViewById(R.id.btnVoiceMe);
        noneBackground = findViewById(R.id.noneBackground);
        changeLang = findViewById(R.id.changeLanguage);
        firstLangText = findViewById(R.id.firstLangText);
        secondLangText = findViewById(R.id.secondLangText);
        firstLangLayout = findViewById(R.id.firstLangLayout);
        secondLangLayout = findViewById(R.id.secondLangLayout);
        setLanguageNames();

        deleteAll = findViewById(R.id.deleteAll);
        noAds = findViewById(R.id.noAdsSwitch);

        // Restores the saved listen setting, defaulting to on, and mirrors it in the switch.
        isListen = FastSave.getInstance().getBoolean(MyApplication.IS_LISTEN_TEXT, true);
        listenText = findViewById(R.id.listenText);
        listenText.setChecked(isListen);

        smallLayoutAd = findViewById(R.id.smallAddLayout);

        // items is the one list shared by the adapter, the removal listener and the translation
        // task. Each of them changes it and then hands it back through setData.
        items = new ArrayList<>();
        adapter = new ChatAdapter(ChatActivity.this, items);
        recyclerView.setAdapter(adapter);
    }


    /**
     * Loads one native ad into the small slot. Premium users send no request at all, and the
     * premium flag is checked again when the ad arrives, because it can change while the request
     * is pending.
     */
    private void initBanner() {
        if (FastSave.getInstance().getBoolean(MyApplication.PREMIUM_USER, false)) {
            smallLayoutAd.setVisibility(View.GONE);
            return;
        }
        AdLoader adLoader = new AdLoader.Builder(ChatActivity.this, getResources().getString(R.string.native_id))
                .forNativeAd(nativeAd -> {
                    FrameLayout frameLayout =
                            findViewById(R.id.smallAddLayout);
                    // Inflated without a parent and added after any earlier ad has been removed,
                    // so the frame holds only one ad.
                    NativeAdView adView = (NativeAdView) getLayoutInflater()
                            .inflate(R.layout.content_translator_small_ad, null);

                    populateSmallUnifiedNativeAdView(nativeAd, adView);
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // A failed load hides the slot instead of leaving empty space.
                        smallLayoutAd.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        if (!FastSave.getInstance().getBoolean(MyApplication.PREMIUM_USER, false)) {
                            smallLayoutAd.setVisibility(View.VISIBLE);
                        } else {
                            smallLayoutAd.setVisibility(View.GONE);
                        }
                    }
                })
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Registers the headline, button and icon views with the NativeAdView and fills only the
     * assets the ad actually provides. setNativeAd is called last, after those views are in place.
     */
    private void populateSmallUnifiedNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.contentad_logo));

        if (nativeAd.getHeadline() != null) {
            ((TextView) adView.findViewById(R.id.contentad_headline)).setText(nativeAd.getHeadline());
        }

        if (nativeAd.getCallToAction() != null) {
            ((TextView) adView.findViewById(R.id.contentad_call_to_action)).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() != null) {
            ((ImageView) adView.findViewById(R.id.contentad_logo)).setImageDrawable(nativeAd.getIcon().getDrawable());
        }

        adView.setNativeAd(nativeAd);
    }


    private void initListeners() {
        adapter.setChatListener(new ChatAdapter.ChatListener() {
            @Override
            public void onChatRemoved(int pos) {
                // Removes the message at pos, notifies the adapter of just that removal and then
                // hands the list back. pos must be a current index in items.
                items.remove(pos);
                adapter.notifyItemRemoved(pos);
                adapter.setData(items, false);
            }

            @Override
            public void onChatCopied() {

            }

            @Override
            public void onChatVolume() {

            }
        });
    }

    private void initClicks() {
        // The partner button records speech in firstLang, and the me button records it in
        // secondLang.
        btnVoicePartner.setOnClickListener(v -> voiceInput(firstLang, REQUEST_OK_PARTNER));
        btnVoiceMe.setOnClickListener(v -> voiceInput(secondLang, REQUEST_OK_ME));

        firstLangLayout.setOnClickListener(v -> {
            MyApplication.getInstance().checkAndShowAd(this);
            // Writes position 1 or 2 to a shared static before the picker opens, recording which
            // side the user tapped.
            MyApplication.selected_lang_pos = 1;
            startActivity(new Intent(ChatActivity.this, LanguageActivity.class));
        });


        secondLangLayout.setOnClickListener(v -> {
            MyApplication.getInstance().checkAndShowAd(this);
            MyApplication.selected_lang_pos = 2;
            startActivity(new Intent(ChatActivity.this, LanguageActivity.class));
        });

        changeLang.setOnClickListener(v -> {
            // Swaps the stored codes, not the fields; setLanguageNames then reads them back into
            // firstLang, secondLang and the labels. With de first and en second, one tap gives en
            // first and de second.
            FastSave.getInstance().saveString(MyApplication.FIRST_LANG_CODE, secondLang);
            FastSave.getInstance().saveString(MyApplication.SEC_LANG_CODE, firstLang);
            setLanguageNames();
        });

        deleteAll.setOnClickListener(view -> {
            // Empties the shared list and hands it to the adapter, so the whole conversation
            // disappears.
            items.clear();
            adapter.setData(items);
        });
        // The switch is on and usable only for non-premium users; premium users see it off and
        // disabled.
        noAds.setEnabled(!FastSave.getInstance().getBoolean(MyApplication.PREMIUM_USER, false));
        noAds.setChecked(!FastSave.getInstance().getBoolean(MyApplication.PREMIUM_USER, false));

        noAds.setOnClickListener(v -> {
            AdsHelper.premiumLauncher = premiumLauncher;
            // onClickAds receives premiumLauncher through a static field. When it reports a
            // non-premium user, the switch is forced back on.
            boolean isPremiumUser = AdsHelper.onClickAds(ChatActivity.this);
            if (!isPremiumUser) {
                noAds.setChecked(true);
            }else{
                boolean isChecked = noAds.isChecked();
                adapter.setData(items);
            }
        });
        listenText.setOnClickListener(v -> {
            // Flips the static setting and saves it at once, so the choice outlives this screen.
            isListen = !isListen;
            FastSave.getInstance().saveBoolean(MyApplication.IS_LISTEN_TEXT, isListen);
        });
    }


    //------------------ Voice to text ---------------------
    RecognitionListener recognitionListener;

    /**
     * Starts the system speech recognition activity for lang under the given request code, and the
     * text comes back in onActivityResult. If no recognizer can be started, the catch shows a
     * toast and nothing else happens.
     */
    public void voiceInput(String lang, int code) {
        isInput = true;
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getApplicationContext());
        speechRecognizer.setRecognitionListener(recognitionListener);
        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, lang);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass().getPackage().getName());
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak Now...");

        try {
            startActivityForResult(recognizerIntent, code);
        } catch (Exception e) {
            Log.e("Speech recognizer", e.toString());
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.device_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the first result, the recognizer's top match, is used. Partner speech is translated
        // with secondLang as source and firstLang as target and stored as a PARTNER message.
        if (requestCode == REQUEST_OK_PARTNER && resultCode == Activity.RESULT_OK && null != data) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String transText = result.get(0);
            // Cancelling the running task makes it return false without publishing, so only the
            // newest utterance's translation is added.
            if (translatorExecution != null)
                translatorExecution.cancel(true);

            translatorExecution = new TranslatorExecution(ChatActivity.this, transText, secondLang, firstLang, ChatData.ChatType.PARTNER);
            translatorExecution.execute();
            isInput = false;

        }
        if (requestCode == REQUEST_OK_ME && resultCode == Activity.RESULT_OK && null != data) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String transText = result.get(0);
            if (translatorExecution != null)
                translatorExecution.cancel(true);

            // The mirror case: firstLang is the source, secondLang the target, and the message is
            // stored as ME.
            translatorExecution = new TranslatorExecution(ChatActivity.this, transText, firstLang, secondLang, ChatData.ChatType.ME);
            translatorExecution.execute();

            isInput = false;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the codes each time the activity comes back to the front, so choices stored
        // while another screen was showing appear in the labels.
        setLanguageNames();
    }

    private void setLanguageNames() {
        // With no stored codes, the first language is the device language and the second is es
        // when the device is en, otherwise en; a device set to fr gets fr and en. The loop sets
        // each label from langList at the matching index, and a code missing from langCodeList
        // leaves its label unchanged.
        String systemLanguage = Locale.getDefault().getLanguage();

        String secondDefaultLanguage = systemLanguage.equals("en") ? "es" : "en";
        this.firstLang = FastSave.getInstance().getString(MyApplication.FIRST_LANG_CODE, systemLanguage);
        this.secondLang = FastSave.getInstance().getString(MyApplication.SEC_LANG_CODE, secondDefaultLanguage);

        int i = 0;
        for (String code : langCodeList) {
            if (code.equals(firstLang)) {
                firstLangText.setText(langList[i]);
            }
            if (code.equals(secondLang)) {
                secondLangText.setText(langList[i]);
            }
            i++;
        }
    }

    /**
     * An AsyncTask: translateChunks runs off the main thread and publishes at most one combined
     * translation, then addTranslatedChunk runs on the main thread and adds it to the chat. As an
     * inner class it reaches the activity's items, adapter and views directly.
     */
    public class TranslatorExecution extends AsyncTask<Void, String, Boolean> {
        private WeakReference<ChatActivity> activityRef;
        private String text, fromLang, toLang;
        private ChatData.ChatType type;

        TranslatorExecution(ChatActivity activity, String text, String fromLang, String toLang, ChatData.ChatType type) {

            this.activityRef = new WeakReference<>(activity);
            this.text = text;
            this.fromLang = fromLang;
            this.toLang = toLang;
            this.type = type;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            return translateChunks(voids);
        }

        @Override
        public void onProgressUpdate(String[] values) {
            addTranslatedChunk(values);
        }

        @Override
        public void onPostExecute(Boolean result) {
            onTranslationFinished(result);
        }

        public void onTranslationFinished(Boolean result) {
        }

        public Boolean translateChunks(Void[]... voids) {
            StringBuilder translation = new StringBuilder();
            // Cancellation is checked once per piece. The pieces' translations make one message.
            // The result is false when the task was cancelled or when no piece gave a non-empty
            // translation.
            for (String chunk : Language.mLangList(this.text, 300)) {
                String translated = LangJsonParser.translate(chunk, this.toLang, this.fromLang);
                if (translated.length() <= 0) {
                    continue;
                }

                if (isCancelled()) {
                    break;
                }
                // Non-empty translations are joined with one space, so Hello and world become
                // Hello world.
                translation.append(translation.length() > 0 ? " " : "").append(translated);
            }
            boolean isTranslated = !isCancelled() && translation.length() > 0;
            if (isTranslated)
                publishProgress(translation.toString());
            return isTranslated;
        }

        public void addTranslatedChunk(String... message) {
            // Keeps only the text before a \n\n###dict marker, trimmed, so Hola\n\n###dict...
            // becomes Hola. The spoken text, the message type and fromLang are stored with it.
            ChatData chatData = new ChatData(this.text, message[0].split("\n\n###dict")[0].trim(), type, fromLang);
            items.add(chatData);
            adapter.setData(items);
            // Scrolls to the newly added last message and hides the empty-chat image, which stays
            // hidden even if the list is cleared later.
            recyclerView.smoothScrollToPosition(items.size() - 1);
            noneBackground.setVisibility(View.GONE);
        }
    }
}
