/*
 * Posts the subclass's JSON string, with optional headers, to the URL the subclass builds and
 * hands the raw response body to parseResult. SetRequestTask runs callInBackground off the main
 * thread, then notifyResult on the main thread with that body, or with null if sending failed.
 * Unlike the other request classes, success does not depend on a "status" field.
 */
package com.pelrerel.vr.http;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import mun.common.manager.LogManager;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class SetRequest<T> {

    /**
     * An instance field, so each SetRequest object parses its own media type.
     */
    public MediaType JSON_MEDIA_TYPE
            = MediaType.parse("application/json; charset=utf-8");
    /**
     * Header names mapped to values. Values are added as "" + value, so any object is sent as its
     * toString text.
     */
    HashMap headers;
    RequestBody requestBody;
    String url = "";

    static String callInBackground(SetRequest setRequest) {
        return setRequest.sendRequest();
    }

    static void notifyResult(SetRequest setRequest, RequestListener listener, String result) {
        setRequest.handleResult(listener, result);
    }

    /**
     * Any exception returns null. The body is read whatever the HTTP status is.
     */
    private String sendRequest() {
        String requestString = "";
        try {

            // buildUrl runs first, so the url that handleResult logs is the one this request used.
            this.url = buildUrl();

            String json = getJsonString();

            try {
                LogManager.log("http", "running call url => " + this.url);
                LogManager.log("http", "running call jsonString => " + json);
            } catch (Exception e) {
            }

            // Encodes json as UTF-8 under this media type. A null json makes create throw, and the
            // request ends with a null result.
            requestBody = RequestBody.create(JSON_MEDIA_TYPE, json);

            OkClientHttp okClientHttp = new OkClientHttp();

            OkHttpClient client = okClientHttp.newDefaultClient();

            Request.Builder builder = new Request.Builder();

            builder.url(this.url);

            builder.post(requestBody);

            try {
                if (headers != null) {
                    // A header that fails is skipped and the rest are still added. Failures
                    // include a non-String key or a name or value that builder.header rejects.
                    for (Iterator keys = headers.keySet().iterator(); keys.hasNext(); ) {
                        try {
                            String key = (String) keys.next();
                            Object value = headers.get(key);
                            builder.header(key, "" + value);
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (Exception e) {
            }

            Call call = client.newCall(builder.build());

            Response response = call.execute();

            ResponseBody responseBody = response.body();

            // string() reads the whole body and closes it, which also releases the response.
            requestString = responseBody.string();

            LogManager.trace("http", "requestString:" + requestString);

        } catch (Exception e) {
            requestString = null;
        }

        return requestString;
    }

    /**
     * No status check is made. onSuccess receives whatever parseResult returns, even for "". A
     * request that failed (null), or an exception from parseResult or from onSuccess, becomes
     * error "-1".
     */
    private void handleResult(RequestListener listener, String result) {

        LogManager.log("http", "SetRequest result url => " + this.url);
        LogManager.log("http", "SetRequest result :" + result);

        // With no listener, parseResult is never called and nothing is reported.
        if (listener != null) {
            try {
                if (result == null) {
                    throw new IOException("request failed");
                }
                listener.onSuccess(null, parseResult(result));
            } catch (Exception e) {
                listener.onError("-1", "알수 없는 오류", "");
            }
        }
    }

    /**
     * Json 내용 리턴.
     */
    protected abstract String getJsonString();

    /**
     * Url 명 리턴.
     */
    protected abstract String buildUrl();

    /**
     * Response 내용 파싱.
     */
    protected abstract T parseResult(String str);

}
