package com.pelrerel.vr.http.request;

import com.pelrerel.vr.data.VideoInfo;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves a Vimeo video (page, channel, group or player link) into the media its page names
 * (read by PageVideoFinder).
 */
public class GetVimeoUrl {
    private final String url;

    public GetVimeoUrl(String url) {
        this.url = url;
    }

    /** The video page URL of a Vimeo link, null for any other URL. */
    public static String resolveUrl(String pageUrl) {
        Matcher matcher = Pattern.compile("(?:^|//)(?:www\\.|player\\.)?vimeo\\.com/(?:video/|channels/[^/]+/|groups/[^/]+/videos/)?(\\d+)").matcher(pageUrl);
        if (matcher.find()) {
            return "https://vimeo.com/" + matcher.group(1);
        }
        return null;
    }

    public VideoInfo getVideoInfo() throws IOException {
        String page = resolveUrl(url);
        return page == null ? null : PageVideoFinder.find(page);
    }
}
