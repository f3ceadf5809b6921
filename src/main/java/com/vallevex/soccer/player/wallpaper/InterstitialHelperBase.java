/*
 * Runs a caller's callback around an interstitial ad, at the moment picked by the subclass's
 * getAdState: before the show, after it, on close, or on close or failure. Subclasses supply
 * tryShow and the load hooks, and they report close and failure through onAdClosed and onAdFailed.
 * Each of these paths notifies AdLoader.
 */
package com.vallevex.soccer.player.wallpaper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {

    private Runnable pendingCallback;

    protected abstract boolean showInActivity(final Activity activity);

    private void runPendingCallback() {
        if (pendingCallback != null) {
            pendingCallback.run();
            pendingCallback = null;
        }
    }

    public final boolean showWithCallback(final Runnable callback) {
        // A new call replaces any callback still pending from an earlier one.
        pendingCallback = callback;

        // For BEFORE_SHOW the callback runs before the show is tried. runPendingCallback then
        // clears it, so the later checks do not run it again.
        if (getAdState() == AdState.BEFORE_SHOW) {
            runPendingCallback();
            AdLoader.onInterstitialEvent();
        }

        final boolean result = tryShow();

        // If the show fails, the callback runs at once whatever the state. AFTER_SHOW runs it
        // right after a successful show, while the other states wait for onAdClosed or onAdFailed.
        if (!result || getAdState() == AdState.AFTER_SHOW) {
            runPendingCallback();
            AdLoader.onInterstitialEvent();
        }

        return result;
    }

    protected final void onAdClosed() {
        if (getAdState() == AdState.ON_CLOSE ||
                getAdState() == AdState.ON_CLOSE_OR_FAIL) {
            runPendingCallback();
        }

        AdLoader.onInterstitialEvent();
    }

    protected final void onAdFailed() {
        if (getAdState() == AdState.ON_CLOSE_OR_FAIL) {
            runPendingCallback();
        }

        AdLoader.onInterstitialEvent();
    }

    protected abstract boolean tryShow();

    protected abstract int getAdState();

    public static class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent != null && "".equals(intent.getAction())) {
                final String stateName = intent.getStringExtra("");
                // valueOf throws if the extra does not name a PlaybackState constant. Only Paused
                // is handled: it records the item and clears audioPaused, but only while
                // audioPaused is set.
                switch (AudioPlayback.PlaybackState.valueOf(stateName)) {
                    case Paused:
                        if (audioPaused) {
                            currentAudioItem = intent.getParcelableExtra("");
                            audioPaused = false;
                        }
                        break;
                }
            }
        }
    }

    static Context appContext;
    static boolean audioPaused;
    static AudioItem currentAudioItem;
    static AudioServiceReceiver audioReceiver;

    boolean enabled = true;

    protected abstract boolean isLoaded();

    protected abstract void loadAd();

    protected void onAdHidden() {
    }
}
