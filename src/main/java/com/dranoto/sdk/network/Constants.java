/*
 * Holds the SDK's URL pieces, header-logging switches and timeouts, plus a process-wide release
 * flag. setReleaseMode sets the static flag, and URL.getBaseUrl reads it on every call, so the
 * host it picks follows the current mode. getBillingUrl joins that base with the billing path.
 * Request extends URL, so request subclasses reach the path constants and getBaseUrl by name.
 */
package com.dranoto.sdk.network;

import com.dranoto.sdk.App;

public class Constants {

    /**
     * Starts false, so the test host is used until setReleaseMode runs; nothing here sets it back
     * to false.
     */
    private static boolean sReleaseMode;

    public static void setReleaseMode() {
        sReleaseMode = true;
    }

    public static boolean isReleaseMode() {
        return sReleaseMode;
    }

    public static String getBillingUrl() {
        return URL.getBaseUrl() + URL.ONE_EX_BILLING;
    }

    protected static class URL {

        private final static String TEST_HOST = "https://test.service.example";

        private final static String RELEASE_HOST = "https://release.service.example";

        /**
         * App.getInstance() is called when URL is first initialised, so it must return an instance
         * by then; for package "com.example.game" this is "/api/11/com.example.game".
         */
        private final static String BASE_PATH = "/api/11/" + App.getInstance().getPackageName();

        protected static final String REQUEST_LOGIN = "/Login";
        protected static final String REQUEST_RECOVER = "/Recover";
        protected static final String WITHDRAW = "/withdraw";

        private static final String TRACKING_BASE = "/Tracking/";
        /**
         * The tracking paths share the "/Tracking/" prefix, so this is "/Tracking/InTheChannel".
         */
        protected static final String IN_THE_CHANNEL = TRACKING_BASE + "InTheChannel";
        protected static final String LEAVE_CHANNEL = TRACKING_BASE + "LeaveChannel";
        protected static final String USER_DATA = TRACKING_BASE + "UserData";
        protected static final String BILLING_PAYLOAD = "/BillingPayload";
        protected static final String UPDATE_PUSH_FLAG = "/UpdatePushFlag";

        protected static final String SDK_LOG = "/SDKLog";

        protected static final String ONE_EX_BILLING = "/IamPort/Billing";
        protected static final String ONE_EX_CONSUME = "/IamPort/Consume";
        protected static final String ONE_EX_QUERY_CONSUME = "/IamPort/QueryConsume";

        /**
         * Reads the mode on every call. For example, after setReleaseMode() this returns
         * RELEASE_HOST + "/api/11/" + the app package name. The system property dranoto.sdk.host,
         * when set, replaces either host.
         */
        protected static String getBaseUrl() {
            String host = System.getProperty("dranoto.sdk.host");
            return (host != null ? host : sReleaseMode ? RELEASE_HOST : TEST_HOST) + BASE_PATH;
        }
    }

    static final int sReTryCount = 0;

    static final boolean API_SUCCESS_LOG = true;
    /**
     * Checked by PSRequest.send; while true, the shared header map is written to the log before
     * each request.
     */
    static final boolean API_REQUEST_PROPERTY_LOG = true;

    static final int TIME_OUT = 20000;
    static final int READ_TIME_OUT = 20000;
}
