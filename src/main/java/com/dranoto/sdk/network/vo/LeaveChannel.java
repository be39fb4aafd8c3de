/*
 * Tells the server the user left a channel; only the user token is sent, to LEAVE_CHANNEL. send
 * calls checkUserToken first, which reads the token again and, when it is empty, answers the
 * listener with result 1220 instead of sending.
 */
package com.dranoto.sdk.network.vo;

import android.text.TextUtils;

import com.dranoto.sdk.network.PSRequest;
import com.dranoto.sdk.network.annotations.Param;

public class LeaveChannel extends PSRequest<LeaveChannel> {

    @Param
    private String user_token = getApi().getUserToken();

    @Override
    protected boolean checkUserToken(OnRequestListener<LeaveChannel> response) {
        // Read again here so that a token stored after construction is still the one sent.
        user_token = getApi().getUserToken();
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
        return LEAVE_CHANNEL;
    }
}
