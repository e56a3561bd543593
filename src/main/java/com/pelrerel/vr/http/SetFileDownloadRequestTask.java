/*
 * AsyncTask that runs a download in doInBackground and hands its status JSON to notifyResult in
 * onPostExecute, on the main thread. request must be set before execute; listener may be null.
 */
package com.pelrerel.vr.http;

import android.os.AsyncTask;

class SetFileDownloadRequestTask extends AsyncTask<Boolean, Boolean, String> {
    SetFileDownloadRequest request;
    RequestListener listener;
    @Override
    protected String doInBackground(Boolean... arg0) {
        return SetFileDownloadRequest.callInBackground(this.request);
    }
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        SetFileDownloadRequest.notifyResult(this.request, this.listener, result);
    }
}
