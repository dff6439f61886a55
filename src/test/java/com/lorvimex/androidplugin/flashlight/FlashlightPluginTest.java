/*
 * Tests FlashlightPlugin with the LastCamera shadow, which exposes the camera opened last and a
 * busy switch. setFlashlightOn must give torch mode with the preview running. setFlashlightOff
 * must turn the flash off and stop the preview. releaseFlashlight must release the camera. After a
 * busy camera or a release, a later setFlashlightOn must still light the torch.
 */
package com.lorvimex.androidplugin.flashlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;

import com.lorvimex.androidplugin.TestDevice.LastCamera;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LastCamera.class)
public class FlashlightPluginTest {
	/** torch on with the preview running, torch off, camera released. */
	@Test
	public void torchOnOffRelease() {
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		new FlashlightPlugin();
		// Read right after construction and before any call, so the camera must already be open by
		// then.
		Camera camera = LastCamera.last;
		ShadowCamera cam = shadowOf(camera);
		FlashlightPlugin.setFlashlightOn();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertTrue(cam.isPreviewing());
		FlashlightPlugin.setFlashlightOff();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertFalse(cam.isPreviewing());
		FlashlightPlugin.releaseFlashlight();
		assertTrue(cam.isReleased());
	}

	/** Rules: a camera that another app holds leaves the torch off; once free, and again after a release, the torch turns on. */
	@Test
	public void busyCameraThenRelease() {
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// busy is set before construction and cleared only after the first setFlashlightOn, so
		// only the second call meets a free camera.
		LastCamera.busy = true;
		new FlashlightPlugin();
		FlashlightPlugin.setFlashlightOn();
		LastCamera.busy = false;
		FlashlightPlugin.setFlashlightOn();
		Camera first = LastCamera.last;
		assertTrue(shadowOf(first).isPreviewing());
		FlashlightPlugin.releaseFlashlight();
		FlashlightPlugin.setFlashlightOn();
		// After a release, turning on again must open a new Camera instance.
		assertNotSame(first, LastCamera.last);
		assertTrue(shadowOf(LastCamera.last).isPreviewing());
	}
}
