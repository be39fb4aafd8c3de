/*
 * Shows the builder's content inside DialogHost, a DialogFragment that reads the builder's fields
 * when the framework asks it for the dialog. The builder reaches the fragment through a plain
 * field set in show, not through the fragment's arguments.
 */
package com.dranoto.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

/**
 * Shows the dialog as a DialogFragment, for an activity that is not a DialogHostActivity (the
 * game's own activity).
 */
public final class SupportDialogBuilder extends DialogBuilder<SupportDialogBuilder> {

    private SupportDialogBuilder() {
    }

    /**
     * The activity is not used; the fragment gets its activity when it is shown.
     */
    public static SupportDialogBuilder create(Activity activity) {
        return new SupportDialogBuilder();
    }

    public void show(FragmentManager manager) {
        DialogHost fragment = new DialogHost();
        fragment.builder = this;
        // Every dialog uses the same tag, "dranoto_dialog".
        fragment.show(manager, "dranoto_dialog");
    }

    public static final class DialogHost extends DialogFragment {
        private SupportDialogBuilder builder;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(getActivity(), builder.style);
            // The window title is always removed here; the builder's title still appears through
            // the layout's title view.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(builder.createContent(getActivity(), dialog));
            return dialog;
        }

        @Override
        public void onStart() {
            super.onStart();
            // The size is applied in onStart, once the fragment's dialog and its window exist.
            builder.applySize(getDialog().getWindow());
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // The fragment's own cancel handling runs first, then the builder's, which reports
            // BUTTON_NEUTRAL.
            super.onCancel(dialog);
            builder.onCancel(dialog);
        }
    }
}
