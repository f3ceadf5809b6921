/*
 * Plain int codes, 0 to 3, for the helper's ad state; AdSettings picks ON_CLOSE_OR_FAIL.
 */
package com.vallevex.soccer.player.wallpaper;

/**
 * The points of the ad flow at which InterstitialHelperBase runs a launch.
 */
final class AdState {
    static final int BEFORE_SHOW = 0;
    static final int AFTER_SHOW = 1;
    static final int ON_CLOSE = 2;
    static final int ON_CLOSE_OR_FAIL = 3;

    private AdState() { }
}
