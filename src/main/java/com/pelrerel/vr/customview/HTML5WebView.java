/*
 * Embeds a JavaScript-enabled web view in an inflated layout and reports video URLs found in the
 * pages it shows, each paired with a thumbnail URL, to a Callback. When onLoadResource sees a
 * video-like resource, or the once-a-second UrlMonitor poll sees a new page URL, a script is
 * injected that sends the URL and the page HTML back through the AndroidMXVR bridge; onLoadUrl
 * then reads an og:image meta tag into lastImgUrl and calls onUrlLoaded. The page-finished hook
 * only refreshes that thumbnail. Fullscreen video requests move the player view into
 * fullscreenContainer and report its source through onVideoFound. The caller must place
 * getLayout() in its hierarchy, because init puts this view inside that layout.
 */
package com.pelrerel.vr.customview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.pelrerel.vr.GlobalApplication;
import com.pelrerel.vr.R;
import com.pelrerel.vr.common.Utils;
import com.pelrerel.vr.ui.ParserWebviewActivity;
import com.pelrerel.vr.ui.fragment.ParserWebviewFragment;

import java.lang.reflect.Field;

import kotlin.jvm.functions.Function1;

import mun.common.manager.LogManager;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HTML5WebView extends WebView {

    /**
     * Computed once, when the class is first loaded: the height is the screen height minus
     * whatever Utils.dpToPx returns for 40 dp. For a 1920 px screen where that call gives 120, the
     * height is 1800 px. It is not recomputed after rotation.
     */
    static final FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getScreenHeight(GlobalApplication.getInstance()) - (int) Utils.dpToPx(GlobalApplication.getInstance(), 40.0F));
    /**
     * Applied in init, so every request from this view carries this fixed mobile browser string.
     */
    private static String userAgent = "Mozilla/5.0 (iPhone; CPU iPhone OS 17_4 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Mobile/15E148 Safari/604.1";
    private MyWebChromeClient webChromeClient;
    private Context context;
    private FrameLayout wrapperLayout;
    private FrameLayout rootLayout;
    private FrameLayout webViewHolder;

    /**
     * Holds the content of the last non-empty og:image meta tag seen. getLastImgUrl prefers it
     * over lastImageResourceUrl, which is the last loaded resource whose URL ends in an image
     * extension.
     */
    private String lastImgUrl = "";
    private String lastImageResourceUrl = "";

    /**
     * Non-null only while a fullscreen view is shown; onKeyDown and both custom-view handlers
     * check it.
     */
    private View customView;
    private FrameLayout fullscreenContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private UrlMonitor urlMonitor;
    private Handler handler = new Handler();
    /**
     * May stay null; every call site checks it before use.
     */
    private Callback callback;

    public HTML5WebView(Context context) {
        super(context);
        init(context);
    }

    public HTML5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HTML5WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    // Escapes a value so it can be placed inside a single-quoted JavaScript string literal.
    private static String escapeForJs(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    private void init(Context context) {
        this.context = context;
        // The context must be an Activity, or this cast throws a ClassCastException.
        // onCreateWindow further needs it to be a ParserWebviewActivity.
        Activity activity = (Activity) context;

        wrapperLayout = new FrameLayout(context);
        rootLayout = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.html5_webview_screen, null);
        webViewHolder = rootLayout.findViewById(R.id.webview_holder);
        fullscreenContainer = rootLayout.findViewById(R.id.fullscreen_container);
        rootLayout.findViewById(R.id.btn_process_video).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the src of the first video element. With no video element, indexing gives
                // undefined and reading src throws; onJsAlert then shows the error, z stays empty
                // and processVideo is skipped. An empty src is skipped in the same way.
                HTML5WebView.this.loadUrl("javascript:(function() { " + "var z = \"\";" + "try {\n" + " z = document.getElementsByTagName(\"video\")[0].src" + "}\n" + "catch(exception){\n" + "alert( exception);" + "}\n" + "finally {\n" + "}" + "if(z != \"\"){" + "window.AndroidMXVR.processVideo(z);" + "}})()");

            }
        });
        wrapperLayout.addView(rootLayout, containerParams);
        WebSettings settings = getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUserAgentString(userAgent);
        // The bridge name must match the window.AndroidMXVR calls in every injected script, and it
        // only works because JavaScript is enabled below.
        addJavascriptInterface(new WebViewInterface(), "AndroidMXVR");
        settings.setSaveFormData(true);
        settings.setJavaScriptEnabled(true);
        webChromeClient = new MyWebChromeClient();
        setWebChromeClient(webChromeClient);
        setWebViewClient(new WebViewClient() {

            // Matched with contains, so an extension followed by a query still counts. For
            // example, "clip.mp4?t=3" matches ".mp4", and the "/videoplayback?" entry matches by
            // path.
            final String[] videoExtensions = {".3g2", ".3gp", ".3gp2", ".3gpp", ".amv", ".asf", ".avi", ".divx", ".drc", ".dv", ".f4v", ".flv", ".gvi", ".gxf", ".ismv", ".iso", ".m1v", ".m2v", ".m2t", ".m2ts", ".m4v", ".mkv", ".mov", ".mp2", ".mp2v", ".mp4", ".mp4v", ".mpe", ".mpeg", ".mpeg1", ".mpeg2", ".mpeg4", ".mpg", ".mpv2", ".mts", ".mtv", ".mxf", ".mxg", ".tod", ".m3u8", ".vob", ".webm", ".wm", ".wmv", "/videoplayback?"};

            final String[] imageExtensions = {".tif", ".tiff", ".gif", ".jpeg", ".jpg", ".jif", ".jfif", ".jp2", ".jpx", ".j2k", ".j2c", ".fpx", ".pcd", ".png"};

            // Unlike isVideoUrl, this uses endsWith on the lower-cased URL. "a.JPG" matches, but
            // "a.jpg?w=100" does not.
            boolean isImageUrl(String url) {
                for (String ext : imageExtensions) {
                    if (url.toLowerCase().endsWith(ext)) {
                        return true;
                    }
                }
                return false;
            }

            boolean isVideoUrl(String url) {
                for (String ext : videoExtensions) {
                    if (url.toLowerCase().contains(ext)) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                LogManager.debug("munzz", "url : " + url);
                if (isImageUrl(url)) {
                    lastImageResourceUrl = url;
                }
                // Runs for every resource a page loads. Each video-like hit re-sends the whole
                // page HTML to onLoadUrl, so one page can call onUrlLoaded many times.
                if (!TextUtils.isEmpty(url) && isVideoUrl(url)) {
                    try {
                        // The URL is escaped to fit the single-quoted literal. The HTML is rebuilt
                        // as the html element's innerHTML wrapped in html tags.
                        view.loadUrl("javascript:window.AndroidMXVR.onLoadUrl('" + escapeForJs(url) + "','<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                    } catch (Exception ex) {
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogManager.debug("munzz", "onPageFinished : " + url);
                try {
                    // Goes to onLoadImage, which only updates lastImgUrl and calls no callback.
                    // That way the thumbnail is ready before a later video report.
                    view.loadUrl("javascript:window.AndroidMXVR.onLoadImage('" + escapeForJs(url) + "','<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                } catch (Exception ex) {
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogManager.debug("munzz", "onPageStarted : " + url);
            }
        });
        this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        settings.setDomStorageEnabled(true);
        webViewHolder.addView(this);
        // Function1 needs a return value, and the result is ignored, so null is returned.
        urlMonitor = new UrlMonitor(this, new Function1<String, String>() {
            @Override
            public String invoke(String url) {
                try {
                    HTML5WebView.this.loadUrl("javascript:window.AndroidMXVR.onLoadUrl('" + escapeForJs(url) + "','<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                } catch (Exception ex) {
                }
                return null;
            }
        });
        // The first check runs on a later main-loop turn. If getUrl() is still null then, nothing
        // fires until a URL appears.
        urlMonitor.start();
    }

    public String getLastImgUrl() {
        // Priority order: og:image from page HTML, then the last image resource URL, then "". The
        // result is never null.
        return TextUtils.isEmpty(lastImgUrl) == false ? lastImgUrl : TextUtils.isEmpty(lastImageResourceUrl) == false ? lastImageResourceUrl : "";
    }

    public FrameLayout getLayout() {
        return wrapperLayout;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping here ends the self-reposting poll, which would otherwise keep this view
        // referenced from the main looper forever. Nothing restarts it if the view is attached
        // again.
        try {
            if (urlMonitor != null) {
                urlMonitor.stop();
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through page history only when no fullscreen view is shown. Otherwise the key
        // falls through to WebView's default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && customView == null && canGoBack()) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * onVideoFound is called from the bridge methods and from onShowCustomView; onUrlLoaded only
     * from onLoadUrl. Bridge methods run on a WebView background thread rather than the UI thread,
     * so implementations must switch threads before touching views.
     */
    public interface Callback {
        void onVideoFound(String url, String imgurl);

        void onUrlLoaded(String url, String imgurl);
    }

    /**
     * Every method is synchronized on this one instance, so calls from page scripts are handled
     * one at a time.
     */
    public class WebViewInterface {
        @JavascriptInterface
        public synchronized void notifyVideoStart(String url) {
            if (TextUtils.isEmpty(url) == false) {
                if (callback != null) {
                    callback.onVideoFound(url, getLastImgUrl());
                }
            }
        }

        @JavascriptInterface
        public synchronized void onLoadImage(String url, String html) {
            // The url argument is ignored here. With several og:image tags, the last one with
            // non-empty content wins. A parse failure is swallowed and leaves lastImgUrl
            // unchanged.
            if (TextUtils.isEmpty(html) == false) {
                Document doc = null;
                try {
                    doc = Jsoup.parse(html);
                    Elements elements = doc.select("meta");
                    for (Element tag : elements) {
                        if (tag.attr("property").equals("og:image")) {
                            String loadUrl = tag.attr("content");
                            if (TextUtils.isEmpty(loadUrl) == false) {
                                lastImgUrl = loadUrl;
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        }

        @JavascriptInterface
        public synchronized void onLoadUrl(String url, String html) {
            // Only the URL must be non-empty. The callback fires even when the HTML has no
            // og:image, and then carries whatever thumbnail an earlier page left. For example,
            // page A sets lastImgUrl to a.png; page B has none, so B is reported with a.png.
            if (TextUtils.isEmpty(url) == false) {
                Document doc = null;
                try {
                    doc = Jsoup.parse(html);
                    Elements elements = doc.select("meta");
                    for (Element tag : elements) {
                        if (tag.attr("property").equals("og:image")) {
                            String loadUrl = tag.attr("content");
                            if (TextUtils.isEmpty(loadUrl) == false) {
                                lastImgUrl = loadUrl;
                            }
                        }
                    }
                } catch (Exception e) {

                }

                if (callback != null) {
                    callback.onUrlLoaded(url, getLastImgUrl());
                }
            }
        }

        @JavascriptInterface
        public synchronized void processVideo(String url) {
            // Reached from the button script and from the fullscreen fallback script. An empty src
            // is dropped without a callback.
            if (TextUtils.isEmpty(url) == false) {
                if (callback != null) {
                    callback.onVideoFound(url, getLastImgUrl());
                }
            }
        }
    }

    /**
     * Detects page changes by comparing getUrl() every second, independent of the WebViewClient
     * callbacks.
     */
    public class UrlMonitor {
        private final WebView webView;
        private Function1 urlCallback;
        /**
         * Bound to the main looper, so getUrl() is always read on the UI thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Starts null, so the first non-null URL always fires the callback.
         */
        private String lastUrl = null;

        public UrlMonitor(WebView webView, Function1 callback) {
            this.webView = webView;
            this.urlCallback = callback;
        }

        private final Runnable checkUrlTask = new Runnable() {
            @Override
            public void run() {
                String currentUrl = webView.getUrl();
                // A null URL is skipped and leaves lastUrl as it was. For the sequence A, A, null,
                // B, the callback fires twice: once for A, once for B.
                if (currentUrl != null && !currentUrl.equals(lastUrl)) {
                    Log.d("URL_MONITOR", "URL 변경 감지됨: " + currentUrl);
                    lastUrl = currentUrl;
                    urlCallback.invoke(lastUrl);
                }
                // Reschedules itself unconditionally, so polling continues until stop() removes
                // it.
                handler.postDelayed(this, 1000); // 1초마다 체크
            }
        };

        public void start() {
            // Calling start twice would run two polling chains. stop() removes every pending post
            // of the task, so one call ends both.
            handler.post(checkUrlTask);
        }

        public void stop() {
            handler.removeCallbacks(checkUrlTask);
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        private View progressView;

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            Intent intent = new Intent();
            intent.setData(Uri.parse("http://create"));
            ParserWebviewFragment fragment = new ParserWebviewFragment();
            fragment.setIntent(intent);
            fragment.setPendingMessage(resultMsg);
            ((ParserWebviewActivity) context).addFragment(fragment);
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The dialog cannot be cancelled, so OK is the only exit, and it confirms the result
            // that the page's alert waits on. This is also where the button script's error alerts
            // appear.
            new AlertDialog.Builder(getContext()).setTitle("AlertDialog").setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            }).setCancelable(false).create().show();
            return true;
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated on first request and reused for every later one.
            if (progressView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                progressView = inflater.inflate(R.layout.video_loading_view, null);
            }
            return progressView;
        }

        @Override
        public void onCloseWindow(WebView window) {
            // Hides the closed window and removes it if it is a child of this view.
            window.setVisibility(View.GONE);
            removeView(window);
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            final PermissionRequest permissionRequest = request;
            // Shows the requesting origin and one requested resource per line. OK grants every
            // requested resource; Cancel denies them all. The dialog cannot be dismissed any other
            // way.
            new AlertDialog.Builder(getContext()).setTitle("AlertDialog").setMessage(permissionRequest.getOrigin() + "\n" + TextUtils.join("\n", permissionRequest.getResources())).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    permissionRequest.grant(permissionRequest.getResources());
                }
            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    permissionRequest.deny();
                }
            }).setCancelable(false).create().show();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback viewCallback) {
            // Only FrameLayout views are handled. For any other view, nothing is shown and the
            // callback is never invoked.
            if (view instanceof FrameLayout) {
                FrameLayout frame = (FrameLayout) view;
                // Read before the frame is moved into fullscreenContainer.
                View focusedView = frame.getFocusedChild();
                HTML5WebView.this.setVisibility(GONE);
                // A second request while one view is shown is declined at once. This view stays
                // hidden, as it already is for the first request.
                if (customView != null) {
                    viewCallback.onCustomViewHidden();
                    return;
                }
                fullscreenContainer.addView(frame);
                customView = frame;
                customViewCallback = viewCallback;
                fullscreenContainer.setVisibility(VISIBLE);
                // For a VideoView, the private mUri field is read by reflection. Any failure,
                // including a missing field or a null Uri, is swallowed and reports nothing.
                if (focusedView instanceof VideoView) {
                    VideoView videoView = (VideoView) focusedView;
                    try {
                        Field mUriField = VideoView.class.getDeclaredField("mUri");
                        mUriField.setAccessible(true);
                        Uri videoUri = (Uri) mUriField.get(videoView);
                        if (callback != null) {
                            callback.onVideoFound(videoUri.toString(), getLastImgUrl());
                        }
                    } catch (Exception ex) {
                    }

                } else {
                    // With no VideoView, the fallback script reports the src of the last video
                    // element in the page through processVideo.
                    String js = "javascript:";
                    js += "var videos = document.getElementsByTagName('video');";
                    js += "var video_last;";
                    js += "if(videos != undefined && videos.length > 0){";
                    js += "var video = videos[videos.length-1];";
                    js += "if (video != undefined) {";
                    js += "video_last = video;";
                    js += "window.AndroidMXVR.processVideo(video_last.src);";
                    js += "}";
                    js += "else{";
                    js += "}";
                    js += "}";
                    HTML5WebView.this.loadUrl(js);
                }
            }
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // requestedOrientation is ignored. The parameter named callback is the
            // CustomViewCallback and shadows the Callback field here.
            onShowCustomView(view, callback); // Call the existing implementation
        }

        @Override
        public void onHideCustomView() {
            System.out.println("customview hideeeeeeeeeeeeeeeeeeeeeeeeeee");
            // A hide with no view shown does nothing, so repeated hides are harmless.
            if (customView == null) {
                return;
            }
            customView.setVisibility(View.GONE);
            try {
                fullscreenContainer.removeView(customView);
            } catch (Exception ex) {
            }
            // customView is cleared before the callback is notified, so a new show request made
            // during onCustomViewHidden is accepted. customViewCallback keeps its old value until
            // the next show.
            customView = null;
            fullscreenContainer.setVisibility(GONE);

            customViewCallback.onCustomViewHidden();
            //Show the content view.
            HTML5WebView.this.setVisibility(VISIBLE);
        }
    }
}
