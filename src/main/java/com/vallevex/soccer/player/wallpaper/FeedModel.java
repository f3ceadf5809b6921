package com.vallevex.soccer.player.wallpaper;

/**
 * The feed model that a feed screen loads its feed with.
 */
public interface FeedModel {
}
