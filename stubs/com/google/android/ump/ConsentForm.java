// Stand-in for Google UMP consent (not served here): there is never a form to show.
package com.google.android.ump;

public class ConsentForm {

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
