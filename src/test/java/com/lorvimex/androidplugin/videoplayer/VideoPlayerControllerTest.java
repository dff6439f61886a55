/*
 * Checks that the controller plays the same URI first in the activity's popup view and then in a
 * dialog's view, and that playback starts only once the view is prepared.
 */
package com.lorvimex.androidplugin.videoplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.VideoView;

import com.lorvimex.androidplugin.R;
import com.lorvimex.androidplugin.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerControllerTest {

	/** plays the packaged video in the activity's VideoView, then in a dialog's popup. */
	@Test
	public void playsInActivityThenDialog() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The expected URI is compared as a whole string, so the controller must build exactly
		// this form.
		String uri = "android.resource://" + a.getPackageName() + "/2131034114";
		VideoPlayerController c = new VideoPlayerController(a);
		c.init();
		c.playVideo();
		assertEquals(uri, shadowOf((VideoView) a.findViewById(R.id.video_view_pop_up)).getVideoURIString());
		Dialog d = new Dialog(a);
		// The dialog reuses the activity layout so that it has its own view with the popup id.
		d.setContentView(R.layout.activity_main);
		c.setVideoViewAndPlay(d);
		ShadowVideoView v = shadowOf((VideoView) d.findViewById(R.id.video_view_pop_up));
		assertEquals(uri, v.getVideoURIString());
		// Playback starts from the controller's prepared listener, which the test fires by hand
		// with a null player.
		v.getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, v.getCurrentVideoState());
	}
}
