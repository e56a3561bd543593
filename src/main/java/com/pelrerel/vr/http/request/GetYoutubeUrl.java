/*
 * Turns a YouTube page URL into one playable VideoInfo. The constructor pulls the video id out of
 * the page URL and points the request at the get_video_info endpoint, which buildUrl hands to
 * SetRequest. parseResult reads the form-encoded reply through parseQueryParams. That method
 * gathers title and thumbnail, then either splits the stream map with parseStreamMap, where
 * chooseByItag maps each stream's itag to a quality, or wraps the HLS address. Of the entries
 * found, parseResult picks one MP4 stream and prefers a short list of itags.
 */
package com.pelrerel.vr.http.request;

import android.net.Uri;
import android.text.TextUtils;

import com.pelrerel.vr.data.VideoInfo;
import com.pelrerel.vr.http.SetRequest;

import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mun.common.manager.LogManager;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

public class GetYoutubeUrl extends SetRequest<VideoInfo> {
    String requestUrl;
    URL url;

    public GetYoutubeUrl(String url) {
        this.requestUrl = url;
        try {
            this.url = new URL(requestUrl);
        } catch (Exception e) {
        }

        // Construction fails with an unchecked exception when no id can be read, so an instance
        // always carries a video id in its request URL.
        String videoId = extractVideoId(this.requestUrl);
        if (videoId == null) {
            throw new RuntimeException("unknown url");
        }
        // From here requestUrl holds the info endpoint, not the page URL, and buildUrl returns it.
        this.requestUrl = String.format("http://www.youtube.com/get_video_info?video_id=%s&el=detail&ps=default&eurl=", videoId);
    }

    // youtube.com / youtu.be 주소에서 video id 를 뽑아낸다. 해당 주소가 아니면 null
    public static String extractVideoId(String ytUrl) {
        Matcher matcher = null;
        // Both host checks are plain substring searches anywhere in the string, not only in the
        // host part. Only when both fail does the method skip the patterns and return null.
        Pattern pattern = Pattern.compile("youtube.com");
        matcher = pattern.matcher(ytUrl.toString());
        boolean isyoutube = matcher.find();

        pattern = Pattern.compile("youtu.be");
        matcher = pattern.matcher(ytUrl.toString());
        boolean isyoutube2 = matcher.find();

        if (isyoutube || isyoutube2) {
            pattern = Pattern.compile("live/([^?&/]*)");
            matcher = pattern.matcher(ytUrl.toString());
            if (matcher.find()) {
                return matcher.group(1);
            }

            pattern = Pattern.compile("live\\?.*v=([^&]*)");
            matcher = pattern.matcher(ytUrl.toString());
            if (matcher.find()) {
                return matcher.group(1);
            }

            pattern = Pattern.compile("watch?.*v=([^&]*)");
            matcher = pattern.matcher(ytUrl.toString());
            if (matcher.find()) {
                return matcher.group(1);
            }

            pattern = Pattern.compile("watch?v=([^&]*)");
            matcher = pattern.matcher(ytUrl.toString());
            if (matcher.find()) {
                return matcher.group(1);
            }

            pattern = Pattern.compile("/v/([^&]*)");
            matcher = pattern.matcher(ytUrl.toString());
            if (matcher.find()) {
                return matcher.group(1);
            }

            pattern = Pattern.compile("\\.be/([^&]*)");
            matcher = pattern.matcher(ytUrl.toString());
            if (matcher.find()) {
                return matcher.group(1);
            }

            // This is the last pattern for youtube.com addresses. It returns everything after
            // .com/ up to the first &.
            pattern = Pattern.compile("\\.com/([^&]*)");
            matcher = pattern.matcher(ytUrl.toString());
            if (matcher.find()) {
                return matcher.group(1);
            }
        }

        // Also reached when a YouTube address matched none of the patterns.
        return null;

    }

    @Override
    public String getJsonString() {

        // The request body is an empty JSON object, {}. The video id travels only in the query
        // string of the URL from buildUrl.
        return new JSONObject().toString();
    }

    @Override
    public String buildUrl() {
        return requestUrl;
    }

    /**
     * Returns null for a null URL and otherwise a VideoInfo tagged with the given quality. Through
     * chooseByItag, a missing address therefore adds no entry to the stream list.
     */
    private VideoInfo createVideoInfo(VideoInfo.VideoQuality v, String url) {
        LogManager.log("mun", "addVideo :" + url);
        VideoInfo vi = new VideoInfo(url);
        if (url != null) {
            vi.setQuality(v);
            return vi;
        }
        return null;
    }

