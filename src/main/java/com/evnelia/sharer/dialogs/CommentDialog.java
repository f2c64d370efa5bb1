/*
 * Lets the user type a message, pick a reason from a radio group and send it to the server.
 * Sending, the cancel icon and the btnRate view all dismiss the dialog; an empty message leaves it
 * open.
 */
package com.evnelia.sharer.dialogs;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.evnelia.sharer.R;
import com.evnelia.sharer.api.ApiClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class CommentDialog extends BaseDialog {
    private ImageView cancelButton;
    private LinearLayout confirmButton;
    private LinearLayout dismissButton;
    private EditText commentInput;
    private RadioGroup reasonGroup;


    public CommentDialog(Activity activity) {
        super(activity);
    }

    @Override
    int getLayoutId() {
        return R.layout.dialog_comment;
    }

    @Override
    void initViews() {
        cancelButton = (ImageView) findViewById(R.id.btnCancel);
        // The layout's btnRate view serves here as a plain close button.
        dismissButton = (LinearLayout) findViewById(R.id.btnRate);
        confirmButton = (LinearLayout) findViewById(R.id.btnConfirm);

        commentInput = (EditText) findViewById(R.id.editText);

        reasonGroup = (RadioGroup) findViewById(R.id.radioGroup);


        dismissButton.setOnClickListener(v -> {
            dismiss();
        });

        confirmButton.setOnClickListener(v -> {
            //Type: 1 => Comment, 2=> Report Problem, 3=> Copyright
            int type = 0;
            switch (reasonGroup.getCheckedRadioButtonId()) {
                case R.id.radioComment: type=1; break;
                case R.id.radioProblem: type=2; break;
                case R.id.radioCopyright: type=3; break;
            }

            // Only non-empty text is sent; whitespace alone passes, because the length is taken
            // without trimming.
            if (commentInput.getText().toString().length() > 0) {
                // The request runs on the io scheduler and is observed on the main thread. The
                // dialog is dismissed right after subscribing, without waiting for the reply.
                ApiClient.ConfigRequest.sendComment(activity.getString(R.string.lang),
                        type, commentInput.getText().toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe();

                dismiss();
            }
        });
        cancelButton.setOnClickListener(v -> {
            dismiss();
        });
    }



}
