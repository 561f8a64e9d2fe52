// Stand-in for the video SDK's player view (a renderer): it draws no picture. A source is prepared
// on the main looper, its duration read from the MP4 header; the position then moves with the
// uptime clock while playing.
package com.easefun.polyvsdk.ijk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.easefun.polyvsdk.BitRateEnum;
import com.easefun.polyvsdk.PolyvSDKClient;

import java.io.File;
import java.io.FileNotFoundException;

import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends View implements IMediaPlayer {

	public interface OnVideoStatusListener {
		void onStatus(int status);
	}

	public interface OnVideoPlayErrorLisener {
		boolean onVideoPlayError(ErrorReason errorReason);
	}

	public interface OnPlayPauseListener {
		void onPlay();

		void onPause();

		void onCompletion();
	}

	public enum ErrorType {
		VID_NOT_FOUND
	}

	public static class ErrorReason {
		private final ErrorType type;
		private final Throwable cause;

		ErrorReason(ErrorType type, Throwable cause) {
			this.type = type;
			this.cause = cause;
		}

		public ErrorType getType() {
			return type;
		}

		public Throwable getCause() {
			return cause;
		}
	}

	private static final int MEDIA_ERROR_UNKNOWN = 1;
	private static final int MEDIA_ERROR_IO = -1004;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable completion = this::complete;
	private Runnable preparing;
	private View bufferingIndicator;
	private OnPreparedListener onPrepared;
	private OnErrorListener onError;
	private OnVideoPlayErrorLisener onVideoPlayError;
	private OnPlayPauseListener onPlayPause;
	private boolean prepared;
	private boolean playing;
	private boolean startWhenPrepared;
	private int duration;
	private int position;
	private long playingSince;

	public IjkVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMediaBufferingIndicator(View view) {
		bufferingIndicator = view;
	}

	/** No picture is drawn, so there is nothing to scale. */
	public void setVideoLayout(int layout) {
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		onPrepared = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		onError = listener;
	}

	public void setOnVideoPlayErrorLisener(OnVideoPlayErrorLisener listener) {
		onVideoPlayError = listener;
	}

	public void setOnPlayPauseListener(OnPlayPauseListener listener) {
		onPlayPause = listener;
	}

	/** Nothing buffers from a network, reports info or status here: these listeners are not called. */
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
	}

	public void setOnInfoListener(OnInfoListener listener) {
	}

	public void setOnVideoStatusListener(OnVideoStatusListener listener) {
	}

	/** Plays the vid's file from the download folder, else from the cloud folder. */
	public void setVid(String vid) {
		PolyvSDKClient client = PolyvSDKClient.getInstance();
		File found = null;
		for (File dir : new File[] {client.getDownloadDir(), client.hasConfig() ? client.cloud() : null}) {
			for (int bitRate = 0; found == null && dir != null && bitRate < BitRateEnum.values().length; bitRate++) {
				File file = PolyvSDKClient.videoFile(dir, vid, bitRate);
				found = file.isFile() ? file : null;
			}
		}
		File file = found;
		open(() -> {
			if (file == null) {
				onVideoPlayError.onVideoPlayError(new ErrorReason(ErrorType.VID_NOT_FOUND, new FileNotFoundException("no video " + vid)));
			} else {
				prepare(file);
			}
		});
	}

	public void setVideoPath(String path) {
		open(() -> prepare(new File(path)));
	}

	private void open(Runnable prepare) {
		stopPlayback();
		startWhenPrepared = true;
		bufferingIndicator.setVisibility(VISIBLE);
		preparing = () -> {
			bufferingIndicator.setVisibility(GONE);
			prepare.run();
		};
		handler.post(preparing);
	}

	private void prepare(File file) {
		try (IsoFile iso = new IsoFile(file)) {
			MovieHeaderBox header = iso.getMovieBox().getMovieHeaderBox();
			duration = (int) (header.getDuration() * 1000 / header.getTimescale());
		} catch (Exception e) {
			onError.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
			return;
		}
		prepared = true;
		onPrepared.onPrepared(this);
		if (startWhenPrepared) {
			start();
		}
	}

	public void start() {
		startWhenPrepared = true;
		if (!prepared || playing) {
			return;
		}
		if (position >= duration) {
			position = 0;
		}
		playing = true;
		scheduleCompletion();
		onPlayPause.onPlay();
	}

	public void pause() {
		startWhenPrepared = false;
		if (playing) {
			position = getCurrentPosition();
			playing = false;
			handler.removeCallbacks(completion);
			onPlayPause.onPause();
		}
	}

	public void pause(boolean fromUser) {
		pause();
	}

	/** Moves to that time in milliseconds, within the video. */
	public void seekTo(long msec) {
		position = (int) Math.max(0, Math.min(msec, duration));
		if (playing) {
			scheduleCompletion();
		}
	}

	/** Plays on from position: the video ends after the time that is left. */
	private void scheduleCompletion() {
		playingSince = SystemClock.uptimeMillis();
		handler.removeCallbacks(completion);
		handler.postDelayed(completion, duration - position);
	}

	private void complete() {
		position = duration;
		playing = false;
		onPlayPause.onCompletion();
	}

	public int getCurrentPosition() {
		if (!playing) {
			return position;
		}
		return (int) Math.min(duration, position + SystemClock.uptimeMillis() - playingSince);
	}

	public int getDuration() {
		return duration;
	}

	public boolean isPlaying() {
		return playing;
	}

	/**
	 * A fixed value, 100 once prepared and 0 before, unlike a real player, whose percentage
	 * follows how much of the stream has buffered.
	 */
	public int getBufferPercentage() {
		return prepared ? 100 : 0;
	}

	public void stopPlayback() {
		handler.removeCallbacks(completion);
		handler.removeCallbacks(preparing);
		prepared = false;
		playing = false;
		duration = 0;
		position = 0;
	}

	public void release(boolean clearTargetState) {
		stopPlayback();
		startWhenPrepared = false;
	}
}