    /**
     * Several itags share a quality; for example 18, 34 and 43 all give p360. An itag not listed
     * returns null, so parseStreamMap drops that stream.
     */
    private VideoInfo chooseByItag(Integer itag, String urlString) {
        switch (itag) {
            case 5:
                return createVideoInfo(VideoInfo.VideoQuality.p224, urlString);

            case 6:
                return createVideoInfo(VideoInfo.VideoQuality.p270, urlString);

            case 18:
                return createVideoInfo(VideoInfo.VideoQuality.p360, urlString);

            case 34:
                return createVideoInfo(VideoInfo.VideoQuality.p360, urlString);

            case 35:
                return createVideoInfo(VideoInfo.VideoQuality.p480, urlString);

            case 38:
                return createVideoInfo(VideoInfo.VideoQuality.p1080, urlString);

            case 17:
                return createVideoInfo(VideoInfo.VideoQuality.p224, urlString);

            case 16:
                return createVideoInfo(VideoInfo.VideoQuality.p270, urlString);

            case 22:
                return createVideoInfo(VideoInfo.VideoQuality.p720, urlString);

            case 37:
                return createVideoInfo(VideoInfo.VideoQuality.p1080, urlString);

            case 43:
                return createVideoInfo(VideoInfo.VideoQuality.p360, urlString);

            case 44:
                return createVideoInfo(VideoInfo.VideoQuality.p480, urlString);

            case 45:
                return createVideoInfo(VideoInfo.VideoQuality.p720, urlString);

            case 46:
                return createVideoInfo(VideoInfo.VideoQuality.p1080, urlString);

            default:
                return null;
        }
    }

    // Real Url 뽑아내는 Routine
    public ArrayList parseStreamMap(String urlEncodedFmtStreamMap) {
        // Each chunk between url= markers is handled as one stream address. A chunk that fails a
        // step ends with itag -1 and is skipped, and the rest of the list is still read.
        ArrayList videos = new ArrayList();
        try {

            for (String url : urlEncodedFmtStreamMap.split("url=")) {

                LogManager.log("mun", "video 0url :" + url);

                // Turns Java-style escape sequences into the characters they stand for, so query
                // separators are real characters before the URL is parsed.
                url = StringEscapeUtils.unescapeJava(url);

                LogManager.log("mun", "video 0url :" + url);

                LogManager.log("mun", "video 1url :" + url);

                try {
                    url = url.split(";")[0];
                } catch (Exception e) {

                }


                try {
                    url = url.split(",type=")[0];
                } catch (Exception e) {

                }

                try {
                    url = url.split(",itag=")[0];
                } catch (Exception e) {

                }

                LogManager.log("mun", "video 2url :" + url);

                try {
                    Uri originUri = Uri.parse(url);

                    // The URL is rebuilt from scheme, host, path and query. getQueryParameter
                    // returns decoded values, which are encoded again as they are appended. A
                    // repeated parameter keeps only its first value, and any fragment is dropped.
                    String resultUrl = originUri.getScheme() + "://" + originUri.getHost() + originUri.getPath();
                    // k counts appended parameters, so ? goes before the first one and & before
                    // each later one.
                    int k = 0;
                    for (String paramName : originUri.getQueryParameterNames()) {

                        String param = originUri.getQueryParameter(paramName);

                        if (k == 0) {
                            resultUrl = resultUrl + "?";
                        } else {
                            resultUrl = resultUrl + "&";
                        }
                        resultUrl = resultUrl + paramName + "=" + Uri.encode(param);
                        k++;
                    }

                    // Only reached when the rebuild succeeded. If Uri handling throws, the catch
                    // below leaves url in its trimmed form from above.
                    url = resultUrl;

                    try {
                        LogManager.log("mun", "video 3url :" + url);
                    } catch (Exception e) {
                    }

                } catch (Exception e) {

                }

                // -1 marks a stream without a readable itag. A missing itag parameter makes
                // Integer.decode throw, so the value stays -1. Example: itag=22 decodes to 22,
                // which chooseByItag maps to p720.
                int itag = -1;
                try {
                    Uri uri = Uri.parse(url);
                    String itagString = uri.getQueryParameter("itag");
                    itag = Integer.decode(itagString);

                } catch (Exception e) {
                }

                // Zero and negative itags are skipped, and so are itags that chooseByItag does not
                // list.
                if (itag > 0) {
                    VideoInfo vi = chooseByItag(itag, url);
                    if (vi != null) videos.add(vi);
                }
            }
        } catch (Exception e) {
        }
        // An exception outside the per-chunk guards, such as a null argument failing at the first
        // split, still returns the streams gathered so far, possibly an empty list.
        return videos;
    }

