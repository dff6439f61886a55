package com.lorvimex.androidplugin.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.lorvimex.androidplugin.TestDevice;
import com.unity3d.player.UnityPlayer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraPluginTest {
	/** The media provider: the media scanner hands it each file to scan. */
	public static class Media extends TestDevice.Provider {
		static volatile String scanned;
		@Override public Bundle call(String m, String arg, Bundle e) { scanned = arg; return new Bundle(); }
	}

	/** Starts the plugin on a as Unity does, with a listener that writes each outcome to the result. */
	static StringBuilder start(Activity a, String folder) {
		UnityPlayer.currentActivity = a;
		new CameraPlugin();
		CameraPlugin.init(folder);
		shadowOf(Looper.getMainLooper()).idle();
		final StringBuilder got = new StringBuilder();
		CameraPlugin.setCameraCallbackListener(new ICameraCallback() {
			public void CaptureImageComplete(String path) { got.append(path); }
			public void CaptureImageCancel() { got.append(" cancel"); }
			public void CaptureImageFail() { got.append(" fail"); }
		});
		return got;
	}

	/** photo asked in Pictures/MyFolder; OK (with or without result data), cancel and failure reach the callback; the photo goes to the media scanner. */
	@Test
	public void captureCancelFail() throws Exception {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		StringBuilder got = start(a, "MyFolder");
		String photo = null;
		for (int code : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED, Activity.RESULT_FIRST_USER}) {
			CameraPlugin.openCamera();
			Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, i.getAction());
			if (photo == null) photo = ((Uri) i.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
			shadowOf(a).receiveResult(i, code, null);
		}
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyFolder");
		assertTrue(photo, photo.matches(dir + "/IMG_\\d{8}_\\d{6}\\.jpg"));
		assertEquals(photo + " cancel fail", got.toString());
		for (int i = 0; i < 500 && Media.scanned == null; i++) Thread.sleep(10);
		assertEquals(photo, Media.scanned);
		CameraPlugin.openCamera();
		Intent withData = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(withData, Activity.RESULT_OK, new Intent());
		assertEquals(photo + " cancel fail" + ((Uri) withData.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), got.toString());
	}

	/** Rule: when the photo's folder can't be made (a file holds its parent's name), openCamera fails at once. */
	@Test
	public void noFolderFailsAtOnce() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		assertTrue(new File(pictures, "Taken").createNewFile());
		StringBuilder got = start(a, "Taken/MyFolder");
		CameraPlugin.openCamera();
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		assertEquals(" fail", got.toString());
	}
}
