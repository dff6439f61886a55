/*
 * Tests the recorder two ways. The first goes through AudioRecorderPlugin's static calls, using
 * the MediaRecorder and SoundPool shadows from TestDevice. The second goes through
 * AudioRecorderController's PCM path, using the Mic and Track shadows declared here. Mic serves
 * one fixed four-sample read, then only empty reads. It counts down read so the test knows samples
 * reached the reader, and it releases a permit on each native release. Track keeps the samples of
 * the last write.
 */
package com.lorvimex.androidplugin.audiorecorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Environment;

import com.lorvimex.androidplugin.TestDevice.LastPool;
import com.lorvimex.androidplugin.TestDevice.LastRecorder;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Config puts all four shadows in place for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LastRecorder.class, LastPool.class, AudioRecorderTest.Track.class, AudioRecorderTest.Mic.class})
public class AudioRecorderTest {
	/** Stands in for ShadowAudioRecord, whose minimum buffer for 16-bit stereo (22050) is no whole frame. */
	@Implements(AudioRecord.class)
	public static class Mic {
		/**
		 * A single count: only the first read returns data, and every read after it returns zero
		 * samples.
		 */
		static final CountDownLatch read = new CountDownLatch(1);
		/**
		 * Gains one permit per native release, so the final loop can count releases.
		 */
		static final Semaphore released = new Semaphore(0);
		/**
		 * The AudioRecord that was read from most recently, so the test can check its state after
		 * a stop.
		 */
		static AudioRecord last;
		@RealObject AudioRecord real;
		/**
		 * 4096 bytes is 1024 whole 4-byte frames of 16-bit stereo.
		 */
		@Implementation protected static int native_get_min_buff_size(int rate, int channels, int format) { return 4096; }
		@Implementation protected void native_release() { released.release(); }
		@Implementation protected int native_read_in_short_array(short[] b, int off, int n, boolean blocking) {
			last = real;
			if (read.getCount() == 0) {
				// After the data is served, each read waits 1 ms before returning 0, so a reading
				// loop doesn't spin flat out.
				LockSupport.parkNanos(1000000);
				return 0;
			}
			b[off] = 1; b[off + 1] = 2; b[off + 2] = -3; b[off + 3] = 4;
			read.countDown();
			// Four shorts are eight bytes, the size the PCM test expects in test.pcm.
			return 4;
		}
	}
	@Implements(AudioTrack.class)
	public static class Track extends ShadowAudioTrack {
		static short[] played;
		static AudioTrack last;
		@RealObject AudioTrack real;
		@Implementation protected int native_write_short(short[] d, int off, int n, int format, boolean blocking) {
			last = real;
			// A copy, so reuse of the caller's buffer can't change what the test checks.
			played = Arrays.copyOfRange(d, off, off + n);
			return n;
		}
	}

