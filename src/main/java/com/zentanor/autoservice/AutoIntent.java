/*
 * Activity with no interactive role. On creation it queues a JsonData settings call, starts the
 * alarm through AlarmReceiverController, shows a toast and finishes.
 */
package com.zentanor.autoservice;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.zentanor.application_manager.R;
import com.zentanor.getdata.JsonData;
import com.zentanor.serviceclass.AlarmReceiverController;

public class AutoIntent extends Activity {

	private static final String LOG_TAG = "AUTO-INTENT";
	public static final String PREFS_NAME = "MyPrefsFile";

	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.autointent);

		context = this;
		
		// The handler is bound to the main looper, so GetSettingJsonData runs on the main thread
		// only after onCreate returns, after startAlarm and finish have already been called.
		Building_Handler.sendEmptyMessage(0);
		
		AlarmReceiverController a = new AlarmReceiverController(context);
		a.startAlarm();

		Toast.makeText(context, "Start Service.", Toast.LENGTH_LONG).show();
		finish();

	}
	


	/**
	 * Any Throwable from JsonData is logged and not rethrown.
	 */
	private Handler Building_Handler = new Handler() {

		public void handleMessage(Message msg) {

			try {

				JsonData jsondata = new JsonData(context);
				jsondata.GetSettingJsonData();

			} catch (Throwable th) {
				Log.e(LOG_TAG, "Process_Handler-Error:" + th.getMessage(), th);
			}

		}

	};
	
	
	
	@Override
	public void onDestroy() {
		super.onStop();
		super.onDestroy();
		finish();
	}

}
