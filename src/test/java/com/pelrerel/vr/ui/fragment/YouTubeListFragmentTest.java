package com.pelrerel.vr.ui.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrerel.vr.GlobalConfig;
import com.pelrerel.vr.R;
import com.pelrerel.vr.stub.YoutubeSearchServer;
import com.pelrerel.vr.ui.HttpListActivity;
import com.pelrerel.vr.ui.HttpListActivityTest;
import com.pelrerel.vr.ui.ParserWebviewActivity;
import com.pelrerel.vr.ui.VideoPlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YouTubeListFragmentTest {

    private YoutubeSearchServer server;
    private String publicUrl;

    @Before
    public void startServer() throws Exception {
        server = YoutubeSearchServer.start();
        publicUrl = GlobalConfig.YOUTUBE_API_URL;
        GlobalConfig.YOUTUBE_API_URL = server.getBaseUrl();
    }

    @After
    public void stopServer() {
        GlobalConfig.YOUTUBE_API_URL = publicUrl;
        server.stop();
    }

    @Test
    public void tabListsDefaultSearchScrollLoadsNextPageTapPlaysLongPressSharesMOpensFinder() throws Exception {
        HttpListActivity http = HttpListActivityTest.openFromMain();
        RecyclerView grid = http.findViewById(R.id.y0);
        waitForCount(grid, 10);
        for (int i = 0; i < grid.getChildCount(); i++) {
            String title = ((TextView) grid.getChildAt(i).findViewById(R.id.c2)).getText().toString();
            assertTrue(title, title.contains("Dance Choreography"));
        }

        grid.scrollBy(0, 100000);
        waitForCount(grid, 12);

        grid.scrollToPosition(0);
        shadowOf(getMainLooper()).idle();
        RecyclerView.ViewHolder first = grid.findViewHolderForAdapterPosition(0);
        first.itemView.findViewById(R.id.x0).performClick();
        Intent play = shadowOf(http).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=vid00000022", play.getDataString());
        assertEquals("K-Pop Dance Choreography Mirrored", play.getStringExtra("title"));

        first.itemView.findViewById(R.id.x0).performLongClick();
        Intent share = shadowOf(http).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://www.youtube.com/watch?v=vid00000022", share.getStringExtra(Intent.EXTRA_TEXT));

        http.findViewById(R.id.m).performClick();
        assertEquals(ParserWebviewActivity.class.getName(), shadowOf(http).getNextStartedActivity().getComponent().getClassName());
    }

    private static void waitForCount(RecyclerView grid, int count) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; grid.getAdapter().getItemCount() < count && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(count, grid.getAdapter().getItemCount());
    }
}
