/*
 * Stand-in for the Play Store behind the billing library. The user has paid for nothing: no purchase
 * is owned and a purchase flow ends as user-cancelled, unless a test's own call records a purchase
 * first. Every billing client of the process hears of a finished flow, as the store's
 * purchases-updated broadcast would tell them.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class StoreStandIn {
    private static final Set<String> paidSkus = new HashSet<>();
    private static final List<Purchase> owned = new ArrayList<>();
    static final List<BillingClient> clients = new ArrayList<>();

    private StoreStandIn() {
    }

    /** For tests only: the next purchase flow for this product is paid for. */
    public static void recordPurchase(String sku) {
        paidSkus.add(sku);
    }

    /** For tests only: forgets every purchase and client. */
    public static void reset() {
        paidSkus.clear();
        owned.clear();
        clients.clear();
    }

    static List<Purchase> ownedPurchases() {
        return new ArrayList<>(owned);
    }

    static void finishFlow(String sku) {
        BillingResult result;
        List<Purchase> purchases = null;
        if (paidSkus.contains(sku)) {
            Purchase purchase = new Purchase(sku, "token-" + sku);
            owned.add(purchase);
            purchases = new ArrayList<>();
            purchases.add(purchase);
            result = new BillingResult(BillingClient.BillingResponseCode.OK);
        } else {
            result = new BillingResult(BillingClient.BillingResponseCode.USER_CANCELED);
        }
        for (BillingClient client : new ArrayList<>(clients)) {
            client.listener.onPurchasesUpdated(result, purchases);
        }
    }

    static void acknowledge(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                purchase.acknowledged = true;
            }
        }
    }
}
