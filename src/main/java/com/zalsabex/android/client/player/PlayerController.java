/*
 * Runs the on-screen controls of a video player: play and pause buttons, a fullscreen toggle, a
 * seek bar and time text. After inflation it finds its views and subscribes to the RxBus, which
 * brings the MyPlayer instance and string playback events from SkinVideoView; most controls do
 * nothing until a player has arrived. A one-second Timer reads position and buffer off the main
 * thread and posts updates through mHandler, and the same handler hides the controller 5000 ms
 * after it is shown. The owner must call onStop and onDestory to stop the timer and end the
 * subscription.
 */
package com.zalsabex.android.client.player;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer.ExoPlayer;
import com.zalsabex.android.client.R;
import com.zalsabex.android.client.activity.CourseDetailActivity;
import com.zalsabex.android.client.exo.MyPlayer;
import com.zalsabex.android.client.imagedownload.ImageDownloader;
import com.zalsabex.android.client.utils.LogInfo;
import com.zalsabex.android.client.utils.RxBus;
import com.zalsabex.android.client.utils.TimeUtils;
import com.zalsabex.android.client.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class PlayerController extends RelativeLayout implements View.OnClickListener, PlayerGestureView.PlayerGestureCallback {
    /**
     * This is how long the controller stays visible before MSG_CONTROLLER_SHOW hides it.
     */
    private static final int CONTROLLER_SHOW_DURATION = 5000;
    private static final int MSG_CONTROLLER_SHOW = 1;
    private ImageView mBgView;
    private View mContainView;
    private Context mContext;
    private CompositeSubscription mSubscription;
    private long mDuration;
    private ImageView mFullBtn;
    /**
     * The handler is bound to the creating thread's looper, and its only message hides the whole
     * controller.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONTROLLER_SHOW:
                    PlayerController.this.setVisibility(View.GONE);
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * stopTimer sets this flag and startTimer reads it before scheduling.
     */
    private boolean mIsStopedTimer = true;
    private ImageView mPlayBtn;
    private ImageView mPlayBtnBig;
    private MyPlayer mPlayer;
    private Timer mProgressTimer;
    private SeekBar mSeekBar;
    private SkinVideoView mSkinVideoView;
    private TextView mTimeText;
    private String mTotalTimeStr;

    public PlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
        initSubscription();
    }

    private void init() {
        this.mContainView = findViewById(R.id.player_play_controller_frame);
        this.mPlayBtnBig = findViewById(R.id.player_play_btn_big);
        this.mBgView = findViewById(R.id.player_play_bg);
        this.mBgView.setTag(R.id.scale_type, ImageView.ScaleType.FIT_CENTER);
        this.mPlayBtn = findViewById(R.id.player_play_btn);
        this.mFullBtn = findViewById(R.id.player_full);
        this.mSeekBar = findViewById(R.id.seekbar);
        this.mTimeText = findViewById(R.id.player_time);
        // The bar stays disabled until playback starts, so it cannot be dragged before a duration
        // is known.
        this.mSeekBar.setEnabled(false);
        this.mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Records whether the last change came from the user, so letting go after a
            // programmatic update does not seek.
            boolean mFromUser = false;

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.mFromUser = fromUser;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                if (PlayerController.this.mPlayer != null) {
                    PlayerController.this.mPlayer.getPlayerControl().pause();
                }
                // The timer is stopped so onProgress does not move the thumb while it is being
                // dragged.
                PlayerController.this.stopTimer();
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                if (PlayerController.this.mPlayer != null && this.mFromUser) {
                    LogInfo.log("PlayerController", "seekbar：" + TimeUtils.timeFormatter(seekBar.getProgress() * 1000));
                    // The bar counts seconds, so a progress of 90 seeks to 90000 ms.
                    PlayerController.this.mPlayer.getPlayerControl().seekTo(seekBar.getProgress() * 1000);
                }
                // Timer and playback resume on release even when no seek was made, and the buttons
                // show it.
                if (PlayerController.this.mPlayer != null) {
                    PlayerController.this.doStart();
                } else {
                    PlayerController.this.startTimer();
                }
            }
        });
        this.mPlayBtn.setOnClickListener(this);
        this.mPlayBtnBig.setOnClickListener(this);
        this.mFullBtn.setOnClickListener(this);
    }

    private void initSubscription() {
        this.mSubscription = new CompositeSubscription();
        // Events are observed on the main thread because both handlers touch views.
        this.mSubscription.add(RxBus.getInstance().toObserverable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            public void call(Object event) {
                if (event instanceof String) {
                    PlayerController.this.handleStringEvent((String) event);
                } else if (event instanceof SkinVideoView.EventVideoPlayer) {
                    PlayerController.this.setPlayer(((SkinVideoView.EventVideoPlayer) event).player);
                }
            }
        }));
    }

    private void handleStringEvent(String event) {
        // "video_first_play" reaches onFirstPlay and "video_complete" onPlayComplete (once a player
        // has arrived). "video_prepare_play" and other strings do nothing.
        if (!TextUtils.equals(event, SkinVideoView.EVENT_VIDEO_PREPARE_PLAY) && TextUtils.equals(event, SkinVideoView.EVENT_VIDEO_FIRST_PLAY)) {
            onFirstPlay();
        } else if (TextUtils.equals(event, SkinVideoView.EVENT_VIDEO_COMPLETE) && this.mPlayer != null) {
            onPlayComplete();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.player_full:
                if (this.mContext instanceof CourseDetailActivity) {
                    CourseDetailActivity activity = (CourseDetailActivity) this.mContext;
                    activity.getScreenController().lockOnce(activity.getRequestedOrientation());
                }
                // Switches to whichever orientation is not current; mContext must be an Activity
                // for either call.
                if (Utils.isLandscape()) {
                    Utils.screenPortrait((Activity) this.mContext);
                    break;
                }
                Utils.screenLandscape((Activity) this.mContext);
                break;
            case R.id.player_play_btn:
                if (this.mPlayer != null) {
                    if (!this.mPlayer.getPlayerControl().isPlaying()) {
                        doStart();
                        break;
                    }
                    doPause();
                    break;
                }
                break;
            case R.id.player_play_btn_big:
                // When no player exists yet, the first tap starts playback through SkinVideoView;
                // the player itself arrives later as a bus event.
                if (this.mPlayer == null) {
                    this.mSeekBar.setEnabled(true);
                    this.mSkinVideoView.startPlay();
                    this.mPlayBtnBig.setVisibility(View.GONE);
                    return;
                } else if (this.mPlayer.getPlaybackState() == ExoPlayer.STATE_ENDED) {
                    this.mPlayer.seekTo(0);
                    doStart();
                    return;
                } else if (this.mSkinVideoView.hasPlayed()) {
                    doStart();
                    return;
                } else {
                    return;
                }
        }
    }

    public void onSingleTapUp() {
        // Any pending hide is dropped first, so each tap starts the countdown again.
        this.mHandler.removeMessages(MSG_CONTROLLER_SHOW);
        // Showing schedules a hide after 5000 ms.
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        this.mHandler.sendEmptyMessageDelayed(MSG_CONTROLLER_SHOW, CONTROLLER_SHOW_DURATION);
    }

    public void setSkinVideoView(SkinVideoView videoView) {
        this.mSkinVideoView = videoView;
    }

    public void setBgUrl(String url) {
        ImageDownloader.getInstance().download(this.mBgView, url);
    }

    public void setPlayer(MyPlayer player) {
        this.mPlayer = player;
    }

    /**
     * Works like the first tap on the big button, but also hides the cover image straight away.
     */
    public void startPlayLocal() {
        this.mSeekBar.setEnabled(true);
        this.mSkinVideoView.startPlay();
        this.mBgView.setVisibility(View.GONE);
        this.mPlayBtnBig.setVisibility(View.GONE);
    }

    public void onFirstPlay() {
        this.mBgView.setVisibility(View.GONE);
        this.mPlayBtnBig.setVisibility(View.GONE);
        this.mContainView.setVisibility(View.VISIBLE);
        this.mPlayBtn.setImageResource(R.drawable.player_pause);
        if (this.mPlayer != null) {
            // If no player has arrived, mDuration keeps its previous value, 0 at first, and
            // onProgress then does nothing.
            this.mDuration = this.mPlayer.getDuration();
        }
        // A duration of 125400 ms gives a max of 125, matching the one-second progress steps.
        this.mSeekBar.setMax((int) (this.mDuration / 1000));
        this.mTotalTimeStr = TimeUtils.timeFormatter(this.mDuration);
        this.mHandler.sendEmptyMessageDelayed(MSG_CONTROLLER_SHOW, CONTROLLER_SHOW_DURATION);
        startTimer();
    }

    public void onPlayComplete() {
        doPause();
    }

    public void startPlay() {
        this.mContainView.setVisibility(View.GONE);
    }

    private void doPause() {
        // doPause and doStart need a non-null mPlayer; every caller shown checks for one before
        // calling.
        this.mPlayer.getPlayerControl().pause();
        this.mPlayBtn.setImageResource(R.drawable.player_play);
        this.mPlayBtnBig.setVisibility(View.VISIBLE);
        stopTimer();
    }

    private void doStart() {
        this.mPlayer.getPlayerControl().start();
        this.mPlayBtn.setImageResource(R.drawable.player_pause);
        this.mPlayBtnBig.setVisibility(View.GONE);
        startTimer();
    }

    private void startTimer() {
        if (this.mIsStopedTimer) {
            // Any existing timer is cancelled before a new one is scheduled, so one timer ticks at
            // a time; the first tick is immediate, then one every 1000 ms.
            stopTimer();
            this.mProgressTimer = new Timer();
            this.mProgressTimer.schedule(new TimerTask() {
                public void run() {
                    // Ticks run on the Timer's own background thread, not the main thread.
                    PlayerController.this.onProgress();
                }
            }, 0, 1000);
        }
    }

    public void stopTimer() {
        this.mIsStopedTimer = true;
        if (this.mProgressTimer != null) {
            this.mProgressTimer.cancel();
            this.mProgressTimer.purge();
            this.mProgressTimer = null;
        }
    }

    private void onProgress() {
        // Ticks are skipped until a player is set and a non-zero duration is known.
        if (this.mPlayer != null && this.mDuration != 0) {
            // With a duration of 200000 ms and 50% buffered the buffer mark is 100 s, and a
            // position of 65000 ms sets the progress to 65.
            final long currPostion = this.mPlayer.getCurrentPosition();
            // Buffered position in seconds
            final int buffProgress = (int) (((this.mDuration * this.mPlayer.getBufferedPercentage()) / 100) / 1000);
            final String currPositionStr = TimeUtils.timeFormatter(currPostion);
            // Values are read on the timer thread and then posted, because views may only change
            // on the main thread.
            this.mHandler.post(new Runnable() {
                public void run() {
                    PlayerController.this.mTimeText.setText(currPositionStr + "/" + PlayerController.this.mTotalTimeStr);
                    PlayerController.this.mSeekBar.setProgress((int) (currPostion / 1000));
                    PlayerController.this.mSeekBar.setSecondaryProgress(buffProgress);
                }
            });
        }
    }

    public void onStop() {
        stopTimer();
        // Also drops the pending hide message and any posted progress updates, so none run after
        // the stop.
        this.mHandler.removeCallbacksAndMessages(null);
    }

    public void onDestory() {
        if (this.mSubscription != null) {
            this.mSubscription.unsubscribe();
        }
        // Once unsubscribed, the controller no longer receives bus events, including new players.
        this.mSubscription = null;
    }
}
