/*
 * Holds a private SharedPreferences handle that stays null until init receives a Context.
 */
package com.valtemex.simplefileexplorer;

import android.content.Context;
import android.content.SharedPreferences;

public final class Preferences
{
    SharedPreferences prefs;

    public SharedPreferences getPrefs() {
        return prefs;
    }

    public void init(Context context) {
        prefs = context.getSharedPreferences("com.valtemex.simplefileexplorer", Context.MODE_PRIVATE);
    }
}
