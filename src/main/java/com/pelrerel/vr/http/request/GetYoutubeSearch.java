package com.pelrerel.vr.http.request;

import android.content.Context;
import android.text.TextUtils;

import com.pelrerel.vr.GlobalConfig;
import com.pelrerel.vr.youtube.data.YoutubeData;
import com.pelrerel.vr.youtube.request.SetYoutubeRequest;

import java.net.URLEncoder;

/**
 * One page of a YouTube Data API v3 video search. An empty pageToken asks for the first page; the
 * reply's nextPageToken asks for the next one. filter holds extra search parameters
 * ("name=value&..."), added as given; empty adds none.
 */
public class GetYoutubeSearch extends SetYoutubeRequest {

    private static final int MAX_RESULTS = 10;

    Context context;
    String query;
    String pageToken;
    String filter;

    public GetYoutubeSearch(Context context, String query, String pageToken, String filter) {
        this.context = context;
        this.query = query;
        this.pageToken = pageToken;
        this.filter = filter;
    }

    @Override
    protected String getBaseUrl() {
        return GlobalConfig.YOUTUBE_API_URL;
    }

    @Override
    protected String getRequestUrl() {
        String url = getBaseUrl() + "search?part=snippet&type=video&maxResults=" + MAX_RESULTS
                + "&q=" + encode(query)
                + "&pageToken=" + encode(pageToken)
                + "&key=" + encode(GlobalConfig.YOUTUBE_API_KEY);
        if (!TextUtils.isEmpty(filter)) {
            url = url + "&" + filter;
        }
        return url;
    }

    @Override
    protected YoutubeData parseResponse(String response) {
        return new YoutubeData(response);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
