/*
 * A billing dialog built on BaseDialog. initViews binds the views and puts all three buttons into
 * a disabled loading state. It then registers the dialog for purchase news and queries the
 * subscription and one-time product details. Each answer replaces the spinner with an owned
 * marker, a price that starts the purchase flow, or an unavailable label. The listener is removed
 * in onStop, pairing with its registration here.
 */
package com.evnelia.sharer.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.h_2;
import com.evnelia.sharer.R;
import com.evnelia.sharer.settings.SettingsManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Offers the weekly and monthly subscriptions and the one-time purchase, with their prices from billing. An owned
 * product shows its subscribed/purchased state and can't be bought again; a tap on another starts the billing
 * purchase flow. A purchase closes the dialog (MainActivity, a PurchaseListener too, restarts with ads off).
 */
public class PurchaseDialog extends BaseDialog implements SettingsManager.PurchaseListener {
    // Not private: PurchaseDialog_ViewBinding assigns them.
    ImageView btn_cancel;
    LinearLayout btn_weekly;
    LinearLayout btn_weekly_text;
    ProgressBar btn_weekly_loader;
    LinearLayout btn_weekly_text_subscribed;
    TextView btn_weekly_text_price;
    LinearLayout btn_monthly;
    LinearLayout btn_monthly_text;
    ProgressBar btn_monthly_loader;
    LinearLayout btn_monthly_text_subscribed;
    TextView btn_monthly_text_price;
    LinearLayout btn_one_time;
    LinearLayout btn_one_time_text;
    ProgressBar btn_one_time_loader;
    LinearLayout btn_one_time_text_purchased;
    TextView btn_one_time_text_price;

    public PurchaseDialog(Activity activity) {
        super(activity);
    }

    @Override
    int getLayoutId() {
        return R.layout.dialog_purchase;
    }

    @Override
    void initViews() {
        // Binding must run before any field is used; until it does, every view field is null.
        ButterKnife.bind(this);
        btn_cancel.setOnClickListener(v -> dismiss());

        // All buttons start disabled with no click handler, so nothing can be bought before its
        // details arrive.
        showLoading(btn_weekly, btn_weekly_text, btn_weekly_loader, btn_weekly_text_subscribed);
        showLoading(btn_monthly, btn_monthly_text, btn_monthly_loader, btn_monthly_text_subscribed);
        showLoading(btn_one_time, btn_one_time_text, btn_one_time_loader, btn_one_time_text_purchased);

        // Paired with removePurchaseListener in onStop.
        SettingsManager.setPurchaseListener(this);

        // Weekly and monthly share one SUBS query, and the callback fills both rows from the same
        // list. The result code is not read, so a null list shows unavailable unless the product
        // is owned.
        SettingsManager.querySkuDetails(BillingClient.SkuType.SUBS,
                Arrays.asList(SettingsManager.SKU_WEEKLY, SettingsManager.SKU_MONTHLY), (result, details) -> {
                    showProduct(SettingsManager.SKU_WEEKLY, details, btn_weekly, btn_weekly_text,
                            btn_weekly_loader, btn_weekly_text_subscribed, btn_weekly_text_price);
                    showProduct(SettingsManager.SKU_MONTHLY, details, btn_monthly, btn_monthly_text,
                            btn_monthly_loader, btn_monthly_text_subscribed, btn_monthly_text_price);
                });
        // The one-time product is an INAPP item, so it needs its own query type.
        SettingsManager.querySkuDetails(BillingClient.SkuType.INAPP,
                Collections.singletonList(SettingsManager.SKU_ONE_TIME), (result, details) ->
                        showProduct(SettingsManager.SKU_ONE_TIME, details, btn_one_time, btn_one_time_text,
                                btn_one_time_loader, btn_one_time_text_purchased, btn_one_time_text_price));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering stops purchase callbacks from reaching a dialog that is no longer shown.
        SettingsManager.removePurchaseListener(this);
    }

    @Override
    public void onPurchased(h_2 purchase) {
        // The purchase argument is not inspected, so any reported purchase closes the dialog.
        dismiss();
    }

    private void showLoading(LinearLayout button, LinearLayout text, ProgressBar loader, LinearLayout owned) {
        // The price text and the owned marker are hidden, so only the spinner shows.
        button.setEnabled(false);
        button.setOnClickListener(null);
        text.setVisibility(View.GONE);
        owned.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);
    }

    /**
     * Owned: the owned state, no tap. Offered by billing: the price, and a tap buys it. Neither: "unavailable".
     */
    private void showProduct(String sku, List<SkuDetails> detailsList, LinearLayout button, LinearLayout text,
                             ProgressBar loader, LinearLayout owned, TextView price) {
        // The loop has no break, so when several entries share the sku the last one wins; a null
        // list is treated like an empty one.
        SkuDetails details = null;
        if (detailsList != null) {
            for (SkuDetails item : detailsList) {
                if (item.getSku().equals(sku)) {
                    details = item;
                }
            }
        }
        loader.setVisibility(View.GONE);
        // Ownership is checked before details, so an owned product shows its owned state even when
        // billing returned no details.
        if (SettingsManager.isOwned(sku)) {
            owned.setVisibility(View.VISIBLE);
            text.setVisibility(View.GONE);
            return;
        }
        text.setVisibility(View.VISIBLE);
        if (details == null) {
            price.setText(R.string.p_unavailable);
            return;
        }
        // details is reassigned in the loop and so is not effectively final; this copy lets the
        // lambda capture it.
        SkuDetails product = details;
        price.setText(product.getPrice());
        button.setEnabled(true);
        // A tap starts the billing flow for this exact SkuDetails.
        button.setOnClickListener(v -> SettingsManager.launchPurchase(activity, product));
    }
}
