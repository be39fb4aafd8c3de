/*
 * Feeds hand-built data maps to the messaging service and inspects the notification it posts:
 * localized title and text, channel, icon, and a tap intent aimed at NotificationEventActivity
 * that carries the extra payload. Other tests replay that tap intent. When the game is not
 * running, it launches MainActivity. When the game is paused, it starts nothing. In both cases the
 * game receives the payload once through onReceiveNotificationData when it resumes. The last test
 * checks that notifyEvent reaches both analytics recorders.
 */
package com.dranoto.sdk.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dranoto.sdk.PangSdk;
import com.dranoto.sdk.R;
import com.dranoto.sdk.util.SdkBase;
import com.evrilia.xlwy.pangskysdk.MainActivity;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Records each payload in order, so a test can check both which payload arrived and that it
     * arrived only once.
     */
    public static class Game extends MainActivity {
        final List<String> data = new ArrayList<>();

        @Override
        public void onReceiveNotificationData(String payload) {
            data.add(payload);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private ShadowNotificationManager push(String content, String extra, String sortID) {
        // With language en, the en entry of the locale map wins: the notification shows "Hi" and
        // "Body" instead of the raw title "T" and the content.
        SdkBase.getSdkPreferences().setLanguage("en");
        Map<String, String> map = new HashMap<>();
        map.put("title", "T");
        map.put("content", content);
        // The locale map is added only for non-empty content; with empty content the service is
        // expected to post nothing.
        if (!content.isEmpty()) {
            map.put("locale", "{\"ko\":[\"K\",\"KC\"],\"en\":[\"Hi\",\"Body\"]}");
        }
        map.put("channel", "{\"id\":\"event\",\"name\":\"Events\"}");
        map.put("extra", extra);
        map.put("sortID", sortID);
        // Each push builds a new service, but all share the application's notification manager, so
        // notifications pile up within a test.
        Robolectric.buildService(PangSdkMessagingService.class).create().get().onMessageReceived(new RemoteMessage(map));
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private Intent tap() {
        // Posts a standard message with extra x1 and returns the intent saved in the first
        // notification's tap action.
        return shadowOf(push("C", "x1", "7").getAllNotifications().get(0).contentIntent).getSavedIntent();
    }

    @Test
    public void dataMessageBecomesLocalizedNotification() {
        Notification notification = push("C", "x1", "7").getAllNotifications().get(0);
        assertEquals("Hi", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Body", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("event", notification.getChannelId());
        assertEquals(R.drawable.dranoto_sdk_push_icon, notification.getSmallIcon().getResId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationEventActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("x1", PangSdkMessagingService.getExtraPayload(tap));
    }

    @Test
    public void emptyContentPostsNone() {
        assertTrue(push("", "x1", "7").getAllNotifications().isEmpty());
    }

    @Test
    public void tapOpensTheAppAndGameGetsExtraOnce() {
        push("C", "gift-1", "3");
        // sale-9 is posted last, but getNotification(3) fetches the one whose sortID was "3", so
        // the tapped payload is gift-1.
        Notification older = push("C", "sale-9", "4").getNotification(3);
        Robolectric.buildActivity(NotificationEventActivity.class, shadowOf(older.contentIntent).getSavedIntent()).setup();
        // Tapping with no game activity open starts MainActivity, and the launch intent is reused
        // below to create the game.
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launched.getComponent().getClassName());

        ActivityController<Game> game = Robolectric.buildActivity(Game.class, launched).setup();
        // After setup plus a pause and resume, the list holds exactly one entry, so a repeated
        // resume does not deliver the payload again.
        game.pause().resume();
        assertEquals("[gift-1]", game.get().data.toString());
    }

    @Test
    public void tapOverTheGameOpensNothingAndHandsOnWhenBack() {
        ActivityController<Game> game = Robolectric.buildActivity(Game.class).setup().pause();
        Robolectric.buildActivity(NotificationEventActivity.class, tap()).setup();
        // The game already exists, so the tap starts no new activity; the payload waits until the
        // game resumes.
        assertNull(shadowOf(app).getNextStartedActivity());
        game.resume();
        assertEquals("[x1]", game.get().data.toString());
    }

    @Test
    public void notifyEventReachesBothAnalytics() {
        PangSdk.getInstance().notifyEvent("stage_clear", null);
        assertTrue(AppEventsLogger.events.contains("stage_clear"));
        assertTrue(FirebaseAnalytics.events.contains("stage_clear"));
    }
}
