/*
 * Exercises the automatic update path, with a broadcast to AlarmReceiverEngine playing the alarm
 * firing, and covers AutoIntent and AutoStartUp, which schedule that alarm and load settings.json.
 * The class rule starts the API server process once, and publish builds the APK into its folder
 * once per class. Each test resets device state through Device.prepare, writes
 * FMTv3/settings.json, copies the published APK into that folder and sets the timer to 600
 * seconds. Outcomes are read from the pm record, the version, version-log and setting tables, the
 * latest toast and the next started activity.
 */
package com.zentanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.zentanor.application_manager.R;
import com.zentanor.autoservice.AutoIntent;
import com.zentanor.autoservice.AutoStartUp;
import com.zentanor.helper.Helper_SettingService;
import com.zentanor.helper.Helper_Version;
import com.zentanor.helper.Helper_VersionLog;
import com.zentanor.serviceclass.AlarmReceiverEngine;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Collections;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** The automatic update on the alarm, and AutoIntent / AutoStartUp (jobs 11 and 12). */
@RunWith(RobolectricTestRunner.class)
public class AutoUpdateTest {

	/**
	 * APK name the server publishes and the USB folder receives; the log and the preferences must
	 * record exactly this name.
	 */
	static final String APK = "i3D_kiosk_3.apk";
	static final String PACKAGE = "com.example.kiosk";
	/**
	 * A class rule, so one API server process serves every test here and is stopped after the last
	 * one.
	 */
	@ClassRule
	public static final ExternalResource API = Device.apiServer();
	/**
	 * APK built once in publish and copied into the USB folder by each setUp; one test compares a
	 * shortened copy against its byte length.
	 */
	static File published;

	PausedExecutorService executor;
	Context app;
	/**
	 * The FMTv3 folder holding settings.json; the setting row stores it as the path, so it also
	 * serves as the folder the APK is read from.
	 */
	File usb;

	@BeforeClass
	public static void publish() throws Exception {
		published = Device.publishApk(APK, PACKAGE, "3.1");
	}

	@Before
	public void setUp() throws Exception {
		executor = Device.prepare();
		app = RuntimeEnvironment.getApplication();
		// writeSettings returns the folder it wrote to, and the APK copy goes into that same
		// folder.
		usb = Device.writeSettings(Device.SETTINGS);
		Device.copyToUsb(published, usb);
		// With 600 seconds, the expected alarm interval is 600000 ms; commit writes synchronously,
		// so the app sees the value at once.
		app.getSharedPreferences("MyPrefsFile", 0).edit().putString("SERVICE_TIMER", "600").commit();
	}

	/**
	 * Sends the broadcast the alarm would deliver, then drains the AsyncTasks it queued along with
	 * their main-thread callbacks.
	 */
	private void alarmFires() {
		app.sendBroadcast(new Intent(app, AlarmReceiverEngine.class));
		Device.runTasks(executor);
	}

	/**
	 * Callers pass the folder with a trailing slash, the same form the loaded setting row holds.
	 */
	private void storeSetting(String path) {
		new Helper_SettingService(app).insert("FMT7", Device.ANDROID_ID, PACKAGE, "http://my.example/api", path, "C42");
	}

	/**
	 * Pops the next activity started from the application, or null; each call consumes one started
	 * intent.
	 */
	private Intent opened() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void alarmAsksTheApiInstallsTheUsbApkLogsItAndOpensTheApp() throws Exception {
		storeSetting(usb.getAbsolutePath() + "/");
		Device.installed(PACKAGE, "3.0");
		// Installed 3.0 against the published 3.1: the expected order is uninstall, then install
		// of the USB copy, then the version row, preference, log row and opened app.
		alarmFires();

		String apk = usb.getAbsolutePath() + "/" + APK;
		assertEquals("pm uninstall " + PACKAGE + "\npm install " + apk + "\n", Device.pmLog());
		Cursor version = new Helper_Version(app).getAll();
		assertTrue(version.moveToFirst());
		// Column 3 of the version row holds the version name the API answered.
		assertEquals("3.1", version.getString(3));
		// API_FMT_VERSION keeps the APK name of the last install.
		assertEquals(APK, app.getSharedPreferences("MyPrefsFile", 0).getString("API_FMT_VERSION", ""));
		Cursor log = new Helper_VersionLog(app).getAll();
		assertTrue(log.moveToFirst());
		assertEquals(APK, log.getString(2));
		assertEquals("FMT7", log.getString(3));
		assertEquals(PACKAGE, opened().getComponent().getPackageName());
	}

