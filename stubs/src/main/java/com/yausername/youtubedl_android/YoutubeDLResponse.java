/*
 * Stand-in for youtubedl-android (com.yausername.youtubedl_android), which needs a native Python
 * and the yt-dlp program. It runs nothing: "-j" describes the given URL as one direct format.
 */
package com.yausername.youtubedl_android;

public class YoutubeDLResponse {
    private final String out;

    public YoutubeDLResponse(String out) {
        this.out = out;
    }

    public String getOut() {
        return out;
    }
}
