/*
 * Tests how premium status gates the home screen. Without premium, the no-ads switch and the
 * camera row lead to PremiumActivity, which finds no purchase; with premium, the camera opens
 * directly and back leaves at once. Also covers the exit dialog and the drawer's share, rate and
 * privacy-policy items. home() builds a resumed MainActivity, and drawer() fires a menu item as a
 * tap on it would.
 */
package com.calravo.voicecameratranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.calravo.voicecameratranslator.activity.SplashActivity;
import com.calravo.voicecameratranslator.ui.activities.CameraActivity;
import com.calravo.voicecameratranslator.ui.activities.MainActivity;
import com.calravo.voicecameratranslator.ui.activities.PremiumActivity;
import com.calravo.voicecameratranslator.ui.dialogs.ExitDialog;
import com.calravo.voicecameratranslator.ui.fragments.PrivacyPolicyScreen;
import com.calravo.voicecameratranslator.utils.ad.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    /**
     * Adapter position of the camera row in the home list.
     */
    private static final int CAMERA = 1;

    private static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(item, 0);
        // performIdentifierAction invokes the item's selection handling. The pass runs whatever
        // that handling posts.
        Host.pass(100);
    }

    @Test
    public void withoutPremiumTheCameraRowOpensThePremiumScreenWhichFindsNoPurchase() throws Exception {
        MainActivity main = home();
        Switch noAds = main.findViewById(R.id.noAdsSwitch);
        // Without premium the switch is enabled and checked. Clicking it leaves it checked and
        // opens the premium screen.
        assertTrue(noAds.isEnabled() && noAds.isChecked());
        noAds.performClick();
        assertTrue(noAds.isChecked());
        assertTrue(Host.next() instanceof PremiumActivity);
        // Without premium, the camera row leads to the premium screen, not the camera.
        Host.clickInRow(main.findViewById(R.id.recycler), CAMERA, R.id.cardView);

        PremiumActivity premium = Host.next();
        // The 1000 ms pass lets the price text be filled in before it is read.
        Host.pass(1000);
        assertEquals("Only 3.99, forever", ((TextView) premium.findViewById(R.id.pricePremium)).getText().toString());
        // With no purchase found, buying leaves the screen open; back then reports
        // RESULT_CANCELED, and premium stays off.
        premium.findViewById(R.id.buyPremium).performClick();
        assertFalse(premium.isFinishing());
        premium.findViewById(R.id.back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(premium).getResultCode());
        assertFalse(AdManager.instance.isPremium());
    }

    @Test
    public void premiumOpensTheCameraAtOnceAndTurnsAdsOff() throws Exception {
        // Premium is set before home() so the home screen sees it while it is being created.
        AdManager.instance.setIsPremium(true);
        MainActivity main = home();
        Switch noAds = main.findViewById(R.id.noAdsSwitch);
        // With premium, the switch is both disabled and unchecked.
        assertFalse(noAds.isEnabled() || noAds.isChecked());
        Host.clickInRow(main.findViewById(R.id.recycler), CAMERA, R.id.cardView);
        assertTrue(Host.next() instanceof CameraActivity);

        // With premium, back finishes at once without the exit dialog. Here the launcher's splash
        // then leads straight to MainActivity, whereas StartTest's launch reaches RoadmapActivity
        // first.
        main.onBackPressed();
        assertTrue(main.isFinishing());

        Activity splash = Host.launch();
        assertTrue(splash instanceof SplashActivity);
        Host.pass(4500);
        assertTrue(Host.next() instanceof MainActivity);
    }

    @Test
    public void backAsksBeforeLeaving() {
        MainActivity main = home();
        main.onBackPressed();
        Host.pass(100);
        // The activity keeps the exit dialog fragment in its dialog field, and the dialog's
        // frameLayout is expected to be GONE.
        ExitDialog dialog = main.dialog;
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.frameLayout).getVisibility());
        // "Not" removes the dialog and keeps the activity.
        dialog.getView().findViewById(R.id.btn_not).performClick();
        Host.pass(100);
        assertFalse(dialog.isAdded() || main.isFinishing());

        main.onBackPressed();
        Host.pass(100);
        // The dialog is read again from main.dialog because the second back shows a fresh one. Its
        // "yes" finishes the activity.
        main.dialog.getView().findViewById(R.id.btn_yes).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerSharesRatesAndShowsThePrivacyPolicyWithConsent() throws Exception {
        MainActivity main = home();
        drawer(main, R.id.nav_share_up);
        // Share goes through a chooser whose wrapped intent carries text ending in the app's store
        // id.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("details?id=com.calravo.voicecameratranslator"));

        drawer(main, R.id.nav_rate_us);
        // The rate dialog's button opens the app's store page.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_rate).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.calravo.voicecameratranslator", store.getDataString());

        drawer(main, R.id.nav_privacy_policy);
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof PrivacyPolicyScreen);
        // Consent makes the activity start MainActivity again, and the new instance shows the
        // privacy policy in its container too.
        shown.getView().findViewById(R.id.btn_consent).performClick();
        MainActivity reopened = Host.next();
        assertTrue(reopened.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PrivacyPolicyScreen);
    }
}
