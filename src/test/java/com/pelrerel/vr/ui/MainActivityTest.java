/*
 * Robolectric tests of the main library screen, its folder screen and the data behind them.
 * media() puts three videos with staggered modification times and a song into the media folder,
 * and AppStart.launch then opens the main screen. Tests switch ViewPager tabs by clicking the tab
 * strip and read titles only from rows that are laid out, which is why the screen is configured
 * tall. Before each test the DBManager singleton is cleared, so every test opens its own
 * application's database.
 */
package com.pelrerel.vr.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.pelrerel.vr.AppStart;
import com.pelrerel.vr.R;
import com.pelrerel.vr.common.VLCVideoUtils;
import com.pelrerel.vr.data.MakePictureChoiceData;
import com.pelrerel.vr.db.DBManager;
import com.pelrerel.vr.db.MyPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// a tall screen shows every row of the lists
@Config(qualifiers = "w360dp-h1600dp")
public class MainActivityTest {

    // DBManager keeps its first database in a static field: each test opens its own app's database
    @Before
    public void newDatabase() throws Exception {
        Field instance = DBManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void launcherRunsIntroThenShowsTheLibraryTabs() throws Exception {
        media();
        Activity main = AppStart.launch(true);
        ViewPager pager = main.findViewById(R.id.S0);
        // Only the three .mp4 files are counted in the first tab's title; the song is not.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("All videos(3)", pager.getAdapter().getPageTitle(0));
        assertEquals(View.GONE, main.findViewById(R.id.l1).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.l).getVisibility());
    }

