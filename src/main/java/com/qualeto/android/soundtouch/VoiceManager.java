/*
 * Ties recording and playback of chat voice clips together. start launches a RecordingThread and a
 * SoundTouchThread that share one queue and report through one handler, which forwards each
 * message to the callback handler, if set, and then to handleThreadMessage. Playback keeps one
 * MediaPlayer at a time: play replaces any current one, starts it once async preparation ends, and
 * releases it on completion or stop, then tells the stored callback.
 */
package com.qualeto.android.soundtouch;

import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.belvinia.mifengapp.mifeng.models.entities.chat.VoiceAudition;
import com.belvinia.mifengapp.mifeng.models.helpers.AudioManagerHelper;
import com.belvinia.mifengapp.mifeng.ui.RequestCallback;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VoiceManager implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener {
	private static final Logger logger = LoggerFactory.getLogger(VoiceManager.class);

	 protected BlockingQueue<short[]> recordQueue = new LinkedBlockingQueue<short[]>();

	private RecordingThread recordingThread;
	protected SoundTouchThread soundTouchThread;

	// Handler
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 传递结果
			if (callbackHandler != null) {
				callbackHandler.sendMessage(callbackHandler
						.obtainMessage(msg.what, msg.obj));
			}

			VoiceManager.this.handleThreadMessage(msg);
		}

	};

	// callback
	protected RequestCallback callback;

	/**
	 * Only when external storage is mounted, this creates the voice folder and an empty .nomedia
	 * file in it if they are absent; a failed file creation is logged and ignored.
	 */
	public VoiceManager() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File voiceDirectory = new File(VoicePaths.getVoiceDirectory());
			if (!voiceDirectory.isDirectory()) {
				voiceDirectory.mkdir();
			}

			File noMediaFile = new File(VoicePaths.getNoMediaFilePath());
			if (!noMediaFile.exists()) {
				try {
					noMediaFile.createNewFile();
				} catch (IOException e) {
					logger.warn("Fail to create file : " + VoicePaths.getNoMediaFilePath(), e);
				}
			}
		}
	}

	/**
	 * Empty hook, called for every worker message after it has been forwarded; subclasses override
	 * it.
	 */
	protected void handleThreadMessage(Message msg) {
	}

	// 播放相关
	private MediaPlayer mediaPlayer;
	private boolean isReady;
	private String lastRecFilePath;

	// Callback Handler
	private Handler callbackHandler;

	// 设置传递的handler
	public void setCallbackHandler(Handler callbackHandler) {
		this.callbackHandler = callbackHandler;
	}

	public void start(VoiceAudition audition) {

		// record thread
		recordingThread = new RecordingThread(handler, recordQueue);
		recordingThread.start();

		// process thread
		soundTouchThread = new SoundTouchThread(handler, recordQueue);

		soundTouchThread.setPitch(audition.pitch());
		soundTouchThread.setTempo(audition.tempo());
		soundTouchThread.setFileName(String.valueOf(System.currentTimeMillis()));
		soundTouchThread.start();
		// Read right after start, so getRecFilePath returns this path even while recording is
		// still running.
		lastRecFilePath = soundTouchThread.getFilePath();
	}

	public void stop(boolean save) {
		if (recordingThread != null) {
			recordingThread.stopRecording();
		}
		if (soundTouchThread != null) {
			// save goes only to the processing thread; the recording thread just gets a stop
			// signal.
			soundTouchThread.stopProcessing(save);
		}
	}

	public boolean onRecord() {
		return recordingThread != null && !recordingThread.isStopped();
	}

	public void play(String recPath, RequestCallback callback) {
		// Releases any previous player first, and its callback, if any, gets onSuccess before the
		// new one is stored.
		stopPlay();
		this.callback = callback;
		// Set before prepareAsync so that onPlaying reports true during preparation, while
		// isPlaying is still false.
		isReady = true;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManagerHelper.getInstance()
				.getAudioStreamType());
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);

		try {
			mediaPlayer.setDataSource(recPath);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			logger.warn(e.toString(), e);
			stopPlayMedia(mediaPlayer);
			// The field is cleared, but the parameter still holds the caller's callback, so
			// onError reaches it.
			this.callback = null;
			callback.onError(e);
		}
	}

	public void stopPlay() {
		if (mediaPlayer != null) {
			stopPlayMedia(mediaPlayer);
			// 回调操作成功
			if (callback != null) {
				callback.onSuccess();
				callback = null;
			}
		}
	}

	public boolean onPlaying() {
		return isReady || (mediaPlayer != null && mediaPlayer.isPlaying());
	}

	/**
	 * 获取刚刚录制完成的文件路径
	 */
	public String getRecFilePath() {
		return lastRecFilePath;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stopPlayMedia(mp);
		// 回调操作完成
		if (callback != null) {
			callback.onComplete();
			callback = null;
		}
	}

	/**
	 * Used on stop, failure and completion: message 10 goes to the callback handler, then the
	 * player is released and the fields are reset so that onPlaying returns false.
	 */
	private void stopPlayMedia(MediaPlayer mp) {
		// 发送消息
		if (callbackHandler != null) {
			callbackHandler.sendEmptyMessage(10);
		}
		if (mp.isPlaying()) {
			mp.stop();
		}
		mp.release();
		this.mediaPlayer = null;
		isReady = false;
	}
}
