/*
 * Shows a tabbed screen in which each of three tabs hosts its own activity: manual control, the
 * settings component and the log viewer. The tab specs are built first, then added in a fixed
 * order, so their indexes are Manual 0, Auto 1 and Log 2. The tab title views are then restyled,
 * and the first tab is selected.
 */
package com.zentanor.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zentanor.application_manager.R;
import com.zentanor.auto.SettingService;
import com.zentanor.logversion.CLog;
import com.zentanor.manual.ManualControl;

public class ActivityTab extends TabActivity {
	TabHost tabHost;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab);
		
	    // setContentView must run first, because getTabHost looks up the TabHost that the
	    // activity_tab layout provides.
	    tabHost=getTabHost();

	    //Tab1
	    Intent manual=new Intent().setClass(ActivityTab.this, ManualControl.class);
	    // The tag passed to newTabSpec names the tab inside the host, and setIndicator sets the
	    // visible label; both are "Manual" here.
	    TabSpec tabSpecManual=tabHost
	            .newTabSpec("Manual")
	            .setIndicator("Manual")
	            .setContent(manual);
	    //Tab2
	    Intent auto=new Intent().setClass(ActivityTab.this, SettingService.class);
	    TabSpec tabSpecAuto=tabHost
	            .newTabSpec("Auto")
	            .setIndicator("Auto")
	            .setContent(auto);
	    
	    //Tab3
	    Intent log=new Intent().setClass(ActivityTab.this, CLog.class);
	    TabSpec tabSpecLog=tabHost
	            .newTabSpec("Log")
	            .setIndicator("Log")
	            .setContent(log);
	    // add all tabs 
	    tabHost.addTab(tabSpecManual);
	    tabHost.addTab(tabSpecAuto);
	    tabHost.addTab(tabSpecLog);

	    // enlarge and center the tab titles
	    TabWidget tw = (TabWidget) tabHost.findViewById(android.R.id.tabs);
	    
	    for (int i = 0; i< tw.getChildCount(); i++) {
	        
	        View tabView = tw.getChildTabViewAt(i);
	        // This relies on each default tab indicator holding a TextView with id
	        // android.R.id.title.
	        TextView tv = (TextView) tabView.findViewById(android.R.id.title);
	        tv.setTextSize(20.0f);
	        if (tv instanceof TextView) {
	            
	            tv.setGravity(Gravity.CENTER);
	            // With single-line mode off, a long label can wrap instead of being cut, and a
	            // MATCH_PARENT height lets the centred text use the full tab height.
	            tv.setSingleLine(false);
	            tv.getLayoutParams().height = LayoutParams.MATCH_PARENT;
	            tv.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
	            
	        }
	    }
	    	    
	    // Index 0 is the Manual tab, given the order in which the tabs were added.
	    tabHost.setCurrentTab(0);


	}
	
	
	
	
}
