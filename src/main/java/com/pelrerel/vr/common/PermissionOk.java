/*
 * Checks and requests runtime media access for an activity, and lets the caller decide when the
 * system dialog appears. On Android 13 (TIRAMISU) and later the passed permission is ignored, and
 * READ_MEDIA_VIDEO and READ_MEDIA_AUDIO are checked and requested together; on older releases only
 * the passed permission is used. Results come back through a permissionCallback: either onGranted,
 * or onRequestNeeded with a Runnable that calls ActivityCompat.requestPermissions with the given
 * request code, so the answer reaches the activity's onRequestPermissionsResult. After a denial,
 * onDenied shows a dialog that can send the user to the app's settings page.
 */
package com.pelrerel.vr.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelrerel.vr.R;

import mun.common.manager.LogManager;

public class PermissionOk {

    /**
     * Opens the system details screen for this app's own package, where permissions can be
     * switched on by hand; the return arrives in the activity's onActivityResult under
     * requestCode. NO_HISTORY and EXCLUDE_FROM_RECENTS keep that settings screen out of the back
     * stack and the recents list once the user leaves it.
     */
    public static void goToAppSettings(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * For each request call with a non-null callback, exactly one of these two methods is called,
     * synchronously; with a null callback the check still runs but nothing is reported or
     * requested.
     */
    public interface permissionCallback {
        void onGranted();

        /**
         * The Runnable makes the actual system request only when run, so the caller may first show
         * its own explanation, or drop the request by never running it.
         */
        void onRequestNeeded(Runnable runnable);
    }

    /**
     * Passes always as false, so a grant that is already in place is reported through onGranted
     * instead of being asked for again.
     */
    public static void checkAndRequestPermission(final Activity activity, final String permission, final int requestCode, permissionCallback callback) {
        requestPermissionWithCallback(activity, false, permission,  requestCode, callback);
    }

    /**
     * always matters only on Android 13 and later, where it turns an existing grant into another
     * request instead of onGranted; below that the flag is not read. The permission argument is
     * read only below Android 13.
     */
    public static void requestPermissionWithCallback(final Activity activity, boolean always, final String permission, final int requestCode, permissionCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Both media permissions must be held; if either one is missing, both are requested in
            // a single call.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted, let the caller trigger the request.
                if (callback != null) {
                    callback.onRequestNeeded(new Runnable() {
                        @Override
                        public void run() {
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO},
                                    requestCode);
                        }
                    });
                }
            } else {
                // Permission has already been granted; request again only when asked to.
                if (always) {
                    if (callback != null) {
                        callback.onRequestNeeded(new Runnable() {
                            @Override
                            public void run() {
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO},
                                        requestCode);
                            }
                        });
                    }
                } else {
                    if (callback != null) {
                        callback.onGranted();
                    }
                }
            }
        } else {
            // Below Android 13 only the caller's permission string is checked and requested.
            if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted, check if we should show a rationale.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        permission)) {
                    // Request the permission.
                    LogManager.log("dev", "permission :1 false");
                    // This branch and the next build the same request and differ only in the
                    // logged text, so the rationale state never changes what the caller receives.
                    if (callback != null) {
                        callback.onRequestNeeded(new Runnable() {
                            @Override
                            public void run() {
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{permission},
                                        requestCode);
                            }
                        });
                    }
                } else {
                    // shouldShowRequestPermissionRationale returns false both before the first
                    // request and after a permanent denial, so the system dialog is asked for here
                    // too; after a permanent denial it answers denied at once.
                    LogManager.log("dev", "permission :2 false");
                    if (callback != null) {
                        callback.onRequestNeeded(new Runnable() {
                            @Override
                            public void run() {
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{permission},
                                        requestCode);
                            }
                        });
                    }

                }
            } else {
                // Permission has already been granted.
                LogManager.log("dev", "permission : true");
                if (callback != null) {
                    callback.onGranted();
                }
            }
        }
    }

    /**
     * Tells the user that the media permission was denied and offers the app settings page. While
     * the system may still ask again, cancelling only shows a toast; once it will not, cancelling
     * opens the settings page too.
     */
    public static void onDenied(final Activity activity, final int requestCode) {
        // Picks the permission whose rationale state decides the cancel behaviour: on Android 13
        // and later only READ_MEDIA_VIDEO is consulted, although the request asks for audio as
        // well.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.WRITE_EXTERNAL_STORAGE;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(R.string.permission_needed)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    goToAppSettings(activity, requestCode);
                });
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            builder.setOnCancelListener(dialog -> {
                Toast.makeText(activity, "권한이 없어 기능을 사용할수 없게 됩니다.", Toast.LENGTH_SHORT).show();
            });
        } else {
            builder.setOnCancelListener(dialog -> {
                // Here the system will not show its dialog again, so cancelling, for example with
                // the back button, also leads to the settings page.
                goToAppSettings(activity, requestCode);
            });
        }
        builder.show();
    }

    /**
     * Returns true without any action below Android 6.0 (M) or when drawing over other apps is
     * already allowed. Otherwise it opens the overlay settings screen for this package and returns
     * false; false means only that the screen was opened, and the outcome arrives later under
     * requestCode.
     */
    public static boolean requestOverlayPermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(activity)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, requestCode);
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the same permissions as requestPermissionWithCallback but never prompts: returns true
     * only when everything needed is granted.
     */
    public static boolean hasPermission(Activity activity, final String permission, final int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            return true;
        } else {
            if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted, check if we should show a rationale.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        permission)) {
                    return false;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }
    }
}
