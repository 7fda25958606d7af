/*
 * Shows the list of blog posts fetched from the server and handles the share, PDF download and
 * delete actions that Blog_List_Adapter calls back into by row position. onStart loads the list on
 * first start and again after returning from the add screen. DataAsync fills the shared DataArray
 * in the background, binds a new adapter over it, and then starts CounterAsync, which resets the
 * stored blog count. A delete removes the row locally and sends the removal through DeleteAsync,
 * using the id saved in sBID. Each task type is held in one field and replaced with a fresh
 * instance before every run, and onDestroy cancels all three.
 */
package talrifen.associates.advocates;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.utils.GetDataFromSVC;
import com.utils.GetDetails;
import com.utils.MyAsync;
import com.utils.MyIntent;
import com.utils.MySession;
import com.utils.OB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Blog_Activity extends AppCompatActivity {

    /**
     * Each key is both the JSON field name read from the server response and the map key used in
     * DataArray rows, and Blog_List_Adapter reads rows through the same constants, so renaming one
     * changes both ends.
     */
    public static final String Key_BlogId = "BlogId";
    public static final String Key_Name = "Name";
    public static final String Key_Detail = "Detail";
    public static final String Key_ShortDetail = "ShortDetail";
    public static final String Key_ImagePath = "ImagePath";
    public static final String Key_PdfPath = "PdfPath";
    public static final String Key_ShareLink = "ShareLink";

    /**
     * Created in onCreate so onDestroy and the call* methods can test them with isCancelled even
     * before any run has started.
     */
    DataAsync dataAsync;
    DeleteAsync deleteAsync;
    CounterAsync counterAsync;

    ListView listView;
    FloatingActionButton btnAdd;
    Blog_List_Adapter blog_list_adapter;
    Permission p_addBlog;


    /**
     * One map per blog post, keyed by the Key_ constants; replaced with a new list at the start of
     * each load, and row positions from the adapter index into it.
     */
    ArrayList<HashMap<String, String>> DataArray = new ArrayList<>();

    /**
     * Starts true so the first onStart loads data; set again before opening the add screen so the
     * list reloads on return, while opening a post's details leaves it false and keeps the current
     * list.
     */
    boolean isRefresh=true;

    @Override
    public void onStart() {
        super.onStart();
        if (isRefresh) {
            this.isRefresh = false;
            callData();
        }
        // Runs on every start, whether or not a reload happened.
        MenuData.GetMenu(Blog_Activity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blog_activity);
        // Registers this activity in a shared list held by TempData.
        TempData.Activity_Array.add(Blog_Activity.this);

        dataAsync = new DataAsync();
        counterAsync = new CounterAsync();
        deleteAsync = new DeleteAsync();

        listView = (ListView) findViewById(R.id.listView);
        btnAdd = (FloatingActionButton) findViewById(R.id.btnAdd);
        // Hidden until the permission check below grants add rights.
        btnAdd.setVisibility(View.GONE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The chosen row's map is handed to the details screen through shared static state
                // rather than intent extras.
                TempData.selectedMap = DataArray.get(position);
                MyIntent.Goto(Blog_Activity.this, BlogDetails.class);
            }
        });
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isRefresh=true;
                MyIntent.Goto(Blog_Activity.this, BlogAdd.class);
            }
        });

        p_addBlog = new Permission();
        // The same Permission object is passed to every adapter built in DataAsync, which reads
        // its IsDelete flag to show or hide the delete icon.
        p_addBlog = Permission.check(getApplicationContext(), Permission.p_addblog);
        if(p_addBlog.IsAdd){
            btnAdd.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed first because a ProgressDialog still showing when its activity
        // is destroyed leaks its window.
        if (dataAsync.pd != null && dataAsync.pd.isShowing()) {
            dataAsync.pd.dismiss();
        }
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        if (!counterAsync.isCancelled()) {
            counterAsync.cancel(true);
        }
        if (!deleteAsync.isCancelled()) {
            deleteAsync.cancel(true);
        }
    }

    /**
     * An AsyncTask instance can run only once, so any previous task is cancelled and a new
     * instance is created for each call; callDeleteAsync and callCount follow the same pattern.
     */
    public void callData() {
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    public void callDeleteAsync() {
        if (!deleteAsync.isCancelled()) {
            deleteAsync.cancel(true);
        }
        deleteAsync = new DeleteAsync();
        MyAsync.callAsync(deleteAsync);
    }

    public void callCount() {
        if (!counterAsync.isCancelled()) {
            counterAsync.cancel(true);
        }
        counterAsync = new CounterAsync();
        MyAsync.callAsync(counterAsync);
    }

    @Override
    public void onBackPressed() {
        // Back navigation happens only when MenuData.isBack() returns true; otherwise the press is
        // swallowed.
        if (MenuData.isBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Id of the post chosen for deletion; set before the confirmation dialog opens and read by
     * DeleteAsync on its worker thread.
     */
    String sBID = "";

    public void callDelete(final int poss) {

        // Prefixing with "" turns a missing id into the text "null" rather than a null reference.
        sBID = "" + DataArray.get(poss).get(Key_BlogId);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure do you want to delete?");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                // The row is removed and the list redrawn without waiting for the server;
                // DeleteAsync only logs the reply, so the list shows the removal whatever the
                // reply is.
                DataArray.remove(poss);
                callDeleteAsync();
                blog_list_adapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();


    }

    public void callShare(final int pos) {
        // A JSON null arrives as the text "null" and a missing field was stored as "", so both
        // cases skip sharing and nothing happens.
        String link = "" + DataArray.get(pos).get(Key_ShareLink);
        if (!link.equals("") && !link.equals("null")) {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            emailIntent.putExtra(Intent.EXTRA_TEXT, link);
            // resolveActivity returns null when no installed app accepts a plain-text send, so a
            // toast is shown instead of the chooser.
            if (emailIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(emailIntent, "Share using"));
            } else {
                Toast.makeText(getApplicationContext(), "No app found on your phone which can perform this action", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void callDownload(final int pos) {

        String dPath = DataArray.get(pos).get(Key_PdfPath);
        // The file URL is handed to PdfView_Activity through its static sFileURL field, built as
        // the server base followed by the row's PdfPath.
        PdfView_Activity.sFileURL = "" + com.utils.URLString.server("https://www.lawoffice.example") + dPath;
        // Only spaces are percent-encoded, e.g. a PdfPath of "docs/Case Notes.pdf" becomes
        // "docs/Case%20Notes.pdf".
        PdfView_Activity.sFileURL = PdfView_Activity.sFileURL.replaceAll(" ", "%20");
        MyIntent.Goto(Blog_Activity.this, PdfView_Activity.class);
    }


    /**
     * Loads the blog list: onPreExecute shows a non-cancelable progress dialog and swaps in an
     * empty DataArray, doInBackground parses the response into it, and onPostExecute binds a new
     * adapter and starts the count request.
     */
    private class DataAsync extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd;
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Blog_Activity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            // The empty list is created on the UI thread before the worker starts filling it; the
            // adapter from the previous load keeps its old list until onPostExecute replaces the
            // adapter.
            DataArray = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {

                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", "", "storeA_GetBlog");
                Log.e("Blog Result", "-" + Result);
                try {
                    JSONObject json = new JSONObject(Result);
                    // Rows are read only from the "ECOUNT" array; a response without it, or one
                    // that is not valid JSON, leaves the list empty.
                    if (json.has("ECOUNT")) {
                        JSONArray jsonArray = json.getJSONArray("ECOUNT");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonobjData = jsonArray.getJSONObject(i);
                            HashMap<String, String> map_data = new HashMap<>();

                            Log.e("jsonobjData", "=" + jsonobjData.toString());

                            // getString throws if any of these six fields is absent; the handler
                            // below catches it, which ends the loop and keeps the rows already
                            // added.
                            map_data.put(Key_BlogId, jsonobjData.getString(Key_BlogId));
                            map_data.put(Key_Name, jsonobjData.getString(Key_Name));
                            map_data.put(Key_Detail, jsonobjData.getString(Key_Detail));
                            map_data.put(Key_ShortDetail, jsonobjData.getString(Key_ShortDetail));
                            map_data.put(Key_ImagePath, jsonobjData.getString(Key_ImagePath));
                            map_data.put(Key_PdfPath, jsonobjData.getString(Key_PdfPath));

                            // ShareLink alone is optional: a missing field is stored as an empty
                            // string, so callShare does nothing for that row.
                            try {
                                map_data.put(Key_ShareLink, jsonobjData.getString(Key_ShareLink));
                            } catch (JSONException e) {
                                map_data.put(Key_ShareLink, "");
                            }
                            DataArray.add(map_data);
                        }

                    }
                } catch (Exception e) {
                    Log.e("Error", e.toString());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // A new adapter is built on each load because DataArray now refers to a different list
            // than the one the old adapter holds.
            blog_list_adapter = new Blog_List_Adapter(Blog_Activity.this, DataArray, p_addBlog);
            blog_list_adapter.notifyDataSetChanged();
            listView.setAdapter(blog_list_adapter);

            // The count request is chained here so it starts only after a load has finished.
            callCount();
        }
    }

    /**
     * Sends a delete for the post id in sBID, together with the logged-in user id and a device
     * identifier; the reply is only logged and onPostExecute does nothing.
     */
    public class DeleteAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {

                List para = new ArrayList<>();
                para.add(OB.SetData("UID", MySession.getLogin(Blog_Activity.this.getApplicationContext(), "Uid")));
                para.add(OB.SetData("BlogId", sBID));
                // The device is identified as "Android_" followed by its Android id.
                para.add(OB.SetData("SystemId", "Android_" + GetDetails.getAndroidId(getApplicationContext())));

                Log.e("Delete Para", "-" + para.toString());
                // The parameter list is sent as its toString form.
                String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", para.toString(), "storeA_DeleteBlog");
                Log.e("Delete Result", "-" + Result);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }

    /**
     * Requests the user's notifications of type "blog", logs the reply, and then clears the
     * locally stored blog count.
     */
    public class CounterAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {

                List para = new ArrayList<>();
                para.add(OB.SetData("UID", MySession.getLogin(Blog_Activity.this.getApplicationContext(), "Uid")));
                para.add(OB.SetData("Type", "blog"));

                Log.e("Count Para", "-" + para.toString());
                String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", para.toString(), "storeA_GetNotificationUserWise");
                Log.e("Count Result", "-" + Result);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs whenever doInBackground returns, including after a caught exception, so the
            // stored BlogCount becomes "0" even when the request failed; a cancelled task skips
            // this step.
            MySession.setCount(getApplicationContext(), "0", "BlogCount");

        }
    }


}
