/*
 * Video player view. A VideoView fills the layout, a loading image sits in the centre, and a
 * bottom bar holds play/pause, current time, a seek bar, total time and a full-screen button. A
 * main-thread Handler carries two timed messages: one hides the bar, the other refreshes progress
 * every 500 ms while playing. loadAndStartVideo sets the source and, for network addresses,
 * registers a connectivity receiver. startVideo, pausePlay and stopPlay drive playback, while
 * onHostPause and onHostResume save and restore the position. The receiver stays registered until
 * unRegisterNetworkReceiver, which also drops pending messages.
 */
package com.peldelia.emp.client.core.nativeAbility.myvideo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.Locale;

/**
 * 视频播放器控件：VideoView 加底部控制条（播放/暂停、当前时间、进度条、总时长、全屏/退出全屏）
 * <p>
 * 点击画面显示或隐藏控制条，控制条显示后自动隐藏；播放事件通过 IPlayerImpl 通知使用者
 */
public class VideoPlayer extends RelativeLayout {
	private static final String TAG = "VideoPlayer";

	/** 控制条自动隐藏 */
	private static final int MSG_HIDE_BARS = 1;
	/** 刷新进度 */
	private static final int MSG_UPDATE_PROGRESS = 2;
	/** 控制条显示多久后自动隐藏(毫秒) */
	private static final int TIME_AUTO_HIDE_BARS = 3000;
	/** 进度刷新间隔(毫秒) */
	private static final int TIME_UPDATE_PROGRESS = 500;

	/** 加载完成后是否自动播放 */
	public boolean autoplay = false;

	/**
	 * Used only to label log lines.
	 */
	private String nativeModelID;
	/**
	 * May be null; every call site checks it before passing on complete, error or network-error
	 * events.
	 */
	private IPlayerImpl playerController;
	/**
	 * Set by loadAndStartVideo. While it is null, startVideo and onHostResume do nothing.
	 */
	private String videoUrl;
	/** 调用过 stopPlay，再次播放时需要重新加载 */
	private boolean stopped = false;

	/** onHostPause 时记下的进度与播放状态 */
	private int pausePosition = 0;
	private boolean playingBeforePause = false;

	/**
	 * An icon that is never set stays null, and its button then shows no image.
	 */
	private Drawable iconPlay;
	private Drawable iconPause;
	private Drawable iconExpand;
	private Drawable iconShrink;

	private VideoView videoView;
	private ImageView loadingView;
	private LinearLayout controllerBar;
	private ImageView playPauseView;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private SeekBar seekBar;
	private ImageView expandView;

	/** 竖屏时的宽高，全屏后恢复用 */
	private int portraitWidth;
	private int portraitHeight;
	/**
	 * Set by setOrientation. It picks the expand or shrink icon and decides whether the saved
	 * portrait size is restored.
	 */
	private boolean fullScreen = false;

	/**
	 * Non-null while registered; registerNetworkReceiver checks it to avoid a second registration,
	 * and unRegisterNetworkReceiver resets it.
	 */
	private BroadcastReceiver networkReceiver;