	@Test
	public void alarmInstallsThePackageWhenTheDeviceHasNoneYet() throws Exception {
		storeSetting(usb.getAbsolutePath() + "/");
		// With nothing installed, only install runs; without Device.installed no launcher
		// resolves, so nothing is opened.
		alarmFires();
		assertEquals("pm install " + usb.getAbsolutePath() + "/" + APK + "\n", Device.pmLog());
		assertEquals(1, new Helper_VersionLog(app).getAll().getCount());
		assertNull(opened());
	}

	@Test
	public void alarmChecksTheUsbCopyAgainstTheSizeTheApiAnswersNow() throws Exception {
		// The stored version and log rows claim size 1 for an older APK, yet the install still
		// happens, so the size checked is the one the API answers now.
		new Helper_Version(app).insert("1", "kiosk", "3.0", "1", "i3D_kiosk_2.apk", "/p", "1", "", "2026-12-01");
		new Helper_VersionLog(app).insert("2026-12-01 10:00:00", "i3D_kiosk_2.apk", "FMT7", Device.ANDROID_ID, "1");
		storeSetting(usb.getAbsolutePath() + "/");
		Device.installed(PACKAGE, "3.0");
		alarmFires();
		assertEquals("pm uninstall " + PACKAGE + "\npm install " + usb.getAbsolutePath() + "/" + APK + "\n", Device.pmLog());
	}

	@Test
	public void alarmWithoutSettingOrNetworkInstallsNothing() throws Exception {
		// With no setting row yet, the alarm must stop at the required-field toast.
		alarmFires();
		assertEquals("FMT Id,Client code and Android Id is required.", ShadowToast.getTextOfLatestToast());

		storeSetting(usb.getAbsolutePath() + "/");
		// Removing the active network makes the next firing stop at the no-internet message,
		// before any version row or pm command.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		alarmFires();
		assertEquals(app.getString(R.string.MSG_NO_INTERNET), ShadowToast.getTextOfLatestToast());
		assertEquals(0, new Helper_Version(app).getAll().getCount());
		assertEquals("", Device.pmLog());
	}

	@Test
	public void afterAnInstallTheInstalledVersionAndTheUsbCopyDecide() throws Exception {
		// An older APK in the log while the installed version is already 3.1 leads to the
		// latest-apk toast and an opened app.
		new Helper_VersionLog(app).insert("2026-12-01 10:00:00", "i3D_kiosk_2.apk", "FMT7", Device.ANDROID_ID, "1");
		storeSetting(usb.getAbsolutePath() + "/");
		Device.installed(PACKAGE, "3.1");
		alarmFires();
		assertTrue(ShadowToast.showedToast(APK + " | Application running latest apk. "));
		assertEquals(PACKAGE, opened().getComponent().getPackageName());

		// The package's process is marked running, the installed version drops back to 3.0 and the
		// USB copy is one byte short, so the alarm must refuse as still downloading and open
		// nothing.
		ActivityManager.RunningAppProcessInfo running = new ActivityManager.RunningAppProcessInfo();
		running.processName = PACKAGE;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(running));
		Device.installed(PACKAGE, "3.0");
		try (RandomAccessFile partial = new RandomAccessFile(new File(usb, APK), "rw")) {
			partial.setLength(published.length() - 1);
		}
		alarmFires();
		assertEquals("File .apk still downloading.", ShadowToast.getTextOfLatestToast());
		assertNull(opened());

		// A path with no APK under it gives the not-exist toast; the empty pm log shows that no
		// firing so far ran pm.
		new Helper_SettingService(app).Delete();
		storeSetting("/mnt/elsewhere/");
		alarmFires();
		assertEquals("File .apk not exist.", ShadowToast.getTextOfLatestToast());
		assertEquals("", Device.pmLog());

