/*
 * Activity that lists every row of the log.db install history in a ListView. onCreate and onResume
 * each start a GetFMTLogVersion task, whose background step only returns the status "1". Its
 * onPostExecute runs on the UI thread: it reads all rows through Helper_VersionLog and copies each
 * into a Collection_Log in a new Log_Adapter backed by the shared log_model list. It then attaches
 * the adapter and the click listener. Log_Adapter fills recycled row views through LogRowHolder,
 * and a tap stores the chosen entry in current_log_model.
 */
package com.zentanor.logversion;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zentanor.application_manager.R;
import com.zentanor.helper.Helper_VersionLog;
import com.zentanor.model.Collection_Log;

import java.util.ArrayList;
import java.util.List;

public class CLog extends Activity {
    private static final String LOG_TAG = "FMT-APP-MANAGER";
    public static final String PREFS_NAME = "MyPrefsFile";
    /**
     * Set when the activity object is built, so the adapter and inflater use this activity as
     * their Context.
     */
    Context context = this;
    static ProgressDialog progressDialog;
    static Boolean network_status=false;
    Helper_VersionLog helper_log_version;
    ListView listview;

    /**
     * Every Log_Adapter wraps this same list, so clear() on a new adapter empties it; that is why
     * each reload starts fresh instead of appending duplicates.
     */
    public List<Collection_Log> log_model = new ArrayList<Collection_Log>();
    public ArrayAdapter<Collection_Log> adapter_log_model = null;
    public Collection_Log current_log_model = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log);
        // Keeps the display on while this screen is in front.
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Log.d(LOG_TAG,"FMT-APP-MANAGER");

        // Opened once here and closed in onDestroy; each load reuses it.
        helper_log_version = new Helper_VersionLog(context);
        listview = (ListView) findViewById(R.id.listview);
        // On first launch onResume follows onCreate, so the list loads twice, and the second load
        // rebuilds the same rows.
        GetFMTLogVersion t = new GetFMTLogVersion();
        t.execute();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        GetFMTLogVersion t = new GetFMTLogVersion();
        t.execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Counts a network as available whenever an active one is reported, without checking that
        // it is connected.
        return activeNetworkInfo != null;
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        helper_log_version.close();
        this.finish();
    }
    /**
     * Caches the six TextViews of one row_log view so a recycled row is filled without repeating
     * findViewById.
     */
    class LogRowHolder{
        View row = null;
        private TextView txt_row_id = null;
        private TextView txt_row_fmt_id = null;
        private TextView txt_row_last_install = null;
        private TextView txt_row_version = null;
        private TextView txt_row_android_id = null;
        private TextView txt_row_size = null;

        LogRowHolder(View row){
            this.row = row;
            txt_row_id = (TextView) row.findViewById(R.id.txt_row_id);
            txt_row_fmt_id = (TextView) row.findViewById(R.id.txt_row_fmt_id);
            txt_row_last_install = (TextView) row.findViewById(R.id.txt_row_last_install);
            txt_row_version = (TextView) row.findViewById(R.id.txt_row_version);
            txt_row_android_id = (TextView) row.findViewById(R.id.txt_row_android_id);
            txt_row_size = (TextView) row.findViewById(R.id.txt_row_size);
        }

        void populateFrom(Collection_Log r){
            txt_row_id.setText(r.getrowid());
            txt_row_fmt_id.setText(r.getfmt_id());
            txt_row_last_install.setText(r.getlast_install());
            txt_row_version.setText(r.getversion());
            txt_row_android_id.setText(r.getandroid_id());
            txt_row_size.setText(r.getsize());
        }
    }

    class Log_Adapter extends ArrayAdapter<Collection_Log> {
        Log_Adapter() {
            super(context, R.layout.row_log, log_model);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CLog.LogRowHolder holder = null;
            View row = convertView;
            // A null convertView means there is no view to reuse, so a row is inflated and its
            // holder stored as the tag; otherwise the holder comes back from the tag.
            if (row == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(R.layout.row_log, parent, false);
                holder = new CLog.LogRowHolder(row);
                row.setTag(holder);
            } else {
                holder = (CLog.LogRowHolder) row.getTag();
            }

            holder.populateFrom(log_model.get(position));
            return (row);
        }
    }

    private AdapterView.OnItemClickListener onListClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Each load also overwrites this field, leaving it at the last row read until a tap.
            current_log_model = log_model.get(position);
        }
    };
    private class GetFMTLogVersion extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute(){
            super.onPreExecute();

        }
        @Override
        protected String doInBackground(final String... args){
            // The status string gates onPostExecute: only "1" makes it read the database, and the
            // body here only logs and sets that value.
            String status = "0";
            try {
                Log.d(LOG_TAG,"run()");
                status = "1";
            } catch (Throwable t) {
                status = "0";
                Log.e(LOG_TAG, "GetAll-doInBackground-Error:"+t.getMessage(), t);
            }

            return status;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try{
                if(result.equals("1")) {
                    Cursor c = helper_log_version.getAll();
                    Log.d(LOG_TAG,"TOTAL E2="+c.getCount());
                    adapter_log_model = new Log_Adapter();
                    adapter_log_model.clear();
                    if (c.getCount() > 0) {
                        // moveToLast is true only for a non-empty cursor; reading then starts from
                        // the first row, and moveToNext ends the loop after the last row.
                        if (c.moveToLast()) {
                            c.moveToFirst();
                            do {
                                current_log_model = new Collection_Log();
                                // A NULL column makes getString return null, so toString throws;
                                // the catch below logs it, and the adapter is not attached for
                                // that load.
                                current_log_model.setrowid(helper_log_version.getId(c).toString());
                                current_log_model.setfmt_id(helper_log_version.getfmt_id(c).toString());
                                current_log_model.setlast_install(helper_log_version.getlastinstall(c).toString());
                                current_log_model.setversion(helper_log_version.getversion(c).toString());
                                current_log_model.setandroid_id(helper_log_version.getandroid_id(c).toString());
                                current_log_model.setsize(helper_log_version.getapk_size_mb(c).toString());
                                adapter_log_model.add(current_log_model);
                            } while (c.moveToNext());
                        }
                    }else{
                        Log.d(LOG_TAG,"Sorry, there are currently no Message to display.");
                    }
                    Log.d(LOG_TAG,"Finish Refresh() E2");
                    c.close();
                }else{
                    Log.d(LOG_TAG,"Please Try Again.");
                }
                // Setting the adapter
                listview.setAdapter(adapter_log_model);
                listview.setOnItemClickListener(onListClick);
            }catch (Throwable t){
                Log.e(LOG_TAG, "GetAll-onPostExecute-Error:"+t.getMessage(), t);
            }
        }
    }
}
