/*
 * Checks that the package's launcher intent resolves to the splash activity, that the running
 * application is ElnApplication, and that the splash builds and inflates its start_in view.
 */
package com.tellenia.eln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tellenia.eln.activity.ElnStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void launcherIntentStartsSplashThroughTheApplication() throws Exception {
		AppTestSupport.server();
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(context instanceof ElnApplication);
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(ElnStartActivity.class.getName(), launcher.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(ElnStartActivity.class, launcher).setup().get();
		// Only checks that the view exists; whether it is shown is left to the splash tests.
		assertTrue(activity.findViewById(com.jalvidor.wxj.R.id.start_in) != null);
	}
}
