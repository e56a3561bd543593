/*
 * Runs one GET request off the main thread and turns its body into YoutubeData. execute starts an
 * AsyncTask whose doInBackground calls fetchResponse; the returned body then reaches
 * handleResponse on the main thread, which calls parseResponse and reports onSuccess or onError to
 * the listener. Network and setup failures are logged and yield an empty string, so errors surface
 * through the parsed error code rather than as exceptions.
 */
package com.pelrerel.vr.youtube.request;

import android.os.AsyncTask;
import android.util.Log;

import com.pelrerel.vr.http.OkClientHttp;
import com.pelrerel.vr.http.RequestListener;
import com.pelrerel.vr.youtube.data.YoutubeData;

import java.util.HashMap;
import java.util.Iterator;

import mun.common.manager.LogManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Subclasses supply the URLs and the parser. execute fetches in the background and delivers the
 * parsed YoutubeData on the main thread.
 */
public abstract class SetYoutubeRequest {


    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Kept so cancel can stop the running task.
     */
    AsyncTask task;
    /**
     * Set during the background fetch and read again in handleResponse for logging.
     */
    String baseUrl = "";
    RequestListener listener;
    HashMap headers;

    protected abstract String getBaseUrl() ;

    protected abstract String getRequestUrl() ;

    protected abstract YoutubeData parseResponse(String response) ;

    static String fetchInBackground(SetYoutubeRequest request) {
        return request.fetchResponse();
    }

    static void deliverResult(SetYoutubeRequest request, RequestListener listener, String response) {
        request.handleResponse(listener, response);
    }

    /**
     * getBaseUrl is only logged; the request itself goes to getRequestUrl.
     */
    private String fetchResponse() {
        String result = "";

        try {
            baseUrl = getBaseUrl();
            String requestUrl = getRequestUrl();
            try {
                LogManager.log("mun", "running call url => " + baseUrl);
                LogManager.log("mun", "running call jsonString => " + requestUrl);
            } catch (Exception e) {

            }
            try {

                OkHttpClient client = OkClientHttp.getSharedClient();



                Request.Builder builder = new Request.Builder();
                builder.url(requestUrl).method("GET", null);

                try {
                    if ( headers != null ) {
                        // Each value is turned into a string by concatenation; header replaces an
                        // earlier value for the same name, and a failing entry is logged and
                        // skipped without dropping the rest.
                        for ( Iterator keys = headers.keySet().iterator(); keys.hasNext(); ) {
                            String key = (String)keys.next();

                            try {
                                builder.header(key, "" + headers.get(key));
                            } catch(Exception e) {
                                LogManager.log(SetYoutubeRequest.class.getSimpleName(), e.toString());
                            }
                        }
                    }
                } catch(Exception e) {
                    LogManager.log(SetYoutubeRequest.class.getSimpleName(), e.toString());
                }
                Request request = builder.build();

                try {
                    Response response = client.newCall(request).execute();
                    // OkHttp does not throw on HTTP error statuses, so an error reply's body is
                    // returned too and can be parsed into YoutubeData's error fields.
                    result = response.body().string();
                    Log.d("mun", "requestString:" + result);
                }catch(Exception e) {
                    LogManager.log(SetYoutubeRequest.class.getSimpleName(), e.toString());
                }
            } catch (Exception e3) {
                LogManager.log(SetYoutubeRequest.class.getSimpleName(), e3.toString());
            }
        } catch (Exception e) {
            LogManager.log(SetYoutubeRequest.class.getSimpleName(), e.toString());
        }

        return result;
    }

    private void handleResponse(final RequestListener listener, final String response) {
        LogManager.log("mun", "SetRequest result url => " + baseUrl);
        LogManager.log("mun", "SetRequest result :" +  response);

        try {
            YoutubeData data = parseResponse(response);
            // 1 is the success code; any other value, including -1 from an empty or unparsable
            // body, goes to onError with the parsed message.
            if ( data.getErrorCode() != 1 ) {
                if ( listener != null)
                    listener.onError("-1", data.getErrorMessage(), "");
            } else {
                if ( listener != null)
                    listener.onSuccess(null, data);
            }

            LogManager.log("mun", "SetRequest running err :" +  data.getErrorCode());


        } catch (Exception e) {

            // Reached when parseResponse throws or returns null; the listener then gets a fixed
            // message instead.
            if (listener != null)
                listener.onError("-1", "알수 없는 오류", "");
        }
    }

    public void cancel() {
        try {
            this.listener = null;
            // cancel(true) may interrupt the background thread; once cancelled, AsyncTask calls
            // onCancelled instead of onPostExecute.
            if (task != null) task.cancel(true);
        } catch (Exception e) {

        }
    }

    protected void setHeaders(HashMap headers) {
        this.headers = headers;
    }

    /**
     * Must be called on the main thread, since AsyncTask posts its results there.
     */
    public void execute(final RequestListener listener) {
        this.listener = listener;
        // executeOnExecutor with THREAD_POOL_EXECUTOR lets several requests run in parallel; the
        // true argument is not used by doInBackground.
        task = new AsyncTask<Object, Object, String>() {

            @Override
            protected String doInBackground(Object... objects) {
                return fetchInBackground(SetYoutubeRequest.this);
            }

            @Override
            protected void onCancelled(String s) {
                super.onCancelled(s);
                if ( listener != null) {
                    listener.onCancelled();
                }
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                deliverResult(SetYoutubeRequest.this, listener, s);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                if ( listener != null) {
                    listener.onCancelled();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);

    }


}
