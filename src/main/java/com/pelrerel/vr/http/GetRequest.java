/*
 * Sends a GET request to a URL that a subclass builds, reduces the reply to a small status JSON
 * and turns that into a listener callback. GetRequestTask calls callInBackground off the main
 * thread and passes the returned string to notifyResult. The url field set by sendRequest is the
 * one handleResult later logs, so the two run in that order. A 200 reply becomes status 1 and
 * reaches onSuccess; any other code becomes -1 and goes to onError.
 */
package com.pelrerel.vr.http;

import com.pelrerel.vr.GlobalConfig;

import java.util.HashMap;
import java.util.Iterator;

import mun.common.manager.LogManager;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public abstract class GetRequest<T> {

    public static final MediaType JSON_MEDIA_TYPE
            = MediaType.parse("application/json; charset=utf-8");

    /**
     * Maps header names to values. Each value is sent through string concatenation, so a null
     * value is sent as the text "null".
     */
    HashMap headers;
    String url = "";

    static String callInBackground(GetRequest getRequest) {
        return getRequest.sendRequest();
    }

    static void notifyResult(GetRequest getRequest, RequestListener listener, String result) {
        getRequest.handleResult(listener, result);
    }

    private String sendRequest() {
        // Stays empty if buildUrl, building the client or execute throws. handleResult then cannot
        // parse "" and reports error "-1".
        String requestString = "";
        try {

            this.url = buildUrl();

            try {
                LogManager.log("http", "running call url => " + this.url);
            } catch (Exception e) {
            }

            OkClientHttp okClientHttp = new OkClientHttp();

            OkHttpClient client = okClientHttp.newDefaultClient();

            Request.Builder builder = new Request.Builder();

            builder.url(this.url);

            try {
                if (headers != null) {
                    // The iterator is raw, so a non-String key throws ClassCastException here. The
                    // inner catch swallows it, and the remaining headers are still added.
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

            // Only the status code decides the result; the response body is never read.
            if (response.code() == 200) {
                requestString = "{\"status\":1}";
            } else {
                requestString = "{\"status\":-1}";
            }

            LogManager.trace("http", "requestString:" + requestString);

            response.close();
        } catch (Exception e) {
        }

        return requestString;
    }

    private void handleResult(RequestListener listener, String result) {
        LogManager.log("http", "SetRequest result url => " + this.url);
        LogManager.log("http", "SetRequest result :" + result);
        try {

            JSONObject json = new JSONObject(result);

            String err = json.optString("status");

            // Either "ok" or "1" counts as success. The number 1 written by sendRequest reads back
            // as "1" through optString.
            if (err.equals("ok") || err.equals("1")) {
                if (listener != null)
                    listener.onSuccess(null, parseResult(result));
            } else {
                // fromCode maps the status text to an error entry. Its message is passed on
                // together with the raw JSON.
                GlobalConfig.HTTP_REQ_ERROR http_req_error = GlobalConfig.HTTP_REQ_ERROR.fromCode(err);

                if (listener != null)
                    listener.onError(err, http_req_error.getMessage(), json.toString());
            }
            LogManager.log("http", "SetRequest running err :" + err);
        } catch (Exception e) {
            if (listener != null)
                listener.onError("-1", "알수 없는 오류", "");
        }
    }


    /**
     * Url 명 리턴.
     */
    protected abstract String buildUrl();

    /**
     * Response 내용 파싱.
     */
    protected abstract T parseResult(String str);

}
