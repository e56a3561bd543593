/*
 * Application subclass that sets up shared process state at start and offers static helpers.
 * onCreate stores the context and instance in static fields, starts ads initialization, and reads
 * package info. It also registers a callback that counts started activities and copies the bundled
 * lua asset folder into the private vlc directory on a background task. Then it initializes
 * DLParser. runAsync and runOnMainThread check the current looper to run a task inline or pass it
 * to the shared CoroutineThread. The static getters give null or 0 until onCreate has run.
 */
package com.pelrerel.vr;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.pelrerel.vr.youtube.DLParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import mun.common.manager.LogManager;

public class GlobalApplication extends MultiDexApplication {

    private static Context appContext;
    private static PackageInfo packageInfo;
    public static GlobalApplication instance;
    private static CoroutineThread dispatcher = new CoroutineThread();
    /**
     * Raised on each start and lowered on each stop, so it counts the activities that are
     * currently started. isForeground reads it as true while it is above zero.
     */
    private static int activityCount = 0;

    private static ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            activityCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityCount--;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /**
     * Returns true only if opening, creating, copying and flushing all succeed. Any exception is
     * printed and yields false. Both streams are closed in finally, and close errors are ignored.
     */
    private static boolean copyAssetFile(AssetManager am, String assetPath, String destPath)
    {
        InputStream is = null;
        OutputStream os = null;
        boolean bresult = false;

        try {
            is = am.open(assetPath);

            new File(destPath).createNewFile();
            os = new FileOutputStream(destPath);

            copyStream(is, os);
            os.flush();
            bresult = true;
        } catch( Exception e ) {
            e.printStackTrace();
            bresult = false;
        } finally {
            if( is != null )
                try { is.close(); } catch( IOException e ) { }

            if( os != null )
                try { os.close(); } catch( IOException e ) { }
        }

        return bresult;
    }

    /**
     * Copies an asset folder recursively. It returns false at once if the asset list is empty,
     * which is also the case for a missing path. An existing destPath is passed to File.delete
     * before mkdirs recreates the directory.
     */
    public static boolean copyAssetDir(AssetManager am, String srcDir, String destDir)
    {
        String fileList[];
        boolean bresult = false;
        try {

            if( ( fileList = am.list( srcDir ) ).length == 0 )
                return false;

            if( new File( destDir ).exists() )
                new File(destDir).delete();

            new File(destDir).mkdirs();

            // Starts true and is ANDed with each child's result. One failed entry makes the whole
            // copy false, but the loop still copies the rest. For example, if the second of three
            // files fails, the result is false and the third file is still written.
            bresult = true;
            for( String f : fileList ) {
                // names with a dot are treated as files, the rest as sub-directories
                if( f.contains(".") )
                    bresult &= copyAssetFile( am, srcDir + "/" + f, destDir + "/" + f );
                else
                    bresult &= copyAssetDir( am, srcDir + "/" + f, destDir + "/" + f );
            }

        } catch( Exception e ) {
            bresult = false;
            e.printStackTrace();
        }

        return bresult;
    }

    public static void copyStream(InputStream is, OutputStream os) throws IOException
    {
        int read;
        // Copies in 1024-byte chunks until read returns -1. The caller owns both streams and must
        // close them.
        byte[] buffer = new byte[1024]; // Adjust if you want
        while ((read = is.read(buffer)) != -1)
            os.write(buffer, 0, read);
    }

    public static Context getInstance()
    {
        return instance;
    }

    public static int getVersionCode()
    {
        if( packageInfo == null )
            return 0;

        return packageInfo.versionCode;
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after the base context is attached, so the secondary dex files load before
        // the rest of the app's code runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        appContext = getApplicationContext();
        instance = this;
        // The completion listener only writes a log line.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                LogManager.log("MobileAds", "onInitializationComplete");
            }
        });

        // On failure packageInfo stays null, and getVersionCode then returns 0.
        try {
            packageInfo = getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (Exception ignored) {
        }

        if( lifecycleCallbacks != null )
            registerActivityLifecycleCallbacks(lifecycleCallbacks);

        // The lua copy runs off the main thread, and onCreate does not wait for it. The returned
        // result is null and is not read.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    final String assetsPath = getDir("vlc", Context.MODE_PRIVATE).getAbsolutePath() + "/.share/lua";
                    copyAssetDir(getAssets(), "lua", assetsPath);
                } catch (Exception ignored) {
                }

                return null;
            }
        }.execute();

        DLParser.initialize(getInstance());
    }

    /**
     * On a background thread the task runs at once on that same thread. Only calls from the main
     * thread are queued on the dispatcher.
     */
    public static void runAsync(Runnable run)
    {
        if( Looper.myLooper() != Looper.getMainLooper() ) {
            run.run();
            return;
        }

        dispatcher.runBackground(run);
    }

    public static boolean isForeground() { return activityCount > 0; }

    /**
     * The mirror of runAsync: a task on the main thread runs inline, and a task on any other
     * thread goes through the dispatcher.
     */
    public static void runOnMainThread(final Runnable run)
    {
        if( Looper.myLooper() == Looper.getMainLooper() ) {
            run.run();
            return;
        }

        dispatcher.runOnMainThread(run);
    }
}