	/**
	 * Bound to the main looper, so bar and progress changes run on the UI thread whichever thread
	 * sends the message.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HIDE_BARS:
				controllerBar.setVisibility(View.GONE);
				break;
			case MSG_UPDATE_PROGRESS:
				updateProgress();
				// The refresh reschedules itself only while playing, so the loop ends by itself
				// after pause or completion. startVideo and onPrepared start it again.
				if (videoView.isPlaying()) {
					sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS,
							TIME_UPDATE_PROGRESS);
				}
				break;
			default:
				break;
			}
		}
	};

	public VideoPlayer(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		// Black shows wherever the video does not cover the view.
		setBackgroundColor(Color.BLACK);

		videoView = new VideoView(context);
		LayoutParams videoParams = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(videoView, videoParams);

		loadingView = new ImageView(context);
		// Hidden until showLoading, which shows it only once a loading drawable has been set.
		loadingView.setVisibility(View.GONE);
		LayoutParams loadingParams = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(loadingView, loadingParams);

		int padding = dp(6);
		controllerBar = new LinearLayout(context);
		controllerBar.setOrientation(LinearLayout.HORIZONTAL);
		controllerBar.setGravity(Gravity.CENTER_VERTICAL);
		// Black at alpha 0x99 (153 of 255), about 60% opacity.
		controllerBar.setBackgroundColor(0x99000000);
		controllerBar.setPadding(padding, padding, padding, padding);
		LayoutParams barParams = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Added after the video, so it draws on top of the video at the bottom edge.
		addView(controllerBar, barParams);

		int iconSize = dp(30);
		playPauseView = new ImageView(context);
		playPauseView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		controllerBar.addView(playPauseView, new LinearLayout.LayoutParams(
				iconSize, iconSize));

		currentTimeView = newTimeView(context);
		controllerBar.addView(currentTimeView);

		seekBar = new SeekBar(context);
		// Width 0 with weight 1 lets the seek bar take the width left over after the icons and
		// time texts.
		LinearLayout.LayoutParams seekParams = new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		controllerBar.addView(seekBar, seekParams);

		totalTimeView = newTimeView(context);
		controllerBar.addView(totalTimeView);

		expandView = new ImageView(context);
		expandView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		controllerBar.addView(expandView, new LinearLayout.LayoutParams(
				iconSize, iconSize));

		currentTimeView.setText(formatTime(0));
		totalTimeView.setText(formatTime(0));

		playPauseView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles on the player's actual state rather than a stored flag.
				if (videoView.isPlaying()) {
					pausePlay();
				} else {
					startVideo();
				}
			}
		});

		expandView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching to full screen needs an Activity; from any other context the click
				// only shows the bar.
				if (getContext() instanceof Activity) {
					OrientationUtil.changeOrientation((Activity) getContext(),
							VideoPlayer.this);
				}
				sendAutoHideBarsMsg();
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress,
					boolean fromUser) {
				// Only user drags update the time text live. The seek itself happens once, on
				// release, so progress set by updateProgress never causes a seek.
				if (fromUser) {
					currentTimeView.setText(formatTime(progress));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				// Keeps the bar visible while the user drags.
				handler.removeMessages(MSG_HIDE_BARS);
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				// Progress is in milliseconds because the maximum is the duration, so it passes
				// straight to seekTo.
				videoView.seekTo(bar.getProgress());
				sendAutoHideBarsMsg();
			}
		});

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				DebugLog.i(TAG, nativeModelID + " prepared");
				loadingView.clearAnimation();
				loadingView.setVisibility(View.GONE);
				// A 90000 ms video gives a maximum of 90000 and a total time of 01:30.
				seekBar.setMax(mp.getDuration());
				totalTimeView.setText(formatTime(mp.getDuration()));
				// Attached to the MediaPlayer handed to onPrepared; it shows the spinning icon
				// while buffering and hides it afterwards.
				mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
					@Override
					public boolean onInfo(MediaPlayer mp, int what, int extra) {
						if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
							showLoading();
						} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
							loadingView.clearAnimation();
							loadingView.setVisibility(View.GONE);
						}
						return false;
					}
				});
				// Starts the progress loop. If playback has not begun, the loop updates once and
				// stops.
				handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				DebugLog.i(TAG, nativeModelID + " complete");
				// Stops the loop, then makes one last update so the bar shows the final position.
				handler.removeMessages(MSG_UPDATE_PROGRESS);
				updateProgress();
				updatePlayPauseIcon();
				showBars();
				if (playerController != null) {
					playerController.onComplete();
				}
			}
		});

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				DebugLog.e(TAG, nativeModelID + " error:" + what + "," + extra);
				loadingView.clearAnimation();
				loadingView.setVisibility(View.GONE);
				handler.removeMessages(MSG_UPDATE_PROGRESS);
				updatePlayPauseIcon();
				showBars();
				if (playerController != null) {
					playerController.onError();
				}
				// 已自行处理，不弹出系统的错误对话框
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the press toggles, so one tap changes the bar once. Hiding cancels the pending
		// hide, and showing schedules a new one.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (controllerBar.getVisibility() == View.VISIBLE) {
				handler.removeMessages(MSG_HIDE_BARS);
				controllerBar.setVisibility(View.GONE);
			} else {
				sendAutoHideBarsMsg();
			}
		}
		// Consumes the whole gesture so the tap goes no further.
		return true;
	}

	public void setNativeModelID(String nativeModelID) {
		this.nativeModelID = nativeModelID;
	}

	public void setPlayerController(IPlayerImpl playerController) {
		this.playerController = playerController;
	}

	/**
	 * A resId of 0 yields a null icon and clears the image.
	 */
	public void setIconPlay(int resId) {
		iconPlay = loadDrawable(resId);
		// Refreshes at once, so a new icon shows even during playback.
		updatePlayPauseIcon();
	}

