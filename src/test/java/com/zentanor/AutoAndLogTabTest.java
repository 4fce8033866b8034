/*
 * Drives the Auto tab's SettingService screen and the Log tab's CLog screen under Robolectric, and
 * checks what they store and show. Each test starts from setUp. Device.prepare fixes the Android
 * id, clears the pm record and routes AsyncTasks onto a paused executor, so background work runs
 * only when Device.runTasks drains it. The settings tests type into fields and click buttons. They
 * then read back the setting table through Helper_SettingService and the SERVICE_TIMER key in the
 * MyPrefsFile preferences. The service test inspects the shadow AlarmManager, and the log test
 * seeds Helper_VersionLog rows before opening CLog.
 */
package com.zentanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zentanor.application_manager.R;
import com.zentanor.auto.SettingService;
import com.zentanor.helper.Helper_ServiceLog;
import com.zentanor.helper.Helper_SettingService;
import com.zentanor.helper.Helper_Version;
import com.zentanor.helper.Helper_VersionLog;
import com.zentanor.logversion.CLog;
import com.zentanor.serviceclass.AlarmReceiverEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The Auto tab (settings, timer, service) and the Log tab (jobs 7 to 10). */
@RunWith(RobolectricTestRunner.class)
public class AutoAndLogTabTest {

	/**
	 * Executor that Device.prepare installs for AsyncTasks; tests hand it to Device.runTasks so
	 * queued background work and its main-thread callbacks run.
	 */
	PausedExecutorService executor;
	Context app;

