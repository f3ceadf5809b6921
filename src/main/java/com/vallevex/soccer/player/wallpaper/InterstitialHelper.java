/*
 * Tracks one network interstitial through loading, showing and closing. tryShow succeeds only when
 * the helper is enabled, the ad is loaded and the network shows it. The listener reports a close
 * or a failed show back to the base class.
 */
package com.vallevex.soccer.player.wallpaper;

import android.app.Activity;
import android.view.View;

import adnetwork.AdNetwork;

/**
 * The app's interstitial, loaded from the ad network.
 */
final class InterstitialHelper extends InterstitialHelperBase {

    private final int adState;
    private boolean loaded;
    private boolean showing;
    /**
     * Set by show just before showWithCallback, so that tryShow has a screen to show in.
     */
    private Activity activity;

    private final AdNetwork.AdListener listener = new AdNetwork.AdListener() {
        @Override
        public void onLoaded(View ad) {
            loaded = true;
        }

        @Override
        public void onFailed() {
            loaded = false;
            // A failed load is retried at the next event; only a failed show ends the flow.
            if (showing) {
                showing = false;
                onAdFailed();
            }
        }

        @Override
        public void onClosed() {
            // A closed ad is spent, so keepLoading in AdLoader will ask for a new one.
            loaded = false;
            showing = false;
            onAdHidden();
            onAdClosed();
        }
    };

    InterstitialHelper(int adState) {
        this.adState = adState;
    }

    /**
     * Shows the interstitial over the activity, with the callback run at the point of the ad
     * state.
     */
    boolean show(Activity activity, Runnable callback) {
        this.activity = activity;
        return showWithCallback(callback);
    }

    @Override
    protected boolean showInActivity(final Activity activity) {
        return AdNetwork.showInterstitial(activity);
    }

    @Override
    protected boolean tryShow() {
        // A false result leaves showing false, so a later onFailed from a load is not taken as a
        // failed show.
        showing = enabled && isLoaded() && showInActivity(activity);
        return showing;
    }

    @Override
    protected int getAdState() {
        return adState;
    }

    @Override
    protected boolean isLoaded() {
        return loaded;
    }

    @Override
    protected void loadAd() {
        AdNetwork.requestInterstitial(appContext, listener);
    }
}
