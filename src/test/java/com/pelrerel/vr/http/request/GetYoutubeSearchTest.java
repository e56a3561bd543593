package com.pelrerel.vr.http.request;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pelrerel.vr.GlobalConfig;
import com.pelrerel.vr.http.RequestListener;
import com.pelrerel.vr.stub.YoutubeSearchServer;
import com.pelrerel.vr.youtube.data.YoutubeData;
import com.pelrerel.vr.youtube.data.YoutubeItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GetYoutubeSearchTest {

    @Test
    public void searchListsMatchingVideosAndItsPageTokenBringsTheNextPage() throws Exception {
        YoutubeSearchServer server = YoutubeSearchServer.start();
        String publicUrl = GlobalConfig.YOUTUBE_API_URL;
        GlobalConfig.YOUTUBE_API_URL = server.getBaseUrl();
        try {
            // 12 catalogue titles hold "360": ten on the first page, two on the next
            YoutubeData first = search("360", "");
            assertEquals(Arrays.asList("vid00000001", "vid00000002", "vid00000004", "vid00000005", "vid00000006",
                    "vid00000008", "vid00000010", "vid00000012", "vid00000013", "vid00000015"), ids(first));
            YoutubeItem newest = (YoutubeItem) first.getItems().get(0);
            assertEquals("360 Waterfall Close Up", newest.getTitle());
            assertEquals("https://example.com/thumbs/vid00000015.jpg", newest.getThumbnailUrl());
            assertTrue(first.getNextPageToken().length() > 0);

            YoutubeData next = search("360", first.getNextPageToken());
            assertEquals(Arrays.asList("vid00000016", "vid00000018"), ids(next));
            assertEquals("", next.getNextPageToken());
        } finally {
            GlobalConfig.YOUTUBE_API_URL = publicUrl;
            server.stop();
        }
    }

    /** Runs the search as the list screen does and waits for its result on the main looper. */
    private static YoutubeData search(String query, String pageToken) throws Exception {
        final YoutubeData[] result = new YoutubeData[1];
        new GetYoutubeSearch(RuntimeEnvironment.getApplication(), query, pageToken, "").execute2(
                new RequestListener<YoutubeData>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onError(String status, String msg, String response_body) {
                        throw new AssertionError(msg);
                    }

                    @Override
                    public void onSuccess(String actionKey, YoutubeData data) {
                        result[0] = data;
                    }
                });
        for (long end = System.currentTimeMillis() + 10000; result[0] == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertNotNull(result[0]);
        return result[0];
    }

    private static List<String> ids(YoutubeData data) {
        List<String> ids = new ArrayList<>();
        for (Object item : data.getItems()) {
            ids.add(((YoutubeItem) item).getVideoId());
        }
        Collections.sort(ids);
        return ids;
    }
}
