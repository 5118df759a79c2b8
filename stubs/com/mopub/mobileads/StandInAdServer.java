package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Not part of MoPub: plays the ad server for the MoPub stand-ins. It keeps each requested ad unit
 * in order, and answers every request "no fill" on the main thread, as the SDK's callbacks arrive.
 */
public final class StandInAdServer {

    public static final List<String> requests = new ArrayList<>();

    static void request(String adUnitId, final Runnable failed) {
        requests.add(adUnitId);
        new Handler(Looper.getMainLooper()).post(failed);
    }
}
