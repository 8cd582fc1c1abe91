/*
 * Shows a full-screen exit confirmation with a native ad slot and two buttons whose clicks go to
 * an optional ExitDialogListeners. While the view is built, a placeholder ad view is put in the
 * slot under a skeleton. A loaded ad then replaces the placeholder; on a failed load, or when
 * AdManager reports no ad available, the slot is emptied and hidden. The dialog never dismisses
 * itself, so whoever sets listeners decides what yes and no do, including closing it.
 */
package com.calravo.voicecameratranslator.ui.dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.faltenreich.skeletonlayout.SkeletonLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.calravo.voicecameratranslator.R;
import com.calravo.voicecameratranslator.utils.ad.AdManager;

public class ExitDialog extends DialogFragment {

    private AppCompatButton btnYes;
    private AppCompatButton btnNo;
    /**
     * Set by the caller before the buttons are tapped; while it is null, both buttons do nothing.
     */
    public ExitDialogListeners listeners;

    private SkeletonLayout skeletonLayout;
    private FrameLayout frameLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame or title around the dialog, and the app theme is used for its content.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_exit, null);

        if (getDialog() != null && getDialog().getWindow() != null) {
            // A fully transparent window background, so only the inflated layout is drawn.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0 , 0 , 0, 0)));
        }

        skeletonLayout = view.findViewById(R.id.skeletonLayout);
        frameLayout = view.findViewById(R.id.frameLayout);
        // Runs after skeletonLayout and frameLayout are found, since it uses both.
        setupNativeAd();

        btnYes = view.findViewById(R.id.btn_yes);
        btnYes.setOnClickListener(v -> {
            if (listeners != null) {
                listeners.onClickYes();
            }
        });

        btnNo = view.findViewById(R.id.btn_not);
        btnNo.setOnClickListener(v -> {
            if (listeners != null) {
                listeners.onClickNo();
            }
        });
        // Back press and outside touches cannot close it, so the two buttons are the only way out.
        setCancelable(false);

        return view;
    }

    private void setupNativeAd() {
        // Without a context nothing is set up and the slot keeps its layout state; the casts below
        // require the context to be an Activity.
        if (getContext() == null) return;
        // A placeholder copy of the ad layout sits in the slot under the skeleton until a real ad
        // arrives or the slot is hidden.
        NativeAdView nva = (NativeAdView)((Activity)getContext())
                .getLayoutInflater().inflate(R.layout.content_exit_ad, null);
        frameLayout.addView(nva);
        skeletonLayout.showSkeleton();

        if (AdManager.instance.isAdAvailable()){
            String adId = getResources().getString(R.string.native_id);
            AdLoader.Builder builder = new AdLoader.Builder(getContext(), adId);
            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    // On failure the placeholder is dropped, the skeleton cleared and the slot
                    // collapsed, so the dialog shows only its buttons.
                    frameLayout.removeAllViews();
                    skeletonLayout.showOriginal();
                    frameLayout.setVisibility(View.GONE);
                }
            });
            builder.forNativeAd(nativeAd -> {
                // The ad can arrive after the dialog has left its host; in that case it is not
                // shown.
                if (getContext() == null) return;
                // A fresh view is inflated and filled, then swapped in for the placeholder before
                // the skeleton is lifted.
                NativeAdView adView = (NativeAdView) ((Activity)getContext()).getLayoutInflater().inflate(R.layout.content_exit_ad, null);
                populateUnifiedNativeAdView(nativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
                skeletonLayout.showOriginal();
            }).build().loadAd(new AdRequest.Builder().build());

        }else {
            // Same cleanup as a failed load, without making a request.
            frameLayout.removeAllViews();
            skeletonLayout.showOriginal();
            frameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Registers each asset view with the NativeAdView so the SDK can attribute clicks and
     * impressions, then fills those views from the ad; setNativeAd comes last, after every asset
     * view is registered and populated.
     */
    private void populateUnifiedNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setMediaView(adView.findViewById(R.id.contentad_media));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));
        adView.setIconView(adView.findViewById(R.id.contentad_logo));


        // Set the headline.
        if (nativeAd.getHeadline() != null){
            // This text asset, like the ones below, is set only when the ad supplies it; otherwise
            // the view keeps whatever the layout defines.
            TextView headlineView = adView.findViewById(R.id.contentad_headline);
            headlineView.setText(nativeAd.getHeadline());
        }

        // Set the media view.
        MediaView mediaView = adView.findViewById(R.id.contentad_media);
        // Images the MediaView adds as children get adjustViewBounds, so they keep their aspect
        // ratio when scaled.
        mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof ImageView){
                    ImageView imageView = (ImageView) child;
                    imageView.setAdjustViewBounds(true);
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {

            }
        });

        // Set other ad assets.
        if (nativeAd.getImages() != null && nativeAd.getImages().size() > 0){
            ((MediaView) adView.findViewById(R.id.contentad_media)).setMediaContent(nativeAd.getMediaContent());
        }
        if (nativeAd.getCallToAction() != null){
            TextView callToActionView = adView.findViewById(R.id.contentad_call_to_action);
            callToActionView.setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getBody() != null){
            TextView bodyView = adView.findViewById(R.id.contentad_body);
            bodyView.setText(nativeAd.getBody());
        }
        if (nativeAd.getAdvertiser() != null){
            TextView advertiserView = adView.findViewById(R.id.contentad_advertiser);
            advertiserView.setText(nativeAd.getAdvertiser());
        }
        if (nativeAd.getIcon() != null){
            ImageView logoView = adView.findViewById(R.id.contentad_logo);
            // The icon is shown through its drawable; with no icon, the logo view keeps its layout
            // image.
            logoView.setImageDrawable(nativeAd.getIcon().getDrawable());
        }

        adView.setNativeAd(nativeAd);
    }



}
