/*
 * Shows one phrasebook category as a list that pairs each phrase with its translation, and acts as
 * the list's listener for copy and read-aloud taps. The two PhraseData objects arrive as JSON
 * strings in the intent and are parsed with Gson before they go to PhrasesAdapter, which calls
 * back into copyToClipboard and readText.
 */
package com.calravo.voicecameratranslator.ui.activities.phrases;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.calravo.voicecameratranslator.R;
import com.calravo.voicecameratranslator.model.phrases.PhraseData;
import com.calravo.voicecameratranslator.share.LocaleHelper;
import com.calravo.voicecameratranslator.speak.CustomClass;
import com.calravo.voicecameratranslator.trans.LangJsonParser;
import com.calravo.voicecameratranslator.trans.TransUtils;
import com.calravo.voicecameratranslator.ui.activities.base.BaseUpdaterActivity;
import com.calravo.voicecameratranslator.ui.activities.phrases.list.PhrasesAdapter;
import com.calravo.voicecameratranslator.ui.activities.phrases.listener.PhraseListener;

/**
 * One phrasebook category: its phrases in the first language beside the second, as
 * PhraseCategoriesActivity hands them over in the "origin_data" and "translation_data" extras.
 */
public class PhrasesActivity extends BaseUpdaterActivity implements PhraseListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so whatever it sets is in place when the layout is inflated.
        LocaleHelper.onCreate(this);
        setContentView(R.layout.activity_phrases);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.back).setOnClickListener(v -> finish());

        Gson gson = new Gson();
        // Both extras hold JSON text; Gson returns null instead of a PhraseData when an extra is
        // absent.
        PhraseData origin = gson.fromJson(getIntent().getStringExtra("origin_data"), PhraseData.class);
        PhraseData translation = gson.fromJson(getIntent().getStringExtra("translation_data"), PhraseData.class);
        RecyclerView recyclerView = findViewById(R.id.rv_phrases);
        recyclerView.setAdapter(new PhrasesAdapter(origin, translation, this));
    }

    @Override
    public void copyToClipboard(String text) {
        TransUtils.copyToClipboard(this, text);
    }

    @Override
    public void readText(String text, String lang) {
        // createPlayer runs on a new thread, off the main thread; only the toast, which touches
        // the UI, is posted back with runOnUiThread.
        new Thread(() -> {
            // A null player means no audio could be made for this language and text, so the user
            // is told that voice is not available yet.
            if (CustomClass.getInstance(this).createPlayer(LangJsonParser.getSpeechSource(lang, text)) == null) {
                runOnUiThread(() -> Toast.makeText(this, R.string.voice_translation_coming_soon, Toast.LENGTH_SHORT).show());
            }
        }).start();
    }
}
