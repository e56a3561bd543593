package com.pelrerel.vr.http.request;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An OpenLoad file, by id: ParserWebviewFragment loads its embed page instead of the file page.
 */
public class GetOpenLoadUrl {
    private final String videoId;

    public GetOpenLoadUrl(String id) {
        this.videoId = id;
    }

    /** The file id of an OpenLoad file (/f/ID/name) or embed (/embed/ID) link, null for any other URL. */
    public static String extractVideoId(String url) {
        Matcher matcher = Pattern.compile("openload\\.co/(?:f|embed)/([A-Za-z0-9_-]+)").matcher(url);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    public String getEmbedUrl() {
        return "https://openload.co/embed/" + videoId + "/";
    }
}
