/*
 * Base activity that applies a saved language to its context and runs the ad networks alongside
 * the activity lifecycle. The lifecycle overrides keep a paused flag and pass each event to MoPub,
 * and onDestroy also releases the banner view and interstitial held in fields. initSdk initialises
 * StartApp, AppLovin and MoPub when MoPub is not yet initialised, then loads or shows the banner
 * in R.id.AdBannerView at High priority. Banner, interstitial and rewarded-video requests each
 * fall back from High to Mid to Low on failure, and the paused flag keeps interstitials and
 * auto-shown videos from appearing while the activity is in the background. The banner container
 * is looked up by id when the banner runs, so a layout without R.id.AdBannerView gets no banner.
 */
package daltelio.com.notelite.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.sdk.AppLovinSdk;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.mobileads.MoPubView;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import daltelio.com.notelite.AppPrefs;
import daltelio.com.notelite.R;

import java.util.Locale;
import java.util.Set;

public class AdActivity extends AppCompatActivity {

    /**
     * Created in onCreate on the main thread, so runnables it posts run on the UI thread; it is
     * used to delay the first banner request after MoPub finishes initialising.
     */
    protected Handler handler;
    /**
     * Created lazily by loadBanner and attached to the first container it is given, then reused
     * for every tier; released in onDestroy.
     */
    private MoPubView bannerView;
    /**
     * Replaced on every loadInterstitial call after the previous instance is destroyed, so it
     * always refers to the most recent request.
     */
    protected MoPubInterstitial interstitial;

