// Stand-in for Play Billing's Purchase (2.x/3.x), under the name the app's code uses for it, h_2. Not the real
// library. e() is getSku(). Only a test's own call (BillingClient.recordPurchaseForTest) ever makes one.
package com.android.billingclient.api;

import java.util.List;

public class h_2 {
    private final String sku;

    /**
     * Takes only the SKU in this stub, while Play Billing's Purchase is built from the purchase
     * JSON and its signature.
     */
    h_2(String sku) {
        this.sku = sku;
    }

    /** getSku(). */
    public String e() {
        return sku;
    }

    /** Purchase.PurchasesResult: the answer of BillingClient.queryPurchases. */
    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<h_2> purchases;

        PurchasesResult(BillingResult billingResult, List<h_2> purchases) {
            this.billingResult = billingResult;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<h_2> getPurchasesList() {
            return purchases;
        }
    }
}
