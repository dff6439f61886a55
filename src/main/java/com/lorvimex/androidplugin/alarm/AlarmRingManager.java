/*
 * Keeps one shared MediaPlayer that loops the default alarm ringtone on the alarm stream. play
 * builds and starts a player only when the field is null, and stop releases the player and clears
 * the field. So play, stop, play starts a fresh player, while a second play in a row does nothing.
 */
package com.lorvimex.androidplugin.alarm;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

import java.io.IOException;

/**
 * One shared player that loops the device's default alarm sound.
 */
public class AlarmRingManager {
	private static AlarmRingManager instance;
	private MediaPlayer mediaPlayer;

	/**
	 * Synchronized, so two threads making the first call at once still get the same instance.
	 */
	public static synchronized AlarmRingManager getInstance() {
		if (instance == null) {
			instance = new AlarmRingManager();
		}
		return instance;
	}

	/**
	 * Does nothing while already ringing.
	 */
	public void play(Context context) {
		if (mediaPlayer != null) {
			return;
		}
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			mediaPlayer.setLooping(true);
			// prepare is synchronous, so start runs only once the source has loaded.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
			stop();
		}
	}

	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			// Clearing the field is what lets the next play start again.
			mediaPlayer = null;
		}
	}
}
