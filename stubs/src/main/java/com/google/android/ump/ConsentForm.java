/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump), which is not served here.
 * No consent service is reached: consent is not required, so ads may be requested and no form is
 * available.
 */
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {
    void show(Activity activity, OnConsentFormDismissedListener listener);

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
