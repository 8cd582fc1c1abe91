/*
 * Shows the privacy policy layout and wires its consent button to MainActivity. The fragment has
 * to be hosted by MainActivity, because the button casts its host to that class.
 */
package com.calravo.voicecameratranslator.ui.fragments;

import android.view.View;

import com.calravo.voicecameratranslator.R;
import com.calravo.voicecameratranslator.ui.activities.MainActivity;
import com.calravo.voicecameratranslator.ui.base.BaseFragment;

/**
 * The privacy policy, with a button that asks for ad consent again; MainActivity then reopens on
 * this tab.
 */
public class PrivacyPolicyScreen extends BaseFragment {
    public PrivacyPolicyScreen() {
        super(R.layout.screen_privacy_policy);
    }

    @Override
    protected void initialize(View view) {
        view.findViewById(R.id.btn_consent).setOnClickListener(v -> {
            MainActivity activity = (MainActivity) requireActivity();
            // Progress is shown before requestUmp begins, so the user sees a wait while the
            // consent request runs.
            activity.setProgress(true);
            activity.requestUmp();
        });
    }
}
