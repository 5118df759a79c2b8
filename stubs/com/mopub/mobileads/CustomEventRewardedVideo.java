package com.mopub.mobileads;

import android.app.Activity;

import com.mopub.common.LifecycleListener;

import java.util.Map;

/**
 * Stand-in for MoPub's base class of a rewarded-video network adapter, which the MoPub host loads,
 * shows and releases. Its methods are declared as the adapters here override them.
 */
public abstract class CustomEventRewardedVideo {

    protected abstract boolean checkAndInitializeSdk(Activity launcherActivity, Map<String, Object> localExtras, Map<String, String> serverExtras)
            throws Exception;

    /**
     * Loads an ad; the adapter reports the outcome through MoPubRewardedVideoManager.
     */
    protected abstract void loadWithSdkInitialized(Activity launcherActivity, Map<String, Object> localExtras, Map<String, String> serverExtras)
            throws Exception;

    protected abstract void showVideo();

    protected abstract boolean hasVideoAvailable();

    protected abstract String getAdNetworkId();

    /**
     * Releases the loaded ad.
     */
    protected abstract void onInvalidate();

    protected abstract LifecycleListener getLifecycleListener();
}
