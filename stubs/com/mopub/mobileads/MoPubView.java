package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

import standin.StandInAdServer;

/**
 * Stand-in for MoPub's banner view: an empty view that asks StandInAdServer for its ad unit.
 */
public class MoPubView extends FrameLayout {

    private String adUnitId;
    private BannerAdListener listener;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * This stub puts no banner into the view and only reports loaded or failed, unlike MoPub,
     * which displays the banner it receives.
     */
    public void loadAd() {
        StandInAdServer.request(adUnitId, new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onBannerLoaded(MoPubView.this);
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
            }
        });
    }

    public void destroy() {
        listener = null;
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }
}
