/*
 * Drives the video player screen end to end under Robolectric. Each test copies media from test
 * resources into a Movies folder, hands VideoPlayActivity library rows or a stream URI, and checks
 * what the bound VlcPlayerService then does. The areas covered are playback, saved seeks, history,
 * favourites, VR modes, subtitles, the file picker, the notification, the popup and downloads. Two
 * clocks matter: waitUntil alternates idling the main looper with short real sleeps, for work
 * finished on other threads, while idle moves the looper clock forward to fire delayed tasks.
 * setUp binds the service before any screen starts, so the screen's bind reaches the same instance
 * the assertions read.
 */
package com.pelrerel.vr.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.startup.InitializationProvider;

import com.asha.vrlib.MDVRLibrary;
import com.pelrerel.vr.R;
import com.pelrerel.vr.common.AndroidDevices;
import com.pelrerel.vr.data.MakePictureChoiceData;
import com.pelrerel.vr.db.DBManager;
import com.pelrerel.vr.db.MyPreferences;
import com.pelrerel.vr.firebases.FirebaseInstance;
import com.pelrerel.vr.ui.fragment.VLCBaseFragment;
import com.pelrerel.vr.ui.fragment.VLCServicePlayer2Fragment;
import com.pelrerel.vr.ui.fragment.VLCServicePlayerFragment;
import com.pelrerel.vr.ui.vlc_service.VlcPlayerService;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaPlayer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.net.InetSocketAddress;
import com.sun.net.httpserver.HttpServer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
// the player's click debounce (System.currentTimeMillis) runs with the looper's clock
@Config(instrumentedPackages = "com.pelrerel.vr.ui")
public class VideoPlayActivityTest {
    Application app;
    VlcPlayerService service;
    File dir;
    /**
     * Holds the screen the test most recently built, so the test can pause, stop and destroy it;
     * open and start overwrite it.
     */
    ActivityController<VideoPlayActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the storage root the app read when it started
        dir = new File(AndroidDevices.EXTERNAL_STORAGE_DIRECTORY, "Movies");
        // The copies made by media land here, so the folder has to exist before any copy.
        dir.mkdirs();
        // Bound here, before any screen starts, so that a bind from the screen resolves to this
        // instance.
        service = bindPlayerService();
    }

    /** The player service, bound in-process as the device binds the app's own service. */
    static VlcPlayerService bindPlayerService() {
        Application app = RuntimeEnvironment.getApplication();
        // create() runs onCreate only; the service is never started, just used for its binder.
        VlcPlayerService service = Robolectric.buildService(VlcPlayerService.class).create().get();
        // Any bindService for this ComponentName now gets this service's binder, so the screen and
        // the test talk to one player.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VlcPlayerService.class), service.onBind(null));
        return service;
    }

    /**
     * Copies the classpath resource /media/<resource> into dir under name, replacing an existing
     * file, so one resource can appear under several names.
     */
    File media(String resource, String name) throws Exception {
        File f = new File(dir, name);
        Files.copy(getClass().getResourceAsStream("/media/" + resource), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return f;
    }

    /** A row as the library lists it: MediaStore fields and the saved seek. */
    MakePictureChoiceData row(File f) {
        // Every row gets id 1, type 1 and duration 3000, so rows differ only in path, name and
        // date.
        MakePictureChoiceData d = new MakePictureChoiceData();
        d.setId(1);
        d.setData(f.getAbsolutePath());
        d.setType(1);
        d.setDate(f.lastModified());
        d.setDuration(3000);
        d.setName(f.getName());
        // Looks up seeks stored for this path; the first one, if any, becomes the row's seek,
        // which is how a reopened file carries its saved position.
        ArrayList seeks = DBManager.getInstance(app).getSeeks(d.getData());
        if (seeks.size() > 0) d.setSeek(((MakePictureChoiceData) seeks.get(0)).getSeek());
        return d;
    }

    VideoPlayActivity open(int position, File... files) throws Exception {
        ArrayList<MakePictureChoiceData> rows = new ArrayList<>();
        for (File f : files) rows.add(row(f));
        // position indexes into rows in the order the files were passed; open always waits through
        // the countdown.
        return start(new Intent(app, VideoPlayActivity.class).putParcelableArrayListExtra("ids", rows).putExtra("position", position), true);
    }

    /** Starts the screen, lets the chooser count down when there is one and waits for playback. */
    VideoPlayActivity start(Intent intent, boolean countdown) throws Exception {
        controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        VideoPlayActivity a = controller.get();
        if (countdown) {
            // The view with id c gets its click listener when the chooser is ready; the countdown
            // is measured from around then.
            waitUntil(() -> a.findViewById(R.id.c).hasOnClickListeners());
            // 2000 ms of looper time passes the 1.9 s countdown that the first test times.
            idle(2000);
        }
        waitUntil(() -> service.isPlaying());
        return a;
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Gives up after 500 rounds of 10 ms real sleep, roughly five seconds, then the assert
        // fails unless the condition has turned true meanwhile.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    static void idle(long ms) {
        // Moves the looper clock forward by ms and runs every task that falls due by then.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // idle(0) runs what the click posted without moving the clock.
        idle(0);
    }

    static Fragment player(VideoPlayActivity a) {
        // Null until the chooser has put a player fragment into container M.
        return a.getSupportFragmentManager().findFragmentById(R.id.M);
    }

    /** Taps the row showing text in the latest dialog's list. */
    static void chooseInDialog(String text) {
        // 50 ms lets the dialog show before its views are searched.
        idle(50);
        // Matches on the exact full text of a TextView, so a partial label finds nothing and the
        // row is null.
        View row = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        row.performClick();
        idle(0);
    }

    static View find(View v, String text) {
        // Checks the view before its children, depth first, and returns the first match or null.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void drag(VideoPlayActivity a, int progress) {
        SeekBar bar = a.findViewById(R.id.o1);
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        // Calls the listener by hand, in the order a finger would, because only the explicit
        // onProgressChanged call passes fromUser true.
        l.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        l.onProgressChanged(bar, progress, true);
        l.onStopTrackingTouch(bar);
    }

    @Test
    public void tapPlaysInThePlainPlayerAfterTheCountdownThenPausesSeeksAndSkips() throws Exception {
        File clip = media("clip.mp4", "clip.mp4");
        // t0 is taken before the screen is built, so the countdown cannot have begun before t0.
        long t0 = SystemClock.uptimeMillis();
        // the library's row sends a one-row list with the row's place in its grid
        controller = Robolectric.buildActivity(VideoPlayActivity.class, new Intent(app, VideoPlayActivity.class)
                .putParcelableArrayListExtra("ids", new ArrayList<>(Collections.singletonList(row(clip)))).putExtra("position", 4)).setup();
        VideoPlayActivity a = controller.get();
        waitUntil(() -> a.findViewById(R.id.c).hasOnClickListeners());
        // the countdown began between t0 and now, and lasts 1.9 s
        long counting = SystemClock.uptimeMillis();
        // The countdown started at or after t0, so t0 + 1850 is at most 1850 ms into it, still
        // short of 1.9 s, and no player may exist yet.
        idle(t0 + 1850 - counting);
        assertNull(player(a));
        // The countdown started no later than counting, so counting + 1900 is at least 1.9 s into
        // it and the plain player must be in place.
        idle(counting + 1900 - SystemClock.uptimeMillis());
        assertTrue(player(a) instanceof VLCServicePlayer2Fragment);
        waitUntil(() -> service.isPlaying());
        assertEquals(clip.getAbsolutePath(), service.getMedia().getUri().getPath());
        // X, which the download test shows for a web stream, stays hidden for a local row.
        assertEquals(View.GONE, a.findViewById(R.id.X).getVisibility());

        tap(a, R.id.Z0);
        // The first tap must leave the service paused.
        assertFalse(service.isPlaying());
        // 701 ms clears the 700 ms window in which a second tap is dropped; without it playback
        // would not resume.
        idle(701);
        tap(a, R.id.Z0);
        assertTrue(service.isPlaying());

        // drag sets the progress to 1500 and the service time must follow exactly.
        drag(a, 1500);
        assertEquals(1500, service.getTime());
        tap(a, R.id.n);
        // 3000 is the duration that row sets, so the tap must reach the end.
        assertEquals(3000, service.getTime());
        // k1 mirrors the video and keeps the mode
        tap(a, R.id.k1);
        assertEquals(180f, player(a).getView().findViewById(R.id.P).getRotationY(), 0f);
        assertEquals(1, MyPreferences.Pref.getMirrorMode(app));
        // the bars slide away 3 s after the last touch and come back on a tap
        idle(3500);
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.G1).getVisibility());
        tap(a, R.id.g);
        assertEquals(View.VISIBLE, a.findViewById(R.id.G1).getVisibility());
    }

    @Test
    public void atTheEndRepeatAllPlaysTheNextRow() throws Exception {
        File first = media("clip.mp4", "clip.mp4");
        File second = media("clip.mp4", "next.mp4");
        VideoPlayActivity a = open(0, first, second);
        // Two taps on j1 must leave the stored repeat mode at 2.
        tap(a, R.id.j1);
        tap(a, R.id.j1);
        assertEquals(2, MyPreferences.Pref.getRepeatMode(app));

        // 3000 ms of looper time is the rows' duration, enough to reach the end of the first file.
        idle(3000);
        waitUntil(() -> a.findViewById(R.id.W1) != null && "next.mp4".equals(((TextView) a.findViewById(R.id.W1)).getText().toString()));
        // The second file goes through the 2 s countdown again before it plays.
        idle(2000);
        waitUntil(() -> service.isPlaying() && service.getMedia().getUri().getPath().equals(second.getAbsolutePath()));
    }

    @Test
    public void positionIsSavedOnCloseAndRestoredOnReopening() throws Exception {
        File clip = media("clip.mp4", "clip.mp4");
        VideoPlayActivity a = open(0, clip);
        drag(a, 1500);
        // 250 ms lets the seek settle before the screen closes.
        idle(250);
        a.onBackPressed();
        controller.pause().stop().destroy();
        // Exactly one seek is stored for the path, so closing must not add duplicates.
        assertEquals(1, DBManager.getInstance(app).getSeeks(clip.getAbsolutePath()).size());

        // row() reads the stored seek, so reopening starts near 1500; the upper bound of 2000
        // leaves room for playback since then.
        open(0, clip);
        assertTrue(service.getTime() >= 1500 && service.getTime() < 2000);
    }

    @Test
    public void playingIsRecordedInHistoryAndTheStarTogglesTheFavourite() throws Exception {
        File clip = media("clip.mp4", "clip.mp4");
        VideoPlayActivity a = open(0, clip);
        ArrayList history = DBManager.getInstance(app).getLocalHistory();
        // The played file's path must be the first history entry.
        assertEquals(clip.getAbsolutePath(), ((MakePictureChoiceData) history.get(0)).getData());

        // Each tap on k flips the favourite, so two taps leave none stored.
        tap(a, R.id.k);
        assertEquals(1, DBManager.getInstance(app).getFavorites(clip.getAbsolutePath()).size());
        tap(a, R.id.k);
        assertEquals(0, DBManager.getInstance(app).getFavorites(clip.getAbsolutePath()).size());
    }

    @Test
    public void theFullPlayerAppliesTheVrModesAndKeepsThem() throws Exception {
        File clip = media("clip.mp4", "clip.mp4");
        controller = Robolectric.buildActivity(VideoPlayActivity.class, new Intent(app, VideoPlayActivity.class)
                .putParcelableArrayListExtra("ids", new ArrayList<>(Collections.singletonList(row(clip))))).setup();
        VideoPlayActivity a = controller.get();
        // Waits on d rather than c and taps it, which yields the full player fragment in place of
        // the plain one.
        waitUntil(() -> a.findViewById(R.id.d).hasOnClickListeners());
        tap(a, R.id.d);
        waitUntil(() -> service.isPlaying());
        MDVRLibrary vr = ((VLCServicePlayerFragment) player(a)).getVrLibrary();
        assertEquals(MDVRLibrary.PROJECTION_MODE_SPHERE, vr.getProjectionMode());
        assertEquals(MDVRLibrary.DISPLAY_MODE_GLASS, vr.getDisplayMode());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        tap(a, R.id.u);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, a.getRequestedOrientation());
        tap(a, R.id.k1);
        assertEquals(180f, player(a).getView().findViewById(R.id.P).getRotationY(), 0f);
        assertEquals(1, MyPreferences.Pref.getMirrorMode(app));

        // 360 and glass are on until the user turns them off; taps closer than 700 ms are dropped
        idle(701);
        tap(a, R.id.V);
        assertEquals(209, vr.getProjectionMode()); // flat
        assertFalse(MyPreferences.Pref.is360Mode(app));
        tap(a, R.id.s);
        // Chooses the third entry of the list in the latest alert dialog before projection is
        // toggled again.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle(701);
        tap(a, R.id.V);
        assertEquals(213, vr.getProjectionMode()); // 3D top/bottom
        idle(701);
        tap(a, R.id.i0);
        assertEquals(MDVRLibrary.DISPLAY_MODE_NORMAL, vr.getDisplayMode());
        assertFalse(MyPreferences.Pref.isGlassMode(app));

        a.onBackPressed();
        controller.pause().stop().destroy();
        // Reopened through open, the screen must have d checked, the normal display mode kept, and
        // the sphere projection again.
        VideoPlayActivity again = open(0, clip);
        assertTrue(((CheckedTextView) again.findViewById(R.id.d)).isChecked());
        vr = ((VLCServicePlayerFragment) player(again)).getVrLibrary();
        assertEquals(MDVRLibrary.DISPLAY_MODE_NORMAL, vr.getDisplayMode());
        assertEquals(MDVRLibrary.PROJECTION_MODE_SPHERE, vr.getProjectionMode());
    }

    @Test
    public void aSiblingSubtitleIsAddedAndTheChosenTrackAndEncodingStay() throws Exception {
        File clip = media("clip.mp4", "clip.mp4");
        // A subtitle with the same base name as the clip sits next to it in the folder.
        Files.write(new File(dir, "clip.srt").toPath(), "1\n00:00:00,000 --> 00:00:02,000\nhello\n".getBytes());
        VideoPlayActivity a = open(0, clip);
        // The subtitle must already be the media's first slave once playback starts.
        assertEquals("clip.srt", Uri.parse(service.getMedia().getSlaves()[0].uri).getLastPathSegment());
        assertEquals(0, service.getSpuTrack());

        tap(a, R.id.B);
        // Second row of the popup that B opened; chooseInDialog then picks Disable, and the
        // service reports track -1.
        popupRow(1);
        chooseInDialog("Disable");
        assertEquals(-1, service.getSpuTrack());
        // A pause and resume, the two taps 701 ms apart, must not bring the subtitle track back.
        tap(a, R.id.Z0);
        idle(701);
        tap(a, R.id.Z0);
        assertTrue(service.isPlaying());
        assertEquals(-1, service.getSpuTrack());

        assertEquals(View.VISIBLE, a.findViewById(R.id.A).getVisibility());
        tap(a, R.id.A);
        // Choosing an encoding restarts playback, hence the wait before reading the options.
        chooseInDialog("Korean (CP949)");
        assertEquals("CP949", ((VLCBaseFragment) player(a)).getPictureChoice().getSubEncode());
        waitUntil(() -> service.isPlaying());
        // Reads the private options field of the service's LibVLC, the list its arguments were
        // built from, where a value follows its flag.
        Field options = LibVLC.class.getDeclaredField("options");
        options.setAccessible(true);
        List<?> libVlcOptions = (List<?>) options.get(service.getLibVlc());
        assertEquals("CP949", libVlcOptions.get(libVlcOptions.indexOf("--subsdec-encoding") + 1));
    }

    @Test
    public void theServiceReleasesThePlayersAndLibVlcsItDrops() throws Exception {
        // the player the service made at its start has no media; the video's player replaces it
        MediaPlayer idlePlayer = service.getMediaPlayer();
        LibVLC idleLibVlc = service.getLibVlc();
        open(0, media("clip.mp4", "clip.mp4"));
        assertTrue(idlePlayer.isReleased());
        assertTrue(idleLibVlc.isReleased());
        // a service closed before anything played
        ServiceController<VlcPlayerService> unused = Robolectric.buildService(VlcPlayerService.class).create();
        MediaPlayer unusedPlayer = unused.get().getMediaPlayer();
        unused.destroy();
        assertTrue(unusedPlayer.isReleased());
    }

    @Test
    public void aLocalFileIsNotPutInTheSharedFeed() throws Exception {
        File clip = media("clip.mp4", "clip.mp4");
        open(0, clip);
        // 500 ms gives any write to the feed time to happen before the query.
        idle(500);
        assertNull(feedEntry(clip.getAbsolutePath()));
    }

    /** The shared feed's entries for data, read as the players read them. */
    static Map<?, ?> feedEntry(String data) {
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals.
        Map<?, ?>[] value = new Map[1];
        // Queries server/<language> for entries whose data child equals the path; the listener
        // fires at most once.
        FirebaseInstance.getDatabaseReference().child("server").child(MainActivity.language).orderByChild("data").equalTo(data)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        value[0] = (Map<?, ?>) snapshot.getValue();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        idle(0);
        // Null when the listener has not fired by the time the looper is idle, or when nothing
        // matched.
        return value[0];
    }

    static void popupRow(int position) {
        // Uses the content of the most recent popup window as a ListView.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The view argument is null; position also serves as the row id.
        list.performItemClick(null, position, position);
        idle(0);
    }

    @Test
    public void thePickerWalksTheFoldersAndReturnsTheFileAsSubMrl() throws Exception {
        File first = media("clip.mp4", "clip.mp4");
        File second = media("clip.mp4", "next.mp4");
        File sub = new File(dir, "picked.srt");
        Files.write(sub.toPath(), "1\n00:00:00,000 --> 00:00:01,000\nhi\n".getBytes());
        // Position 1 makes the second file the one playing, so the pick intent must carry the
        // second row.
        VideoPlayActivity a = open(1, first, second);
        tap(a, R.id.B);
        popupRow(0);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // The picker request carries the playing row under data.
        assertEquals(second.getAbsolutePath(), ((MakePictureChoiceData) pick.getParcelableExtra("data")).getData());

        // The picker is built from the exact intent the player started, so it receives that row.
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick).setup().get();
        clickRow(picker, app.getString(R.string.g));
        clickRow(picker, "Movies");
        shown(picker, "picked.srt");
        picker.onBackPressed(); // up one folder, the picker stays
        assertFalse(picker.isFinishing());
        clickRow(picker, "Movies");
        shown(picker, "picked.srt");
        shown(picker, "Home").performClick(); // back to the storage roots
        clickRow(picker, app.getString(R.string.g));
        clickRow(picker, "Movies");
        clickRow(picker, "picked.srt");
        // The picker returns the chosen path under sub_mrl; delivering it back to the player must
        // make it the media's first slave.
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(sub.getAbsolutePath(), result.getStringExtra("sub_mrl"));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, result);
        waitUntil(() -> service.isPlaying());
        assertEquals(sub.getAbsolutePath(), Uri.parse(service.getMedia().getSlaves()[0].uri).getPath());
    }

    @Test
    public void thePickersParentRowGoesUpOneFolderAndAListingShowsOnlyOnTheMainThread() throws Exception {
        new File(dir, "Trailers").mkdir();
        // Built without an intent, the picker starts at the storage roots.
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class).setup().get();
        androidx.recyclerview.widget.RecyclerView list = picker.findViewById(R.id.z0);
        shown(picker, app.getString(R.string.g));
        int roots = list.getAdapter().getItemCount();
        clickRow(picker, app.getString(R.string.g));
        Thread.sleep(300); // the folder is read meanwhile, off the main thread
        // The row count is unchanged after the read, because the new listing only appears once the
        // main looper runs; shown then idles it.
        assertEquals(roots, list.getAdapter().getItemCount());
        clickRow(picker, "Movies");
        shown(picker, "Trailers");
        clickRow(picker, " ......"); // up to the storage, not to the roots
        shown(picker, "Movies");
    }

    static View shown(Activity a, String text) throws InterruptedException {
        View[] view = new View[1];
        // The assignment inside the condition keeps the matching view for the caller.
        waitUntil(() -> (view[0] = find(a.getWindow().getDecorView(), text)) != null);
        return view[0];
    }

    /** Waits for the picker's listing to show text, then taps that row. */
    static void clickRow(Activity picker, String text) throws InterruptedException {
        View v = shown(picker, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    @Test
    public void theNotificationActsOnThePlayerAndAudioPlaysOnAfterTheScreenCloses() throws Exception {
        // started with the process, as on a device
        Robolectric.setupContentProvider(InitializationProvider.class, "com.pelrerel.vr.androidx-startup");
        // Overlay permission is granted before the screen closes.
        ShadowSettings.setCanDrawOverlays(true);
        VideoPlayActivity a = open(0, media("song.m4a", "song.m4a"));
        playPause();
        assertFalse(service.isPlaying());
        idle(400);
        // 400 ms after pausing from the notification, Z0's tag must read "0".
        assertEquals("0", a.findViewById(R.id.Z0).getTag());
        playPause();
        assertTrue(service.isPlaying());

        // After q the screen finishes and is destroyed, yet the audio keeps playing in the
        // service.
        tap(a, R.id.q);
        idle(100);
        assertTrue(a.isFinishing());
        controller.pause().stop().destroy();
        idle(1000);
        assertTrue(service.isPlaying());
        // in the background the notification stays while it pauses and plays
        playPause();
        playPause();
        assertTrue(service.isPlaying());
        // The service must still be in the foreground after the background pause and resume.
        assertFalse(shadowOf(service).isForegroundStopped());
    }

    void playPause() throws Exception {
        // Sends the first action of the service's latest foreground notification; idle(0) delivers
        // it.
        shadowOf(service).getLastForegroundNotification().actions[0].actionIntent.send();
        idle(0);
    }

    @Test
    public void thePopupPlaysOnAtTheSamePositionAndGoesBackToTheScreen() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        VideoPlayActivity a = open(0, media("clip.mp4", "clip.mp4"));
        idle(500);
        tap(a, R.id.q);
        assertTrue(a.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(service.isPlaying());
        idle(500);

        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        // Takes the first view the service added through the WindowManager.
        View popup = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().get(0);
        popup.findViewById(R.id.popup_video).performClick();
        // The time is read after the click, and the resumed screen must be within 300 ms of it.
        long at = service.getTime();
        Intent back = shadowOf(app).getNextStartedActivity();
        // countdown is false because this screen is resumed straight from the popup rather than
        // from library rows.
        start(back, false);
        assertTrue(player(controller.get()) instanceof VLCServicePlayer2Fragment);
        assertTrue(Math.abs(service.getTime() - at) < 300);
    }

    @Test
    public void theDownloadButtonQueuesAWebStream() throws Exception {
        // Port 0 picks a free port; every request gets a 404 with no body, as -1 means no response
        // length.
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        web.start();
        Uri stream = Uri.parse("http://127.0.0.1:" + web.getAddress().getPort() + "/v/clip.mp4");
        VideoPlayActivity a = start(new Intent(app, VideoPlayActivity.class).setData(stream)
                .putExtra("title", "Clip").putExtra("web", "https://example.com/v").putExtra("thum", "https://example.com/v.jpg"), true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.X).getVisibility());
        tap(a, R.id.X);
        // The neutral button of the latest alert dialog confirms the download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle(0);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        // Exactly one request is queued, and it is for the stream URI itself.
        assertEquals(stream, shadowOf(shadowOf(dm).getRequest(0)).getUri());
        web.stop(0);
    }
}
