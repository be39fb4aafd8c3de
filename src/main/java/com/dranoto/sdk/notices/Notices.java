package com.dranoto.sdk.notices;

import android.app.Activity;

import com.dranoto.sdk.notices.model.NoticeInfo;

/**
 * Starts NoticesActivity from outside this package; it reports 3020 when it ends.
 */
public final class Notices {

    private Notices() {
    }

    public static void start(Activity activity, NoticeInfo global, NoticeInfo game) {
        activity.startActivity(NoticesActivity.createIntent(activity, global, game));
    }
}
