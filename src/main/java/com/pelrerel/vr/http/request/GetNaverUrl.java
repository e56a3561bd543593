package com.pelrerel.vr.http.request;

import com.pelrerel.vr.data.VideoInfo;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves a Naver TV video page into the media the page names (read by PageVideoFinder).
 */
public class GetNaverUrl {
    private final String url;

    public GetNaverUrl(String url) {
        this.url = url;
    }

    /** The video id of a Naver TV page URL, null for any other URL. */
    public static String extractVideoId(String pageUrl) {
        Matcher matcher = Pattern.compile("tv\\.naver\\.com/(?:v|embed)/(\\d+)").matcher(pageUrl);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    public VideoInfo fetchVideoInfo() throws IOException {
        return PageVideoFinder.find(url);
    }
}
