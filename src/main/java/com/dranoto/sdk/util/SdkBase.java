package com.dranoto.sdk.util;

/**
 * Base of the SDK classes that read the stored state. Every accessor gives the one
 * SdkPreferences of the process.
 */
public abstract class SdkBase {

    private static final SdkPreferences PREFERENCES = new SdkPreferences();
    private static final Api API = new Api();

    public static SdkPreferences getSdkPreferences() {
        return PREFERENCES;
    }

    public static SdkPreferences getAppConfig() {
        return PREFERENCES;
    }

    protected static SdkPreferences getPushInfo() {
        return PREFERENCES;
    }

    protected static SdkPreferences getPushSettings() {
        return PREFERENCES;
    }

    public static Api getApi() {
        return API;
    }

    public static class Api {
        /**
         * The token of the saved login, null before one.
         */
        public String getUserToken() {
            return PREFERENCES.getUserToken();
        }
    }
}
