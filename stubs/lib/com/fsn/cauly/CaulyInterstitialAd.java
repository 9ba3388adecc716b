// Stand-in for the Cauly ad SDK: no ad server here, so every request fails, reported on the main
// thread.
package com.fsn.cauly;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class CaulyInterstitialAd {
    public static final int NO_FILL_ERROR_CODE = 200;

    private CaulyInterstitialAdListener listener;
    private boolean destroyed;

    public CaulyInterstitialAd() {}

    public void setAdInfo(CaulyAdInfo adInfo) {}

    public void setInterstialAdListener(CaulyInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void requestInterstitialAd(Activity activity) {
        final CaulyInterstitialAdListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    l.onFailedToReceiveInterstitialAd(CaulyInterstitialAd.this,
                            NO_FILL_ERROR_CODE, "No fill");
                }
            }
        });
    }

    /** Nothing was received, so there is nothing to show. */
    public void show() {}

    public void onActivityResumed(Activity activity) {}

    public void onActivityPaused(Activity activity) {}

    public void onActivityDestroyed(Activity activity) {
        destroyed = true;
    }
}
