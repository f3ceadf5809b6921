/*
 * Fixed ad choices: the two placements and the ad state that the interstitial helper is built
 * with.
 */
package com.vallevex.soccer.player.wallpaper;

final class AdSettings {

    enum AdPlacement { BANNER, CONTENT }

    /**
     * A launch behind an interstitial runs when the ad closes, or at once when it fails.
     */
    static final int INTERSTITIAL_AD_STATE = AdState.ON_CLOSE_OR_FAIL;

    private AdSettings() { }
}