	/** record to rec/a.3gpp, load, play (pitch 2.5 played at 1.9; none before a load ends), pause and stop the played stream, setVolume, release while recording, record again; a stop with no audio still frees the recorder. */
	@Test
	public void recordLoadPlay() {
		LastPool.halted.clear();
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		new AudioRecorderPlugin();
		// The expected file is the external storage root plus the folder "rec/", the name "a" and
		// ".3gpp", all taken from the init arguments below.
		String path = Environment.getExternalStorageDirectory() + "/rec/a.3gpp";
		AudioRecorderPlugin.initAudioRecorder("rec/", "a", false);
		AudioRecorderPlugin.startAudioRecord();
		MediaRecorder rec = LastRecorder.last;
		assertEquals(path, shadowOf(rec).getOutputPath());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(rec).getState());
		AudioRecorderPlugin.stopAudioRecord();
		// Stopping the recording must also release the MediaRecorder.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(rec).getState());
		AudioRecorderPlugin.loadRecordedAudio();
		// Called before any load has finished. Like the 1.2f call later, it must leave no playback
		// behind, since only three playbacks are expected.
		AudioRecorderPlugin.playAudioRecord(1f);
		shadowOf(LastPool.last).notifyPathLoaded(path, true);
		AudioRecorderPlugin.playAudioRecord(2.5f);
		AudioRecorderPlugin.pauseAudioRecordPlay();
		AudioRecorderPlugin.setVolume(0.5f);
		shadowOf(LastPool.last).notifyPathLoaded(path, true);
		AudioRecorderPlugin.playAudioRecord(1.5f);
		AudioRecorderPlugin.stopAudioRecordPlay();
		AudioRecorderPlugin.playAudioRecord(1.2f);
		shadowOf(LastPool.last).notifyPathLoaded(path, true);
		AudioRecorderPlugin.playAudioRecord(1f);
		AudioRecorderPlugin.startAudioRecord();
		AudioRecorderPlugin.releaseAudio();
		// releaseAudio during a recording releases the recorder started just above, which is a new
		// one and not the first.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(LastRecorder.last).getState());
		assertNotSame(rec, LastRecorder.last);
		MediaRecorder released = LastRecorder.last;
		// A start after the release must create another recorder rather than reuse the released
		// one.
		AudioRecorderPlugin.startAudioRecord();
		assertNotSame(released, LastRecorder.last);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(LastRecorder.last).getState());
		String s = "";
		// Joins each playback as "rate/leftVolume " in play order. The three expected entries
		// trace to the 2.5f, 1.5f and 1f calls, and the volume drops to 0.5 after setVolume.
		for (ShadowSoundPool.Playback p : shadowOf(LastPool.last).getPathPlaybacks(path)) s += p.rate + "/" + p.leftVolume + " ";
		assertEquals("1.9/1.0 1.5/0.5 1.0/0.5 ", s);
		// the shadow's streams are all 1, while each load gives a new sample id
		assertEquals(Arrays.asList(1, 1, 1), LastPool.halted);
		MediaRecorder silent = LastRecorder.last;
		// With noAudio set on the shadow, the stop must still leave this recorder released, and
		// the next start must create a new one. The flag is cleared straight away so it touches
		// only this stop.
		LastRecorder.noAudio = true;
		AudioRecorderPlugin.stopAudioRecord();
		LastRecorder.noAudio = false;
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(silent).getState());
		AudioRecorderPlugin.startAudioRecord();
		assertNotSame(silent, LastRecorder.last);
	}

	/** samples from the microphone go to test.pcm on a thread, then play through AudioTrack; the microphone and tracks are freed, also when stopped at once. */
	@Test
	public void recordPcmPlayBack() throws Exception {
		// The controller is built directly on a fresh activity, without the static plugin.
		AudioRecorderController c = new AudioRecorderController(Robolectric.buildActivity(Activity.class).setup().get());
		File pcm = new File(Environment.getExternalStorageDirectory(), "test.pcm");
		c.startAudioRecord(null, null, false);
		assertTrue(Mic.read.await(5, TimeUnit.SECONDS));
		c.stopAudioRecord();
		// Polls for up to about 5 s until the file holds 8 bytes, the four samples Mic served.
		for (int i = 0; i < 500 && pcm.length() < 8; i++) Thread.sleep(10);
		assertEquals(8, pcm.length());
		// The microphone may be released after stopAudioRecord returns, so the test polls for its
		// uninitialised state.
		for (int i = 0; i < 500 && Mic.last.getState() != AudioRecord.STATE_UNINITIALIZED; i++) Thread.sleep(10);
		assertEquals(AudioRecord.STATE_UNINITIALIZED, Mic.last.getState());
		c.playAudioRecord();
		assertArrayEquals(new short[] {1, 2, -3, 4}, Track.played);
		AudioTrack first = Track.last;
		// A second play must release the first AudioTrack before using a new one.
		c.playAudioRecord();
		assertEquals(AudioTrack.STATE_UNINITIALIZED, first.getState());
		c.releaseAudio();
		assertEquals(AudioTrack.STATE_UNINITIALIZED, Track.last.getState());
		// Clears permits left by the run above, so the loop counts only its own releases.
		Mic.released.drainPermits();
		// Five starts, each stopped at once: every one must still free its microphone within 5 s.
		for (int k = 0; k < 5; k++) {
			c.startAudioRecord(null, null, false);
			c.stopAudioRecord();
			assertTrue(Mic.released.tryAcquire(5, TimeUnit.SECONDS));
		}
	}
}
