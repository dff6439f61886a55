/*
 * Receives engine init and locale results as 1 or 0, and per-utterance start, done or error
 * events.
 */
package com.lorvimex.androidplugin.tts;

public interface TTSCallback {
	public void Init(int state);

	public void onSetLocale(int state);

	public void onStartSpeech(String utteranceId);

	public void onDoneSpeech(String utteranceId);

	public void onErrorSpeech(String utteranceId);
}
