/*
 * Shows a splash layout while a background thread waits up to _splashTime milliseconds. It then
 * opens the tabbed screen and finishes itself so that the splash does not stay in the back stack.
 */
package com.zentanor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.zentanor.application_manager.R;

public class Splash  extends Activity  {
	protected boolean _active = true;
	protected int _splashTime = 3000;
	static Boolean network_status  = false;
	final int CONN_WAIT_TIME = 60000; 
	final int CONN_DATA_WAIT_TIME = 30000; 
	Context context;
	private static final String LOG_TAG = "SPLASH";
	public static final String PREFS_NAME = "MyPrefsFile";
	ProgressDialog progressDialog;
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		// Keeps the display awake while the splash is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		window.setFormat(PixelFormat.RGBA_8888);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		context = this;
		onSplashThread();
	}

	
	public void onSplashThread(){ 

		// The wait polls in 100 ms steps, so 3000 ms takes 30 sleeps; setting _active to false
		// ends the loop at the next check.
		Thread splashTread = new Thread() {
			@Override
			public void run() {
				try {
					Log.d(LOG_TAG, "STAGE-1");


					int waited = 0;
					while (_active && (waited < _splashTime)) {
						sleep(100);
						if (_active) {
							waited += 100;
						}

					}
				} catch (InterruptedException e) {
					// do nothing
				} finally {


					// The code is in finally, so the tabbed screen still opens if the sleep is
					// interrupted.
					Intent i = new Intent(Splash.this ,ActivityTab.class);
					startActivity(i);

					finish();
				}
			}
		};
		splashTread.start();
	}

	@Override
	public void onDestroy(){
		super.onStop();
		super.onDestroy();
		finish();
	}


	
}
