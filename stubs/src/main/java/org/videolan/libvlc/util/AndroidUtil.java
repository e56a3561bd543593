/*
 * Stand-in for libVLC's Android version helper (org.videolan.libvlc.util.AndroidUtil).
 */
package org.videolan.libvlc.util;

import android.os.Build;

public class AndroidUtil {
    public static final boolean isOOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    public static final boolean isMarshMallowOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
}
