/*
 * Checks a server for the newest build of a managed app, finds its APK on local or USB storage,
 * and reinstalls the app through root shell commands when the installed version differs. The
 * constructor loads settings from the local setting table and a settings.json file, then posts a
 * message whose handler starts the API_FMT_VERSION task. That task stores the server's answer in
 * SharedPreferences and the version table, and on success calls GET_CURR_FMT_VERSION on the main
 * thread. GET_CURR_FMT_VERSION picks the matching APK, compares versions and sizes, and then
 * either runs ExecutePackageManager or reports a status through FMT_INSTALLATION_STATUS. The
 * fields filled by GetSettingData are shared by every later step, so it must run before the
 * handler fires.
 */
package com.zentanor.auto;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.zentanor.application_manager.R;
import com.zentanor.directory.Directory;
import com.zentanor.helper.Helper_ServiceLog;
import com.zentanor.helper.Helper_SettingService;
import com.zentanor.helper.Helper_Version;
import com.zentanor.helper.Helper_VersionLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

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

public class CAuto {
	private static final String LOG_TAG = "AUTOUPDATEFILE";
	/**
	 * Name of the SharedPreferences file that holds the CURR_FMT_VERSION, API_FMT_VERSION,
	 * APK_VERSION, RUNNING_FMT_VERSION and SERVICE_TIMER keys read by the getters below.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	
	/**
	 * Folder returned by GetFolderPath, which getfile lists for APKs.
	 */
	File root;
	/**
	 * APKs whose names match the server's file name. getfile only appends to this list and nothing
	 * in this class removes entries, so repeated calls on the same instance keep earlier matches.
	 */
	private ArrayList<File> fileList = new ArrayList<File>();
	
	private Context context;
	/**
	 * Expected APK length, held as text. GetSettingData sets it from the version table,
	 * API_FMT_VERSION overwrites it with the server's apk_size, and GET_CURR_FMT_VERSION compares
	 * it with the file's byte length.
	 */
	String  apk_size;
	
	String android_id;
	String fmt_id;
	String package_name;
	String url;
	/**
	 * Directory prefix from the setting table. It is joined directly to an APK name, so it needs
	 * its own trailing separator.
	 */
	String path;
	String client_code;
	/**
	 * Code looked up from the settings.json host. It is null when that host is not in the table.
	 */
	String country_code;
	
	String apk_file_size = "0";
	
	Helper_ServiceLog helper_service_log;
	Helper_SettingService helper_setting_service;
	Helper_VersionLog helper_log_version;
	Helper_Version helper_version;
	
	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates CAuto. The posted message is handled after the constructor returns, by which time
	 * GetSettingData has filled the fields.
	 */
	private Handler Building_Handler = new Handler() {
	     public void handleMessage(Message msg) {
	    	try {		    		
	            // All five values must be non-empty. The path and country_code fields are not
	            // checked here.
	            if ((fmt_id.length() > 0) && (android_id.length() > 0) && (package_name.length() > 0)  && (url.length() > 0)  && (client_code.length() > 0)) {	    		
	            	API_FMT_VERSION task = new API_FMT_VERSION();
	            	task.execute(new String[] { });
	            } else {
	            	Toast.makeText(context, "FMT Id,Client code and Android Id is required.", Toast.LENGTH_SHORT).show();
	            }
	            
		    }catch(Throwable t) {
	        	Log.e(LOG_TAG,"Process_Handler-Error:"+t.getMessage(),t);
	        }
	    }
	};
	
	/**
	 * The helpers must exist before GetSettingData reads from them. The message is sent last so
	 * that the handler sees the loaded settings.
	 */
	public CAuto(Context c) 
    {    	
    	context = c;
    	helper_setting_service = new Helper_SettingService(context);
    	helper_log_version = new Helper_VersionLog(context);
    	helper_version = new Helper_Version(context);
    	helper_service_log = new Helper_ServiceLog(context);
    	GetSettingData();
    	Building_Handler.sendEmptyMessage(0);
    }

