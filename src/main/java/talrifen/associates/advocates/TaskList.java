/*
 * Shows the signed-in user's tasks in a General or Legal view and lets the user add a task or flip
 * its completed flag through the remote service. callData runs DataAsync, which fetches all of the
 * session Uid's tasks into TempArray. When the fetch ends it starts callSwitch, which filters them
 * by isGeneral into DataArray and binds a new Task_List_Adapter, and callCount. Toggling the
 * switch only refilters. Row taps reach callRead, which hands the row to ReadAsyncTask through
 * TempData.selectedMap and poss. Each call* method cancels the previous task of its kind before
 * starting a new one.
 */
package talrifen.associates.advocates;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.utils.ConvertDate;
import com.utils.GetDataFromSVC;
import com.utils.MyAsync;
import com.utils.MySession;
import com.utils.OB;
import com.utils.ToastMsg;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskList extends AppCompatActivity {

    TextView txtTT, txtSwitch;
    ImageView imgAddTask;
    ListView listTask;
    LinearLayout laySwitch;

    /**
     * Every task row from the last fetch, of both types; DataAsync replaces it with a fresh list
     * before each fetch and fills it in the background.
     */
    ArrayList<HashMap<String, String>> TempArray = new ArrayList<HashMap<String, String>>();
    /**
     * The filtered rows on screen; adapter positions index this list, so callRead and
     * ReadAsyncTask use positions into it, not into TempArray.
     */
    ArrayList<HashMap<String, String>> DataArray = new ArrayList<HashMap<String, String>>();

    /**
     * True shows General rows and false shows Legal rows; SwitchAsync reads it while filtering.
     */
    boolean isGeneral = true;
    Task_List_Adapter task_list_adapter;
    /**
     * From onCreate on, each task field holds an instance, so callData, callSwitch, callCount,
     * callRead and onDestroy can call isCancelled on it without a null check.
     */
    DataAsync dataAsync;
    CounterAsync counterAsync;
    ReadAsyncTask readAsyncTask;
    Permission permissionTask;

    /**
     * Field names shared by the request parameters, the JSON fields read in DataAsync and the
     * adapter's lookups, so they must match the names the service returns.
     */
    public static final String Key_CompletedBy = "CompletedBy";
    public static final String Key_UserName = "UserName";
    public static final String Key_UID = "UID";
    public static final String Key_Id = "Id";
    public static final String Key_Completed = "Completed";
    public static final String Key_CompletedDate = "CompletedDate";
    public static final String Key_Title = "Title";
    public static final String Key_Type = "Type";
    public static final String Key_StartDate = "StartDate";
    SwitchAsync switchAsync;

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including a return from another screen, not only after onCreate.
        MenuData.GetMenu(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_list);
        imgAddTask = (ImageView) findViewById(R.id.imgAddTask);
        laySwitch = (LinearLayout) findViewById(R.id.laySwitch);
        txtSwitch = (TextView) findViewById(R.id.txtSwitch);
        txtTT = (TextView) findViewById(R.id.txtTT);

        // Adds this activity to the shared static list once per onCreate.
        TempData.Activity_Array.add(this);

        // Permission flags are read once here; IsAdd gates the add dialog and IsEdit gates
        // callRead.
        permissionTask = Permission.check(TaskList.this, Permission.p_taskmaster);

        laySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label names the view the next tap will open, and the title names the current
                // one; e.g. leaving General sets the title to Legal Task and the label to General.
                if (isGeneral) {
                    isGeneral = false;
                    txtSwitch.setText("General");
                    txtTT.setText("Legal Task");
                } else {
                    isGeneral = true;
                    txtSwitch.setText("Legal");
                    txtTT.setText("General Task");
                }
                // Refilters the already fetched TempArray; no new request is made.
                callSwitch();
            }
        });
        // Unstarted placeholder tasks. They must exist before callData below runs, because every
        // call* method and onDestroy call isCancelled on the current instance.
        dataAsync = new DataAsync();
        counterAsync = new CounterAsync();
        readAsyncTask = new ReadAsyncTask();
        switchAsync = new SwitchAsync();

        listTask = (ListView) findViewById(R.id.listTask);

        callData();

        listTask.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        imgAddTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without add permission only a toast is shown and no dialog opens.
                if (permissionTask.IsAdd) {
                    AddTaskDialog taskDialog = new AddTaskDialog(TaskList.this);
                    // A transparent window background leaves only the dialog layout's own drawing
                    // visible.
                    taskDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    taskDialog.setCanceledOnTouchOutside(true);
                    taskDialog.show();
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "You are not authorized", 1);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling DataAsync below makes it skip onPostExecute, which is where its dialog is
        // normally dismissed, so the dialog is closed here first.
        if (dataAsync.pd != null && dataAsync.pd.isShowing()) {
            dataAsync.pd.dismiss();
        }

        // Cancelling interrupts background work that is still running and makes the task skip
        // onPostExecute, so its UI code does not run after destroy.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        if (!readAsyncTask.isCancelled()) {
            readAsyncTask.cancel(true);
        }
        if (!counterAsync.isCancelled()) {
            counterAsync.cancel(true);
        }
        if (!switchAsync.isCancelled()) {
            switchAsync.cancel(true);
        }
    }

    /**
     * Form for a new task: the user picks a type, enters details and taps Save to post it with
     * AddAsyncTask. The dialog stays open until the service replies with success.
     */
    public class AddTaskDialog extends Dialog {

        public Activity c;
        Spinner spnType;
        EditText edDetails;
        LinearLayout laySave, layCancel;

        /**
         * Spinner entries in spinner order; Save looks the type up by the selected index, e.g.
         * position 1 gives Legal.
         */
        ArrayList<String> TaskType_Array = new ArrayList<String>();
        String strType = "", strDetails = "";

        public AddTaskDialog(Activity a) {
            super(a);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.add_task_dialog);
            spnType = (Spinner) findViewById(R.id.spnType);
            edDetails = (EditText) findViewById(R.id.edDetails);
            layCancel = (LinearLayout) findViewById(R.id.layCancel);
            laySave = (LinearLayout) findViewById(R.id.laySave);

            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            laySave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The spinner adapter is built at the end of onCreate, and this listener only
                    // runs on a tap after that setup.
                    strType = TaskType_Array.get(spnType.getSelectedItemPosition());
                    strDetails = edDetails.getText().toString();
                    // Only the exact empty string is rejected; details made of spaces alone pass
                    // and are sent as the title.
                    if (!strDetails.equals("")) {
                        new AddAsyncTask().execute();
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Enter Task Details.", 1);
                    }
                }
            });
            try {
                TaskType_Array.add("General");
                TaskType_Array.add("Legal");
                ArrayAdapter<String> TaskType_Adapter = new ArrayAdapter<String>(TaskList.this, R.layout.spinner_text, TaskType_Array);
                TaskType_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnType.setAdapter(TaskType_Adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Posts the new task to storeA_AddTask with Id 0 and Completed false. Result stays null if
         * the request throws, and onPostExecute reports that as a failure.
         */
        private class AddAsyncTask extends AsyncTask<Void, Void, Void> {

            ProgressDialog proggressDialog;
            String Result;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                proggressDialog = new ProgressDialog(TaskList.this);
                proggressDialog.setMessage("Please Wait...");
                proggressDialog.setCanceledOnTouchOutside(false);
                proggressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    List listPara = new ArrayList();

                    listPara.add(OB.SetData(Key_Id, "0"));
                    listPara.add(OB.SetData(Key_Title, strDetails));
                    listPara.add(OB.SetData(Key_Type, strType));
                    listPara.add(OB.SetData(Key_Completed, "false"));
                    // The Username field is filled from the session's CompanyName value.
                    listPara.add(OB.SetData("Username", MySession.getLogin(getApplicationContext(), "CompanyName")));
                    listPara.add(OB.SetData(Key_CompletedBy, ""));
                    listPara.add(OB.SetData(Key_StartDate, ConvertDate.getDateToYMD(new Date())));
                    listPara.add(OB.SetData(Key_UID, MySession.getLogin(getApplicationContext(), "Uid")));
                    // A new task is sent with no completer: an empty CompletedBy and a
                    // CompletedById of 0.
                    listPara.add(OB.SetData("CompletedById", "0"));

                    Log.e("Task Para", "-" + listPara.toString());

                    Result = GetDataFromSVC.GetData(getContext(), "ED", listPara.toString(), "storeA_AddTask");
                    Log.e("Task Result", "-" + Result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                try {
                    if (proggressDialog.isShowing()) {
                        proggressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Any reply that contains success in any case, e.g. Success or SUCCESS, counts as
                // success and closes the dialog. The rows on screen stay as they are until
                // DataAsync runs again.
                if (Result != null && Result.toLowerCase().contains("success")) {
                    dismiss();
                    ToastMsg.mToastMsg(getApplicationContext(), "Task Successfully Added", 1);
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", 1);
                }
            }
        }
    }

    /**
     * Sends the session Uid with type task to storeA_GetNotificationUserWise and only logs the
     * reply. onPostExecute then saves "0" as TaskCount whether the request worked or not.
     */
    public class CounterAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                List listPara = new ArrayList();

                listPara.add(OB.SetData(Key_UID, MySession.getLogin(getApplicationContext(), "Uid")));
                listPara.add(OB.SetData(Key_Type, "task"));

                Log.e("Count Para", "-" + listPara.toString());

                String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", listPara.toString(), "storeA_GetNotificationUserWise");

                Log.e("Count Result", "-" + Result);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            MySession.setCount(getApplicationContext(), "0", "TaskCount");
        }
    }

    /**
     * Stops any running fetch and starts a fresh DataAsync; an AsyncTask instance can execute only
     * once, so each call needs a new one.
     */
    public void callData() {
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    /**
     * Same pattern as callData: stop the current filter pass and run a new one with the current
     * isGeneral.
     */
    public void callSwitch() {
        if (!switchAsync.isCancelled()) {
            switchAsync.cancel(true);
        }
        switchAsync = new SwitchAsync();
        MyAsync.callAsync(switchAsync);
    }

    @Override
    public void onBackPressed() {
        // Back navigation happens only when MenuData.isBack() returns true; otherwise the press is
        // consumed.
        if (MenuData.isBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Loads every task for the session Uid from storeA_GetTask into TempArray, then starts
     * filtering and the count request.
     */
    private class DataAsync extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd;
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(TaskList.this);
            pd.setMessage("Please Wait...");
            // Back and outside touches cannot close it; only onPostExecute or onDestroy does.
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            // The fresh list is created on the UI thread before the fetch, so a refetch does not
            // append to the previous rows.
            TempArray = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                List listPara = new ArrayList();
                listPara.add(OB.SetData(Key_UID, MySession.getLogin(getApplicationContext(), "Uid")));

                Log.e("GetTask Para", "-" + listPara.toString());

                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", listPara.toString(), "storeA_GetTask");

                Log.e("GetTask Result", "-" + Result);
                try {
                    JSONObject jsonObject = new JSONObject(Result);
                    // A reply without ECOUNT, or one that fails to parse, leaves TempArray empty,
                    // so the list then shows no rows.
                    if (jsonObject.has("ECOUNT")) {
                        JSONArray jsonArray1 = jsonObject.getJSONArray("ECOUNT");

                        for (int i = 0; i < jsonArray1.length(); i++) {
                            JSONObject object1 = jsonArray1.getJSONObject(i);

                            HashMap<String, String> eachData = new HashMap<String, String>();
                            // getString throws if a field is missing. The inner catch ends the
                            // loop, and the rows added before that stay in TempArray.
                            eachData.put(Key_Completed, object1.getString(Key_Completed));
                            eachData.put(Key_Id, object1.getString(Key_Id));
                            eachData.put(Key_Title, object1.getString(Key_Title));
                            eachData.put(Key_StartDate, object1.getString(Key_StartDate));
                            eachData.put(Key_Type, object1.getString(Key_Type));
                            eachData.put(Key_CompletedDate, object1.getString(Key_CompletedDate));
                            eachData.put(Key_CompletedBy, object1.getString(Key_CompletedBy));
                            eachData.put(Key_UserName, object1.getString(Key_UserName));
                            eachData.put(Key_UID, object1.getString(Key_UID));

                            TempArray.add(eachData);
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
        protected void onPostExecute(Void result) {

            if (pd.isShowing()) {
                pd.dismiss();
            }
            // Filtering starts only after the fetch has ended, so SwitchAsync sees the complete
            // TempArray.
            callSwitch();
            callCount();
        }
    }

    /**
     * Works only with edit permission. It saves the tapped index and row, then replaces any
     * running toggle with a new ReadAsyncTask.
     */
    public void callRead(int poss) {
        if (permissionTask.IsEdit) {
            this.poss = poss;
            // selectedMap is the same HashMap object held in DataArray and TempArray, not a copy,
            // so changes to it show in both lists.
            TempData.selectedMap = DataArray.get(poss);
            if (!readAsyncTask.isCancelled()) {
                readAsyncTask.cancel(true);
            }
            readAsyncTask = new ReadAsyncTask();
            MyAsync.callAsync(readAsyncTask);
        } else {
            ToastMsg.mToastMsg(getApplicationContext(), "You are not authorized", 1);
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
     * Index into DataArray of the row being toggled; callRead sets it and
     * ReadAsyncTask.onPostExecute reads it.
     */
    int poss = 0;

    // Toggles the completed state of the selected task on the server
    private class ReadAsyncTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog proggressDialog;
        String Result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            proggressDialog = new ProgressDialog(TaskList.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                List listPara = new ArrayList();


                listPara.add(OB.SetData(Key_Id, TempData.selectedMap.get(Key_Id)));
                listPara.add(OB.SetData(Key_Title, TempData.selectedMap.get(Key_Title)));
                listPara.add(OB.SetData(Key_Type, TempData.selectedMap.get(Key_Type)));

                // Completed counts as set if its text contains true or 1 in any case. E.g. True
                // sends false, 0 sends true, and a missing value becomes the text null and sends
                // true.
                String isLegal = TempData.selectedMap.get(Key_Completed) + "";

                if (!(isLegal.toLowerCase().contains("true") || isLegal.toLowerCase().contains("1"))) {
                    listPara.add(OB.SetData(Key_Completed, "true"));
                } else {
                    listPara.add(OB.SetData(Key_Completed, "false"));
                }
                listPara.add(OB.SetData("Username", TempData.selectedMap.get(Key_UserName)));
                // CompletedBy gets the session CompanyName and CompletedById the session Uid,
                // while the owner's Username and UID come from the row.
                listPara.add(OB.SetData(Key_CompletedBy, MySession.getLogin(getApplicationContext(), "CompanyName")));
                // StartDate is sent as today's date, not the row's stored StartDate.
                listPara.add(OB.SetData(Key_StartDate, ConvertDate.getDateToYMD(new Date())));
                listPara.add(OB.SetData(Key_UID, TempData.selectedMap.get(Key_UID)));
                listPara.add(OB.SetData("CompletedById", MySession.getLogin(getApplicationContext(), "Uid")));

                Log.e("Task Para", "-" + listPara.toString());

                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", listPara.toString(), "storeA_AddTask");
                Log.e("Task Result", "-" + Result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (proggressDialog.isShowing()) {
                    proggressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The local flag flips only after a success reply, using the same true-or-1 rule as
            // doInBackground.
            if (Result != null && Result.toLowerCase().contains("success")) {
                String isLegal = TempData.selectedMap.get(Key_Completed) + "";

                if (!(isLegal.toLowerCase().contains("true") || isLegal.toLowerCase().contains("1"))) {
                    TempData.selectedMap.put(Key_Completed, "true");
                } else {
                    TempData.selectedMap.put(Key_Completed, "false");
                }
                // Writes the same map back at poss. Because it is the shared row object, TempArray
                // already holds the change, and a later switch keeps it.
                DataArray.set(poss, TempData.selectedMap);
                ToastMsg.mToastMsg(getApplicationContext(), "Task Successfully Updated", 1);

                // Redraws the rows through the current adapter, which holds DataArray as its list.
                task_list_adapter.notifyDataSetChanged();

            } else {
                ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", 1);
            }
        }
    }

    /**
     * Rebuilds DataArray from TempArray with only the rows of the current type, then binds a fresh
     * adapter to the list view.
     */
    private class SwitchAsync extends AsyncTask<Void, Void, Void> {

        ArrayList<HashMap<String, String>> rows;

        ProgressDialog pd;
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            rows = new ArrayList<HashMap<String, String>>();
            // DataArray points at the new empty list before filling starts, and the background
            // pass adds rows to that same list.
            DataArray = rows;
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (int i = 0; i < TempArray.size(); i++) {
                HashMap<String, String> Data = TempArray.get(i);
                if (isGeneral) {
                    // Type must equal general or legal, ignoring case; a row of any other type
                    // appears in neither view.
                    if (Data.get(Key_Type).toLowerCase().equals("general")) {
                        rows.add(Data);
                    }
                } else {
                    if (Data.get(Key_Type).toLowerCase().equals("legal")) {
                        rows.add(Data);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A new adapter is built on each switch instead of swapping data in the old one;
            // ReadAsyncTask later refreshes whichever adapter is current.
            task_list_adapter = new Task_List_Adapter(TaskList.this, DataArray);
            task_list_adapter.notifyDataSetChanged();
            listTask.setAdapter(task_list_adapter);
        }
    }
}
