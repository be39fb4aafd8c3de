// Stand-in for the Facebook SDK: the real SDK initializes itself at app start, so it reports initialized.
package com.facebook;

public final class FacebookSdk {
    public static boolean isInitialized() {
        return true;
    }
}
