/*
 * Splash screen that starts a Play Billing check for the "buy_premium" in-app product in onCreate,
 * alongside the consent request from the base class. The billing callbacks only write a premium
 * flag into the shared AdManager singleton. umpInitialized, the base-class hook, pulls shared or
 * selected text from the launching intent and schedules a 4.5-second delayed redirect. The
 * redirect reads that flag only when the delay ends: premium users go straight to MainActivity,
 * and others first see an interstitial and then go to RoadmapActivity, with any captured text
 * passed along as the "clipboard" extra.
 */
package com.calravo.voicecameratranslator.activity;

import android.content.ClipData;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.calravo.voicecameratranslator.R;
import com.calravo.voicecameratranslator.activity.ump.UmpActivity;
import com.calravo.voicecameratranslator.share.LocaleHelper;
import com.calravo.voicecameratranslator.ui.activities.MainActivity;
import com.calravo.voicecameratranslator.ui.activities.RoadmapActivity;
import com.calravo.voicecameratranslator.utils.ad.AdManager;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends UmpActivity {

    Handler handler;

    /**
     * Kept as a field so onDestroy can remove exactly this callback from the handler.
     */
    Runnable myRunnable;

    /**
     * Stays empty unless the intent carries text, and an empty value means no "clipboard" extra is
     * added on either route.
     */
    public String clipboardText = "";

    @Override
    public void umpInitialized() {
        handleSplashActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        LocaleHelper.onCreate(SplashActivity.this);
        checkPremium();
        requestUmp();
    }

    private void handleSplashActivity() {
        // Only the first clip item is read; any further items are ignored.
        if (getIntent() != null && getIntent().getClipData() != null && getIntent().getClipData().getItemCount() > 0) {
            ClipData.Item item = getIntent().getClipData().getItemAt(0);
            clipboardText = item.getText().toString();
        }

        // Runs after the clip-data check, so text from a text-selection action overrides clip text
        // when an intent carries both.
        if (getIntent() != null && getIntent().getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT) != null && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            clipboardText = getIntent().getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT).toString();
        }

        initViews();
    }

    BillingClient billingClient;

    private void checkPremium() {
        // Handles purchase updates: it acknowledges the first valid premium purchase and stops at
        // it, and it marks premium at once without waiting for the acknowledgement result.
        PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0) {
                for (Purchase purchase : purchases) {
                    if (isPremiumPurchase(purchase)) {
                        String token = purchase.getPurchaseToken();
                        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build(), billingResult1 -> {
                            if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                Toast.makeText(SplashActivity.this, getResources().getString(R.string.success), Toast.LENGTH_SHORT).show();
                            }
                        });
                        setPremiumChanged(true);
                        break;
                    }
                }
            }
            // An already-owned answer still counts as premium only if the returned list holds a
            // valid premium purchase.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED && hasPremiumPurchase(purchases)) {
                setPremiumChanged(true);
            }
        };
        billingClient = BillingClient.newBuilder(SplashActivity.this).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("buy_premium")
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build();

                    List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                    productList.add(product);

                    QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build();
                    // Writes the flag in both directions. For example, an OK answer with no
                    // PURCHASED "buy_premium" entry sets premium to false, and a failed query also
                    // sets false.
                    billingClient.queryPurchasesAsync(
                            queryPurchasesParams,
                            (billingResult1, list) -> setPremiumChanged(billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK && hasPremiumPurchase(list))
                    );
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Requires the PURCHASED state, so a pending purchase of the product does not grant premium.
     */
    private boolean isPremiumPurchase(Purchase purchase) {
        return purchase != null
                && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                && purchase.getProducts().contains("buy_premium");
    }

    private boolean hasPremiumPurchase(List<Purchase> purchases) {
        if (purchases == null) return false;
        for (Purchase purchase : purchases) {
            if (isPremiumPurchase(purchase)) return true;
        }
        return false;
    }

    /**
     * The singleton flag is the only link between the async billing callbacks and the delayed
     * redirect in initViews.
     */
    private void setPremiumChanged(Boolean aBoolean) {
        AdManager.instance.setIsPremium(aBoolean);
    }

    private void initViews() {
        // The no-argument Handler binds to the looper of the current thread, so the redirect runs
        // on the UI thread.
        handler = new Handler();

        myRunnable = () -> {
            if (AdManager.instance.isPremium()) {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                if (!clipboardText.isEmpty())
                    intent.putExtra("clipboard", clipboardText);
                startActivity(intent);
                finish();
            } else {
                // The RoadmapActivity launch sits inside the ad callback, so it runs only when
                // showAd reports back; the callback's boolean result does not change where the
                // user goes.
                AdManager.instance.interstitial.showAd(SplashActivity.this, aBoolean -> {
                    Intent intent1 = new Intent(SplashActivity.this, RoadmapActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    if (!clipboardText.isEmpty())
                        intent1.putExtra("clipboard", clipboardText);
                    startActivity(intent1);
                    finish();
                });
            }
        };
        // A billing answer that arrives after these 4500 ms does not change this launch, because
        // the flag has already been read.
        handler.postDelayed(myRunnable, 4500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving before the delay ends opens nothing. The handler exists once consent is answered.
        if (handler != null)
            handler.removeCallbacks(myRunnable);
    }

}