	/**
	 * Reads the setting table, settings.json and the version table into fields. Each cursor row
	 * overwrites the fields, so with three setting rows the values come from the third row. The
	 * moveToLast call only confirms the cursor is non-empty before moveToFirst rewinds it.
	 */
	public void GetSettingData() {
	    
    	Cursor c = helper_setting_service.getAll();
		if (c.getCount()>0) {
			if (c.moveToLast()) {
				c.moveToFirst();
				
				do
				{
					fmt_id = helper_setting_service.getfmt_id(c).toString();
					android_id = helper_setting_service.getandroid_id(c).toString();
					package_name = helper_setting_service.getpackage_name(c).toString();
					url = helper_setting_service.geturl(c).toString();
					path = helper_setting_service.getpath(c).toString();
					client_code = helper_setting_service.getclient_code(c).toString();
				
				} while(c.moveToNext());
			}
		} else {
			// With no setting rows the required values become empty, so the handler shows the
			// toast instead of contacting the server. The path field is not assigned here.
			fmt_id = "";
			android_id = "";
			package_name = "";
			url = "";
			client_code = "";
		}				
		c.close();
		
		// The settings.json lookup reuses the folder search, which returns the FMTv3 folder that
		// holds that file.
		String file = GetFolderPath("FMTv3", "settings.json");
		String text_setting = new Directory(context).readFileAsString(file, "settings.json");
	    try {
	    	 JSONObject obj_setting = new JSONObject(text_setting);
	    	 // The host value replaces the url loaded from the table. If the text does not parse
	    	 // as JSON or lacks a host key, the JSONException leaves url at its table value and
	    	 // country_code unset.
	    	 url  = obj_setting.getString("host");

	    	 
			Log.d("URL", url);
			
			HashMap<String, String> countryCode = new HashMap<String, String>();
			//Malaysia
			countryCode.put("http://my.example", "MY");
			countryCode.put("http://203.0.113.1", "MY");
			//China
			countryCode.put("http://203.0.113.2", "CN");
			//Hong Kong
			countryCode.put("http://hk.example", "HK");
			countryCode.put("http://203.0.113.3", "HK");
			//Taiwan
			countryCode.put("http://tw.example", "TW");
			countryCode.put("http://203.0.113.4", "TW");
			
			country_code = countryCode.get(url);
			Log.d("country_code", String.valueOf(country_code));
			
	    	 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    

		Cursor d = helper_version.getAll();
		if (d.getCount()>0) {
			if (d.moveToLast()) {
				d.moveToFirst();
				
				do
				{
					// Takes apk_size from the last row. A successful API_FMT_VERSION run replaces
					// it with the server value.
					apk_size = helper_version.getapk_size_mb(d).toString();
					
				} while(d.moveToNext());
			}
		} else {
			apk_size = "0";
		}				
		d.close();
		
    }
	
	/**
	 * Returns the file's text decoded as UTF-8 with the line breaks removed, because readLine
	 * drops terminators and nothing is added between lines. A file with lines a and b yields ab. A
	 * path that is not a regular file yields an empty string, and on an IOException the text read
	 * so far is returned.
	 */
	public String read(File fin) {
	    if(!fin.isFile())
	        return "";
	 
	    StringBuilder text = new StringBuilder();
	    try {
	        final String UTF8 = "utf8";
	        final int BUFFER_SIZE = 8192;
	 
	        BufferedReader br = new BufferedReader(
	            new InputStreamReader(new FileInputStream(fin), UTF8),BUFFER_SIZE);
	 
	        while (true) {
	            String line = br.readLine();
	            if(line == null)
	                break;
	            text.append(line);
	        }
	 
	        br.close();
	    }
	    catch (IOException e) {
	        Log.e("FILE", "Error reading :" + fin.getAbsolutePath());
	        e.printStackTrace();
	    }
	 
	    return text.toString();
	}
	
	/**
	 * Adds to fileList each .apk file directly inside dir whose name equals the API_FMT_VERSION
	 * preference. Subfolders are not searched, and when the preference is empty nothing is added.
	 */
	public ArrayList<File> getfile(File dir) {
		
		// This is the server-supplied file name saved by the API_FMT_VERSION task, so that task
		// must have run for anything to match.
		String API_VERSION = API_FMT_VERSION();
		
        File listFile[] = dir.listFiles();
        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {

                if(listFile[i].getName().endsWith(".apk") && (API_VERSION.length() > 0)){
                	// Only the APK named by the server's latest version is kept
                	if (listFile[i].getName().equals(API_VERSION)) {
                		fileList.add(listFile[i]);
                    }
                   
                }
                
            }
        }
        // Returns the shared field itself, so callers may read either the return value or
        // fileList.
        return fileList;
    }
	
