/*
 * A process-wide singleton reached through static methods. init replaces it with a manager that
 * owns a new BillingClient, and every other static call works on whichever manager is current.
 * Billing work asked for before setup finishes waits in pendingRequests and runs once the
 * connection answers. report() waits for three conditions: billing has answered, an InitListener
 * is set, and either a premium product is owned or loadAds() was called. Whichever call completes
 * them sends the single onInitialized. Purchases arriving through the billing listener update the
 * owned set and reach each PurchaseListener.
 */
package com.evnelia.sharer.settings;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.billingclient.api.h_2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Knows, through Play Billing, whether the user owns a premium product, and tells MainActivity when ads may be set
 * up. init(Activity) connects billing and reads the owned products. The InitListener then hears once per init:
 * onInitialized(false) for a premium user, or onInitialized(true) (ads allowed) for any other user once loadAds()
 * has been called too, which MainActivity does after the consent step. PurchaseListeners hear of each new purchase.
 */
public class SettingsManager implements PurchasesUpdatedListener {
    private static final String TAG = "SettingsManager";

    public static final String SKU_WEEKLY = "weekly_premium";
    public static final String SKU_MONTHLY = "monthly_premium";
    public static final String SKU_ONE_TIME = "one_time_premium";

    /**
     * Replaced on each init. getInstance before any init yields a manager with no billing client,
     * whose billingReady stays false.
     */
    private static SettingsManager instance;

    private BillingClient billingClient;
    private boolean billingReady;
    /** Requests made before billing was set up; they run once it is. */
    private final List<Runnable> pendingRequests = new ArrayList<>();
    /**
     * readOwnedSkus replaces this set as a whole; onPurchasesUpdated adds to it.
     */
    private Set<String> ownedSkus = new HashSet<>();
    private boolean adsRequested;
    /**
     * Set once onInitialized has been sent, so a manager never sends it twice; each init starts
     * with a new manager where it is false.
     */
    private boolean reported;
    /** The flag MainActivity stores from onInitialized: ads are set up and may be shown. */
    private boolean initialized;
    private InitListener initListener;
    private final List<PurchaseListener> purchaseListeners = new ArrayList<>();

    public static synchronized SettingsManager getInstance() {
        if (instance == null) {
            instance = new SettingsManager();
        }
        return instance;
    }

