package com.pelrerel.vr.common;

import android.app.Activity;
import android.content.DialogInterface;

class PermissionOk$1 implements DialogInterface.OnCancelListener {
    Activity activity;
    int requestCode;

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog opens the app settings page so the user can grant access there.
        PermissionOk.goToAppSettings(this.activity, this.requestCode);
    }
}
