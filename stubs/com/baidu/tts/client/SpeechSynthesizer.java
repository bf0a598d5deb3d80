// Stand-in for the speech SDK (not rebuilt here): it makes no sound. speak() logs the text under
// the tag "SpeechSynthesizer" and reports the utterance's start and finish to the listener on the
// main thread, in order, so that callers driven by those events run; stop() drops reports not yet
// delivered.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class SpeechSynthesizer {
	public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
	public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
	public static final String PARAM_SPEED = "spd";
	public static final String PARAM_PITCH = "pit";

	private static SpeechSynthesizer instance;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private SpeechSynthesizerListener listener;
	private int utterances = 0;

	public static synchronized SpeechSynthesizer getInstance() {
		if (instance == null)
			instance = new SpeechSynthesizer();
		return instance;
	}

	public void setContext(Context context) {
	}

	public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
		this.listener = listener;
	}

	public void setAppId(String appId) {
	}

	public void setApiKey(String apiKey, String secretKey) {
	}

	public void setParam(String key, String value) {
		Log.i("SpeechSynthesizer", key + "=" + value);
	}

	public void initTts(TtsMode mode) {
	}

	/**
	 * Only onSpeechStart and onSpeechFinish fire, together in one posted task; the SDK's
	 * synthesis, progress and error callbacks never do.
	 */
	public int speak(final String text) {
		final String id = String.valueOf(utterances++);
		Log.i("SpeechSynthesizer", "speak " + text);
		final SpeechSynthesizerListener target = listener;
		handler.post(new Runnable() {
			public void run() {
				if (target != null) {
					target.onSpeechStart(id);
					target.onSpeechFinish(id);
				}
			}
		});
		return 0;
	}

	public int pause() {
		return 0;
	}

	public int resume() {
		return 0;
	}

	public int stop() {
		handler.removeCallbacksAndMessages(null);
		return 0;
	}

	public void release() {
	}
}
