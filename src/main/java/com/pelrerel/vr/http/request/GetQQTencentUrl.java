package com.pelrerel.vr.http.request;

import com.pelrerel.vr.data.VideoInfo;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves a Tencent (v.qq.com) video page into the media the page names (read by PageVideoFinder).
 */
public class GetQQTencentUrl {
    private final String url;

    public GetQQTencentUrl(String url) {
        this.url = url;
    }

    /** The video id of a Tencent (v.qq.com) page URL, null for any other URL. */
    public static String extractVideoId(String pageUrl) {
        Matcher matcher = Pattern.compile("v\\.qq\\.com/x/(?:cover/[A-Za-z0-9]+/|page/)([A-Za-z0-9]+)\\.html").matcher(pageUrl);
        if (matcher.find()) {
            return matcher.group(1);
        }
        matcher = Pattern.compile("v\\.qq\\.com/\\S*[?&]vid=([A-Za-z0-9]+)").matcher(pageUrl);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    public VideoInfo fetchVideoInfo() throws IOException {
        return PageVideoFinder.find(url);
    }
}
