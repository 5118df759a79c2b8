package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

/**
 * Stand-in for a StartApp full-screen ad: no network, so a load answers "no fill" on the main
 * thread, and showing an ad that never loaded reports it as not displayed.
 */
public class StartAppAd extends Ad {

    public enum AdMode {
        REWARDED_VIDEO
    }

    private VideoListener videoListener;
    private boolean loaded = false;

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void loadAd(AdMode mode, final AdEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailedToReceiveAd(StartAppAd.this);
            }
        });
    }

    public boolean showAd(AdDisplayListener listener) {
        if (!loaded) {
            listener.adNotDisplayed(this);
            return false;
        }
        listener.adDisplayed(this);
        return true;
    }

    public void onBackPressed() {
    }
}
