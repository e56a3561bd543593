/*
 * Robolectric tests of the online video screen (HttpListActivity), which openFromMain reaches the
 * way a user does from the main screen. Before each test, startServer clears DBManager's static
 * instance and points the static GlobalConfig.YOUTUBE_API_URL at a local YoutubeSearchServer;
 * stopServer puts the URL back and stops the server. The tests click views, pick row menu entries
 * and confirm dialogs, then check started intents, toasts, the clipboard, DBManager's web tables
 * and the Firebase "server" and "report" nodes. The helpers run the main looper in 20 ms steps, so
 * background loads can finish and lists can lay out their rows before the assertions read them.
 */
package com.pelrerel.vr.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.net.Uri;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.pelrerel.vr.AppStart;
import com.pelrerel.vr.GlobalConfig;
import com.pelrerel.vr.R;
import com.pelrerel.vr.data.MakePictureChoiceData;
import com.pelrerel.vr.db.DBManager;
import com.pelrerel.vr.firebases.FirebaseInstance;
import com.pelrerel.vr.stub.YoutubeSearchServer;
import com.pelrerel.vr.ui.vlc_service.VlcPlayerService;
import com.sun.net.httpserver.HttpServer;
import com.pelrerel.vr.ui.fragment.VideoListFragment;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpListActivityTest {

    /**
     * Made fresh for each test in startServer; the YouTube test stops it partway through so that a
     * new search fails.
     */
    private YoutubeSearchServer server;
    /**
     * GlobalConfig.YOUTUBE_API_URL is static and shared by every test in the JVM, so the value
     * seen before the test is kept here for stopServer to restore.
     */
    private String publicUrl;

    // tab 0 searches as the screen opens: it asks the local stand-in
    @Before
    public void startServer() throws Exception {
        // DBManager keeps its first context in a static field: a new test has a new app
        Field db = DBManager.class.getDeclaredField("instance");
        db.setAccessible(true);
        // With the field null, the next getInstance call builds a new manager on this test's
        // application instead of reusing one tied to an earlier test's context.
        db.set(null, null);
        server = YoutubeSearchServer.start();
        publicUrl = GlobalConfig.YOUTUBE_API_URL;
        // This has to happen before any activity is built, because the first search starts while
        // the screen is being created.
        GlobalConfig.YOUTUBE_API_URL = server.getBaseUrl();
    }

    @After
    public void stopServer() {
        GlobalConfig.YOUTUBE_API_URL = publicUrl;
        server.stop();
    }

    /** Opens the online screen as a user does: C on the main screen. */
    public static HttpListActivity openFromMain() throws Exception {
        Activity main = AppStart.launch(true);
        main.findViewById(R.id.C).performClick();
        Intent intent;
        // One click can queue several started activities, so intents are taken until one targets
        // HttpListActivity; if none does, intent becomes null and getComponent throws, which fails
        // the test.
        do {
            intent = shadowOf(main).getNextStartedActivity();
        } while (!HttpListActivity.class.getName().equals(intent.getComponent().getClassName()));
        // The activity is built from the intent the main screen sent, so its extras arrive; setup
        // runs create, start and resume, and the idle that follows runs the work they posted.
        HttpListActivity http = Robolectric.buildActivity(HttpListActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return http;
    }

    @Test
    public void typedHttpUrlPlaysOtherTextGivesToastAndIClears() throws Exception {
        HttpListActivity http = openFromMain();
        EditText url = http.findViewById(R.id.K);
        // An https address in K, followed by a click on C, is expected to start VideoPlayActivity
        // with that exact address as its data.
        url.setText("https://media.example.com/clip.mp4");
        http.findViewById(R.id.C).performClick();
        Intent play = shadowOf(http).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("https://media.example.com/clip.mp4", play.getDataString());

        url.setText("not a web address");
        // The editor's send action goes down the same path; text that is not a web address
        // produces the R.string.t toast instead of a player.
        url.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(http.getString(R.string.t), ShadowToast.getTextOfLatestToast());

        http.findViewById(R.id.i).performClick();
        assertEquals("", url.getText().toString());

        http.findViewById(R.id.a0).performClick();
        assertEquals(ParserWebviewActivity.class.getName(), shadowOf(http).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverTabListsWhatWasPlayedByCountAndItsRowMenuCopiesAddsFavouriteAndReports() throws Exception {
        DatabaseReference feed = FirebaseInstance.getDatabaseReference().child("server").child(MainActivity.language);
        feed.removeValue(null);
        FirebaseInstance.getDatabaseReference().child("report").removeValue(null);
        // Port 0 lets the system choose a free port, and base is built from the port it actually
        // got.
        HttpServer media = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        media.createContext("/", exchange -> {
            // Every path returns the same bytes from the test resources, so harbour.mp4 and
            // forest.mp4 differ only in their URL and in how often they were played.
            byte[] clip = getClass().getResourceAsStream("/media/clip.mp4").readAllBytes();
            exchange.sendResponseHeaders(200, clip.length);
            exchange.getResponseBody().write(clip);
            exchange.close();
        });
        media.start();
        String base = "http://127.0.0.1:" + media.getAddress().getPort() + "/";
        // what people played: the harbour clip once (typed, without a page), then the forest clip twice
        played(base + "harbour.mp4", null);
        played(base + "forest.mp4", base + "forest.mp4/page");
        played(base + "forest.mp4", base + "forest.mp4/page");
        // The media server goes down before the screen opens, so the server tab is built only from
        // what the plays recorded.
        media.stop(0);

        HttpListActivity http = openFromMain();
        http.findViewById(R.id.F0).performClick();
        // forest.mp4 was played twice and harbour.mp4 once, yet there are two rows: the row title
        // is the last path segment, and forest comes first.
        RecyclerView rows = rows(http, "server", 2);
        assertEquals("forest.mp4", title(rows, 0));
        assertEquals("harbour.mp4", title(rows, 1));
        // a pull-down's page joins the list with the adapter's notice, not while it is parsed
        int[] parsed = {-1};
        // The AsyncTask runs synchronously on the calling thread, and the adapter's count is read
        // just after its background part. parsed keeps -1 if no task ran, and 0 means the rows
        // arrive only later, when the main looper delivers the result.
        ShadowPausedAsyncTask.overrideExecutor(task -> { task.run(); parsed[0] = rows.getAdapter().getItemCount(); });
        // SwipeRefreshLayout has no getter for its refresh listener, so reflection reads the
        // private field on the list's parent layout.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(rows.getParent())).onRefresh();
        rows(http, "server", 2);
        // Passing null restores the default executor, so later AsyncTasks are not run inline.
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertEquals(0, parsed[0]);

        // Entry 0 of the row menu copies the row's media URL (not its page) to the clipboard.
        menu(rows, 0, 0);
        ClipboardManager clipboard = (ClipboardManager) http.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(base + "forest.mp4", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Entry 1 adds the row to web favourites; after harbour is added as well, the Favorite tab
        // lists harbour, the one added second, first.
        menu(rows, 0, 1);
        assertEquals(base + "forest.mp4", data(DBManager.getInstance(http).getWebFavorites(), 0));
        menu(rows, 1, 1);
        http.findViewById(R.id.G0).performClick();
        assertEquals("harbour.mp4", title(rows(http, "Favorite", 2), 0));
        http.findViewById(R.id.F0).performClick();
        menu(rows, 0, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.o).performClick();
        // The report node was cleared at the start, so the first child under its push keys is the
        // report made here.
        Map<String, Object> report = (Map<String, Object>) read(FirebaseInstance.getDatabaseReference().child("report")).values().iterator().next();
        assertEquals(base + "forest.mp4", report.get("data"));
        assertEquals(MainActivity.language, report.get("country"));
        // The report's key must be a key that is still present in the server feed.
        assertTrue(read(feed).containsKey((String) report.get("key")));

        // a row with a page opens the page finder on it
        row(rows, 0).findViewById(R.id.x0).performClick();
        Intent finder = shadowOf(http).getNextStartedActivity();
        assertEquals(ParserWebviewActivity.class.getName(), finder.getComponent().getClassName());
        assertEquals(base + "forest.mp4/page", finder.getDataString());
    }

    @Test
    public void webHistoryAndFavouritesListPlayedItemsMenuAddsAndDeletesEditModeDeletes() throws Exception {
        // This is the same singleton the activity gets later, because startServer cleared it
        // before this first call.
        DBManager db = DBManager.getInstance(RuntimeEnvironment.getApplication());
        // what the player records of a web video it played
        db.addHistoryWithWeb("https://media.example.com/a.mp4", "Clip A", "", "https://pages.example.com/a");
        db.addHistoryWithWeb("https://media.example.com/b.mp4", "Clip B", "", "https://pages.example.com/b");
        HttpListActivity http = openFromMain();
        http.findViewById(R.id.C0).performClick();
        RecyclerView history = rows(http, "history", 2);
        // Which of the two clips comes first is not asserted; the first title is recorded so the
        // favourites check can compare against it.
        String first = title(history, 0);

        menu(history, 0, 1);
        http.findViewById(R.id.G0).performClick();
        RecyclerView favourites = rows(http, "Favorite", 1);
        assertEquals(first, title(favourites, 0));
        // In the Favorite tab, entry 1 deletes the row once the dialog's o button confirms it.
        menu(favourites, 0, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.o).performClick();
        rows(http, "Favorite", 0);
        assertEquals(0, db.getWebFavorites().size());

        http.findViewById(R.id.C0).performClick();
        http.findViewById(R.id.O1).performClick();
        ((CheckBox) http.findViewById(R.id.D)).setChecked(true);
        // Running the looper after checking D lets the rows rebind with their selection before
        // delete is pressed.
        idle();
        http.findViewById(R.id.o).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.o).performClick();
        rows(http, "history", 0);
        assertEquals(0, db.getWebHistory().size());
    }

    /** Plays a web video as the typed-URL job does, through the player screen and its service. */
    private static void played(String url, String page) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The player service is bound before the player screen exists, so the screen can connect
        // to it during setup.
        VlcPlayerService service = VideoPlayActivityTest.bindPlayerService();
        ActivityController<VideoPlayActivity> player = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent(app, VideoPlayActivity.class).setData(Uri.parse(url)).putExtra("web", page)).setup();
        // The player is treated as ready once c has a click listener; after 2 s of looper time the
        // test then waits until the service reports that it is playing.
        VideoPlayActivityTest.waitUntil(() -> player.get().findViewById(R.id.c).hasOnClickListeners());
        VideoPlayActivityTest.idle(2000);
        VideoPlayActivityTest.waitUntil(service::isPlaying);
        idle();
        // Teardown follows the system's order of pause, stop, destroy, so the screen's closing
        // callbacks run as they do on a device.
        player.pause().stop().destroy();
    }

    @Test
    public void youTubeTabListsDefaultSearchScrollLoadsNextPageTapPlaysLongPressSharesMOpensFinder() throws Exception {
        HttpListActivity http = openFromMain();
        RecyclerView grid = http.findViewById(R.id.y0);
        // The first page of the default search fills 10 rows, and every visible title has to
        // contain the searched words.
        waitForCount(grid, 10);
        for (int i = 0; i < grid.getChildCount(); i++) {
            String title = ((TextView) grid.getChildAt(i).findViewById(R.id.c2)).getText().toString();
            assertTrue(title, title.contains("Dance Choreography"));
        }

        // A scroll far past the end asks for the next page, which brings the total to 12.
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

        // a long press shares; the finger lifting then opens no player
        View result = first.itemView.findViewById(R.id.x0);
        long down = SystemClock.uptimeMillis();
        // The finger stays down for one second of looper time, past the long-press timeout, before
        // it lifts, so this is a long press rather than a tap.
        result.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        result.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(getMainLooper()).idle();
        // the latest started is the chooser, no player after it
        Intent chooser = shadowOf(http).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://www.youtube.com/watch?v=vid00000022", share.getStringExtra(Intent.EXTRA_TEXT));

        http.findViewById(R.id.m).performClick();
        assertEquals(ParserWebviewActivity.class.getName(), shadowOf(http).getNextStartedActivity().getComponent().getClassName());

        // with the network gone a new search fails, and the results shown stay
        server.stop();
        // With the server stopped, the search on d0 fails; once loading ends, the 12 results
        // already shown are still there.
        http.findViewById(R.id.d0).performClick();
        AppStart.waitFor(() -> AppStart.loaded(http));
        assertEquals(12, grid.getAdapter().getItemCount());
    }

    /** The list of the tab of this category once it holds this many video rows. */
    private static RecyclerView rows(HttpListActivity http, String category, int count) throws InterruptedException {
        // The last fragment whose category matches is used; if none matches, tab stays null and
        // videoRows throws.
        VideoListFragment tab = null;
        for (Fragment f : http.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoListFragment && category.equals(((VideoListFragment) f).getCategory())) {
                tab = (VideoListFragment) f;
            }
        }
        // Sleeping in real time lets background threads make progress while idle runs the main
        // looper; the wait ends at exactly count rows or after 10 s, and the assertion after it
        // checks the exact number.
        for (long end = System.currentTimeMillis() + 10000; videoRows(tab) != count && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idle();
        }
        idle();
        assertEquals(count, videoRows(tab));
        // The list is looked up inside this tab's own view, so rows from other tabs are never
        // picked up.
        return tab.getView().findViewById(R.id.recycler_view);
    }

    private static int videoRows(VideoListFragment tab) {
        int n = 0;
        // Counting runs over a copy of the items; entries of type 779 are not counted as video
        // rows.
        for (Object o : new ArrayList<Object>(tab.getItems())) {
            n += ((MakePictureChoiceData) o).getType() == 779 ? 0 : 1;
        }
        return n;
    }

    private static View row(RecyclerView rows, int position) {
        // findViewHolderForAdapterPosition returns null for a position that has not been laid out,
        // so the list scrolls there and a frame runs first.
        rows.scrollToPosition(position);
        idle();
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(RecyclerView rows, int position) {
        return ((TextView) row(rows, position).findViewById(R.id.c2)).getText().toString();
    }

    private static String data(List<?> items, int position) {
        return ((MakePictureChoiceData) items.get(position)).getData();
    }

    /** Opens the row's menu (o0) and picks an entry. */
    private static void menu(RecyclerView rows, int position, int entry) {
        row(rows, position).findViewById(R.id.o0).performClick();
        // entry is an index into the popup list; idle runs whatever the chosen entry posted.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(entry);
        idle();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> read(DatabaseReference ref) {
        // A one-element array lets the anonymous listener hand its value back out of the callback.
        Map<String, Object>[] value = new Map[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = (Map<String, Object>) snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        // This stays null if the callback has not arrived within the 20 ms idle or if the read is
        // cancelled.
        return value[0];
    }

    /** Runs what is due, and lets a frame pass so lists lay out their rows. */
    private static void idle() {
        // idleFor advances the looper clock by 20 ms, so delayed messages that fall due within
        // that time also run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static void waitForCount(RecyclerView grid, int count) throws InterruptedException {
        // Polling stops as soon as count is reached, but the assertion requires exactly count, so
        // overshooting fails as well.
        for (long end = System.currentTimeMillis() + 10000; grid.getAdapter().getItemCount() < count && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(count, grid.getAdapter().getItemCount());
    }
}
