/*
 * Tells the server the user is in a channel by sending the user token and channel name to
 * IN_THE_CHANNEL, and exposes nextsec from the reply's Data. The token is read again at send time,
 * and an empty one ends the call early through the listener.
 */
package com.dranoto.sdk.network.vo;

import android.text.TextUtils;

import com.dranoto.sdk.network.PSRequest;
import com.dranoto.sdk.network.annotations.Param;

public class InTheChannel extends PSRequest<InTheChannel> {
    @Param
    private String user_token = getApi().getUserToken();
    @Param
    private String channel;

    private Data data;

    public InTheChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Lets one instance be reused for another channel before the next send.
     */
    public void setChannel(String channel) {
        this.channel = channel;
    }

    @Override
    protected boolean checkUserToken(OnRequestListener<InTheChannel> response) {
        user_token = getApi().getUserToken();
        // Same early reply as the other token-bound requests: result 1220, a login message and
        // onSuccess, with nothing sent.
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
        return IN_THE_CHANNEL;
    }

    public Data getData() {
        return data;
    }

    public static final class Data extends InvalidValueCheckClass {
        private int nextsec;

        public int getNextSec() {
            return nextsec;
        }
    }
}
