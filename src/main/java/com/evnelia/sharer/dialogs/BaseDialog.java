/*
 * Base for the app's popup dialogs. The constructor builds a window with no title, a transparent
 * background and a 0.9 dim behind it, using the subclass layout. Each show() then binds the views
 * through initViews before displaying.
 */
package com.evnelia.sharer.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseDialog extends Dialog {
    protected Activity activity;

    public BaseDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // This must come before setContentView, because Android requires window features to be
        // requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // getLayoutId runs inside this superclass constructor, before subclass fields are
        // assigned, so it must return a constant.
        setContentView(getLayoutId());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.dimAmount = 0.9f;
        getWindow().setAttributes(wlp);
    }

    abstract int getLayoutId();

    abstract void initViews();

    @Override
    public void show() {
        try {
            // Runs on every show, so listeners and texts are rebuilt from the current field
            // values.
            initViews();
            super.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
