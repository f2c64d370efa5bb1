// Stand-in for Play Billing's PurchasesUpdatedListener (2.x/3.x), written from the app's calls. Not the real library.
// h_2 is the app's name for Purchase.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<h_2> purchases);
}
