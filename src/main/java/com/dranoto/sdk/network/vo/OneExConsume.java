/*
 * Sends a JSON array of receipts with the user token to ONE_EX_CONSUME and exposes success_count.
 * It keeps the default isValueCheckRequired. The token check in checkUserToken stops the call when
 * no token is stored.
 */
package com.dranoto.sdk.network.vo;

import android.text.TextUtils;

import com.dranoto.sdk.network.PSRequest;
import com.dranoto.sdk.network.annotations.Param;

import org.json.JSONArray;

public class OneExConsume extends PSRequest<OneExConsume> {
    @Param
    private String user_token = getApi().getUserToken();

    @Param
    private JSONArray receipt;

    private int success_count;

    public OneExConsume(JSONArray receipt) {
        this.receipt = receipt;
    }

    @Override
    protected boolean checkUserToken(OnRequestListener<OneExConsume> response) {
        user_token = getApi().getUserToken();
        // An empty token gives the listener onSuccess with result 1220 and success still false,
        // and nothing is sent.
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

    public int getSuccessCount() {
        return success_count;
    }

    @Override
    protected String getPath() {
        return ONE_EX_CONSUME;
    }
}
