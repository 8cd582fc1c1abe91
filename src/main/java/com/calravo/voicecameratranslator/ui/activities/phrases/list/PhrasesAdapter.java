/*
 * Lists one category's phrases, pairing the phrase at each index in origin with the phrase at the
 * same index in translation. Both row buttons act on the translated text only: copy passes it to
 * the listener's copyToClipboard, and speak passes it to readText together with translation's
 * langCode.
 */
package com.calravo.voicecameratranslator.ui.activities.phrases.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calravo.voicecameratranslator.R;
import com.calravo.voicecameratranslator.model.phrases.PhraseData;
import com.calravo.voicecameratranslator.ui.activities.phrases.listener.PhraseListener;

/**
 * A category's phrases: each in the first language above the same phrase in the second, which
 * its buttons copy or read aloud.
 */
public class PhrasesAdapter extends RecyclerView.Adapter<PhrasesAdapter.ViewHolder> {
    private final PhraseData origin;
    private final PhraseData translation;
    private final PhraseListener listener;

    public PhrasesAdapter(PhraseData origin, PhraseData translation, PhraseListener listener) {
        this.origin = origin;
        this.translation = translation;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_phrase, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Read once per bind, so the click lambdas below keep this row's text even after the
        // holder is recycled for another row.
        String translated = translation.phrases.get(position);
        holder.origin.setText(origin.phrases.get(position));
        holder.translation.setText(translated);
        // Listeners are set again on every bind, replacing those of whatever row this holder
        // showed before.
        holder.copy.setOnClickListener(v -> listener.copyToClipboard(translated));
        holder.speak.setOnClickListener(v -> listener.readText(translated, translation.langCode));
    }

    @Override
    public int getItemCount() {
        // Rows pair up by index, and only as many show as both lists hold: 12 origin and 10
        // translated phrases give 10 rows, so get never runs past either list.
        return Math.min(origin.phrases.size(), translation.phrases.size());
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView origin, translation;
        ImageView copy, speak;

        ViewHolder(View view) {
            super(view);
            origin = view.findViewById(R.id.tv_origin);
            translation = view.findViewById(R.id.tv_translation);
            copy = view.findViewById(R.id.iv_copy);
            speak = view.findViewById(R.id.iv_speak);
        }
    }
}
