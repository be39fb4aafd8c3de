/*
 * Sends an in-app purchase payload (market, product ID and a JSON payload) with the user token to
 * BILLING_PAYLOAD, and exposes a billing token from the reply's Data. The token is read again at
 * send time, and a missing token stops the call before anything is sent.
 */
package com.dranoto.sdk.network.vo;

import android.text.TextUtils;

import com.dranoto.sdk.network.PSRequest;
import com.dranoto.sdk.network.annotations.Param;

import org.json.JSONObject;

/**
 * 인앱결제 페이로드
 */
public class BillingPayload extends PSRequest<BillingPayload> {

    @Param
    private String user_token = getApi().getUserToken();

    @Param
    private String market;

    @Param
    private String productID;

    @Param
    private JSONObject payload;

    private Data data;

    public BillingPayload(String market, String productID, JSONObject payload) {
        this.market = market;
        this.productID = productID;
        this.payload = payload;
    }

    @Override
    protected boolean checkUserToken(OnRequestListener<BillingPayload> response) {
        user_token = getApi().getUserToken();
        // With no token the listener still gets onSuccess, with result 1220 and a login message
        // while success stays false. Callers must therefore check isSuccess or getResult.
        if (TextUtils.isEmpty(user_token)) {
            if (null != response) {
                result = 1220;
                message = "Empty user_token, need login";
                response.onSuccess(this);
            }
            // Returns true even when the listener is null, so in that case the request is dropped
            // with no callback.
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
        return BILLING_PAYLOAD;
    }

    public Data getData() {
        return data;
    }

    public static final class Data extends InvalidValueCheckClass {
        private String billing_token;

        public String getBillingToken() {
            return billing_token;
        }
    }
}
