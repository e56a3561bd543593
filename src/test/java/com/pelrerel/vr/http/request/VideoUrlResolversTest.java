package com.pelrerel.vr.http.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelrerel.vr.data.VideoInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoUrlResolversTest {

    private HttpServer server;
    private String base;
    /**
     * One entry per request in arrival order: the Host header plus the path, a space, then the
     * Cookie header, or null when none came. The cookie test compares the whole list.
     */
    private final List<String> cookies = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back on the next line so base and every
        // redirect target use it.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Recorded before answering, so every redirect hop appears in the list, not just the
            // final request.
            cookies.add(exchange.getRequestHeaders().getFirst("Host") + path + " " + exchange.getRequestHeaders().getFirst("Cookie"));
            if (path.equals("/login")) {
                // sets a session cookie, then sends the client on to its own host and to another
                exchange.getResponseHeaders().add("Set-Cookie", "session=abc");
                exchange.getResponseHeaders().add("Location", "/away");
                // Length -1 sends the status with no body, as a redirect needs none.
                exchange.sendResponseHeaders(302, -1);
            } else if (path.equals("/away")) {
                // Same port but the host name localhost. A client that keeps cookies per host sees
                // a different host here and must not send session=abc.
                exchange.getResponseHeaders().add("Location", "http://localhost:" + server.getAddress().getPort() + "/media/final.mp4");
                exchange.sendResponseHeaders(302, -1);
            } else if (path.equals("/short")) {
                // relative location, then an absolute one
                exchange.getResponseHeaders().add("Location", "/hop");
                exchange.sendResponseHeaders(302, -1);
            } else if (path.equals("/hop")) {
                exchange.getResponseHeaders().add("Location", base + "/media/final.mp4");
                exchange.sendResponseHeaders(301, -1);
            } else {
                // The og:image and source src are relative, so the resolver must join them to the
                // page's address. The title tag differs from og:title, which the test expects to
                // win.
                byte[] body = ("<html><head><title>tab title</title>"
                        + "<meta property=\"og:title\" content=\"A clip\">"
                        + "<meta property=\"og:image\" content=\"/img/clip.jpg\"></head>"
                        + "<body><video controls><source src=\"/media/clip.m3u8\" type=\"application/x-mpegURL\">"
                        + "</video></body></html>").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void redirectResolverEndsAtTheLastRedirectsTarget() throws Exception {
        // /short answers 302 to /hop, which answers 301 to base plus /media/final.mp4. The
        // resolved URL is that last target, not the page asked for.
        VideoInfo info = new GetRedirectUrl(base + "/short").fetchVideoInfo();

        assertEquals(base + "/media/final.mp4", info.getUrl());
    }

    @Test
    public void redirectResolverSendsACookieBackOnlyToTheHostThatSetIt() throws Exception {
        String port = ":" + server.getAddress().getPort();
        VideoInfo info = new GetRedirectUrl(base + "/login").fetchVideoInfo();

        assertEquals("http://localhost" + port + "/media/final.mp4", info.getUrl());
        // Three requests in order: /login arrives with no cookie, /away on the same host carries
        // session=abc set by the 302, and final.mp4 on localhost again carries none.
        assertEquals(Arrays.asList("127.0.0.1" + port + "/login null", "127.0.0.1" + port + "/away session=abc",
                "localhost" + port + "/media/final.mp4 null"), cookies);
    }

    @Test
    public void pageResolverFindsTheMediaTitleAndThumbnailThePageNames() throws Exception {
        // Any path other than the redirect ones returns the HTML page, so /v/123 serves only as a
        // page address here.
        VideoInfo info = new GetNaverUrl(base + "/v/123").fetchVideoInfo();

        // Both relative links come back joined to base. The title comes from og:title, not from
        // the title tag.
        assertEquals(base + "/media/clip.m3u8", info.getUrl());
        assertEquals("A clip", info.getTitle());
        assertEquals(base + "/img/clip.jpg", info.getThumbnail());
    }

    @Test
    public void eachResolverKnowsOnlyItsOwnSitesVideoUrls() {
        String youtube = "https://www.youtube.com/watch?v=abc";
        // A player.vimeo.com embed link maps to the plain vimeo.com page for the same id, while a
        // YouTube link gives null.
        assertEquals("https://vimeo.com/123456", GetVimeoUrl.resolveUrl("https://player.vimeo.com/video/123456"));
        assertNull(GetVimeoUrl.resolveUrl(youtube));
        assertEquals("abc", GetYoutubeUrl.extractVideoId(youtube));
        // A /live/ path yields the id before the query string, dropping the si parameter.
        assertEquals("Xk3liveA1", GetYoutubeUrl.extractVideoId("https://www.youtube.com/live/Xk3liveA1?si=share"));
        assertEquals("oliv3r", GetYoutubeUrl.extractVideoId("https://www.youtube.com/watch?v=oliv3r"));
        assertEquals("XNDc2MzQ2NjQ0OA==", GetYoukuUrl.extractVideoId("https://v.youku.com/v_show/id_XNDc2MzQ2NjQ0OA==.html"));
        // Youku and Tudou links are told apart: each resolver returns null for the other site's
        // link.
        assertNull(GetYoukuUrl.extractVideoId("https://video.tudou.com/v/XMzk4NjA1.html"));
        assertEquals("XMzk4NjA1", GetTudouUrl.extractVideoId("https://video.tudou.com/v/XMzk4NjA1.html"));
        assertNull(GetTudouUrl.extractVideoId("https://v.youku.com/v_show/id_XNDc2.html"));
        assertEquals("w0012abc", GetQQTencentUrl.extractVideoId("https://v.qq.com/x/cover/mzc00200abc/w0012abc.html"));
        assertNull(GetQQTencentUrl.extractVideoId(youtube));
        assertEquals("x7tgad0", GetDailymotionUrl.extractVideoId("https://www.dailymotion.com/video/x7tgad0"));
        assertNull(GetDailymotionUrl.extractVideoId(youtube));
        // Naver TV is tried before Naver Sports, so it must leave sports URLs alone
        assertEquals("1234567", GetNaverUrl.extractVideoId("https://tv.naver.com/v/1234567"));
        assertNull(GetNaverUrl.extractVideoId("https://m.sports.naver.com/video/7654321"));
        assertEquals("7654321", GetNaverSportUrl.extractVideoId("https://m.sports.naver.com/video/7654321"));
        assertNull(GetNaverSportUrl.extractVideoId("https://tv.naver.com/v/1234567"));
        // OpenLoad ids are found after both /f/ and /embed/, with or without a trailing file name.
        assertEquals("AbC-12", GetOpenLoadUrl.extractVideoId("https://openload.co/f/AbC-12/clip.mp4"));
        assertEquals("AbC-12", GetOpenLoadUrl.extractVideoId("https://openload.co/embed/AbC-12/"));
        assertNull(GetOpenLoadUrl.extractVideoId(youtube));
    }
}
