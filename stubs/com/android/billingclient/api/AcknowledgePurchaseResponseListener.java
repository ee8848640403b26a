/* Stand-in for the Play Billing library (no store here): see StoreStandIn for what the store answers. */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
