/*
 * Fixes its order once in the constructor: recent picks, matched by code, come first in pick
 * order, followed by every remaining language in list order. filter rebuilds shown from that order
 * by a case-insensitive name match. Binding reads only shown, so a tapped position always refers
 * to a visible row. Each flag is found by a drawable name built from the code, and the row whose
 * code equals currentCode gets a check mark.
 */
package com.calravo.voicecameratranslator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calravo.voicecameratranslator.R;
import com.calravo.voicecameratranslator.model.LangData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A language list: the recent picks first, then the other languages, each with its flag; the
 * current language is marked. filter narrows the list by name, and positions always refer to
 * the rows shown.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {
    private final Context context;
    /**
     * The full ordered list, fixed after construction; shown is always a subset of it in the same
     * order.
     */
    private final List<LangData> languages = new ArrayList<>();
    private final String currentCode;
    /**
     * Replaced, not cleared, on each filter call.
     */
    private List<LangData> shown = new ArrayList<>();

    public LanguageAdapter(Context context, ArrayList<LangData> list) {
        // No recent picks and no current code: array order, with nothing checked.
        this(context, list, new ArrayList<>(), null);
    }

    public LanguageAdapter(Context context, ArrayList<LangData> list, List<LangData> recent, String currentCode) {
        this.context = context;
        this.currentCode = currentCode;
        for (LangData pick : recent) {
            for (LangData language : list) {
                // Recent picks are separate objects, so they are matched by code. contains
                // compares the list's own objects, so a code picked twice is added once. For list
                // [en, fr, de] and recent [de, en], the order is de, en, fr.
                if (language.getmLangCode().equals(pick.getmLangCode()) && !languages.contains(language)) {
                    languages.add(language);
                }
            }
        }
        for (LangData language : list) {
            // Appends each language not already placed by the recent picks.
            if (!languages.contains(language)) languages.add(language);
        }
        // Starts with everything shown, since an empty query matches every name.
        filter("");
    }

    public void filter(String text) {
        // Surrounding spaces are ignored and case is folded on both sides, so " FR " becomes "fr"
        // and matches "French".
        String query = text.trim().toLowerCase(Locale.getDefault());
        shown = new ArrayList<>();
        for (LangData language : languages) {
            if (language.getmLang().toLowerCase(Locale.getDefault()).contains(query)) shown.add(language);
        }
        notifyDataSetChanged();
    }

    public LangData getItemByPosition(int position) {
        return shown.get(position);
    }

    /** The id of the drawable with that name, 0 when there is none. */
    public static int getImage(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /** A language code as a resource name: "zh-CN" gives "zh_cn". */
    public static String getFilteredIconName(String code) {
        return code.toLowerCase(Locale.ROOT).replace('-', '_');
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LangData language = shown.get(position);
        holder.name.setText(language.getmLang());
        // For code "zh-CN" this looks up flag_zh_cn; a code without such a drawable gets id 0.
        holder.flag.setImageResource(getImage(context, "flag_" + getFilteredIconName(language.getmLangCode())));
        // currentCode may be null, and then no row is checked.
        holder.check.setVisibility(language.getmLangCode().equals(currentCode) ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView flag, check;
        TextView name;

        ViewHolder(View view) {
            super(view);
            flag = view.findViewById(R.id.iv_flag);
            name = view.findViewById(R.id.tv_lang);
            check = view.findViewById(R.id.iv_check);
        }
    }
}
