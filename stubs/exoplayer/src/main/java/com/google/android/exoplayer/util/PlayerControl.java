/*
 * Stand-in for ExoPlayer v1 (com.google.android.exoplayer), which no registry serves. Written
 * for this project from its callers only (exo/MyPlayer, player/SkinVideoView,
 * player/PlayerController); it is not the library's code.
 */
package com.google.android.exoplayer.util;

import android.widget.MediaController;

import com.google.android.exoplayer.ExoPlayer;

/**
 * The MediaPlayerControl face of an ExoPlayer: start/pause set playWhenReady, times in ms.
 */
public class PlayerControl implements MediaController.MediaPlayerControl {

    private final ExoPlayer mPlayer;

    public PlayerControl(ExoPlayer player) {
        mPlayer = player;
    }

    @Override
    public void start() {
        mPlayer.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        mPlayer.setPlayWhenReady(false);
    }

    /**
     * 0 while unknown.
     */
    @Override
    public int getDuration() {
        long duration = mPlayer.getDuration();
        return duration == ExoPlayer.UNKNOWN_TIME ? 0 : (int) duration;
    }

    @Override
    public int getCurrentPosition() {
        return (int) mPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int timeMillis) {
        mPlayer.seekTo(timeMillis);
    }

    /**
     * True while the player wants to play and has media that has not ended.
     */
    @Override
    public boolean isPlaying() {
        int state = mPlayer.getPlaybackState();
        return mPlayer.getPlayWhenReady() && state != ExoPlayer.STATE_IDLE && state != ExoPlayer.STATE_ENDED;
    }

    @Override
    public int getBufferPercentage() {
        return mPlayer.getBufferedPercentage();
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }
}