    /**
     * Runs after a successful version query. It keeps only APKs whose names start with i3D and
     * records the name as CURR_FMT_VERSION. Then, depending on the install log and the installed
     * version, it installs, reports a status code, or just relaunches the app.
     */
    public void GET_CURR_FMT_VERSION() {
    			
	    			String filepath = GetFolderPath("FMTv3", "settings.json");	            	
	    			// GetFolderPath returns a directory path, so root is the folder to list, not
	    			// settings.json itself.
	    			root = new File( filepath+"");    		
	    		
		    		getfile(root);
			    	if (fileList.size() > 0) {    	        
			            
			    		for(int i = 0; i < fileList.size(); i++) {
			                // Reads the first three characters. getfile only admits names ending
			                // in .apk, so every name here is at least four characters long.
			                char char_f = fileList.get(i).getName().charAt( 0 );
			                char char_m = fileList.get(i).getName().charAt( 1 );
			                char char_t = fileList.get(i).getName().charAt( 2 );
			                
			                if ((char_f == 'i') && (char_m == '3') && (char_t == 'D')) {
				                Log.d(LOG_TAG,"CURR_FMT_VERSION: "+fileList.get(i).getName());
				                
				                // The chosen name is stored so that onInstall can write it to the
				                // install log.
				                SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
						        SharedPreferences.Editor editor = settings.edit();
						        editor.remove("CURR_FMT_VERSION");
						        editor.putString("CURR_FMT_VERSION", fileList.get(i).getName());
						        editor.commit();
						        
						        //SEARCH LOCAL PACKAGENAME 
						    	
						    	Cursor c = helper_log_version.getLatestInstall();
						    	// With an empty result from getLatestInstall, the APK is installed
						    	// without comparing versions.
						    	if (c.getCount()>0) {
						    		if (c.moveToLast()) {
						    			c.moveToFirst();
						    			
						    			do
						    			{
						                	// The loop body never reads the cursor, so these steps
						                	// repeat once per returned row.
						                	if (isPackageInstalled(package_name,context)) {                	
						                		getInfoPackageInstalled(package_name,context);
						                		String VersionNameInstalled = getVersionNameInstalled(package_name,context);
						                		// APK_VERSION holds the server's apk_version saved
						                		// by API_FMT_VERSION. It is compared as text with
						                		// the installed versionName.
						                		String VersionAPK = APK_VERSION();

						                		Toast.makeText(context, "VersionNameInstalled : "+VersionNameInstalled+" || VersionAPK : "+VersionAPK, Toast.LENGTH_SHORT).show();							                		
						                		Log.d(LOG_TAG,"VersionNameInstalled = "+VersionNameInstalled);
						                		Log.d(LOG_TAG,"VersionAPK = "+VersionAPK);
						                			
							                	if (VersionNameInstalled.equals(VersionAPK)) {
							                		Toast.makeText(context, fileList.get(i).getName()+" | Application running latest apk. ", Toast.LENGTH_LONG).show();							                		
							                	} else {										                		
							                		// The APK is looked up under the path field from the
							                		// setting table, not under the folder that getfile
							                		// listed.
							                		String usbfilename = path+fileList.get(i).getName();	
							                		
							                		File file = new File(usbfilename);
							                			
							                		if(file.exists()){
							                			// The length is compared as text with apk_size. A
							                			// 1048576-byte file matches only an apk_size of
							                			// exactly 1048576; any other form such as 1.0 fails,
							                			// and status 2 is reported.
							                			long bytes = file.length();
							                			String usb_file_size = String.valueOf(bytes);
							                			// A size mismatch means the APK is not fully copied yet
								                		if (usb_file_size.equals(apk_size)) {
								                 			ExecutePackageManager(usbfilename, package_name, apk_size);
								                		} else {
								                			//REPORTING
								                			Toast.makeText(context, "File .apk still downloading.", Toast.LENGTH_SHORT).show();
											                // Status 2 is sent along with the full expected
											                // path.
											                FMT_INSTALLATION_STATUS install_status = new FMT_INSTALLATION_STATUS();
															install_status.execute(new String[] { usbfilename, "2" });
								                		}
							                		} else {
							                			//REPORTING
							                			Toast.makeText(context, "File .apk not exist.", Toast.LENGTH_SHORT).show();
											                
											            // Status 3 means the APK is missing under path.
											            FMT_INSTALLATION_STATUS install_status = new FMT_INSTALLATION_STATUS();
														install_status.execute(new String[] { usbfilename, "3" });
							                		}
							                	}
							                	
							                	//CHECK APPLICATION IN RUNNING
							                	if (isAppRunning(context, package_name) == false) {
							                		// Relaunches the app when no process with its
							                		// package name is running, whether or not an update
							                		// was attempted.
							                		onOpenApplication();
							                	}
						                	} else {
							                	// The package is not installed, so it is installed
							                	// straight away. ExecutePackageManager shows its own
							                	// toast if the file is missing.
							                	String usbfilename = path+fileList.get(i).getName();								                
							                	ExecutePackageManager(usbfilename, package_name, apk_size);
						                	}
						    			} while(c.moveToNext());
						    		}
						    	} else {
						    		String usbfilename = path+fileList.get(i).getName();								                
						    		ExecutePackageManager(usbfilename, package_name, apk_size);
						    	}
						    	c.close();
			                }
			    		}
			    	} else {
			    		
			    		// With no matching APK, the stored current version is reset to an empty
			    		// string.
			    		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			            SharedPreferences.Editor editor = settings.edit();
			            editor.putString("CURR_FMT_VERSION", "");
			        	editor.commit();
			    		
			        	Toast.makeText(context, "No APK File exist.", Toast.LENGTH_LONG).show();	
			    	}	
	    	
    }
    
