/*
 * Callbacks the request classes invoke with either a parsed result or an error status, message and
 * body.
 */
package com.pelrerel.vr.http;

public abstract class RequestListener<T> {

    public abstract void onCancelled();

    public abstract void onError(String status, String msg, String response_body);

    public abstract void onSuccess(String actionKey, T result);
}
