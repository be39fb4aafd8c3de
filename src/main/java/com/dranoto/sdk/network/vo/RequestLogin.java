/*
 * Login request to REQUEST_LOGIN that sends the platform, platform ID, email and a DeviceObject
 * snapshot of OS, build and push settings. The reply's Data holds state, returnable, reason, a
 * user token and an account ID. It keeps the default checkUserToken, so it is sent without any
 * stored token.
 */
package com.dranoto.sdk.network.vo;

import android.os.Build;

import com.dranoto.sdk.network.PSRequest;
import com.dranoto.sdk.network.annotations.Param;

public class RequestLogin extends PSRequest<RequestLogin> {

    @Param
    private String platform;

    @Param
    private String platformID;

    @Param
    private String email;

    @Param
    private DeviceObject device;

    private Data data;

    public RequestLogin(
            String platform,
            String platformId,
            String email) {
        this.platform = platform;
        platformID = platformId;
        this.email = email;
        // DeviceObject reads build values and push settings in its constructor, so the snapshot
        // reflects the moment this request is built.
        device = new DeviceObject();
        // isEmulator returns false, so device is never nulled here and is always sent.
        if (device.isEmulator()) {
            device = null;
        }
    }

    @Override
    protected boolean isValueCheckRequired() {
        return false;
    }

    @Override
    public String getPath() {
        return REQUEST_LOGIN;
    }

    public Data getData() {
        return data;
    }

    public static final class Data extends InvalidValueCheckClass {
        private String state;
        private boolean returnable;
        private String reason;
        private String user_token;
        private String account_id;

        public String getState() {
            return state;
        }

        public boolean isReturnable() {
            return returnable;
        }

        public String getReason() {
            return reason;
        }

        public String getUserToken() {
            return user_token;
        }

        public String getAccountId() {
            return account_id;
        }
    }

    @SuppressWarnings("WeakerAccess")
    static final class DeviceObject extends InvalidValueCheckClass {
        @Param
        private String os;

        @Param
        private String sdk;

        @Param
        private String manufacturer;

        @Param
        private String model;

        @Param
        private String push_os;

        @Param
        private String push_id;

        @Param
        private boolean push_allow_daytime;

        @Param
        private boolean push_allow_nighttime;

        public DeviceObject() {
            os = "android";
            // For example, "28" on a device running API level 28.
            sdk = String.valueOf(Build.VERSION.SDK_INT);
            manufacturer = Build.MANUFACTURER;
            model = Build.MODEL;
            push_os = "android";
            // Push values are copied once here, so later changes to push settings do not reach
            // this object.
            push_id = getPushInfo().getPushId();
            push_allow_daytime = getPushSettings().isDaytimeAllowed();
            push_allow_nighttime = getPushSettings().isNighttimeAllowed();
        }

        /**
         * Emulator detection is disabled; always false.
         *
         * @return false
         */
        public boolean isEmulator() {
            return false;
        }
    }
}
