/*
 * Builds the language list from two parallel string arrays of names and codes, keeping only the
 * offered codes, and hands it to LanguageAdapter with the saved code so that row is marked. A tap
 * stores the tapped row's code under the key for the side being picked, then closes the screen.
 * The search field narrows the adapter, and tap positions follow the filtered rows.
 */
package com.calravo.voicecameratranslator.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.calravo.voicecameratranslator.R;
import com.calravo.voicecameratranslator.adapter.LanguageAdapter;
import com.calravo.voicecameratranslator.model.LangData;
import com.calravo.voicecameratranslator.model.RecyclerItemClickListener;
import com.calravo.voicecameratranslator.share.LocaleHelper;
import com.calravo.voicecameratranslator.share.MyApplication;
import com.calravo.voicecameratranslator.ui.activities.base.BaseUpdaterActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks the first or the second translation language, as MyApplication.selected_lang_pos says,
 * from every language, or with the "phrases" extra from the phrasebook's languages only. The pick
 * is saved and the screen closes.
 */
public class LanguageActivity extends BaseUpdaterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the inflated views use the saved interface language.
        LocaleHelper.onCreate(this);
        setContentView(R.layout.activity_change_language);
        findViewById(R.id.layoutViewAdd).setVisibility(View.GONE);
        findViewById(R.id.img_back).setOnClickListener(v -> finish());

        String[] names = getResources().getStringArray(R.array.language_name);
        String[] codes = getResources().getStringArray(R.array.language_code);
        // Without the extra, offered is the full code array, so every language passes the check
        // below.
        List<String> offered = Arrays.asList(getIntent().getBooleanExtra("phrases", false)
                ? getResources().getStringArray(R.array.active_phrase_langs) : codes);
        ArrayList<LangData> languages = new ArrayList<>();
        // Iterates codes, not offered, so the list keeps the order of the full arrays, and
        // names[i] relies on both arrays having the same length and order. With codes [en, de, fr]
        // and offered [fr, de], the list is de then fr.
        for (int i = 0; i < codes.length; i++) {
            if (offered.contains(codes[i])) {
                LangData language = new LangData();
                language.setmLang(names[i]);
                language.setmLangCode(codes[i]);
                languages.add(language);
            }
        }

        // Any value other than 1 selects the second language's key. The same key is read for the
        // check mark and written on tap.
        String key = MyApplication.selected_lang_pos == 1 ? MyApplication.FIRST_LANG_CODE : MyApplication.SEC_LANG_CODE;
        // No recent picks are passed, so the list starts in array order; when nothing is saved the
        // code is null and no row is marked.
        LanguageAdapter adapter = new LanguageAdapter(this, languages, new ArrayList<>(), FastSave.getInstance().getString(key, null));
        RecyclerView recyclerView = findViewById(R.id.rv_lang);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position counts only the filtered rows, so getItemByPosition resolves it
                // against what is on screen, not the full list.
                FastSave.getInstance().saveString(key, adapter.getItemByPosition(position).getmLangCode());
                finish();
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        EditText search = findViewById(R.id.et_search);
        View clear = findViewById(R.id.iv_clear_edt);
        // Emptying the text goes through afterTextChanged below, which hides this button and
        // restores the full list.
        clear.setOnClickListener(v -> search.setText(""));
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                clear.setVisibility(editable.length() > 0 ? View.VISIBLE : View.GONE);
                // Runs on every edit, including the clear button's; an empty query matches every
                // name.
                adapter.filter(editable.toString());
            }
        });
    }
}
