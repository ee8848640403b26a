/*
 * Wraps the billing client for one activity. initialize connects and, once setup reports OK, looks
 * up the in-app purchases already owned; startPurchase fetches the product's details and opens the
 * purchase flow for the first one returned. New purchases arrive through onPurchasesUpdated and
 * owned ones through checkOwnedPurchases, which handleActivityResult also runs. Both paths end in
 * handlePurchases, which acknowledges and records the product. The billing client is created only
 * in initialize, so initialize must run before startPurchase, handleActivityResult or release.
 */
package helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;
import java.util.List;

/**
 * The ad-removal purchase: buys the in-app product "com.ampere.ad" and, once it is paid, stores
 * ad_value 10 in "your_prefs", the value every screen reads as "ads off".
 */
public class PurchaseHelper implements PurchasesUpdatedListener {
    static final String AD_REMOVAL_SKU = "com.ampere.ad";
    private final Activity activity;
    private BillingClient billingClient;

    public PurchaseHelper(Activity activity) {
        this.activity = activity;
    }

    public void initialize() {
        // setListener(this) sends every purchase result to onPurchasesUpdated. A pending purchase
        // is reported but writes nothing, because handlePurchases acts only on the PURCHASED
        // state.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Running this query on each successful connection lets an earlier purchase
                    // set the flag again without any new flow.
                    checkOwnedPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public void startPurchase() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(AD_REMOVAL_SKU))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        // The query is asynchronous. If it fails or returns no details, no flow is launched and
        // nothing tells the user.
        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                // The flow's outcome does not come back here; it reaches onPurchasesUpdated.
                billingClient.launchBillingFlow(activity,
                        BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build());
            }
        });
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The codes and data are not read; every result leads to the same owned-purchase query.
        checkOwnedPurchases();
    }

    public void release() {
        billingClient.endConnection();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // An error or cancel code, or a null list, changes nothing.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases);
        }
    }

    private void checkOwnedPurchases() {
        // Before the connection is up this returns at once; the setup callback runs the same query
        // once the connection is ready.
        if (!billingClient.isReady()) {
            return;
        }
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                handlePurchases(purchases);
            }
        });
    }

    private void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // Only an entry that lists the ad-removal product and is PURCHASED counts. Other
            // products and pending entries are skipped.
            if (purchase.getSkus().contains(AD_REMOVAL_SKU)
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (!purchase.isAcknowledged()) {
                    // The acknowledgement is sent asynchronously, and the flag below is written
                    // whatever its result.
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(), billingResult -> {
                    });
                }
                SharedPreferences.Editor editor =
                        activity.getSharedPreferences("your_prefs", Context.MODE_PRIVATE).edit();
                // Each matching purchase writes the same value, so duplicates are harmless. apply
                // updates the in-memory preferences at once and writes to disk later.
                editor.putInt("ad_value", 10);
                editor.apply();
            }
        }
    }
}
