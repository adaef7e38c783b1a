/*
 * Stand-in for ExoPlayer v1 (com.google.android.exoplayer), which no registry serves. Written
 * for this project from its callers only (player/SkinVideoView, exo/MyPlayer); it is not the
 * library's code.
 */
package com.google.android.exoplayer;

/**
 * A playback failure reported to ExoPlayer.Listener.onPlayerError. The cause says what failed.
 */
public class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
