/*
 * Runs the main screen: a navigation drawer over a HomeScreen fragment, a no-ads switch, and a
 * menu button that sometimes shows an interstitial ad before opening the drawer. onCreate reads
 * optional clipboard text from the starting intent, adds the fragment, finds the views and
 * attaches the click handlers. If text arrived, it opens TranslatorActivity through
 * premiumLauncher. The same launcher serves PremiumActivity and AdsHelper, and any RESULT_OK
 * rebuilds the home fragment and looks up the views again. Premium state is read from the FastSave
 * key PREMIUM_USER, and ad objects and listeners live on the MyApplication singleton.
 */
package com.calravo.voicecameratranslator.ui.activites;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.material.navigation.NavigationView;
import com.calravo.voicecameratranslator.R;
import com.calravo.voicecameratranslator.share.AdManagerListener;
import com.calravo.voicecameratranslator.share.LocaleHelper;
import com.calravo.voicecameratranslator.share.MyApplication;
import com.calravo.voicecameratranslator.ui.AdsHelper;
import com.calravo.voicecameratranslator.ui.base.BaseActivity;
import com.calravo.voicecameratranslator.ui.fragments.ChangeLanguageScreen;
import com.calravo.voicecameratranslator.ui.fragments.HomeScreen;
import com.calravo.voicecameratranslator.ui.fragments.PrivacyPolicyScreen;

public class MainActivity extends BaseActivity {
    DrawerLayout drawer;
    NavigationView navigationView;
    Switch noAdsSwitch;
    ActionBarDrawerToggle toggle;
    ImageView menuBtn;

    /**
     * Stays empty unless the starting intent carries a clipboard extra; a non-empty value starts
     * the translator in onCreate.
     */
    public String clipboardText = "";

