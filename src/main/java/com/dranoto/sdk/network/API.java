/*
 * Runs a Request's HTTP exchange on the AsyncTask thread pool and delivers the outcome on the main
 * thread. execute counts the call as pending, reads the URL and starts a task whose background
 * step, call, opens the connection. For POST, call writes a JSON body built from the request's
 * @Param fields; it then reads the reply and, when mapping is on, copies the reply's keys into the
 * request's other fields through fill. onPostExecute then validates the request and picks
 * onSuccess or onFailure by HTTP status. The reflection helpers walk the request's class chain up
 * to, but not including, Request.
 */
package com.dranoto.sdk.network;

import android.os.AsyncTask;

import com.dranoto.sdk.network.annotations.IgnoreMapping;
import com.dranoto.sdk.network.annotations.Key;
import com.dranoto.sdk.network.annotations.Param;
import com.dranoto.sdk.util.Logger;
import com.dranoto.sdk.util.SdkBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends a Request over HTTP off the main thread, fills its fields from the JSON answer and
 * answers the listener on the main thread.
 */
public final class API {

    private static final String TAG = "API";

    /**
     * Incremented once per execute and decremented once, either in onPostExecute's finally block
     * or in onCancelled, so a throwing listener does not leave it raised.
     */
    private static final AtomicInteger sPending = new AtomicInteger();

    private API() {
    }

    public static String getApiKey() {
        return SdkBase.getAppConfig().getApiKey();
    }

    public static SdkBase.Api getApi() {
        return SdkBase.getApi();
    }

    /**
     * Calls sent whose listener has not run yet (a canceled call counts until its task ends).
     */
    public static int pendingCount() {
        return sPending.get();
    }

    @SuppressWarnings("unchecked")
    static void execute(final Request request, final Request.OnRequestListener listener) {
        sPending.incrementAndGet();
        // Read on the caller's thread, as the URL asks PangSdk for the language.
        final String url = request.getUrl();
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                call(request, url);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                try {
                    // A canceled request gets no validation and no listener call, but the finally
                    // block still releases its pending count.
                    if (request.isCanceled) {
                        return;
                    }
                    // Validation and the post-executed mark run even with no listener, so an
                    // unlistened request ends in the same state as a listened one.
                    request.validateResponse();
                    request.markPostExecuted();
                    if (listener == null) {
                        return;
                    }
                    // The choice rests only on the HTTP status; a 2xx reply whose body reports a
                    // failure still reaches onSuccess, where callers check isSuccess.
                    if (request.isHTTPSuccess) {
                        listener.onSuccess(request);
                    } else {
                        listener.onFailure(request);
                    }
                } finally {
                    sPending.decrementAndGet();
                }
            }

