/*
 * Stand-in for youtubedl-android (com.yausername.youtubedl_android), which needs a native Python
 * and the yt-dlp program. It runs nothing: "-j" describes the given URL as one direct format.
 */
package com.yausername.youtubedl_android;

import java.util.ArrayList;
import java.util.List;

public class YoutubeDLRequest {
    private final String url;
    private final List<String> options = new ArrayList<>();

    public YoutubeDLRequest(String url) {
        this.url = url;
    }

    public YoutubeDLRequest addOption(String option) {
        options.add(option);
        return this;
    }

    public String getUrl() {
        return url;
    }

    public List<String> getOptions() {
        return options;
    }
}
