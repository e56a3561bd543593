/*
 * Drives ExoActivity under Robolectric from intents and checks the controls by view ids, tags,
 * seek bar progress and the VR library's mode numbers. Each tap clicks a view and then advances
 * the main looper 700 ms, so the next tap clears the guard noted on the class. waitForPlayer polls
 * for exo.playerFragment to be set or replaced. One test plays a local file through pause,
 * projection, display and orientation changes, picture-in-picture and a repeat. Another resolves a
 * redirecting HTTP address and checks history and favourites. The last picks a projection before
 * any player exists.
 */
package com.pelrerel.vr.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.asha.vrlib.MDVRLibrary;
import com.pelrerel.vr.R;
import com.pelrerel.vr.data.MakePictureChoiceData;
import com.pelrerel.vr.db.DBManager;
import com.pelrerel.vr.ui.fragment.VLCMDFragment;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
// the 700 ms tap guard (System.currentTimeMillis) runs on the looper's clock
@Config(instrumentedPackages = "com.pelrerel.vr.ui")
public class ExoActivityTest {

    @Test
    public void localFileFromAnotherAppPlaysInVr() throws Exception {
        File clip = new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4");
        clip.getParentFile().mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/media/clip.mp4")) {
            // REPLACE_EXISTING lets the copy run again over a file left by an earlier run.
            Files.copy(in, clip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(clip))
                .setClassName(RuntimeEnvironment.getApplication(), ExoActivity.class.getName());
        ActivityController<ExoActivity> screen = Robolectric.buildActivity(ExoActivity.class, intent).setup();
        ExoActivity exo = screen.get();
        VLCMDFragment player = waitForPlayer(exo, null);
        idle(500);

        // The tag on Z0 flips from 1 to 0 on the next tap and back on a later one. The test tracks
        // play and pause only through it and the seek bar.
        assertEquals("1", exo.findViewById(R.id.Z0).getTag());
        SeekBar bar = exo.findViewById(R.id.o1);
        assertEquals(3000, bar.getMax());
        assertEquals("clip.mp4", ((TextView) exo.findViewById(R.id.W1)).getText().toString());
        // glass and 360 are on until the user turns them off
        MDVRLibrary vr = player.getVrLibrary();
        assertEquals(102, vr.getDisplayMode());
        assertEquals(201, vr.getProjectionMode());

        tap(exo, R.id.Z0);
        assertEquals("0", exo.findViewById(R.id.Z0).getTag());
        // Taken while paused. The projection, display and rotation taps and both j1 taps must
        // leave it unchanged, as checked after them.
        int paused = bar.getProgress();
        tap(exo, R.id.V);
        assertEquals(209, vr.getProjectionMode());
        tap(exo, R.id.V);
        tap(exo, R.id.i0);
        assertEquals(101, vr.getDisplayMode());
        tap(exo, R.id.s);
        // The third item of the projection dialog gives mode 213.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(213, vr.getProjectionMode());
        // the system applies the declared orientation (Robolectric does not), then rotate
        exo.setRequestedOrientation(exo.getPackageManager().getActivityInfo(exo.getComponentName(), 0).screenOrientation);
        tap(exo, R.id.c0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, exo.getRequestedOrientation());
        tap(exo, R.id.j1);
        tap(exo, R.id.j1);
        assertEquals(paused, bar.getProgress());
        tap(exo, R.id.Z0);
        assertEquals("1", exo.findViewById(R.id.Z0).getTag());

        // picture-in-picture: the paused screen plays on, and on from there when back
        tap(exo, R.id.b0);
        assertTrue(exo.isInPictureInPictureMode());
        // Pausing the activity while in picture-in-picture must not stop playback. With 1000 ms of
        // looper time spent, progress must grow by at least 900, leaving 100 of slack.
        screen.pause();
        int inPip = bar.getProgress();
        idle(500);
        screen.resume();
        idle(500);
        assertTrue(bar.getProgress() >= inPip + 900);

        // seek back; with repeat all, at the end the next (here the same, only) item starts
        bar.setProgress(500);
        // Setting the progress alone is not a seek. Calling the listener's onStopTrackingTouch is
        // what a user's release does, and it seeks the player to 500.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle(300);
        // Progress was past 1000 before, so a value below 1000 shows the jump back took effect.
        assertTrue(bar.getProgress() < 1000);
        // 2500 ms more runs past the clip's end. Passing the old fragment makes waitForPlayer wait
        // for the repeat's new one.
        idle(2500);
        VLCMDFragment next = waitForPlayer(exo, player);
        assertNotSame(player, next);
        idle(500);
        assertEquals("1", exo.findViewById(R.id.Z0).getTag());
        // The new player keeps display mode 101 chosen by the earlier i0 tap, not the 102 a fresh
        // start showed.
        assertEquals(101, next.getVrLibrary().getDisplayMode());
    }

    @Test
    public void redirectingHttpUrlPlaysItsFinalAddressAndIsRecorded() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/watch")) {
                // A relative Location, so the resolver has to join it to the request's host and
                // port.
                exchange.getResponseHeaders().add("Location", "/media/final.mp4");
                exchange.sendResponseHeaders(302, -1);
            } else {
                // 200 with no body is enough, since the test checks only the address the player
                // ends at.
                exchange.sendResponseHeaders(200, -1);
            }
            exchange.close();
        });
        server.start();
        try {
            String page = base + "/watch";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(page))
                    .setClassName(RuntimeEnvironment.getApplication(), ExoActivity.class.getName());
            ExoActivity exo = Robolectric.buildActivity(ExoActivity.class, intent).setup().get();
            VLCMDFragment player = waitForPlayer(exo, null);
            // Polls up to 100 rounds, each with 20 ms of looper time and 20 ms of real time, for
            // the player to hold its VideoInfo.
            for (int i = 0; i < 100 && player.getVideoInfo() == null; i++) {
                idle(20);
                Thread.sleep(20);
            }
            idle(500);

            assertEquals(base + "/media/final.mp4", player.getVideoInfo().getUrl());
            assertEquals("1", exo.findViewById(R.id.Z0).getTag());
            assertEquals(View.GONE, exo.findViewById(R.id.X0).getVisibility());
            DBManager db = DBManager.getInstance(exo);
            // History keeps the address as opened, the /watch page, not the address it redirects
            // to.
            assertEquals(page, ((MakePictureChoiceData) db.getLocalHistory().get(0)).getData());
            tap(exo, R.id.k);
            // The k tap adds one favourite found under that same page address.
            assertEquals(1, db.getFavorites(page).size());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aProjectionChosenBeforeThePlayerIsThereIsShown() throws Exception {
        // The intent carries no data, so no player starts. Picking a projection must still update
        // the label of s without finishing the activity.
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), ExoActivity.class.getName());
        ExoActivity exo = Robolectric.buildActivity(ExoActivity.class, intent).setup().get();
        tap(exo, R.id.s);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(exo.getString(R.string.h), ((TextView) exo.findViewById(R.id.s)).getText().toString());
        assertFalse(exo.isFinishing());
    }

    private static void tap(ExoActivity exo, int id) {
        exo.findViewById(id).performClick();
        idle(700);
    }

    private static VLCMDFragment waitForPlayer(ExoActivity exo, VLCMDFragment old) throws InterruptedException {
        // Passing null waits for the first fragment, and passing the current one waits for its
        // replacement. After 100 rounds it gives up and returns whatever is there, possibly null
        // or the old fragment.
        for (int i = 0; i < 100 && (exo.playerFragment == null || exo.playerFragment == old); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(getMainLooper()).idle();
        return exo.playerFragment;
    }

    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
