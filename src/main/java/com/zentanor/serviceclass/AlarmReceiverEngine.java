/*
 * Receives each alarm broadcast and runs the automatic process only when a network is active.
 * Otherwise it shows a no-internet message.
 */
package com.zentanor.serviceclass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.zentanor.application_manager.R;
import com.zentanor.auto.CAuto;

public class AlarmReceiverEngine extends BroadcastReceiver { 
	
	public static final String PREFS_NAME = "MyPrefsFile";
	Context context;
	
	/**
	 * Static, so it is shared across receiver instances and overwritten on each broadcast.
	 */
	static Boolean network_status = false; 

	
	@Override public void onReceive(final Context cntxt, Intent intent) {
		
		// Stored before isNetworkAvailable, which needs the context for the system service.
		this.context = cntxt;
		
		network_status = isNetworkAvailable();
		
		if(network_status)
		{
				// The CAuto constructor is given the receiver's context; its result is not kept.
				new CAuto(context);
				
		}
		else
		{
			Toast.makeText(context, context.getResources().getString(R.string.MSG_NO_INTERNET), Toast.LENGTH_SHORT).show();	
		}
	 
		 }
	
	 public boolean isNetworkAvailable() {
		    ConnectivityManager connectivityManager 
		          = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		    // Any non-null active network counts as available; its connected state is not checked.
		    return activeNetworkInfo != null;
		 
		 }
	 
	 }
