package com.mopub.mobileads;

import java.util.HashSet;
import java.util.Set;

import standin.StandInAdServer;

/**
 * Stand-in for MoPub's rewarded-video front: keeps the one listener that MoPubRewardedVideoManager
 * reports to. A load asks StandInAdServer for the ad unit; a loaded video can be shown once.
 */
public class MoPubRewardedVideos {

    static MoPubRewardedVideoListener listener;
    private static final Set<String> loaded = new HashSet<>();

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void loadRewardedVideo(final String adUnitId) {
        StandInAdServer.request(adUnitId, new Runnable() {
            @Override
            public void run() {
                loaded.add(adUnitId);
                MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(null, adUnitId);
            }
        }, new Runnable() {
            @Override
            public void run() {
                MoPubRewardedVideoManager.onRewardedVideoLoadFailure(null, adUnitId, MoPubErrorCode.NO_FILL);
            }
        });
    }

    /**
     * Only a start is reported in this stub, and an id that was not loaded is ignored, unlike
     * MoPub, which reports completion with its reward and a close once the viewer finishes.
     */
    public static void showRewardedVideo(String adUnitId) {
        if (loaded.remove(adUnitId)) {
            StandInAdServer.shown.add(adUnitId);
            MoPubRewardedVideoManager.onRewardedVideoStarted(null, adUnitId);
        }
    }
}
