/*
 * Declares the calls for recording audio to a named output file and then controlling its playback:
 * play with or without a pitch, set the volume, stop with or without a speed value, and release
 * the audio.
 */
package com.lorvimex.androidplugin.audiorecorder;

/**
 * The recorder calls that AudioRecorderController offers.
 */
public interface IAudioRecorder {
	public void startAudioRecord(String outputPath, String fileName, boolean isDataFile);

	public void stopAudioRecord();

	public void loadSoundPool();

	public void playAudioRecord(float pitch);

	public void playAudioRecord();

	public void releaseAudio();

	public void setVolume(float volume);

	public void stopAudioRecordPlay();

	public void stopAudioRecordPlay(float increasingSpeed);
}
