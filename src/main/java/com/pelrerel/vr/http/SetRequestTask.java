/*
 * AsyncTask that runs a SetRequest in doInBackground and passes its body, or null on failure, to
 * notifyResult in onPostExecute on the main thread. request must be set first.
 */
package com.pelrerel.vr.http;

import android.os.AsyncTask;

class SetRequestTask extends AsyncTask<Boolean, Boolean, String> {
    SetRequest request;
    RequestListener listener;
    @Override
    protected String doInBackground(Boolean... arg0) {
        return SetRequest.callInBackground(this.request);
    }
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        SetRequest.notifyResult(this.request, this.listener, result);
    }
}
