package com.pelrerel.vr.http.request;

import com.pelrerel.vr.data.VideoInfo;

import java.io.IOException;

/**
 * Resolves a YouTube page URL into the media its page names (read by PageVideoFinder), for the
 * YouTube branch of HttpVideoUrlParser.
 */
public class GetYoutube201811Url {
    private final String url;

    public GetYoutube201811Url(String url) {
        this.url = url;
    }

    public VideoInfo getVideoInfo() throws IOException {
        return PageVideoFinder.find(url);
    }
}
