/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump), which is not served here.
 * No consent service is reached: consent is not required, so ads may be requested and no form is
 * available.
 */
package com.google.android.ump;

public class ConsentRequestParameters {
    private ConsentRequestParameters() {
    }

    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
