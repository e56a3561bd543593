package com.pelrerel.vr.common;

import android.net.Uri;

import java.io.File;

/**
 * Uri helpers for media locations.
 */
public class AndroidVersionUtil {
    /** Whether a file descriptor of a content Uri can be handed to the player as "fd://N". */
    public static final boolean canGetFd = true;

    public static Uri uriFromPath(String path) {
        return Uri.fromFile(new File(path));
    }

    public static Uri uriFromLocation(String location) {
        return Uri.parse(location);
    }
}
