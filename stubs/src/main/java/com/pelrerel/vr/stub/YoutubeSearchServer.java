// Stand-in for the YouTube Data API v3 search endpoint (GET <base>/search), which cannot be
// reached here. A local HTTP server answers it from the catalogue youtube_catalogue.tsv beside
// this class: every query word must appear in the title (case-insensitive), pages follow
// maxResults and pageToken, and the reply has the fields the app reads.
package com.pelrerel.vr.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class YoutubeSearchServer {

    private final HttpServer server;
    private final List<String[]> catalogue = new ArrayList<>();

    private YoutubeSearchServer() throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                YoutubeSearchServer.class.getResourceAsStream("youtube_catalogue.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                // videoId, title, channelTitle, publishedAt, thumbnailUrl
                if (!line.isEmpty() && !line.startsWith("#")) catalogue.add(line.split("\t"));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on a free local port. */
    public static YoutubeSearchServer start() throws IOException {
        YoutubeSearchServer s = new YoutubeSearchServer();
        s.server.start();
        return s;
    }

    /** The address to use as the API's base address, ending in "/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String body;
        try {
            if (!"/search".equals(exchange.getRequestURI().getPath())) {
                code = 404;
                body = error(code, "Not Found");
            } else {
                // Only q, maxResults and pageToken are read; key and part are ignored, while the
                // real API rejects a request that has no part or that lacks both a key and an
                // OAuth token.
                Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
                body = search(params);
                if (body == null) {
                    code = 400;
                    body = error(code, "Invalid value for pageToken or maxResults.");
                }
            }
        } catch (Exception e) {
            code = 500;
            body = error(code, String.valueOf(e));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** One page of the titles matching every word of q; null for a bad page token or size. */
    private String search(Map<String, String> params) throws Exception {
        String q = params.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim();
        List<String[]> found = new ArrayList<>();
        for (String[] item : catalogue) {
            // Every catalogue entry comes back as a video; the real API also returns channels and
            // playlists unless type=video is asked for.
            String title = item[1].toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : q.split("\\s+")) {
                if (!title.contains(word)) all = false;
            }
            if (all) found.add(item);
        }

        int size;
        int offset = 0;
        try {
            size = Integer.parseInt(params.getOrDefault("maxResults", "5"));
            String token = params.getOrDefault("pageToken", "");
            if (!token.isEmpty()) {
                // Page tokens here are P followed by an item offset, such as P5; the real API's
                // tokens are opaque strings.
                if (!token.startsWith("P")) return null;
                offset = Integer.parseInt(token.substring(1));
            }
        } catch (NumberFormatException e) {
            return null;
        }
        if (size < 0 || size > 50 || offset < 0 || offset > found.size()) return null;

        JSONObject reply = new JSONObject();
        reply.put("kind", "youtube#searchListResponse");
        int end = Math.min(offset + size, found.size());
        if (end < found.size()) reply.put("nextPageToken", "P" + end);
        if (offset > 0) reply.put("prevPageToken", "P" + Math.max(0, offset - size));
        reply.put("pageInfo", new JSONObject().put("totalResults", found.size()).put("resultsPerPage", size));

        JSONArray items = new JSONArray();
        for (String[] item : found.subList(offset, end)) {
            // Each snippet has an empty description and only a high thumbnail, where the real API
            // gives the video's description and default, medium and high thumbnails.
            JSONObject snippet = new JSONObject()
                    .put("publishedAt", item[3])
                    .put("title", item[1])
                    .put("description", "")
                    .put("channelTitle", item[2])
                    .put("liveBroadcastContent", "none")
                    .put("thumbnails", new JSONObject().put("high", new JSONObject()
                            .put("url", item[4]).put("width", 480).put("height", 360)));
            items.put(new JSONObject()
                    .put("kind", "youtube#searchResult")
                    .put("id", new JSONObject().put("kind", "youtube#video").put("videoId", item[0]))
                    .put("snippet", snippet));
        }
        reply.put("items", items);
        return reply.toString();
    }

    private static String error(int code, String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)).toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    private static Map<String, String> params(String rawQuery) throws Exception {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) return params;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }
}
