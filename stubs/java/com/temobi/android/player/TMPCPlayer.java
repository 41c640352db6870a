/* Stand-in for the Temobi video player's TMPCPlayer (no registry serves it; a renderer, not rebuilt): it decodes and draws nothing. It plays the URL it is given on a clock (every URL lasts 60 s), logs under tag "TMPCPlayer" what it plays, pauses and completes, and calls its listeners on the main thread. */
package com.temobi.android.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

public class TMPCPlayer {

	public static boolean IS_DEBUG_MODE;

	private static final String TAG = "TMPCPlayer";
	/** The length every URL has here, in ms. */
	private static final int DURATION = 60000;
	private static final int VIDEO_WIDTH = 640;
	private static final int VIDEO_HEIGHT = 360;

	/** States as getTPlayerState() reports them. */
	private static final int STATE_IDLE = 1;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_BUFFERING = 5;
	private static final int STATE_PLAYING = 6;

	public static class OperationException extends Exception {
		public OperationException(String message) {
			super(message);
		}
	}

	public interface OnPreparedListener {
		void onPrepared(TMPCPlayer player);
	}

	public interface OnSeekCompleteListener {
		void onSeekComplete(TMPCPlayer player);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingBegin(TMPCPlayer player);

		void onBufferingUpdate(TMPCPlayer player, int percent);

		void onBufferingComplete(TMPCPlayer player);
	}

	public interface OnCompletionListener {
		void onCompletion(TMPCPlayer player);
	}

	public interface OnErrorListener {
		boolean onError(TMPCPlayer player, int what, int extra);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(TMPCPlayer player, int width, int height);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnPreparedListener preparedListener;
	private OnSeekCompleteListener seekCompleteListener;
	private OnBufferingUpdateListener bufferingListener;
	private OnCompletionListener completionListener;
	private OnErrorListener errorListener;
	private OnVideoSizeChangedListener sizeListener;

	private String url;
	private int state = STATE_IDLE;
	private boolean prepared;
	private boolean released;
	/** Position in ms at playingSince (or where it stands while not playing). */
	private int position;
	private long playingSince;

	private final Runnable completion = new Runnable() {
		public void run() {
			position = DURATION;
			state = STATE_IDLE;
			Log.i(TAG, "completed " + url);
			if (completionListener != null) {
				completionListener.onCompletion(TMPCPlayer.this);
			}
		}
	};

	private TMPCPlayer() {
	}

	public static TMPCPlayer createPlayer(String packageName, Object userAgent, byte mode, Object extra,
			int flags, Object reserved, SurfaceHolder holder) {
		return new TMPCPlayer();
	}

	/** Nothing is drawn, so the display settings change nothing. */
	public void SetDisplayOutside(boolean outside) {
	}

	public void setDisplay(SurfaceHolder holder) {
	}

	public void setScreenOnWhilePlaying(boolean screenOn) {
	}

	/** The buffer fills at once here. */
	public void SetShouldBufferTime(int ms) {
	}

	public void setDataSource(String url) throws IOException {
		if (TextUtils.isEmpty(url)) {
			throw new IOException("no url");
		}
		this.url = url;
		position = 0;
	}

	/** position in ms, or -1 to go on from where it stands. */
	public void start(int pos) throws OperationException {
		if (released || url == null) {
			throw new OperationException("no data source");
		}
		handler.removeCallbacksAndMessages(null);
		if (pos >= 0) {
			position = Math.min(pos, DURATION);
		}
		Log.i(TAG, "playing " + url + " from " + position);
		if (!prepared) {
			prepared = true;
			handler.post(new Runnable() {
				public void run() {
					if (preparedListener != null) {
						preparedListener.onPrepared(TMPCPlayer.this);
					}
					if (sizeListener != null) {
						sizeListener.onVideoSizeChanged(TMPCPlayer.this, VIDEO_WIDTH, VIDEO_HEIGHT);
					}
				}
			});
		}
		buffer(false);
	}

	public void seekTo(int pos, int mode) throws OperationException {
		if (released || url == null) {
			throw new OperationException("no data source");
		}
		boolean wasRunning = state == STATE_PLAYING || state == STATE_BUFFERING;
		handler.removeCallbacksAndMessages(null);
		position = Math.max(0, Math.min(pos, DURATION));
		Log.i(TAG, "seek " + url + " to " + position);
		if (wasRunning) {
			buffer(true);
		} else {
			handler.post(new Runnable() {
				public void run() {
					if (seekCompleteListener != null) {
						seekCompleteListener.onSeekComplete(TMPCPlayer.this);
					}
				}
			});
		}
	}

	/** Buffering begins, completes on the next turn of the main loop, and the clock runs. */
	private void buffer(final boolean afterSeek) {
		state = STATE_BUFFERING;
		handler.post(new Runnable() {
			public void run() {
				if (bufferingListener != null) {
					bufferingListener.onBufferingBegin(TMPCPlayer.this);
					bufferingListener.onBufferingUpdate(TMPCPlayer.this, 100);
				}
			}
		});
		handler.post(new Runnable() {
			public void run() {
				state = STATE_PLAYING;
				playingSince = SystemClock.uptimeMillis();
				handler.postDelayed(completion, DURATION - position);
				if (afterSeek && seekCompleteListener != null) {
					seekCompleteListener.onSeekComplete(TMPCPlayer.this);
				}
				if (bufferingListener != null) {
					bufferingListener.onBufferingComplete(TMPCPlayer.this);
				}
			}
		});
	}

	public void pause() {
		position = getCurrentPosition();
		handler.removeCallbacksAndMessages(null);
		state = STATE_PAUSED;
		Log.i(TAG, "paused " + url + " at " + position);
	}

	public void stop() {
		handler.removeCallbacksAndMessages(null);
		position = 0;
		state = STATE_IDLE;
		Log.i(TAG, "stopped " + url);
	}

	public void release() {
		handler.removeCallbacksAndMessages(null);
		state = STATE_IDLE;
		released = true;
	}

	public boolean isPlaying() {
		return state == STATE_PLAYING;
	}

	public boolean isPausable() {
		return true;
	}

	public boolean isSeekable() {
		return true;
	}

	public int getTPlayerState() {
		return state;
	}

	public int State() {
		return state;
	}

	public int getDuration() {
		return url == null ? 0 : DURATION;
	}

	public int getCurrentPosition() {
		if (state != STATE_PLAYING) {
			return position;
		}
		return (int) Math.min(DURATION, position + SystemClock.uptimeMillis() - playingSince);
	}

	public int getVideoWidth() {
		return prepared ? VIDEO_WIDTH : 0;
	}

	public int getVideoHeight() {
		return prepared ? VIDEO_HEIGHT : 0;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		preparedListener = listener;
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		seekCompleteListener = listener;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		bufferingListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		completionListener = listener;
	}

	/** Nothing fails here, so the error listener is never called. */
	public void setOnErrorListener(OnErrorListener listener) {
		errorListener = listener;
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		sizeListener = listener;
	}
}
