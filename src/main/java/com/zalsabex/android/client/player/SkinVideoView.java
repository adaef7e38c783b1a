/*
 * Plays one video or ad on a SurfaceView through a MyPlayer and ties the player's life to the host
 * activity's lifecycle callbacks. setUri picks the local download or the remote URL, and
 * startPlayAd switches to an ad URL. startPlay and onResume then build and prepare the player
 * lazily through preparePlayer. onStop releases it and keeps the position, so the next
 * preparePlayer seeks back there. Player callbacks toggle the loading view and broadcast the
 * prepare, first-ready and completion events over RxBus, while the surface callbacks attach or
 * detach video output.
 */
package com.zalsabex.android.client.player;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecUtil;
import com.google.android.exoplayer.util.Util;
import com.zalsabex.android.client.download.BreakPoint;
import com.zalsabex.android.client.download.BreakPointDb;
import com.zalsabex.android.client.download.BreakPointUtil;
import com.zalsabex.android.client.exo.ExtractorRendererBuilder;
import com.zalsabex.android.client.exo.MyPlayer;
import com.zalsabex.android.client.utils.FileUtils;
import com.zalsabex.android.client.utils.LogInfo;
import com.zalsabex.android.client.utils.RxBus;

import java.io.File;

public class SkinVideoView implements SurfaceHolder.Callback, MyPlayer.Listener, PlayerLifeListener {

    public static final String TAG = "player";

    public static final String EVENT_VIDEO_COMPLETE = "video_complete";

    public static final String EVENT_VIDEO_PREPARE_PLAY = "video_prepare_play";

    public static final String EVENT_VIDEO_FIRST_PLAY = "video_first_play";

    /**
     * Null until preparePlayer builds it and again after releasePlayer, so every use checks for
     * null first.
     */
    private MyPlayer player;

    /**
     * Position read from the player just before release and applied with seekTo when the next
     * player is built; startPlayAd resets it to 0.
     */
    private long mLastPosition;

    private View mLoading;

    private SurfaceView mSurfaceView;

    private Context mContext;

    /**
     * True for a newly built player or after onError, so the next preparePlayer issues prepare
     * once and then clears it.
     */
    private boolean playerNeedsPrepare;

    private Uri contentUri;

    private boolean mIsFirstResume = true;

    /**
     * Last playback state reported by the player; it filters repeated reports and gates the
     * restart in onStart.
     */
    private int state = ExoPlayer.STATE_IDLE;

    /**
     * 标记所有页面是否处于onStop状态
     */
    public static boolean sIsStop = false;

    public SkinVideoView(Context context, SurfaceView surfaceView, View loading) {
        mContext = context;
        mLoading = loading;
        mSurfaceView = surfaceView;
        // The player may exist before or after the surface, so surface events must reach this
        // object to attach or detach output.
        mSurfaceView.getHolder().addCallback(this);
        // With any other kind of context nothing here subscribes to the host lifecycle.
        if (mContext instanceof BasePlayerActivity) {
            ((BasePlayerActivity) mContext).addPlayerLiftListener(this);
        }
    }

    public void setUri(String videoUrl) {
        // A null or empty URL leaves the previous contentUri in place.
        if (!TextUtils.isEmpty(videoUrl)) {
            BreakPoint breakPoint = BreakPointDb.getInstance().getBreakPoint(videoUrl);
            // The local copy wins only for a finished download whose file exists and is non-empty;
            // for example status DONE with a zero-length file falls through to the remote URL.
            if (breakPoint != null && breakPoint.status == BreakPointUtil.DownloadVideoState.DONE) {
                String localMediaPath = FileUtils.getDownloadFilePathByUrl(videoUrl);
                File localFile = new File(localMediaPath);
                if (localFile.exists() && localFile.length() > 0){
                    LogInfo.log(TAG, "播放缓存视频");
                    contentUri = Uri.fromFile(localFile);
                    return;
                }
            }
            contentUri = Uri.parse(videoUrl);
        }
    }

    // 播放广告
    public void startPlayAd(String url) {
        // Releasing stores the current position in mLastPosition, which is then zeroed so the ad
        // always starts from its beginning.
        releasePlayer();
        contentUri = Uri.parse(url);
        mLastPosition = 0;
        // Starts at once without the mHasPlayed check that onResume applies.
        preparePlayer(true);
    }

    public void startPlay(){
        // Must be set before onResume, because onResume only plays once mHasPlayed is true. A
        // start request is never the skipped first resume.
        mHasPlayed = true;
        mIsFirstResume = false;
        onResume();
    }

    private boolean mHasPlayed;

    public boolean hasPlayed(){
        return mHasPlayed;
    }

    @Override
    public void onResume() {
        sIsStop = false;
        // The host's very first onResume never starts playback; startPlay does.
        if (mIsFirstResume) {
            mIsFirstResume = false;
        } else if (contentUri != null && mHasPlayed) {
            // onStop released the player, so a later resume rebuilds it from contentUri and seeks
            // to the saved position.
            if (player == null) {
                preparePlayer(true);
            } else {
                player.getPlayerControl().start();
            }
        }
    }

    @Override
    public void onStart() {
        // Only a player still in STATE_READY that is not playing gets restarted here.
        if (player != null && !player.getPlayerControl().isPlaying() && state == ExoPlayer.STATE_READY) {
            player.getPlayerControl().start();
        }
    }

