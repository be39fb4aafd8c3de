package com.dranoto.sdk.fcm;

/**
 * Implemented by the game's activity; gets the payload of a tapped push notification.
 */
public interface OnNotificationEventListener {
    void onReceiveNotificationData(String data);
}
