package com.pelrerel.vr.http.request;

import com.pelrerel.vr.data.VideoInfo;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves a Youku video page into the media the page names (read by PageVideoFinder).
 */
public class GetYoukuUrl {
    private final String url;

    public GetYoukuUrl(String url) {
        this.url = url;
    }

    /** The video id of a Youku page URL, null for any other URL. */
    public static String extractVideoId(String pageUrl) {
        Matcher matcher = Pattern.compile("youku\\.com/(?:v_show/id_|embed/)([A-Za-z0-9=_-]+)").matcher(pageUrl);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    public VideoInfo getVideoInfo() throws IOException {
        return PageVideoFinder.find(url);
    }
}
