/*
 * Starts a screen either at once or behind the shared interstitial, as the launching screen's
 * canShowInterstitial decides.
 */
package com.vallevex.soccer.player.wallpaper;

import android.content.Intent;

final class ActivityLauncher {

    private ActivityLauncher() { }

    /**
     * Starts the intent, behind the interstitial where the screen's gate allows one.
     */
    static void launch(final AndromoActivity activity, final Intent intent) {
        if (activity.canShowInterstitial()) {
            // The start is handed over as a callback, so the helper's ad state decides when the
            // intent actually starts.
            AdLoader.getInterstitialHelper(activity).show(activity, new Runnable() {
                @Override
                public void run() {
                    activity.startActivity(intent);
                }
            });
        } else {
            activity.startActivity(intent);
        }
    }
}