    /**
     * A NameNotFoundException from getPackageInfo is the only way this returns false.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        boolean found = true;

        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }
    
    public String getVersionNameInstalled(String packagename, Context context) {
    	// Returned when the package lookup fails.
    	String versionName = "ERROR";
    	
    	PackageManager pm = context.getPackageManager();
    	try {
    	    pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
    	    PackageInfo packageInfo = context.getPackageManager().getPackageInfo( packagename, 0 );
    	    versionName = packageInfo.versionName;
            
    	} catch (PackageManager.NameNotFoundException e) {
    	    Toast.makeText(context,"Error : getInfoPackageInstalled", Toast.LENGTH_SHORT).show();
    	}
    	return versionName;
    }
    
    /**
     * Only probes the package. It shows an error toast when the package is not found and returns
     * nothing.
     */
    public void getInfoPackageInstalled(String packagename, Context context) {

    	PackageManager pm = context.getPackageManager();
    	try {
    	    pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            
    	} catch (PackageManager.NameNotFoundException e) {
    	    Toast.makeText(context,"Error : getInfoPackageInstalled", Toast.LENGTH_SHORT).show();
    	}
    }
    
    /**
     * Finds the folder named Folder that contains Filelist and returns its path with a trailing
     * slash. The search order is: children of the external storage parent, a recursive scan below
     * that parent, children of /storage/, a fixed USB mount, and finally Folder under external
     * storage. That last fallback has no trailing slash and is returned even if it does not exist.
     * For example, if external storage is /storage/emulated/0 and
     * /storage/emulated/0/FMTv3/settings.json exists, the first scan returns
     * /storage/emulated/0/FMTv3/.
     */
    public String  GetFolderPath(String Folder, String Filelist) {
			
		String Actual_Folder = null;
		// ----- Use built-in method to get secondary storage locations. This may
		// or may not work on all clients
		File ext = Environment.getExternalStorageDirectory();
		File mountDir = ext.getParentFile();

		// ----- Get list of directories in top level of mount
		Actual_Folder = scanForFolder(mountDir, Folder, Filelist);

		if (Actual_Folder == null) {
			// ----- No folder found? Let's dig a little deeper for it.
			Actual_Folder = deepScanForFolder(mountDir, Folder, Filelist);
		}
		if (Actual_Folder == null) {
			// ----- Still no folder? Let's try finding where storage
			// directories are kept
			File storage = new File("/storage/");
			Actual_Folder = scanForFolder(storage, Folder, Filelist);
		}

		if (Actual_Folder == null) {
			// This fixed path is accepted if it is a directory, without checking for Filelist
			// inside it.
			if (new File("/mnt/usb_storage/USB_DISK1/udisk0/FMTv3").isDirectory()) {
				 Actual_Folder = "/mnt/usb_storage/USB_DISK1/udisk0/FMTv3/";
			}
		}
		
		if (Actual_Folder == null) {
			// ----- Last fallback: the folder on the primary external storage
			Actual_Folder = ext.getAbsolutePath() + "/"+Folder;
		}
		
		return Actual_Folder;
	}
    
    

