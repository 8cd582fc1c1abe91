/*
 * Supplies the onboarding pager with one image page for each entry in IMAGES. The page count is
 * the array's length, so adding an image adds a page.
 */
package com.calravo.voicecameratranslator.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.calravo.voicecameratranslator.R;

/**
 * The onboarding pages, in the order of RoadmapActivity's titles: camera translator, voice
 * translator, conversation mode.
 */
public class RoadmapAdapter extends RecyclerView.Adapter<RoadmapAdapter.ViewHolder> {
    /**
     * Position i shows IMAGES[i], so this order has to line up with the i-th title shown beside
     * it; the index is never checked against anything else.
     */
    private static final int[] IMAGES = {R.drawable.ic_camera, R.drawable.ic_micro, R.drawable.ic_live_chat};

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_roadmap, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.image.setImageResource(IMAGES[position]);
    }

    @Override
    public int getItemCount() {
        return IMAGES.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_roadmap);
        }
    }
}
