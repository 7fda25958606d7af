/*
 * Shows a permission-gated list of follow-up reminders loaded from a remote service, and links out
 * to adding or editing a reminder, a file-number search, a case search and the alternate FollowUp2
 * screen. onStart calls callFollow, whose FollowAsynTask fetches and parses the rows into string
 * maps keyed by the Key_F_ constants, then binds them to the list and shows txtIntro when there
 * are none. After each load, callCount runs CounterAsync, which sends a notification request and
 * then stores "0" as the ReminderCount. FoolowUpArrayList, proggressDialog and isRefresh are
 * shared by the tasks, the click handlers and onStop.
 */
package talrifen.associates.advocates;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.utils.GetDataFromSVC;
import com.utils.MyAsync;
import com.utils.MySession;
import com.utils.OB;
import com.utils.ToastMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowUp extends AppCompatActivity {
    ListView listFollow;
    /**
     * Each load swaps in a new list in onPreExecute and fills it on the background thread, and
     * item clicks read from it by position.
     */
    ArrayList<HashMap<String, String>> FoolowUpArrayList;
    FollowUP_List_Adapter followUP_List_Adapter;
    TextView txtIntro;

    FollowAsynTask followAsynTask;
    /**
     * Each name is both the JSON field read from the service response and the key stored in every
     * row map.
     */
    public static final String Key_F_ID = "Id";
    public static final String Key_F_Client = "Name1";
    public static final String Key_F_Subject = "Subject";
    public static final String Key_F_Message = "Messages";
    public static final String Key_F_FUDate = "FUDate";
    public static final String Key_F_StartDate = "StartDate";
    public static final String Key_F_UserName = "Username";
    public static final String Key_F_RUsername = "RUserName";
    public static final String Key_F_Status = "Status";
    public static final String Key_F_Priority = "Priority";


    CounterAsync counterAsync;

    /**
     * Each FollowAsynTask creates its own dialog, and onStop dismisses it when a load is stopped
     * part way.
     */
    ProgressDialog proggressDialog;

    Permission permissionFollowUp;
    TextView txtTitle;
    ImageView imgAdd;
    EditText edSearch;
    ImageView imgSearch,imgCaseSearch;
    LinearLayout layGoSearch;
    boolean isSearch = false;
    /**
     * Mirrors the search field text through afterTextChanged and is reformatted in place when a
     * search is submitted.
     */
    String s = "";
    LinearLayout laySwitch;

    /**
     * Starts true so the first onStart loads the list.
     */
    boolean isRefresh = true;

    @Override
    public void onStart() {
        super.onStart();
        MenuData.GetMenu(FollowUp.this);
        // The list loads on the first start, after AddReminder was opened from here, and after a
        // stop interrupted a load, because these paths set isRefresh. Other returns to this screen
        // keep the current list.
        if(isRefresh) {
            isRefresh = false;
            callFollow();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.follow_up);


        TempData.Activity_Array.add(FollowUp.this);


        listFollow = findViewById(R.id.listFollowUp);
        txtIntro = findViewById(R.id.txtIntro);
        // A task object must exist before onStart, since callFollow and onStop call methods on
        // both task fields without a null check; these unstarted instances are only cancelled and
        // replaced.
        followAsynTask = new FollowAsynTask();
        counterAsync = new CounterAsync();

        // The IsAdd and IsEdit flags read by the add and item click handlers come from this one
        // check made at creation.
        permissionFollowUp = Permission.check(FollowUp.this, Permission.p_followupmaster);
        txtTitle = findViewById(R.id.txtTitle);
        edSearch = findViewById(R.id.edSearch);
        imgSearch = findViewById(R.id.ImgSearch);
        layGoSearch = findViewById(R.id.layGoSearch);
        laySwitch = findViewById(R.id.laySwitch);
        imgCaseSearch = findViewById(R.id.ImgCaseSearch);

        imgAdd = findViewById(R.id.imgAdd);

        imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permissionFollowUp.IsAdd) {
                    // The TempData flags are set before AddReminder starts, and isRefresh makes
                    // onStart reload the list when this screen comes back.
                    TempData.isEdit = false;
                    TempData.isLegal = false;
                    Intent intentFollow = new Intent(FollowUp.this, AddReminder.class);
                    startActivity(intentFollow);
                    isRefresh = true;
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "You are not authorized", 1);
                }
            }
        });

        listFollow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (permissionFollowUp.IsEdit) {

                    isRefresh = true;
                    TempData.isEdit = true;
                    TempData.isLegal = false;
                    // Position i indexes FoolowUpArrayList directly, and the chosen row map is
                    // handed over through TempData.selectedMap rather than the intent.
                    TempData.selectedMap = FoolowUpArrayList.get(i);
                    Intent intentEdit = new Intent(FollowUp.this, AddReminder.class);
                    startActivity(intentEdit);
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "You are not authorized", 1);
                }
            }
        });

        laySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FollowUp.this, FollowUp2.class);
                startActivity(intent);
                // Finishing with a zero transition replaces this screen with FollowUp2 without
                // animation.
                finish();
                overridePendingTransition(0, 0);
            }
        });


        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the title and the search field with its go button.
                if (isSearch) {
                    isSearch = false;
                    txtTitle.setVisibility(View.VISIBLE);
                    edSearch.setVisibility(View.GONE);
                    imgSearch.setVisibility(View.VISIBLE);
                    layGoSearch.setVisibility(View.GONE);
                } else {
                    isSearch = true;
                    txtTitle.setVisibility(View.GONE);
                    edSearch.setVisibility(View.VISIBLE);
                    imgSearch.setVisibility(View.GONE);
                    layGoSearch.setVisibility(View.VISIBLE);
                }
            }
        });

        layGoSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TempData.permissionSearch.IsView) {
                    if (!edSearch.getText().toString().equals("")) {
                        // The input is upper-cased, stripped of spaces and hyphens, then given a
                        // hyphen after its first character, so "ab 12-3" becomes "AB123" and then
                        // "A-B123"; running this again on "A-B123" gives the same result.
                        s = s.toUpperCase();
                        s = s.replaceAll(" ","");
                        s = s.replaceAll("-","");
                        // Input of only spaces or hyphens is empty after stripping, and
                        // substring(0,1) would throw on it.
                        if (s.isEmpty()) {
                            ToastMsg.mToastMsg(getApplicationContext(), "Please Enter File Name", 1);
                            return;
                        }
                        String s1 = s.substring(0,1);
                        String s2 = s.substring(1,s.length());
                        s = s1+"-"+s2;
                        Intent intent_search = new Intent(getApplicationContext(), Search.class);
                        Bundle b = new Bundle();
                        // Search receives an empty ID and the formatted file number under "NO".
                        b.putString("ID", "");
                        b.putString("NO", s);
                        intent_search.putExtras(b);
                        startActivity(intent_search);
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Enter File Name", 1);
                    }
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "You have no permission for search.", 1);
                }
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
            public void afterTextChanged(Editable s1) {
                s = "" + s1.toString();

                // Once one character is typed the keyboard changes to numeric input, and clearing
                // the field restores text input, so only the first character is entered from the
                // text keyboard.
                if (s.length() == 1) {
                    edSearch.setInputType(InputType.TYPE_CLASS_PHONE);
                    edSearch.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (s.equals("")) {
                    edSearch.setInputType(InputType.TYPE_CLASS_TEXT);
                    edSearch.setRawInputType(InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        imgCaseSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent casesearch = new Intent(getApplicationContext(), CaseSearch.class);
                startActivity(casesearch);
            }
        });
        // Replaces the instance created above; neither is executed here.
        followAsynTask = new FollowAsynTask();
    }

    /**
     * An AsyncTask instance runs only once, so any earlier task is cancelled, interrupting it if
     * it is running, and a new one is executed.
     */
    public void callFollow() {
        if (!followAsynTask.isCancelled()) {
            followAsynTask.cancel(true);
        }
        followAsynTask = new FollowAsynTask();
        followAsynTask.execute();
    }

    /**
     * A load that has not finished is cancelled, so its onPostExecute will not run; isRefresh is
     * set so the next onStart reloads, and the dialog is dismissed here because the task will not
     * dismiss it.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (!followAsynTask.isCancelled()) {
            if (followAsynTask.getStatus() != AsyncTask.Status.FINISHED) {
                isRefresh = true;
                if (proggressDialog != null && proggressDialog.isShowing()) {
                    proggressDialog.dismiss();
                }
            }
            followAsynTask.cancel(true);
        }
        // A pending count request is cancelled as well.
        if (!counterAsync.isCancelled()) {
            counterAsync.cancel(true);
        }
    }

    /**
     * Follows the same cancel-then-replace pattern as callFollow, because a finished task cannot
     * be started again.
     */
    public void callCount() {
        if (!counterAsync.isCancelled()) {
            counterAsync.cancel(true);
        }
        counterAsync = new CounterAsync();
        MyAsync.callAsync(counterAsync);
    }

    /**
     * Sends the user id with type "reminder" to the storeA_GetNotificationUserWise procedure and
     * only logs the reply. Errors are caught, so onPostExecute still stores "0" as ReminderCount
     * unless the task was cancelled.
     */
    public class CounterAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String Result = "";
                List parm = new ArrayList();
                parm.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), "Uid")));
                parm.add(OB.SetData("Type", "reminder"));
                Log.e("Count Para", "-" + parm.toString());
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", parm.toString(), "storeA_GetNotificationUserWise");
                Log.e("Count Result", "-" + Result);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            MySession.setCount(getApplicationContext(), "0", "ReminderCount");
        }
    }

    /**
     * Loads the reminder rows for the logged-in user and role, then binds them to the list on the
     * UI thread.
     */
    private class FollowAsynTask extends AsyncTask<Void, Void, Void> {
        String Result = "";
        ArrayList<HashMap<String, String>> rows;

        @Override
        protected void onPreExecute() {
            proggressDialog = new ProgressDialog(FollowUp.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();

            rows = new ArrayList<>();
            // rows and FoolowUpArrayList are the same list object, so the rows added in
            // doInBackground are the ones the adapter shows.
            FoolowUpArrayList = rows;
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            List parameter = new ArrayList();
            parameter.add(OB.SetData("RoleName", MySession.getLogin(getApplicationContext(), "RoleName")));
            parameter.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), "Uid")));
            // The request carries the session's role name and user id for the
            // storeGetReminderGeneral procedure.
            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", parameter.toString(), "storeGetReminderGeneral");
            Log.e("Follow Up", "-" + Result);


            try {
                // The reminders are expected in an "ECOUNT" array. A reply without that key, or
                // one that is not JSON, leaves the list empty, and a row missing any field stops
                // parsing and keeps only the rows added before it.
                JSONObject jsonObject = new JSONObject(Result);
                if (jsonObject.has("ECOUNT")) {
                    JSONArray jsonArrayFollow = jsonObject.getJSONArray("ECOUNT");
                    for (int i = 0; i < jsonArrayFollow.length(); i++) {
                        JSONObject jsonObjectFollow = jsonArrayFollow.getJSONObject(i);
                        HashMap<String, String> stringHashMap = new HashMap<>();
                        stringHashMap.put(Key_F_ID, jsonObjectFollow.getString(Key_F_ID));
                        stringHashMap.put(Key_F_Client, jsonObjectFollow.getString(Key_F_Client));
                        stringHashMap.put(Key_F_Message, jsonObjectFollow.getString(Key_F_Message));
                        stringHashMap.put(Key_F_Subject, jsonObjectFollow.getString(Key_F_Subject));
                        String mStartDate = "" + jsonObjectFollow.getString(Key_F_StartDate);
                        String mFUDate = "" + jsonObjectFollow.getString(Key_F_FUDate);
                        // Keeps the text before the first space, so "X Y" becomes "X"; with no
                        // space, indexOf returns -1, substring throws, and the catch restores the
                        // whole value.
                        try {
                            mStartDate = mStartDate.substring(0, mStartDate.indexOf(" "));
                        } catch (Exception exception) {
                            mStartDate = jsonObjectFollow.getString(Key_F_StartDate);
                        }
                        try {
                            mFUDate = mFUDate.substring(0, mFUDate.indexOf(" "));
                        } catch (Exception exception) {
                            mFUDate = jsonObjectFollow.getString(Key_F_FUDate);
                        }
                        stringHashMap.put(Key_F_StartDate, mStartDate);
                        stringHashMap.put(Key_F_FUDate, mFUDate);
                        stringHashMap.put(Key_F_UserName, jsonObjectFollow.getString(Key_F_UserName));
                        stringHashMap.put(Key_F_RUsername, jsonObjectFollow.getString(Key_F_RUsername));
                        stringHashMap.put(Key_F_Status, jsonObjectFollow.getString(Key_F_Status));
                        stringHashMap.put(Key_F_Priority, jsonObjectFollow.getString(Key_F_Priority));

                        rows.add(stringHashMap);
                    }
                }
            } catch (JSONException ex) {
                Log.e("Error", ex.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A new adapter is built on every load around the shared list.
            followUP_List_Adapter = new FollowUP_List_Adapter(FollowUp.this, FoolowUpArrayList);
            followUP_List_Adapter.notifyDataSetChanged();
            listFollow.setAdapter(followUP_List_Adapter);
            listFollow.setFastScrollEnabled(true);
            if (proggressDialog.isShowing()) {
                proggressDialog.dismiss();
            }
            // txtIntro is shown only when the load produced no rows.
            if (FoolowUpArrayList.size() == 0) {
                txtIntro.setVisibility(View.VISIBLE);
            } else {
                txtIntro.setVisibility(View.GONE);
            }
            // The count request runs only after a load completes, so it follows every list
            // refresh.
            callCount();
        }
    }

    @Override
    public void onBackPressed() {
        // The back press is ignored unless MenuData.isBack() returns true.
        if(MenuData.isBack()) {
            super.onBackPressed();
        }
    }
}
