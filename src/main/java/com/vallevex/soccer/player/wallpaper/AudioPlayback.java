/*
 * Holds the playback state enum; Paused is its only value.
 */
package com.vallevex.soccer.player.wallpaper;

final class AudioPlayback {

    enum PlaybackState { Paused }

    private AudioPlayback() { }
}
