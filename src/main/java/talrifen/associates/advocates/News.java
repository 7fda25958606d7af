/*
 * Activity that loads news entries from a remote service in a background task and lists them in a
 * ListView, from which the user opens a detail screen or downloads an entry's PDF. callData
 * cancels any earlier task and starts a new DataAsync through MyAsync. That task adds one map per
 * entry to DataArray, keyed by the Key_ constants, and onPostExecute attaches a News_List_Adapter
 * over that list. A tapped row's map is stored in TempData.selectedMap before NewsDetails opens,
 * and the adapter's download icon calls back into callDownload with the row position.
 */
package talrifen.associates.advocates;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.utils.GetDataFromSVC;
import com.utils.MyAsync;
import com.utils.MyIntent;
import com.utils.ToastMsg;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class News extends AppCompatActivity {
    /**
     * Rows in display order; the background task appends to it and both the adapter and the click
     * listener index into it by position.
     */
    ArrayList<HashMap<String, String>> DataArray = new ArrayList<>();
    ListView listView;
    DataAsync dataAsync;

    /**
     * Each key is both the JSON field read from a service entry and the map key that NewsDetails
     * and News_List_Adapter read back.
     */
    public final static String Key_Title = "Title";
    public final static String Key_Detail = "Detail";
    public final static String Key_PdfPath = "PdfPath";
    public final static String Key_ShortDetail = "ShortDetail";
    public final static String Key_ImagePath = "ImagePath";


    @Override
    public void onStart() {
        super.onStart();
        MenuData.GetMenu(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news);

        TempData.Activity_Array.add(News.this);

        TempData.Activity_Array.add(News.this);
        // A placeholder task, so that callData and onDestroy always have a non-null task to check;
        // callData cancels it and replaces it before anything runs.
        dataAsync = new DataAsync();

        listView = findViewById(R.id.listView);

        callData();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The position indexes DataArray directly, because the adapter shows DataArray in
                // the same order.
                TempData.selectedMap = DataArray.get(position);

                MyIntent.Goto(News.this, NewsDetails.class);
            }
        });

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the load from delivering results to a destroyed activity; a cancelled
        // task runs onCancelled instead of onPostExecute.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        // The dialog is dismissed here as well because onCancelled is only posted to the main
        // thread after this method returns.
        if (dataAsync.pd != null && dataAsync.pd.isShowing()) {
            dataAsync.pd.dismiss();
        }
    }

    public void callData() {
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }


    /**
     * pd is created in onPreExecute and dismissed in onPostExecute or onCancelled; failed is set
     * by either catch block and read in onPostExecute.
     */
    private class DataAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";
        ProgressDialog pd;
        boolean failed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pd = new ProgressDialog(News.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }


        @Override
        protected Void doInBackground(Void... params) {
            try {
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", "", "storeA_GetProfile");
                Log.e("News Result", "-" + Result);
                // Parsing
                try {
                    JSONObject jo = new JSONObject(Result);
                    // Without an ECOUNT key no rows are added and failed stays false, so the list
                    // is empty and no toast appears.
                    if (jo.has("ECOUNT")) {
                        JSONArray array = jo.getJSONArray("ECOUNT");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            // getString throws when a field is missing, which ends the loop; rows
                            // added earlier stay, so if entry 2 lacks PdfPath, entries 0 and 1 are
                            // shown along with the error toast. A JSON null arrives as the string
                            // "null", which the adapter and detail screen treat as empty.
                            map.put(Key_Title, obj.getString(Key_Title));
                            map.put(Key_Detail, obj.getString(Key_Detail));
                            map.put(Key_ShortDetail, obj.getString(Key_ShortDetail));
                            map.put(Key_ImagePath, obj.getString(Key_ImagePath));
                            map.put(Key_PdfPath, obj.getString(Key_PdfPath));

                            DataArray.add(map);
                        }
                    }
                } catch (Exception e) {
                    // This catch covers parse errors; the outer one covers errors thrown by
                    // GetData.
                    failed = true;
                    Log.e("Error", e.toString());
                }
            } catch (Exception e) {
                failed = true;
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onCancelled(Void result) {
            if (pd != null && pd.isShowing())
                pd.dismiss();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismiss the progress dialog
            if (pd.isShowing())
                pd.dismiss();
            // The toast does not stop the list from being shown, so any rows parsed before the
            // failure still appear.
            if (failed)
                ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong", 1);
            // Each load builds a new adapter over the same DataArray, and setAdapter makes the
            // list redraw from it.
            News_List_Adapter adapter = new News_List_Adapter(News.this, DataArray);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation goes ahead only when MenuData.isBack() returns true; otherwise the press
        // is ignored.
        if (MenuData.isBack()) {
            super.onBackPressed();
        }
    }

    public void callDownload(int position) {
        // The position comes from News_List_Adapter, so it indexes the same DataArray the row was
        // drawn from.
        HashMap<String, String> map = DataArray.get(position);

        String sPath = "";
        sPath = "" + map.get("PdfPath");
        // The stored path is relative and gets the server base prefixed; spaces become %20, so
        // "docs/A B.pdf" turns into the base followed by "docs/A%20B.pdf".
        sPath = com.utils.URLString.server("https://www.lawoffice.example") + sPath;
        sPath = sPath.replaceAll(" ", "%20");

        Log.e("Download", "My: " + sPath);

        //start downloading
        DownloadManager downloadmanager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(sPath);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // DownloadManager runs the download as a system job and shows a notification during it and
        // after it completes.
        Long reference = downloadmanager.enqueue(request);

        ToastMsg.mToastMsg(getApplicationContext(), "Downloading Start...", 1);

    }
}
