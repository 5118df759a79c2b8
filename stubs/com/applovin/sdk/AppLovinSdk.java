package com.applovin.sdk;

import android.content.Context;

/**
 * Stand-in for the AppLovin SDK: no network, so initialising does nothing.
 */
public class AppLovinSdk {

    public static void initializeSdk(Context context) {
    }
}
