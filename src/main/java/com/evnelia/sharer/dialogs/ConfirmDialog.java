/*
 * Configurable confirm dialog. Callers chain the setters, then call show, whose initViews copies
 * the stored title, texts, image and mode into the views. Simple mode closes from the cancel icon,
 * the rate button or an outside tap. Otherwise the dialog is not cancelable, the cancel icon
 * becomes an info icon with no action, and confirm closes it only when dismissOnConfirm is set.
 * Confirm always calls the listener's onOk first.
 */
package com.evnelia.sharer.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnelia.sharer.R;
import com.evnelia.sharer.util.ImageLoader;

public class ConfirmDialog extends BaseDialog {
    private ActionListener listener;
    private ImageView cancelButton;
    private LinearLayout confirmButton;
    private LinearLayout rateButton;
    private String titleText, contentText, confirmText, rateText;
    private TextView titleView, contentView;
    /**
     * Defaults are simple mode on, the negative button shown, and confirm not closing the dialog
     * in full mode.
     */
    private boolean simpleMode = true;
    private boolean dismissOnConfirm = false;
    private boolean negativeVisible = true;
    private String imageUrl = null;
    private ImageView iconView;


    public ConfirmDialog(Activity activity, ActionListener listener) {
        super(activity);
        this.listener = listener;
    }


    public ConfirmDialog setContentText(String content) {
        this.contentText = content;
        return this;
    }

    public ConfirmDialog setDismissOnConfirm(boolean dismiss) {
        this.dismissOnConfirm = dismiss;
        return this;
    }

    public ConfirmDialog setRateText(String rate) {
        this.rateText = rate;
        return this;
    }
    public ConfirmDialog setConfirmText(String confirm) {
        this.confirmText = confirm;
        return this;
    }


    public ConfirmDialog setTitleText(String title) {
        this.titleText = title;
        return this;
    }


    public ConfirmDialog setSimpleMode(boolean mode) {
        this.simpleMode = mode;
        return this;
    }

    /**
     * false hides the rate (negative) button also in simple mode, where cancel and outside touch
     * still close the dialog.
     */
    public ConfirmDialog setNegativeVisible(boolean visible) {
        this.negativeVisible = visible;
        return this;
    }


    /**
     * A null or empty URL hides the icon view entirely (GONE).
     */
    public ConfirmDialog setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    @Override
    int getLayoutId() {
        return R.layout.dialog_confirm;
    }

    @Override
    void initViews() {
        cancelButton = (ImageView) findViewById(R.id.btnCancel);
        confirmButton = (LinearLayout) findViewById(R.id.btnConfirm);
        titleView = (TextView) findViewById(R.id.txtTitle);
        contentView = (TextView) findViewById(R.id.txtContent);
        rateButton = (LinearLayout) findViewById(R.id.btnRate);
        iconView = (ImageView) findViewById(R.id.img);
        titleView.setText(titleText);
        contentView.setText(contentText);



        if (simpleMode) {
            rateButton.setOnClickListener(v -> {
                dismiss();
            });
            cancelButton.setOnClickListener(v -> {
                dismiss();
            });
            setCanceledOnTouchOutside(true);
            // INVISIBLE rather than GONE keeps the button's space, so the other controls do not
            // shift.
            rateButton.setVisibility(negativeVisible ? View.VISIBLE : View.INVISIBLE);
        } else {
            // In full mode this icon gets no click listener, so it only displays.
            cancelButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_info_outline_black_24dp));
            rateButton.setVisibility(View.INVISIBLE);
            // With both flags cleared, neither back nor an outside tap closes the dialog.
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }

        // Expects the rate button's first child to be a TextView; when rateText is null, the
        // layout's own label stays.
        if (rateText != null) {
            ((TextView) rateButton.getChildAt(0)).setText(rateText);
        }


        // The confirm label is read from child index 1, not index 0 as on the rate button.
        if (confirmText != null) {
            ((TextView) confirmButton.getChildAt(1)).setText(confirmText);
        }


        if (imageUrl != null && imageUrl.length() > 0) {
            iconView.setVisibility(View.VISIBLE);
            ImageLoader.with(activity).load(imageUrl).thumbnail(0.1f).placeholder(R.drawable.dummy_thumbnail).error(R.drawable.dummy_thumbnail).into(iconView);
        } else {
            iconView.setVisibility(View.GONE);
        }

        confirmButton.setOnClickListener(v -> {
            // onOk runs while the dialog is still open. In full mode with dismissOnConfirm false,
            // the dialog stays up after the callback.
            listener.onOk();
            if (simpleMode) {
                dismiss();
            }else if (dismissOnConfirm) {
                dismiss();
            }
        });
    }

    public interface ActionListener {
        void onOk();
    }

}