    @Test
    public void deniedStorageShowsPermissionButtonWhichLeadsToAppSettings() throws Exception {
        media();
        // With storage denied, the page shows p0; p leads through the prompts and a dialog to the
        // app's settings page.
        Activity main = AppStart.launch(false);
        View page = page(main).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.p0).getVisibility());
        page.findViewById(R.id.p).performClick();
        AppStart.answerPrompts(main, false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Other activities may have been started first, so intents are skipped until the app
        // details settings action appears; if it never does, next is null and the assertion
        // throws.
        while (next != null && !Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(next.getAction())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertEquals("package:" + main.getPackageName(), next.getDataString());
    }

    @Test
    public void grantAtTheMainScreensPromptLoadsTheVideos() throws Exception {
        media();
        Activity main = AppStart.launch(false, true);
        assertEquals(View.GONE, page(main).getView().findViewById(R.id.p0).getVisibility());
        // The default order is newest modification time first: Beta (now), clip (1000 s earlier),
        // alpha (2000 s earlier).
        assertEquals(Arrays.asList("Beta", "clip", "alpha"), titles(main));
    }

    @Test
    // the app's clock is the host's, as on a device (the refresh's paging bound comes from it)
    @Config(instrumentedPackages = "com.pelrerel.vr.ui")
    public void allVideosRowsShowTitleSizeDateDurationWatchedAndSwipeRefreshFindsNewFiles() throws Exception {
        File dir = media();
        // Only clip gets a seek record, and the test expects R to be visible on its row and hidden
        // on alpha's row.
        DBManager.getInstance(RuntimeEnvironment.getApplication()).addSeek(new File(dir, "clip.mp4").getPath(), 3000, 1500);
        Activity main = AppStart.launch(true);
        View row = row(main, "clip");
        assertEquals("00:03", text(row, R.id.a2));
        assertEquals("10 KB", text(row, R.id.Z1));
        // The date is only checked against a pattern of four digits, a dot, two digits, a dot and
        // two digits, because the file times depend on when the test runs.
        assertTrue(text(row, R.id.Y1).matches("\\d{4}\\.\\d\\d\\.\\d\\d"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.R).getVisibility());
        assertEquals(View.GONE, row(main, "alpha").findViewById(R.id.R).getVisibility());

        // The copy is made after launch, so only the pull-down refresh can find new.mp4; the list
        // must then hold 4 titles and the tab title must read 4.
        Files.copy(new File(dir, "clip.mp4").toPath(), new File(dir, "new.mp4").toPath());
        swipeDown(page(main).getView().findViewById(R.id.E1));
        AppStart.waitFor(() -> AppStart.loaded(main) && titles(main).contains("new"));
        assertEquals(4, titles(main).size());
        assertEquals("All videos(4)", tabTitle(main, 0));
        // the load's media store cursor is closed once its rows are read
        assertTrue(((Cursor) field(field(page(main), "loadTask"), "cursor")).isClosed());
    }

    @Test
    public void aSavedThumbnailIsReportedAndAMapCopyKeepsTheFlags() throws Exception {
        File clip = new File(media(), "clip.mp4");
        // The retriever reports a duration and a frame at time 0 for this path, which gives
        // saveVideoThumbnail a bitmap to write; on success it records the jpeg path on the video.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 0, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        MakePictureChoiceData video = new MakePictureChoiceData();
        video.setData(clip.getPath());
        File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.jpg");
        assertTrue(VLCVideoUtils.saveVideoThumbnail(RuntimeEnvironment.getApplication(), video, jpeg));
        assertEquals(jpeg.getPath(), video.getThumbnail());

        // a folder row is made from its first video's map
        video.setHttp(true);
        video.setModeVr(true);
        MakePictureChoiceData copy = new MakePictureChoiceData();
        // The copy goes through toMap and fillFromMap, and both flags have to survive that round
        // trip.
        copy.fillFromMap(video.toMap());
        assertTrue(copy.isHttp());
        assertTrue(copy.isModeVr());
    }

    @Test
    public void aDatabaseOfAnOlderVersionWithoutFavouritesIsUpgradedAndItsHistoryListed() throws Exception {
        File dir = media();
        File file = RuntimeEnvironment.getApplication().getDatabasePath("app.db");
        file.getParentFile().mkdirs();
        // This is a database file at version 10002 with only a history table; closing it in
        // try-with-resources releases the file before the app opens and upgrades it.
        try (SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            old.execSQL("CREATE TABLE DB_TABLE_HISTORY (bno INTEGER PRIMARY KEY, path TEXT, title TEXT, image TEXT, dateon INTEGER)");
            old.execSQL("INSERT INTO DB_TABLE_HISTORY (path, title, dateon) VALUES (?, 'old clip', 1)", new Object[]{new File(dir, "clip.mp4").getPath()});
            old.setVersion(10002);
        }
        Activity main = AppStart.launch(true);
        tab(main, 3);
        assertEquals(Arrays.asList("old clip"), titles(main));
    }

    @Test
    public void folderTabsCountFilesAndAFolderOpensWithOnlyItsOwnFilesSortedByItsMenu() throws Exception {
        File dir = media();
        // a sibling folder whose name starts the same
        AppStart.putMedia(AppStart.MEDIA_FOLDER + " Old", "clip.mp4");
        // Old is a subfolder holding a copy of the song, while the sibling folder added above
        // holds a video.
        new File(dir, "Old").mkdir();
        Files.copy(new File(dir, "song.m4a").toPath(), new File(dir, "Old/old.m4a").toPath());
        Activity main = AppStart.launch(true);
        tab(main, 2);
        // Tab 2 lists two folder rows, Old (1) and VR Media (1); opening the latter shows only
        // song, not the song in its Old subfolder.
        assertEquals(2, titles(main).size());
        row(main, "Old (1)");
        row(main, "VR Media (1)").findViewById(R.id.x0).performClick();
        assertEquals(Arrays.asList("song"), titles(list(open(main))));

        tab(main, 1);
        // In tab 1 the sibling folder has its own row, and the media folder counts its three
        // videos.
        row(main, "VR Media Old (1)");
        row(main, "VR Media (3)").findViewById(R.id.x0).performClick();
        Activity folder = open(main);
        sortMenu(folder).findViewById(R.id.w).performClick();
        assertEquals(Arrays.asList("alpha", "Beta", "clip"), titles(list(folder)));
        folder.onBackPressed();
        assertTrue(folder.isFinishing());
    }

    @Test
    public void sortChoicesReorderAreHighlightedAndKeptForTheNextStart() throws Exception {
        media();
        Activity main = AppStart.launch(true);
        // Each order lines up by index with the rows and labels below: w gives name order ignoring
        // case, x the reverse, z oldest first and y newest first.
        String[][] orders = {{"alpha", "Beta", "clip"}, {"clip", "Beta", "alpha"}, {"alpha", "clip", "Beta"}, {"Beta", "clip", "alpha"}};
        int[] rows = {R.id.w, R.id.x, R.id.z, R.id.y};
        int[] labels = {R.id.Q1, R.id.R1, R.id.T1, R.id.S1};
        for (int i = 0; i < rows.length; i++) {
            Dialog menu = sortMenu(main);
            menu.findViewById(rows[i]).performClick();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(Arrays.asList(orders[i]), titles(main));
            assertEquals(main.getColor(R.color.e), ((TextView) menu.findViewById(labels[i])).getCurrentTextColor());
            // The chosen label is shown in colour e and the next one in colour d; (i + 1) % 4
            // wraps around, so when i is 3 the first label is checked.
            assertEquals(main.getColor(R.color.d), ((TextView) menu.findViewById(labels[(i + 1) % 4])).getCurrentTextColor());
        }
        // The loop ends on y, so w is chosen again; the next launch is then expected to keep the
        // alpha, Beta, clip order and highlight Q1.
        sortMenu(main).findViewById(R.id.w).performClick();

        Activity next = AppStart.launch(true);
        assertEquals(Arrays.asList(orders[0]), titles(next));
        assertEquals(main.getColor(R.color.e), ((TextView) sortMenu(next).findViewById(R.id.Q1)).getCurrentTextColor());
    }

    @Test
    public void historyAndFavouritesListNewestFirstAndSelectAllDeleteRemovesFromTheDatabase() throws Exception {
        File dir = media();
        DBManager db = DBManager.getInstance(RuntimeEnvironment.getApplication());
        for (String name : new String[]{"alpha", "Beta"}) {
            db.addHistory(new File(dir, name + ".mp4").getPath(), name, null);
            db.addFavorite(new File(dir, name + ".mp4").getPath(), name, null);
            // The 5 ms sleep gives the two entries different times, so newest first reliably puts
            // Beta before alpha.
            Thread.sleep(5);
        }
        Activity main = AppStart.launch(true);
        tab(main, 4);
        assertEquals(Arrays.asList("Beta", "alpha"), titles(main));
        tab(main, 3);
        assertEquals(Arrays.asList("Beta", "alpha"), titles(main));

        main.findViewById(R.id.O1).performClick();
        main.findViewById(R.id.D).performClick();
        // Select-all updates the rows' checkboxes asynchronously, so the test waits for alpha's
        // box before pressing delete.
        AppStart.waitFor(() -> ((CheckBox) row(main, "alpha").findViewById(R.id.E)).isChecked());
        main.findViewById(R.id.o).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.o).performClick();
        AppStart.waitFor(() -> AppStart.loaded(main));
        assertTrue(db.getLocalHistory().isEmpty());
        // Deleting in the history tab leaves the two favourites in place.
        assertEquals(2, db.getLocalFavorites().size());
        assertEquals(0, titles(main).size());
        assertEquals(View.GONE, main.findViewById(R.id.v0).getVisibility());

        // a video played from the all videos tab is listed when the main screen is back, without a pull-down
        VideoPlayActivityTest.bindPlayerService();
        tab(main, 0);
        row(main, "clip").findViewById(R.id.x0).performClick();
        // The row starts the player for a result, so its intent comes from the for-result queue.
        Intent play = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<VideoPlayActivity> player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup();
        VideoPlayActivityTest.waitUntil(() -> player.get().findViewById(R.id.c).hasOnClickListeners());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        VideoPlayActivityTest.waitUntil(() -> !db.getLocalHistory().isEmpty());
        // The main screen is paused before the player is torn down and resumed afterwards, which
        // matches a return from the player; the history tab then lists clip.mp4 without a
        // pull-down.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        player.pause().stop().destroy();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        tab(main, 3);
        assertEquals(Arrays.asList("clip.mp4"), titles(main));
    }

    @Test
    public void playAllStartsThePlayerAtTheLastPlayedVideo() throws Exception {
        File dir = media();
        String last = new File(dir, "clip.mp4").getPath();
        // The preference holds the last played path; play all must pass all three videos and a
        // position that points at that path.
        MyPreferences.Pref.setLastPlayVideo(RuntimeEnvironment.getApplication(), last);
        Activity main = AppStart.launch(true);
        main.findViewById(R.id.l).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<MakePictureChoiceData> ids = intent.getParcelableArrayListExtra("ids");
        assertEquals(3, ids.size());
        assertEquals(last, ids.get(intent.getIntExtra("position", -1)).getData());

        // after a song the stored path is no video row: all videos play from the first
        MyPreferences.Pref.setLastPlayVideo(RuntimeEnvironment.getApplication(), new File(dir, "song.m4a").getPath());
        main.findViewById(R.id.l).performClick();
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(3, intent.getParcelableArrayListExtra("ids").size());
        assertEquals(0, intent.getIntExtra("position", -1));
    }

    @Test
    @Config(instrumentedPackages = "com.pelrerel.vr.ui")
    public void backTwiceWithinOneAndAHalfSecondsExits() throws Exception {
        Activity main = AppStart.launch(true);
        main.onBackPressed();
        assertEquals(main.getString(R.string.k), ShadowToast.getTextOfLatestToast());
        // After 1600 ms the first press has expired, so this press counts as a first press again
        // and does not exit; the next one, 1400 ms later, exits.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1600));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1400));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aMediaChangeInAKnownFolderRefreshesTheListsWithoutRebuildingTheTabs() throws Exception {
        File dir = media();
        Activity main = AppStart.launch(true);
        ViewPager pager = main.findViewById(R.id.S0);
        Object tabs = pager.getAdapter();
        Files.copy(new File(dir, "clip.mp4").toPath(), new File(dir, "new.mp4").toPath());
        changed(main, new File(dir, "new.mp4"));
        AppStart.waitFor(() -> AppStart.loaded(main) && titles(main).contains("new"));
        // A change inside a folder the screen already knows refreshes the lists and keeps the same
        // adapter.
        assertSame(tabs, pager.getAdapter());

        AppStart.putMedia("Other", "clip.mp4");
        changed(main, new File(Environment.getExternalStorageDirectory(), "Other/clip.mp4"));
        // A file in a new folder makes the screen replace the adapter; afterwards exactly one
        // StorageMonitor is registered as an observer.
        AppStart.waitFor(() -> AppStart.loaded(main) && pager.getAdapter() != tabs);
        assertNotSame(tabs, pager.getAdapter());
        assertEquals(1, shadowOf(main.getContentResolver()).getContentObservers(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
                .stream().filter(observer -> observer instanceof MainActivity.StorageMonitor).count());
    }

    /** The test media under the folder the start names: alpha (oldest), clip, Beta (newest) and a song. */
    private static File media() throws Exception {
        File dir = AppStart.putMedia(AppStart.MEDIA_FOLDER, "clip.mp4", "song.m4a");
        long now = System.currentTimeMillis();
        for (String name : new String[]{"alpha", "Beta"}) {
            Files.copy(new File(dir, "clip.mp4").toPath(), new File(dir, name + ".mp4").toPath());
        }
        // The modification times are set 1000 s apart, which fixes the newest-first order as Beta,
        // clip, alpha.
        new File(dir, "alpha.mp4").setLastModified(now - 2000_000);
        new File(dir, "clip.mp4").setLastModified(now - 1000_000);
        new File(dir, "Beta.mp4").setLastModified(now);
        return dir;
    }

    /** The media scanner reports a file: the change of its row reaches the observers. */
    private static void changed(Activity main, File file) {
        ContentResolver resolver = main.getContentResolver();
        // The file's _id is looked up by its _data path; if there is no such row, moveToFirst
        // fails and getLong throws.
        try (Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=?", new String[]{file.getPath()}, null)) {
            cursor.moveToFirst();
            resolver.notifyChange(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)), null);
        }
    }

    /** The folder screen the tapped folder row asked for, once its list has loaded. */
    private static Activity open(Activity main) throws Exception {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FolderListActivity.class.getName(), intent.getComponent().getClassName());
        Activity folder = Robolectric.buildActivity(FolderListActivity.class, intent).setup().get();
        // The folder screen loads asynchronously, so the test waits until loading has finished and
        // at least one title is shown.
        AppStart.waitFor(() -> AppStart.loaded(folder) && !titles(list(folder)).isEmpty());
        return folder;
    }

    private static Dialog sortMenu(Activity main) {
        main.findViewById(R.id.v).performClick();
        shadowOf(getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void tab(Activity main, int position) throws Exception {
        // The first child of C1 holds one view per tab, indexed like the pager pages, and a click
        // on that view switches tabs.
        strip(main).getChildAt(position).performClick();
        AppStart.waitFor(() -> AppStart.loaded(main));
    }

    private static String tabTitle(Activity main, int position) {
        return ((TextView) strip(main).getChildAt(position)).getText().toString();
    }

    private static ViewGroup strip(Activity main) {
        return (ViewGroup) ((ViewGroup) main.findViewById(R.id.C1)).getChildAt(0);
    }

        private static androidx.fragment.app.Fragment page(Activity main) {
        ViewPager pager = main.findViewById(R.id.S0);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    private static RecyclerView list(Activity activity) {
        // On the main screen the search covers the current page's view; on other screens it covers
        // the whole window. The y0 grid is preferred when it exists, otherwise recycler_view.
        View root = activity instanceof MainActivity ? page(activity).getView() : activity.getWindow().getDecorView();
        View grid = root.findViewById(R.id.y0);
        return grid != null ? (RecyclerView) grid : root.findViewById(R.id.recycler_view);
    }

    private static List<String> titles(Activity main) {
        return titles(list(main));
    }

    /** The titles of the media rows, in list order. */
    private static List<String> titles(RecyclerView list) {
        // Only rows that have a bound view holder and a c2 title are read, so rows off screen and
        // rows without a title are left out.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && holder.itemView.findViewById(R.id.c2) != null) {
                titles.add(text(holder.itemView, R.id.c2));
            }
        }
        return titles;
    }

    private static View row(Activity main, String title) {
        RecyclerView list = list(main);
        // The search covers only the list's attached children; on failure the error message lists
        // the titles that were found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View title1 = list.getChildAt(i).findViewById(R.id.c2);
            if (title1 != null && title.equals(((TextView) title1).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title + " in " + titles(list));
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The user pulls the list down: the layout ends the gesture in its refresh listener (the
     * spinner's end animation, which calls it, needs frames Robolectric does not draw).
     */
    private static void swipeDown(View layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
