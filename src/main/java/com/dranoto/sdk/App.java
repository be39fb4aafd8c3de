package com.dranoto.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;

import com.dranoto.sdk.fcm.OnNotificationEventListener;
import com.dranoto.sdk.util.SdkBase;

/**
 * The app's Application. It keeps the app's screen on display and hands a pending push payload to
 * the first resumed screen that listens for it.
 */
public class App extends Application {

    private static App instance;

    /**
     * Set when a screen resumes, cleared when that screen stops, so it stays while another screen
     * of the app is starting over it.
     */
    private ComponentName current;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                current = activity.getComponentName();
                String payload = SdkBase.getSdkPreferences().getPushPayload();
                if (activity instanceof OnNotificationEventListener && payload != null) {
                    SdkBase.getSdkPreferences().setPushPayload(null);
                    ((OnNotificationEventListener) activity).onReceiveNotificationData(payload);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (activity.getComponentName().equals(current)) {
                    current = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * The component of this app's screen on display, null when none is.
     */
    public ComponentName getCurrentComponentName() {
        return current;
    }
}