    /**
     * url must be an address whose query string is the info reply, because Uri does the form
     * decoding of each value. The result is the stream list when url_encoded_fmt_stream_map is
     * present, otherwise a one-item list holding the HLS address, otherwise null.
     */
    public ArrayList parseQueryParams(String url) {

        Uri uri = Uri.parse(url);

        String streamMap = "";
        String hlsUrl = "";

        // Collects the title and thumbnail that are copied onto the stream entries. In the HLS
        // case this same object is the returned entry.
        VideoInfo info = new VideoInfo("");

        for (String paramName : uri.getQueryParameterNames()) {

            String param = uri.getQueryParameter(paramName);

            LogManager.log("mun", paramName + " ||| " + param);

            if ("url_encoded_fmt_stream_map".equals(paramName)) {
                if (!TextUtils.isEmpty(param)) {
                    streamMap = param;
                }

            } else if ("hlsvp".equals(paramName)) {
                if (!TextUtils.isEmpty(param)) {
                    hlsUrl = param;
                }
            } else if ("title".equals(paramName)) {
                if (!TextUtils.isEmpty(param)) {
                    info.setTitle(param);
                }
            } else if ("thumbnail_url".equals(paramName)) {
                // All six thumbnail keys write the same field, so the one visited last in the
                // parameter loop is kept.
                if (!TextUtils.isEmpty(param)) {
                    info.setThumbnailUrl(param);
                }
            } else if ("iurlhq".equals(paramName)) {
                if (!TextUtils.isEmpty(param)) {
                    info.setThumbnailUrl(param);
                }
            } else if ("iurlmaxres".equals(paramName)) {
                if (!TextUtils.isEmpty(param)) {
                    info.setThumbnailUrl(param);
                }
            } else if ("iurlmq".equals(paramName)) {
                if (!TextUtils.isEmpty(param)) {
                    info.setThumbnailUrl(param);
                }
            } else if ("iurlsd".equals(paramName)) {
                if (!TextUtils.isEmpty(param)) {
                    info.setThumbnailUrl(param);
                }
            } else if ("iurlhq720".equals(paramName)) {
                if (!TextUtils.isEmpty(param)) {
                    info.setThumbnailUrl(param);
                }
            }
        }


        // The stream map wins over hlsvp when both are present. An empty stream list is still
        // returned as it is, and hlsvp then goes unused.
        if (!TextUtils.isEmpty(streamMap)) {
            try {
                // Decoded once more with UTF-8, on top of the decoding getQueryParameter has
                // already done.
                streamMap = URLDecoder.decode(streamMap, "UTF-8");
                ArrayList videos = parseStreamMap(streamMap);
                for (Object o : videos) {
                    VideoInfo vi = (VideoInfo) o;
                    vi.setTitle(info.getTitle());
                    vi.setThumbnailUrl(info.getThumbnailUrl());
                }
                return videos;
            } catch (Exception e) {

            }
        } else if (!TextUtils.isEmpty(hlsUrl)) {
            try {
                hlsUrl = URLDecoder.decode(hlsUrl, "UTF-8");

                ArrayList videos = new ArrayList();

                info.setHlsUrl(hlsUrl);
                videos.add(info);
                return videos;

            } catch (Exception e) {

            }
        }

        // Reached when neither source is present or when decoding threw.
        return null;
    }

    /**
     * Picks the first MP4 entry whose itag is 22, 45, 35 or 44. Failing that it takes the last MP4
     * entry, then the first entry in the list. It returns null when parsing yields no entries or
     * throws.
     */
    @Override
    public VideoInfo parseResult(String response) {

        VideoInfo vMedium = null;

        try {

            // The placeholder host only lets Uri read the response as a query string. It is never
            // contacted.
            ArrayList videos = parseQueryParams("http://test.com?" + response);

            if (videos != null && videos.size() > 0) {

                VideoInfo lastMp4 = null;
                for (Iterator i = videos.iterator(); i.hasNext(); ) {
                    VideoInfo vi = (VideoInfo) i.next();
                    try {
                        Uri uri = Uri.parse(vi.getUrl());
                        String itag = uri.getQueryParameter("itag");
                        String mime = uri.getQueryParameter("mime");

                        // Accepts the mime value in its escaped or plain spelling. Non-MP4 entries
                        // jump straight to the next one through continue.
                        if (!TextUtils.isEmpty(mime) &&
                                ("video%2Fmp4".equals(mime) || "video/mp4".equals(mime))
                                ) {
                            try {
                                if (!TextUtils.isEmpty(itag) && ("22".equals(itag)
                                        || "45".equals(itag)
                                        || "35".equals(itag)
                                        || "44".equals(itag)
                                ))

                                {
                                    vMedium = vi;
                                    break;
                                }
                            } catch (Exception e) {
                            }
                        } else {
                            continue;
                        }
                        // Reached only for MP4 entries without a preferred itag. Each one
                        // overwrites the one before, so lastMp4 ends up as the last such entry.
                        lastMp4 = vi;
                    } catch (Exception e) {

                    }
                }

                // Example: entries (mp4, itag 18), (webm, itag 43), (mp4, itag 22) give the itag
                // 22 entry. Without that entry, the itag 18 entry comes back as lastMp4.
                if (vMedium == null) {
                    if (lastMp4 != null) {
                        return lastMp4;
                    }
                }

                // With no MP4 entry at all, index 0 is returned. An entry whose URL carries no
                // video/mp4 mime, such as the HLS-only entry, can only come back through this
                // step.
                if (vMedium == null) {
                    vMedium = (VideoInfo) videos.get(0);
                }

                return vMedium;

            }

        } catch (Exception e) {

        }

        return null;
    }
}
