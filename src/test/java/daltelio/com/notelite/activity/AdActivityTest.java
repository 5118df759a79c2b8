/*
 * Checks AdActivity's ad loading against StandInAdServer, which records each requested and shown
 * ad unit and fills only units added to filling. Every test resets it before and after, so those
 * lists never carry over. Unit ids come from one format string; unit("BANNER", "MID") gives
 * "YOUR_MOPUB_BANNER_MID_AD_UNIT_ID".
 */
package daltelio.com.notelite.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubRewardedVideoManager;

import daltelio.com.notelite.R;
import daltelio.com.notelite.TestApp;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInAdServer;

@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {

    private static final String UNIT = "YOUR_MOPUB_%s_%s_AD_UNIT_ID";

    private static String unit(String type, String priority) {
        return String.format(UNIT, type, priority);
    }

    @Before
    @After
    public void startOver() {
        StandInAdServer.reset();
    }

    private static ActivityController<Activity> launch() throws Exception {
        ActivityController<Activity> main = TestApp.launch();
        // One second of main looper time lets delayed ad work run before the requests are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return main;
    }

    private static int bannerVisibility(Activity main) {
        return ((ViewGroup) main.findViewById(R.id.AdBannerView)).getChildAt(0).getVisibility();
    }

    @Test
    public void sdksStartOnceAndEachAdFallsBackHighMidLow() throws Exception {
        Activity main = launch().get();
        // With nothing filling, each ad type tries HIGH, then MID, then LOW, in the order
        // interstitial, rewarded, banner.
        assertEquals(Arrays.asList(unit("INTERSTITIAL", "HIGH"), unit("INTERSTITIAL", "MID"), unit("INTERSTITIAL", "LOW"),
                unit("REWARDED", "HIGH"), unit("REWARDED", "MID"), unit("REWARDED", "LOW"),
                unit("BANNER", "HIGH"), unit("BANNER", "MID"), unit("BANNER", "LOW")), StandInAdServer.requests);
        // A banner with no fill stays hidden, and nothing is shown.
        assertEquals(View.GONE, bannerVisibility(main));
        assertEquals(Collections.emptyList(), StandInAdServer.shown);

        StandInAdServer.requests.clear();
        StandInAdServer.filling.add(unit("BANNER", "MID"));
        main = launch().get();
        // On the second launch only banner units are requested, and the fallback stops at MID, the
        // first unit that fills.
        assertEquals(Arrays.asList(unit("BANNER", "HIGH"), unit("BANNER", "MID")), StandInAdServer.requests);
        assertEquals(View.VISIBLE, bannerVisibility(main));
    }

    @Test
    public void loadedAdsShowOnlyWhileNotPaused() throws Exception {
        ActivityController<Activity> controller = launch();
        AdActivity main = (AdActivity) controller.get();
        StandInAdServer.filling.add(unit("INTERSTITIAL", "MID"));
        StandInAdServer.filling.add(unit("REWARDED", "MID"));

        main.showInterstitial();
        main.showRewardedVideo(AdActivity.AdPriority.High);
        TestApp.idle();
        // With only MID filling, each show call ends with its MID unit shown.
        assertEquals(Arrays.asList(unit("INTERSTITIAL", "MID"), unit("REWARDED", "MID")), StandInAdServer.shown);

        // Reports a rewarded load success straight through the manager, so a loaded ad is ready
        // while the screen is about to pause.
        MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(null, unit("REWARDED", "MID"));
        main.showInterstitial();
        main.showRewardedVideo(AdActivity.AdPriority.High);
        controller.pause();
        TestApp.idle();
        controller.resume();
        TestApp.idle();
        // Showing was asked for before pause, but nothing more is shown, even after resume.
        assertEquals(2, StandInAdServer.shown.size());
    }

    @Test
    public void aBannerOnlyLoadedIsSkippedOnAScreenWithoutItsView() throws Exception {
        // SplashActivity has no banner view; two initAds(false) rounds still produce no ad request
        // at all.
        AdActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.initAds(false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        splash.initAds(false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Collections.emptyList(), StandInAdServer.requests);
    }
}
