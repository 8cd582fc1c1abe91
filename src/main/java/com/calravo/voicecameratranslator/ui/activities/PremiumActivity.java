/*
 * Sells the one-time product "buy_premium" through the Play Billing library and marks the user
 * premium through AdManager. A user who is already premium gets RESULT_OK and the screen finishes.
 * Otherwise a BillingClient is built and connected. Once connected, it checks for an existing
 * purchase, which completes at once, and loads the product details so the price label shows the
 * store's formatted price. The buy button starts the billing flow with those details, or
 * reconnects if they are still missing. The purchase listener acknowledges a purchased item, and
 * each purchase path ends in payComplete, which sets the premium flag, returns RESULT_OK with
 * "premium_success" and finishes.
 */
package com.calravo.voicecameratranslator.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.calravo.voicecameratranslator.R;
import com.calravo.voicecameratranslator.ui.activities.base.BaseUpdaterActivity;
import com.calravo.voicecameratranslator.utils.ad.AdManager;

import java.util.ArrayList;
import java.util.List;

public class PremiumActivity extends BaseUpdaterActivity {
    public static final String TAG = "PremiumActivity";
    BillingClient billingClient;
    /**
     * Null until queryProductDetailsAsync delivers the first item; the buy button tests it to
     * choose between reconnecting and buying.
     */
    ProductDetails productDetails;

    /**
     * Static flag that the back actions here and in DocumentActivity set to false and that
     * MainActivity.onResume sets to true.
     */
    public static boolean SHOW_AD = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);

        if (AdManager.instance.isPremium()) {
            Intent intent = new Intent();
            intent.putExtra("premium_success", true);
            setResult(Activity.RESULT_OK, intent);
            Toast.makeText(this, getResources().getString(R.string.you_already_buy), Toast.LENGTH_SHORT).show();
            finish();
        }

        TextView pricePremium = findViewById(R.id.pricePremium);
        // Shows the fixed "3.99" until the store's formatted price replaces it after the details
        // query.
        pricePremium.setText(String.format(getResources().getString(R.string.for_3_99_forever), "3.99"));

        findViewById(R.id.back).setOnClickListener(view -> {
            SHOW_AD = false;
            Intent intent = new Intent();
            intent.putExtra("premium_success", true);
            // RESULT_CANCELED means MainActivity's launcher callback does nothing on this exit.
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
        });

        PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, list) -> {
            // Only an item in the PURCHASED state counts; a pending or missing list gives null, so
            // nothing happens.
            Purchase purchased = list != null ? findPurchased(list) : null;
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchased != null) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                        .newBuilder()
                        .setPurchaseToken(purchased.getPurchaseToken())
                        .build();
                // The acknowledgement runs asynchronously and its toast shows only on OK;
                // payComplete runs right after the request is sent, without waiting for this
                // answer.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult1 -> {
                    if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK){
                        Toast.makeText(this, getResources().getString(R.string.success), Toast.LENGTH_SHORT).show();
                    }
                });

                payComplete();
            }
        };

        // Pending purchases are enabled; they arrive in the PENDING state, which findPurchased
        // skips.
        billingClient = BillingClient.newBuilder(this).setListener(purchasesUpdatedListener)
                .enablePendingPurchases().build();

        updateConnection();

        findViewById(R.id.buyPremium).setOnClickListener(view -> {
            if (productDetails == null) {
                // With no details loaded yet, the tap only reconnects; a later tap can buy once
                // the details query has filled productDetails.
                updateConnection();
            } else {    /* wrap the loaded product details to launch the purchase flow */
                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());

                // set the parameters for the billing
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList).build();

                // launch the billing
                billingClient.launchBillingFlow(this, billingFlowParams);
            }
        });
    }


    /**
     * Each call opens a new connection; on success it starts two independent queries, one for
     * owned purchases and one for the product's details.
     */
    private void updateConnection() {
        // it will establish the connection with the Google play
        billingClient.startConnection(new BillingClientStateListener() {
            // to check if the billing is ready to make a purchase
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
// created a list of products (In App Items) whose details you want fetch
// in the object of QueryProductDetailsParams class.
                    QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("buy_premium")
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build();

                    ArrayList<QueryProductDetailsParams.Product> productArrayList = new ArrayList<>();
                    productArrayList.add(product);
                    QueryProductDetailsParams productDetailsParams = QueryProductDetailsParams.newBuilder()
                            .setProductList(productArrayList)
                            .build();

                    // Looks for in-app items already owned, so a user who bought before gets
                    // premium restored without buying again.
                    QueryPurchasesParams queryPurchasesParams =
                            QueryPurchasesParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build();

                    billingClient.queryPurchasesAsync(
                            queryPurchasesParams,
                            (billingResult1, purchases) -> {
                                if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && findPurchased(purchases) != null) {
                                    payComplete();
                                }
                            }
                    );

                    billingClient.queryProductDetailsAsync(productDetailsParams, (billingResult1, productDetailsList) -> {
                        // An empty list throws before the assignment, leaving productDetails
                        // unchanged. A product with no one-time offer sets productDetails but
                        // throws before the price label changes.
                        try {
                            productDetails = productDetailsList.get(0);
                            String price = productDetailsList.get(0).getOneTimePurchaseOfferDetails().getFormattedPrice();
                            // runOnUiThread puts the label update on the main thread, whatever
                            // thread delivers this callback.
                            runOnUiThread(() -> {
                                TextView pricePremium = findViewById(R.id.pricePremium);
                                pricePremium.setText(String.format(getResources().getString(R.string.for_3_99_forever), price));
                            });
                        } catch (Exception e) {
                            // the default price stays when the details are unavailable
                        }

                    });
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // if the Google play is not connected
                Toast.makeText(PremiumActivity.this, getResources().getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns the first non-null purchase in the PURCHASED state. It returns null for an empty
     * list or one holding only pending or null entries.
     */
    private static Purchase findPurchased(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                return purchase;
            }
        }
        return null;
    }

    /**
     * Shows a toast, sets the premium flag, returns RESULT_OK with "premium_success" so
     * MainActivity's launcher reloads home, and closes the screen.
     */
    private void payComplete() {
        Toast.makeText(PremiumActivity.this, getResources().getString(R.string.success), Toast.LENGTH_SHORT).show();
        AdManager.instance.setIsPremium(true);
        Intent intent = new Intent();
        intent.putExtra("premium_success", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
