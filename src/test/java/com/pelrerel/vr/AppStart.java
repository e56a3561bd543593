package com.pelrerel.vr;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import com.pelrerel.vr.stub.MediaStoreProvider;
import com.pelrerel.vr.stub.YoutubeSearchServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Starts the app the way Android does, hosted by Robolectric: the application class, the first
 * screen, the permissions a user grants at the prompts. The device's media provider is the
 * stand-in MediaStoreProvider; the test media (clip.mp4, song.m4a) lie in the folder MEDIA_FOLDER
 * of the external storage; the YouTube search answers from the stand-in YoutubeSearchServer.
 * Prints what the main screen shows and saves it to target/start/screen.png.
 * Run with: mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.pelrerel.vr")
public class AppStart {
    /** The folder of the external storage that holds the test media. */
    public static final String MEDIA_FOLDER = "VR Media";

    @Test
    public void start() throws Exception {
        System.out.println("media: " + putMedia(MEDIA_FOLDER, "clip.mp4", "song.m4a"));
        // the online screen's YouTube search goes to the local stand-in server
        YoutubeSearchServer search = YoutubeSearchServer.start();
        GlobalConfig.YOUTUBE_API_URL = search.getBaseUrl();
        Activity main = launch(true);
        show(main);
        search.stop();
    }

    /**
     * Starts the launcher activity, runs the intro it opens for a result, answers every prompt
     * (grant or deny) and waits until the main screen has loaded the library.
     */
    public static Activity launch(boolean grant) throws Exception {
        return launch(grant, grant);
    }

    /** As launch(grant), with the intro's prompts and the main screen's own answered apart. */
    public static Activity launch(boolean grantIntro, boolean grantMain) throws Exception {
        // a device's clock shows the date, Robolectric's starts in 1970, and the app reads it as the
        // date (the all-videos refresh lists the ids below the current epoch seconds)
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        launcher.setClassName(app, app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        Activity main = Robolectric.buildActivity(activityClass(launcher), launcher).setup().get();
        // the launcher opens the intro for a result; the user answers its prompts
        Intent introIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        while (introIntent.getComponent() == null) {
            introIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        }
        ActivityController<?> intro = Robolectric.buildActivity(activityClass(introIntent), introIntent).setup();
        answerPrompts(intro.get(), grantIntro);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(main).receiveResult(introIntent, shadowOf(intro.get()).getResultCode(), null);
        // the library loads in the background (the scan progress goes when it is done) while the
        // main screen's prompts wait for the user
        waitFor(() -> loaded(main));
        answerPrompts(main, grantMain);
        waitFor(() -> loaded(main));
        return main;
    }

    /** True when no scan progress (main screen) and no list refresh shows. */
    public static boolean loaded(Activity activity) {
        View progress = activity.findViewById(R.id.l1);
        return (progress == null || progress.getVisibility() != View.VISIBLE) && !refreshing(activity.getWindow().getDecorView());
    }

    private static boolean refreshing(View view) {
        if (view instanceof SwipeRefreshLayout && ((SwipeRefreshLayout) view).isRefreshing()) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (refreshing(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper, giving background work real time, until done (at most 10 s). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Registers the media provider stand-in and copies the named test media into the given folder
     * of the external storage, as a device that holds them would; returns that folder.
     */
    public static File putMedia(String folder, String... names) throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        for (String name : names) {
            try (InputStream in = AppStart.class.getResourceAsStream("/media/" + name)) {
                Files.copy(in, new File(dir, name).toPath());
            }
        }
        return dir;
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** Grants (or denies) what the screen asked for, as a user does at the prompt. */
    public static void answerPrompts(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest handled = null;
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        while (request != null && request != handled) {
            handled = request;
            if (grant) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            } else {
                shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(request.requestedPermissions);
            }
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            shadowOf(getMainLooper()).idle();
            request = shadowOf(activity).getLastRequestedPermission();
        }
    }

    static void show(Activity activity) throws Exception {
        shadowOf(getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start/screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getAbsolutePath());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
