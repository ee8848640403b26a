/* Stand-in for the Play Billing library (no store here): see StoreStandIn for what the store answers. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
