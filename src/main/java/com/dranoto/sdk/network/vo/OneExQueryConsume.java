/*
 * Calls ONE_EX_QUERY_CONSUME with only the user token and exposes a receipt array. Like the other
 * token-bound requests, it reads the stored token again at send time and answers the listener
 * early when it is empty.
 */
package com.dranoto.sdk.network.vo;

import android.text.TextUtils;

import com.dranoto.sdk.network.PSRequest;
import com.dranoto.sdk.network.annotations.Param;

import org.json.JSONArray;

public class OneExQueryConsume extends PSRequest<OneExQueryConsume> {
    @Param
    private String user_token = getApi().getUserToken();

    private JSONArray receipt;

    public JSONArray getReceipt() {
        return receipt;
    }

    @Override
    protected boolean checkUserToken(OnRequestListener<OneExQueryConsume> response) {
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
    protected String getPath() {
        return ONE_EX_QUERY_CONSUME;
    }

}
