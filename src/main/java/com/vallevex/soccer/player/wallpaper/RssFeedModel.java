package com.vallevex.soccer.player.wallpaper;

/**
 * The model of an RSS feed, which RssService downloads into ClientConfig.
 */
public class RssFeedModel implements FeedModel {
}
