package com.mopub.common;

import android.app.Activity;

/**
 * Stand-in for MoPub's activity lifecycle callbacks that an ad network adapter receives.
 */
public interface LifecycleListener {
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onRestart(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onBackPressed(Activity activity);
}
