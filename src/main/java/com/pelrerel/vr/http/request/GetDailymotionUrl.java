package com.pelrerel.vr.http.request;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Recognises Dailymotion video URLs; HttpVideoUrlParser hands them to the player as they are.
 */
public class GetDailymotionUrl {

    /** The video id of a Dailymotion page, embed or dai.ly URL, null for any other URL. */
    public static String extractVideoId(String pageUrl) {
        Matcher matcher = Pattern.compile("(?:dailymotion\\.com/(?:embed/)?video/|dai\\.ly/)([A-Za-z0-9]+)").matcher(pageUrl);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }
}
