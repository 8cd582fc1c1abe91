/*
 * Sells a one-time in-app product through the Android billing client library and records the
 * purchase in the FastSave key PREMIUM_USER. If that key is already set, onCreate finishes with
 * RESULT_OK. Otherwise it connects a BillingClient; once connected, it loads the product details
 * into arrayList, shows the price, and checks past purchases to restore premium. The buy button
 * can start the purchase flow only after the details arrive. The purchase listener acknowledges a
 * new purchase and calls payComplete, which saves the flag and finishes with RESULT_OK.
 */
package com.calravo.voicecameratranslator.ui.activites;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.appizona.yehiahd.fastsave.FastSave;
import com.calravo.voicecameratranslator.R;
import com.calravo.voicecameratranslator.share.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class PremiumActivity extends AppCompatActivity {
    /**
     * Shared across screens: cleared when leaving DocumentActivity or leaving this screen by its
     * back button, and set again in MainActivity.onResume.
     */
    public static boolean SHOW_AD = true;

    BillingClient billingClient;
    /**
     * Filled only by the details query; if setup or the query fails it stays empty, and the buy
     * button then does nothing.
     */
    ArrayList<SkuDetails> arrayList;
    public static final String TAG = "PremiumActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);
        if (FastSave.getInstance().getBoolean(MyApplication.PREMIUM_USER, false)) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("premium_success", true);
            setResult(RESULT_OK, returnIntent);
            Toast.makeText(this, getResources().getString(R.string.you_already_buy), Toast.LENGTH_SHORT).show();
            finish();
        }
        arrayList = new ArrayList();
        ((TextView) findViewById(R.id.pricePremium)).setText(String.format(getResources().getString(R.string.for_3_99_forever), "3.99"));
        findViewById(R.id.back).setOnClickListener(view -> {
            SHOW_AD = false;
            Intent returnIntent = new Intent();
            returnIntent.putExtra("premium_success", true);
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        });
        PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, list) -> {
            // Only the first purchase in the list is checked, and only a completed one grants
            // premium; a pending purchase does not.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0
                    && list.get(0).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // payComplete runs right after the acknowledge request is sent, without waiting
                // for its result.
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(list.get(0).getPurchaseToken()).build(), result -> {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Toast.makeText(this, getResources().getString(R.string.success), Toast.LENGTH_SHORT).show();
                    }
                });
                payComplete();
            }
        };
        billingClient = BillingClient.newBuilder(this).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // A response code of 0 equals BillingResponseCode.OK, the value checked elsewhere
                // in this file.
                if (billingResult.getResponseCode() == 0) {
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    ArrayList skuList = new ArrayList();
                    skuList.add("buy_premium");
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(params.build(), (billingResult1, skuDetailsList) -> {
                        if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK && (skuDetailsList != null) && skuDetailsList.size() > 0) {
                            arrayList.addAll(skuDetailsList);

                            Log.i(TAG, "onBillingSetupFinished: price: " + skuDetailsList.get(0).getPrice());
                            // Posting to the main looper keeps the label update on the UI thread,
                            // whatever thread the callback runs on.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                String price = String.format(getResources().getString(R.string.for_3_99_forever), skuDetailsList.get(0).getOriginalPrice());
                                ((TextView) findViewById(R.id.pricePremium)).setText(price);
                            });
                        }
                    });
                    // Restores premium if it was already bought
                    List<Purchase> purchase = billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
                    // Each completed purchase of the product calls payComplete, so restoring a
                    // purchase also ends the screen with RESULT_OK.
                    if (purchase != null) {
                        for (int i = 0; i < purchase.size(); i++) {
                            Purchase purchase1 = purchase.get(i);
                            if (purchase1.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                    && TextUtils.equals("buy_premium", purchase1.getSkus().get(0))) {
                                payComplete();
                            }
                        }
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only a toast is shown; no new connection is attempted here.
                Toast.makeText(PremiumActivity.this, getResources().getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.buyPremium).setOnClickListener(view -> {
            Log.i(TAG, "arraylist: " + arrayList);
            // Does nothing until the details query has filled arrayList; the purchase outcome
            // arrives through purchasesUpdatedListener.
            if (arrayList.size() > 0) {
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(arrayList.get(0)).build();
                BillingResult responseCode = billingClient.launchBillingFlow(this, billingFlowParams);
            }
        });
    }

    private void payComplete() {
        Toast.makeText(PremiumActivity.this, getResources().getString(R.string.success), Toast.LENGTH_SHORT).show();
        // This saved flag is what MainActivity, and this screen on its next start, read as
        // premium.
        FastSave.getInstance().saveBoolean(MyApplication.PREMIUM_USER, true);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("premium_success", true);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
