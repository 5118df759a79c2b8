package com.startapp.android.publish.adsCommon;

import android.content.Context;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import standin.StandInAdServer;

/**
 * Stand-in for a StartApp full-screen ad. A load asks StandInAdServer for "StartApp" and the
 * mode. Showing a loaded ad plays it as one viewer would: it is displayed, its video runs to the
 * end and the viewer taps it; it stays open until back is pressed. An ad that never loaded is
 * reported as not displayed.
 */
public class StartAppAd extends Ad {

    public enum AdMode {
        REWARDED_VIDEO
    }

    private VideoListener videoListener;
    private AdDisplayListener openListener;
    private boolean loaded = false;

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void loadAd(AdMode mode, final AdEventListener listener) {
        StandInAdServer.request("StartApp " + mode, new Runnable() {
            @Override
            public void run() {
                loaded = true;
                listener.onReceiveAd(StartAppAd.this);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onFailedToReceiveAd(StartAppAd.this);
            }
        });
    }

    /**
     * This stub reports display, video completion and a click at once within this call, whatever
     * the mode, where StartApp reports each only as the viewer acts.
     */
    public boolean showAd(AdDisplayListener listener) {
        if (!loaded) {
            listener.adNotDisplayed(this);
            return false;
        }
        loaded = false;
        openListener = listener;
        StandInAdServer.shown.add("StartApp");
        listener.adDisplayed(this);
        if (videoListener != null)
            videoListener.onVideoCompleted();
        listener.adClicked(this);
        return true;
    }

    public void onBackPressed() {
        if (openListener != null) {
            AdDisplayListener listener = openListener;
            openListener = null;
            listener.adHidden(this);
        }
    }
}
