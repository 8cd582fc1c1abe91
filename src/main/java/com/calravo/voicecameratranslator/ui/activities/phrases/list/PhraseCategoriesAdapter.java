/*
 * Binds the phrasebook categories to rows that show each category's icon and title from resource
 * ids. The list starts empty, so zero rows show until setItems replaces it. Each call to setItems
 * swaps in a new list and redraws every row.
 */
package com.calravo.voicecameratranslator.ui.activities.phrases.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calravo.voicecameratranslator.R;
import com.calravo.voicecameratranslator.model.phrases.PhraseCategoryData;

import java.util.ArrayList;
import java.util.List;

/**
 * The phrasebook categories, each with its icon and title.
 */
public class PhraseCategoriesAdapter extends RecyclerView.Adapter<PhraseCategoriesAdapter.ViewHolder> {
    private List<PhraseCategoryData> items = new ArrayList<>();

    public void setItems(List<PhraseCategoryData> items) {
        // The caller's list is kept as given, not copied, so later changes to it show up on the
        // next bind; null must not be passed, since getItemCount calls size on it.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_phrase_category, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // iconRes and textRes are resource ids, so the title is resolved from strings in the
        // current locale when the row is bound.
        holder.icon.setImageResource(items.get(position).iconRes);
        holder.title.setText(items.get(position).textRes);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;

        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_icon);
            title = view.findViewById(R.id.tv_title);
        }
    }
}
