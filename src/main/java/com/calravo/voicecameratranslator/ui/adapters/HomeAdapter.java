/*
 * Renders home-screen items in a RecyclerView. Position 2 is reserved as an ad slot, and every
 * other position is drawn from the HomeItemData list. The ad slot loads a native ad through
 * AdLoader when AdManager reports one available, then inflates, fills and places a NativeAdView
 * into the row's frame; otherwise that row is hidden. Ordinary rows show an image, a title, an
 * optional description and an ad marker, and report clicks by position to the OnItemClickListener.
 * getItemCount counts the whole list, so the item stored at index 2 is counted but never read.
 */
package com.calravo.voicecameratranslator.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.calravo.voicecameratranslator.R;
import com.calravo.voicecameratranslator.model.HomeItemData;
import com.calravo.voicecameratranslator.utils.ad.AdManager;

import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Indexed directly by adapter position. It must not be null, since getItemCount reads its
     * size.
     */
    private List<HomeItemData> data;

    public interface OnItemClickListener {
        void onClick(int position);
    }

    /**
     * When null, card taps do nothing.
     */
    private OnItemClickListener listener;

    public void setData(List<HomeItemData> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public HomeAdapter(Context context, List<HomeItemData> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type comes from getItemViewType, so only position 2 gets the ad layout.
        if (viewType == HomeItemType.AD.value) {
            return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_ad, parent, false));
        }
        return new OrdinaryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // The slot is fixed at index 2 whatever the data holds. A list with fewer than 3 items has
        // no ad row.
        if(position == 2) return HomeItemType.AD.value;
        return HomeItemType.ORDINARY.value;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (position == 2) {
            final AdViewHolder adHolder = (AdViewHolder) holder;

            // Each bind of position 2 while ads are available starts a fresh ad request.
            if(AdManager.instance.isAdAvailable()) {
                AdLoader adLoader = new AdLoader.Builder(context, context.getResources().getString(R.string.native_id)).forNativeAd(unifiedNativeAd -> {
                    // Casts context to Activity, so this adapter must be built with an Activity
                    // context when ads load.
                    NativeAdView adView = (NativeAdView) ((Activity) context).getLayoutInflater().inflate(R.layout.layout_native_ad, null);
                    populateUnifiedNativeAdView(unifiedNativeAd, adView);
                    // Clears earlier content so repeated loads on a rebound row replace the old ad
                    // instead of stacking.
                    adHolder.frameLayout.removeAllViews();
                    adHolder.frameLayout.addView(adView);

                }).build();

                adLoader.loadAd(new AdRequest.Builder().build());
            } else {
                // Collapses the slot so no empty frame shows when ads are unavailable.
                adHolder.itemView.setVisibility(View.GONE);
            }

        } else {
            OrdinaryViewHolder ordinaryViewHolder = (OrdinaryViewHolder) holder;

            HomeItemData homeItem = data.get(position);

            // Loads the drawable from the item's resource id on every bind.
            ordinaryViewHolder.image.setImageDrawable(context.getResources().getDrawable(homeItem.getResId()));
            ordinaryViewHolder.title.setText(homeItem.getTitle());

            // Both branches set visibility, so a recycled row never keeps the previous item's
            // description state.
            if (homeItem.getDesc() != null) {
                ordinaryViewHolder.desc.setText(homeItem.getDesc());
                ordinaryViewHolder.desc.setVisibility(View.VISIBLE);
            } else {
                ordinaryViewHolder.desc.setVisibility(View.GONE);
            }
            // The ad marker shows only on items that have an ad, also in a recycled row.
            if (homeItem.hasAd()) {
                ordinaryViewHolder.ad.setVisibility(View.VISIBLE);
            } else {
                ordinaryViewHolder.ad.setVisibility(View.GONE);
            }

            // The click reports the position captured at bind time.
            ordinaryViewHolder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onClick(position);
                }
            });

            // Items after index 6 hide the cc_home card; a recycled row shows it again.
            if (position > 6)
                ordinaryViewHolder.ccHome.setVisibility(View.GONE);
            else
                ordinaryViewHolder.ccHome.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Works like the asset filling in ChatAdapter, but sets CENTER_CROP on the media view before
     * any media content is assigned.
     */
    private void populateUnifiedNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Register the asset views.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setMediaView(adView.findViewById(R.id.contentad_media));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));
        adView.setIconView(adView.findViewById(R.id.contentad_logo));

        // Set the ad assets.
        if (nativeAd.getHeadline() != null) {
            ((TextView) adView.findViewById(R.id.contentad_headline)).setText(nativeAd.getHeadline());
        }
        ((MediaView)adView.findViewById(R.id.contentad_media)).setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        if (nativeAd.getImages() != null && nativeAd.getImages().size() > 0) {
            ((MediaView) adView.findViewById(R.id.contentad_media)).setMediaContent(nativeAd.getMediaContent());
        }
        if (nativeAd.getCallToAction() != null) {
            ((TextView) adView.findViewById(R.id.contentad_call_to_action)).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getBody() != null) {
            ((TextView) adView.findViewById(R.id.contentad_body)).setText(nativeAd.getBody());
        }
        if (nativeAd.getAdvertiser() != null) {
            ((TextView) adView.findViewById(R.id.contentad_advertiser)).setText(nativeAd.getAdvertiser());
        }
        if (nativeAd.getIcon() != null) {
            ((ImageView) adView.findViewById(R.id.contentad_logo)).setImageDrawable(nativeAd.getIcon().getDrawable());
        }

        adView.setNativeAd(nativeAd);
    }

    /**
     * Caches the ordinary row's views, including the cc_home card whose visibility depends on the
     * position.
     */
    public static class OrdinaryViewHolder extends RecyclerView.ViewHolder {
        CardView ccHome;
        ImageView image, ad;
        TextView title, desc;
        LinearLayout card;

        public OrdinaryViewHolder(View view) {
            super(view);
            ccHome = view.findViewById(R.id.cc_home);
            card = view.findViewById(R.id.cardView);
            image = view.findViewById(R.id.homeImage);
            title = view.findViewById(R.id.homeTitle);
            desc = view.findViewById(R.id.homeDesc);
            ad = view.findViewById(R.id.homeAd);
        }
    }

    /**
     * Holds the frame that receives the inflated native ad view.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {

        FrameLayout frameLayout;

        public AdViewHolder(View view) {
            super(view);

            frameLayout = view.findViewById(R.id.frameLayout);
        }
    }

    @Override
    public int getItemCount() {
        // Includes index 2, the ad slot.
        return data.size();
    }
}
