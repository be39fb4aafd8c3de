package com.dranoto.sdk.customer_service;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Opens the customer-service menu and remembers the game's activity it was opened from, so the
 * menu's cafe button can show the cafe there.
 */
public final class CurrentSdkHolder implements ActivityProvider {

    private static final CurrentSdkHolder INSTANCE = new CurrentSdkHolder();

    /** Held weakly, like PangSdk's activity, so a destroyed activity is not kept alive. */
    private WeakReference<Activity> activityRef;

    public static CurrentSdkHolder getInstance() {
        return INSTANCE;
    }

    public static ActivityProvider get() {
        return INSTANCE;
    }

    public void show(Activity activity) {
        activityRef = new WeakReference<>(activity);
        activity.startActivity(CsActivity.createIntent(activity));
    }

    @Override
    public Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }
}
