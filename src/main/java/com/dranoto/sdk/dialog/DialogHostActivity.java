package com.dranoto.sdk.dialog;

/**
 * Marks an Activity that shows the SDK's dialogs itself, through AppDialogBuilder.
 */
public interface DialogHostActivity {
}
