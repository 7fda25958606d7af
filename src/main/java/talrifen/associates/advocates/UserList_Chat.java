/*
 * Shows a list of chat users fetched from a remote service, lets the user search messages, and
 * opens the chat screen for a tapped row. onCreate wires the views, creates one instance of each
 * background task, then starts the full load and the counter request. The full load replaces
 * UserList_array and builds a new adapter over it. A refresh, started by the
 * "com.discussboard.msg" broadcast while the activity is resumed or by onStart after a finished
 * load, overwrites entries of the same list in place. A search swaps in Search_array under a
 * different adapter, and the isSearch flag tells item clicks and the back key which list is shown.
 */
package talrifen.associates.advocates;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.utils.GetDataFromSVC;
import com.utils.MyAsync;
import com.utils.MyIntent;
import com.utils.MySession;
import com.utils.OB;
import com.utils.ToastMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserList_Chat extends AppCompatActivity {
    /**
     * Rows of the user list, each keyed by UID, Counter, UserName, Name and ImagePath. A full load
     * assigns a fresh list here, while a refresh overwrites entries in place so the adapter built
     * by setUser keeps seeing them.
     */
    ArrayList<HashMap<String, String>> UserList_array = new ArrayList<>();
    /**
     * Result rows of the last search, holding only UID, Message and UserName; onPostExecute of
     * SearchAsyncTask replaces the whole list.
     */
    ArrayList<HashMap<String, String>> Search_array = new ArrayList<>();

    TextView txtTitle;
    ListView listView;
    User_List_Chat_Adapter user_list_chat_adapter;
    int poss = 0;
    LinearLayout laySearchGo;
    EditText edSearch;
    /**
     * Search text captured by checkSearch on the UI thread and read later by SearchAsyncTask in
     * the background.
     */
    String sSearch = "";
    /**
     * True only while search results are in the list view; it picks the list that item clicks
     * index and whether back leaves search or closes the screen.
     */
    boolean isSearch = false;
    /**
     * Set after each full load or refresh finishes and consumed by onStart, so a later restart of
     * the activity triggers one refresh.
     */
    boolean isRefresh = false;
    /**
     * The task fields always hold an instance once onCreate has set them, so the call methods and
     * onDestroy can call isCancelled and cancel without null checks.
     */
    GetDataAsyncTask getDataAsyncTask;
    RefreshAsyncTask refreshAsyncTask;
    SearchAsyncTask searchAsyncTask;
    CounterAsync counterAsync;

    /**
     * Registered in onResume and unregistered in onPause, so broadcasts refresh the list only
     * while the activity is in the foreground.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            callGetRefresh();
        }
    };

    /**
     * Each key is both the JSON field name read from the service reply and the key of the row
     * maps.
     */
    public static final String
            Key_UID = "UID",
            Key_UserName = "UserName",
            Key_Name = "Name",
            Key_ImagePath = "ImagePath",
            Key_Counter = "Counter",
            Key_Message = "Message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_list__chat);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        listView = (ListView) findViewById(R.id.listView);
        laySearchGo = (LinearLayout) findViewById(R.id.laySearchGo);
        edSearch = (EditText) findViewById(R.id.edSearch);
        TempData.Activity_Array.add(UserList_Chat.this);
        // Created before callCount runs, because callCount checks and cancels the current instance
        // first.
        counterAsync = new CounterAsync();

        // The selected map is the very object held in the list, so the put calls below also change
        // that list entry. Search rows lack Counter, Name and ImagePath, so they are filled here,
        // with Name copied from UserName.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isSearch) {
                    TempData.selectedMap = Search_array.get(position);
                    TempData.selectedMap.put(Key_Counter, "");
                    TempData.selectedMap.put(Key_Name, Search_array.get(position).get(Key_UserName));
                    TempData.selectedMap.put(Key_ImagePath, "");
                    Log.e("Data", "-" + TempData.selectedMap.toString());
                } else {
                    TempData.selectedMap = UserList_array.get(position);
                    TempData.selectedMap.put(Key_Message, "");
                    Log.e("Data", "-" + TempData.selectedMap.toString());
                }
                MyIntent.Goto(UserList_Chat.this, Internal_Chat.class);
            }
        });

        // These must exist before callGetData below, which calls isCancelled on getDataAsyncTask.
        searchAsyncTask = new SearchAsyncTask();
        getDataAsyncTask = new GetDataAsyncTask();
        refreshAsyncTask = new RefreshAsyncTask();
        callGetData();

        laySearchGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkSearch();
            }
        });
        edSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done and Search editor actions start a search; returning true consumes
                // the action, and other actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE) {
                    checkSearch();
                    return true;
                }
                return false;
            }
        });

        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field, by typing or by the setText("") in onBackPressed, leaves
                // search mode and rebuilds the adapter over the full user list.
                if (edSearch.getText().toString().equals("")) {
                    isSearch = false;
                    setUser();
                }
            }
        });
        callCount();
    }

    /**
     * The window token comes from the focused view; when nothing has focus, a new View built on
     * the activity is used so the call still gets a view.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Reads the field and hides the keyboard first; empty text starts no request and instead shows
     * an error on the field and focuses it.
     */
    public void checkSearch() {
        sSearch = edSearch.getText().toString();
        hideKeyboard(this);
        if (!sSearch.equals("")) {
            callSearch();
        } else {
            edSearch.setError("Please enter your search text");
            edSearch.requestFocus();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        MenuData.GetMenu(UserList_Chat.this);
        // isRefresh becomes true only when a load or refresh finishes, so this refreshes the list
        // when the activity starts again after that, for example on return from the chat screen.
        if (isRefresh) {
            isRefresh = false;
            callGetRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!getDataAsyncTask.isCancelled()) {
            getDataAsyncTask.cancel(true);
        }
        dismissLoadDialog();
        if (!refreshAsyncTask.isCancelled()) {
            refreshAsyncTask.cancel(true);
        }
        if (!searchAsyncTask.isCancelled()) {
            searchAsyncTask.cancel(true);
        }
    }

    /**
     * The dialog belongs to the current GetDataAsyncTask and is null until that task's
     * onPreExecute has run, so both checks are needed.
     */
    private void dismissLoadDialog() {
        if (getDataAsyncTask.proggressDialog != null && getDataAsyncTask.proggressDialog.isShowing()) {
            getDataAsyncTask.proggressDialog.dismiss();
        }
    }

    /**
     * A new task is made for each run because an AsyncTask instance can be executed only once; the
     * old one is cancelled and its dialog dismissed so two loads never show dialogs at once.
     */
    public void callGetData() {
        if (!getDataAsyncTask.isCancelled()) {
            getDataAsyncTask.cancel(true);
        }
        dismissLoadDialog();
        getDataAsyncTask = new GetDataAsyncTask();
        getDataAsyncTask.execute();
    }

    /**
     * Same cancel-then-recreate rule as callGetData, without a dialog to dismiss.
     */
    public void callGetRefresh() {
        if (!refreshAsyncTask.isCancelled()) {
            refreshAsyncTask.cancel(true);
        }
        refreshAsyncTask = new RefreshAsyncTask();
        refreshAsyncTask.execute();
    }

    public void callSearch() {
        if (!searchAsyncTask.isCancelled()) {
            searchAsyncTask.cancel(true);
        }
        searchAsyncTask = new SearchAsyncTask();
        searchAsyncTask.execute();
    }

    /**
     * A new adapter is built each time so it binds to whatever list object UserList_array holds
     * now, which changes after every full load.
     */
    public void setUser() {
        user_list_chat_adapter = new User_List_Chat_Adapter(UserList_Chat.this, UserList_array);
        user_list_chat_adapter.notifyDataSetChanged();
        listView.setAdapter(user_list_chat_adapter);
    }

    @Override
    public void onBackPressed() {
        // When MenuData.isBack() returns false the press is ignored. In search mode back clears
        // the search and shows the user list again instead of closing the screen.
        if (MenuData.isBack()) {
            if (isSearch) {
                isSearch = false;
                edSearch.setText("");
                setUser();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(broadcastReceiver, new IntentFilter("com.discussboard.msg"));
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Full reload: onPreExecute shows a dialog and empties the view, doInBackground sends the
     * session UID to the service and parses the reply, and onPostExecute builds the adapter. A
     * reply that is not JSON, or has no ECOUNT array, leaves an empty list. An item missing any of
     * the five keys throws, which stops parsing and keeps only the items before it.
     */
    private class GetDataAsyncTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            proggressDialog = new ProgressDialog(UserList_Chat.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();
            listView.setAdapter(null);
            // A fresh list is assigned rather than the old one cleared, so the adapter still shown
            // keeps its own rows until setUser replaces it.
            UserList_array = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            List para = new ArrayList<>();
            para.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), "Uid")));
            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", para.toString(),
                    "storeA_GetChatUser");
            Log.e("ChatUser Result", " " + Result);

            try {
                JSONObject job = new JSONObject(Result);
                if (job.has("ECOUNT")) {
                    JSONArray jarr = job.getJSONArray("ECOUNT");
                    for (int i = 0; i < jarr.length(); i++) {
                        JSONObject jasonobj = jarr.getJSONObject(i);

                        HashMap<String, String> map = new HashMap<>();
                        map.put(Key_UID, jasonobj.getString(Key_UID));
                        map.put(Key_Counter, jasonobj.getString(Key_Counter));
                        map.put(Key_UserName, jasonobj.getString(Key_UserName));
                        map.put(Key_Name, jasonobj.getString(Key_Name));
                        map.put(Key_ImagePath, jasonobj.getString(Key_ImagePath));
                        UserList_array.add(map);
                    }
                }
            } catch (JSONException e) {
                Log.e("Error", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                proggressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            isRefresh = true;
            setUser();
        }
    }

    /**
     * Fetches the same user list as GetDataAsyncTask but adds or removes nothing. Each fetched row
     * whose UID is already shown and whose content differs replaces that entry at its index. For
     * example, a shown row with UID 5 and Counter "0" is replaced by a fetched row with UID 5 and
     * Counter "2", while a fetched UID not in the list is ignored.
     */
    private class RefreshAsyncTask extends AsyncTask<Void, Void, Void> {
        String Result = "";
        ArrayList<HashMap<String, String>> Temp_array = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Temp_array = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            List para = new ArrayList<>();
            para.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), "Uid")));
            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", para.toString(),
                    "storeA_GetChatUser");
            Log.e("ChatUser Result", " " + Result);

            try {
                JSONObject job = new JSONObject(Result);
                if (job.has("ECOUNT")) {
                    JSONArray jarr = job.getJSONArray("ECOUNT");
                    for (int i = 0; i < jarr.length(); i++) {
                        JSONObject jasonobj = jarr.getJSONObject(i);

                        HashMap<String, String> map = new HashMap<>();
                        map.put(Key_UID, jasonobj.getString(Key_UID));
                        map.put(Key_Counter, jasonobj.getString(Key_Counter));
                        map.put(Key_UserName, jasonobj.getString(Key_UserName));
                        map.put(Key_Name, jasonobj.getString(Key_Name));
                        map.put(Key_ImagePath, jasonobj.getString(Key_ImagePath));
                        Temp_array.add(map);
                    }
                }
            } catch (JSONException e) {
                Log.e("Error", e.toString());
            }

            // Replace changed entries of the shown list by UID
            for (int i = 0; i < Temp_array.size(); i++) {
                HashMap<String, String> mapTemp = Temp_array.get(i);
                for (int j = 0; j < UserList_array.size(); j++) {
                    HashMap<String, String> map = UserList_array.get(j);
                    // The UID values come from getString, so neither side is null here.
                    if (mapTemp.get(Key_UID).equals(map.get(Key_UID))) {
                        if (!mapTemp.equals(map)) {
                            UserList_array.set(j, mapTemp);
                        }
                        // Stops at the first row with the same UID, so only one entry per fetched
                        // UID can be replaced.
                        break;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Works only because setUser's adapter holds the same list that was changed in place
            // above.
            user_list_chat_adapter.notifyDataSetChanged();
            isRefresh = true;
        }
    }

    /**
     * Sends the session UID and the captured search text to the search service and parses rows
     * with UID, Message and UserName from its ECOUNT array.
     */
    private class SearchAsyncTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;
        String Result = "";
        ArrayList<HashMap<String, String>> mResults;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            proggressDialog = new ProgressDialog(UserList_Chat.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();
            mResults = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            List para = new ArrayList<>();
            para.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), "Uid")));
            para.add(OB.SetData("SearchText", sSearch));
            Log.e("InterChat Para", " " + para.toString());
            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", para.toString(),
                    "storeInternalChatSearch");
            Log.e("InterChat Result", " " + Result);

            try {
                JSONObject job = new JSONObject(Result);
                if (job.has("ECOUNT")) {
                    JSONArray jarr = job.getJSONArray("ECOUNT");
                    for (int i = 0; i < jarr.length(); i++) {
                        JSONObject jasonobj = jarr.getJSONObject(i);

                        HashMap<String, String> map = new HashMap<>();
                        map.put(Key_UID, jasonobj.getString(Key_UID));
                        map.put(Key_Message, jasonobj.getString(Key_Message));
                        map.put(Key_UserName, jasonobj.getString(Key_UserName));
                        mResults.add(map);
                    }
                }
            } catch (JSONException e) {
                Log.e("Error", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Search_array = mResults;
            try {
                proggressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Results show under their own adapter in search mode; an empty result shows a toast
            // and falls back to the full user list.
            if (Search_array.size() > 0) {
                isSearch = true;
                Search_Message_List_Adapter adapter = new Search_Message_List_Adapter(UserList_Chat.this, Search_array);
                adapter.notifyDataSetChanged();
                listView.setAdapter(adapter);
            } else {
                isSearch = false;
                ToastMsg.mToastMsg(getApplicationContext(), "No Data Found.", 1);
                setUser();
            }
        }
    }

    public void callCount() {
        if (!counterAsync.isCancelled()) {
            counterAsync.cancel(true);
        }
        counterAsync = new CounterAsync();
        MyAsync.callAsync(counterAsync);
    }

    /**
     * Sends the session UID with Type "InternalChatCount" to the notification service and only
     * logs the reply. onPostExecute stores a count of "0" for that type whether or not the request
     * succeeded, because doInBackground catches every exception and still returns.
     */
    public class CounterAsync extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void doInBackground(Void... args) {
            try {
                List para = new ArrayList<>();
                para.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), "Uid")));
                para.add(OB.SetData("Type", "InternalChatCount"));
                Log.e("Count Para", "-" + para.toString());
                String result = GetDataFromSVC.GetData(getApplicationContext(), "ED",
                        para.toString(), "storeA_GetNotificationUserWise");
                Log.e("Count Result", "-" + result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            MySession.setCount(getApplicationContext(), "0", "InternalChatCount");
        }
    }
}
