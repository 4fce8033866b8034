/*
 * Drives the Manual tab's ManualControl screen against a real APK, built once per class, and an
 * API server started by the class rule. Each test resets state through Device.prepare, writes
 * settings.json into FMTv3 on external storage and copies the APK there. open() builds the screen
 * and drains the AsyncTasks it starts. click() also drains tasks after each click, so toasts,
 * field texts, the setting, version and version-log tables and the pm record can be read right
 * after.
 */
package com.zentanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zentanor.application_manager.R;
import com.zentanor.helper.Helper_SettingService;
import com.zentanor.helper.Helper_Version;
import com.zentanor.helper.Helper_VersionLog;
import com.zentanor.manual.ManualControl;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowToast;

/** The Manual tab: settings.json, the API, the USB folder and the install (jobs 3 to 6). */
@RunWith(RobolectricTestRunner.class)
public class ManualControlTest {

	/**
	 * The APK name the API must answer and the search must find in the USB folder.
	 */
	static final String APK = "i3D_kiosk_2.apk";
	static final String PACKAGE = "com.example.kiosk";
	@ClassRule
	public static final ExternalResource API = Device.apiServer();
	static File published;

	PausedExecutorService executor;
	File usb;
	ManualControl manual;

	@BeforeClass
	public static void publish() throws Exception {
		// Version name 2.0.5 should reach the version row and the install toast.
		published = Device.publishApk(APK, PACKAGE, "2.0.5");
	}

	@Before
	public void setUp() throws Exception {
		executor = Device.prepare();
		usb = Device.writeSettings(Device.SETTINGS);
		// The APK goes into the same folder as settings.json, which the screen stores as the USB
		// path.
		Device.copyToUsb(published, usb);
	}

	private void open() {
		manual = Robolectric.buildActivity(ManualControl.class).setup().get();
		// Draining tasks after setup lets the screen's load, API request and search finish before
		// any assertion.
		Device.runTasks(executor);
	}

	private String text(int id) {
		return ((TextView) manual.findViewById(id)).getText().toString();
	}

	private void type(int id, String value) {
		((TextView) manual.findViewById(id)).setText(value);
	}

	private void click(int id) {
		manual.findViewById(id).performClick();
		// Each click is followed by a drain, so the result of any task it starts is visible at
		// once.
		Device.runTasks(executor);
	}

	@Test
	public void openingReadsSettingsJsonIntoTheFieldsAndTheSettingRow() throws Exception {
		open();
		String folder = usb.getAbsolutePath() + "/";
		assertEquals("C42", text(R.id.edittext_client_code));
		assertEquals("FMT7", text(R.id.edittext_fmt_id));
		assertEquals(Device.ANDROID_ID, text(R.id.edittext_android_id));
		// The URL field shows the app's API_APK_VERSION string, not a value built from
		// settings.json.
		assertEquals(manual.getString(R.string.API_APK_VERSION), text(R.id.edittext_url));
		Cursor row = new Helper_SettingService(manual).getAll();
		assertTrue(row.moveToFirst());
		assertEquals("FMT7", row.getString(1));
		assertEquals(Device.ANDROID_ID, row.getString(2));
		// Column 5 holds the folder where settings.json was found, with a trailing slash.
		assertEquals(folder, row.getString(5));
		assertEquals("C42", row.getString(6));

		// New JSON with a different FMT code; refresh must reread it and replace, not add, the
		// setting row.
		Device.writeSettings("{\"client_code\":\"C43\",\"host\":\"http://my.example\",\"fmt_code\":\"FMT8\"}");
		click(R.id.btn_refresh);
		assertEquals("FMT8", text(R.id.edittext_fmt_id));
		assertEquals(1, new Helper_SettingService(manual).getAll().getCount());
	}

	@Test
	public void submitApiStoresTheAnswerAndSearchFindsTheApkOnUsb() {
		open();
		// Opening alone fills the API name and size, which equal the published file's byte length.
		assertEquals(APK, text(R.id.text_api_version));
		assertEquals(String.valueOf(published.length()), text(R.id.text_api_version_size));
		Cursor version = new Helper_Version(manual).getAll();
		assertTrue(version.moveToFirst());
		assertEquals("2.0.5", version.getString(3));
		// Column 4 of the version row holds the size the API answered.
		assertEquals(String.valueOf(published.length()), version.getString(4));

		assertEquals(APK, text(R.id.text_usb_version));
		assertEquals(String.valueOf(published.length()), text(R.id.text_usb_version_size));
		// The search fills the file field with the folder plus APK name.
		assertEquals(usb.getAbsolutePath() + "/" + APK, text(R.id.edittext_file_dir));
	}

