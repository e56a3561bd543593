/*
 * Downloads a URL that a subclass builds into a file at a path the subclass gives, reporting byte
 * progress while the body streams. It then reduces the outcome to a status JSON for handleResult.
 * SetFileDownloadRequestTask runs callInBackground off the main thread, then notifyResult on the
 * main thread. Progress comes from a network interceptor that wraps the response body, so each
 * read from it is counted before the bytes reach the file. Success is status "1" with the absolute
 * local path; failure is status "fail" with the exception text.
 */
package com.pelrerel.vr.http;

import com.pelrerel.vr.GlobalConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;

import mun.common.manager.LogManager;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import org.json.JSONObject;

public abstract class SetFileDownloadRequest<T> {

    /**
     * Set from buildUrl at the start of each download.
     */
    String url = "";

    static String callInBackground(SetFileDownloadRequest setFileDownRequest) {
        return setFileDownRequest.downloadFile();
    }

    static void notifyResult(SetFileDownloadRequest setFileDownRequest, RequestListener listener, String result) {
        setFileDownRequest.handleResult(listener, result);
    }

    private String downloadFile() {
        String requestString = "";

        Response response;

        try {
            url = buildUrl();

            LogManager.trace("http", "SetFileDownloadRequest call url :" + url);

            // The interceptor swaps in ProgressResponseBody. Because writeAll below reads through
            // response.body().source(), every chunk copied into the file passes through its
            // counter.
            response = new OkClientHttp().newTimedClient().newBuilder()
                    .addNetworkInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Response originalResponse = chain.proceed(chain.request());
                            return originalResponse.newBuilder()
                                    .body(new ProgressResponseBody(originalResponse.body()))
                                    .build();
                        }
                    }).build().newCall(new Request.Builder().url(url).build()).execute();

            // Only a successful status's body is written to this file; any other status fails.
            File file = new File(getFilePath());
            BufferedSink sink = null;

            try {
                if (!response.isSuccessful()) {
                    // A non-2xx status is raised as IOException and caught below, so the file is
                    // never opened. A 404, for example, gives msg "java.io.IOException: HTTP 404".
                    throw new IOException("HTTP " + response.code());
                }

                // Okio.sink(file) truncates an existing file. A missing or unwritable folder
                // raises FileNotFoundException, which the first catch handles.
                sink = Okio.buffer(Okio.sink(file));

                sink.writeAll(response.body().source());
                // JSONObject.quote escapes the path, so quotes or backslashes in it keep the JSON
                // valid.
                requestString = "{" +
                        "\"status\":\"1\"" +
                        ",\"localpath\":" + JSONObject.quote(file.getAbsolutePath()) +
                        "}";
            } catch (FileNotFoundException e) {
                requestString = "{" +
                        "\"status\":\"fail\"" +
                        ",\"msg\":" + JSONObject.quote(e.toString()) +
                        "}";

                LogManager.log("http", "FileNotFoundException Error: " + e.toString());

                e.printStackTrace();
            } catch (IOException e) {
                requestString = "{" +
                        "\"status\":\"fail\"" +
                        ",\"msg\":" + JSONObject.quote(e.toString()) +
                        "}";

                LogManager.log("http", "IOException Error: " + e.toString());

                e.printStackTrace();
            } finally {
                // Runs on every path. Closing the sink also flushes any bytes still buffered into
                // the file; closing the response releases its connection.
                Util.closeQuietly(sink);
                Util.closeQuietly(response);
            }

        } catch (UnknownHostException | UnsupportedEncodingException e) {
            // Reached when the call itself fails, for example when the host does not resolve; no
            // file is touched then.
            requestString = "{" +
                    "\"status\":\"fail\"" +
                    ",\"msg\":" + JSONObject.quote(e.toString()) +
                    "}";

            LogManager.log(SetFileDownloadRequest.class.getSimpleName(), "Error: " + e.getLocalizedMessage());
        } catch (Exception e) {
            // Catches everything else, such as the IllegalArgumentException that Request.Builder
            // throws for a malformed URL.
            requestString = "{" +
                    "\"status\":\"fail\"" +
                    ",\"msg\":" + JSONObject.quote(e.toString()) +
                    "}";

            LogManager.log(SetFileDownloadRequest.class.getSimpleName(), "Other Error: " + e.getLocalizedMessage());
        }

        return requestString;
    }

    private void handleResult(RequestListener listener, String result) {

        LogManager.log("http", "SetRequest running result :" + result);

        try {

            JSONObject json = new JSONObject(result);

            String err = json.optString("status");

            // downloadFile writes only "1" or "fail", so every "fail" result ends in onError.
            if (err.equals("ok") || err.equals("1")) {
                if (listener != null)
                    listener.onSuccess(null, parseResult(result));
            } else {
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
     * Called from the thread that reads the body, which is the AsyncTask's background thread, so
     * UI work needs posting to the main thread.
     */
    public interface ProgressListener {
        void onProgress(long progress, long total, boolean done);
    }

    /**
     * Delegates length and type to the wrapped body and replaces only source(), so counting
     * happens wherever the body is read.
     */
    private class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        /**
         * Created on the first source() call and reused afterwards, so every reader shares one
         * buffer and one byte counter.
         */
        private BufferedSource bufferedSource;

        ProgressResponseBody(ResponseBody body) {
            this.body = body;
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public BufferedSource source() {
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(wrapSource(body.source()));
            }
            return bufferedSource;
        }

        private Source wrapSource(Source source) {
            return new ForwardingSource(source) {
                // Running byte count for this response.
                long totalBytes = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // The end-of-stream -1 adds nothing, so the last call reports the full count
                    // with done set to true.
                    totalBytes += bytesRead != -1 ? bytesRead : 0;
                    if (getProgressListener() != null)
                        getProgressListener().onProgress(totalBytes, body.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            };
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

    /**
     * 다운로드할 파일 폴더 및 파일명 지정
     */
    protected abstract String getFilePath();

    /**
     * 다운로드 진행 상태를 Listener 를 통해 표시
     */
    protected abstract ProgressListener getProgressListener();


}