    /**
     * Registered as a field so it exists before the activity starts, as the activity result API
     * requires. On RESULT_OK the home fragment is rebuilt and the views are found again.
     */
    public ActivityResultLauncher<Intent> premiumLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    initFragment(new HomeScreen());
                    initViews();
                }
            });

    @Override
    protected void onStart() {
        super.onStart();
        // After a rewarded ad has been shown, the used ad is dropped and a new one is loaded;
        // otherwise the switch is refreshed from the premium state.
        if (MyApplication.getInstance().isRewardedAdShowed) {
            MyApplication.getInstance().mRewardedAd = null;
            MyApplication.getInstance().isRewardedAdShowed = false;
            MyApplication.getInstance().loadRewardedAds(this);
        } else {
            // Relies on initViews having run in onCreate, which always comes before onStart.
            // Premium users get a disabled, unchecked switch; all others get an enabled, checked
            // one.
            noAdsSwitch.setEnabled(!FastSave.getInstance().getBoolean(MyApplication.PREMIUM_USER, false));
            noAdsSwitch.setChecked(!FastSave.getInstance().getBoolean(MyApplication.PREMIUM_USER, false));

            if (!PremiumActivity.SHOW_AD) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the shared flag each time this screen returns, undoing the false that
        // DocumentActivity and PremiumActivity's back button set.
        PremiumActivity.SHOW_AD = true;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the toggle's indicator in line with the drawer's restored open or closed state.
        toggle.syncState();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        toggle.onConfigurationChanged(newConfig);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onCreate(this);
        setContentView(R.layout.activity_main);
        if (getIntent() != null && getIntent().getExtras() != null) {
            String text = getIntent().getStringExtra("clipboard");
            if (text != null) {
                clipboardText = text;
            }
        }
        // Views must be found before initClicks, which attaches listeners to them.
        initFragment(new HomeScreen());
        initViews();
        initClicks();
        if (!clipboardText.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putString("text1", clipboardText);
            // The text is passed under the keys text1 and taal; since the launch goes through
            // premiumLauncher, a RESULT_OK from it also rebuilds the home screen.
            bundle.putString("taal", "1");
            Intent intent = new Intent(this, TranslatorActivity.class);
            intent.putExtras(bundle);
            premiumLauncher.launch(intent);
        }
    }

    private void initViews() {
        drawer = findViewById(R.id.drawerLayout);
        // No toolbar is passed, so the toggle only tracks the drawer's state, and menuBtn opens
        // the drawer instead.
        toggle = new ActionBarDrawerToggle(this, drawer, null, R.string.open, R.string.close);
        drawer.addDrawerListener(toggle);
        navigationView = findViewById(R.id.navigationView);
        noAdsSwitch = findViewById(R.id.noAdsSwitch);
        menuBtn = findViewById(R.id.menuBtn);
    }


    private void initClicks() {
        // Returning true shows the item as selected in the drawer; only the premium and privacy
        // items do so, and the others return false.
        navigationView.setNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.nav_more_apps:
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example_Developer"));
                    startActivity(viewIntent);
                    break;
                case R.id.nav_change_lang:
                    drawer.closeDrawers();
                    addFragment(new ChangeLanguageScreen());
                    break;
                case R.id.nav_rate_us:
                    drawer.closeDrawers();
                    initDialog();
                    break;
                case R.id.nav_buy_premium:
                    drawer.closeDrawers();
                    // The result comes back through premiumLauncher, which rebuilds the home
                    // screen on success.
                    premiumLauncher.launch(new Intent(this, PremiumActivity.class));
                    return true;
                case R.id.nav_share_up:
                    drawer.closeDrawers();
                    onClickShareUp();
                    break;
                case R.id.nav_contact_us:
                    Intent i = new Intent(Intent.ACTION_SENDTO);
                    i.setData(Uri.parse("mailto:support@mail.example"));
                    i.putExtra(Intent.EXTRA_SUBJECT, "Language Translator App");
                    startActivity(i);
                    break;
                case R.id.nav_privacy_policy:
                    drawer.closeDrawers();
                    addFragment(new PrivacyPolicyScreen());
                    return true;
            }
            return false;
        });
        // Premium users cannot toggle the switch.
        noAdsSwitch.setEnabled(!FastSave.getInstance().getBoolean(MyApplication.PREMIUM_USER, false));
        noAdsSwitch.setOnClickListener(view -> {
            // Hands over the launcher so that activities started by AdsHelper report their result
            // to this screen.
            AdsHelper.premiumLauncher = premiumLauncher;
            // A false return forces the switch back to checked; a true return replaces the home
            // fragment.
            if (!AdsHelper.onClickAds(MainActivity.this)) {
                noAdsSwitch.setChecked(true);
            } else {
                noAdsSwitch.isChecked();
                replaceFragment(new HomeScreen());
            }
        });
        menuBtn.setOnClickListener(view -> {
            // The click count persists in FastSave across launches. Example: a stored 0 becomes 1,
            // which is odd, so the ad path runs; the next click stores 2, which is even, so the
            // drawer opens directly.
            int burgerButtonClick = FastSave.getInstance().getInt(MyApplication.CLICK_BURGER_BUTTON_CLICK, 0);
            FastSave.getInstance().saveInt(MyApplication.CLICK_BURGER_BUTTON_CLICK, burgerButtonClick + 1);
            // Every second click opens the drawer directly; otherwise non-premium users see an interstitial first
            if ((burgerButtonClick + 1) % 2 == 0) {
                drawer.openDrawer(GravityCompat.START);
            } else {
                if (!FastSave.getInstance().getBoolean(MyApplication.PREMIUM_USER, false)) {
                    // Set before the ad request so that finishing the ad can open the drawer;
                    // onComplete clears the listener and the used ad, then loads the next ad.
                    MyApplication.getInstance().adManagerListener = new AdManagerListener() {
                        @Override
                        public void onComplete() {
                            MyApplication.getInstance().adManagerListener = null;
                            MyApplication.getInstance().interstitialAd = null;
                            MyApplication.getInstance().LoadAds();
                            drawer.openDrawer(GravityCompat.START);
                        }

                        @Override
                        public void onError() {

                        }
                    };
                    // A false return opens the drawer here instead of waiting for the listener.
                    if (!MyApplication.getInstance().requestNewInterstitial(this)) {
                        drawer.openDrawer(GravityCompat.START);
                    }
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
            }
        });
    }
}
