/*
 * Shows a star rating bar with a title and message. Confirm rounds the chosen rating and passes it
 * to the listener; the cancel icon and the rate button just close the dialog.
 */
package com.evnelia.sharer.dialogs;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnelia.sharer.R;
import com.willy.ratingbar.ScaleRatingBar;

public class RatingDialog extends BaseDialog {
    private OnRatingListener listener;
    private ImageView cancelButton;
    private LinearLayout confirmButton;
    private LinearLayout rateButton;
    private String titleText, contentText;
    private TextView titleView, contentView;
    private ScaleRatingBar ratingBar;

    public RatingDialog(Activity activity, OnRatingListener listener) {
        super(activity);
        this.listener = listener;
    }


    public RatingDialog setContentText(String content) {
        this.contentText = content;
        return this;
    }


    public RatingDialog setTitleText(String title) {
        this.titleText = title;
        return this;
    }

    @Override
    int getLayoutId() {
        return R.layout.dialog_rating_bar;
    }

    @Override
    void initViews() {
        cancelButton = (ImageView) findViewById(R.id.btnCancel);
        // Here btnRate acts as a plain close button, not a submit.
        rateButton = (LinearLayout) findViewById(R.id.btnRate);
        confirmButton = (LinearLayout) findViewById(R.id.btnConfirm);
        titleView = (TextView) findViewById(R.id.txtTitle);
        contentView = (TextView) findViewById(R.id.txtContent);
        ratingBar = (ScaleRatingBar) findViewById(R.id.ratingBar);
        titleView.setText(titleText);
        contentView.setText(contentText);
        rateButton.setOnClickListener(v -> {
            dismiss();
        });

        confirmButton.setOnClickListener(v -> {
            // Math.round on the float rating: 3.5 gives 4, 4.4 gives 4, and 0.4 gives 0.
            int value = Math.round(ratingBar.getRating());
            // A rounded value of 0 means no stars were chosen; the listener is then not called and
            // the dialog stays open.
            if (value >= 1 && value <= 5) {
                listener.onRated(value);
                dismiss();
            }
        });
        cancelButton.setOnClickListener(v -> {
            dismiss();
        });
    }


    public interface OnRatingListener {
        void onRated(int value);
    }

}
