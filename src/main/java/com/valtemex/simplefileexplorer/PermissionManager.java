/*
 * Checks runtime permissions and, when one is missing, shows a dialog that sends the user to
 * system settings to grant it by hand. The constructor builds the dialog in code and tags its
 * views with fixed ids. requestPermission later looks up those ids to set the text, show or hide
 * Deny, and bind Grant to the requested permission. isPermissionGranted counts the storage
 * permissions as granted on Android R and later when the app manages external storage.
 * requestPermission does not wait for the user, so callers must check again afterwards.
 */
package com.valtemex.simplefileexplorer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PermissionManager
{
    private final Activity activity;
    private final Dialog dialog;

    @SuppressLint("SetTextI18n")
    public PermissionManager(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity);
        // The dialog can't be cancelled, so only the two buttons close it.
        dialog.setCancelable(false);
        dialog.setTitle("Permission Request");

        RelativeLayout.LayoutParams mainLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout mainLayout = new RelativeLayout(activity);
        mainLayout.setLayoutParams(mainLP);

        RelativeLayout.LayoutParams messageLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        TextView message = new TextView(activity);
        // Ids MAX_VALUE-1, -2 and -3 mark the message, Deny and Grant views; the layout rules and
        // the lookups in requestPermission depend on these exact values.
        message.setId(Integer.MAX_VALUE - 1);
        message.setLayoutParams(messageLP);
        mainLayout.addView(message);

        RelativeLayout.LayoutParams grantLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Grant sits at the right edge under the message, and Deny is placed to its left.
        grantLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        grantLP.addRule(RelativeLayout.BELOW, Integer.MAX_VALUE - 1);
        Button grant = new Button(activity);
        grant.setLayoutParams(grantLP);
        grant.setText("Grant");
        grant.setId(Integer.MAX_VALUE - 3);
        mainLayout.addView(grant);

        RelativeLayout.LayoutParams denyLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        denyLP.addRule(RelativeLayout.BELOW, Integer.MAX_VALUE - 1);
        denyLP.addRule(RelativeLayout.LEFT_OF, Integer.MAX_VALUE - 3);
        Button deny = new Button(activity);
        deny.setLayoutParams(denyLP);
        deny.setText("Deny");
        // Deny's listener is set once here; Grant's is set on each request because it must capture
        // the permission name.
        deny.setOnClickListener(this::onDenyClicked);
        deny.setId(Integer.MAX_VALUE - 2);
        mainLayout.addView(deny);

        dialog.setContentView(mainLayout);
    }

    private void onGrantClicked(String permission, View view) {
        // Opens settings and then dismisses; the user grants the permission on the settings
        // screen.
        openPermissionSettings(permission);
        dialog.dismiss();
    }

    private void onDenyClicked(View view) {
        dialog.dismiss();
    }

    /**
     * Shows the permission popup, which asks the user to open settings and manually grant the permission
     *
     * @param permission The permission to request
     * @param description The description of what this permission is needed for
     * @param toggleable Whether the permission request can be denied or not
     * @return whether the permission was already granted or not
     */
    public boolean requestPermission(String permission, String description, boolean toggleable) {
        // When the permission is already granted, returns true without touching or showing the
        // dialog.
        if (isPermissionGranted(permission))
            return true;
        ((TextView) dialog.findViewById(Integer.MAX_VALUE - 1)).setText(description);
        // Without Deny, Grant is the only way to close the dialog.
        if (toggleable) {
            dialog.findViewById(Integer.MAX_VALUE - 2).setVisibility(View.VISIBLE);
        } else {
            dialog.findViewById(Integer.MAX_VALUE - 2).setVisibility(View.GONE);
        }
        // Replaces the previous listener, so Grant always targets the latest requested permission.
        dialog.findViewById(Integer.MAX_VALUE - 3).setOnClickListener(view -> onGrantClicked(permission, view));
        dialog.show();
        // Returns false right after showing the dialog; the user's choice is not reported back.
        return false;
    }

    /**
     * Returns whether a permission has been granted
     *
     * @param permission the permissions name
     * @return whether it is granted
     */
    public boolean isPermissionGranted(String permission) {
        // Before Marshmallow, permissions are granted at install time, so this returns true for
        // any permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        else {
            boolean isGranted = activity.getPackageManager().checkPermission(permission, activity.getPackageName()) == PackageManager.PERMISSION_GRANTED;
            // This is specifically for READ,WRITE_EXTERNAL_STORAGE, as on Android R, it requires granting MANAGE_ALL_FILES
            if (!isGranted) {
                switch (permission) {
                    case Manifest.permission.READ_EXTERNAL_STORAGE:
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        // On R and later, a denied storage permission still counts as granted when
                        // the app has all-files access; on earlier versions the denial stands.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                            return Environment.isExternalStorageManager();
                }
            }
            return isGranted;
        }
    }

    /**
     * An empty array returns true; the loop stops at the first permission that is not granted.
     */
    public boolean areAllGranted(String[] permissions) {
        for (String permission :
                permissions) {
            if (!isPermissionGranted(permission))
                return false;
        }
        return true;
    }

    public void openPermissionSettings(String permission) {
        switch (permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                // Tries the all-files access screen for this package. The break runs only if the
                // launch succeeded; otherwise control falls through to default, as it also does
                // for storage permissions on older versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                        break;
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
            default:
                // Tries the app details screen first; if no activity handles it, the general app
                // list opens without naming a package.
                try {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                    break;
                } catch (ActivityNotFoundException ignored) {
                }
                Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
        }
    }

}
