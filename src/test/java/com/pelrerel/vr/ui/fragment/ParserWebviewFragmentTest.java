/*
 * Drives ParserWebviewActivity from a plain-text share of a page URL through to the start of
 * VideoPlayActivity. The share is resolved and launched, and the test finds the HTML5WebView. It
 * then imitates the page loading a media resource and the page script answering through the
 * "AndroidMXVR" JavaScript interface. It checks that the answer reaches the list only once the
 * main looper runs, and that a row click or processVideo, each confirmed in a dialog, starts
 * playback with the page and poster extras. Last, it checks that showing and hiding a full-screen
 * custom view leaves the web view on its current page.
 */
package com.pelrerel.vr.ui.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrerel.vr.R;
import com.pelrerel.vr.customview.HTML5WebView;
import com.pelrerel.vr.ui.ParserWebviewActivity;
import com.pelrerel.vr.ui.VideoPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ParserWebviewFragmentTest.PageWebView.class)
public class ParserWebviewFragmentTest {

    /**
     * PAGE is both the shared text and the URL the web view is expected to hold; MEDIA is both the
     * loaded resource and the video source inside HTML.
     */
    private static final String PAGE = "https://videos.example.com/watch/42";
    private static final String MEDIA = "https://cdn.example.com/v/42/clip.mp4";
    /**
     * The poster URL expected later as the "thum" extra appears only in this og:image tag, so it
     * has to be taken from the markup passed to onLoadUrl.
     */
    private static final String HTML = "<html><head><meta property=\"og:image\" content=\"https://cdn.example.com/v/42/poster.jpg\">"
            + "</head><body><video src=\"" + MEDIA + "\"></video></body></html>";

    /** A device's WebView runs a javascript: URL in the page and stays on the page; Robolectric's would take it as the page's URL. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        /**
         * Static, so the test can read it without the shadow instance; it holds only the most
         * recent javascript: URL.
         */
        static String script;

        @Implementation
        protected void loadUrl(String url) {
            // Only javascript: URLs are held back; any other goes to ShadowWebView, which records
            // it as the URL that getUrl returns.
            if (url.startsWith("javascript:")) {
                script = url;
            } else {
                super.loadUrl(url);
            }
        }
    }

    @Test
    public void sharedPageListsTheMediaItLoadsAndOnePlaysWithPageAndPoster() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, PAGE)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Setting the package limits resolution to this app, so the assertion checks that the
        // manifest routes a text/plain ACTION_SEND to ParserWebviewActivity; the class name is
        // then set because buildActivity needs an explicit component.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(share, 0);
        assertEquals(ParserWebviewActivity.class.getName(), target.activityInfo.name);
        ParserWebviewActivity activity = Robolectric.buildActivity(ParserWebviewActivity.class,
                share.setClassName(target.activityInfo.packageName, target.activityInfo.name)).setup().get();
        shadowOf(getMainLooper()).idle();

        HTML5WebView webView = findWebView(activity.findViewById(R.id.w0));
        assertEquals(PAGE, webView.getUrl());
        // the page loads its video: the WebViewClient hears of it and asks the page script, which reports it with the page
        shadowOf(webView).getWebViewClient().onLoadResource(webView, MEDIA);
        // Only the prefix is fixed, since the arguments after MEDIA are not checked here.
        assertTrue(PageWebView.script.startsWith("javascript:window.AndroidMXVR.onLoadUrl('" + MEDIA + "',"));
        HTML5WebView.WebViewInterface page = (HTML5WebView.WebViewInterface) shadowOf(webView).getJavascriptInterface("AndroidMXVR");
        // the page script calls in on the web view's own thread; the list changes on the main thread
        Thread bridge = new Thread(() -> page.onLoadUrl(MEDIA, HTML));
        bridge.start();
        bridge.join();
        RecyclerView list = activity.findViewById(R.id.y0);
        assertEquals(0, list.getAdapter().getItemCount());
        shadowOf(getMainLooper()).idle();

        assertEquals("1", ((TextView) activity.findViewById(R.id.L1)).getText().toString());
        TextView row = list.getChildAt(0).findViewById(R.id.V1);
        assertEquals(MEDIA, row.getText().toString());
        // The row click opens a dialog whose positive button starts the player; idling delivers
        // that start so getNextStartedActivity can return it.
        list.getChildAt(0).findViewById(R.id.r0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(MEDIA, play.getDataString());
        assertEquals(PAGE, play.getStringExtra("web"));
        assertEquals("https://cdn.example.com/v/42/poster.jpg", play.getStringExtra("thum"));

        // the page's video element starts: its source is offered for playing
        page.processVideo(MEDIA);
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        play = shadowOf(activity).getNextStartedActivity();
        assertEquals(MEDIA, play.getDataString());
        assertEquals(PAGE, play.getStringExtra("web"));
        assertEquals("https://cdn.example.com/v/42/poster.jpg", play.getStringExtra("thum"));

        // on to another page, where a video goes full screen and back: that page stays
        shadowOf(webView).pushEntryToHistory(PAGE);
        shadowOf(webView).pushEntryToHistory(PAGE + "/comments");
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        chrome.onShowCustomView(new FrameLayout(activity), () -> { });
        chrome.onHideCustomView();
        assertEquals(PAGE + "/comments", webView.getUrl());
    }

    /**
     * Depth-first search in child order that returns the first HTML5WebView found, or null when
     * there is none; null would make the getUrl call that follows throw.
     */
    private static HTML5WebView findWebView(View view) {
        if (view instanceof HTML5WebView) {
            return (HTML5WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                HTML5WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
