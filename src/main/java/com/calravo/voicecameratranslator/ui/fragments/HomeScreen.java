/*
 * Home screen that lists the app's features in a RecyclerView and routes each tap to its screen
 * according to the user's ad or premium status. The six items are built in a fixed order, and the
 * click handler matches on that position, so reordering data requires changing the branches to
 * match. Voice, phrases and history open directly for premium users and otherwise go through
 * MainActivity's premiumLauncher; camera and live chat first show a rewarded ad.
 */
package com.calravo.voicecameratranslator.ui.fragments;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calravo.voicecameratranslator.R;
import com.calravo.voicecameratranslator.activity.HistoryActivity;
import com.calravo.voicecameratranslator.model.HomeItemData;
import com.calravo.voicecameratranslator.ui.activities.CameraActivity;
import com.calravo.voicecameratranslator.ui.activities.ChatActivity;
import com.calravo.voicecameratranslator.ui.activities.MainActivity;
import com.calravo.voicecameratranslator.ui.activities.PremiumActivity;
import com.calravo.voicecameratranslator.ui.activities.TranslatorActivity;
import com.calravo.voicecameratranslator.ui.activities.phrases.PhraseCategoriesActivity;
import com.calravo.voicecameratranslator.ui.adapters.HomeAdapter;
import com.calravo.voicecameratranslator.ui.base.BaseFragment;
import com.calravo.voicecameratranslator.utils.ad.AdManager;

import java.util.ArrayList;

public class HomeScreen extends BaseFragment {
    public HomeScreen() {
        // The layout is passed to BaseFragment, which inflates it and then calls initialize.
        super(R.layout.screen_home);
    }

    ArrayList<HomeItemData> data;

    @Override
    public void initialize(View view) {
        initViews(view);
        initClicks();
    }

    private void initData() {
        // Read once when the list is built; it goes only to the camera and live chat items, the
        // two gated by rewarded ads.
        boolean isAdAvailable = AdManager.instance.isAdAvailable();

        data = new ArrayList<>();
        data.add(new HomeItemData(getResources().getString(R.string.voice),getResources().getString(R.string.voice_description),R.drawable.ic_micro));
        data.add(new HomeItemData(getResources().getString(R.string.camera),getResources().getString(R.string.camera_description),R.drawable.ic_camera,isAdAvailable));
        // Index 2 is an ad slot with no description and has no branch in the click handler, so
        // tapping it does nothing here.
        data.add(new HomeItemData("Ad",null,R.drawable.ic_ad));
        data.add(new HomeItemData(getResources().getString(R.string.live_chat),getResources().getString(R.string.live_chatdesc),R.drawable.ic_live_chat,isAdAvailable));
        data.add(new HomeItemData(getResources().getString(R.string.phrase),getResources().getString(R.string.phrase_desc),R.drawable.ic_phrase_book));
        data.add(new HomeItemData(getResources().getString(R.string.history),getResources().getString(R.string.history_description),R.drawable.ic_history));
    }

    private void initViews(View view) {
        initRecycler(view);
    }

    private void initClicks() {

    }

    private void initRecycler(View view) {
        RecyclerView recycler = view.findViewById(R.id.recycler);
        // data must be filled before the adapter is created, since the adapter receives this list.
        initData();
        HomeAdapter adapter = new HomeAdapter(requireContext(), data);
        adapter.setListener(position -> {
            if (position==0){
                if (AdManager.instance.isPremium())
                    addActivity(TranslatorActivity.class);
                else{
                    // For non-premium users, SHOW_AD is set and the target activity is launched
                    // through the host's premiumLauncher; the cast requires the host to be
                    // MainActivity.
                    PremiumActivity.SHOW_AD = true;
                    Intent intent = new Intent(requireActivity(), TranslatorActivity.class);
                    ((MainActivity) requireActivity()).premiumLauncher.launch(intent);
                }
            }
            if (position==1){
                // The reward result picks the destination: a completed ad opens the feature, and
                // anything else opens PremiumActivity.
                AdManager.instance.rewarded.showAd(getActivity(), completed -> {
                    if (completed)
                        addActivity(CameraActivity.class);
                    else
                        addActivity(PremiumActivity.class);
                });

            }
            if (position==3){
                AdManager.instance.rewarded.showAd(getActivity(), completed -> {
                    if (completed)
                        addActivity(ChatActivity.class);
                    else
                        addActivity(PremiumActivity.class);
                });
            }
            if (position==4){
                // Same premium routing as position 0, for the phrase categories.
                if (AdManager.instance.isPremium())
                    addActivity(PhraseCategoriesActivity.class);
                else{
                    PremiumActivity.SHOW_AD = true;
                    Intent intent = new Intent(requireActivity(), PhraseCategoriesActivity.class);
                    ((MainActivity) requireActivity()).premiumLauncher.launch(intent);
                }
            }

            if (position==5){

                // Same premium routing, for history.
                if (AdManager.instance.isPremium())
                    addActivity(HistoryActivity.class);
                else{
                    PremiumActivity.SHOW_AD = true;
                    Intent intent = new Intent(requireActivity(), HistoryActivity.class);
                    ((MainActivity) requireActivity()).premiumLauncher.launch(intent);

                }

            }

        });
        recycler.setAdapter(adapter);
    }
}
