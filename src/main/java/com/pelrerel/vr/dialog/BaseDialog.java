/*
 * Dialog subclass whose show and dismiss catch and drop any Exception from the framework call, so
 * a caller can open or close it at any point without its own guard; the other members pass
 * straight through to Dialog.
 */
package com.pelrerel.vr.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class BaseDialog extends Dialog{

	public BaseDialog(Context context) {
		super(context);
	}
	
	public BaseDialog(Context context, int theme) {
        super(context, theme);
    }
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	   // Exceptions thrown while showing are ignored
    public void show() {
        try {
            super.show();
        } catch (Exception e) {

        }
    }

    // Exceptions thrown while dismissing are ignored
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }
}
