package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import standin.StandInAdServer;

/**
 * Stand-in for the MoPub SDK entry point: no network. Initialisation marks the SDK ready (in
 * StandInAdServer) and reports it to the listener on the main thread; the lifecycle calls have no
 * ad network to reach.
 */
public class MoPub {

    public static boolean isSdkInitialized() {
        return StandInAdServer.sdkInitialized;
    }

    /**
     * The context and configuration are ignored, and the listener is posted to the main looper.
     * The real MoPub SDK uses both to set itself up before reporting.
     */
    public static void initializeSdk(Context context, SdkConfiguration configuration, final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                StandInAdServer.sdkInitialized = true;
                if (listener != null)
                    listener.onInitializationFinished();
            }
        });
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onBackPressed(Activity activity) {
    }
}