    private boolean adLoaded = false;
    /**
     * Set in onPause and onStop and cleared only in onResume, so a started but not resumed
     * activity still counts as paused; the interstitial and rewarded-video load callbacks read it
     * before showing anything.
     */
    protected boolean paused = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Any exception while reading the preference or building the locale falls back to the
        // unwrapped context, so the activity still starts in the system language.
        try {
            String lang = AppPrefs.getLanguage(newBase);
            // A null or empty stored language means the system locale is kept.
            if (lang == null || lang.isEmpty()) {
                super.attachBaseContext(newBase);
            } else {
                Locale locale = localeFromTag(lang);
                super.attachBaseContext(LocaleContextWrapper.wrap(newBase, locale));
            }
        } catch (Exception ex) {
            super.attachBaseContext(newBase);
        }
    }

    /**
     * The two Chinese tags map to the script-specific constants; every other tag is passed whole
     * to the Locale constructor as the language, so "fr" gives a French locale with no region.
     */
    protected Locale localeFromTag(String tag) {
        if (tag.equals("zh-CN"))
            return Locale.SIMPLIFIED_CHINESE;
        if (tag.equals("zh-TW"))
            return Locale.TRADITIONAL_CHINESE;

        return new Locale(tag);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.handler = new Handler();
        MoPub.onCreate(this);
    }

    @Override
    protected void onResume() {
        // Only onResume clears the flag; onStart and onRestart leave it as onPause or onStop set
        // it.
        paused = false;
        super.onResume();

        MoPub.onResume(this);
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
        MoPub.onPause(this);
    }

    @Override
    protected void onStop() {
        paused = true;
        super.onStop();
        MoPub.onStop(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MoPub.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MoPub.onRestart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MoPub.onDestroy(this);
        // Either field can still be null if no banner or interstitial was ever requested, hence
        // the checks.
        if (bannerView != null)
            bannerView.destroy();
        if (interstitial != null)
            interstitial.destroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MoPub.onBackPressed(this);
    }

    /**
     * Shortcut that both configures the banner view and requests an ad.
     */
    protected void initAdsDefault() {
        initAds(true);
    }

    /**
     * With show false the banner view is created and given its ad unit and listener, but no ad is
     * requested, because only showBanner calls loadAd.
     */
    protected void initAds(final boolean show) {
        initSdk(show, null);
    }

    protected void initSdk(final boolean show, final SdkInitializationListener listener) {
        // StartApp and AppLovin are initialised only in this branch, so their setup runs only when
        // MoPub reports it is not yet initialised.
        if (!MoPub.isSdkInitialized()) {
            StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
            StartAppAd.disableSplash();
            StartAppSDK.setUserConsent(this,
                    "pas",
                    System.currentTimeMillis(),
                    false);

            AppLovinSdk.initializeSdk(this);

            SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder("YOUR_MOPUB_BANNER_LOW_AD_UNIT_ID").build();
            MoPub.initializeSdk(this, sdkConfiguration,
                    new SdkInitializationListener() {
                        @Override
                        public void onInitializationFinished() {
                            // The banner is requested 500 ms after MoPub finishes, on the
                            // handler's main thread, while the caller's listener is notified at
                            // once, before that banner request runs.
                            AdActivity.this.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (show)
                                        showBanner(findViewById(R.id.AdBannerView), AdPriority.High);
                                    else
                                        loadBanner(findViewById(R.id.AdBannerView), AdPriority.High);
                                }
                            }, 500);

                            if (listener != null)
                                listener.onInitializationFinished();
                        }
                    });
        } else {
            // MoPub is already initialised, so the banner is requested straight away on the UI
            // thread with no delay and the listener argument is not called.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (show)
                        showBanner(findViewById(R.id.AdBannerView), AdPriority.High);
                    else
                        loadBanner(findViewById(R.id.AdBannerView), AdPriority.High);
                }
            });
        }
        // Runs after either branch on every call, after the initialisation request has been
        // started.
        MoPub.onCreate(AdActivity.this);
    }

    /**
     * Starts the interstitial fallback chain at the highest tier.
     */
    public void showInterstitial() {
        loadInterstitial(AdPriority.High);
    }

    /**
     * Each call destroys the interstitial in the field and replaces it with a new instance for that
     * tier's ad unit. The fallback chain is High, then Mid, then Low. A rewarded video follows only
     * when Low fails with NO_FILL; any other Low error ends the chain.
     */
    public void loadInterstitial(final AdPriority priority) {
        if (interstitial != null)
            interstitial.destroy();
        if (priority == AdPriority.High)
            interstitial = new MoPubInterstitial(this, "YOUR_MOPUB_INTERSTITIAL_HIGH_AD_UNIT_ID");
        else if (priority == AdPriority.Mid)
            interstitial = new MoPubInterstitial(this, "YOUR_MOPUB_INTERSTITIAL_MID_AD_UNIT_ID");
        else
            interstitial = new MoPubInterstitial(this, "YOUR_MOPUB_INTERSTITIAL_LOW_AD_UNIT_ID");

        interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                // Reads the field rather than the callback argument; an ad that finishes loading
                // while the activity is paused is left unshown and nothing here retries showing it
                // later.
                if (AdActivity.this.interstitial.isReady() && !paused)
                    AdActivity.this.interstitial.show();
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                // Fall back to the next lower priority, then to a rewarded video
                if (priority == AdPriority.High) {
                    loadInterstitial(AdPriority.Mid);
                } else if (priority == AdPriority.Mid) {
                    loadInterstitial(AdPriority.Low);
                } else if (errorCode.equals(MoPubErrorCode.NO_FILL)) {
                    // The rewarded-video chain starts again at High and auto-shows the first video
                    // that loads.
                    showRewardedVideo(AdPriority.High);
                }
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {

            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {

            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {

            }
        });

        interstitial.load();
    }

    public enum AdPriority {High, Mid, Low}

    /**
     * Loads with auto-show on and no caller listener.
     */
    public void showRewardedVideo(final AdPriority priority) {
        requestRewardedVideo(priority, true);
    }

    public void requestRewardedVideo(final AdPriority priority, final boolean autoShow) {
        loadRewardedVideo(priority, autoShow, null);
    }

    /**
     * The rewarded-video listener is set globally on MoPubRewardedVideos, so each call replaces
     * the listener installed by any earlier call; fallback calls pass autoShow and the caller's
     * listener down unchanged.
     */
    public void loadRewardedVideo(final AdPriority priority, final boolean autoShow, final MoPubRewardedVideoListener listener) {
        // A one-element array gives the anonymous listener a mutable flag, so a video is shown at
        // most once per listener even if several load successes arrive.
        final boolean[] started = {false};
        MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {
            @Override
            public void onRewardedVideoLoadSuccess(String s) {
                if (!started[0] && autoShow && !paused) {
                    started[0] = true;
                    MoPubRewardedVideos.showRewardedVideo(s);
                }

                if (listener != null)
                    listener.onRewardedVideoLoadSuccess(s);
            }

            @Override
            public void onRewardedVideoLoadFailure(String s, MoPubErrorCode moPubErrorCode) {
                // The next tier is requested before the caller hears of the failure, and the
                // caller is told of every failed tier: if High, Mid and Low all fail, its
                // onRewardedVideoLoadFailure runs three times; a Low failure ends the chain.
                if (priority == AdPriority.High) {
                    loadRewardedVideo(AdPriority.Mid, autoShow, listener);
                } else if (priority == AdPriority.Mid) {
                    loadRewardedVideo(AdPriority.Low, autoShow, listener);
                }

                if (listener != null)
                    listener.onRewardedVideoLoadFailure(s, moPubErrorCode);
            }

            // This and the remaining callbacks only pass the event on to the caller's listener
            // when one was given.
            @Override
            public void onRewardedVideoStarted(String s) {
                if (listener != null)
                    listener.onRewardedVideoStarted(s);
            }

            @Override
            public void onRewardedVideoPlaybackError(String s, MoPubErrorCode moPubErrorCode) {
                if (listener != null)
                    listener.onRewardedVideoPlaybackError(s, moPubErrorCode);
            }

            @Override
            public void onRewardedVideoClicked(String s) {
                if (listener != null)
                    listener.onRewardedVideoClicked(s);
            }

            @Override
            public void onRewardedVideoClosed(String s) {
                if (listener != null)
                    listener.onRewardedVideoClosed(s);
            }

            @Override
            public void onRewardedVideoCompleted(Set<String> set, MoPubReward moPubReward) {
                if (listener != null)
                    listener.onRewardedVideoCompleted(set, moPubReward);
            }
        });

        // Any priority other than High or Mid uses the Low ad unit.
        if (priority == AdPriority.High) {
            MoPubRewardedVideos.loadRewardedVideo("YOUR_MOPUB_REWARDED_HIGH_AD_UNIT_ID");
        } else if (priority == AdPriority.Mid) {
            MoPubRewardedVideos.loadRewardedVideo("YOUR_MOPUB_REWARDED_MID_AD_UNIT_ID");
        } else {
            MoPubRewardedVideos.loadRewardedVideo("YOUR_MOPUB_REWARDED_LOW_AD_UNIT_ID");
        }
    }

    /**
     * The MoPubView is created and attached once, hidden until a load succeeds. Later calls reuse
     * it, so container matters only on the first call. Each call switches the ad unit and replaces
     * the listener. The ad itself is requested by showBanner. A null container is ignored.
     */
    private void loadBanner(final ViewGroup container, final AdPriority priority) {
        if (container == null)
            return;
        if (bannerView == null) {
            this.bannerView = new MoPubView(this);
            bannerView.setVisibility(View.GONE);
            container.addView(bannerView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        if (priority == AdPriority.High) {
            bannerView.setAdUnitId("YOUR_MOPUB_BANNER_HIGH_AD_UNIT_ID");
        } else if (priority == AdPriority.Mid) {
            bannerView.setAdUnitId("YOUR_MOPUB_BANNER_MID_AD_UNIT_ID");
        } else {
            bannerView.setAdUnitId("YOUR_MOPUB_BANNER_LOW_AD_UNIT_ID");
        }

        bannerView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                // This is the only place the view becomes visible; the view starts GONE and stays
                // hidden until some tier loads.
                bannerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                // Retry with the next lower priority
                if (priority == AdPriority.High) {
                    // The retry goes through showBanner, which reconfigures this same view for the
                    // lower tier and requests again; a Low failure stops the chain.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showBanner(container, AdPriority.Mid);
                        }
                    });
                } else if (priority == AdPriority.Mid) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showBanner(container, AdPriority.Low);
                        }
                    });
                }
            }

            @Override
            public void onBannerClicked(MoPubView banner) {

            }

            @Override
            public void onBannerExpanded(MoPubView banner) {

            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {

            }
        });
    }

    /**
     * Configuration and the ad request are wrapped together, so any exception from either is
     * printed and swallowed and the activity keeps running without a banner.
     */
    protected void showBanner(final ViewGroup container, final AdPriority priority) {
        if (container == null)
            return;
        try {
            loadBanner(container, priority);
            bannerView.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
