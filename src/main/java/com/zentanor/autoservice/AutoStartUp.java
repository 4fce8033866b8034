/*
 * Service that, when created, queues a JsonData.GetSettingJsonData call and starts the alarm
 * through AlarmReceiverController, and does nothing more.
 */
package com.zentanor.autoservice;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.zentanor.getdata.JsonData;
import com.zentanor.serviceclass.AlarmReceiverController;

public class AutoStartUp extends Service {

	private static final String LOG_TAG = "AUTO-START-UP";
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind to this service; it can only be started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Handled on the main looper after onCreate returns, so startAlarm runs before the
		// JsonData call.
		Building_Handler.sendEmptyMessage(0);

		AlarmReceiverController a = new AlarmReceiverController(this);
		a.startAlarm();
		
	}

	private Handler Building_Handler = new Handler() {

		public void handleMessage(Message msg) {

			try {

				JsonData jsondata = new JsonData(AutoStartUp.this);
				jsondata.GetSettingJsonData();

			} catch (Throwable th) {
				Log.e(LOG_TAG, "Process_Handler-Error:" + th.getMessage(), th);
			}

		}

	};

	
	
}
