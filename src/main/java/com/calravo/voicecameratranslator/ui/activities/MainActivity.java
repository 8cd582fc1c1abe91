/*
 * Hosts the home fragment inside a navigation drawer and sends the user to the app's other
 * screens. onCreate picks the first fragment from the launch intent. It then builds the views and
 * click handlers, starts the update check, and opens TranslatorActivity when clipboard text was
 * passed in. PremiumActivity and TranslatorActivity both start through premiumLauncher, and an OK
 * result from either reloads the home fragment and rebuilds the drawer toggle. The menu button
 * alternates between opening the drawer directly and showing an interstitial first, counting
 * clicks in FastSave. Back shows an ExitDialog when an ad is available; otherwise it closes the
 * whole task.
 */
package com.calravo.voicecameratranslator.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.material.navigation.NavigationView;
import com.calravo.voicecameratranslator.R;
import com.calravo.voicecameratranslator.activity.ump.UmpActivity;
import com.calravo.voicecameratranslator.share.LocaleHelper;
import com.calravo.voicecameratranslator.share.MyApplication;
import com.calravo.voicecameratranslator.ui.dialogs.ExitDialog;
import com.calravo.voicecameratranslator.ui.dialogs.ExitDialogListeners;
import com.calravo.voicecameratranslator.ui.fragments.ChangeLanguageActivity;
import com.calravo.voicecameratranslator.ui.fragments.HomeScreen;
import com.calravo.voicecameratranslator.ui.fragments.PrivacyPolicyScreen;
import com.calravo.voicecameratranslator.utils.ad.AdManager;

public class MainActivity extends UmpActivity {
    DrawerLayout drawer;
    ActionBarDrawerToggle toggle;
    NavigationView navigationView;
    Switch noAdsSwitch;
    ImageView menuBtn;
    FrameLayout frameProgress;

    /**
     * Set while the exit dialog is up and cleared when No is chosen; while it is set,
     * onBackPressed skips the dialog and closes the task.
     */
    public ExitDialog dialog;

    /**
     * Text from the "clipboard" launch extra; when it stays empty, onCreate does not open the
     * translator screen.
     */
    public String clipboardText = "";

