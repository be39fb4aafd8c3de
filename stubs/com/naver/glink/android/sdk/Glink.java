package com.naver.glink.android.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Naver Cafe SDK (PLUG). It shows nothing: it keeps the cafe it was set up with,
 * records whether the cafe is showing, and logs each call.
 */
public final class Glink {

    private static final String TAG = "Glink";

    public static int cafeId;
    public static boolean showing;

    private Glink() {
    }

    public static void init(Activity activity, String clientId, String clientSecret, int cafeId) {
        Glink.cafeId = cafeId;
        Log.i(TAG, "init cafe " + cafeId + " client " + clientId);
    }

    public static void startHome(Activity activity) {
        showing = true;
        Log.i(TAG, "startHome cafe " + cafeId);
    }

    public static void stop(Activity activity) {
        showing = false;
        Log.i(TAG, "stop");
    }
}
