/*
 * Sends app usage events to Firebase Analytics through static helpers, one per kind of user
 * action. Each helper turns its flag or integer argument into a short label, puts it in a Bundle
 * with a fixed item id and item name, and logs it under an event name through the
 * FirebaseAnalytics instance for the given context. The class keeps no state, and calls can come
 * in any order. Every step that can throw sits inside a try block whose exception is discarded, so
 * a logging failure does not reach the caller.
 */
package com.pelrerel.vr.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsLog {
    public static void logClick360(Context context, boolean is360) {
        // Starts as the label for a false flag; true replaces it with "360", so logClick360(ctx,
        // true) logs content type "360".
        String category = "normal";

        if (is360) {
            category = "360";
        }

        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "click360");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "click360");
            // CONTENT_TYPE carries the chosen label, which is the only field that differs between
            // the two outcomes of this method.
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, category);
            // The analytics instance is looked up on each call rather than held in a field.
            FirebaseAnalytics.getInstance(context).logEvent("click360", bundle);
        } catch (Exception e) {

        }
    }

    public static void logClickGlass(Context context, boolean isGlass) {
        // A false flag logs "normal" and true logs "glass".
        String category = "normal";

        if (isGlass) {
            category = "glass";
        }

        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "clickGlass");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "clickGlass");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, category);
            FirebaseAnalytics.getInstance(context).logEvent("clickGlass", bundle);
        } catch (Exception e) {

        }
    }

    /**
     * Only the fixed item id and item name are sent; this event has no content type.
     */
    public static void logUrlSearch(Context context) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "urlSearch");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "urlSearch");
            FirebaseAnalytics.getInstance(context).logEvent("urlSearch", bundle);
        } catch (Exception e) {

        }
    }

    public static void logFavoriteAdd(Context context, int category) {
        String listName = "none";

        // Maps 1 to VideoView, 2 to UrlList and 3 to HistoryList; any other value, such as 0 or
        // -1, keeps "none".
        if (category == 1) {
            listName = "VideoView";
        } else if (category == 2) {
            listName = "UrlList";
        } else if (category == 3) {
            listName = "HistoryList";
        }

        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "favorite_add");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "favorite_add");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, listName);
            // The event name "favorite" is shared with logFavoriteRemove, so only the item id,
            // favorite_add or favorite_remove, tells the two apart.
            FirebaseAnalytics.getInstance(context).logEvent("favorite", bundle);
        } catch (Exception e) {

        }
    }

    public static void logFavoriteRemove(Context context, int category) {
        String listName = "none";

        // Only 1 and 2 are recognised here, and 2 maps to "List" rather than "UrlList"; a 3 that
        // logFavoriteAdd reports as HistoryList is logged here as "none".
        if (category == 1) {
            listName = "VideoView";
        } else if (category == 2) {
            listName = "List";
        }

        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "favorite_remove");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "favorite_remove");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, listName);
            FirebaseAnalytics.getInstance(context).logEvent("favorite", bundle);
        } catch (Exception e) {

        }
    }

    public static void logStartActivity(Activity activity) {
        // Setting the screen has its own try block, so a failure here still lets the startActivity
        // event below be sent.
        try {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
            // The activity's simple class name becomes the screen name, with "onCreate" passed as
            // the screen class override.
            analytics.setCurrentScreen(activity, activity.getClass().getSimpleName(), "onCreate");
        } catch (Exception e) {

        }

        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "startActivity");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "startActivity");
            // An activity of a class named MainActivity would log content type "MainActivity".
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, activity.getClass().getSimpleName());
            FirebaseAnalytics.getInstance(activity).logEvent("startActivity", bundle);
        } catch (Exception e) {

        }
    }

    public static void logUrlCopy(Context context, int category) {
        String listName = "none";

        // The numbering differs from logFavoriteAdd: here 1 is UrlList, 2 is HistoryList and 3 is
        // FavoriteList, and anything else is "none".
        if (category == 1) {
            listName = "UrlList";
        } else if (category == 2) {
            listName = "HistoryList";
        } else if (category == 3) {
            listName = "FavoriteList";
        }

        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "url_copy");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "url_copy");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, listName);
            FirebaseAnalytics.getInstance(context).logEvent("url_copy", bundle);
        } catch (Exception e) {

        }
    }

    public static void logUrlHistory(Context context, boolean remove) {
        String type = "add";

        // True logs "remove"; false keeps "add".
        if (remove) {
            type = "remove";
        }

        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "urlhistory");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "urlhistory");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
            FirebaseAnalytics.getInstance(context).logEvent("urlhistory", bundle);
        } catch (Exception e) {

        }
    }

    /**
     * false is logged as "web", true as "local".
     */
    public static void logVideoPlay(Context context, boolean isLocal) {
        String category = "web";

        if (isLocal) {
            category = "local";
        }

        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "videoPlay");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "videoPlay");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, category);
            FirebaseAnalytics.getInstance(context).logEvent("videoPlay", bundle);
        } catch (Exception e) {

        }
    }

    public static void logUrlReport(Context context, String url) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "urlReport");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "urlReport");
            // The caller's URL string is sent as the content type as it is, instead of a fixed
            // label.
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, url);
            FirebaseAnalytics.getInstance(context).logEvent("urlReport", bundle);
        } catch (Exception e) {

        }
    }

    /**
     * Shares the event name "loadVideo" with logUrlVideoLoad, so only the content type "local" or
     * "url" separates the two sources.
     */
    public static void logLocalVideoLoad(Context context) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "loadVideo");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "loadVideo");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "local");
            FirebaseAnalytics.getInstance(context).logEvent("loadVideo", bundle);
        } catch (Exception e) {

        }
    }

    public static void logUrlVideoLoad(Context context) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "loadVideo");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "loadVideo");
            // Same event, item id and item name as logLocalVideoLoad; only this "url" value
            // differs.
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "url");
            FirebaseAnalytics.getInstance(context).logEvent("loadVideo", bundle);
        } catch (Exception e) {

        }
    }
}
