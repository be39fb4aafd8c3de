/*
 * Holds per-request transport state that other package code sets and reads: the running task, the
 * cancel flag, a private copy of the headers, the raw response text, the HTTP code and the success
 * flags, all tagged @IgnoreMapping. Subclasses supply getUrl and may override getMethod (POST by
 * default), validateResponse and logResponseString. It extends Constants.URL so subclasses can use
 * the path constants and getBaseUrl directly.
 */
package com.dranoto.sdk.network;

import android.os.AsyncTask;

import com.dranoto.sdk.network.annotations.IgnoreMapping;

import java.util.HashMap;
import java.util.Map;

public abstract class Request
        extends Constants.URL {

    @IgnoreMapping
    AsyncTask task;

    /**
     * volatile, so a cancel() made on one thread is seen by the thread running the request.
     */
    @IgnoreMapping
    volatile boolean isCanceled;

    @IgnoreMapping
    boolean isResponsed;

    @IgnoreMapping
    private Map<String, String> requestPropertyMap;

    @IgnoreMapping
    String resultString;

    @IgnoreMapping
    int responseCode = -1;

    @IgnoreMapping
    boolean isHTTPSuccess;

    /**
     * Defaults to true. PSRequest.validateResponse reads it to choose between result-code success
     * and HTTP-status success.
     */
    @IgnoreMapping
    boolean enableMapping = true;

    @IgnoreMapping
    private boolean isPostExecuted;

    protected static String POST = "POST";
    protected static String GET = "GET";


    public abstract String getUrl();

    protected void setHTTPSuccess(boolean HTTPSuccess) {
        isHTTPSuccess = HTTPSuccess;
    }

    void markPostExecuted() {
        isPostExecuted = true;
    }

    /**
     * Hook for subclasses to check the mapped response.
     */
    protected void validateResponse() {

    }

    protected void logResponseString(String responseString) {
    }

    protected String getMethod() {
        return POST;
    }

    Map<String, String> getRequestPropertyMap() {
        return requestPropertyMap;
    }

    protected void setRequestPropertyMap(Map<String, String> requestPropertyMap) {
        // Copies into a new map, so later changes to the argument do not reach this request; a
        // null argument makes putAll throw NullPointerException.
        this.requestPropertyMap = new HashMap<>();
        this.requestPropertyMap.putAll(requestPropertyMap);
    }

    /**
     * Cancel http request communication.
     */
    public void cancel() {
        // The flag is set first, so it holds even if no task exists yet. A live task is then
        // cancelled with interruption allowed.
        isCanceled = true;
        if (task != null && !task.isCancelled()) {
            task.cancel(true /*mayInterruptIfRunning*/);
        }
    }


    /**
     * T is the concrete request type, so callbacks can read its typed fields without a cast.
     */
    public interface OnRequestListener<T extends Request> {

        void onSuccess(T request);

        void onFailure(T request);
    }
}
