/*
 * Drives a manual APK install screen. On start it finds a settings.json folder on mounted storage,
 * reads the client, host and fmt codes from it, and asks a version API which APK file and byte
 * size are current. The API answer then triggers a search of that folder for the exact file name,
 * showing its name and size. Execution needs the on-disk size to equal the stored API size;
 * checkboxes then choose uninstall, install through a root shell, logging and launch. Each outcome
 * is posted by a background status task that reads the id, code and country_code fields set by the
 * earlier steps, so those steps must run first.
 */
package com.zentanor.manual;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zentanor.application_manager.R;
import com.zentanor.directory.Directory;
import com.zentanor.helper.Helper_SettingService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManualControl extends Manual_Control {

	public static final String PREFS_NAME = "MyPrefsFile";
	private static final String LOG_TAG = "FMT-APP-MANAGER";
	/**
	 * Matching APK files collected by getfile. The list grows across searches and only the refresh
	 * button empties it, so repeated searches can hold the same file more than once.
	 */
	private ArrayList<File> fileList = new ArrayList<File>();
	Context context = this;
    /**
     * Static so the API task can show it in onPreExecute and dismiss it at the end of
     * doInBackground.
     */
    static ProgressDialog progressDialog;
    static Boolean network_status = false;
    
    private String ANDROID_ID;
    /**
     * Text lengths captured on each API submit click and used only to check that the three fields
     * are non-empty.
     */
    int android_id_length,fmt_id_length,client_code_length;
    /**
     * country_code is looked up from the settings host and stays null when the host is not a key
     * in the map; version_usb_path is read by the execute button and sent in failure reports.
     */
    String version_usb_path, country_code;
    
    File root;
    /**
     * Android ID and client code as they stood at the last API submit click;
     * FMT_INSTALLATION_STATUS sends these, not the current field contents.
     */
    String id;
    String code;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("FMT-APP-MANAGER", "FMT-APP-MANAGER");

		// Prefilled so the submit check on the Android ID field passes without user input.
		ANDROID_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        edittext_android_id.setText(ANDROID_ID);
        
        // Refresh clears the search path and the collected files, then reloads settings, which
        // ends by clicking submit and restarts the whole fetch and search chain.
        btn_refresh.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	edittext_file_dir.setText("");
            	fileList.clear();
            	GetSettingJsonData();
            }
        });
        
        btn_submit_api.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            { 
            	// Perform action on click
            	
            	fmt_id_length = edittext_fmt_id.getText().toString().length();
            	android_id_length = edittext_android_id.getText().toString().length();
            	client_code_length = edittext_client_code.getText().toString().length();
            	
            	id = edittext_android_id.getText().toString();
            	code = edittext_client_code.getText().toString();
 
            // Only checks that some network is active, not that the API host is reachable.
            network_status = isNetworkAvailable();
            if (network_status) {
                if (fmt_id_length > 0 && android_id_length > 0 && client_code_length > 0)
                {
                	// The task's onPostExecute clicks the search button, so the USB lookup always
                	// follows the API reply, whether it succeeded or not.
                	API_FMT_VERSION ver = new API_FMT_VERSION();
                	ver.execute();	
                }
                else
                {
                	Toast.makeText(context, "FMT ID,Client Code and Android ID is required.", Toast.LENGTH_SHORT).show();	
                }
                
            } else {
            	Toast.makeText(context,getResources().getString(R.string.MSG_NO_INTERNET), Toast.LENGTH_SHORT).show();
            }
            	
            }
        });
		  
        btn_search_usb.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            { // Perform action on click
            	// Normally the folder path from GetFolderPath, ending in "/", which onGetUSBFile
            	// relies on when it joins the file name by plain concatenation.
            	String filepath = edittext_file_dir.getText().toString();
            	File root = new File(filepath);
            	if(root.exists())
            	{
            		onGetUSBFile(filepath);
            	}
            	else
            	{
            		Toast.makeText(context, "File dir not exists.", Toast.LENGTH_SHORT).show();	
            	}
            }
        });
        
        btn_submit_execute.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            { // Perform action on click
            	
            	int api_version_length = text_api_version.getText().toString().length();
            	int usb_version_length = text_usb_version.getText().toString().length();
            	int packagename_length = edittext_package_name.getText().toString().length();
            	
            	String usb_version_size = text_usb_version_size.getText().toString();
            	
            	// The size check decides first: a mismatch reports status 6 before any field
            	// length is checked.
            	if(proceedInstallation(usb_version_size))
            	{
            		
            	// Example: an API version "app.apk" has 7 characters and passes; the text "ERROR"
            	// has 5 and falls to the status 5 branch.
            	if(api_version_length > 6 && usb_version_length > 6 && packagename_length > 3)
            	{
            		progressbar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_cfg));
            		progressbar.setVisibility(View.VISIBLE);
                	
            		version_usb_path = text_usb_version.getText().toString();
            		if(version_usb_path.equals("ERROR") && version_usb_path == "ERROR")
                	{
            			String version_path_apk = text_api_version.getText().toString();
            			Toast.makeText(context, version_path_apk+" is required." , Toast.LENGTH_SHORT).show();
            			FMT_INSTALLATION_STATUS install_status = new FMT_INSTALLATION_STATUS();
                 		// Status 4 is reported with the USB version text as the file name.
                 		install_status.execute(version_usb_path,"4");
                	}
            		else
                	{
            			// After a successful search this field holds the folder plus the APK name,
            			// so it is the full APK path handed to the package manager.
            			String usbfilename = edittext_file_dir.getText().toString();
                         String packagename = edittext_package_name.getText().toString();
                         ExecutePackageManager(usbfilename,packagename,usb_version_size);
                     }
            		
            	}
            	else
            	{
            		Toast.makeText(context, "File .apk API,USB Storage Version and Package Name is required." , Toast.LENGTH_SHORT).show();	
            		FMT_INSTALLATION_STATUS install_status = new FMT_INSTALLATION_STATUS();
             		// Status 5 marks missing API version, USB version or package name.
             		install_status.execute(version_usb_path,"5");
            	}
            	
            	
            	
            	}
            	else
            	{
            		Toast.makeText(context, "File .apk still downloading.", Toast.LENGTH_SHORT).show();
            		FMT_INSTALLATION_STATUS install_status = new FMT_INSTALLATION_STATUS();
             		// Status 6 marks a size mismatch or no stored API version row.
             		install_status.execute(version_usb_path,"6");
            	}
            	
            	
            	
            }
        });
	    
        // Starts the automatic chain: settings load, then API submit, then USB search.
        GetSettingJsonData();
        
	}
	
    /**
     * Returns true only when the stored API size equals the on-screen USB size as strings; an
     * empty version table or an empty size gives false. The parameter is not consulted; the size
     * is read from the field again.
     */
    public boolean proceedInstallation(String from_usb_file_size) {
		// CHECK PROCEED INSTALLATION
		
				boolean status = false;
				Cursor c = helper_version.getAll();
				String apk_file_size = "0";
				if (c.getCount() > 0) {
							
					if(c.moveToLast())
					{
						// The loop overwrites apk_file_size on each row, so the value compared is
						// the last row's size.
						c.moveToFirst();
						
						do
						{
							apk_file_size = helper_version.getapk_size_mb(c).toString();
						}
						while (c.moveToNext());
						
						
					}
					
					String usb_file_size = text_usb_version_size.getText().toString();
					
					if(usb_file_size.length() > 0 && apk_file_size.length() > 0)
					{	
						// Byte counts must match exactly as text, e.g. "5242880" equals "5242880",
						// but "5242880 " or "5 MB" does not.
						if(usb_file_size.equals(apk_file_size))
						{
							status = true;
						}
						else
						{
							status = false;
						}
					}
					else
					{
						status = false;
					}	
						
				}
				// Closed on every path, including the empty-table case.
				c.close();
			return status;
    }
    
    public void GetSettingJsonData() {
		
      	Helper_SettingService helper_setting_service = new Helper_SettingService(context);
      	
      	// Yields the folder holding settings.json, not the file itself; it is shown as the search
      	// path and also passed to the reader with the file name.
      	String file = GetFolderPath("FMTv3","settings.json");
      	edittext_file_dir.setText(file);
      	
		Directory directory = new Directory(context);
		String text_setting = directory.readFileAsString(file, "settings.json");
		String client_code, url_host, fmt_code;

		try {
			// Any missing key throws JSONException, which skips the database write, the field
			// updates and the automatic submit.
			JSONObject parentObject = new JSONObject(text_setting);
			
			client_code = parentObject.getString("client_code");
			url_host = parentObject.getString("host");
			
			
			fmt_code = parentObject.getString("fmt_code");
			
			String url = getResources().getString(R.string.API_APK_VERSION);
			
			HashMap<String, String> countryCode = new HashMap<String, String>();
			// Keys must match the host string exactly, scheme included; a host with a trailing
			// slash or another form leaves country_code null.
			countryCode.put("http://fmt.i3display.com", "MY"); 
			countryCode.put("http://203.175.162.61", "MY"); 
			countryCode.put("http://123.58.33.151", "CN");		
			countryCode.put("http://intl.i3display.com", "HK");
			countryCode.put("http://103.11.228.142", "HK");
			countryCode.put("http://s1.mobilead-inc.com", "TW");
			countryCode.put("http://125.227.31.8", "TW");
			
			country_code = countryCode.get(url_host);
			
			// Settings are replaced, not appended: the old row set is deleted before the single
			// insert.
			helper_setting_service.Delete();
			
			helper_setting_service.insert(fmt_code, ANDROID_ID,
					"com.i3display.fmt", url, file, client_code);
			
			
	  	edittext_client_code.setText(client_code);
      edittext_fmt_id.setText(fmt_code);
      edittext_url.setText(getResources().getString(R.string.API_APK_VERSION));
      
      			// Triggers the API submit only after the client code and fmt id fields are filled,
      			// so its non-empty check can pass.
      			btn_submit_api.performClick();
			

		} catch (JSONException e) {
			e.printStackTrace();
		}

		
		
	}
    
	/**
	 * Tries locations in order: children of the external storage's parent, a recursive scan below
	 * that parent, children of /storage/, and finally a path on external storage itself. Example:
	 * if external storage is /storage/emulated/0, scanning starts at /storage/emulated.
	 */
	public String GetFolderPath(String folder,String file)
	{
		String result = null;
		
		File ext = Environment.getExternalStorageDirectory();
		File mountDir = ext.getParentFile();
		
		result = scanForFolder(mountDir, folder,file);
		if(result == null)
		{
			result = deepScanForFolder(mountDir,folder,file);
		}
		
		
		
		if(result == null)
		{
			// Look for the hard coded location
			result = scanForFolder(new File("/storage/"),folder,file);
		}	
		
		if(result == null)
		{
			// Fall back to the folder on the external storage
			result = ext.getAbsolutePath()+"/"+folder;
		}	
		
		

		return result;
		
	}

	
	/**
	 * Looks exactly one level down: for each child directory D it tests D/scanFolder/file. Skipped
	 * names and unreadable directories give null.
	 */
	public String scanForFolder(File directory,String scanFolder,String file)
	{
		String result = null;
		
		String dirname = directory.getName();
		
		if(!directory.isDirectory() || dirname.equals("asec") || dirname.equals("secure") || dirname.equals("obb") || dirname.equals("shell"))
		{
			// Do nothing
		}
		else
		{
			File[] folders = directory.listFiles();
			
			if(folders != null && folders.length > 0)
			{
				for(File folder : folders)
				{
					if(folder.isDirectory())
					{
						Log.d(LOG_TAG,"Scan inside... "+folder.getAbsolutePath());
						// Example: child /storage/usb0 tests /storage/usb0/FMTv3/settings.json.
						File f = new File(folder.getAbsolutePath()+"/"+scanFolder,file);
						
						Log.d(LOG_TAG,"Test... "+f.getAbsolutePath());
						
						if(f.isFile())
						{
							Log.d(LOG_TAG,"Found... "+f.getAbsolutePath());
							// Returns the folder, not the file, with a trailing slash.
							return folder.getAbsolutePath()+"/"+scanFolder+"/";
						}
					}// End of if
				}// End of for
			}// End of if
		}// End of if
		
		return result;
	}// End of method
	
	/**
	 * Searches level by level below each child: first runs scanForFolder on every child, and only
	 * if none matches recurses into each child in turn. Depth is unbounded; skipped names are
	 * filtered only inside scanForFolder.
	 */
	public String deepScanForFolder(File directory,String scanFolder,String file)
	{
		String result = null;
		
		if(directory.isDirectory())
		{
			File[] folders = directory.listFiles();
			
			if(folders != null)
			{
				for(File folder : folders)
				{
					if(folder.isDirectory())
					{
						Log.d(LOG_TAG,"Deep Scan inside... "+folder.getAbsolutePath());
						
						result = scanForFolder(folder,scanFolder,file);
						
						if(result != null)
						{
							return result;
						}						
					}
				}
				
				if(result == null)
				{
					// deepscan each file
					for(File folder : folders)
					{
						Log.d(LOG_TAG,"DeepEr Scan inside... "+folder.getAbsolutePath());
						
						if(folder.isDirectory())
						{
							// The first non-null hit ends the whole search, so directory listing
							// order decides between several matching folders.
							result = deepScanForFolder(folder,scanFolder,file);
							
							if(result != null)
							{
								return result;
							}		
						}
					}// end of for
					
				}
			}
			
		}// End of if
		
				
		return null;
	}// End of method
	
	/**
	 * Reads the whole file in 1024-char chunks; a path that is not a regular file gives an empty
	 * string instead of an exception.
	 */
	public static String loadFileAsString(String filePath) throws IOException {
	    File fl = new File(filePath);
	    if(fl.isFile()) {
	        StringBuffer fileData = new StringBuffer(1000);
	        BufferedReader reader = new BufferedReader(new FileReader(filePath));
	        char[] buf = new char[1024];
	        int numRead = 0;
	        while ((numRead = reader.read(buf)) != -1) {
	            String readData = String.valueOf(buf, 0, numRead);
	            fileData.append(readData);
	        }
	        reader.close();
	        return fileData.toString();
	    }
	    return "";
	}
	
	
		
	public String getLanMacAddress() {
	    String address="";
		try {
	        String line;
	        // The kernel exposes the eth0 hardware address as a text line.
	        line = loadFileAsString("/sys/class/net/eth0/address");
	        if(line!="null" && line.length()>0) {
	                address=line.toUpperCase();
	                // Keeps the first 17 characters, six hex pairs with five colons, which drops
	                // the trailing newline. Example: "aa:bb:cc:dd:ee:ff\n" becomes
	                // "AA:BB:CC:DD:EE:FF".
	                address=address.substring(0, 17);
	        }
	 
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return address;
	}
	
	public String getWifiMacAddress(Context activity) {
	    WifiManager wifiMan = (WifiManager) activity.getSystemService(
	            Context.WIFI_SERVICE);
	 
	    WifiInfo wifiInf = wifiMan.getConnectionInfo();
	 
	    return wifiInf.getMacAddress();
	}
	
	/**
	 * Joins the Wi-Fi and LAN addresses as "wifi/lan", or returns only the Wi-Fi address when no
	 * LAN address is read; the LAN file is read a second time when building the result.
	 */
	public String getAllMacAddresses(Context activity)
	{
	    String wifimac;
	    String lanmac;
	    String result;
	 
	    wifimac = getWifiMacAddress(activity);
	    lanmac = getLanMacAddress();
	 
		
	    if(lanmac!=null && lanmac.equals("null")==false && lanmac.equals("")==false)
	        result = wifimac + "/" + getLanMacAddress();
	    else
	        result = wifimac;
	 
	    return result;
	}
	
	// Wraps a value in single quotes so the shell passes it as one argument
	private static String shellQuote(String value)
	{
		// Closes the quote, adds an escaped quote and reopens it. Example: O'Brien becomes
		// 'O'\''Brien'.
		return "'" + value.replace("'", "'\\''") + "'";
	}
	
	/**
	 * Runs the checkbox-selected steps in fixed order: uninstall, install plus log entry, then
	 * launch. It returns early, hiding the progress bar, when the path does not parse as an APK.
	 */
	public void ExecutePackageManager(final String usbfilename,final String packagename,String size)
	{
    	PackageManager pm = context.getPackageManager();
    	// Parsing the archive confirms the file is a readable APK before any root command runs.
    	PackageInfo info = pm.getPackageArchiveInfo(usbfilename, 0);
    	if(info == null)
    	{
    		Toast.makeText(context, usbfilename + " is not an .apk file.", Toast.LENGTH_SHORT).show();
    		progressbar.setVisibility(View.INVISIBLE);
    		return;
    	}
    	
    	
    	Log.i("EXEC", "APK VersionCode : " + info.versionCode + ", APK VersionName : " + info.versionName);
    	Toast.makeText(context, "APK VersionCode : " + info.versionCode + ", APK VersionName : " + info.versionName, Toast.LENGTH_LONG).show();
    	
        
        if(chk_uninstall.isChecked())
        {

        	// Uninstall
        	 new Thread() {

        		    public void run() {

        		        Process su=null;

        		        try {   
        		            // Commands are written to a root shell's stdin and the shell is told
        		            // to exit, so waitFor returns when pm has finished.
        		            su = Runtime.getRuntime().exec("su");

        		            String ss="pm uninstall "+shellQuote(packagename)+"\n";
        		            su.getOutputStream().write(ss.getBytes());    
        		            String cc="exit\n";
        		            su.getOutputStream().write(cc.getBytes());                        
        		            su.getOutputStream().flush();
        		            su.waitFor();
        		            Toast.makeText(context, "Uninstall in progress!!!",Toast.LENGTH_SHORT).show();
        		        }
        		        catch(Exception e) {
        		            e.printStackTrace();
        		        } finally {
        		            if (su!=null) {
        		                su.destroy();
        		            }
        		        }
        		    }

        		}.run();
        }
        
        if(chk_install.isChecked())
        {

        	// Install
        	 new Thread() {

     		    public void run() {

     		        Process su=null;

     		        try {   
     		            su = Runtime.getRuntime().exec("su");

     		            // The path is quoted so spaces or quotes in the file name stay one
     		            // argument.
     		            String ss="pm install "+shellQuote(usbfilename)+"\n";
     		            su.getOutputStream().write(ss.getBytes());    
     		            String cc="exit\n";
     		            su.getOutputStream().write(cc.getBytes());                        
     		            su.getOutputStream().flush();
     		            su.waitFor();
     		            Toast.makeText(context, "Install in progress!!!",Toast.LENGTH_SHORT).show();
     		            
     		            	FMT_INSTALLATION_STATUS install_status = new FMT_INSTALLATION_STATUS();
     		         		// Status 1 is reported only if the su steps above did not throw.
     		         		install_status.execute(usbfilename,"1");
     		           
     		            
     		        }
     		        catch(Exception e) {
     		            e.printStackTrace();
     		        } finally {
     		            if (su!=null) {
     		                su.destroy();
     		            }
     		        }
     		    }

     		}.run();
     		
        	 DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        	 Date date = new Date();
        	String version = text_usb_version.getText().toString();
        	String fmt_id = edittext_fmt_id.getText().toString();
        	String android_id =  edittext_android_id.getText().toString();
        	
        	 
        	// A log row with timestamp, USB version, fmt id, Android ID and byte size is written
        	// whenever install is checked, whatever the shell result.
        	helper_log_version.insert(dateFormat.format(date), version, fmt_id, android_id, size);
        	
        }
        
     	if(chk_open_fmt.isChecked())
    	{
        	// Launching needs the install box too; a launch-only run does nothing here.
        	if(chk_install.isChecked())
        	{
		    	Intent intent = pm.getLaunchIntentForPackage(packagename);
		    	if(intent != null)
		    		context.startActivity(intent);
        	}
    	}	
     	
         	
    	// Shown on every path past the APK parse check, including failed shell runs.
    	Toast.makeText(context, "success", Toast.LENGTH_LONG).show();  
    	progressbar.setVisibility(View.INVISIBLE);
	}
    
    /**
     * Adds only .apk files in the top level of dir whose name equals the API version text exactly;
     * an empty API version adds nothing. It appends to the shared list and returns that same list.
     */
    public ArrayList<File> getfile(File dir) {
        
    	int i   = 0;
    	String API_VERSION = text_api_version.getText().toString();
        
        File listFile[] = dir.listFiles();

        if (listFile != null && listFile.length > 0) {

            for (i = 0; i < listFile.length; i++) {

            	if (listFile[i].getName().endsWith(".apk")) {
            		if(API_VERSION.length() > 0 && listFile[i].getName().equals(API_VERSION))
                    fileList.add(listFile[i]);
            	}

            }

        }

         
        return fileList;

    }
    
    public void onGetUSBFile(String filepath) {
    	
    	String version_path_apk;
    	root = new File(filepath);
    	 	
    	getfile(root);
    	
    	// An empty list, from no match or an unreadable folder, marks the USB version as ERROR.
    	if(fileList.size() > 0)
    	{
    		for(int i = 0; i < fileList.size();i++)
    		{
    			version_path_apk = text_api_version.getText().toString();
    			
    			if(version_path_apk.equals(fileList.get(i).getName()))
        		{
    				// Plain concatenation; a path without a trailing slash joins the folder and
    				// file names with no separator.
    				edittext_file_dir.setText(filepath+fileList.get(i).getName());
    				
    				File file = new File(filepath, fileList.get(i).getName());
    				if (file.exists() == true) {	
    					text_usb_version.setText(fileList.get(i).getName());
    					
    					long bytes = file.length();
    					// Size is the raw byte count, the same text form the execute button
    					// compares with the API size.
    					text_usb_version_size.setText(String.valueOf(bytes).trim());
    					
    				} else {
    					text_usb_version.setText("ERROR,File not exists.");
    					
    				}	
    				
   					
            	}
        		else
        		{
        			// An entry whose name no longer matches the current API version text sets
        			// ERROR, and later entries can overwrite earlier results.
        			text_usb_version.setText("ERROR");	
        		}
				
    		}
    	}
    	else
    	{
    		text_usb_version.setText("ERROR");
    	}
	  
    }
	
    /**
     * Returns the package's last update time as "yyyy-MM-dd HH:mm:ss", or "File not exists." when
     * the package or its APK file is absent.
     */
    public String onGetLastInstallApk(String packagename) {
		  
        String lastupTime = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo( packagename, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "File not exists.";
        }
        final File apkFile = new File(ai.sourceDir);
        if(apkFile.exists() == true)
        {
        	try {
        		lastupTime = dateFormat.format(new Date(context.getPackageManager().getPackageInfo(packagename, 0).lastUpdateTime));
        		Log.d(LOG_TAG, lastupTime);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        else
        {
        	lastupTime = "File not exists.";
        }
         
		return lastupTime;
		  
	  }

	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
    }
	
	@Override
	 protected void onDestroy(){
		super.onDestroy();
		finish();
	}
	
	/**
	 * Fetches the current APK record and hands back "status~filename~size" for onPostExecute.
	 */
	private class API_FMT_VERSION extends AsyncTask<String, Void, String> {
  		
  		@Override
	       protected void onPreExecute() {
	           super.onPreExecute();
	           
	           //Create a new progress dialog
	           progressDialog = ProgressDialog.show(ManualControl.this.context, "", getResources().getString(R.string.please_wait));
	       }
	  		
  		@Override
  		protected String doInBackground(String... arg) {
  			
  			String status;
  			
  			try {

  				String client_code = edittext_client_code.getText().toString();

  				// Use HttpClient to process the request
  				HttpHost proxy = new HttpHost(ConnRouteParams.NO_HOST);
  				HttpClient httpclient = new DefaultHttpClient();
  				httpclient.getParams().setParameter(ConnRouteParams.DEFAULT_PROXY, proxy);
  	 			// The query is appended straight onto the resource URL, with country code fixed to
  	 			// "MY" here, unlike the status report.
  	 			HttpPost httppost = new HttpPost(context.getResources().getString(R.string.API_APK_VERSION) +
  	 					"status=" + "1" + 
  	 					"&country_code=" + "MY" + 
  	 					"&client_code=" + URLEncoder.encode(client_code, "UTF-8"));
  	 			
  	 			
  				ResponseHandler<String> responseHandler = new BasicResponseHandler();
  				// BasicResponseHandler throws for HTTP status 300 and above, which lands in the
  				// catch and yields the -1 result.
  				String responseBody = httpclient.execute(httppost, responseHandler);
  				JSONArray StatusJSONArray = new JSONArray(responseBody);
  				Log.d(LOG_TAG, responseBody);
  				 
  				// Only the first array element is used; an empty array gives status 0.
  				if (StatusJSONArray.length() > 0)
  				{
  					
  					String rowid = StatusJSONArray.getJSONObject(0).getString("id");
  			        String apk_name = StatusJSONArray.getJSONObject(0).getString("apk_name");
  			        String apk_version = StatusJSONArray.getJSONObject(0).getString("apk_version");
  			        String apk_size_mb = StatusJSONArray.getJSONObject(0).getString("apk_size");
  			      	String apk_filename = StatusJSONArray.getJSONObject(0).getString("apk_filename");
  			        String apk_file_path = StatusJSONArray.getJSONObject(0).getString("apk_file_path");
  			        String apk_status = StatusJSONArray.getJSONObject(0).getString("status");
  			      	String remark = StatusJSONArray.getJSONObject(0).getString("remark");
  			      	String date_create = StatusJSONArray.getJSONObject(0).getString("date_create");
  		
  			      	// The version table is cleared before the insert, so proceedInstallation sees
  			      	// this record as its last row.
  			      	helper_version.Delete();
  			      	helper_version.insert(rowid, apk_name, apk_version, apk_size_mb, apk_filename, apk_file_path, apk_status, remark, date_create);
  				
  					status = apk_status + "~" + apk_filename + "~" + apk_size_mb;
  				}
  				else
  				{
  					status = "0~ERROR~0";
  				}
  				
  			} catch (Throwable t) {
  				// Both error strings keep three parts so the split in onPostExecute cannot index
  				// past the array.
  				status = "-1~ERROR~0";
  				Log.e(LOG_TAG, "doInBackground-Error:" + t.getMessage(), t);
  				
  			}
  		
  			progressDialog.dismiss();
  			return status;
  			
  		}
  		
  		@Override
  		protected void onPostExecute(String result) {
  			super.onPostExecute(result);
  			String status,version, size;
  			// Example: "1~app.apk~5242880" gives status "1", version "app.apk", size "5242880".
  			String[] parts = result.split("~");
  			status = parts[0];
  			version = parts[1];
  			size = parts[2];
  			// Only API status "1" fills the version fields; anything else writes "ERROR", which
  			// makes the following search find nothing.
  			if (status.equals("1")) {
  				
  				text_api_version.setText(version);
  				text_api_version_size.setText(size.trim());
  				
  			} else {
  				Log.d(LOG_TAG, "Error API_FMT_VERSION");	
  				text_api_version.setText("ERROR");
  				text_api_version_size.setText("0 MB" );
  			}
  			
  			btn_search_usb.performClick();
  			
  		}
  	}
	
	/**
	 * Posts one status report: arg[0] is the file name, arg[1] the numeric status code.
	 */
	private class FMT_INSTALLATION_STATUS extends AsyncTask<String, Void, String> {
  		
  		@Override
	       protected void onPreExecute() {
	           super.onPreExecute();
	         
	       }
	  		
  		@Override
  		protected String doInBackground(String... arg) {
  			
  			String status;
  			
  			String macAddresses = getAllMacAddresses(context);
  			
  			String apk_file_name = arg[0];
  			status = arg[1];
  			
  			try {

  				// Use HttpClient to process the request
  				HttpHost proxy = new HttpHost(ConnRouteParams.NO_HOST);
  				HttpClient httpclient = new DefaultHttpClient();
  				httpclient.getParams().setParameter(ConnRouteParams.DEFAULT_PROXY, proxy);
  				
  				// A null country_code is concatenated as the text null, and the MAC list is added
  				// without URL encoding.
  				String api = "http://api1.vendor.example/apk/status.php?country_code="+country_code+"&android_id="+URLEncoder.encode(String.valueOf(id),"UTF-8")+"&mac_address="+macAddresses+"&apk_file_name="+URLEncoder.encode(String.valueOf(apk_file_name),"UTF-8")+"&status="+status+"&client_code="+URLEncoder.encode(String.valueOf(code),"UTF-8");
  	 			HttpPost httppost_status = new HttpPost(api);
  	 			
  	 			
  	 			// The response is not read; any completed request counts as success, whatever its
  	 			// HTTP status.
  	 			httpclient.execute(httppost_status);
  	 			
  	 			status = "1";
  				
  				
  				
  			} catch (Throwable t) {
  				status = "-1";
  				Log.e(LOG_TAG, "doInBackground-Error:" + t.getMessage(), t);
  				
  			}
  		
  			
  			return status;
  			
  		}
  		
  		@Override
  		protected void onPostExecute(String result) {
  			super.onPostExecute(result);
  			// Failures are only logged; nothing is retried or shown to the user.
  			if (!result.equals("1")) {
  				Log.d(LOG_TAG, "Error FMT_INSTALLATION_STATUS");	
  			}
  			
  			
  		}
  	}
	
    
	
}
