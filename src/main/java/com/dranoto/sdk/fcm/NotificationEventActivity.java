/*
 * Handles a tap on a push notification. It reports an "open_from_notification" event, stores the
 * notification's extra payload in the SDK state, and starts the host app's launch activity when no
 * app screen is tracked as current. It then finishes itself.
 */
package com.dranoto.sdk.fcm;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dranoto.sdk.App;
import com.dranoto.sdk.BaseActivity;
import com.dranoto.sdk.PangSdk;

public final class NotificationEventActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PangSdk.getInstance().notifyEvent("open_from_notification", null);

        // Reads the payload from this activity's own intent, where PangSdkMessagingService put it;
        // the value is null when the message had no "extra".
        String extra = PangSdkMessagingService.getExtraPayload(this);
        getSdkState().setPushPayload(extra);

        // Launch the app if none of its screens is currently shown
        if (App.getInstance().getCurrentComponentName() == null) {
            try {
                Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Every path reaches finish, so this activity never stays open, whether or not the launch
        // succeeded.
        finish();
    }
}
