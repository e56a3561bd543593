/*
 * Stand-in for libVLC's instance (org.videolan.libvlc.LibVLC). The served libvlc-all ends the JVM
 * with System.exit when its native libraries cannot be loaded, so nothing native is loaded here:
 * the instance keeps the application context and the options it was made with, and whether it was
 * released.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LibVLC {
    private final Context appContext;
    private final List<String> options;
    private boolean released;

    public LibVLC(Context context, List<String> options) {
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.options = options != null ? new ArrayList<>(options) : new ArrayList<String>();
    }

    Context getAppContext() {
        return appContext;
    }

    /** Nothing native is held, so there is nothing to free; the instance only notes the release. */
    public synchronized void release() {
        released = true;
    }

    public synchronized boolean isReleased() {
        return released;
    }
}
