/*
 * Shows a paged chat conversation, lets the user post and delete messages, and then asks the
 * server for the chat notification count. Each network call runs in an AsyncTask held in a field;
 * the call methods cancel the previous task and start a new one, since an AsyncTask instance runs
 * only once. Scrolling to the top fetches the next page, which goes in front of ChatList_array,
 * and the adapter is rebuilt after every load. A broadcast received while the screen is resumed
 * resets paging and reloads from page one without a progress dialog. After each load the
 * notification count is requested and the stored chat count is set to "0".
 */
package talrifen.associates.advocates;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.utils.GetDataFromSVC;
import com.utils.GetDataFromUrl;
import com.utils.MyAsync;
import com.utils.MySession;
import com.utils.OB;
import com.utils.ToastMsg;
import com.utils.URLString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class chat extends AppCompatActivity {

    public static final String Key_PostDate = "PostDate";
    public static final String Key_UID = "UID";
    public static final String Key_Username = "Username";
    public static final String Key_ChId = "ChId";
    public static final String Key_RowNo = "RowNo";
    public static final String Key_ChatMessage = "ChatMessage";
    public static final String Key_LastTime = "LastTime";
    public static final String Key_RoleName = "RoleName";

    TextView txtTitle;
    ImageView imgSend;
    ListView listView;
    EditText edMsg;

    String s = "";

    GetDataAsyncTask getDataAsyncTask;
    SendAsyncTask sendAsyncTask;
    DeleteAsyncTask deleteAsyncTask;
    CounterAsync counterAsync;

    Chat_List_Adapter chat_list_adapter;

    /**
     * Message text captured on the send click; SendAsyncTask reads it in the background for both
     * the post and the notification.
     */
    String strMsg = "";
    /**
     * Id of the message to delete, set by callDelete before the delete task starts.
     */
    String ChId = "";
    /**
     * Loaded rows in display order. Each page load replaces this with a new list, which is why the
     * adapter is rebuilt after every load.
     */
    ArrayList<HashMap<String, String>> ChatList_array = new ArrayList<>();

    /**
     * Index of the row being deleted; DeleteAsyncTask removes this index only when the server
     * reports success and the row there still has the deleted ChId.
     */
    int poss = 0;

    /**
     * True while a page load runs and for one second after it, so the scroll listener cannot start
     * repeated loads while the list still sits at the top.
     */
    boolean isLoad = true;

    @Override
    public void onStart() {
        super.onStart();
        MenuData.GetMenu(chat.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        listView = (ListView) findViewById(R.id.listView);
        edMsg = (EditText) findViewById(R.id.edMsg);
        imgSend = (ImageView) findViewById(R.id.imgSend);

        TempData.Activity_Array.add(chat.this);


        // Empty text shows an error on the field instead of sending; only non-empty text is copied
        // to strMsg before the send task starts.
        imgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!edMsg.getText().toString().equals("")) {
                    strMsg = edMsg.getText().toString();
                    callSend();
                } else {
                    edMsg.setError("Please Enter Your Message");
                    edMsg.requestFocus();
                }
            }
        });


        // These tasks are never executed themselves; they exist so onDestroy and the call methods
        // can test and cancel a field before any real task has run.
        getDataAsyncTask = new GetDataAsyncTask();
        sendAsyncTask = new SendAsyncTask();
        deleteAsyncTask = new DeleteAsyncTask();
        counterAsync = new CounterAsync();

        // The first load shows a progress dialog, and its onPreExecute moves page from 0 to 1.
        isShow = true;
        callGetData();


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.e("firstVisibleItem",  "-" + firstVisibleItem);

                // Reaching the top of the list loads the next (older) page
                if (ChatList_array.size() != 0) {
                    // isEmpty true means the last page came back with no rows, so no further pages
                    // are requested; isLoad blocks a second load while one is running.
                    if (isLoad == false && isEmpty == false && firstVisibleItem == 0) {
                        isShow = true;
                        callGetData();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling keeps results from reaching this activity's views after destruction, and
        // cancel(true) also interrupts the background thread. On a task that has already finished,
        // cancel has no effect.
        if (getDataAsyncTask.isCancelled() == false) {
            getDataAsyncTask.cancel(true);
        }
        if (sendAsyncTask.isCancelled() == false) {
            sendAsyncTask.cancel(true);
        }
        if (deleteAsyncTask.isCancelled() == false) {
            deleteAsyncTask.cancel(true);
        }
        if (counterAsync.isCancelled() == false) {
            counterAsync.cancel(true);
        }

    }


    /**
     * Number of the last requested page. It rises in GetDataAsyncTask.onPreExecute, goes back down
     * after a parse failure so the same page is retried, and the broadcast resets it to 0.
     */
    int page = 0;

    /**
     * If the cancelled load notices before its merge step, it leaves ChatList_array untouched and
     * only the new task rebuilds it.
     */
    public void callGetData() {
        if (getDataAsyncTask.isCancelled() == false) {
            getDataAsyncTask.cancel(true);
        }
        getDataAsyncTask = new GetDataAsyncTask();
        getDataAsyncTask.execute();
    }


    public void callSend() {
        if (sendAsyncTask.isCancelled() == false) {
            sendAsyncTask.cancel(true);
        }
        sendAsyncTask = new SendAsyncTask();
        sendAsyncTask.execute();
    }

    /**
     * po must be a valid index into ChatList_array, or get throws before any task starts.
     */
    public void callDelete(int po) {
        poss = po;
        ChId = ChatList_array.get(po).get("ChId");

        if (deleteAsyncTask.isCancelled() == false) {
            deleteAsyncTask.cancel(true);
        }
        deleteAsyncTask = new DeleteAsyncTask();
        deleteAsyncTask.execute();
    }

    /**
     * Back closes the screen only when MenuData.isBack() returns true.
     */
    public void onBackPressed() {
        if (MenuData.isBack()) {
            super.onBackPressed();
        }
    }


    /**
     * Loads one page of up to 100 rows and keeps the previously first row in view afterwards.
     */
    private class GetDataAsyncTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;
        String Result = "";
        /**
         * Row count before this load; onPostExecute uses it to pick the selection.
         */
        int ArraySize = 0;
        /**
         * Set only when parsing failed before any row was read; onPostExecute then rolls page
         * back.
         */
        boolean isFailed = false;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A broadcast reload sets isShow to false, so no dialog is created, and the dismiss
            // calls are guarded accordingly.
            if (isShow) {
                proggressDialog = new ProgressDialog(chat.this);
                proggressDialog.setMessage("Please Wait...");
                proggressDialog.setCanceledOnTouchOutside(false);
                proggressDialog.show();
            }
            // Both values change on the UI thread before the background starts, so the scroll
            // listener sees isLoad and doInBackground sends the new page number.
            isLoad = true;
            page++;
        }

        @Override
        protected void onCancelled() {
            try {
                if (proggressDialog != null) {
                    proggressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // isEmpty starts true and turns false on the first parsed row, so a missing or empty
            // ECOUNT array marks the end of paging.
            isEmpty = true;

            ArrayList<HashMap<String, String>> pageRows = new ArrayList<>();
            ArrayList<HashMap<String, String>> tmpArray = new ArrayList<>();

            // Snapshot of the rows already shown, appended after the new page's rows.
            ArraySize = ChatList_array.size();

            for (int a = 0; a < ChatList_array.size(); a++) {
                tmpArray.add(ChatList_array.get(a));
            }

            List param2 = new ArrayList<>();

            param2.add(OB.SetData("PageNumber", "" + page));
            param2.add(OB.SetData("PageSize", "100"));

            // Rows arrive in an "ECOUNT" array; a missing array leaves the page empty, and
            // unparsable text with no rows lets the same page be requested again.
            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", param2.toString(), "storeA_GetChatMessage");

            Log.e("Chat Result", " " + Result);

            try {
                JSONObject mainObject = new JSONObject(Result);
                if (mainObject.has("ECOUNT")) {
                    JSONArray mainArray = mainObject.getJSONArray("ECOUNT");
                    for (int a = 0; a < mainArray.length(); a++) {
                        JSONObject actObj = mainArray.getJSONObject(a);

                        HashMap<String, String> list = new HashMap<>();
                        list.put(Key_RowNo, actObj.getString(Key_RowNo));
                        list.put(Key_ChId, actObj.getString(Key_ChId));
                        list.put(Key_UID, actObj.getString(Key_UID));
                        list.put(Key_Username, actObj.getString(Key_Username));
                        list.put(Key_ChatMessage, actObj.getString(Key_ChatMessage));
                        list.put(Key_PostDate, actObj.getString(Key_PostDate));
                        list.put(Key_LastTime, actObj.getString(Key_LastTime));
                        list.put(Key_RoleName, actObj.getString(Key_RoleName));

                        pageRows.add(list);

                        isEmpty = false;
                    }
                }
            } catch (JSONException e) {
                Log.e("Error", e.toString());
                // A parse error after at least one row keeps the rows read so far and counts as
                // success.
                if (pageRows.isEmpty()) {
                    isEmpty = false;
                    isFailed = true;
                }
            }

            // A cancelled load returns here without replacing ChatList_array, leaving the list to
            // the task that replaced it.
            if (isCancelled()) {
                return null;
            }

            // Older messages of the new page go before the ones already shown
            ChatList_array = new ArrayList<>();

            for (int a = 0; a < pageRows.size(); a++) {
                ChatList_array.add(pageRows.get(a));
            }

            for (int a = 0; a < tmpArray.size(); a++) {
                ChatList_array.add(tmpArray.get(a));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                if (isShow) {
                    proggressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isFailed) {
                page--;
            }
            // A new adapter is built for every load because ChatList_array is a new object each
            // time; the session's Uid and RoleName are passed along with it.
            chat_list_adapter = new Chat_List_Adapter(chat.this, ChatList_array, MySession.getLogin(getApplicationContext(), "Uid"), MySession.getLogin(getApplicationContext(), "RoleName"));
            chat_list_adapter.notifyDataSetChanged();
            listView.setAdapter(chat_list_adapter);

            // The first load scrolls to the last row. Later loads select the index new size minus
            // old size, which is the first of the old rows. For example, 100 old rows plus 100 new
            // gives size 200 and selection 100, the row that was at the top before.
            if (ArraySize == 0) {
                listView.setSelection(ChatList_array.size() - 1);
            } else {
                listView.setSelection(ChatList_array.size() - ArraySize);
            }

            // isLoad clears one second later, so the list can settle on the new selection before
            // the top-of-list check can fire again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isLoad = false;
                }
            }, 1000);

            // Runs after every load, including failed ones.
            callCount();
        }
    }

    /**
     * Posts strMsg for the session user; the server answers with the stored row, which is appended
     * locally.
     */
    private class SendAsyncTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;
        String Result = "";

        boolean isAdd = false;
        ArrayList<HashMap<String, String>> Added_array = new ArrayList<>();


        @Override
        protected void onPreExecute() {
            proggressDialog = new ProgressDialog(chat.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            List paramData = new ArrayList<>();
            paramData.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), "Uid")));
            paramData.add(OB.SetData("ChatMessage", strMsg));

            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", paramData.toString(), "storeA_AddChatMessage");

            Log.e("Chat Add Result", " " + Result);



            try {
                JSONObject mainObject = new JSONObject(Result);
                if (mainObject.has("ECOUNT")) {
                    JSONArray mainArray = mainObject.getJSONArray("ECOUNT");
                    for (int a = 0; a < mainArray.length(); a++) {
                        JSONObject actObj = mainArray.getJSONObject(a);

                        HashMap<String, String> list = new HashMap<>();
                        list.put(Key_RowNo, actObj.getString(Key_RowNo));
                        list.put(Key_ChId, actObj.getString(Key_ChId));
                        // The add response names the user id field "Uid" rather than "UID"; it is
                        // stored under Key_UID so these rows match the loaded ones.
                        list.put(Key_UID, actObj.getString("Uid"));
                        list.put(Key_Username, actObj.getString(Key_Username));
                        list.put(Key_ChatMessage, actObj.getString(Key_ChatMessage));
                        list.put(Key_PostDate, actObj.getString(Key_PostDate));
                        list.put(Key_LastTime, actObj.getString(Key_LastTime));
                        list.put(Key_RoleName, actObj.getString(Key_RoleName));

                        Added_array.add(list);
                        isAdd = true;
                    }

                }

                if (isAdd) {
                    String Url = MySession.getLogin(getApplicationContext(), "CompanyUrl");
                    if (Url.contains("http") == false && Url.contains("https") == false) {
                        Url = "http://" + Url;
                    }

                    String str = GetDataFromUrl.GetData(URLString.notiFire(Url, strMsg, MySession.getLogin(getApplicationContext(), "Uid")));
                    Log.e("Noti Send", "-" + str);
                }

            } catch (JSONException e) {
                Log.e("Error", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            proggressDialog.dismiss();

            if (isAdd) {
                // New rows go at the end of the list, and the scroll to the last row waits 500 ms
                // so the adapter has refreshed first.
                ChatList_array.addAll(Added_array);
                chat_list_adapter.notifyDataSetChanged();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(ChatList_array.size() - 1);
                    }
                }, 500);

                ToastMsg.mToastMsg(getApplicationContext(), "Message sent Successfully", 1);

                // The field is cleared only on success, so after a failure the same text can be
                // sent again.
                edMsg.setText("");
            }else{
                ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", 1);
            }


        }
    }

    /**
     * Sends ChId to the delete procedure; the whole response text is kept for the success check.
     */
    private class DeleteAsyncTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;
        String Result = "";


        @Override
        protected void onPreExecute() {
            proggressDialog = new ProgressDialog(chat.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            List paramData = new ArrayList<>();
            paramData.add(OB.SetData(Key_ChId, ChId));

            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", paramData.toString(), "storeA_DeleteChatMessage");

            Log.e("Chat Del Result", " " + Result);


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            proggressDialog.dismiss();
            // The server is taken to have succeeded when its response contains "success" in any
            // letter case.
            if (Result.toLowerCase().contains("success") && poss < ChatList_array.size()
                    && ChId.equals(ChatList_array.get(poss).get(Key_ChId))) {
                ChatList_array.remove(poss);
                chat_list_adapter.notifyDataSetChanged();
            }
        }
    }

    public void callCount() {
        if(counterAsync.isCancelled() == false) {
            counterAsync.cancel(true);
        }
        counterAsync = new CounterAsync();
        MyAsync.callAsync(counterAsync);
    }

    public class CounterAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {

                List param2 = new ArrayList<>();
                param2.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), "Uid")));
                param2.add(OB.SetData("Type", "chat"));

                Log.e("Count Para", "-" + param2.toString());

                // The result is only logged; any exception is caught and printed, so onPostExecute
                // always runs.
                String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", param2.toString(), "storeA_GetNotificationUserWise");

                Log.e("Count Result", "-" + Result);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Stored ChatCount becomes "0" after every count call, whatever the server returned.
            MySession.setCount(getApplicationContext(), "0", "ChatCount");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads triggered by the com.discussboard.msg action happen only between onResume and
        // onPause, matching the unregister in onPause.
        registerReceiver(broadcastReceiver, new IntentFilter("com.discussboard.msg"));
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Set when a page came back without rows; it stops scroll-triggered loads until the broadcast
     * resets it.
     */
    boolean isEmpty = false;
    /**
     * Controls whether GetDataAsyncTask shows and dismisses a progress dialog; the broadcast turns
     * it off.
     */
    boolean isShow = true;

    /**
     * Discards all rows and paging state, then reloads from page 1 with no dialog. The emptied
     * list and isLoad keep the scroll listener from starting its own load in between.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                ChatList_array = new ArrayList<>();

                poss = 0;
                isLoad = true;
                page = 0;
                isEmpty = false;
                isShow = false;

                callGetData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
