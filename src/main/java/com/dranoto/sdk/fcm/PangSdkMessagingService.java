/*
 * Turns incoming Firebase data messages into system notifications. onMessageReceived picks a title
 * and body, localized through the "locale" JSON when it has an entry for the SDK language. On
 * Android O and later it picks a notification channel, attaches a PendingIntent that opens
 * NotificationEventActivity with the message's "extra" string, and posts the notification under
 * the "sortID" number. The static getExtraPayload methods read that string back from the intent
 * the tapped notification delivered.
 */
package com.dranoto.sdk.fcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dranoto.sdk.PangSdk;
import com.dranoto.sdk.R;
import com.dranoto.sdk.util.Logger;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PangSdkMessagingService extends FirebaseMessagingService {
    /**
     * Intent key that carries the message's "extra" string from the PendingIntent to
     * NotificationEventActivity; both getExtraPayload overloads read this key.
     */
    private static final String EXTRA_PAYLOAD = "com.dranoto.sdk.EXTRA_PAYLOAD";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.info("PangGameFirebaseMessagi", "onMessageReceived");
        Map<String, String> map = remoteMessage.getData();
        // A message with no data map is dropped without posting anything.
        if (map == null) {
            Logger.info("PangGameFirebaseMessagi", "onMessageReceived: data is null");
            return;
        }

        String title = map.get("title");
        String content = map.get("content");

        // Localized title and content: {"<lang>": [title, content], ...}
        String lang = PangSdk.getInstance().getLanguage();
        String locale = map.get("locale");
        // For example, locale {"en":["Hi","Body"]} with language "en" gives title "Hi" and content
        // "Body". A missing language key or bad JSON throws inside the try and keeps the plain
        // title and content. An array with fewer than two entries drops the whole message.
        if (locale != null) {
            try {
                JSONObject json = new JSONObject(locale);
                JSONArray array = json.getJSONArray(lang);
                if (array.length() < 2) {
                    Logger.debug("PangGameFirebaseMessagi", "onMessageReceived: " + lang + " = length < 2");
                    return;
                }
                title = array.optString(0);
                try { content = array.optString(1); } catch (Exception ign) {}
            } catch (Exception e) {
                // ignore
            }
        }

        // No notification is posted without body text; a missing title only falls back to the app
        // label below.
        if (TextUtils.isEmpty(content)) {
            Logger.debug("PangGameFirebaseMessagi", "onMessageReceived: lang = " + title + ", content is empty");
            return;
        }

        if (TextUtils.isEmpty(title)) {
            ApplicationInfo info = getApplicationInfo();
            title = (String) info.loadLabel(getPackageManager());
        }

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A missing or malformed "channel" value leaves id and name null, and
            // createChannelBuilder then maps them to the default "dranoto" channel.
            String channelId = null;
            String channelName = null;
            try {
                JSONObject channel = new JSONObject(map.get("channel"));
                channelId = channel.optString("id");
                channelName = channel.optString("name");
            } catch (Exception e) {
                // ignore
            }
            builder = createChannelBuilder(manager, channelId, channelName);
        } else {
            builder = new Notification.Builder(this);
        }

        // Create an explicit intent for an Activity in your app
        Intent intent = new Intent(this, NotificationEventActivity.class);
        String extra = map.get("extra");
        if (extra != null) {
            intent.putExtra(EXTRA_PAYLOAD, extra);
        }
        // The notification id defaults to 0 when "sortID" is absent or not an integer. The same id
        // is used for notify, so a later message with the same sortID, for example "7", replaces
        // the shown notification and updates its PendingIntent's extra.
        int notifyId = 0;
        try {
            notifyId = Integer.parseInt(map.get("sortID"));
        } catch (Exception e) {}

        // The sortID is the request code, so each notification keeps its own "extra".
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT, null);

        Notification.BigTextStyle style = new Notification.BigTextStyle();

        builder.setContentText(content)
                .setContentTitle(title)
                .setStyle(style)
                .setShowWhen(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true);
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }

        // Looks the icon up by resource name in the host app's package; 0 means no such drawable,
        // so the app's own launcher icon is used instead.
        int smallIconDrawable = getResources().getIdentifier("dranoto_sdk_push_icon", "drawable", getPackageName());
        if (smallIconDrawable == 0) {
            ApplicationInfo info = getApplicationInfo();
            builder.setSmallIcon(info.icon);
        } else {
            builder.setSmallIcon(smallIconDrawable);
        }

        int largeIconDrawable = getResources().getIdentifier("dranoto_sdk_push_icon_large", "drawable", getPackageName());
        // The large icon is set only when the host app defines that drawable.
        if (largeIconDrawable > 0) {
            builder.setLargeIcon(((BitmapDrawable) getResources().getDrawable(largeIconDrawable)).getBitmap());
        }

        try {
            // A failure to post is printed and swallowed, so the service call itself does not
            // fail.
            manager.notify(notifyId, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A blank id or name, or the id "dranoto" in any case, maps to the "dranoto" channel with the
     * localized default name. A channel is created only if its id does not exist yet; an existing
     * channel keeps its name.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private Notification.Builder createChannelBuilder(NotificationManager manager, String channelId, String channelName) {
        if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(channelName) || "dranoto".equalsIgnoreCase(channelId)) {
            channelId = "dranoto";
            channelName = getString(R.string.default_notification_channel_name);
        }

        if (manager.getNotificationChannel(channelId) == null) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }

        return new Notification.Builder(this, channelId);
    }

    /**
     * The refreshed token is only logged here and is not stored or sent anywhere.
     */
    @Override
    public void onNewToken(String token) {
        Logger.debug("PangGameFirebaseMessagi", "onNewToken");
    }

    /**
     * Returns the payload from the intent the activity was started with, or null when that intent
     * has no payload.
     */
    @Deprecated
    public static String getExtraPayload(@NonNull Activity activity) {
        Intent intent = activity.getIntent();
        return getExtraPayload(intent);
    }

    @Deprecated
    public static String getExtraPayload(@NonNull Intent intent) {
        return intent.getStringExtra(EXTRA_PAYLOAD);
    }
}
