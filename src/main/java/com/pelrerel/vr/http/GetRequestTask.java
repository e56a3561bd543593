/*
 * AsyncTask that runs a GetRequest in doInBackground and delivers the result string in
 * onPostExecute, on the main thread. request must be set before execute; listener may stay null.
 */
package com.pelrerel.vr.http;

import android.os.AsyncTask;

class GetRequestTask extends AsyncTask<Boolean, Boolean, String> {
    GetRequest request;
    RequestListener listener;
    @Override
    protected String doInBackground(Boolean... arg0) {
        return GetRequest.callInBackground(this.request);
    }
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        GetRequest.notifyResult(this.request, this.listener, result);
    }
}
