/*
 * Base for the JSON API calls. It sets shared headers, builds the URL from base + getPath() + a
 * language query, and in validateResponse judges success from result. send first lets the subclass
 * stop the call through checkUserToken, optionally logs the headers, then passes itself and the
 * listener to API.execute. Subclasses override getPath and, where needed, checkUserToken,
 * isValueCheckRequired, getMethod and shouldAppendLanguage. T is the subclass itself, so the
 * listener gets the concrete type back.
 */
package com.dranoto.sdk.network;

import com.dranoto.sdk.PangSdk;
import com.dranoto.sdk.util.Logger;
import com.dranoto.sdk.util.SdkBase;

import java.lang.reflect.ParameterizedType;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public abstract class PSRequest<T extends Request> extends Request {

    private final static String TAG = "PSRequest";

    /**
     * Shared defaults, filled once in the static block. Each constructor copies them through
     * setRequestPropertyMap, so a change to one request's headers stays out of this map.
     */
    private static volatile Map<String, String> sRequestPropertyMap = new HashMap<>();

    private final static int SUCCESS_CODE = 1;


    /**
     * Starts at -1, which is not SUCCESS_CODE, so a mapped response that never sets it is treated
     * as unsuccessful.
     */
    protected int result = -1;

    protected String message;

    protected boolean success;

    static {
        sRequestPropertyMap.put("Content-Type", "application/json; charset=utf-8");
        // The key value is read once, when this class loads.
        sRequestPropertyMap.put("X-API-KEY", API.getApiKey());
        sRequestPropertyMap.put("SDK-BUILD-VERSION", "0.3.7");
    }

    protected PSRequest() {
        super();
        setRequestPropertyMap(sRequestPropertyMap);
    }

    protected SdkBase.Api getApi() {
        return API.getApi();
    }

    protected abstract String getPath();

    @Override
    public final String getUrl() {
        String url = getBaseUrl() + getPath();
        if (shouldAppendLanguage()) {
            url = appendLanguage(url);
        }
        return url;
    }

    private static String appendLanguage(String url) {
        // Appends with "?", so a getPath value that already holds a query string would end up with
        // two.
        url += ("?language=" + PangSdk.getInstance().getLanguage());
        return url;
    }

    protected boolean shouldAppendLanguage() {
        return true;
    }


    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getResult() {
        return result;
    }

    @Override
    protected void validateResponse() {
        // When the body is mapped onto fields, success means result == SUCCESS_CODE. Otherwise
        // only the HTTP status counts.
        if (enableMapping) {
            success = SUCCESS_CODE == result;

            // Fails in two cases: a success while isValueCheckRequired returns true, or a
            // non-success result with a null message (e.g. result 0, message null). Either case
            // marks the HTTP call as failed, clears success and skips the normal log line.
            if ((success && isValueCheckRequired())
                    || (SUCCESS_CODE != result && hasNull(message))) {
                setHTTPSuccess(false);
                success = false;
                Logger.log(TAG, getUrl() + "\nㄴ"
                        + " ### INVALID VALUE ### " + result + " / " + message + "\n" + resultString);
                return;
            }
        } else {
            success = isHTTPSuccess;
        }

        Logger.log(TAG, getUrl() + "\nㄴ"
                + result + " / " + "\n" + resultString);
    }

    @Override
    protected void logResponseString(String responseString) {
        try {
            // The response text is URL-decoded before it is logged; a decode error is only printed
            // and is never thrown.
            Logger.log(TAG, URLDecoder.decode(responseString, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The default lets every request go. Subclasses that need a login override this to answer the
     * listener themselves and return true.
     */
    protected boolean checkUserToken(OnRequestListener<T> response) {
        return false;
    }

    /**
     * Returns true at the first null argument and logs its index; with no arguments it returns
     * false.
     */
    public static boolean hasNull(Object... objects) {
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] == null) {
                Logger.log(TAG, "hasNull: index=" + i);
                return true;
            }
        }
        return false;
    }


    /**
     * Read by validateResponse on success; returning true makes a successful result count as
     * invalid.
     */
    protected boolean isValueCheckRequired() {
        return false;
    }

    @SuppressWarnings("unchecked")
    public void send(OnRequestListener<T> response) {
        // true means the subclass has already handled the listener, so nothing is sent.
        if (checkUserToken(response)) {
            return;
        }

        if (Constants.API_REQUEST_PROPERTY_LOG) {
            // This logs the static shared map, not this request's own copy.
            if (sRequestPropertyMap != null && sRequestPropertyMap.size() != 0) {
                // Finds the subclass's type argument through its generic superclass to tag the log
                // lines. The cast holds only when the runtime class directly extends PSRequest
                // with a concrete class argument.
                String name = ((Class<?>) ((ParameterizedType) getClass().getGenericSuperclass())
                        .getActualTypeArguments()[0]).getName();
                for (String key : sRequestPropertyMap.keySet()) {
                    // the API key is not written to the log
                    String value = "X-API-KEY".equals(key) ? "***" : sRequestPropertyMap.get(key);
                    Logger.log(name, "header: " + key + "=" + value);
                }
            } else {
                Logger.log(TAG, "# header empty! ");
            }
        }

        API.execute(this, response);
    }


    /**
     * Place holder class.
     */
    @SuppressWarnings("unused")
    public abstract static class InvalidValueCheckClass
            extends SdkBase {

    }
}
