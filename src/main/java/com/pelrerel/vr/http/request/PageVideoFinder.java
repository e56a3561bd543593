package com.pelrerel.vr.http.request;

import android.text.TextUtils;

import com.pelrerel.vr.data.VideoInfo;
import com.pelrerel.vr.http.OkClientHttp;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mun.common.manager.LogManager;

import okhttp3.Request;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * The one way the site resolvers read a video page: fetches it and takes the media it names
 * (og:video, a video element's source, else the first .mp4 / .m3u8 URL in the page text), with
 * og:title or the page title and og:image.
 */
class PageVideoFinder {

    private static final Pattern MEDIA_URL =
            Pattern.compile("https?://[^\\s\"'<>]+?\\.(?:mp4|m3u8)(?:\\?[^\\s\"'<>]*)?(?=[\\s\"'<>]|$)");

    /**
     * Returns null when the page does not answer 2xx or names no media.
     */
    static VideoInfo find(String pageUrl) throws IOException {
        Request request = new Request.Builder().url(pageUrl).get().build();

        try (Response response = OkClientHttp.getSharedClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                LogManager.log("mun", "page " + response.code() + " : " + pageUrl);
                return null;
            }
            String html = response.body().string();
            return parse(html, response.request().url().toString());
        }
    }

    private static VideoInfo parse(String html, String baseUrl) {
        Document doc = Jsoup.parse(html, baseUrl);

        String media = null;
        String type = meta(doc, "og:video:type");
        // An og:video that is itself a player page (html or flash) is not the media.
        if (type == null || !(type.startsWith("text/") || type.contains("flash"))) {
            for (String name : new String[]{"og:video:secure_url", "og:video:url", "og:video"}) {
                media = metaUrl(doc, name);
                if (media != null) break;
            }
        }

        if (media == null) {
            Element source = doc.selectFirst("video[src], video source[src]");
            if (source != null && !TextUtils.isEmpty(source.absUrl("src"))) {
                media = source.absUrl("src");
            }
        }

        if (media == null) {
            // Scripts often carry the URL JSON-escaped ("https:\/\/...").
            Matcher matcher = MEDIA_URL.matcher(html.replace("\\/", "/"));
            if (matcher.find()) {
                media = matcher.group();
            }
        }

        if (media == null) {
            return null;
        }

        VideoInfo info = new VideoInfo(media);
        String title = meta(doc, "og:title");
        info.setTitle(title != null ? title : doc.title());
        info.setThumbnail(metaUrl(doc, "og:image"));
        return info;
    }

    /** The content of a meta tag by property (or name), null when absent or empty. */
    private static String meta(Document doc, String property) {
        Element tag = metaTag(doc, property);
        return tag == null ? null : tag.attr("content");
    }

    /** Like meta, with a relative URL made absolute against the page. */
    private static String metaUrl(Document doc, String property) {
        Element tag = metaTag(doc, property);
        if (tag == null) {
            return null;
        }
        String url = tag.absUrl("content");
        return TextUtils.isEmpty(url) ? tag.attr("content") : url;
    }

    private static Element metaTag(Document doc, String property) {
        Element tag = doc.selectFirst("meta[property=\"" + property + "\"], meta[name=\"" + property + "\"]");
        return tag == null || TextUtils.isEmpty(tag.attr("content")) ? null : tag;
    }
}
