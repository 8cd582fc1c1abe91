/*
 * Shows HistoryData rows, turning each stored language code into its display name through parallel
 * code and name arrays. Taps and delete presses go to a HistoryListener set by the screen. The
 * adapter never removes rows itself: setData swaps and redraws the whole list, so a deleted row
 * stays until a list without it is passed in.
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
import com.calravo.voicecameratranslator.model.HistoryData;

import java.util.Arrays;
import java.util.List;

/**
 * History rows: the text and its two languages, a delete button, and a tap that reopens it.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {
    /**
     * Row callbacks: onItemClick gets the row's text and database uid, and onItemDelete gets the
     * item and its current position.
     */
    public interface HistoryListener {
        void onItemDelete(HistoryData item, int position);

        void onItemClick(String text, int uid);
    }

    private final Context context;
    private final List<String> codes;
    private final String[] names;
    private List<HistoryData> data;
    /**
     * May stay null, in which case taps and delete presses are ignored.
     */
    private HistoryListener listener;

    public HistoryAdapter(Context context, List<HistoryData> data) {
        this.context = context;
        this.data = data;
        // Codes and names are read once, as parallel arrays: the code at index i has the name at
        // index i.
        codes = Arrays.asList(context.getResources().getStringArray(R.array.language_code));
        names = context.getResources().getStringArray(R.array.language_name);
    }

    public void setListener(HistoryListener listener) {
        this.listener = listener;
    }

    public void setData(List<HistoryData> data) {
        this.data = data;
        // Redraws every row, since the new list may differ anywhere.
        notifyDataSetChanged();
    }

    private String languageName(String code) {
        // An unknown code is shown as the code itself, so a stored "xx" displays as "xx".
        int index = codes.indexOf(code);
        return index < 0 ? code : names[index];
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HistoryData item = data.get(position);
        holder.text.setText(item.text);
        holder.languages.setText(context.getString(R.string.language_pair, languageName(item.lang), languageName(item.langTrans)));
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(item.text, item.uid);
        });
        holder.delete.setOnClickListener(v -> {
            // Reads the position at click time rather than at bind time, because the bound
            // position can be stale after earlier rows were removed.
            if (listener != null) listener.onItemDelete(item, holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView text, languages;
        ImageView delete;

        ViewHolder(View view) {
            super(view);
            text = view.findViewById(R.id.tv_text);
            languages = view.findViewById(R.id.tv_languages);
            delete = view.findViewById(R.id.iv_delete_item);
        }
    }
}
