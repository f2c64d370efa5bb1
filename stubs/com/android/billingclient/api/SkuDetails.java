// Stand-in for Play Billing's SkuDetails (2.x/3.x), written from the app's calls. Not the real library: made by the
// BillingClient stand-in from the products a test added.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String type;
    private final String price;

    /**
     * Takes three plain values in this stub, while Play Billing's SkuDetails is built from a JSON
     * string.
     */
    SkuDetails(String sku, String type, String price) {
        this.sku = sku;
        this.type = type;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }
}
