// Stand-in for Google Mobile Ads (not served here): every load fails with this no-fill error, posted
// to the caller's callback on the main thread.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class LoadAdError extends AdError {
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /** Posts a no-fill failure to the main thread; the callback reads its listener when it runs. */
    public static void postNoFill(final Receiver receiver) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                receiver.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, "No ad to show (ads are not served in this build)."));
            }
        });
    }

    public interface Receiver {
        void onAdFailedToLoad(LoadAdError error);
    }
}