	@Test
	public void submitApiRefusesWithoutTheRequiredFieldsOrANetwork() {
		open();
		// A blank client code blocks the API call with the required-field toast.
		type(R.id.edittext_client_code, "");
		click(R.id.btn_submit_api);
		assertEquals("FMT ID,Client Code and Android ID is required.", ShadowToast.getTextOfLatestToast());

		type(R.id.edittext_client_code, "C42");
		// Restoring the client code and removing the network moves the refusal to the no-internet
		// message.
		shadowOf((ConnectivityManager) manual.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(R.id.btn_submit_api);
		assertEquals(manual.getString(R.string.MSG_NO_INTERNET), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchSaysWhenTheFolderOrTheApkIsMissing() {
		open();
		// A folder that does not exist gives the dir toast.
		type(R.id.edittext_file_dir, usb.getAbsolutePath() + "/gone/");
		click(R.id.btn_search_usb);
		assertEquals("File dir not exists.", ShadowToast.getTextOfLatestToast());

		new File(usb, APK).delete();
		// With the APK deleted, refresh makes the USB version show ERROR.
		click(R.id.btn_refresh);
		assertEquals("ERROR", text(R.id.text_usb_version));
	}

	@Test
	public void executeInstallsThroughSuAndPmLogsAndOpensTheApp() throws Exception {
		// Registering the package with a launcher entry is what lets the install open the app
		// afterward.
		Device.installed(PACKAGE, "1.0");
		open();
		type(R.id.edittext_package_name, PACKAGE);
		((CheckBox) manual.findViewById(R.id.chk_install)).setChecked(true);
		((CheckBox) manual.findViewById(R.id.chk_open_fmt)).setChecked(true);
		click(R.id.btn_submit_execute);
		// Execute first toasts the APK's version code and name read from the file, then success.
		assertTrue(ShadowToast.showedToast("APK VersionCode : 1, APK VersionName : 2.0.5"));
		assertEquals("success", ShadowToast.getTextOfLatestToast());
		// Only install runs even though a version is installed, because only the install box is
		// checked.
		assertEquals("pm install " + usb.getAbsolutePath() + "/" + APK + "\n", Device.pmLog());

		Cursor log = new Helper_VersionLog(manual).getAll();
		assertTrue(log.moveToFirst());
		assertEquals(APK, log.getString(2));
		assertEquals("FMT7", log.getString(3));
		assertEquals(Device.ANDROID_ID, log.getString(4));
		// Column 5 of the log row holds the APK's byte length.
		assertEquals(String.valueOf(published.length()), log.getString(5));
		Intent opened = shadowOf(manual).getNextStartedActivity();
		assertEquals(PACKAGE, opened.getComponent().getPackageName());

		((CheckBox) manual.findViewById(R.id.chk_install)).setChecked(false);
		((CheckBox) manual.findViewById(R.id.chk_uninstall)).setChecked(true);
		// With only uninstall checked, the pm record gains a single uninstall line.
		click(R.id.btn_submit_execute);
		assertTrue(Device.pmLog().endsWith("pm uninstall " + PACKAGE + "\n"));

		((CheckBox) manual.findViewById(R.id.chk_uninstall)).setChecked(false);
		((CheckBox) manual.findViewById(R.id.chk_install)).setChecked(true);
		// A package with no launcher entry still installs with success but opens nothing.
		type(R.id.edittext_package_name, "com.example.nolauncher");
		click(R.id.btn_submit_execute);
		assertEquals("success", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(manual).getNextStartedActivity());
	}

	@Test
	public void executeRefusesAPartlyCopiedApkOrAShortPackageName() throws Exception {
		try (RandomAccessFile partial = new RandomAccessFile(new File(usb, APK), "rw")) {
			// A half-length copy must be refused as still downloading.
			partial.setLength(published.length() / 2);
		}
		open();
		type(R.id.edittext_package_name, PACKAGE);
		((CheckBox) manual.findViewById(R.id.chk_install)).setChecked(true);
		click(R.id.btn_submit_execute);
		assertEquals("File .apk still downloading.", ShadowToast.getTextOfLatestToast());

		Device.copyToUsb(published, usb);
		click(R.id.btn_refresh);
		// "com" is refused with the required-field toast, as too short a package name.
		type(R.id.edittext_package_name, "com");
		click(R.id.btn_submit_execute);
		assertEquals("File .apk API,USB Storage Version and Package Name is required.", ShadowToast.getTextOfLatestToast());

		type(R.id.edittext_package_name, PACKAGE);
		// A file without the .apk ending is refused by name; the empty pm record and log show
		// nothing ran.
		String notApk = usb.getAbsolutePath() + "/settings.json";
		type(R.id.edittext_file_dir, notApk);
		click(R.id.btn_submit_execute);
		assertEquals(notApk + " is not an .apk file.", ShadowToast.getTextOfLatestToast());
		assertEquals("", Device.pmLog());
		assertEquals(0, new Helper_VersionLog(manual).getAll().getCount());
	}
}
