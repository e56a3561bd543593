package com.pelrerel.vr.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

class PermissionOk$3 implements DialogInterface.OnCancelListener {
    Activity activity;

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling this dialog only shows a short toast; no request or settings page follows.
        Toast.makeText(this.activity, "권한이 없어 기능을 사용할수 없게 됩니다.", Toast.LENGTH_SHORT).show();
    }
}
