/*
 * Reads the user's extra directories from the "custom_paths" default preference, a single string
 * with colon-separated entries.
 */
package com.pelrerel.vr.common;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelrerel.vr.GlobalApplication;

public class CustomDirectories {
    static public String[] getCustomDirectories() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(GlobalApplication.getInstance());

        String str = sharedPref.getString("custom_paths", "");
        // "".split(":") would yield one empty entry, so an empty preference returns an empty array
        // instead.
        if (str.equals("")) {
            return new String[0];
        }
        else {
            return str.split(":");
        }

    }
}