    /**
     * Starts afresh for the activity: a new manager whose billing connection replaces the previous one. Listeners
     * are set after this call; the result arrives later, on the main looper.
     */
    public static synchronized void init(Activity activity) {
        // The previous manager's connection is ended before that manager is dropped. Its listeners
        // are not carried over, which is why they are set after this call.
        if (instance != null && instance.billingClient != null) {
            instance.billingClient.endConnection();
        }
        SettingsManager manager = new SettingsManager();
        instance = manager;
        manager.billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(manager)
                .build();
        manager.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    manager.readOwnedSkus();
                } else {
                    Log.d(TAG, "billing setup failed: " + billingResult.getDebugMessage());
                }
                // billingReady is set even when setup failed, so queued requests still run and
                // report can answer. With no owned products read, the user then counts as not
                // premium.
                manager.billingReady = true;
                // The queue is copied and cleared before running, so each queued request runs
                // once, in the order it was asked.
                List<Runnable> requests = new ArrayList<>(manager.pendingRequests);
                manager.pendingRequests.clear();
                for (Runnable request : requests) {
                    request.run();
                }
                // Sends onInitialized when the listener was set, and loadAds called, before
                // billing answered.
                manager.report();
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "billing service disconnected");
            }
        });
    }

    public static void setInitListener(InitListener listener) {
        SettingsManager manager = getInstance();
        manager.initListener = listener;
        // A listener set after the other conditions were met still hears the result at once.
        manager.report();
    }

    public static void setPurchaseListener(PurchaseListener listener) {
        List<PurchaseListener> listeners = getInstance().purchaseListeners;
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removePurchaseListener(PurchaseListener listener) {
        getInstance().purchaseListeners.remove(listener);
    }

    /** Whether billing reports a premium product owned. False until billing has answered. */
    public static boolean isPremium() {
        return getInstance().ownsPremium();
    }

    /** Called once the consent step allows ads: onInitialized(true) follows when billing finds no premium. */
    public static void loadAds() {
        SettingsManager manager = getInstance();
        // Example: loadAds comes before billing answers, so report returns early here. Setup
        // finishing later sends onInitialized(true) if nothing premium is owned.
        manager.adsRequested = true;
        manager.report();
    }

    /** Reads the owned products again, e.g. when the app comes back to the foreground. */
    public static void refresh() {
        SettingsManager manager = getInstance();
        // Does nothing before billing has answered. After onInitialized was sent, a new result
        // here changes isPremium and isOwned but sends nothing more.
        if (manager.billingReady && manager.billingClient.isReady()) {
            manager.readOwnedSkus();
            manager.report();
        }
    }

    public static boolean isOwned(String sku) {
        return getInstance().ownedSkus.contains(sku);
    }

    /** Asks billing for the products' details (prices); the answer comes on the main looper. */
    public static void querySkuDetails(String skuType, List<String> skus, SkuDetailsResponseListener listener) {
        SettingsManager manager = getInstance();
        manager.executeServiceRequest(() -> manager.billingClient.querySkuDetailsAsync(
                SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType).build(), listener));
    }

    /** Starts the billing purchase flow; a purchase it yields reaches the PurchaseListeners. */
    public static void launchPurchase(Activity activity, SkuDetails skuDetails) {
        SettingsManager manager = getInstance();
        manager.executeServiceRequest(() -> {
            BillingResult result = manager.billingClient.launchBillingFlow(activity,
                    BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "purchase flow not started: " + result.getDebugMessage());
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /** Banner rows go into result lists only while ads are set up. */
    public boolean showBanners() {
        return initialized;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<h_2> purchases) {
        // A cancelled or failed purchase, or a null list, changes nothing and reaches no listener.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            Log.d(TAG, "no purchase: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            return;
        }
        for (h_2 purchase : purchases) {
            // The owned set is updated before listeners run, so isOwned and isPremium already
            // reflect the purchase inside onPurchased.
            ownedSkus.add(purchase.e());
            // The copy lets a listener remove itself while being told.
            for (PurchaseListener listener : new ArrayList<>(purchaseListeners)) {
                listener.onPurchased(purchase);
            }
        }
    }

    private void executeServiceRequest(Runnable request) {
        // Before setup answers the request waits; after that it runs at once, even if setup
        // failed.
        if (billingReady) {
            request.run();
        } else {
            pendingRequests.add(request);
        }
    }

    /** Keeps the previous owned set when billing can't answer. */
    private void readOwnedSkus() {
        Set<String> owned = new HashSet<>();
        // Subscriptions and one-time products are read into a fresh set. The set replaces
        // ownedSkus only if both queries succeed, so a failure in either keeps the old set whole
        // rather than half of a new one.
        for (String skuType : new String[]{BillingClient.SkuType.SUBS, BillingClient.SkuType.INAPP}) {
            h_2.PurchasesResult result = billingClient.queryPurchases(skuType);
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                return;
            }
            for (h_2 purchase : result.getPurchasesList()) {
                owned.add(purchase.e());
            }
        }
        ownedSkus = owned;
    }

    private boolean ownsPremium() {
        // Owning any one of the three products counts as premium.
        return ownedSkus.contains(SKU_WEEKLY) || ownedSkus.contains(SKU_MONTHLY) || ownedSkus.contains(SKU_ONE_TIME);
    }

    /** Tells the init listener, once: false for a premium user, true when ads were asked for and may load. */
    private void report() {
        if (reported || !billingReady || initListener == null) {
            return;
        }
        // Premium is checked first, so a premium user gets false whether or not loadAds was
        // called.
        if (ownsPremium()) {
            reported = true;
            initListener.onInitialized(false);
        } else if (adsRequested) {
            reported = true;
            initListener.onInitialized(true);
        }
    }

    public interface InitListener {
        /** adsAllowed true: no premium product is owned and the consent step allows ads. False: a premium user. */
        void onInitialized(boolean adsAllowed);
    }

    public interface PurchaseListener {
        void onPurchased(h_2 purchase);
    }
}
