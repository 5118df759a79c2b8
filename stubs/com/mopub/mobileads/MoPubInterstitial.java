package com.mopub.mobileads;

import android.app.Activity;

import standin.StandInAdServer;

/**
 * Stand-in for a MoPub interstitial: it asks StandInAdServer for its ad unit, and is ready to show
 * only once one has loaded.
 */
public class MoPubInterstitial {

    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready = false;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        StandInAdServer.request(adUnitId, new Runnable() {
            @Override
            public void run() {
                ready = true;
                if (listener != null)
                    listener.onInterstitialLoaded(MoPubInterstitial.this);
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * In this stub nothing appears on screen and no click or dismissal is ever reported, unlike
     * MoPub, which calls onInterstitialDismissed when the viewer closes the ad.
     */
    public void show() {
        if (!ready)
            return;
        ready = false;
        StandInAdServer.shown.add(adUnitId);
        if (listener != null)
            listener.onInterstitialShown(this);
    }

    public void destroy() {
        listener = null;
        ready = false;
    }

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }
}
