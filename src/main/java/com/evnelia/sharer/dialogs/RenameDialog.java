/*
 * Edits a name. Show fills the text field from name; confirm hands the typed text to onSave and
 * closes the dialog. The cancel icon and the btnRate view close it without saving.
 */
package com.evnelia.sharer.dialogs;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evnelia.sharer.R;

public class RenameDialog extends BaseDialog {
    private ActionListener listener;
    private ImageView cancelButton;
    private LinearLayout confirmButton;
    private LinearLayout dismissButton;
    /**
     * Holds only the starting value; edits made in the field are not written back here and reach
     * the caller through onSave.
     */
    public String name;
    private EditText nameInput;

    public RenameDialog(Activity activity, ActionListener listener) {
        super(activity);
        this.listener = listener;
    }


    public RenameDialog setName(String name) {
        this.name = name;
        return this;
    }

    @Override
    int getLayoutId() {
        return R.layout.dialog_rename;
    }

    @Override
    void initViews() {
        cancelButton = (ImageView) findViewById(R.id.btnCancel);
        dismissButton = (LinearLayout) findViewById(R.id.btnRate);
        confirmButton = (LinearLayout) findViewById(R.id.btnConfirm);

        nameInput = (EditText) findViewById(R.id.editText);

        nameInput.setText(name);


        dismissButton.setOnClickListener(v -> {
            dismiss();
        });

        confirmButton.setOnClickListener(v -> {
            // Empty text keeps the dialog open, but whitespace-only text still counts as
            // non-empty.
            if (nameInput.getText().toString().length() > 0) {
                listener.onSave(nameInput.getText().toString());
                dismiss();
            }
        });
        cancelButton.setOnClickListener(v -> {
            dismiss();
        });
    }


    public interface ActionListener {
        void onSave(String name);
    }

}
