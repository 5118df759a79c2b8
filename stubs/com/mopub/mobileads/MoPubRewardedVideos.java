package com.mopub.mobileads;

/**
 * Stand-in for MoPub's rewarded-video front: keeps the one listener that MoPubRewardedVideoManager
 * reports to. A load asks StandInAdServer for the ad unit.
 */
public class MoPubRewardedVideos {

    static MoPubRewardedVideoListener listener;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void loadRewardedVideo(final String adUnitId) {
        StandInAdServer.request(adUnitId, new Runnable() {
            @Override
            public void run() {
                MoPubRewardedVideoManager.onRewardedVideoLoadFailure(null, adUnitId, MoPubErrorCode.NO_FILL);
            }
        });
    }

    public static void showRewardedVideo(String adUnitId) {
    }
}
