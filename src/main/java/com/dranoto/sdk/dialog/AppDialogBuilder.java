/*
 * Adds a window caption and cancelability to the shared builder and shows the result as a plain
 * Dialog on the host activity. The dialog is kept so isVisible can tell whether it is still
 * showing.
 */
package com.dranoto.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Window;

/**
 * Builds and shows an android.app.Dialog on a DialogHostActivity.
 */
public final class AppDialogBuilder extends DialogBuilder<AppDialogBuilder> {

    private CharSequence caption;
    private boolean cancelable = true;
    /**
     * Null until show; each show replaces it with a new dialog.
     */
    private Dialog dialog;

    AppDialogBuilder() {
    }

    /**
     * The window's title, which the dialog's theme may show above the content.
     */
    public AppDialogBuilder setCaption(CharSequence caption) {
        this.caption = caption;
        return this;
    }

    public AppDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public boolean isVisible() {
        return dialog != null && dialog.isShowing();
    }

    public void show(DialogHostActivity host) {
        // The host must also be an Activity, or this cast throws.
        Activity activity = (Activity) host;
        dialog = new Dialog(activity, style);
        if (caption != null) {
            dialog.setTitle(caption);
        } else {
            // With no caption the title bar is removed. requestWindowFeature has to come before
            // setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.setContentView(createContent(activity, dialog));
        dialog.setCancelable(cancelable);
        // The cancel is routed to the shared onCancel. Cancel comes from the back key or an
        // outside touch, and only when the dialog is cancelable.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                AppDialogBuilder.this.onCancel(d);
            }
        });
        dialog.show();
        // The size is set on the window after show.
        applySize(dialog.getWindow());
    }
}
