package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for MoPub's rewarded-video front: keeps the one listener that MoPubRewardedVideoManager
 * reports to. With no network, a load answers "no fill" on the main thread.
 */
public class MoPubRewardedVideos {

    static MoPubRewardedVideoListener listener;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void loadRewardedVideo(final String adUnitId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MoPubRewardedVideoManager.onRewardedVideoLoadFailure(null, adUnitId, MoPubErrorCode.NO_FILL);
            }
        });
    }

    public static void showRewardedVideo(String adUnitId) {
    }
}
