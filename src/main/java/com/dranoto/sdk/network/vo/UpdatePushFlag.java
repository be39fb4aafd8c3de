/*
 * Sends the user's day and night push permissions with the user token to UPDATE_PUSH_FLAG. The two
 * flags are fixed at construction, the token is read again at send time, and the reply has no
 * Data.
 */
package com.dranoto.sdk.network.vo;

import android.text.TextUtils;

import com.dranoto.sdk.network.PSRequest;
import com.dranoto.sdk.network.annotations.Param;

public class UpdatePushFlag extends PSRequest<UpdatePushFlag> {

    @Param
    private String user_token = getApi().getUserToken();

    @Param
    private boolean allow_daytime;

    @Param
    private boolean allow_nighttime;

    public UpdatePushFlag(boolean allowDayTime, boolean allowNightTime) {
        allow_daytime = allowDayTime;
        allow_nighttime = allowNightTime;
    }

    @Override
    protected boolean checkUserToken(OnRequestListener<UpdatePushFlag> response) {
        user_token = getApi().getUserToken();
        // With an empty token the listener gets onSuccess with result 1220 while success stays
        // false, and nothing is sent.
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
    protected String getPath() {
        return UPDATE_PUSH_FLAG;
    }
}
