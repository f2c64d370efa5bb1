/*
 * Binds the purchase dialog's views. The constructor looks up each id in the source view and
 * assigns it, cast to its type, to the matching PurchaseDialog field; unbind later sets every one
 * of those fields back to null. The fields form three parallel groups (weekly, monthly and
 * one-time), each with a button, a text container, a progress loader, a subscribed or purchased
 * container and a price text. The quoted field name passed with each lookup appears in the error
 * raised when a view is missing or has the wrong type.
 */
package com.evnelia.sharer.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnelia.sharer.R;

public class PurchaseDialog_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which is how a second unbind is detected.
   */
  private PurchaseDialog target;

  public PurchaseDialog_ViewBinding(PurchaseDialog target, View source) {
    this.target = target;

    // Every lookup here is required, so an id missing from the layout fails while the binding is
    // being built rather than on later use.
    target.btn_cancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'btn_cancel'", ImageView.class);
    target.btn_weekly = Utils.findRequiredViewAsType(source, R.id.btn_weekly, "field 'btn_weekly'", LinearLayout.class);
    target.btn_weekly_text = Utils.findRequiredViewAsType(source, R.id.btn_weekly_text, "field 'btn_weekly_text'", LinearLayout.class);
    target.btn_weekly_loader = Utils.findRequiredViewAsType(source, R.id.btn_weekly_loader, "field 'btn_weekly_loader'", ProgressBar.class);
    target.btn_weekly_text_subscribed = Utils.findRequiredViewAsType(source, R.id.btn_weekly_text_subscribed, "field 'btn_weekly_text_subscribed'", LinearLayout.class);
    target.btn_weekly_text_price = Utils.findRequiredViewAsType(source, R.id.btn_weekly_text_price, "field 'btn_weekly_text_price'", TextView.class);
    target.btn_monthly = Utils.findRequiredViewAsType(source, R.id.btn_monthly, "field 'btn_monthly'", LinearLayout.class);
    target.btn_monthly_text = Utils.findRequiredViewAsType(source, R.id.btn_monthly_text, "field 'btn_monthly_text'", LinearLayout.class);
    target.btn_monthly_loader = Utils.findRequiredViewAsType(source, R.id.btn_monthly_loader, "field 'btn_monthly_loader'", ProgressBar.class);
    target.btn_monthly_text_subscribed = Utils.findRequiredViewAsType(source, R.id.btn_monthly_text_subscribed, "field 'btn_monthly_text_subscribed'", LinearLayout.class);
    target.btn_monthly_text_price = Utils.findRequiredViewAsType(source, R.id.btn_monthly_text_price, "field 'btn_monthly_text_price'", TextView.class);
    target.btn_one_time = Utils.findRequiredViewAsType(source, R.id.btn_one_time, "field 'btn_one_time'", LinearLayout.class);
    target.btn_one_time_text = Utils.findRequiredViewAsType(source, R.id.btn_one_time_text, "field 'btn_one_time_text'", LinearLayout.class);
    target.btn_one_time_loader = Utils.findRequiredViewAsType(source, R.id.btn_one_time_loader, "field 'btn_one_time_loader'", ProgressBar.class);
    // The one-time group uses a purchased container where the two subscription groups use
    // subscribed ones.
    target.btn_one_time_text_purchased = Utils.findRequiredViewAsType(source, R.id.btn_one_time_text_purchased, "field 'btn_one_time_text_purchased'", LinearLayout.class);
    target.btn_one_time_text_price = Utils.findRequiredViewAsType(source, R.id.btn_one_time_text_price, "field 'btn_one_time_text_price'", TextView.class);
  }

  @Override
  public void unbind() {
    PurchaseDialog target = this.target;
    // A repeated call throws instead of doing nothing, so each binding can be unbound only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference to the dialog is dropped before the view fields are cleared.
    this.target = null;

    target.btn_cancel = null;
    target.btn_weekly = null;
    target.btn_weekly_text = null;
    target.btn_weekly_loader = null;
    target.btn_weekly_text_subscribed = null;
    target.btn_weekly_text_price = null;
    target.btn_monthly = null;
    target.btn_monthly_text = null;
    target.btn_monthly_loader = null;
    target.btn_monthly_text_subscribed = null;
    target.btn_monthly_text_price = null;
    target.btn_one_time = null;
    target.btn_one_time_text = null;
    target.btn_one_time_loader = null;
    target.btn_one_time_text_purchased = null;
    target.btn_one_time_text_price = null;
  }
}
