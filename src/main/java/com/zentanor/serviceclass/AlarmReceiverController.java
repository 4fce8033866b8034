/*
 * Schedules and cancels a repeating wake-up broadcast to AlarmReceiverEngine. startAlarm reads the
 * interval in seconds from shared preferences through SERVICE_TIMER, and cancelAlarm rebuilds a
 * matching PendingIntent so AlarmManager can find and drop the alarm.
 */
package com.zentanor.serviceclass;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;

public class AlarmReceiverController{ 
	
	private static final String LOG_TAG = "AlarmReceiverController";
	public static final String PREFS_NAME = "MyPrefsFile";
	
	/**
	 * Holds the PendingIntent from the last startAlarm; cancelAlarm does not use it and builds its
	 * own.
	 */
	private AlarmManager manager;
	private PendingIntent pendingIntent;
	private Context context;
	
	public AlarmReceiverController(Context mycontext)
	{ 
		context = mycontext;
		manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE); 
	}

	public void startAlarm() 
	{ 
	    
	    // SERVICE_TIMER must hold a whole number of seconds; unset, it is the Auto tab's first
	    // choice, 60. If it is not numeric, Long.valueOf throws NumberFormatException.
	    long timer = Long.valueOf(SERVICE_TIMER()); // in seconds
	    
	    // Shows the interval in seconds as a short on-screen check.
	    Toast.makeText(context, String.valueOf(timer), Toast.LENGTH_SHORT).show();
	    
	    Log.d(LOG_TAG, "-- AlarmReceiver Broadcast Start --");
	    
	    Intent alarmIntent = new Intent(context, AlarmReceiverEngine.class);
	    
	    // Request code 0 with an Intent for the same receiver class is what cancelAlarm rebuilds;
	    // AlarmManager matches on these, not on the flags.
	    pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
	    // The current time is the first trigger, so the broadcast fires at once and then every
	    // interval; for example, 60 gives a 60000 ms repeat.
	    Calendar cal = Calendar.getInstance(); 
	    
	    // repeat every timer seconds, converted to milliseconds
	    manager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 1000L * timer, pendingIntent);
	}
	
	
	// Cancel Alarm Manager
	public void cancelAlarm(){
		Log.d(LOG_TAG, "-- AlarmReceiver Broadcast Stop --");
		AlarmManager aManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiverEngine.class);
		// Equal to the PendingIntent from startAlarm because the target class and request code
		// match.
		PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		aManager.cancel(pIntent); 
	}
	
	
	public String SERVICE_TIMER(){
		 //------------------------ Shared Preferences -----------------------
		    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		    // Returns the stored text unparsed; callers must convert it.
		    return settings.getString("SERVICE_TIMER", "60");
	}
	
	}
