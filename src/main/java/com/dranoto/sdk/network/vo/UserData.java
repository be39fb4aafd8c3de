/*
 * Sends user data parsed from a JSON string, together with the user token, to USER_DATA. Parsing
 * happens in the constructor, so malformed JSON fails when the object is created, before send is
 * ever called.
 */
package com.dranoto.sdk.network.vo;

import android.text.TextUtils;

import com.dranoto.sdk.network.PSRequest;
import com.dranoto.sdk.network.annotations.Param;

import org.json.JSONObject;

public class UserData extends PSRequest<UserData> {

    @Param
    private String user_token = getApi().getUserToken();

    @Param
    private JSONObject data;

    public UserData(String json) {
        try {
            // A JSONException from bad input is rethrown through sneakyThrow, so the constructor
            // need not declare it, yet callers still receive the original exception.
            this.data = new JSONObject(json);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    protected boolean checkUserToken(OnRequestListener<UserData> response) {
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

    /**
     * The cast to T is erased at runtime, so the throwable is thrown unchanged while the compiler
     * treats it as unchecked. The RuntimeException return type only lets callers write "throw".
     */
    static private <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    @Override
    public String getPath() {
        return USER_DATA;
    }
}