	@Before
	public void setUp() {
		// Must run before any screen is built, so that the AsyncTasks those screens start land on
		// this paused executor.
		executor = Device.prepare();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Sets a field's text by id; the cast assumes the id names a TextView or a subclass such as
	 * EditText.
	 */
	private static void type(android.app.Activity screen, int id, String value) {
		((TextView) screen.findViewById(id)).setText(value);
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Reads SERVICE_TIMER from MyPrefsFile in private mode (0); returns null when the key was
	 * never written.
	 */
	private static String timer(Context context) {
		return context.getSharedPreferences("MyPrefsFile", 0).getString("SERVICE_TIMER", null);
	}

	@Test
	public void saveReplacesTheSettingRowAndTheScreenShowsItOnReturn() {
		// A version row with size 4096 lets the test check that the screen shows the stored APK
		// size when it opens.
		new Helper_Version(app).insert("1", "kiosk", "2.0", "4096", "k.apk", "/p", "1", "", "2026-01-01");
		ActivityController<SettingService> controller = Robolectric.buildActivity(SettingService.class).setup();
		SettingService screen = controller.get();
		assertEquals("4096", text(screen, R.id.edittext_setting_apk_file_size));
		// Field ids and values pair up by index; the loops below type each pair and later compare
		// it.
		int[] fields = {R.id.edittext_setting_fmt_id, R.id.edittext_setting_android_id, R.id.edittext_setting_package_name,
				R.id.edittext_setting_url, R.id.edittext_setting_path, R.id.edittext_setting_client_code};
		String[] values = {"FMT1", "and1", "com.example.kiosk", "http://my.example/api", "/mnt/usb/FMTv3/", "C1"};
		for (int i = 0; i < fields.length; i++) {
			type(screen, fields[i], values[i]);
		}
		screen.findViewById(R.id.btn_setting_save).performClick();
		// Typed after the save, this value must be lost: the restart below should reload the saved
		// row, not keep the field's text.
		type(screen, R.id.edittext_setting_fmt_id, "unsaved");
		// Walks the lifecycle from pause back to resume, so whatever the screen loads on start or
		// resume refills the fields.
		controller.pause().stop().restart().start().resume();

		for (int i = 0; i < fields.length; i++) {
			assertEquals(values[i], text(screen, fields[i]));
		}
		// Saving replaces rather than appends, so exactly one setting row remains.
		assertEquals(1, new Helper_SettingService(app).getAll().getCount());
	}

	@Test
	public void saveRefusesWithoutARequiredFieldAndKeepsTheRow() {
		// Seeds a complete row so that, after the refused save, its client code C1 can be checked
		// unchanged.
		new Helper_SettingService(app).insert("FMT1", "and1", "com.example.kiosk", "", "/p/", "C1");
		SettingService screen = Robolectric.buildActivity(SettingService.class).setup().get();
		// URL and client code are blanked; the expected message names the client code but not the
		// URL.
		type(screen, R.id.edittext_setting_url, "");
		type(screen, R.id.edittext_setting_client_code, "");
		screen.findViewById(R.id.btn_setting_save).performClick();
		assertEquals("FMT ID,Android ID,Client code and Package name is required.", ShadowToast.getTextOfLatestToast());
		Cursor row = new Helper_SettingService(app).getAll();
		assertTrue(row.moveToFirst());
		// Column 6 of the setting row holds the client code; still C1 means the refusal left the
		// row alone.
		assertEquals("C1", row.getString(6));
	}

	@Test
	public void timerSpinnerStoresTheSecondsTheCodeMapsForEachLabel() {
		SettingService screen = Robolectric.buildActivity(SettingService.class).setup().get();
		// Idling runs the spinner's initial selection callback, which must store 60 for position
		// 0.
		ShadowLooper.idleMainLooper();
		assertEquals("60", timer(screen));
		Spinner spinner = (Spinner) screen.findViewById(R.id.spinner_timer);
		// Expected stored seconds by spinner position, from 60 at position 0 up to 1800 at
		// position 5.
		String[] seconds = {"60", "300", "600", "900", "1200", "1800"};
		// Walks from the last position down so every selection is a change; selecting the current
		// position again would fire no callback.
		for (int i = seconds.length - 1; i >= 0; i--) {
			spinner.setSelection(i);
			ShadowLooper.idleMainLooper();
			// The label at each position serves as the failure message, so a mismatch names the
			// offending entry.
			assertEquals(spinner.getItemAtPosition(i).toString(), seconds[i], timer(screen));
		}

		// Position 3 maps to 900 seconds; a fresh screen must keep that value and show its label
		// "15 minutes" instead of resetting to 60.
		spinner.setSelection(3);
		ShadowLooper.idleMainLooper();
		SettingService reopened = Robolectric.buildActivity(SettingService.class).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals("900", timer(reopened));
		assertEquals("15 minutes", ((Spinner) reopened.findViewById(R.id.spinner_timer)).getSelectedItem());
	}

	@Test
	public void startSetsTheRepeatingAlarmAndStopCancelsIt() {
		SettingService screen = Robolectric.buildActivity(SettingService.class).setup().get();
		Spinner spinner = (Spinner) screen.findViewById(R.id.spinner_timer);
		// Position 2 stores 600 seconds, so the alarm interval below should be 600 × 1000 = 600000
		// ms.
		spinner.setSelection(2);
		ShadowLooper.idleMainLooper();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

		// Start must flip the status text, write one service log row and schedule a repeating
		// alarm.
		screen.findViewById(R.id.btn_start_service).performClick();
		assertEquals("SERVICE ON", text(screen, R.id.txt_service_status));
		assertEquals(1, new Helper_ServiceLog(app).getAll().getCount());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(600000L, alarm.getIntervalMs());
		// The alarm's PendingIntent must target AlarmReceiverEngine, the receiver that
		// AutoUpdateTest broadcasts to.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmReceiverEngine.class.getName(), fired.getComponent().getClassName());

		// Stop undoes all three: the status reads SERVICE OFF, the service log is empty and no
		// alarm is left.
		screen.findViewById(R.id.btn_stop_service).performClick();
		assertEquals("SERVICE OFF", text(screen, R.id.txt_service_status));
		assertEquals(0, new Helper_ServiceLog(app).getAll().getCount());
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void logTabListsEveryInstall() {
		// With no version log rows the adapter must be empty; runTasks drains any background load
		// before the count is read.
		CLog empty = Robolectric.buildActivity(CLog.class).setup().get();
		Device.runTasks(executor);
		assertEquals(0, ((ListView) empty.findViewById(R.id.listview)).getAdapter().getCount());

		Helper_VersionLog log = new Helper_VersionLog(app);
		log.insert("2026-12-01 10:00:00", "i3D_kiosk_1.apk", "FMT1", "and1", "1000");
		log.insert("2026-12-02 10:00:00", "i3D_kiosk_2.apk", "FMT1", "and1", "2000");
		// A new screen is built so that the two inserted rows are read when it loads.
		CLog screen = Robolectric.buildActivity(CLog.class).setup().get();
		Device.runTasks(executor);
		ListView list = (ListView) screen.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 is the second insert, so the shown id 2 means ids start at 1 and the list
		// keeps insert order.
		android.view.View row = list.getAdapter().getView(1, null, list);
		// Expected texts match the view ids by index: row id, FMT code, install time, APK name,
		// Android id and size.
		String[] expected = {"2", "FMT1", "2026-12-02 10:00:00", "i3D_kiosk_2.apk", "and1", "2000"};
		int[] ids = {R.id.txt_row_id, R.id.txt_row_fmt_id, R.id.txt_row_last_install, R.id.txt_row_version,
				R.id.txt_row_android_id, R.id.txt_row_size};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(expected[i], ((TextView) row.findViewById(ids[i])).getText().toString());
		}
	}
}
