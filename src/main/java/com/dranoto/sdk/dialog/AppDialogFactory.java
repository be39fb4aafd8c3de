/*
 * Builds the common dialogs on AppDialogBuilder: a message with one OK button, a generic error
 * that reuses it with the SDK's error text, and a two-button dialog from string resource ids.
 * Every label, including the platform's own OK string, is read through
 * PermissionUtil.getLocalizedResources on the host. showError and showConfirm only delegate to
 * showDefaultError and show.
 */
package com.dranoto.sdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import com.dranoto.sdk.R;
import com.dranoto.sdk.util.PermissionUtil;

/**
 * Ready-made dialogs on a DialogHostActivity, with texts in the SDK's language.
 */
public final class AppDialogFactory {

    private AppDialogFactory() {
    }

    /**
     * The host is not used here; it matters only later, in show.
     */
    public static AppDialogBuilder create(DialogHostActivity host) {
        return new AppDialogBuilder();
    }

    /**
     * The message with an OK button.
     */
    public static void showMessage(DialogHostActivity host, CharSequence message, DialogInterface.OnClickListener listener) {
        create(host).setMessage(message)
                .setPositiveButton(resources(host).getString(android.R.string.ok))
                .setListener(listener)
                .show(host);
    }

    public static void showDefaultError(DialogHostActivity host, DialogInterface.OnClickListener listener) {
        showMessage(host, resources(host).getString(R.string.dialog_error_msg), listener);
    }

    public static void showError(DialogHostActivity host, DialogInterface.OnClickListener listener) {
        showDefaultError(host, listener);
    }

    /**
     * Each int is a string resource id, resolved through the localized resources before the
     * builder sees it.
     */
    public static void show(DialogHostActivity host, int messageRes, int positiveRes, int negativeRes,
                            DialogInterface.OnClickListener listener) {
        Resources res = resources(host);
        create(host).setMessage(res.getString(messageRes))
                .setPositiveButton(res.getString(positiveRes))
                .setNegativeButton(res.getString(negativeRes))
                .setListener(listener)
                .show(host);
    }

    public static void showConfirm(DialogHostActivity host, int messageRes, int positiveRes, int negativeRes,
                                   DialogInterface.OnClickListener listener) {
        show(host, messageRes, positiveRes, negativeRes, listener);
    }

    private static Resources resources(DialogHostActivity host) {
        // The host must also be a Context, or this cast throws.
        return PermissionUtil.getLocalizedResources((Context) host);
    }
}
