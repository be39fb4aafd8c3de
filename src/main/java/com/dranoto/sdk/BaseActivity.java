/*
 * Base for SDK screens: createBaseIntent records the caller's system UI flags and onCreate
 * reapplies them, while setResultCode and finish together feed the screen's outcome into
 * PangSdk.onActivityResult.
 */
package com.dranoto.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dranoto.sdk.dialog.DialogHostActivity;
import com.dranoto.sdk.util.SdkBase;
import com.dranoto.sdk.util.SdkPreferences;

/**
 * Base of the SDK's screens. A screen with a request code reports its result code to
 * PangSdk.onActivityResult once, when it finishes.
 */
public abstract class BaseActivity extends Activity implements DialogHostActivity {

    private static final String EXTRA_UI_VISIBILITY = "_ui_visibility";

    /**
     * Starts as RESULT_CANCELED, so a screen that finishes without calling setResultCode reports a
     * cancel.
     */
    private int resultCode = RESULT_CANCELED;
    private boolean reported;

    /**
     * Carries the calling screen's system UI visibility, so an immersive game stays immersive.
     */
    protected static Intent createBaseIntent(Activity activity) {
        return new Intent().putExtra(EXTRA_UI_VISIBILITY, activity.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only an intent that carries the extra, as createBaseIntent builds it, changes the flags;
        // others keep the default UI.
        if (getIntent().hasExtra(EXTRA_UI_VISIBILITY)) {
            getWindow().getDecorView().setSystemUiVisibility(getIntent().getIntExtra(EXTRA_UI_VISIBILITY, 0));
        }
    }

    protected int getRequestCode() {
        return 0;
    }

    protected void setResultCode(int resultCode) {
        this.resultCode = resultCode;
        setResult(resultCode);
    }

    @Override
    public void finish() {
        super.finish();
        // reported keeps a second finish() call from reporting twice, and a request code of 0, the
        // default from getRequestCode, means nothing is reported.
        if (!reported && getRequestCode() != 0) {
            reported = true;
            PangSdk.getInstance().onActivityResult(getRequestCode(), resultCode, null);
        }
    }

    /**
     * The four getters all read SdkBase.getSdkPreferences().
     */
    protected SdkPreferences getSdkState() {
        return SdkBase.getSdkPreferences();
    }

    protected SdkPreferences getAccount() {
        return SdkBase.getSdkPreferences();
    }

    protected SdkPreferences getConfig() {
        return SdkBase.getSdkPreferences();
    }

    protected SdkPreferences getSdk() {
        return SdkBase.getSdkPreferences();
    }
}
