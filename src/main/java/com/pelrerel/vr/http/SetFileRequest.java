/*
 * Uploads a file as a multipart form POST. One part is "req", holding the subclass's JSON; the
 * other is "file", streamed from disk with progress callbacks. SetFileRequestTask runs
 * callInBackground off the main thread and passes the response body to notifyResult. notifyResult
 * parses the body's "status" field and calls the listener. Any exception leaves the result empty,
 * which handleResult turns into error "-1".
 */
package com.pelrerel.vr.http;

import com.pelrerel.vr.GlobalConfig;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;

import mun.common.manager.LogManager;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONObject;

public abstract class SetFileRequest<T> {

    public static final MediaType JSON_MEDIA_TYPE
            = MediaType.parse("application/json; charset=utf-8");
    RequestBody requestBody;
    String url = "";
    private Call call;

    static String callInBackground(SetFileRequest request, File file) {
        return request.executeUpload(file);
    }

    static void notifyResult(SetFileRequest request, RequestListener listener, String result) {
        request.handleResult(listener, result);
    }

    private String executeUpload(File file) {
        String requestString = "";
        String json = "";

        try {
            url = buildUrl();

            LogManager.log("http", "running call url =>" + url);

            if (file != null) {
                try {
                    // Integer division floors twice: 3,500,000 bytes gives 3417 KiB and then "3M",
                    // and anything under 1 MiB logs "0M".
                    LogManager.log("http", "running call file size =>" + (file.length() / 1024 / 1024) + "M");
                } catch (Exception e) {
                }
            }

            json = getRequestJson();

            MediaType.parse(getMediaTypeString());

            // Part order is "req" then "file". CountingFileRequestBody gives the file part its
            // length and media type.
            requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("req", json)
                    .addFormDataPart("file", getFileName(), new CountingFileRequestBody(getFile(), getMediaTypeString(), getProgressListener()))
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();

            // Default client, so each write waits up to 60 seconds; the timeout applies per write,
            // not to the whole upload.
            OkHttpClient client = new OkClientHttp().newDefaultClient();

            call = client.newCall(request);
            Response response = call.execute();

            // The body is read whatever the HTTP status is. If the server returns something that
            // is not JSON, handleResult reports error "-1".
            requestString = response.body().string();

            LogManager.trace("http", "requestString:" + requestString);
        } catch (UnknownHostException | UnsupportedEncodingException e) {

            LogManager.log(SetFileRequest.class.getSimpleName(), "Error: " + e.getLocalizedMessage());

        } catch (Exception e) {

            LogManager.log(SetFileRequest.class.getSimpleName(), "Other Error: " + e.toString() + " | " + e.getLocalizedMessage());
        }

        LogManager.log("http", "running call file =>" + getFileName() + ", " + getMediaTypeString());
        LogManager.log("http", "running call req =>" + json);

        return requestString;
    }

    private void handleResult(RequestListener listener, String result) {
        LogManager.log("http", "SetRequest running call url =>" + url);
        LogManager.log("http", "SetRequest running result :" + result);

        try {

            JSONObject json = new JSONObject(result);

            String err = json.optString("status");

            // "ok" or "1" counts as success. Any other value goes to onError with the message that
            // fromCode gives.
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
     * Json 내용 리턴.
     */
    protected abstract String getRequestJson();

    /**
     * 모바일 기기에 저장된 전송할 파일.
     */
    protected abstract File getFile();

    /**
     * 서버에 저장될 파일명.
     */
    protected abstract String getFileName();

    /**
     * 전송할 미디어 타입
     */
    protected abstract String getMediaTypeString();

    /**
     * 현재 파일 업로드 진행율 리스너
     */
    protected abstract ProgressListener getProgressListener();

    /**
     * Called from writeTo, on the thread performing the upload.
     */
    public interface ProgressListener {
        void onProgress(long bytesWritten, long totalBytes);
    }

    /**
     * Url 명 리턴.
     */
    protected abstract String buildUrl();

    /**
     * Response 내용 파싱.
     */
    protected abstract T parseResult(String str);

    private class CountingFileRequestBody extends RequestBody {
        private final File file;
        private final String mediaType;
        private final ProgressListener progressListener;

        public CountingFileRequestBody(File file, String mediaType, ProgressListener progressListener) {
            this.file = file;
            this.mediaType = mediaType;
            this.progressListener = progressListener;
        }

        /**
         * Reporting the file length lets OkHttp compute a fixed Content-Length for the whole
         * multipart body.
         */
        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse(mediaType);
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            Source source = null;
            try {
                source = Okio.source(file);
                long read;

                // Reads at most 2048 bytes at a time straight into the sink's buffer and flushes
                // each chunk. Each callback gets that chunk's size and the file length: a
                // 5000-byte file read in full chunks gives (2048, 5000), (2048, 5000), (904,
                // 5000).
                while ((read = source.read(sink.buffer(), 2048)) != -1) {
                    sink.flush();
                    this.progressListener.onProgress(read, contentLength());
                }
            } finally {
                // Closes the file even when a write throws. The sink belongs to OkHttp and is left
                // open.
                Util.closeQuietly(source);
            }
        }
    }
}
