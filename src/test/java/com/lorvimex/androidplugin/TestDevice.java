package com.lorvimex.androidplugin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helpers. The code keeps its camera, recorder and sound pool private, so these shadows only
 * remember the latest one it made; Provider is the base of the device's providers that tests serve.
 * The flags model a device: a camera that another app holds, a recording with no audio captured.
 */
public class TestDevice {

	@Implements(Camera.class)
	public static class LastCamera extends ShadowCamera {
		public static Camera last;
		public static boolean busy;
		@Implementation protected static Camera open() {
			if (busy) throw new RuntimeException("Fail to connect to camera service");
			return last = ShadowCamera.open();
		}
	}

	@Implements(MediaRecorder.class)
	public static class LastRecorder extends ShadowMediaRecorder {
		public static MediaRecorder last;
		@RealObject MediaRecorder real;
		public static boolean noAudio;
		@Implementation protected void setOutputFile(String path) { last = real; super.setOutputFile(path); }
		@Implementation protected void stop() {
			super.stop();
			if (noAudio) throw new RuntimeException("stop failed.");
		}
	}

	@Implements(SoundPool.class)
	public static class LastPool extends ShadowSoundPool {
		public static SoundPool last;
		@RealObject SoundPool real;
		/** Stream ids given to pause and stop. */
		public static final List<Integer> halted = new ArrayList<Integer>();
		@Implementation protected int load(String path, int priority) { last = real; return super.load(path, priority); }
		@Implementation protected void pause(int streamID) { halted.add(streamID); }
		@Implementation protected void stop(int streamID) { halted.add(streamID); }
	}

	public abstract static class Provider extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}
}