            @Override
            protected void onCancelled(Void aVoid) {
                sPending.decrementAndGet();
            }
        };
        request.task = task;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static void call(Request request, String url) {
        // Up to sReTryCount + 1 attempts, and no new attempt starts once the request is canceled.
        // Only an exception other than JSONException leads to another attempt; a reply of any
        // status, or an unparseable body, ends the loop.
        for (int i = 0; i <= Constants.sReTryCount && !request.isCanceled; i++) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new java.net.URL(url).openConnection();
                connection.setConnectTimeout(Constants.TIME_OUT);
                connection.setReadTimeout(Constants.READ_TIME_OUT);
                connection.setRequestMethod(request.getMethod());
                for (Map.Entry<String, String> header : request.getRequestPropertyMap().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                if (Request.POST.equals(request.getMethod())) {
                    // Built from the @Param fields of the request's subclasses; fields declared in
                    // Request itself are never sent.
                    String body = toJson(request, Request.class).toString();
                    Logger.log(TAG, url + "\n" + body);
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes("UTF-8"));
                    }
                }
                request.responseCode = connection.getResponseCode();
                // For example, 204 counts as success and 404 as failure; the body is read in both
                // cases, from the error stream for the failure.
                request.isHTTPSuccess = request.responseCode >= 200 && request.responseCode < 300;
                request.isResponsed = true;
                request.resultString = read(request.isHTTPSuccess
                        ? connection.getInputStream() : connection.getErrorStream());
                request.logResponseString(request.resultString);
                if (Constants.API_SUCCESS_LOG && request.isHTTPSuccess) {
                    Logger.log(TAG, "success " + request.responseCode + " " + url);
                }
                if (request.enableMapping) {
                    // When mapping is on, an empty or non-JSON body, such as an HTML error page,
                    // throws JSONException. That is logged and ends the call without retry,
                    // keeping the status and raw text already stored.
                    fill(request, new JSONObject(request.resultString), Request.class);
                }
                return;
            } catch (JSONException e) {
                Logger.error(TAG, url + " not JSON: " + e.getMessage());
                return;
            } catch (Exception e) {
                Logger.error(TAG, url + " failed: " + e);
                // Marks the attempt failed, so that if the retries run out the listener gets
                // onFailure.
                request.isHTTPSuccess = false;
            } finally {
                if (connection != null) {
                    // Runs after every attempt, including the successful return, because finally
                    // runs before return.
                    connection.disconnect();
                }
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            // getErrorStream returns null when there is no error body; that reads as an empty
            // string.
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Decoded only after all chunks are collected, so a multi-byte character split across
            // 4096-byte reads stays intact.
            return out.toString("UTF-8");
        }
    }

    private static String keyOf(Field field) {
        Key key = field.getAnnotation(Key.class);
        // The same name is used both when writing @Param fields and when reading reply fields.
        return key != null ? key.value() : field.getName();
    }

    /**
     * The @Param fields of object and its superclasses below stop.
     */
    private static JSONObject toJson(Object object, Class<?> stop) throws Exception {
        JSONObject json = new JSONObject();
        // Starts at the runtime class and stops before stop, so fields of stop and of every class
        // above it are excluded.
        for (Class<?> c = object.getClass(); c != stop && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!field.isAnnotationPresent(Param.class) || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(object);
                // Values JSONObject takes as they are go in directly. Anything else becomes a
                // nested object built from its own @Param fields, through all its superclasses
                // below Object.
                if (value == null || value instanceof String || value instanceof Number
                        || value instanceof Boolean || value instanceof JSONObject || value instanceof JSONArray) {
                    json.put(keyOf(field), value);
                } else {
                    json.put(keyOf(field), toJson(value, Object.class));
                }
            }
        }
        return json;
    }

    /**
     * Sets the fields of object and its superclasses below stop that json names; others stay.
     */
    private static void fill(Object object, JSONObject json, Class<?> stop) throws Exception {
        for (Class<?> c = object.getClass(); c != stop && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                String key = keyOf(field);
                // @Param fields are inputs and are never overwritten from the reply, and a key
                // absent from the reply leaves its field's current value.
                if (field.isAnnotationPresent(Param.class) || field.isAnnotationPresent(IgnoreMapping.class)
                        || Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || !json.has(key)) {
                    continue;
                }
                field.setAccessible(true);
                Class<?> type = field.getType();
                if (json.isNull(key)) {
                    // A JSON null clears object fields but leaves primitives unchanged, since a
                    // primitive cannot hold null; for example, "count": null keeps an int count as
                    // it was.
                    if (!type.isPrimitive()) {
                        field.set(object, null);
                    }
                } else if (type == int.class || type == Integer.class) {
                    field.set(object, json.getInt(key));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(object, json.getBoolean(key));
                } else if (type == String.class) {
                    field.set(object, json.getString(key));
                } else if (type == JSONObject.class) {
                    field.set(object, json.getJSONObject(key));
                } else if (type == JSONArray.class) {
                    field.set(object, json.getJSONArray(key));
                } else {
                    // Any other type is treated as a nested object, which needs a no-argument
                    // constructor and a JSON object under the key. For example, "data":
                    // {"user_token": "abc"} creates a new Data and sets its user_token. A
                    // JSONException here ends the call; other failures count as a failed attempt.
                    Constructor<?> constructor = type.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    Object value = constructor.newInstance();
                    fill(value, json.getJSONObject(key), Object.class);
                    field.set(object, value);
                }
            }
        }
    }
}
