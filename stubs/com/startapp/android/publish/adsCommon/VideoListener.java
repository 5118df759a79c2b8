package com.startapp.android.publish.adsCommon;

/**
 * Stand-in for StartApp's callback of a fully watched video.
 */
public interface VideoListener {
    void onVideoCompleted();
}
