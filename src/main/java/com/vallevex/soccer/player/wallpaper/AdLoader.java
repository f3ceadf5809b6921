/*
 * Fills a screen's layout with an ad view for a placement and owns the single interstitial helper.
 * loadAds creates the helper on first use, so keepLoading, behind both hooks, does nothing until
 * some ads-enabled screen has loaded ads or a launch has asked for the helper.
 */
package com.vallevex.soccer.player.wallpaper;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import adnetwork.AdNetwork;

/**
 * Asks the ad network for the screens' ads and keeps the app's one interstitial loading.
 */
final class AdLoader {

    private static InterstitialHelper interstitialHelper;

    private AdLoader() { }

    static InterstitialHelper getInterstitialHelper(Context context) {
        if (interstitialHelper == null) {
            // Set before the helper is built so that its loadAd has an application context, which
            // outlives any one screen.
            InterstitialHelperBase.appContext = context.getApplicationContext();
            interstitialHelper = new InterstitialHelper(AdSettings.INTERSTITIAL_AD_STATE);
        }
        return interstitialHelper;
    }

    static void loadAds(AndromoActivity activity, LinearLayout layout) {
        loadAds(activity, layout, AdSettings.AdPlacement.BANNER, false);
    }

    static void loadAds(AndromoActivity activity, final LinearLayout layout,
                        AdSettings.AdPlacement placement, boolean suppressAdmob) {
        if (!activity.isAdsEnabled() || suppressAdmob) {
            return;
        }
        getInterstitialHelper(activity);
        // The placement's enum name, BANNER or CONTENT, is the request key; a loaded view is
        // appended to the layout.
        AdNetwork.requestAd(activity, placement.name(), new AdNetwork.AdListener() {
            @Override
            public void onLoaded(View ad) {
                layout.addView(ad);
            }

            @Override
            public void onFailed() {
                // The layout stays empty.
            }

            @Override
            public void onClosed() {
            }
        });
    }

    static void loadContentAd(AndromoActivity activity, LinearLayout layout) {
        loadAds(activity, layout, AdSettings.AdPlacement.CONTENT, false);
    }

    static void onActivityCreated() {
        keepLoading();
    }

    static void onInterstitialEvent() {
        keepLoading();
    }

    private static void keepLoading() {
        // Asks again only when the helper exists and holds no loaded ad.
        if (interstitialHelper != null && !interstitialHelper.isLoaded()) {
            interstitialHelper.loadAd();
        }
    }
}
