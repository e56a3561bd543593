/*
 * Stateless static helpers for display-unit conversion, screen size, file names and sizes,
 * timestamp text, checking whether a path lies on secondary external storage, and starting a
 * service across Android versions. Unit conversions use densityDpi / 160 as the scale. The
 * secondary storage root is worked out again on each isOnSecondaryStorage call from the app's
 * external files directories, and any error there yields an empty root or false.
 */
package com.pelrerel.vr.common;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.pelrerel.vr.GlobalApplication;
import com.pelrerel.vr.ui.VideoPlayActivity;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.videolan.libvlc.util.AndroidUtil;

public class Utils
{

    /**
     * convert px to dp
     */
    public static float pxToDp(Context context, float px) {
        // The scale is densityDpi / 160; for example, 480 dpi gives 3.0, so 300 px becomes 100 dp.
        float density = context.getResources().getDisplayMetrics().densityDpi / 160f;
        return px / density;
    }


    /**
     * Get the root path of the secondary external storage, or an empty string if there is none.
     */
    private static String getSecondaryStorageRoot() {

        return findSecondaryStoragePath();
    }
    private static String findSecondaryStoragePath() {
        String secondaryStoragePath = "";
        try {
            // getExternalFilesDirs lists the primary storage first; a second entry exists only
            // when another volume is mounted, and that entry may be null if the volume is
            // unavailable.
            File[] externalDirs = GlobalApplication.getInstance().getExternalFilesDirs(null);
            if(externalDirs.length > 1){
                //Skip the primary storage at index 0
                File secondaryStorage = externalDirs[1];
                if (secondaryStorage != null) {
                    secondaryStoragePath = secondaryStorage.getAbsolutePath();
                    if(Utils.isBlank(secondaryStoragePath)==false && secondaryStoragePath.contains("/Android")){
                        // Cuts off the app-specific part, so /storage/sd/Android/data/pkg/files
                        // becomes /storage/sd/ with its trailing slash, which isOnSecondaryStorage
                        // then uses as a prefix.
                        int position = secondaryStoragePath.indexOf("Android");
                        if(position>-1) secondaryStoragePath = secondaryStoragePath.substring(0,position);
                    }
                }
            }
        } catch (Exception e) {
            //eat error
        }
        return secondaryStoragePath;
    }

    /**
     * Get the file extension.
     *
     * eg "file.txt" will return "txt".
     *
     * @param fileName
     * @return The file extension.  Null if there is no extension.
     */
    public static String getFileExtension(String fileName) {
        String ext = null;
        if (fileName != null && fileName.indexOf(".") != -1)
            ext = fileName.substring(fileName.lastIndexOf(".")+1, fileName.length());
        // A name ending in a dot yields an empty extension, which is returned as null; "a.tar.gz"
        // yields "gz".
        if (TextUtils.isEmpty(ext))
            return null;
        return ext;
    }
    /**
     * Remove the last file extension.
     *
     * eg "file.txt" will return "file".
     * eg "AbCDeF" will return null
     *
     * @param fileName
     * @return null if fileName is null.  fileName if (ignoreExt == false).  Filename with the ext removed if is available.
     */
    public static String removeFileExtension(String fileName, boolean ignoreExt) {
        if (ignoreExt)
        {
            // Only the part after the last dot is removed, so "a.tar.gz" becomes "a.tar"; a name
            // without a dot gives null.
            return (fileName != null && fileName.indexOf(".") != -1) ? fileName.substring(0,fileName.lastIndexOf(".")) : null;
        }
        return fileName;
    }

    public static String getFileSizeText(final File file)
    {
        try
        {
            // Directories, missing files and any exception give an empty string; commons-io rounds
            // down to whole units, so 1536 bytes reads "1 KB".
            if (file.isFile())
                return FileUtils.byteCountToDisplaySize(file.length());
        }
        catch (Exception e)
        {
        }
        return "";
    }

    public static int dpToPx(Context context, float dp) {
        // The cast truncates: 10.5 dp at 240 dpi is 15.75 and becomes 15 px.
        return (int) (dp * (context.getResources().getDisplayMetrics().densityDpi / 160f));
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static String formatTimestamp(long timestamp) {
        // The timestamp is in milliseconds; kk prints the hour as 1 to 24.
        return DateFormat.format("yyyy-MM-dd kk:mm:ss", timestamp).toString();
    }

    public static Class getVideoPlayActivityClass() {
        return VideoPlayActivity.class;
    }

    public static boolean isOnSecondaryStorage(String path) {
        try {
            String secondPath = getSecondaryStorageRoot();
            if (secondPath != null && secondPath.isEmpty() == false) {
                if (path != null && path.isEmpty() == false) {
                    // A plain prefix test; an empty root means no secondary volume, and then the
                    // result is false.
                    if(path.startsWith(secondPath)){
                        return true;
                    }
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() <= 0;
    }

    public static void startServiceCompat(Context context, Intent i) {
        // On Android 8.0 (O) and later, when GlobalApplication.isForeground reports false, the
        // service is started as a foreground service, and only while the process lifecycle is at
        // least STARTED; otherwise nothing is started. In every other case plain startService is
        // used.
        if (AndroidUtil.isOOrLater && !GlobalApplication.isForeground()){
            final Lifecycle lifecycle = ProcessLifecycleOwner.get().getLifecycle();
            if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED) ) {
                context.startForegroundService(i);
            }
        } else{
            context.startService(i);
        }
    }
}