    @Override
    public void onPause() {
        if (player != null) {
            player.getPlayerControl().pause();
        }
    }

    @Override
    public void onStop() {
        LogInfo.log(TAG, "onStop");
        sIsStop = true;
        // Releasing here keeps the position for the next onResume.
        releasePlayer();
    }

    @Override
    public void onDestory() {
    }

    @Override
    public void onScreenChange() {
    }

    private void onFirstStart() {
        LogInfo.log(TAG, "onFirstStart");
        // Called on every change into STATE_READY, including after rebuffering, so the first-play
        // event can be sent more than once per video.
        mLoading.setVisibility(View.GONE);
        RxBus.getInstance().send(EVENT_VIDEO_FIRST_PLAY);
        mSurfaceView.setFocusable(true);
        mSurfaceView.setClickable(true);
    }

    private void onPlayComplete() {
        LogInfo.log(TAG, "onPlayComplete");
        RxBus.getInstance().send(EVENT_VIDEO_COMPLETE);
    }

    public int getState() {
        return state;
    }

    private ExtractorRendererBuilder getRendererBuilder() {
        String userAgent = Util.getUserAgent(mContext, "ExoPlayerTest");
        return new ExtractorRendererBuilder(mContext, userAgent, contentUri);
    }

    private void preparePlayer(boolean playWhenReady) {
        mLoading.setVisibility(View.VISIBLE);
        RxBus.getInstance().send(EVENT_VIDEO_PREPARE_PLAY);
        // A new player is broadcast so subscribers can reach it, and the seek is queued before
        // prepare so playback resumes at mLastPosition.
        if (player == null) {
            player = new MyPlayer(getRendererBuilder());
            RxBus.getInstance().send(new EventVideoPlayer(player));
            player.addListener(this);
            player.seekTo(mLastPosition);
            playerNeedsPrepare = true;
        }
        if (playerNeedsPrepare) {
            player.prepare();
            playerNeedsPrepare = false;
        }
        // If the surface does not exist yet, surfaceCreated attaches it later.
        player.setSurface(mSurfaceView.getHolder().getSurface());
        player.setPlayWhenReady(playWhenReady);
    }

    private void releasePlayer() {
        LogInfo.log(TAG, "releasePlayer");
        if (player != null) {
            // The position must be read before release, because the field is cleared right after.
            mLastPosition = player.getCurrentPosition();
            player.release();
            player = null;
        }
    }

    // BEGIN: SurfaceHolder.Callback

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogInfo.log(TAG, "surfaceCreated");
        if (player != null) {
            player.setSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogInfo.log(TAG, "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogInfo.log(TAG, "surfaceDestroyed");
        if (player != null) {
            // Output is detached before the surface is torn down.
            player.blockingClearSurface();
        }
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // A repeated report of the same state, such as one caused only by a playWhenReady change,
        // is ignored.
        if (playbackState != state) {
            state = playbackState;
            // Any value not matched below is logged as its number.
            String text = playbackState + "";

            if (playbackState == ExoPlayer.STATE_IDLE) {
                text = "STATE_IDLE";
            } else if (playbackState == ExoPlayer.STATE_PREPARING) {
                text = "STATE_PREPARING";
            } else if (playbackState == ExoPlayer.STATE_BUFFERING) {
                text = "STATE_BUFFERING";
            } else if (playbackState == ExoPlayer.STATE_READY) {
                text = "STATE_READY";
                onFirstStart();
            } else if (playbackState == ExoPlayer.STATE_ENDED) {
                text = "STATE_ENDED";
                onPlayComplete();
            } else if (playbackState == -1) {
                text = "TRACK_DISABLED";
            } else if (playbackState == 0) {
                text = "TRACK_DEFAULT";
            } else if (playbackState == -1L) {
                text = "UNKNOWN_TIME";
            }
            LogInfo.log(TAG, "onStateChanged:" + text);
        }
    }

    @Override
    public void onError(Exception e) {
        mLoading.setVisibility(View.GONE);
        String errorString = null;
        // Only decoder initialization failures get a message; any other error is logged as null.
        if (e instanceof ExoPlaybackException
                && e.getCause() instanceof MediaCodecTrackRenderer.DecoderInitializationException) {
            // Special case for decoder initialization failures.
            MediaCodecTrackRenderer.DecoderInitializationException decoderInitializationException =
                    (MediaCodecTrackRenderer.DecoderInitializationException) e.getCause();
            if (decoderInitializationException.decoderName == null) {
                if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                    errorString = "找不到相关解码设备";
                } else if (decoderInitializationException.secureDecoderRequired) {
                    errorString = "当前设备未提供稳定解码格式：" + decoderInitializationException.mimeType;
                } else {
                    errorString = "当前设备未提供解码格式：" + decoderInitializationException.mimeType;
                }
            } else {
                errorString = "无法初始化编译器：" + decoderInitializationException.decoderName;
            }
        }
        LogInfo.log(TAG, "onError:" + errorString);
        // The player is kept, so the next preparePlayer on it calls prepare again.
        playerNeedsPrepare = true;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    /**
     * RxBus payload that carries each newly built player to subscribers.
     */
    public static class EventVideoPlayer {
        public MyPlayer player;

        public EventVideoPlayer(MyPlayer player) {
            this.player = player;
        }
    }
}