	public void setIconPlay(Bitmap bitmap) {
		iconPlay = new BitmapDrawable(getResources(), bitmap);
		updatePlayPauseIcon();
	}

	public void setIconPause(int resId) {
		iconPause = loadDrawable(resId);
		updatePlayPauseIcon();
	}

	public void setIconPause(Bitmap bitmap) {
		iconPause = new BitmapDrawable(getResources(), bitmap);
		updatePlayPauseIcon();
	}

	public void setIconExpand(int resId) {
		iconExpand = loadDrawable(resId);
		updateExpandIcon();
	}

	public void setIconExpand(Bitmap bitmap) {
		iconExpand = new BitmapDrawable(getResources(), bitmap);
		updateExpandIcon();
	}

	public void setIconShrink(int resId) {
		iconShrink = loadDrawable(resId);
		updateExpandIcon();
	}

	public void setIconShrink(Bitmap bitmap) {
		iconShrink = new BitmapDrawable(getResources(), bitmap);
		updateExpandIcon();
	}

	/** 缓冲时中间转动的图标 */
	public void setIconLoading(Drawable drawable) {
		// The spin runs only if this is set before showLoading is called.
		loadingView.setImageDrawable(drawable);
	}

	/** 进度条滑块 */
	public void setProgressThumbDrawable(int resId) {
		Drawable thumb = loadDrawable(resId);
		// A resId of 0 keeps the seek bar's current thumb.
		if (thumb != null) {
			seekBar.setThumb(thumb);
		}
	}

	/** 进度条（layer-list：背景、缓冲进度、播放进度） */
	public void setProgressLayerDrawables(int resId) {
		Drawable progress = loadDrawable(resId);
		if (progress != null) {
			seekBar.setProgressDrawable(progress);
		}
	}

	/**
	 * 加载视频，autoplay 为 true 时加载后即播放
	 * 
	 * @param context
	 * @param url
	 *            本地路径或 http/https/rtsp 地址
	 */
	public void loadAndStartVideo(Context context, String url) {
		DebugLog.i(TAG, nativeModelID + " load:" + url);
		videoUrl = url;
		// Only http, https and rtsp addresses watch connectivity.
		if (isNetworkUrl(url)) {
			registerNetworkReceiver();
		}
		// openVideo also clears stopped and shows the loading icon.
		openVideo();
		if (autoplay) {
			startVideo();
		} else {
			// Without autoplay the bar stays up with no hide timer, so the play button is in
			// reach.
			showBars();
		}
	}

	/** 显示控制条，并在一段时间后自动隐藏 */
	public void sendAutoHideBarsMsg() {
		// Removing the earlier hide first makes each call restart the 3 s delay rather than hide
		// early.
		controllerBar.setVisibility(View.VISIBLE);
		handler.removeMessages(MSG_HIDE_BARS);
		handler.sendEmptyMessageDelayed(MSG_HIDE_BARS, TIME_AUTO_HIDE_BARS);
	}