		// Restoring the path and a full copy lets the same state end in uninstall, then install.
		new Helper_SettingService(app).Delete();
		storeSetting(usb.getAbsolutePath() + "/");
		Device.copyToUsb(published, usb);
		alarmFires();
		assertEquals("pm uninstall " + PACKAGE + "\npm install " + usb.getAbsolutePath() + "/" + APK + "\n", Device.pmLog());
	}

	@Test
	public void autoIntentStartsTheAlarmAndLoadsSettingsJson() {
		// AutoIntent must finish itself after scheduling the alarm at the stored 600 s.
		AutoIntent screen = Robolectric.buildActivity(AutoIntent.class).setup().get();
		Device.runTasks(executor);
		assertTrue(screen.isFinishing());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(600000L, alarm.getIntervalMs());

		Cursor row = new Helper_SettingService(app).getAll();
		assertTrue(row.moveToFirst());
		assertEquals("FMT7", row.getString(1));
		assertEquals(Device.ANDROID_ID, row.getString(2));
		// The stored URL joins host, api_path and dataV3.php, with fmt_code as the fmt parameter.
		assertEquals("http://my.example/api/dataV3.php?fmt=FMT7", row.getString(4));
		assertEquals(usb.getAbsolutePath() + "/", row.getString(5));
		assertEquals("C42", row.getString(6));
	}

	@Test
	public void autoStartUpStartsTheAlarmAndLoadsSettingsJson() {
		// Without SERVICE_TIMER the alarm falls back to 60 s, which is 60000 ms.
		app.getSharedPreferences("MyPrefsFile", 0).edit().remove("SERVICE_TIMER").commit();
		Robolectric.buildService(AutoStartUp.class).create();
		Device.runTasks(executor);
		assertEquals(60000L, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().getIntervalMs());
		Cursor row = new Helper_SettingService(app).getAll();
		assertTrue(row.moveToFirst());
		assertEquals("http://my.example/api/dataV3.php?fmt=FMT7", row.getString(4));
	}

	@Test
	public void settingsJsonLackingAKeyOrMissingKeepsTheStoredRow() throws Exception {
		// First the JSON lacks api_path, then the file is gone; after both starts the row stored
		// here must keep its path.
		storeSetting("/kept/");
		Device.writeSettings("{\"client_code\":\"C9\",\"host\":\"http://my.example\",\"fmt_code\":\"FMT9\"}");
		Robolectric.buildService(AutoStartUp.class).create();
		Device.runTasks(executor);
		new File(usb, "settings.json").delete();
		Robolectric.buildService(AutoStartUp.class).create();
		Device.runTasks(executor);
		Cursor row = new Helper_SettingService(app).getAll();
		assertTrue(row.moveToFirst());
		assertEquals("/kept/", row.getString(5));
	}

	@Test
	public void settingsScanTakesTheShallowestFolderAndSkipsSystemFolders() throws Exception {
		// With settings.json gone from the usual folder, the service must scan from the parent of
		// external storage.
		new File(usb, "settings.json").delete();
		File top = Environment.getExternalStorageDirectory().getParentFile();
		// Each copy's fmt_code becomes its parent folder's name, so the stored code "b" shows the
		// deep copy was read and the one under obb was skipped.
		File skipped = new File(top, "obb/x/FMTv3");
		File deep = new File(top, "deep/a/b/FMTv3");
		for (File folder : new File[] {skipped, deep}) {
			folder.mkdirs();
			Device.write(new File(folder, "settings.json"), Device.SETTINGS.replace("FMT7", folder.getParentFile().getName()));
		}
		Robolectric.buildService(AutoStartUp.class).create();
		Device.runTasks(executor);
		Cursor row = new Helper_SettingService(app).getAll();
		assertTrue(row.moveToFirst());
		assertEquals("b", row.getString(1));
		assertEquals(deep.getAbsolutePath() + "/", row.getString(5));

		// Once settings.json is back in the shallower FMTv3 folder, it wins over the deep one.
		Device.writeSettings(Device.SETTINGS);
		Robolectric.buildService(AutoStartUp.class).create();
		Device.runTasks(executor);
		row = new Helper_SettingService(app).getAll();
		assertTrue(row.moveToFirst());
		assertEquals("FMT7", row.getString(1));
	}
}
