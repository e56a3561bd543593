/*
 * Supplies SetRequest with a JSON body holding os_type, manufacture and the given email, and with
 * the path /svc/regchk. parseResult ignores the response and always returns an empty string.
 */
package com.pelrerel.vr.http.request;

import android.content.Context;

import com.pelrerel.vr.http.SetRequest;

import org.json.JSONObject;

public class SetSignUpCheck extends SetRequest<String> {
    String email;

    public SetSignUpCheck(Context context, String email) {
        this.email = email;
    }

    @Override
    public String getJsonString() {
        JSONObject json = new JSONObject();

        try {
            json.put("os_type", "gg");
            json.put("manufacture", "gg");
            json.put("email", email);
        } catch (Exception e) {
        }

        return json.toString();
    }

    @Override
    public String buildUrl() {
        return "/svc/regchk";
    }

    @Override
    public String parseResult(String q) {

        return "";
    }
}
