package talrifen.associates.advocates;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.utils.GetDataFromSVC;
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

/**
 * Lists clients with chat messages, filtered to unread or all. A tap stores the row map in
 * TempData.selectedMap before opening Client_Chat.
 */
public class ClientList_Chat extends AppCompatActivity {
    ListView listView;
    Clients_List_Chat_Adapter clients_list_chat_adapter;
    /**
     * Replaced, not cleared, at the start of each fetch, so the adapter built earlier keeps the
     * old list until a new adapter is set.
     */
    ArrayList<HashMap<String, String>> ChatList_array = new ArrayList<HashMap<String, String>>();
    public static final String Key_ClientId = "ClientId";
    public static final String Key_CName = "CName";
    public static final String Key_Total = "Total";
    GetDataAsyncTask getDataAsyncTask;
    int poss = 0;
    TextView txtTitle, txtAllMessage;
    LinearLayout layAllMessage;
    boolean isShowAll = false;

    CounterAsync counterAsync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_list__chat);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        listView = (ListView) findViewById(R.id.listView);
        layAllMessage = (LinearLayout) findViewById(R.id.layAllMessage);
        txtAllMessage = (TextView) findViewById(R.id.txtAllMessage);

        TempData.Activity_Array.add(ClientList_Chat.this);

        // Created here so callCount has an instance to test and cancel on its first call.
        counterAsync = new CounterAsync();

        layAllMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowAll) {
                    isShowAll = false;
                    txtAllMessage.setText("Tap here to show all messages");
                } else {
                    isShowAll = true;
                    txtAllMessage.setText("Tap here to show unread messages");
                }
                // Toggling refetches. doInBackground reads isShowAll, so the flag must change
                // before this call.
                callGetData();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TempData.selectedMap = ChatList_array.get(i);
                MyIntent.Goto(ClientList_Chat.this, Client_Chat.class);
            }
        });

        // callGetData cancels this instance, which was never executed, then starts a fresh task.
        // getDataAsyncTask is therefore never null.
        getDataAsyncTask = new GetDataAsyncTask();
        callGetData();

        callCount();
    }

    @Override
    public void onStart() {
        super.onStart();
        MenuData.GetMenu(ClientList_Chat.this);
    }

    @Override
    public void onBackPressed() {
        if (MenuData.isBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!getDataAsyncTask.isCancelled()) {
            getDataAsyncTask.cancel(true);
        }
        if (getDataAsyncTask.proggressDialog != null && getDataAsyncTask.proggressDialog.isShowing()) {
            getDataAsyncTask.proggressDialog.dismiss();
        }
    }

    public void callGetData() {
        // A running fetch is cancelled before the next starts. Only the newest task reaches
        // onPostExecute and fills the list.
        if (!getDataAsyncTask.isCancelled()) {
            getDataAsyncTask.cancel(true);
        }
        getDataAsyncTask = new GetDataAsyncTask();
        getDataAsyncTask.execute();
    }

    public void callCount() {
        if (!counterAsync.isCancelled()) {
            counterAsync.cancel(true);
        }
        counterAsync = new CounterAsync();

        MyAsync.callAsync(counterAsync);
    }

    private class GetDataAsyncTask extends AsyncTask<Void, Void, Void> {
        String Result = "";
        ProgressDialog proggressDialog;
        ArrayList<HashMap<String, String>> mChats;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            proggressDialog = new ProgressDialog(ClientList_Chat.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();
            listView.setAdapter(null);
            mChats = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            List para = new ArrayList<OB>();
            // Type "All" while all messages are shown, and empty for unread only.
            if (isShowAll)
                para.add(OB.SetData("Type", "All"));
            else
                para.add(OB.SetData("Type", ""));

            Log.e("Chat Para", " " + para.toString());
            // The parameter list is sent in its toString() form.
            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", para.toString(), "storeA_GetChatSyncMessage");
            Log.e("Chat Result", " " + Result);
            try {
                JSONObject jsonObj = new JSONObject(Result);
                if (jsonObj.has("ECOUNT")) {
                    JSONArray jsonArray = jsonObj.getJSONArray("ECOUNT");
                    for (int loop = 0; loop < jsonArray.length(); loop++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(loop);
                        HashMap<String, String> hashMap = new HashMap<String, String>();

                        hashMap.put(Key_ClientId, jsonObject.getString(Key_ClientId));
                        hashMap.put(Key_CName, jsonObject.getString(Key_CName));
                        hashMap.put(Key_Total, jsonObject.getString(Key_Total));
                        mChats.add(hashMap);
                    }
                }
            } catch (JSONException e) {
                Log.e("Error", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            ChatList_array = mChats;
            // Wrapped so that a dismiss failure still lets the list adapter be set.
            try {
                proggressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            clients_list_chat_adapter = new Clients_List_Chat_Adapter(ClientList_Chat.this, ChatList_array);
            clients_list_chat_adapter.notifyDataSetChanged();
            listView.setAdapter(clients_list_chat_adapter);
        }
    }

    public class CounterAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                List para = new ArrayList<OB>();

                para.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), "Uid")));
                para.add(OB.SetData("Type", "ClientChatCount"));
                Log.e("Count Para", "-" + para.toString());
                // The result is only logged, never parsed.
                String result = GetDataFromSVC.GetData(getApplicationContext(), "ED", para.toString(), "storeA_GetNotificationUserWise");

                Log.e("Count Result", "-" + result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Resets the stored "ClientChatCount" to "0" whatever the result, even when the
            // request threw inside doInBackground.
            MySession.setCount(getApplicationContext(), "0", "ClientChatCount");
        }
    }
}
