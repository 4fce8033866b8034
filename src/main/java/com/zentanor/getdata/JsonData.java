/*
 * Finds a settings.json file under device storage, reads host, api_path, fmt_code and client_code
 * from it, and saves them with the device's Android ID into the setting_service database.
 * GetSettingJsonData asks GetFolderPath for the folder. GetFolderPath tries scanForFolder one
 * level below the parent of external storage, then the recursive deepScanForFolder from the same
 * place, then scanForFolder under /storage/. If all three fail it returns a folder name under
 * external storage without checking that it exists. The folder and the file name go to
 * Directory.readFileAsString, and the parsed fields replace whatever row the settings table held.
 */
package com.zentanor.getdata;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.zentanor.directory.Directory;
import com.zentanor.helper.Helper_SettingService;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonData {
    private static final String LOG_TAG = "JSON-DATA";

    Context context;
    String ANDROID_ID="";
    public JsonData(Context c){
        this.context = c;
        // Read once per instance, so every settings row this object writes carries this value.
        ANDROID_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    public void GetSettingJsonData(){
        Helper_SettingService helper_setting = new Helper_SettingService(this.context);

        //read setting details

        String dir = this.GetFolderPath("FMTv3","settings.json");
        Toast.makeText(this.context,"dir : "+dir,Toast.LENGTH_SHORT).show();
        Directory fl = new Directory(this.context);
        String json = "";
        json = fl.readFileAsString(dir,"settings.json");

        try {
            String host = "";
            String api_path = "";
            String fmt_code = "";
            String client_code = "";

            // A malformed document or a missing key throws here, before Delete runs, so on failure
            // the stored settings row stays in place.
            JSONObject parentObject = new JSONObject(json);
            host = parentObject.getString("host");
            api_path = parentObject.getString("api_path");
            fmt_code = parentObject.getString("fmt_code");
            client_code = parentObject.getString("client_code");
            // For example, host "h", api_path "api" and fmt_code "7" give
            // "h/api/dataV3.php?fmt=7".
            String api_url = host + "/" + api_path + "/dataV3.php?fmt="+fmt_code;
            Log.d(LOG_TAG,"api_url : "+api_url);
            Toast.makeText(this.context,"api_url : "+api_url,Toast.LENGTH_SHORT).show();
            // Clearing first leaves only the new row, which matters because
            // Helper_SettingService.getAll reads just one row.
            helper_setting.Delete();
            helper_setting.insert(fmt_code, ANDROID_ID, "com.i3display.fmt",  api_url,dir,client_code);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String GetFolderPath(String folder,String file){
        File extp = Environment.getExternalStorageDirectory();
        File parent = extp.getParentFile();
        String res = scanForFolder(parent,folder,file);
        if(res==null){
            res = this.deepScanForFolder(parent,folder,file);
        }
        if(res==null){
            res = scanForFolder(new File("/storage/"),folder,file);
        }
        if(res==null){
            res = extp.getAbsolutePath()+"/"+folder;
        }
        return res;
    }

    /**
     * Checks each immediate subdirectory i of dir for a file i/scanFolder/file and returns
     * "i/scanFolder/", with a trailing slash, on the first hit, else null. Non-directories and
     * directories named asec, secure, obb or shell are not searched.
     */
    public String scanForFolder(File dir,String scanFolder,String file){
        String res = null;
        String name = dir.getName();
        if(!dir.isDirectory() || "asec".equals(name) || "secure".equals(name) || "obb".equals(name) || "shell".equals(name))return null;
        File[] list = dir.listFiles();
        if(list!=null && list.length>0) {
            for (File i : list) {
                if (i.isDirectory()) {
                    Log.d(LOG_TAG, "Scan inside... " + i.getAbsolutePath());
                    File pathx = new File(i.getAbsolutePath()+"/"+scanFolder,file);
                    Log.d(LOG_TAG, "Test... " + pathx.getAbsolutePath());
                    if(pathx.isFile()){
                        Log.d(LOG_TAG, "Found... " + pathx.getAbsolutePath());
                        return i.getAbsolutePath()+"/"+scanFolder+"/";
                    }
                }
            }
        }
        return res;
    }

    /**
     * Searches in two passes. The first runs scanForFolder on every child directory, which tests
     * two levels below dir. Only then does it recurse into each child in list order, returning the
     * first path found. The name skip list lives in scanForFolder, so this method still descends
     * into those directories.
     */
    public String deepScanForFolder(File dir,String scanFolder,String file){
        String res = null;
        if(!dir.isDirectory())return null;
        File[] list = dir.listFiles();
        if(list!=null){
            for(File i : list){
                if(i.isDirectory()){
                    Log.d(LOG_TAG,"Deep Scan inside... "+i.getAbsolutePath());
                    res = scanForFolder(i,scanFolder,file);
                    if(res!=null)return res;
                }
            }
            if(res==null){
                for(File i : list){
                    Log.d(LOG_TAG,"DeepEr Scan inside... "+i.getAbsolutePath());
                    if(i.isDirectory()){
                        res = deepScanForFolder(i,scanFolder,file);
                        if(res!=null)return res;
                    }
                }
            }
        }
        return res;
    }

}
