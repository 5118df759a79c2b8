/*
 * Adapts StartApp rewarded video to MoPub's custom event interface by turning StartApp callbacks
 * into MoPubRewardedVideoManager notifications. No separate SDK setup happens:
 * checkAndInitializeSdk reports success, then loadWithSdkInitialized creates a StartAppAd for the
 * launcher activity, attaches the completion listener and starts the load. showVideo must come
 * after that load, because it uses the startAppAd field the load stores. The lifecycle listener
 * only forwards back presses, and only once an ad exists.
 */
package com.mopub.mobileads;

import android.app.Activity;

import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.VideoListener;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.Map;

/**
 * Gets a StartApp Rewarded Video Ad
 */
public class StartAppCustomEventRewardedVideo extends CustomEventRewardedVideo {
    /**
     * Both fields are assigned in loadWithSdkInitialized and stay null until it runs.
     */
    private Activity activity;
    private StartAppAd startAppAd;

    /**
     * Always returns true, so MoPub moves straight on to loadWithSdkInitialized.
     */
    @Override
    protected boolean checkAndInitializeSdk(Activity launcherActivity, Map<String, Object> localExtras, Map<String, String> serverExtras)
            throws Exception {
        return true;
    }

    @Override
    protected void loadWithSdkInitialized(Activity launcherActivity, Map<String, Object> localExtras, Map<String, String> serverExtras)
            throws Exception {

        activity = launcherActivity;
        startAppAd = new StartAppAd(activity);

        // Registered before loadAd, so a finished video is reported to MoPub as a successful
        // reward.
        startAppAd.setVideoListener(new VideoListener() {
            @Override
            public void onVideoCompleted() {
                MoPubRewardedVideoManager.onRewardedVideoCompleted(StartAppCustomEventRewardedVideo.class, "", MoPubReward.success("", -123));
            }
        });

        // A received ad maps to MoPub load success; any failure to receive one is reported as
        // NO_FILL.
        startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(StartAppCustomEventRewardedVideo.class, "");

            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                MoPubRewardedVideoManager.onRewardedVideoLoadFailure(StartAppCustomEventRewardedVideo.class, "", MoPubErrorCode.NO_FILL);
            }
        });
    }

    /**
     * Precondition: loadWithSdkInitialized must have run, since startAppAd is dereferenced here
     * without a null check.
     */
    @Override
    protected void showVideo() {

        startAppAd.showAd(new AdDisplayListener() {
            @Override
            public void adHidden(Ad ad) {
                MoPubRewardedVideoManager.onRewardedVideoClosed(StartAppCustomEventRewardedVideo.class, "");
            }

            @Override
            public void adDisplayed(Ad ad) {
                MoPubRewardedVideoManager.onRewardedVideoStarted(StartAppCustomEventRewardedVideo.class, "");
            }

            @Override
            public void adClicked(Ad ad) {
                MoPubRewardedVideoManager.onRewardedVideoClicked(StartAppCustomEventRewardedVideo.class, "");
            }

            // A failure to display is reported to MoPub through the load-failure callback with
            // NO_FILL.
            @Override
            public void adNotDisplayed(Ad ad) {
                MoPubRewardedVideoManager.onRewardedVideoLoadFailure(StartAppCustomEventRewardedVideo.class, "", MoPubErrorCode.NO_FILL);
            }
        });
    }

    /**
     * Answers true on every call without consulting startAppAd.
     */
    @Override
    protected boolean hasVideoAvailable() {
        return true;
    }

    @Override
    protected String getAdNetworkId() {
        return "";
    }

    /**
     * Nothing is released here; the activity and startAppAd references stay in place.
     */
    @Override
    protected void onInvalidate() {
    }

    @Override
    protected LifecycleListener getLifecycleListener() {
        return lifecycleListener;
    }

    /**
     * Only onBackPressed acts; every other callback is empty.
     */
    private final LifecycleListener lifecycleListener = new LifecycleListener() {
        @Override
        public void onStart(Activity activity) {
        }

        @Override
        public void onCreate(Activity activity) {

        }

        @Override
        public void onPause(Activity activity) {

        }

        @Override
        public void onResume(Activity activity) {

        }

        @Override
        public void onDestroy(Activity activity) {

        }

        @Override
        public void onRestart(Activity activity) {
            //no-op
        }

        @Override
        public void onStop(Activity activity) {

        }

        @Override
        public void onBackPressed(Activity activity) {
            // The null check covers a back press that arrives before any load has created
            // startAppAd.
            if (StartAppCustomEventRewardedVideo.this.startAppAd != null) {
                StartAppCustomEventRewardedVideo.this.startAppAd.onBackPressed();
            }
        }
    };
}
