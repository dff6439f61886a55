/*
 * Checks the save helper's external path in each storage state, and its internal path.
 */
package uk.co.bellazo.saveutils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	/** external path when mounted, "" when unmounted; internal path is filesDir. */
	@Test
	public void storagePaths() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// In the mounted state the helper returns the app's external files folder, that is the
		// external root plus /Android/data/<package>/files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
				+ a.getPackageName() + "/files", Storage.GetExternalStoragePath(a));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// In the unmounted state the helper gives an empty string rather than null.
		assertEquals("", Storage.GetExternalStoragePath(a));
		// The internal path is checked while external storage is unmounted, which shows it still
		// resolves then.
		assertEquals(a.getFilesDir().getAbsolutePath(), Storage.GetInternalStoragePath(a));
	}
}
