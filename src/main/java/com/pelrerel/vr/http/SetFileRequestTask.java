/*
 * AsyncTask that runs an upload in doInBackground and passes the response body to notifyResult in
 * onPostExecute, on the main thread. request must be set before execute, and file is handed along
 * with it.
 */
package com.pelrerel.vr.http;

import android.os.AsyncTask;

import java.io.File;

class SetFileRequestTask extends AsyncTask<Boolean, Boolean, String> {
    SetFileRequest request;
    File file;
    RequestListener listener;
    @Override
    protected String doInBackground(Boolean... arg0) {
        return SetFileRequest.callInBackground(this.request, this.file);
    }
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        SetFileRequest.notifyResult(this.request, this.listener, result);
    }
}