	// ----- Use scanForFolder to scan for folder or file
	public String scanForFolder(File folder, String scanFolder, String Filelist) {
		// ----- Default return value to null. If folder found, then return it.
		String returnFolder = null;
		// The name exclusions apply to the folder passed in, not to its children. A child named
		// asec is skipped when deepScanForFolder hands it to this method, but the recursive pass
		// there still descends into it.
		String dir = folder.getName();
		// ----- Check to ensure folder, not a file and not an "asec" folder which
		// can cause crashing
		if (folder.isDirectory() && !dir.equals("asec") && !dir.equals("secure") && !dir.equals("obb") && !dir.equals("shell")) {
			// ----- Get a listing of the files and folder in the directory
			File[] folders = folder.listFiles();
			if (folders != null && folders.length > 0) {
				for (File f : folders) {
					if (f.isDirectory()) { // ----- Only need to scan directories, ignoring files
						Log.d(LOG_TAG, "Scan inside... " + f.getAbsolutePath());
						// Tests child/scanFolder/Filelist. For child /storage/sdcard1 it checks
						// /storage/sdcard1/FMTv3/settings.json, and the first child in listFiles
						// order that has the file wins.
						File t = new File(f.getAbsolutePath() + "/" + scanFolder, Filelist);
						Log.d(LOG_TAG, "Test... " + t.getAbsolutePath());
						if (t.isFile()) {
							Log.d(LOG_TAG, "Found... " + t.getAbsolutePath());
							// ----- We ignore any further scans of folders
							returnFolder = f.getAbsolutePath() + "/" + scanFolder + "/";
							break;
						}
					}

				}
			}
		}
		return returnFolder;
	}

	// ----- Use recursive deep scanning for folder
	public String deepScanForFolder(File folder, String scanFolder, String Filelist) {
		// First checks every direct subfolder with scanForFolder, so a match two levels down is
		// preferred to deeper ones. Then it recurses depth-first into each subfolder in listing
		// order, returning null when nothing is found.
		String returnFolder = null;
		if (folder.isDirectory()) {
			// ----- Get a listing of the files and folder in the directory
			File[] folders = folder.listFiles();
			if (folders != null) {
				// ----- Scan the immediate folder for folders first before doing
				// recursive scanning.
				for (File f : folders) {
					if (f.isDirectory()) { // ----- Only need to scan directories, ignoring files
						Log.d(LOG_TAG, "Deep Scan inside... " + f.getAbsolutePath());
						returnFolder = scanForFolder(f, scanFolder, Filelist);
						if (returnFolder != null)
							return returnFolder;
					}

				}
				// ----- If we got here, then the immediate folder doesn't contain the
				// folder.
				// ----- Start the recursive scanning
				if (returnFolder == null) {
					for (File f : folders) {
						Log.d(LOG_TAG, "DeepEr Scan inside... " + f.getAbsolutePath());
						if (f.isDirectory()) {
							// Each recursion repeats the one-level scan at the next depth, so
							// within a branch a match nearer the top is found first.
							returnFolder = deepScanForFolder(f, scanFolder, Filelist);
							if (returnFolder != null)
								break;
						}

					}
				}
			}
		}
		return returnFolder;
	}
    
	/**
	 * Linear search over all installed applications, stopping at the first package name that
	 * matches exactly.
	 */
	public boolean isPackageExisted(String targetPackage){
	    PackageManager pm=context.getPackageManager();
	    List<ApplicationInfo> packages = pm.getInstalledApplications(0);
	    
	    boolean isExisted = false;
	    
	    for (ApplicationInfo packageInfo : packages) {
	        if(packageInfo.packageName.equals(targetPackage))
	        {
	        	isExisted = true;
	        	break;
	        }
	    }
	    return isExisted;
	}
	    
	/**
	 * Reads the whole file in 1024-char chunks with the platform default charset and keeps the
	 * line breaks. Returns an empty string when the path is not a regular file; IOExceptions
	 * propagate to the caller.
	 */
	public static String loadFileAsString(String filePath)
	        throws java.io.IOException{
	    String data ="";
	    
	    File textFile = new File(filePath);
	    if ( textFile.isFile() ) {
	        StringBuffer fileData = new StringBuffer(1000);
	        BufferedReader reader = new BufferedReader(new FileReader(filePath));
	    
	        char[] buf = new char[1024];
	        int numRead=0;
	        while((numRead=reader.read(buf)) != -1){
	            String readData = String.valueOf(buf, 0, numRead);
	            fileData.append(readData);
	        }
	        reader.close();
	    
	        data =  fileData.toString();
	    }
	    return data;
	}
	
