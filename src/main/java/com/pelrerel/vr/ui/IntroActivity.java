/*
 * Shows a splash screen with the app's version code while it steps through permission requests,
 * then finishes. On create it asks for notification permission on API 33 and above, then requests
 * storage access through PermissionOk whatever the answer was. A grant or a later permission
 * result closes the intro no sooner than 700 ms after creation, while a storage activity result on
 * API 30 and above closes it at once. The result handler also keeps persistable read and write
 * access to a URI returned under settingsRequestCode.
 */
package com.pelrerel.vr.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelrerel.vr.GlobalApplication;
import com.pelrerel.vr.R;
import com.pelrerel.vr.common.PermissionOk;

public class IntroActivity extends AppCompatActivity {

    private static final int REQUEST_CODE_STORAGE_PERMISSION = 1112;

    public IntroActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.f);

        // The reference point for the 700 ms minimum display, set before any permission request
        // can return.
        startTime = System.currentTimeMillis();

        // 버전
        try {
            ((TextView) findViewById(R.id.X1)).setText(GlobalApplication.getVersionCode() + "");

        } catch (Exception e) {
        }

        checkNotificationPermission();
    }

    long startTime;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code handed to PermissionOk below. From API 30 its result closes the intro.
        if (requestCode == REQUEST_CODE_STORAGE_PERMISSION) {

            // 안드로이드 11 이상.
            if (Build.VERSION.SDK_INT >= 30) {
                closeScreen();
            }
        }
        // keep the granted access to the picked folder
        else if (requestCode == settingsRequestCode) {
            Uri rawSdcardDir = data.getData();
            getContentResolver().takePersistableUriPermission(rawSdcardDir,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    private void closeScreen() {
        finish();
    }

    /**
     * Called from the delayed Runnable below; it just closes the given instance.
     */
    static void finishIntroActivity(IntroActivity activity) {
        activity.closeScreen();
    }

    private final int settingsRequestCode = 123234;

    private void checkNotificationPermission() {
        // android 33 notification 권한
        if (Build.VERSION.SDK_INT >= 33 &&
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.POST_NOTIFICATIONS) !=
                        PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    4214);
        } else {
            // passed permission
            requestStoragePermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 4214 moves on to storage whether or not notifications were granted. Any other request
        // code finishes the intro, no sooner than 700 ms after it was created.
        if (requestCode == 4214) {
            requestStoragePermission();
        } else {
            closeNoSoonerThan700ms();
        }
    }

    private void requestStoragePermission() {
        PermissionOk.requestPermissionWithCallback(this, true, Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE_STORAGE_PERMISSION, new PermissionOk.permissionCallback() {

            @Override
            public void onRequestNeeded(Runnable r) {
                // Runs PermissionOk's pending request right away instead of showing anything
                // first.
                r.run();
            }

            @Override
            public void onGranted() {
                // A grant also closes the intro through the 700 ms floor.
                closeNoSoonerThan700ms();
            }
        });
    }

    private void closeNoSoonerThan700ms() {
        long stopTime = System.currentTimeMillis();
        // keep the intro on screen for at least 700 ms
        if (startTime > stopTime - 700L) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishIntroActivity(IntroActivity.this);
                }
            }, 700L - (stopTime - startTime));
        } else {
            finishIntroActivity(IntroActivity.this);
        }
    }
}
