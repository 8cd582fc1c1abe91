/*
 * Binds each ListData row to a word row. The speak button fetches that text's audio in the row's
 * own language and plays it through CustomClass on a new thread. Whether the speak button shows is
 * one setting for the whole list, passed in with the data.
 */
package com.calravo.voicecameratranslator.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calravo.voicecameratranslator.R;
import com.calravo.voicecameratranslator.speak.CustomClass;
import com.calravo.voicecameratranslator.trans.LangJsonParser;
import com.calravo.voicecameratranslator.trans.ListData;

import java.util.ArrayList;

/**
 * The translator's word list for a one-word input: the translation, then one row per dictionary
 * entry, each read aloud from its button when its language can be spoken.
 */
public class MyBaseAdapter extends RecyclerView.Adapter<MyBaseAdapter.ViewHolder> {
    private final ArrayList<ListData> data;
    /**
     * One flag for all rows: when false, every speak button is hidden.
     */
    private final boolean speechSupported;
    /**
     * Passed to CustomClass, which keeps only its application context.
     */
    private final Activity activity;

    public MyBaseAdapter(ArrayList<ListData> data, boolean speechSupported, Activity activity) {
        this.data = data;
        this.speechSupported = speechSupported;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dictionary, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ListData item = data.get(position);
        holder.text.setText(item.text);
        holder.speak.setVisibility(speechSupported ? View.VISIBLE : View.GONE);
        // Starts a new thread per tap because createPlayer prepares the stream synchronously. The
        // item is captured at bind time, so the button speaks the row it was bound to. The
        // returned player is not kept.
        holder.speak.setOnClickListener(v -> new Thread(() -> CustomClass.getInstance(activity)
                .createPlayer(LangJsonParser.getSpeechSource(item.langCode, item.text))).start());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        ImageView speak;

        ViewHolder(View view) {
            super(view);
            text = view.findViewById(R.id.tv_word);
            speak = view.findViewById(R.id.iv_speak);
        }
    }
}
