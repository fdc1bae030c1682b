/*
 * Speaks strings through a text-to-speech engine owned by a per-context singleton. speak shuts
 * down any earlier engine and starts a new one with this object as listener, and onInit then
 * queues each non-null string in English, in order.
 */
package com.sec.android.app.soundplayer;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class MusicTextToSpeech implements TextToSpeech.OnInitListener {
	private static final String TAG = MusicTextToSpeech.class.getSimpleName();

	private static MusicTextToSpeech _instance = null;
	private TextToSpeech mTts;
	private String[] mSpeech;
	private Context mContext = null;

	public static synchronized MusicTextToSpeech getInstance(Context context) {
		if (_instance == null) {
			_instance = new MusicTextToSpeech(context);
		} else {
			// Contexts are compared by identity, so each different context gets a fresh instance.
			if (_instance.getContext() != context)
				_instance = new MusicTextToSpeech(context);
		}
		return _instance;
	}

	private MusicTextToSpeech(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return _instance.mContext;
	}

	/**
	 * Starts a new engine for these texts; onInit speaks them once it is ready.
	 */
	public void speak(String... speech) {
		destroy();
		mSpeech = speech;
		mTts = new TextToSpeech(mContext, this);
	}

	@Override
	public void onInit(int status) {
		mTts.setLanguage(Locale.ENGLISH);
		// Runs whatever the init status; QUEUE_ADD plays the strings one after another.
		for (int i = 0; i < mSpeech.length; i++) {
			if (mSpeech[i] != null) {
				mTts.speak(mSpeech[i], TextToSpeech.QUEUE_ADD, null);
			}
		}

	}

	protected void destroy() {
		if (mTts != null) {
			mTts.shutdown();
		}
	}
}