	/** 开始（继续）播放 */
	public void startVideo() {
		if (videoUrl == null) {
			return;
		}
		// stopPlayback releases the player, so the source must be set again before start.
		if (stopped) {
			openVideo();
		}
		if (!videoView.isPlaying()) {
			showLoadingIfNotReady();
		}
		// VideoView remembers a start requested before preparation and begins playing once
		// prepared.
		videoView.start();
		updatePlayPauseIcon(true);
		// Remove before send, so only one refresh loop runs.
		handler.removeMessages(MSG_UPDATE_PROGRESS);
		handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
		sendAutoHideBarsMsg();
	}

	/** 暂停 */
	public void pausePlay() {
		videoView.pause();
		handler.removeMessages(MSG_UPDATE_PROGRESS);
		updatePlayPauseIcon(false);
		// The bar stays up while paused, because showBars removes the pending hide.
		showBars();
	}

	/** 停止播放，释放播放器；之后 startVideo 会重新加载 */
	public void stopPlay() {
		videoView.stopPlayback();
		stopped = true;
		handler.removeMessages(MSG_UPDATE_PROGRESS);
		loadingView.clearAnimation();
		loadingView.setVisibility(View.GONE);
		// Reset by hand, because the stopped loop will not update progress or time again.
		seekBar.setProgress(0);
		seekBar.setSecondaryProgress(0);
		currentTimeView.setText(formatTime(0));
		updatePlayPauseIcon(false);
		showBars();
	}

	/** 所在Activity进入后台：记下进度与播放状态并暂停 */
	public void onHostPause() {
		// Read before pausing, since pausePlay would make isPlaying false.
		playingBeforePause = videoView.isPlaying();
		// The position is saved even when paused, so onHostResume seeks back to it either way.
		pausePosition = videoView.getCurrentPosition();
		if (playingBeforePause) {
			pausePlay();
		}
	}

	/** 所在Activity回到前台：回到原来的进度，之前在播放则继续播放 */
	public void onHostResume() {
		// After stopPlay nothing is restored, and playback waits for startVideo.
		if (videoUrl == null || stopped) {
			return;
		}
		// 0 is the start of the video, where no seek is needed.
		if (pausePosition > 0) {
			videoView.seekTo(pausePosition);
		}
		if (playingBeforePause) {
			startVideo();
		}
	}

	/** 注销网络状态监听 */
	public void unRegisterNetworkReceiver() {
		// Pending hide and refresh messages are dropped too, so none reaches the views after this
		// call.
		handler.removeCallbacksAndMessages(null);
		if (networkReceiver != null) {
			try {
				// unregisterReceiver throws IllegalArgumentException for a receiver not registered
				// with this context; it is logged and not rethrown.
				getContext().unregisterReceiver(networkReceiver);
			} catch (IllegalArgumentException e) {
				DebugLog.e(TAG, "unregister network receiver:" + e);
			}
			networkReceiver = null;
		}
	}

	/**
	 * 横竖屏切换后调整播放器大小
	 * 
	 * @param orientation
	 *            0 竖屏（恢复原大小），1 横屏（全屏）
	 */
	public void setOrientation(int orientation) {
		ViewGroup.LayoutParams params = getLayoutParams();
		if (orientation == OrientationUtil.HORIZONTAL) {
			// The portrait size is saved only on the first switch to landscape, so a second
			// landscape call does not overwrite it with the full-screen size.
			if (params != null && !fullScreen) {
				portraitWidth = params.width;
				portraitHeight = params.height;
				// The size comes from the display metrics current at the time of the call.
				params.width = getResources().getDisplayMetrics().widthPixels;
				params.height = getResources().getDisplayMetrics().heightPixels;
				setLayoutParams(params);
			}
			fullScreen = true;
		} else {
			// The portrait size is restored only after a full-screen switch; otherwise the layout
			// is left as it is.
			if (params != null && fullScreen) {
				params.width = portraitWidth;
				params.height = portraitHeight;
				setLayoutParams(params);
			}
			fullScreen = false;
		}
		updateExpandIcon();
		sendAutoHideBarsMsg();
	}