	public String getLanMacAddress() {
	    String Eth_Address = "";
	    try {
	        // The sysfs file holds the eth0 address followed by a newline.
	        Eth_Address = loadFileAsString("/sys/class/net/eth0/address");
	        if ((Eth_Address !="null") && (Eth_Address.length() > 0))  {
	            // Keeps 17 characters, the length of six two-digit hex groups joined by colons.
	            // This drops the trailing newline and uppercases the hex letters.
	            Eth_Address =  Eth_Address.toUpperCase().substring(0,17);
	        } else {
	            Eth_Address = "";
	        }
	        
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return Eth_Address;
	}    
	    
	// Function to Get Wi-Fi MAC Address
	public String getWifiMacAddress(Context activity ) {
	    WifiManager wifiMan = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
	    WifiInfo wifiInf = wifiMan.getConnectionInfo();
	    
	    return wifiInf.getMacAddress();
	    
	}
	
	/**
	 * Returns wifi/eth when an Ethernet address is available, otherwise the Wi-Fi address alone.
	 */
	public String getAllMacAddresses(Context activity) {
		String MAC = "";
		String eth_mac_address = getLanMacAddress();
		// When non-empty, the Ethernet address is read a second time to build the joined string.
		if ((eth_mac_address != null) && !eth_mac_address.equals("null") && !eth_mac_address.equals("")) {
			MAC = getWifiMacAddress(activity)+"/"+getLanMacAddress();
		} else {
			MAC = getWifiMacAddress(activity);
		}
		return MAC;
	}
	
	/**
	 * Uses the package_name field, not the packagename argument, to choose between a reinstall and
	 * a fresh install. An existing package is uninstalled, then installed from usbfilename and
	 * launched; otherwise it is only installed and launched. Both branches need the APK file to
	 * exist.
	 */
	public void ExecutePackageManager(String usbfilename, String packagename, String size) {
		File root;
		if (isPackageExisted(package_name)) {				    
	    	 
	         root = new File(usbfilename);
	         
	         if(root.exists()){
	             // onUninstall and onInstall call run() directly on their Thread objects, so each
	             // finishes on the calling thread before the next step starts.
	             onUninstall(package_name);
	             onInstall(package_name, usbfilename, size);
	             onOpenApplication();
	         } else {
	             Toast.makeText(context, "Service : File not exists.", Toast.LENGTH_SHORT).show();
	         }
	      } else {
	         // Package Not Installed
	          root = new File(usbfilename);
	          if(root.exists()){
	              onInstall(package_name, usbfilename, size);
	              onOpenApplication();
	          } else {
	              Toast.makeText(context, "Service : File not exists.", Toast.LENGTH_SHORT).show();
	          }
	      }
	}
	
	public void onUninstall(final String packagename) {
	 
	     new Thread() {
	          public void run() {
	               Process su = null;
	               try {
	            	   // Starts a root shell and feeds it commands on stdin. The exit line makes
	            	   // the shell end so that waitFor returns.
	            	   su = Runtime.getRuntime().exec("su");
	            	   
	            	   // shellQuote keeps spaces or quotes in the package name from being split
	            	   // into separate shell words.
	            	   String cmd = "pm uninstall "+shellQuote(packagename) +"\n"; 
	        		   su.getOutputStream().write(cmd.getBytes());
	        		   
	        		   String exit = "exit\n";
	        		   su.getOutputStream().write(exit.getBytes());
	        		   su.getOutputStream().flush();
	            	   
	               	   su.waitFor();
	               	   
	               	Toast.makeText(context, "Uninstall in progress!!!", Toast.LENGTH_SHORT).show();
	            	
	               } catch (Exception e) {
	                   e.printStackTrace();              
	               } finally {
	                   if (su != null) {
	                       su.destroy();
	                   }
	               } // finally 
	            
	      }
	 }.run(); 
	}
	
	/**
	 * Runs pm install through su on the calling thread and reports status 1 when the package is
	 * present afterwards. It then appends a row to the install log; exceptions from the shell are
	 * caught, so the log row is written either way.
	 */
	public void onInstall(final String package_name, final String usbfilename, final String size) {
		 
	     new Thread() {
	          public void run() {
	               Process su = null;
	               try {
					   su = Runtime.getRuntime().exec("su");
	            	   String cmd = "pm install "+shellQuote(usbfilename) +"\n"; 
	        		   su.getOutputStream().write(cmd.getBytes());
	        		   String exit = "exit\n"; 
	        		   su.getOutputStream().write(exit.getBytes());
	        		   su.getOutputStream().flush();
	        		   su.waitFor();
	        		   
	        		   Toast.makeText(context, "Install in progress!!!", Toast.LENGTH_SHORT).show();
	        		   
	        		   // Checks only that the package exists after the install, not which version
	        		   // it has.
	        		   if (isPackageInstalled(package_name,context)) {	        			   
	        			    FMT_INSTALLATION_STATUS install_status = new FMT_INSTALLATION_STATUS();
							install_status.execute(new String[] { usbfilename, "1" });
	        		   }
	        		   
					   
	               } catch (Exception e) {
	                   e.printStackTrace();              
	               } finally {
	                   if (su != null) {
	                       su.destroy();
	                   }
	               } // finally 
	            
	      }
	 }.run();
	     
	     DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	 	 Date date = new Date();		 	          
	 	 // The timestamp uses the yyyy-MM-dd HH:mm:ss pattern. It is stored with the saved
	 	 // CURR_FMT_VERSION, the ids and the expected size in helper_log_version, the same helper
	 	 // whose getLatestInstall result steers GET_CURR_FMT_VERSION.
	 	 helper_log_version.insert( dateFormat.format(date), CURR_FMT_VERSION(),  fmt_id, android_id, size);
	}
	
	
	private static String shellQuote(String arg) {
		// Wraps arg in single quotes and turns each embedded quote into '\'' (close, escaped
		// quote, reopen), so a'b becomes 'a'\''b'.
		return "'" + arg.replace("'", "'\\''") + "'";
	}
	
	public void onOpenApplication() {
		 
		PackageManager pm = context.getPackageManager();
        // When this is null, because the package has no launcher activity or is not installed,
        // nothing is started.
        Intent launchIntent = pm.getLaunchIntentForPackage(package_name);
        if (launchIntent != null)
        	context.startActivity(launchIntent);
	}
	
	/**
	 * Each getter here returns an empty string when its key has never been stored.
	 */
	public String RUNNING_FMT_VERSION() {
	 	SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    return settings.getString("RUNNING_FMT_VERSION", "");
	}
	
	public String CURR_FMT_VERSION() {
	 	SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    return settings.getString("CURR_FMT_VERSION", "");
	}
	
	public String API_FMT_VERSION() {
	 	SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    return settings.getString("API_FMT_VERSION", "");
	}
	
	public String APK_VERSION() {
	 	SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	 	return settings.getString("APK_VERSION", "");
	}
	
	public String SERVICE_TIMER() {
	 	SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	 	return settings.getString("SERVICE_TIMER", "");
	}
	
	/**
	 * Matches by process name, so it finds a process named exactly after the package, which is the
	 * default for an app's main process. A process running under any other name is not counted.
	 */
	public static boolean isAppRunning(final Context context, final String packageName) {
		
	    final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
	    if (procInfos != null)
	    {
	        for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
	            if (processInfo.processName.equals(packageName)) {
	            	return true;
	            }

	        }
	    }	    
	    
	    return false;
	} 
	
