// Stand-in for Play Billing's BillingClient (com.android.billingclient.api, 2.x/3.x API), written from the app's
// calls. Not the real library: no Play store and no payment. It answers unpaid, always: a purchase flow ends with
// USER_CANCELED and never records a purchase. Each application has its own store of products and owned purchases,
// which only a test fills: addProductForTest (the products and prices the store offers), recordPurchaseForTest (a
// purchase, delivered to the PurchasesUpdatedListener of every connected client) and getLaunchedFlowsForTest (the SKUs
// of the purchase flows launched). Answers come on the main looper, as the real ones do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class BillingClient {
    private static final Map<Context, Store> STORES = new WeakHashMap<>();

    private final Store store;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private boolean ended;

    private BillingClient(Store store, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.store = store;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Only setup success is ever reported. This stub never calls onBillingServiceDisconnected,
     * while the real library calls it when the connection to the Play service is lost.
     */
    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> {
            if (ended) {
                return;
            }
            connected = true;
            store.clients.add(this);
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ended = true;
        connected = false;
        store.clients.remove(this);
    }

    public boolean isReady() {
        return connected;
    }

    public h_2.PurchasesResult queryPurchases(String skuType) {
        if (!connected) {
            return new h_2.PurchasesResult(disconnected(), null);
        }
        List<h_2> purchases = new ArrayList<>();
        for (Map.Entry<String, String> owned : store.ownedSkus.entrySet()) {
            if (owned.getValue().equals(skuType)) {
                purchases.add(new h_2(owned.getKey()));
            }
        }
        return new h_2.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), purchases);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        mainHandler.post(() -> {
            if (!connected) {
                listener.onSkuDetailsResponse(disconnected(), null);
                return;
            }
            List<SkuDetails> details = new ArrayList<>();
            for (String sku : params.skus) {
                SkuDetails product = store.products.get(sku);
                if (product != null && product.getType().equals(params.skuType)) {
                    details.add(product);
                }
            }
            listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
        });
    }

    /** Launches the stand-in purchase flow, which always ends unpaid (USER_CANCELED). */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return disconnected();
        }
        String sku = params.skuDetails.getSku();
        if (store.ownedSkus.containsKey(sku)) {
            return new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned");
        }
        store.launchedFlows.add(sku);
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.USER_CANCELED, "Billing stand-in: nothing was paid"), null));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
    }

    private static Store store(Context context) {
        synchronized (STORES) {
            Context app = context.getApplicationContext();
            Store store = STORES.get(app);
            if (store == null) {
                store = new Store();
                STORES.put(app, store);
            }
            return store;
        }
    }

    /** For tests: the store of this application offers the product sku of type skuType at price. */
    public static void addProductForTest(Context context, String sku, String skuType, String price) {
        store(context).products.put(sku, new SkuDetails(sku, skuType, price));
    }

    /**
     * For tests: records that the user owns sku (of type skuType) and delivers the purchase to the
     * PurchasesUpdatedListener of every connected client of this application.
     */
    public static void recordPurchaseForTest(Context context, String sku, String skuType) {
        Store store = store(context);
        store.ownedSkus.put(sku, skuType);
        List<h_2> purchases = Collections.singletonList(new h_2(sku));
        for (BillingClient client : new ArrayList<>(store.clients)) {
            client.mainHandler.post(() -> {
                if (client.connected) {
                    client.purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases);
                }
            });
        }
    }

    /** For tests: the SKUs of the purchase flows launched in this application, oldest first. */
    public static List<String> getLaunchedFlowsForTest(Context context) {
        return new ArrayList<>(store(context).launchedFlows);
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * build checks nothing here, and enablePendingPurchases does nothing. The real 2.x/3.x
         * build throws IllegalArgumentException when no listener was set or pending purchases were
         * not enabled.
         */
        public BillingClient build() {
            return new BillingClient(store(context), listener);
        }
    }

    private static final class Store {
        final Map<String, SkuDetails> products = new LinkedHashMap<>();
        /** Owned SKU to its type, in the order recorded. */
        final Map<String, String> ownedSkus = new LinkedHashMap<>();
        final List<String> launchedFlows = new ArrayList<>();
        final List<BillingClient> clients = new ArrayList<>();
    }
}
