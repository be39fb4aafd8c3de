// Stand-in for Google Play services' AdvertisingIdClient: no ad service here, so it is unavailable.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public final class AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Google Play services ad service unavailable");
    }

    public static final class Info {
        private String id;

        public String getId() {
            return id;
        }
    }
}
