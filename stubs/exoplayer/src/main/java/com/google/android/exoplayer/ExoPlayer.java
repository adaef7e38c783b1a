/*
 * Stand-in for ExoPlayer v1 (com.google.android.exoplayer), which no registry serves. Written
 * for this project from its callers only (exo/MyPlayer, util/PlayerControl); it is not the
 * library's code. It decodes and shows nothing: it only acts out the states and the clock of a
 * player so that the app's player screens run.
 */
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A player without decoders.
 * <ul>
 * <li>prepare: STATE_PREPARING, then (once the media's length is known, on a worker thread)
 * STATE_BUFFERING and STATE_READY; on failure onPlayerError and STATE_IDLE.</li>
 * <li>While READY and playWhenReady, the position advances with the clock; at the duration the
 * state becomes STATE_ENDED.</li>
 * <li>seekTo moves the position (kept even before prepare); from ENDED it goes back to READY.</li>
 * <li>release: STATE_IDLE, no further callbacks.</li>
 * </ul>
 * Listener callbacks arrive on the main thread. The getters may be called from any thread.
 */
public class ExoPlayer {

    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    public static final long UNKNOWN_TIME = -1;

    /**
     * How long a network source stays BUFFERING before it is READY.
     */
    private static final long NETWORK_BUFFERING_MS = 300;

    /**
     * How far ahead of the position a network source counts as buffered.
     */
    private static final long NETWORK_BUFFER_AHEAD_MS = 30 * 1000;

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Listener> mListeners = new CopyOnWriteArrayList<Listener>();

    private int mState = STATE_IDLE;
    private boolean mPlayWhenReady;
    private long mDurationMs = UNKNOWN_TIME;
    private boolean mLocal;
    /**
     * The position at mClockBaseMs (or the position, while the clock stands).
     */
    private long mPositionMs;
    private long mClockBaseMs;
    private boolean mClockRunning;
    /**
     * Raised by every prepare and release, so a worker of an older prepare is ignored.
     */
    private int mGeneration;
    private volatile boolean mReleased;

    private final Runnable mEndRunnable = new Runnable() {
        @Override
        public void run() {
            onEndReached();
        }
    };

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    /**
     * Starts (or restarts) preparing the source.
     */
    public void prepare(final ExtractorSampleSource source) {
        final int generation;
        synchronized (this) {
            if (mReleased) {
                return;
            }
            generation = ++mGeneration;
            stopClock();
            mHandler.removeCallbacks(mEndRunnable);
            setState(STATE_PREPARING);
        }
        new Thread("ExoPlayerStandIn-prepare") {
            @Override
            public void run() {
                try {
                    final long duration = source.prepare();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPrepared(generation, duration, source.isLocal());
                        }
                    });
                } catch (final IOException | RuntimeException e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPrepareFailed(generation, e);
                        }
                    });
                }
            }
        }.start();
    }

    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        if (mReleased || mPlayWhenReady == playWhenReady) {
            return;
        }
        mPlayWhenReady = playWhenReady;
        updateClock();
        notifyState();
    }

    public synchronized boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    public synchronized void seekTo(long positionMs) {
        if (mReleased) {
            return;
        }
        stopClock();
        long position = Math.max(0, positionMs);
        if (mDurationMs != UNKNOWN_TIME) {
            position = Math.min(position, mDurationMs);
        }
        mPositionMs = position;
        if (mState == STATE_ENDED && (mDurationMs == UNKNOWN_TIME || position < mDurationMs)) {
            setState(STATE_READY);
        }
        updateClock();
    }

    public synchronized void release() {
        mReleased = true;
        mGeneration++;
        stopClock();
        mHandler.removeCallbacks(mEndRunnable);
        mState = STATE_IDLE;
        mListeners.clear();
    }

    public synchronized int getPlaybackState() {
        return mState;
    }

    public synchronized long getDuration() {
        return mDurationMs;
    }

    public synchronized long getCurrentPosition() {
        if (!mClockRunning) {
            return mPositionMs;
        }
        long position = mPositionMs + SystemClock.elapsedRealtime() - mClockBaseMs;
        return mDurationMs == UNKNOWN_TIME ? position : Math.min(position, mDurationMs);
    }

    /**
     * 100 for local media; for network media the part up to 30 s past the position.
     */
    public synchronized int getBufferedPercentage() {
        if (mState == STATE_IDLE || mState == STATE_PREPARING) {
            return 0;
        }
        if (mLocal) {
            return 100;
        }
        if (mDurationMs == UNKNOWN_TIME || mDurationMs == 0) {
            return 0;
        }
        long buffered = Math.min(mDurationMs, getCurrentPosition() + NETWORK_BUFFER_AHEAD_MS);
        return (int) (buffered * 100 / mDurationMs);
    }

    private synchronized void onPrepared(int generation, long duration, boolean local) {
        if (generation != mGeneration) {
            return;
        }
        mDurationMs = duration;
        mLocal = local;
        if (duration != UNKNOWN_TIME && mPositionMs > duration) {
            mPositionMs = duration;
        }
        setState(STATE_BUFFERING);
        final int readyGeneration = mGeneration;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (ExoPlayer.this) {
                    if (readyGeneration != mGeneration) {
                        return;
                    }
                    setState(STATE_READY);
                    updateClock();
                }
            }
        }, local ? 0 : NETWORK_BUFFERING_MS);
    }

    private synchronized void onPrepareFailed(int generation, Exception e) {
        if (generation != mGeneration) {
            return;
        }
        final ExoPlaybackException error = new ExoPlaybackException(e);
        for (final Listener listener : mListeners) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mReleased) {
                        listener.onPlayerError(error);
                    }
                }
            });
        }
        setState(STATE_IDLE);
    }

    private synchronized void onEndReached() {
        if (mReleased || mState != STATE_READY || mDurationMs == UNKNOWN_TIME) {
            return;
        }
        if (getCurrentPosition() < mDurationMs) {
            // Woke early: wait for the rest.
            updateClock();
            return;
        }
        stopClock();
        mPositionMs = mDurationMs;
        setState(STATE_ENDED);
    }

    /**
     * Runs the clock exactly while READY and playWhenReady, and schedules the end.
     */
    private void updateClock() {
        boolean shouldRun = mState == STATE_READY && mPlayWhenReady;
        if (shouldRun && !mClockRunning) {
            mClockBaseMs = SystemClock.elapsedRealtime();
            mClockRunning = true;
        } else if (!shouldRun && mClockRunning) {
            stopClock();
        }
        mHandler.removeCallbacks(mEndRunnable);
        if (mClockRunning && mDurationMs != UNKNOWN_TIME) {
            mHandler.postDelayed(mEndRunnable, Math.max(0, mDurationMs - getCurrentPosition()));
        }
    }

    private void stopClock() {
        if (mClockRunning) {
            mPositionMs = getCurrentPosition();
            mClockRunning = false;
        }
    }

    private void setState(int state) {
        if (mState != state) {
            mState = state;
            notifyState();
        }
    }

    private void notifyState() {
        final boolean playWhenReady = mPlayWhenReady;
        final int state = mState;
        for (final Listener listener : mListeners) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mReleased) {
                        listener.onPlayerStateChanged(playWhenReady, state);
                    }
                }
            });
        }
    }
}
