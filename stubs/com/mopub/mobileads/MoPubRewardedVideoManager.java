package com.mopub.mobileads;

import com.mopub.common.MoPubReward;

import java.util.Collections;

/**
 * Stand-in for MoPub's rewarded-video manager: hands each event that an ad network adapter reports
 * to the listener set through MoPubRewardedVideos.
 */
public class MoPubRewardedVideoManager {

    public static void onRewardedVideoLoadSuccess(Class<? extends CustomEventRewardedVideo> adapter, String id) {
        if (MoPubRewardedVideos.listener != null)
            MoPubRewardedVideos.listener.onRewardedVideoLoadSuccess(id);
    }

    public static void onRewardedVideoLoadFailure(Class<? extends CustomEventRewardedVideo> adapter, String id, MoPubErrorCode errorCode) {
        if (MoPubRewardedVideos.listener != null)
            MoPubRewardedVideos.listener.onRewardedVideoLoadFailure(id, errorCode);
    }

    public static void onRewardedVideoStarted(Class<? extends CustomEventRewardedVideo> adapter, String id) {
        if (MoPubRewardedVideos.listener != null)
            MoPubRewardedVideos.listener.onRewardedVideoStarted(id);
    }

    public static void onRewardedVideoClicked(Class<? extends CustomEventRewardedVideo> adapter, String id) {
        if (MoPubRewardedVideos.listener != null)
            MoPubRewardedVideos.listener.onRewardedVideoClicked(id);
    }

    public static void onRewardedVideoClosed(Class<? extends CustomEventRewardedVideo> adapter, String id) {
        if (MoPubRewardedVideos.listener != null)
            MoPubRewardedVideos.listener.onRewardedVideoClosed(id);
    }

    /**
     * The adapter class is ignored in this stub, so the listener always gets a set holding just
     * this one id.
     */
    public static void onRewardedVideoCompleted(Class<? extends CustomEventRewardedVideo> adapter, String id, MoPubReward reward) {
        if (MoPubRewardedVideos.listener != null)
            MoPubRewardedVideos.listener.onRewardedVideoCompleted(Collections.singleton(id), reward);
    }
}