    /**
     * Only RESULT_OK triggers the refresh; the back button in PremiumActivity returns
     * RESULT_CANCELED, so the screen is left as it is.
     */
    public ActivityResultLauncher<Intent> premiumLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK) {
            initFragment(new HomeScreen());
            initViews();
        }
    });

    @Override
    public void onBackPressed() {
        // The exit dialog is offered only when an ad is available and no dialog is already
        // showing.
        if (AdManager.instance.isAdAvailable() && this.dialog == null) {
            this.dialog = new ExitDialog();
            dialog.listeners = new ExitDialogListeners() {
                @Override
                public void onClickYes() {
                    // finishAffinity closes every activity of this task, not just this one.
                    finishAffinity();
                }

                @Override
                public void onClickNo() {
                    dialog.dismiss();
                    dialog = null;
                }
            };
            dialog.show(getSupportFragmentManager(), dialog.getTag());
        } else {
            super.onBackPressed();
            finishAffinity();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start so a purchase made while stopped is reflected: non-premium users see
        // the switch on and clickable, premium users see it off and disabled.
        noAdsSwitch.setEnabled(!AdManager.instance.isPremium());
        noAdsSwitch.setChecked(!AdManager.instance.isPremium());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the static flag to true again after DocumentActivity or PremiumActivity's back
        // button cleared it.
        PremiumActivity.SHOW_AD = true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the toggle in line with the drawer state restored by the system.
        toggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        toggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onCreate(this);
        setContentView(R.layout.activity_main);
        // A "tab" extra opens the privacy policy screen and anything else opens home;
        // umpInitialized adds that extra when it restarts the screen.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getStringExtra("clipboard") != null) {
                clipboardText = getIntent().getStringExtra("clipboard");
            }
            if (getIntent().getStringExtra("tab") != null) {
                initFragment(new PrivacyPolicyScreen());
            } else {
                initFragment(new HomeScreen());
            }
        } else {
            initFragment(new HomeScreen());
        }
        initViews();
        initClicks();
        checkAndStartUpdate();
        // The translator gets the text under "text1" and "taal" set to "1". It goes through
        // premiumLauncher, so an OK result refreshes home.
        if (!clipboardText.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putString("text1", clipboardText);
            bundle.putString("taal", "1");

            Intent translateIntent = new Intent(MainActivity.this, TranslatorActivity.class);
            translateIntent.putExtras(bundle);
            premiumLauncher.launch(translateIntent);
        }
    }

    private void initViews() {
        drawer = findViewById(R.id.drawerLayout);
        // A return from the premium or translator screen builds a new toggle in place of this one.
        drawer.removeDrawerListener(toggle);
        // No toolbar is passed, so the toggle only tracks drawer state; menuBtn is what opens the
        // drawer.
        toggle = new ActionBarDrawerToggle(
                this,
                drawer,
                null,
                R.string.open,
                R.string.close
        );
        drawer.addDrawerListener(toggle);
        navigationView = findViewById(R.id.navigationView);
        noAdsSwitch = findViewById(R.id.noAdsSwitch);
        menuBtn = findViewById(R.id.menuBtn);
        frameProgress = findViewById(R.id.frameProgress);
    }

    private void initClicks() {
        // Returning true shows the item as selected in the navigation view; only the privacy and
        // premium entries do this.
        navigationView.setNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.nav_change_lang:
                    drawer.closeDrawers();
                    startActivity(new Intent(MainActivity.this, ChangeLanguageActivity.class));
                    return false;
                case R.id.nav_share_up:
                    drawer.closeDrawers();
                    onClickShareUp();
                    return false;
                case R.id.nav_rate_us:
                    drawer.closeDrawers();
                    initDialog();
                    return false;
                case R.id.nav_contact_us:
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:contact@translator.example"));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Language Translator App");
                    // The chooser tells the user when no mail app is installed.
                    startActivity(Intent.createChooser(intent, null));
                    return false;
                case R.id.nav_privacy_policy:
                    drawer.closeDrawers();
                    replaceFragment(new PrivacyPolicyScreen());
                    return true;
                case R.id.nav_buy_premium:
                    drawer.closeDrawers();
                    premiumLauncher.launch(new Intent(MainActivity.this, PremiumActivity.class));
                    return true;
                case R.id.nav_more_apps:
                    Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW);
                    moreAppsIntent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example_Developer"));
                    startActivity(moreAppsIntent);
                    return false;
            }
            return false;
        });

        noAdsSwitch.setEnabled(!AdManager.instance.isPremium());
        // For a non-premium user the click keeps the switch on and opens the purchase screen; for
        // a premium user it reloads the home fragment.
        noAdsSwitch.setOnClickListener(view -> {
            Intent intent = new Intent(MainActivity.this, PremiumActivity.class);
            if (!AdManager.instance.isPremium()) {
                noAdsSwitch.setChecked(true);
                premiumLauncher.launch(intent);
            } else {
                noAdsSwitch.isChecked();
                replaceFragment(new HomeScreen());
            }
        });
        menuBtn.setOnClickListener(view -> {
            // The counter is saved, so the alternation carries across launches. For example,
            // stored 0 becomes 1, which is odd, so the interstitial shows and then the drawer
            // opens; the next click makes 2, which is even, so the drawer opens directly.
            int clickBtnCount = FastSave.getInstance().getInt(MyApplication.CLICK_BURGER_BUTTON_CLICK, 0);
            FastSave.getInstance().saveInt(MyApplication.CLICK_BURGER_BUTTON_CLICK, ++clickBtnCount);

            if (clickBtnCount % 2 == 0) {
                drawer.openDrawer(GravityCompat.START);
            } else {
                // The drawer opens in the completion callback, after the ad flow ends.
                AdManager.instance.interstitial.showAd(this, complete -> {
                    drawer.openDrawer(GravityCompat.START);
                });
            }
        });
    }

    @Override
    public void umpInitialized() {
        // Restarts the app from its own launch intent. finishAffinity closes the task, the added
        // "tab" extra makes the new instance open on the privacy policy screen, and the two zero
        // transitions suppress the exit and enter animations.
        Intent refresh = getIntent();
        refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finishAffinity();
        overridePendingTransition(0, 0);
        refresh.putExtra("tab", "privacy");
        startActivity(refresh);
        overridePendingTransition(0, 0);
    }

    /**
     * Shows or hides the full-screen progress overlay.
     */
    public void setProgress(boolean active) {
        if (active) {
            frameProgress.setVisibility(View.VISIBLE);
        } else {
            frameProgress.setVisibility(View.GONE);
        }
    }
}
