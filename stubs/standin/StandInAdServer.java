package standin;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Not part of any SDK: plays the ad server for the ad stand-ins. It keeps each requested ad unit
 * in order and answers each request on the main thread, as an SDK's callbacks arrive: "no fill",
 * unless a test has put the unit in filling. It also keeps each ad shown, and whether the MoPub
 * SDK is initialised, so that reset() lets a test start over.
 */
public final class StandInAdServer {

    public static final List<String> requests = new ArrayList<>();
    public static final Set<String> filling = new HashSet<>();
    public static final List<String> shown = new ArrayList<>();
    public static boolean sdkInitialized = false;

    public static void request(String adUnitId, Runnable loaded, Runnable failed) {
        requests.add(adUnitId);
        new Handler(Looper.getMainLooper()).post(filling.contains(adUnitId) ? loaded : failed);
    }

    public static void reset() {
        requests.clear();
        filling.clear();
        shown.clear();
        sdkInitialized = false;
    }
}
