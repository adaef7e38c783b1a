package com.zalsabex.android.client.exo;

import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.util.PlayerControl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's player: an ExoPlayer whose media comes from a RendererBuilder, with listener
 * callbacks on the main thread. States are ExoPlayer's (1 idle .. 5 ended).
 */
public class MyPlayer implements ExoPlayer.Listener {

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    /**
     * Builds what the player plays and hands it over through MyPlayer.onRenderers.
     */
    public interface RendererBuilder {
        void buildRenderers(MyPlayer player);
    }

    private final RendererBuilder mRendererBuilder;
    private final ExoPlayer mPlayer;
    private final PlayerControl mPlayerControl;
    private final List<Listener> mListeners = new CopyOnWriteArrayList<Listener>();
    /**
     * The surface to draw on. The stand-in ExoPlayer draws nothing, so it is only kept.
     */
    private Surface mSurface;

    public MyPlayer(RendererBuilder rendererBuilder) {
        mRendererBuilder = rendererBuilder;
        mPlayer = new ExoPlayer();
        mPlayer.addListener(this);
        mPlayerControl = new PlayerControl(mPlayer);
    }

    public PlayerControl getPlayerControl() {
        return mPlayerControl;
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    /**
     * Returns once nothing draws on the surface any more.
     */
    public void blockingClearSurface() {
        mSurface = null;
    }

    /**
     * (Re)builds the media and prepares it; may be called again after onError.
     */
    public void prepare() {
        mRendererBuilder.buildRenderers(this);
    }

    void onRenderers(ExtractorSampleSource sampleSource) {
        mPlayer.prepare(sampleSource);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        mPlayer.setPlayWhenReady(playWhenReady);
    }

    public void seekTo(long positionMs) {
        mPlayer.seekTo(positionMs);
    }

    public void release() {
        mSurface = null;
        mListeners.clear();
        mPlayer.release();
    }

    public int getPlaybackState() {
        return mPlayer.getPlaybackState();
    }

    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    /**
     * In ms, or ExoPlayer.UNKNOWN_TIME (-1).
     */
    public long getDuration() {
        return mPlayer.getDuration();
    }

    public int getBufferedPercentage() {
        return mPlayer.getBufferedPercentage();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        for (Listener listener : mListeners) {
            listener.onStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        for (Listener listener : mListeners) {
            listener.onError(error);
        }
    }
}
