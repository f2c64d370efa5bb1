// Stand-in for Play Billing's BillingClientStateListener (2.x/3.x), written from the app's calls. Not the real library.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
