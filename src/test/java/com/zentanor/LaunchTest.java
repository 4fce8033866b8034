/*
 * Checks the launch sequence. Splash must finish no sooner than three seconds and start
 * ActivityTab. ActivityTab must show three tabs titled Manual, Auto and Log at 20 sp, each running
 * its own activity. Splash is waited on in real time, polling every 20 ms with a 20 s cap, because
 * its delay runs on the wall clock.
 */
package com.zentanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.TextView;

import com.zentanor.activity.ActivityTab;
import com.zentanor.activity.Splash;
import com.zentanor.auto.SettingService;
import com.zentanor.logversion.CLog;
import com.zentanor.manual.ManualControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start: the launcher's Splash, then the tab screen (jobs 1 and 2). */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void splashOpensTheTabScreenAfterAboutThreeSeconds() throws Exception {
		long start = System.currentTimeMillis();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// The cap makes a splash that never finishes fail the assertion below instead of hanging
		// the test.
		while (!splash.isFinishing() && System.currentTimeMillis() - start < 20000) {
			Thread.sleep(20);
		}
		// At least 3000 ms must pass before the splash finishes.
		assertTrue(System.currentTimeMillis() - start >= 3000);
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ActivityTab.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void tabScreenShowsManualAutoAndLogWithTheirActivities() {
		ActivityTab tabs = Robolectric.buildActivity(ActivityTab.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		TabHost host = tabs.getTabHost();

		String[] titles = {"Manual", "Auto", "Log"};
		Class<?>[] screens = {ManualControl.class, SettingService.class, CLog.class};
		for (int i = 0; i < titles.length; i++) {
			TextView title = (TextView) host.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title);
			assertEquals(titles[i], title.getText().toString());
			// 20 sp in pixels is 20 times the scaled density; 0.01 allows for float rounding.
			assertEquals(20f * tabs.getResources().getDisplayMetrics().scaledDensity, title.getTextSize(), 0.01f);
			host.setCurrentTab(i);
			// Each tab's activity is looked up by its title, which doubles as its tag.
			Activity screen = tabs.getLocalActivityManager().getActivity(titles[i]);
			assertEquals(screens[i], screen.getClass());
		}
		assertEquals(3, host.getTabWidget().getTabCount());

		// A fresh tab screen opens on Manual, with its activity already created.
		ActivityTab again = Robolectric.buildActivity(ActivityTab.class).setup().get();
		assertEquals("Manual", again.getTabHost().getCurrentTabTag());
		assertTrue(again.getLocalActivityManager().getActivity("Manual") instanceof ManualControl);
	}
}
