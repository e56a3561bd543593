/*
 * Reads and writes app settings in one SharedPreferences file. The outer class has generic typed
 * get and put helpers that take any key. Each get returns the caller's default when the key is
 * absent. Each put writes a single value and commits it at once. The nested Pref class pairs each
 * setting with a fixed key, a type and a default, and routes it through those helpers.
 */
package com.pelrerel.vr.db;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreferences {

    /**
     * Each setter and its getter must keep the same key and value type, because SharedPreferences
     * throws ClassCastException when a key holds another type.
     */
    public static class Pref {
        public static void setAdFrontTodayTime(Context context, String prefLastRunTime) {
            putString(context, "AD_FRONT_TODAY_TIME", prefLastRunTime);
        }

        public static void setAdHouseEnabled(Context context, boolean enabled) {
            putBoolean(context, "ad_house_enable", enabled);
        }

        public static void setGlassMode(Context context, boolean glassMode) {
            putBoolean(context, "PREF_GLASS_MODE", glassMode);
        }

        public static void setMirrorMode(Context context, int option) {
            putInt(context, "PREF_MIRROR_MODE", option);
        }

        public static void setLastPlayVideo(Context context, String videoname) {
            putString(context, "PREF_LAST_PLAY_VIDEO", videoname);
        }

        public static void setLastPlayMode(Context context, boolean last_play) {
            putBoolean(context, "PREF_LAST_PLAY_MODE", last_play);
        }

        public static void set360Mode(Context context, boolean mode360) {
            putBoolean(context, "PREF_360_MODE", mode360);
        }

        public static void setLastSortingType(Context context, String sortingtype) {
            putString(context, "PREF_LAST_SORTING_TYPE", sortingtype);
        }

        public static void setRepeatMode(Context context, int repeatMode) {
            putInt(context, "PREF_REPEAT_MODE", repeatMode);
        }

        public static boolean isGlassMode(Context context) {
            // Returns true when never set. is360Mode and isAdHouseEnabled also default to true,
            // while isLastPlayMode defaults to false.
            return getBoolean(context, "PREF_GLASS_MODE", true);
        }

        public static boolean isAdHouseEnabled(Context context) {
            return getBoolean(context, "ad_house_enable", true);
        }


        public static int getMirrorMode(Context context) {
            // Returns 0 when never set. No range is enforced on stored ints, so callers see
            // whatever value was last put.
            return getInt(context, "PREF_MIRROR_MODE", 0);
        }

        public static boolean is360Mode(Context context) {
            return getBoolean(context, "PREF_360_MODE", true);
        }

        public static boolean isLastPlayMode(Context context) {
            return getBoolean(context, "PREF_LAST_PLAY_MODE", false);
        }
        /**
         * The caller supplies the value returned when the key is absent.
         */
        public static String getAdFrontTodayTime(Context context, String default_value) {
            return getString(context, "AD_FRONT_TODAY_TIME", default_value);
        }

        public static String getLastPlayVideo(Context context) {
            // Returns the empty string when no video has been recorded.
            return getString(context, "PREF_LAST_PLAY_VIDEO", "");
        }
        public static String getLastSortingType(Context context, String default_value) {
            return getString(context, "PREF_LAST_SORTING_TYPE", default_value);
        }

        public static int getRepeatMode(Context context) {
            return getInt(context, "PREF_REPEAT_MODE", 0);
        }
    }


    private static SharedPreferences getPrefs(Context context) {
        // Every setting lives in the file myapp.pref. MODE_MULTI_PROCESS makes later
        // getSharedPreferences calls check the file for changes made by other processes.
        return context.getSharedPreferences("myapp.pref", Context.MODE_MULTI_PROCESS);
    }


    public static String getString(Context context, String key, String default_value) {
        return getPrefs(context).getString(key, default_value);
    }

    public static int getInt(Context context, String key, int default_value) {
        return getPrefs(context).getInt(key, default_value);
    }

    public static boolean getBoolean(Context context, String key, boolean default_value) {
        return getPrefs(context).getBoolean(key, default_value);
    }


    public static void putString(Context context, String key, String value) {
        // Each put opens its own editor and commits one key. commit writes to disk synchronously
        // on the calling thread, and its boolean result is dropped.
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
}
