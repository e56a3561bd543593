/*
 * Follows start-up paths through the landing screen when ads answer no fill. A video opened by
 * another app must go from landing to the main screen to the player. The library list must keep
 * working around its ad row and after a return from the player. AppStart helpers place media,
 * launch the app and answer prompts, and nextScreen reads which activity was started next.
 */
package com.pelrerel.vr.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelrerel.vr.AppStart;
import com.pelrerel.vr.R;
import com.pelrerel.vr.data.MakePictureChoiceData;
import com.pelrerel.vr.ui.fragment.VideoFolderListFragment;
import com.pelrerel.vr.ui.vlc_service.VlcPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
// the landing screen's clock (System.currentTimeMillis) runs with the looper's
@Config(instrumentedPackages = "com.pelrerel.vr.ui")
public class VideoPlayLandingActivityTest {

    @Test
    public void aVideoFromAnotherAppPlaysAfterTheLandingScreenWaitedItsTimeAndNoAdCame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File clip = new File(AppStart.putMedia("Download", "clip.mp4"), "clip.mp4");
        VlcPlayerService service = VideoPlayActivityTest.bindPlayerService();

        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(clip), "video/mp4");
        // Resolves which activity handles a VIEW of video/mp4 and targets it explicitly, so
        // Robolectric builds that class.
        view.setClassName(app, app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        long opened = SystemClock.uptimeMillis();
        Activity landing = Robolectric.buildActivity(AppStart.activityClass(view), view).setup().get();
        AppStart.answerPrompts(landing, true);
        // At 699 ms after opening, no screen may have been started yet.
        IntroActivityTest.idleUntil(opened + 699);
        assertNull(nextScreen(landing));
        // then the app-open ad gets its chance: it answers no fill and the main screen opens
        IntroActivityTest.idleUntil(opened + 700);
        // At 700 ms the ad request goes out; idling lets its no fill arrive and the main screen
        // start.
        shadowOf(getMainLooper()).idle();
        Intent main = nextScreen(landing);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen is told it came from the landing path.
        assertTrue(main.getBooleanExtra("isLanding", false));

        Activity mainScreen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(getMainLooper()).idle();
        // The main screen started this way must go straight on to the player.
        Intent play = nextScreen(mainScreen);
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        Robolectric.buildActivity(VideoPlayActivity.class, play).setup();
        AppStart.waitFor(service::isPlaying);
        assertTrue(service.isPlaying());
        assertEquals(Uri.fromFile(clip).getPath(), service.getMedia().getUri().getPath());
    }

    @Test
    public void withNoAdFilledTheLibraryAndTheReturnFromThePlayerGoOn() throws Exception {
        File dir = AppStart.putMedia("VR Media", "clip.mp4");
        // Three copies beside clip.mp4 make four videos in the folder.
        for (String name : new String[]{"b.mp4", "c.mp4", "d.mp4"}) {
            Files.copy(new File(dir, "clip.mp4").toPath(), new File(dir, name).toPath());
        }
        Activity main = AppStart.launch(true);
        ViewPager pager = main.findViewById(R.id.S0);
        VideoFolderListFragment tab = (VideoFolderListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        RecyclerView videos = tab.getView().findViewById(R.id.y0);
        int rows = videos.getAdapter().getItemCount();
        // the ad row (the fourth) scrolls away before its no fill comes: it asks again when shown again
        MakePictureChoiceData adRow = (MakePictureChoiceData) tab.getItemList().get(3);
        assertEquals(777, adRow.getType());
        RecyclerView.Adapter ads = videos.getAdapter();
        // Binds position 3 by hand with view type 777, as scrolling back to the row would, so it
        // asks for an ad again.
        ads.bindViewHolder(ads.createViewHolder(videos, 777), 3);
        shadowOf(getMainLooper()).idle();
        // After the no fill, the row has no ad data.
        assertNull(adRow.getAdData());

        // Tapping x0 on the first row must start the player for a result.
        videos.getChildAt(0).findViewById(R.id.x0).performClick();
        Intent player = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(VideoPlayActivity.class.getName(), player.getComponent().getClassName());
        // back from the player: the interstitial is asked for, answers no fill, nothing covers the list
        shadowOf(main).receiveResult(player, Activity.RESULT_OK, null);
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        // The row count is unchanged after the return, so nothing was inserted or removed.
        assertEquals(rows, videos.getAdapter().getItemCount());
        videos.getChildAt(0).findViewById(R.id.x0).performClick();
        // A second tap must open the same player component.
        assertEquals(player.getComponent(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent());
    }

    /** The next screen the activity started, past the permission prompts it asked for. */
    private static Intent nextScreen(Activity activity) {
        // Skips intents with no component, the prompts the activity started, and returns null once
        // none are left.
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }
}
