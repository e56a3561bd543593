package com.pelrerel.vr.common;

import android.app.Activity;
import android.content.DialogInterface;

class PermissionOk$4 implements DialogInterface.OnClickListener {
    Activity activity;
    int requestCode;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Clicking the dialog button opens the app settings page to grant access.
        PermissionOk.goToAppSettings(this.activity, this.requestCode);
    }
}
