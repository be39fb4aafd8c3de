/*
 * Recovers a session at REQUEST_RECOVER by sending a given user token plus the same DeviceObject
 * snapshot that login uses. The reply's Data carries state, reason, a user token and an account
 * ID. Unlike the other token-bound requests, the token comes from the caller and not from getApi.
 */
package com.dranoto.sdk.network.vo;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dranoto.sdk.network.PSRequest;
import com.dranoto.sdk.network.annotations.Param;

public class RequestRecover extends PSRequest<RequestRecover> {

    @Param
    private String user_token;

    @Param
    private RequestLogin.DeviceObject device;

    private Data data;

    public RequestRecover(@NonNull String userToken) {
        user_token = userToken;
        device = new RequestLogin.DeviceObject();
        // As in RequestLogin, isEmulator returns false, so device stays set.
        if (device.isEmulator()) {
            device = null;
        }
    }

    @Override
    protected boolean checkUserToken(OnRequestListener<RequestRecover> response) {
        // Checks the constructor's token rather than the stored one, so an empty string (which
        // @NonNull allows) ends the call with result 1220 and no send.
        if (TextUtils.isEmpty(user_token)) {
            if (null != response) {
                result = 1220;
                message = "Empty user_token, need login";
                response.onSuccess(this);
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean isValueCheckRequired() {
        return false;
    }

    @Override
    public String getPath() {
        return REQUEST_RECOVER;
    }

    public Data getData() {
        return data;
    }

    public static final class Data extends InvalidValueCheckClass {
        private String state;
        private String reason;
        private String user_token;
        private String account_id;

        public String getState() {
            return state;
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

}
