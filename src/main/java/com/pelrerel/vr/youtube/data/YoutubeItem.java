/*
 * Builds one search result from a JSON item: the video id from the nested "id" object, then title,
 * description, channel fields, the high thumbnail URL and the publish time from "snippet". The
 * string and JSONObject constructors follow the same steps, and the no-argument one serves
 * BaseData.CREATOR. Parse failures are printed and swallowed, so a partly filled item is still
 * returned.
 */
package com.pelrerel.vr.youtube.data;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class YoutubeItem extends BaseData {

    int position;
    String videoId;
    String publishedAt;
    long publishedTime;
    String title;
    String description;
    String thumbnailUrl;
    String channelId;
    String channelTitle;
    String liveBroadcastContent;
    JSONObject json;


    public long getPublishedTime() {
        return publishedTime;
    }

    public int getPosition() {
        return position;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getTitle() {
        return title;
    }

    public String   getVideoId() {
        return videoId;
    }

    public YoutubeItem(String resultString) {
        try {
            json = new JSONObject(resultString);

            videoId = json.getJSONObject("id").optString("videoId");

            // Without a video id the snippet is skipped: the other fields stay null and
            // publishedTime stays 0, which sorts the item last under YoutubeSort.NEWEST_FIRST.
            if (TextUtils.isEmpty(videoId)) return;

            parseSnippet();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public YoutubeItem(JSONObject jo ) {
        try {
            json = jo;

            videoId = json.getJSONObject("id").optString("videoId");

            if (TextUtils.isEmpty(videoId)) return;

            parseSnippet();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseSnippet() {
        try {
            // A missing snippet throws here and leaves all snippet fields unset.
            JSONObject o = json.getJSONObject("snippet");

            publishedAt = o.optString("publishedAt");

            // A trailing 'Z' is rewritten as the +0000 offset so the pattern can parse it
            try {
                // The pattern takes milliseconds: "...05.000Z" parses here, and "...05Z" in the
                // catch below. A missing date throws there too and publishedTime stays 0.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                String d1 = publishedAt.replaceAll("Z$", "+0000");
                Date d2 = format.parse(d1);
                publishedTime = d2.getTime() ;

            } catch(ParseException e) {
                try {
                    publishedTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(publishedAt.replaceAll("Z$", "+0000")).getTime();
                } catch (ParseException e2) {
                }
            }

            title = o.optString("title");
            description = o.optString("description");
            channelId = o.optString("channelId");
            channelTitle = o.optString("channelTitle");
            liveBroadcastContent = o.optString("liveBroadcastContent");
            // Each getJSONObject throws if thumbnails or high is absent; the fields assigned above
            // are kept and only thumbnailUrl stays null.
            thumbnailUrl = o.getJSONObject("thumbnails").getJSONObject("high").optString("url");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Required by BaseData.CREATOR, which looks up a zero-parameter constructor.
     */
    public YoutubeItem() {
        super();
    }
}