	private void openVideo() {
		stopped = false;
		showLoading();
		// Network addresses go through setVideoURI and local paths through setVideoPath.
		if (isNetworkUrl(videoUrl)) {
			videoView.setVideoURI(Uri.parse(videoUrl));
		} else {
			videoView.setVideoPath(videoUrl);
		}
	}

	private void registerNetworkReceiver() {
		if (networkReceiver != null) {
			return;
		}
		networkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ConnectivityManager cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
				if (info == null || !info.isConnected()) {
					DebugLog.e(TAG, nativeModelID + " network invalid");
					if (videoView.isPlaying()) {
						pausePlay();
					}
					if (playerController != null) {
						playerController.onNetWorkError();
					}
				}
			}
		};
		// Registered on getContext(), the same context unRegisterNetworkReceiver uses.
		getContext().registerReceiver(networkReceiver,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private boolean isNetworkUrl(String url) {
		if (url == null) {
			return false;
		}
		String lower = url.toLowerCase(Locale.US);
		return lower.startsWith("http://") || lower.startsWith("https://")
				|| lower.startsWith("rtsp://");
	}

	private void updateProgress() {
		int duration = videoView.getDuration();
		// Until preparation the duration is not positive, and the bar is left as it is.
		if (duration <= 0) {
			return;
		}
		int position = videoView.getCurrentPosition();
		seekBar.setMax(duration);
		seekBar.setProgress(position);
		// Integer math divides first: 123456 ms at 50% buffered gives 1234 * 50 = 61700 rather
		// than 61728, since the remainder is dropped.
		seekBar.setSecondaryProgress(duration / 100
				* videoView.getBufferPercentage());
		currentTimeView.setText(formatTime(position));
		totalTimeView.setText(formatTime(duration));
	}

	private void showBars() {
		// Cancels any pending hide, so the bar stays until a tap or a timed show.
		handler.removeMessages(MSG_HIDE_BARS);
		controllerBar.setVisibility(View.VISIBLE);
	}

	private void showLoading() {
		// Without a drawable no loading indicator is shown at all.
		if (loadingView.getDrawable() == null) {
			return;
		}
		loadingView.setVisibility(View.VISIBLE);
		// Spins around the image's centre once per second and repeats until clearAnimation.
		RotateAnimation rotate = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotate.setDuration(1000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		loadingView.startAnimation(rotate);
	}

	/** 还没拿到时长（未准备好）时显示加载图标 */
	private void showLoadingIfNotReady() {
		// getDuration is not positive before the video is prepared.
		if (videoView.getDuration() <= 0) {
			showLoading();
		}
	}

	private void updatePlayPauseIcon() {
		updatePlayPauseIcon(videoView.isPlaying());
	}

	private void updatePlayPauseIcon(boolean playing) {
		playPauseView.setImageDrawable(playing ? iconPause : iconPlay);
	}

	private void updateExpandIcon() {
		expandView.setImageDrawable(fullScreen ? iconShrink : iconExpand);
	}

	private Drawable loadDrawable(int resId) {
		if (resId == 0) {
			return null;
		}
		return getResources().getDrawable(resId);
	}

	private TextView newTimeView(Context context) {
		TextView textView = new TextView(context);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		textView.setPadding(dp(4), 0, dp(4), 0);
		return textView;
	}

	private int dp(float value) {
		// dp to pixels by density, truncated: 6dp at density 2.75 is 16.5, giving 16.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				value, getResources().getDisplayMetrics());
	}

	/** 毫秒转为 mm:ss，超过一小时为 H:mm:ss */
	private static String formatTime(int millis) {
		// 3725000 ms is 3725 s, giving 1:02:05; 65000 ms gives 01:05.
		int totalSeconds = millis / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes,
					seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}
