package com.valtemex.simplefileexplorer.helper;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main looper: at once when already there, else posted to it.
 */
public class MainThread {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void run(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
