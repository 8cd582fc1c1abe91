/*
 * Shared base for screens that host fragments. initFragment and replaceFragment both swap whatever
 * is in R.id.container, but only replaceFragment records the swap on the back stack. initDialog
 * and onClickShareUp build the store link from the running package name, so the link follows the
 * app id with no edits.
 */
package com.calravo.voicecameratranslator.ui.base;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Window;

import androidx.fragment.app.Fragment;

import com.calravo.voicecameratranslator.R;
import com.calravo.voicecameratranslator.ui.activities.base.BaseUpdaterActivity;

/**
 * Base of the screens that show fragments in their R.id.container: shows a fragment, and offers
 * the drawer's rate and share actions.
 */
public abstract class BaseActivity extends BaseUpdaterActivity {

    public void initFragment(Fragment fragment) {
        // Not added to the back stack, so back does not bring back whatever this replaced.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /** Shows the fragment in place of the current one; back returns to the current one. */
    public void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    /** The rate dialog: its rate button opens the app's store page. */
    public void initDialog() {
        Dialog dialog = new Dialog(this);
        // Comes before setContentView, because window features cannot be requested once content
        // has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rate);
        dialog.findViewById(R.id.btn_rate).setOnClickListener(v -> {
            // The dialog is dismissed first, so it is gone when the user comes back from the
            // store.
            dialog.dismiss();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        });
        dialog.findViewById(R.id.btn_later).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    public void onClickShareUp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text) + " https://play.google.com/store/apps/details?id=" + getPackageName());
        // The chooser offers every app that accepts plain text, and the share text and the link go
        // out together as one string.
        startActivity(Intent.createChooser(intent, getString(R.string.share_app)));
    }
}
