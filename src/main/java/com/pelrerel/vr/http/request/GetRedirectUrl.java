package com.pelrerel.vr.http.request;

import com.pelrerel.vr.data.VideoInfo;
import com.pelrerel.vr.http.OkClientHttp;

import java.io.IOException;

import mun.common.manager.LogManager;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Follows a URL's redirects hop by hop, keeping the cookies they set, and gives the URL they end
 * at (HttpVideoUrlParser's resolver for URLs no site resolver knows).
 */
public class GetRedirectUrl {
    private static final int MAX_HOPS = 10;

    private final String url;

    public GetRedirectUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the final URL whatever its status, or null when the redirects go on past MAX_HOPS
     * or name no valid location.
     */
    public VideoInfo fetchVideoInfo() throws IOException {
        OkHttpClient client = new OkClientHttp().newCookieClient(60);
        HttpUrl current = HttpUrl.get(url);

        for (int hop = 0; hop <= MAX_HOPS; hop++) {
            Request request = new Request.Builder().url(current).get().build();
            try (Response response = client.newCall(request).execute()) {
                String location = response.header("Location");
                if (!response.isRedirect() || location == null) {
                    return new VideoInfo(current.toString());
                }
                LogManager.log("mun", "redirect " + response.code() + " : " + location);
                current = current.resolve(location);
                if (current == null) {
                    return null;
                }
            }
        }
        return null;
    }
}
