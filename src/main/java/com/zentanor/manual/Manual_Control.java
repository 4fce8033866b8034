/*
 * Sets up a manual-control screen: onCreate inflates the new_manual_horizontal layout, stops the
 * display from sleeping, and binds each field to its view, grouped as an API version lookup
 * (client code, id fields, URL, submit), a USB file search (directory, version, size, submit) and
 * a command panel (command, package name, uninstall, install and open checkboxes, progress bar,
 * refresh). It then creates the two version helpers with this activity as their context.
 */
package com.zentanor.manual;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentanor.application_manager.R;
import com.zentanor.helper.Helper_Version;
import com.zentanor.helper.Helper_VersionLog;

public class Manual_Control extends Activity{ 
	
	/**
	 * Tag for the debug message written once in onCreate.
	 */
	private static final String LOG_TAG = "WidgetClass";
	/**
	 * Same preferences file name as AlarmReceiverController and AlarmReceiverEngine use, so values
	 * saved under it are shared with them.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	
	/**
	 * Both helpers stay null until the end of onCreate.
	 */
	Helper_VersionLog helper_log_version;
	Helper_Version helper_version;
	
	TextView text_api_version;
	EditText edittext_client_code;
	EditText edittext_fmt_id;
	EditText edittext_android_id;
	EditText edittext_url;
	TextView text_api_version_size;
	Button btn_submit_api;
	Button btn_search_usb;
	EditText edittext_file_dir;
	TextView text_usb_version;
	TextView text_usb_version_size;
	Button btn_submit_execute;
	EditText edittext_command;
	EditText edittext_package_name;
	CheckBox chk_uninstall;
	CheckBox chk_install;
	CheckBox chk_open_fmt;
	ProgressBar progressbar;
	Button btn_refresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any findViewById call, because lookups return null until a layout is
		// inflated.
		setContentView(R.layout.new_manual_horizontal);
		
		// Makes the screen to be always active
		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 
		 Log.d(LOG_TAG, "WidgetClass");
		 
		 // Each cast must match the view type declared in the layout, or it throws
		 // ClassCastException; an id the layout lacks leaves the field null.
		 text_api_version = (TextView) findViewById(R.id.text_api_version);
		 edittext_client_code = (EditText) findViewById(R.id.edittext_client_code);
		 edittext_fmt_id = (EditText) findViewById(R.id.edittext_fmt_id);
		 edittext_android_id = (EditText) findViewById(R.id.edittext_android_id);
		 edittext_url = (EditText) findViewById(R.id.edittext_url);
		 text_api_version_size = (TextView) findViewById(R.id.text_api_version_size);
		 btn_submit_api = (Button) findViewById(R.id.btn_submit_api);
		 
		 btn_search_usb = (Button) findViewById(R.id.btn_search_usb);
		 edittext_file_dir = (EditText) findViewById(R.id.edittext_file_dir);
		 text_usb_version = (TextView) findViewById(R.id.text_usb_version);
		 text_usb_version_size = (TextView) findViewById(R.id.text_usb_version_size);
		 btn_submit_execute = (Button) findViewById(R.id.btn_submit_execute);
		 
		 edittext_command = (EditText) findViewById(R.id.edittext_command);
		 edittext_package_name = (EditText) findViewById(R.id.edittext_package_name);
		 chk_uninstall = (CheckBox) findViewById(R.id.chk_uninstall);
		 chk_install = (CheckBox) findViewById(R.id.chk_install);
		 chk_open_fmt = (CheckBox) findViewById(R.id.chk_open_fmt);
		 progressbar = (ProgressBar) findViewById(R.id.progressbar);
		 
		 btn_refresh = (Button) findViewById(R.id.btn_refresh);
		    
		    // Built last, after every view is bound, and given this activity as their Context.
		    helper_log_version = new Helper_VersionLog(this);
		    helper_version = new Helper_Version(this);
		
	}

}
