package com.dranoto.sdk.network.vo;

import com.dranoto.sdk.network.PSRequest;
import com.dranoto.sdk.network.annotations.Param;
import com.dranoto.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An SDK event log for the server; sent only when its flag is on (FeatureFlags). The token is
 * sent when there is one, so logs also go out before login.
 */
public class SDKLog extends PSRequest<SDKLog> {

    @Param
    private String user_token = getApi().getUserToken();

    @Param
    private int flag;

    @Param
    private String name;

    @Param
    private JSONObject params;

    private SDKLog(int flag, String name, JSONObject params) {
        this.flag = flag;
        this.name = name;
        this.params = params;
    }

    @Override
    protected String getPath() {
        return SDK_LOG;
    }

    public static class Builder {
        private final int flag;
        private final String name;
        private final JSONObject params = new JSONObject();

        public Builder(int flag, String name) {
            this.flag = flag;
            this.name = name;
        }

        public Builder put(String key, Object value) {
            try {
                params.put(key, value);
            } catch (JSONException e) {
                Logger.error("SDKLog", key + ": " + e.getMessage());
            }
            return this;
        }

        public SDKLog build() {
            return new SDKLog(flag, name, params);
        }
    }
}
