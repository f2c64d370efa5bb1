// Stand-in for Play Billing's SkuDetailsResponseListener (2.x/3.x), written from the app's calls. Not the real library.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