	/**
	 * Reports an install state to the status endpoint. arg[0] is the APK path and arg[1] the code
	 * used in this class: 1 installed, 2 size mismatch, 3 file missing. The result is 1 when the
	 * request completes and -1 on any Throwable; the response body is never read.
	 */
	private class FMT_INSTALLATION_STATUS extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg) {
			String macAddresses = getAllMacAddresses(context);
			String  status = null;
			
			String apk_file_name = arg[0];
			status = arg[1];
						
			try {
				// Sets the default proxy to the library's NO_HOST marker, so this client sends
				// without a proxy.
				HttpHost proxy = new HttpHost(ConnRouteParams.NO_HOST); 
				HttpClient httpclient = new DefaultHttpClient(); 
				httpclient.getParams().setParameter(ConnRouteParams.DEFAULT_PROXY, proxy); 
				// All values travel in the query string of a POST with no body, and only the file
				// name and client code are URL-encoded.
				HttpPost httppost_status = new HttpPost( "http://api.example/apk/status.php?country_code="+country_code+"&android_id="+android_id+"&mac_address="+macAddresses+"&apk_file_name="+URLEncoder.encode(apk_file_name,"UTF-8")+"&status="+status+"&client_code="+URLEncoder.encode(client_code,"UTF-8"));
				httpclient.execute(httppost_status);
				status = "1";
				
			} catch (Throwable t) {
				status = "-1";
				Log.e(LOG_TAG,"doInBackground-Error:"+t.getMessage(),t);
				
			}			
			return status;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result.equals("1")) {
			} else {
				Log.d(LOG_TAG,"Error FMT_INSTALLATION_STATUS");
			}

		}
	}
	
	/**
	 * Asks the version endpoint for the latest APK. The result is 1 when an entry was stored, 0
	 * for an empty array, and -1 on any network, HTTP or JSON error, including a missing field in
	 * the first entry.
	 */
	private class API_FMT_VERSION extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			
			String status = null;
			
			try {
				HttpHost proxy = new HttpHost(ConnRouteParams.NO_HOST); 
				HttpClient httpclient = new DefaultHttpClient(); 
				httpclient.getParams().setParameter(ConnRouteParams.DEFAULT_PROXY, proxy); 
				// The query begins with status=1 right after the resource string, so that string
				// must end with ? or & to form a valid URL.
				HttpPost httppost = new HttpPost(context.getResources().getString(R.string.API_APK_VERSION)+ "status=1&country_code="+country_code+"&client_code="+URLEncoder.encode(client_code,"UTF-8"));

				ResponseHandler<String> responseHandler = new BasicResponseHandler(); 
				// BasicResponseHandler throws for status codes of 300 and above, which lands in
				// the catch and gives -1.
				String responseBody = httpclient.execute(httppost, responseHandler);					
				JSONArray StatusJSONArray = new JSONArray(responseBody);
				
				Log.d(LOG_TAG,responseBody);
				
				if (StatusJSONArray.length() > 0) {
					// Only the first entry is used
					for (int i = 0; i < StatusJSONArray.length(); i++) {
						
						// Each of the nine fields is read with getString, which throws
						// JSONException when a key is missing.
						JSONObject StatusObj = StatusJSONArray.getJSONObject(i);					
						
						String id = StatusObj.getString("id");
						String apk_name = StatusObj.getString("apk_name");
						String apk_version = StatusObj.getString("apk_version");
						String apk_size_mb = StatusObj.getString("apk_size");
						String apk_filename = StatusObj.getString("apk_filename");
						String apk_file_path = StatusObj.getString("apk_file_path");
						String apk_status = StatusObj.getString("status");
						String remark = StatusObj.getString("remark");
						String date_create = StatusObj.getString("date_create");
												
						//Clear Old Table 
						helper_version.Delete();
						
						//Insert into Local Table 
						helper_version.insert(id, apk_name, apk_version, apk_size_mb, apk_filename, apk_file_path, apk_status, remark, date_create);
						// The delete-then-insert leaves a single row in the version table.
						// apk_size is updated here as well, so GET_CURR_FMT_VERSION compares
						// against the new size without reloading.
						apk_size = apk_size_mb;
						
						status = "1";
						
						SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		                SharedPreferences.Editor editor = settings.edit();
		                // API_FMT_VERSION is the file name getfile looks for, and APK_VERSION is
		                // the version compared with the installed one.
		                editor.remove("API_FMT_VERSION");
		                editor.remove("APK_VERSION");
		                editor.putString("API_FMT_VERSION", apk_filename);
		                editor.putString("APK_VERSION", apk_version);
		                editor.commit();
						
						break;

					}


				} else {
					status = "0";
				}
				
			} catch (Throwable t) {
				status = "-1";
				Log.e(LOG_TAG,"doInBackground-Error:"+t.getMessage(),t);
				
			}
			return status;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// onPostExecute runs on the main thread, so GET_CURR_FMT_VERSION, its toasts and its
			// root commands run there too, after the preferences above have been committed.
			if (result.equals("1")) {	
				//PROCESS EXECUTE PACKAGE MANAGER
				GET_CURR_FMT_VERSION();
			} else {
				
				Log.d(LOG_TAG,"Error API_FMT_VERSION");
			}

		}
	}
	
}
