// Stand-in for Facebook's AppEventsLogger: logs each event and keeps its name.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AppEventsLogger {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /**
     * Unlike Facebook's, sends nothing: only logs and keeps the name.
     */
    public void logEvent(String name, Bundle params) {
        Log.i("AppEventsLogger", "logEvent " + name + " " + params);
        events.add(name);
    }
}
