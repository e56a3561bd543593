/*
 * Stand-in for youtubedl-android (com.yausername.youtubedl_android), which needs a native Python
 * and the yt-dlp program. It runs nothing: "-j" describes the given URL as one direct format.
 */
package com.yausername.youtubedl_android;

import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class YoutubeDL {
    private static final YoutubeDL instance = new YoutubeDL();

    public enum UpdateChannel { STABLE, NIGHTLY, MASTER }

    public static YoutubeDL getInstance() {
        return instance;
    }

    public void init(Context context) {
    }

    public void updateYoutubeDL(Context context, UpdateChannel channel) {
    }

    public YoutubeDLResponse execute(YoutubeDLRequest request) {
        // Without -j nothing runs and the output is empty; the library would run yt-dlp with these
        // options.
        if (!request.getOptions().contains("-j")) {
            return new YoutubeDLResponse("");
        }
        Uri uri = Uri.parse(request.getUrl());
        JsonObject format = new JsonObject();
        format.addProperty("format_id", "0");
        format.addProperty("url", request.getUrl());
        format.addProperty("protocol", uri.getScheme());
        format.addProperty("vcodec", "unknown");
        format.addProperty("acodec", "none");
        JsonArray formats = new JsonArray();
        formats.add(format);
        JsonObject info = new JsonObject();
        info.addProperty("extractor", "generic");
        info.addProperty("title", uri.getLastPathSegment() != null ? uri.getLastPathSegment() : request.getUrl());
        info.add("formats", formats);
        return new YoutubeDLResponse(info.toString());
    }
}
