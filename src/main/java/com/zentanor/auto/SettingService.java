/*
 * Settings screen for a background service. It loads the stored setting row and the APK size into
 * text fields, saves edited fields through Helper_SettingService, and writes the chosen timer
 * interval as seconds to the MyPrefsFile preferences. The start and stop buttons add or delete a
 * service-log row and start or cancel the alarm through AlarmReceiverController. updateService
 * then shows ON or OFF depending on whether that log has any rows, and onResume reloads the fields
 * and the status each time the screen returns.
 */
package com.zentanor.auto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zentanor.application_manager.R;
import com.zentanor.helper.Helper_ServiceLog;
import com.zentanor.helper.Helper_SettingService;
import com.zentanor.helper.Helper_Version;
import com.zentanor.serviceclass.AlarmReceiverController;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SettingService extends Activity implements AdapterView.OnItemSelectedListener {

	private static final String LOG_TAG = "SETTING-SERVICE";
	public static final String PREFS_NAME = "MyPrefsFile";

	/**
	 * Initialized from this so the anonymous listeners below can pass the activity as a Context.
	 */
	Context context = this;

	static ProgressDialog progressDialog;

	String url;

	static Boolean network_status = false;

	// Declare Helper Class
	Helper_SettingService helper_setting_service;
	Helper_ServiceLog helper_service_log;
	Helper_Version helper_version;

	EditText edittext_setting_fmt_id;
	EditText edittext_setting_android_id;
	EditText edittext_setting_package_name;
	EditText edittext_setting_url;
	EditText edittext_setting_path;
	EditText edittext_setting_client_code;
	/**
	 * Filled from Helper_Version's apk size; the save button neither reads nor stores it.
	 */
	EditText edittext_setting_apk_file_size;
	Button btn_setting_save;
	Spinner spinner_timer;
	/**
	 * Shows SERVICE ON or SERVICE OFF, and only updateService sets it.
	 */
	TextView txt_service_status;
	Button btn_start_service;
	Button btn_stop_service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Log.d(LOG_TAG,LOG_TAG);

		helper_setting_service = new Helper_SettingService(this);
		helper_version = new Helper_Version(this);
		helper_service_log = new Helper_ServiceLog(this);

		edittext_setting_fmt_id = (EditText) findViewById(R.id.edittext_setting_fmt_id);
		edittext_setting_android_id = (EditText) findViewById(R.id.edittext_setting_android_id);
		edittext_setting_package_name = (EditText) findViewById(R.id.edittext_setting_package_name);
		edittext_setting_url = (EditText) findViewById(R.id.edittext_setting_url);
		edittext_setting_path = (EditText) findViewById(R.id.edittext_setting_path);
		edittext_setting_client_code = (EditText) findViewById(R.id.edittext_setting_client_code);
		edittext_setting_apk_file_size = (EditText) findViewById(R.id.edittext_setting_apk_file_size);
		btn_setting_save = (Button) findViewById(R.id.btn_setting_save);
		spinner_timer = (Spinner) findViewById(R.id.spinner_timer);

		txt_service_status = (TextView) findViewById(R.id.txt_service_status);
		btn_start_service = (Button) findViewById(R.id.btn_start_service);
		btn_stop_service = (Button) findViewById(R.id.btn_stop_service);

		// Fills the fields before any listener is attached. onResume runs right after onCreate and
		// calls this again, so on first launch the data is loaded twice.
		GetSettingData();

		// Declared final so the start-button listener can capture it; the log timestamp comes out
		// as year-month-day with 24-hour time.
		final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		btn_setting_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String fmt_id = edittext_setting_fmt_id.getText().toString();
				String android_id = edittext_setting_android_id.getText()
						.toString();
				String package_name = edittext_setting_package_name.getText()
						.toString();
				String url = edittext_setting_url.getText().toString();
				String path = edittext_setting_path.getText().toString();
				String client_code = edittext_setting_client_code.getText()
						.toString();

				// The url field may be empty, but fmt_id, android_id, package_name, path and
				// client_code each need at least one character. Whitespace counts, so a field
				// holding only spaces passes.
				if (fmt_id.length() > 0 && android_id.length() > 0
						&& package_name.length() > 0 && path.length() > 0
						&& client_code.length() > 0) {

					onSaveDataSetting(fmt_id, android_id, package_name, url,
							path, client_code);

				} else {
					Toast.makeText(context,
							"FMT ID,Android ID,Client code and Package name is required.", Toast.LENGTH_SHORT).show();
				}

			}
		});

		// Manual Start Service
		btn_start_service.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The status label follows this log row, not the alarm itself: updateService shows
				// ON whenever any log row exists.
				helper_service_log.insert(dateFormat.format(new Date()));
				AlarmReceiverController app = new AlarmReceiverController(context);
				app.startAlarm();
				updateService();

			}
		});

		// Manual Stop Service
		btn_stop_service.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// updateService counts log rows after this call, so the label shows OFF only if no
				// rows remain after Delete.
				helper_service_log.Delete();
				AlarmReceiverController app = new AlarmReceiverController(context);
				app.cancelAlarm();
				updateService();

			}
		});

		// Spinner element
		spinner_timer.setOnItemSelectedListener(this);

		// Spinner Drop down elements
		List<String> categories = new ArrayList<String>();
		// These labels must match the strings in onItemSelected exactly, or the selection falls
		// back to "60". The spinner is set below to the stored timer's label and reports it once it
		// is laid out, so opening this screen keeps the stored value.
		categories.add("1 minutes");
		categories.add("5 minutes");
		categories.add("10 minutes");
		categories.add("15 minutes");
		categories.add("20 minutes");
		categories.add("30 minutes");

		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, categories);

		// Drop down layout style - list view with radio button
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		spinner_timer.setAdapter(dataAdapter);
		// The stored timer must be a decimal count of seconds, or Long.valueOf throws
		// NumberFormatException and onCreate fails. Example: "900" gives 900 / 60 = 15, the label
		// "15 minutes", index 3. "120" gives "2 minutes", which has no entry, so indexOf returns
		// -1 and Math.max turns it into index 0. "90" also lands on index 0, because integer
		// division gives 1.
		String stored_timer = new AlarmReceiverController(context).SERVICE_TIMER();
		spinner_timer.setSelection(Math.max(0, categories.indexOf(Long.valueOf(stored_timer) / 60 + " minutes")));

	}

	// Check service
	public void updateService() {

		// The status depends only on the service-log table: any row means ON, no rows means OFF.
		Cursor s = helper_service_log.getAll();

		if (s.getCount() > 0)
			txt_service_status.setText("SERVICE ON");
		else {
			txt_service_status.setText("SERVICE OFF");
		}
		s.close();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		// On selecting a spinner item
		String item = parent.getItemAtPosition(position).toString();

		String service_timer;

		// Maps each label to its interval in seconds, for example "15 minutes" to 15 × 60 = "900";
		// any other label falls back to "60".
		if (item.equals("1 minutes")) {

			service_timer = "60";

		} else if (item.equals("5 minutes")) {
			service_timer = "300";
		}

		else if (item.equals("10 minutes")) {
			service_timer = "600";
		}

		else if (item.equals("15 minutes")) {
			service_timer = "900";
		}

		else if (item.equals("20 minutes")) {
			service_timer = "1200";
		}

		else if (item.equals("30 minutes")) {
			service_timer = "1800";
		}

		else {
			service_timer = "60";
		}

		// Set Service Timer
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("SERVICE_TIMER", service_timer);
		// Commit the edits!
		editor.commit();

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		// Do Nothing

	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads from storage every time the screen comes back to the foreground, so text typed
		// but not saved is replaced by the stored values.
		GetSettingData();
		updateService();

	}

	public void onSaveDataSetting(String fmt_id, String android_id,
			String package_name, String url, String path, String client_code) {

		// Delete is called first and insert second. An exception from either call ends here, and
		// the user is shown nothing in either case.
		try {
			helper_setting_service.Delete();
			helper_setting_service.insert(fmt_id, android_id, package_name, url,
					path, client_code);
		} catch (Exception ex) {

		}

	}

	public void GetSettingData() {

		String fmt_id;
		String android_id;
		String package_name;
		String url;
		String path;
		String apk_size;
		String client_code;

		Cursor c = helper_setting_service.getAll();

		// moveToLast succeeds only on a non-empty cursor, and moveToFirst then rewinds so the loop
		// visits every row. Each row overwrites the same fields, so the last row's values stay on
		// screen.
		if (c.getCount() > 0) {
			if (c.moveToLast()) {
				c.moveToFirst();
				do {
					fmt_id = helper_setting_service.getfmt_id(c).toString();
					android_id = helper_setting_service.getandroid_id(c)
							.toString();
					package_name = helper_setting_service.getpackage_name(c)
							.toString();
					url = helper_setting_service.geturl(c).toString();
					path = helper_setting_service.getpath(c).toString();
					client_code = helper_setting_service.getclient_code(c)
							.toString();

					edittext_setting_fmt_id.setText(fmt_id);
					edittext_setting_android_id.setText(android_id);
					edittext_setting_package_name.setText(package_name);
					edittext_setting_url.setText(url);
					edittext_setting_path.setText(path);
					edittext_setting_client_code.setText(client_code);

				} while (c.moveToNext());
			}
		} else {
			// No stored settings, so every field is blanked to leave no earlier text behind.
			edittext_setting_fmt_id.setText("");
			edittext_setting_android_id.setText("");
			edittext_setting_package_name.setText("");
			edittext_setting_url.setText("");
			edittext_setting_path.setText("");
			edittext_setting_client_code.setText("");
		}
		c.close();

		// Same pattern for the version table: each row overwrites the size field, leaving the last
		// row's trimmed apk size shown.
		Cursor d = helper_version.getAll();
		if (d.getCount() > 0) {
			if (d.moveToLast()) {
				d.moveToFirst();
				do {

					apk_size = helper_version.getapk_size_mb(d).toString();

					// Set data display
					edittext_setting_apk_file_size.setText(apk_size.trim());

				} while (d.moveToNext());
			}
		} else {
			edittext_setting_apk_file_size.setText("");
		}
		d.close();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Returns true when the system reports any active network, without checking whether it is
	 * connected. getActiveNetworkInfo returns null when there is no default network.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = cm.getActiveNetworkInfo();
		return nInfo != null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

}
