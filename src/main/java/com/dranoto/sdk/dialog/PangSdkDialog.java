/*
 * Static helpers that show SDK dialogs from any activity. Each helper picks one of two builder
 * kinds: an AppDialogFactory builder shown on the activity itself when it is a DialogHostActivity,
 * otherwise a SupportDialogBuilder shown through the activity's fragment manager. The localized
 * variants take string resource ids, read them through PermissionUtil.getLocalizedResources and
 * skip any id that is 0, while showMessageDialog takes ready strings and skips any null one.
 * Listeners are passed through unchanged, so button handling stays with the caller.
 */
package com.dranoto.sdk.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;

import com.dranoto.sdk.R;
import com.dranoto.sdk.util.PermissionUtil;

public class PangSdkDialog {
    public static void showNetworkErrorDialog(Activity currentActivity,
                                              DialogInterface.OnClickListener listener) {
        // Title and message only; both button ids are 0, so no button text is set here.
        showLocalizedDialog(currentActivity, R.string.dialog_network_error_title, R.string.dialog_network_error_msg, 0, 0, listener);
    }

    public static void showNetworkErrorFinishDialog(Activity currentActivity,
                                              DialogInterface.OnClickListener listener) {
        // Adds one positive button with the finish-game text and no negative button.
        showLocalizedDialog(currentActivity, R.string.dialog_network_error_title,
                R.string.dialog_network_error_msg, R.string.finish_game, 0, listener);
    }

    public static void showGameFinishDialog(final Activity currentActivity,
                                            final DialogInterface.OnClickListener listener) {
        // Title id 0 leaves the title out; the message asks whether to finish, with finish and
        // cancel buttons.
        showLocalizedDialog(currentActivity, 0, R.string.dialog_finish_game_ask_msg,
                R.string.finish_game, android.R.string.cancel, listener);
    }

    /**
     * Each null text argument is left unset on the builder, while the listener is set even when
     * null. CsActivity passes null buttons for its URL errors, and CsWebActivity passes OK and
     * Cancel strings for page confirms.
     */
    public static void showMessageDialog(final Activity currentActivity, final String title,
                                         final String message,
                                         final String positiveBtnName,
                                         final String negativeBtnName,
                                         final DialogInterface.OnClickListener listener) {
        if (currentActivity instanceof DialogHostActivity) {
            DialogHostActivity dialogHostActivity = (DialogHostActivity) currentActivity;
            AppDialogBuilder builder = AppDialogFactory.create(dialogHostActivity).setListener(listener);
            if (title != null) {
                builder.setTitle(title);
            }
            if (message != null) {
                builder.setMessage(message);
            }
            if (positiveBtnName != null) {
                builder.setPositiveButton(positiveBtnName);
            }
            if (negativeBtnName != null) {
                builder.setNegativeButton(negativeBtnName);
            }
            builder.show(dialogHostActivity);
        } else {
            SupportDialogBuilder builder = SupportDialogBuilder.create(currentActivity).setListener(listener);
            if (title != null) {
                builder.setTitle(title);
            }
            if (message != null) {
                builder.setMessage(message);
            }
            if (positiveBtnName != null) {
                builder.setPositiveButton(positiveBtnName);
            }
            if (negativeBtnName != null) {
                builder.setNegativeButton(negativeBtnName);
            }
            builder.show(currentActivity.getFragmentManager());
        }
    }

    /**
     * Shared by both builder kinds through DialogBuilder<?>. Each part is set only for an id above
     * 0; resource ids are positive, so 0 means leave it out. Example: showGameFinishDialog passes
     * title 0 with message, finish and cancel ids, giving an untitled dialog with two buttons.
     */
    private static void initLocalizedDialog(Activity currentActivity, DialogBuilder<?> builder,
                                     int titleResId, int messageResId,
                                     int positiveBtnStringResId, int negativeBtnStringResId,
                                     final DialogInterface.OnClickListener listener) {
        Resources res = PermissionUtil.getLocalizedResources(currentActivity);
        builder.setListener(listener);
        if (titleResId > 0) {
            builder.setTitle(res.getString(titleResId));
        }

        if (messageResId > 0) {
            builder.setMessage(res.getString(messageResId));
        }

        if (positiveBtnStringResId > 0) {
            builder.setPositiveButton(res.getString(positiveBtnStringResId));
        }

        if (negativeBtnStringResId > 0) {
            builder.setNegativeButton(res.getString(negativeBtnStringResId));
        }
    }

    public static void showLocalizedDialog(final Activity currentActivity,
                                            int titleResId, int messageResId,
                                            int positiveBtnStringResId, int negativeBtnStringResId,
                                            final DialogInterface.OnClickListener listener) {
        // The builder is filled before show is called, so all parts are set before the dialog
        // appears.
        if (currentActivity instanceof DialogHostActivity) {
            DialogHostActivity dialogHostActivity = (DialogHostActivity) currentActivity;
            AppDialogBuilder builder = AppDialogFactory.create(dialogHostActivity);
            initLocalizedDialog(currentActivity, builder, titleResId, messageResId,
                    positiveBtnStringResId, negativeBtnStringResId, listener);
            builder.show(dialogHostActivity);
        } else {
            SupportDialogBuilder builder = SupportDialogBuilder.create(currentActivity);
            initLocalizedDialog(currentActivity, builder, titleResId, messageResId,
                    positiveBtnStringResId, negativeBtnStringResId, listener);
            builder.show(currentActivity.getFragmentManager());
        }
    }

    /**
     * Shows a custom view at the given pixel size with a transparent style; each builder kind has
     * its own style resource, the V4 one going with SupportDialogBuilder.
     */
    public static void showDialog(Activity activity, View view, int widthPixel, int heightPixel, DialogInterface.OnClickListener listener) {
        if (activity instanceof DialogHostActivity) {
            DialogHostActivity dialogHostActivity = (DialogHostActivity) activity;
            AppDialogFactory.create(dialogHostActivity)
                    .setSize(widthPixel, heightPixel)
                    .setStyle(R.style.DranoToTheme_Transparent_Dialog)
                    .setListener(listener)
                    .setView(view)
                    .show(dialogHostActivity);
        } else {
            SupportDialogBuilder.create(activity)
                    .setSize(widthPixel, heightPixel)
                    .setStyle(R.style.DranoToTheme_Transparent_DialogV4)
                    .setListener(listener)
                    .setView(view)
                    .show(activity.getFragmentManager());
        }
    }

    /**
     * Same as the sized variant, but leaves the dialog size to the builder.
     */
    public static void showDialog(Activity activity, View view, DialogInterface.OnClickListener listener) {
        if (activity instanceof DialogHostActivity) {
            DialogHostActivity dialogHostActivity = (DialogHostActivity) activity;
            AppDialogFactory.create(dialogHostActivity)
                    .setStyle(R.style.DranoToTheme_Transparent_Dialog)
                    .setListener(listener)
                    .setView(view)
                    .show(dialogHostActivity);
        } else {
            SupportDialogBuilder.create(activity)
                    .setStyle(R.style.DranoToTheme_Transparent_DialogV4)
                    .setListener(listener)
                    .setView(view)
                    .show(activity.getFragmentManager());
        }
    }
}
