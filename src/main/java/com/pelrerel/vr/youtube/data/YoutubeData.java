package com.pelrerel.vr.youtube.data;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class YoutubeData  extends BaseData {

    int errorCode = 1;
    String errorMessage = "";
    JSONObject json;

    ArrayList items = new ArrayList();

    String nextPageToken = "";
    String prevPageToken = "";
    String regionCode;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public ArrayList getItems() {
        return items;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    /**
     * errorCode stays 1, the success value checked by SetYoutubeRequest, unless an "error" object
     * is present or the reply cannot be parsed (an empty reply from a failed request included),
     * which gives -1.
     */
    public YoutubeData(String resultString) {
        try {
            json = new JSONObject(resultString);

            if ( !json.isNull("error")) {
                errorMessage = json.getJSONObject("error").optString("message");
                errorCode = json.getJSONObject("error").optInt("code", 1);
            }
            else {
                nextPageToken = json.optString("nextPageToken");
                prevPageToken = json.optString("prevPageToken");
                regionCode = json.optString("regionCode");
                items.clear();

                // getJSONArray throws when "items" is absent. The catch below then leaves items
                // empty and marks the reply failed.
                JSONArray ja = json.getJSONArray("items");
                for ( int i = 0; i < ja.length(); i ++) {
                    YoutubeItem o = new YoutubeItem(ja.getJSONObject(i));
                    items.add(o);
                }

                // Items whose date could not be parsed have publishedTime 0, so they sort last.
                Collections.sort(items, YoutubeSort.NEWEST_FIRST);

            }
        } catch (Exception e) {
            e.printStackTrace();
            errorCode = -1;
            errorMessage = e.toString();
        }
    }



}
