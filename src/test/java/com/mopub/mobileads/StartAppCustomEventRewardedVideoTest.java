/*
 * Drives StartAppCustomEventRewardedVideo the way the MoPub host does and records, in order, each
 * callback that reaches the MoPubRewardedVideos listener. StandInAdServer decides fill, and only
 * keys added to its filling set load. It is reset after each test so fill added by one test does
 * not carry into the next.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.mopub.common.MoPubReward;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInAdServer;

@RunWith(RobolectricTestRunner.class)
public class StartAppCustomEventRewardedVideoTest {

    /**
     * Shared by every load in a test, so one test can compare a whole sequence of callbacks.
     */
    private final List<String> events = new ArrayList<>();

    @After
    public void startOver() {
        StandInAdServer.reset();
    }

    /** The MoPub host's part: loads the adapter, and hears what it reports through the manager. */
    private StartAppCustomEventRewardedVideo load(Activity activity) throws Exception {
        MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {
            public void onRewardedVideoLoadSuccess(String id) { events.add("loaded"); }
            public void onRewardedVideoLoadFailure(String id, MoPubErrorCode code) { events.add("failed " + code); }
            public void onRewardedVideoStarted(String id) { events.add("started"); }
            public void onRewardedVideoPlaybackError(String id, MoPubErrorCode code) { events.add("error " + code); }
            public void onRewardedVideoClicked(String id) { events.add("clicked"); }
            public void onRewardedVideoClosed(String id) { events.add("closed"); }
            public void onRewardedVideoCompleted(Set<String> ids, MoPubReward reward) { events.add("rewarded"); }
        });
        StartAppCustomEventRewardedVideo adapter = new StartAppCustomEventRewardedVideo();
        // Empty local and server extras.
        adapter.loadWithSdkInitialized(activity, Collections.<String, Object>emptyMap(), Collections.<String, String>emptyMap());
        // Delivers callbacks posted to the main looper before the caller checks events.
        ShadowLooper.idleMainLooper();
        return adapter;
    }

    @Test
    public void adapterReportsEachEventToTheHost() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A back press on a fresh adapter before any load adds no event. Without fill, both the
        // load and the later showVideo end as NO_FILL load failures.
        new StartAppCustomEventRewardedVideo().getLifecycleListener().onBackPressed(activity);
        StartAppCustomEventRewardedVideo adapter = load(activity);
        adapter.showVideo();
        assertEquals(Arrays.asList("failed NO_FILL", "failed NO_FILL"), events);

        events.clear();
        // With this key in filling, the StartApp rewarded video load succeeds.
        StandInAdServer.filling.add("StartApp REWARDED_VIDEO");
        adapter = load(activity);
        adapter.showVideo();
        adapter.getLifecycleListener().onBackPressed(activity);
        // With fill the full cycle arrives in this order, and the back press ends it with
        // "closed".
        assertEquals(Arrays.asList("loaded", "started", "rewarded", "clicked", "closed"), events);
    }
}
