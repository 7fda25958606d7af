/*
 * Lists the cases returned by the service procedure storeGetCaseUpToLD for a start date, a day
 * count and an end-picker date, and shows badge counts on the bottom icons. onCreate wires the
 * views, sets both date labels to today and starts CasesListAsynTask. The date picker and the Go
 * button change the shared fields CurrentDate, FromExtraDate and strDurDay, which the next task
 * run reads. CasesListAsynTask builds a fresh row list off the main thread and swaps it into the
 * adapter when it finishes. DataAsynTask, started from onStart through callData, stores
 * notification counts in MySession, and setCounter reads them back into the badges.
 */
package talrifen.associates.advocates;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CasesList extends AppCompatActivity implements OnClickListener {

    LinearLayout layGo, layDate, layEndDate;
    TextView txtDate, txtEndDate, txtTitle,txtLogCount,txtFollowUpCount,txtTaskCount,txtAppointmentCount,txtBlogCount;

    /**
     * Today's year, zero-based month and day, captured once in onCreate; every date picker opens
     * on these values, because onDateSet does not update them.
     */
    private int year;
    private int month;
    private int day;
    private Calendar calendar;

    EditText edDay, edSearch;
    /**
     * Start date in yyyy-MM-dd, sent as StartDate and ExtraDate and used as the base that the
     * duration is added to.
     */
    String CurrentDate = "";
    /**
     * Day count typed in edDay; an empty value or the text "null" is replaced by "1" when a list
     * task starts.
     */
    String strDurDay = "";
    /**
     * Start date plus strDurDay days, computed in CasesListAsynTask.onPreExecute and sent as
     * EndDate.
     */
    String endDate = "";
    /**
     * Date chosen with the end-date picker, in yyyy-MM-dd; it is sent as FromExtraDate and does
     * not affect endDate.
     */
    String FromExtraDate = "";
    /**
     * Rows currently bound to the list; onItemClick indexes it by position, so it is replaced
     * together with the adapter.
     */
    ArrayList<HashMap<String, String>> CasesListArrayList;
    ListView listCasesList;
    CasesListAsynTask casesListAsynTask;
    Case_List_Adapter case_List_Adapter;
    ProgressDialog proggressDialog;

    /**
     * These names are the JSON field names read from each response item and also the keys of each
     * row map given to Case_List_Adapter.
     */
    public static final String Key_CL_ID = "FileId";
    public static final String Key_CL_Client = "Name";
    public static final String Key_CL_CaseNo = "CaseNo";
    public static final String Key_CL_CaseType = "CaseType";
    public static final String Key_CL_FileNo = "FileNo";
    public static final String Key_CL_NextDate = "NextDate";
    public static final String Key_CL_PriviousDate = "PriviousDate";
    public static final String Key_CL_Year = "CaseYear";

    ImageView imgTask, imgAppointment, imgFollowUp, imgLog, imgBlog, imgHome, imgSearch, imgCaseSearch;
    LinearLayout layGoSearch, layDT;
    DataAsynTask dataAsynTask;
    CheckBox chkPreDate;

    /**
     * isSearch tracks whether the title or the search box is showing; s holds the search text
     * copied by the TextWatcher and reformatted on submit.
     */
    boolean isSearch = false;
    boolean isShow = true;
    String s = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cases_list);

        edDay = (EditText) findViewById(R.id.edDurationDay);
        layDate = (LinearLayout) findViewById(R.id.layDate);
        layEndDate = (LinearLayout) findViewById(R.id.layEndDate);

        imgTask = (ImageView) findViewById(R.id.imgTask);
        imgAppointment = (ImageView) findViewById(R.id.imgAppointment);
        imgFollowUp = (ImageView) findViewById(R.id.imgFollowUp);
        imgLog = (ImageView) findViewById(R.id.imgLog);
        imgBlog = (ImageView) findViewById(R.id.imgBlog);
        imgHome = (ImageView) findViewById(R.id.imgHome);

        chkPreDate = (CheckBox) findViewById(R.id.chkPreDate);

        listCasesList = (ListView) findViewById(R.id.listCasesList);

        txtTaskCount = (TextView) findViewById(R.id.txtTaskCount);
        txtLogCount = (TextView) findViewById(R.id.txtLogCount);
        txtBlogCount = (TextView) findViewById(R.id.txtBlogCount);
        txtAppointmentCount = (TextView) findViewById(R.id.txtAppointmentCount);
        txtFollowUpCount = (TextView) findViewById(R.id.txtFollowUpCount);

        // Registers this instance in the shared TempData.Activity_Array list.
        TempData.Activity_Array.add(CasesList.this);

        layDate.setOnClickListener(this);
        layEndDate.setOnClickListener(this);
        layGo = (LinearLayout) findViewById(R.id.layGo);
        layDT = (LinearLayout) findViewById(R.id.layDT);
        layGo.setOnClickListener(this);

        txtDate = (TextView) findViewById(R.id.txtDate);
        txtEndDate = (TextView) findViewById(R.id.txtEndDate);

        // Each bottom icon opens its screen with the extra ISD set to "1"; FLAG_ACTIVITY_CLEAR_TOP
        // reuses an existing instance of that screen in the task and finishes the activities above
        // it.
        imgAppointment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CasesList.this, Appointment_List.class);
                Bundle b = new Bundle();
                b.putString("ISD", "1");
                i.putExtras(b);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        imgFollowUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CasesList.this, FollowUp.class);
                Bundle b = new Bundle();
                b.putString("ISD", "1");
                i.putExtras(b);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        imgTask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CasesList.this, TaskList.class);
                Bundle b = new Bundle();
                b.putString("ISD", "1");
                i.putExtras(b);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        imgLog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CasesList.this, chat.class);
                Bundle b = new Bundle();
                b.putString("ISD", "1");
                i.putExtras(b);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        imgBlog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CasesList.this, Blog_Activity.class);
                Bundle b = new Bundle();
                b.putString("ISD", "1");
                i.putExtras(b);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        edSearch = (EditText) findViewById(R.id.edSearch);
        imgSearch = (ImageView) findViewById(R.id.ImgSearch);
        layGoSearch = (LinearLayout) findViewById(R.id.layGoSearch);
        imgCaseSearch = (ImageView) findViewById(R.id.ImgCaseSearch);

        // Toggles between the title and the search box with its Go button; both branches are exact
        // opposites, so repeated taps alternate.
        imgSearch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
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
        layGoSearch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without view permission for search the click does nothing and shows no message.
                if (TempData.permissionSearch.IsView) {
                    if (!edSearch.getText().toString().equals("")) {
                        // Normalises the typed file number: uppercase, spaces and hyphens removed,
                        // then a hyphen after the first character. For example "ab 12-3" becomes
                        // "AB123" and then "A-B123". Because hyphens are stripped first, pressing
                        // Go again on unchanged text gives the same result.
                        s = s.toUpperCase();
                        s = s.replaceAll(" ", "");
                        s = s.replaceAll("-", "");
                        // Text made only of spaces and hyphens passes the emptiness check above
                        // but becomes empty here, so it is rejected before substring(0, 1) is
                        // reached.
                        if (s.equals("")) {
                            ToastMsg.mToastMsg(getApplicationContext(),
                                    "Please Enter File Name", 1);
                            return;
                        }
                        String s1 = s.substring(0, 1);
                        String s2 = s.substring(1, s.length());
                        s = s1 + "-" + s2;

                        // Search receives an empty ID and the formatted number in NO; the row
                        // click does the opposite.
                        Intent intent = new Intent(
                                getApplicationContext(),
                                Search.class);
                        Bundle b = new Bundle();
                        b.putString("ID", "");
                        b.putString("NO", s);
                        intent.putExtras(b);
                        startActivity(intent);
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(),
                                "Please Enter File Name", 1);
                    }
                }
            }
        });
        edSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Copies the text into the outer field s, which the Go handler reads. After the
                // first character the keyboard switches to number entry, and once the box is
                // cleared it returns to text.
                CasesList.this.s = "" + s.toString();
                if (CasesList.this.s.length() == 1) {
                    edSearch.setInputType(InputType.TYPE_CLASS_PHONE);
                    edSearch.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (CasesList.this.s.equals("")) {
                    edSearch.setInputType(InputType.TYPE_CLASS_TEXT);
                    edSearch.setRawInputType(InputType.TYPE_CLASS_TEXT);
                }
            }
        });
        imgCaseSearch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        getApplicationContext(),
                        CaseSearch.class);
                startActivity(intent);

            }
        });
        // dataAsynTask is created here so that callData in onStart has an instance whose state it
        // can check.
        casesListAsynTask = new CasesListAsynTask();
        dataAsynTask = new DataAsynTask();
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // Builds an unpadded day-month-year string for the labels. SimpleDateFormat parsing
        // ignores the pattern's digit count, so dd-MM-yyyy accepts single digits, and the value is
        // reformatted to yyyy-MM-dd for the service.
        String currentDate = day + "-" + (month + 1) + "-" + year;
        txtDate.setText(currentDate);
        txtEndDate.setText(currentDate);
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = format.parse(currentDate);
            CurrentDate = format2.format(date);
            FromExtraDate = format2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The "" + prefix turns a missing extra into the text "null", which is not "1", so the
            // date panel stays visible in that case.
            String myString = "" + extras.getString("ISD");
            if (myString.equals("1")) {
                layDT.setVisibility(View.GONE);
                strDurDay = "";
            } else {
                layDT.setVisibility(View.VISIBLE);
            }
        }
        // The first load runs here. It also creates proggressDialog, which the Go handler and
        // onDestroy use without a null check.
        casesListAsynTask = new CasesListAsynTask();
        casesListAsynTask.execute();
        listCasesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int pos, long id) {
                Intent intent = new Intent(
                        getApplicationContext(),
                        Search.class);
                Bundle b = new Bundle();
                b.putString("ID", CasesListArrayList.get(pos).get(Key_CL_ID));
                b.putString("NO", "");
                intent.putExtras(b);
                startActivity(intent);
            }
        });
    }

    /**
     * Writes the picked date to the start or end label according to isStartDate. The month
     * argument is zero-based, hence the +1. A parse failure is swallowed, so the stored yyyy-MM-dd
     * value keeps its previous content.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker arg0, int arg1, int arg2, int arg3) {
            // arg1 = year
            // arg2 = month
            // arg3 = day
            String currentDate = arg3 + "-" + (arg2 + 1) + "-" + arg1;
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
            DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");

            if (isStartDate) {
                txtDate.setText(currentDate);
                try {
                    Date date = format.parse(currentDate);

                    CurrentDate = format2.format(date);
                } catch (Exception e) {

                }
            } else {
                txtEndDate.setText(currentDate);
                try {
                    Date date = format.parse(currentDate);

                    FromExtraDate = format2.format(date);
                } catch (Exception e) {
                }
            }

        }
    };

    /**
     * Set by onClick just before a picker opens, so myDateListener knows which date the result
     * belongs to.
     */
    boolean isStartDate = true;

    @Override
    public void onClick(View v) {
        // Both date rows open the same picker, and only isStartDate tells them apart.
        switch (v.getId()) {
            case R.id.layDate:
                isStartDate = true;
                DateDialog(1).show();
                break;
            case R.id.layEndDate:
                isStartDate = false;
                DateDialog(1).show();
                break;
            case R.id.layGo:
                // An empty edDay clears the duration, and the task then defaults it to one day.
                if (!edDay.getText().toString().equals("")) {
                    strDurDay = edDay.getText().toString();
                } else {
                    strDurDay = "";
                }
                // isCancelled is also false for a finished task, so cancel is called on it too; on
                // a finished AsyncTask that has no effect. A new instance is needed because an
                // AsyncTask can run only once.
                if (!casesListAsynTask.isCancelled()) {
                    casesListAsynTask.cancel(true);
                }
                if (proggressDialog.isShowing()) {
                    proggressDialog.dismiss();
                }
                casesListAsynTask = new CasesListAsynTask();
                casesListAsynTask.execute();
                break;
        }

    }

    /**
     * Only id 1 yields a dialog, and any other id returns null.
     */
    protected Dialog DateDialog(int id) {
        switch (id) {
            case 1:
                // date picker dialog
                return new DatePickerDialog(this, myDateListener, year, month, day);
        }
        return null;
    }

    /**
     * Loads one page of cases. onPreExecute computes endDate on the main thread, doInBackground
     * calls the service and builds rows, and onPostExecute binds rows and dismisses the dialog.
     */
    private class CasesListAsynTask extends AsyncTask<Void, Void, Void> {
        String Result = "";
        /**
         * Belongs to this task instance, so each run starts with an empty list.
         */
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

        @Override
        protected void onPreExecute() {
            proggressDialog = new ProgressDialog(CasesList.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();
            // A new empty list and adapter are installed before loading, so rows from the previous
            // query are not shown while the dialog is up. doInBackground fills a separate list,
            // which onPostExecute installs and binds.
            CasesListArrayList = new ArrayList<HashMap<String, String>>();
            case_List_Adapter = new Case_List_Adapter(CasesList.this,
                    CasesListArrayList);
            case_List_Adapter.notifyDataSetChanged();
            listCasesList.setAdapter(case_List_Adapter);

            // Defaults the duration to one day, so the branch below always computes endDate from
            // CurrentDate.
            if (strDurDay.equals("") || strDurDay.toLowerCase().equals("null")) {
                strDurDay = "1";
            }
            if (!strDurDay.equals("")) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Calendar c = Calendar.getInstance();
                // If CurrentDate cannot be parsed, c keeps the current time and endDate is counted
                // from now.
                try {
                    c.setTime(format.parse(CurrentDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Calendar.add rolls over month and year boundaries; with Dur "7", endDate is
                // seven days after the start.
                c.add(Calendar.DATE, Integer.parseInt(strDurDay));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                endDate = sdf.format(c.getTime());
            } else {
                endDate = CurrentDate;
            }
            Log.e("strDurDay", "-" + strDurDay);
            Log.e("CurrentDate", "-" + CurrentDate);
            Log.e("endDate", "-" + endDate);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Parameters are sent as the toString of the list of OB.SetData entries. IsPre follows
            // the checkbox state at the moment the background thread reads it, and IsSpe is always
            // "false".
            List nameValuePairs = new ArrayList<>();
            nameValuePairs.add(OB.SetData("Dur", strDurDay));
            nameValuePairs.add(OB.SetData("StartDate", CurrentDate));
            nameValuePairs.add(OB.SetData("EndDate", endDate));
            if (chkPreDate.isChecked()) {
                nameValuePairs.add(OB.SetData("IsPre", "true"));
            } else {
                nameValuePairs.add(OB.SetData("IsPre", "false"));
            }
            nameValuePairs.add(OB.SetData("IsSpe", "false"));
            nameValuePairs.add(OB.SetData("ExtraDate", CurrentDate));
            nameValuePairs.add(OB.SetData("FromExtraDate", FromExtraDate));
            Log.e("Cases List Para", "-" + nameValuePairs.toString());
            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED",
                    nameValuePairs.toString(), "storeGetCaseUpToLD");
            Log.e("Cases List Result", "-" + Result);
            try {
                JSONObject jObj = new JSONObject(Result);
                // A response without an ECOUNT array leaves rows empty, so the list shows nothing.
                if (jObj.has("ECOUNT")) {
                    JSONArray array = jObj.getJSONArray("ECOUNT");
                    for (int k = 0; k < array.length(); k++) {
                        JSONObject item = array.getJSONObject(k);

                        HashMap<String, String> map = new HashMap<String, String>();

                        map.put(Key_CL_ID, item.getString(Key_CL_ID));
                        map.put(Key_CL_Client, item.getString(Key_CL_Client));
                        map.put(Key_CL_CaseNo, item.getString(Key_CL_CaseNo));
                        map.put(Key_CL_CaseType, item.getString(Key_CL_CaseType));
                        map.put(Key_CL_FileNo, item.getString(Key_CL_FileNo));
                        String nDate = "";
                        // Keeps only the text before the first space, so a value "X Y" is stored
                        // as "X". With no space, indexOf returns -1, substring throws, and the
                        // catch keeps the whole value.
                        String nd = ""+item.getString(Key_CL_NextDate);
                        try {
                            nd = nd.substring(0, nd.indexOf(" "));
                            nDate = nd;

                        } catch (Exception e) {
                            nDate = item.getString(Key_CL_NextDate);
                        }
                        map.put(Key_CL_NextDate, nDate);

                        String pDate = "";

                        String pd = "" + item.getString(Key_CL_PriviousDate);
                        try {
                            pd = pd.substring(0, pd.indexOf(" "));
                            pDate = pd;
                        } catch (Exception e) {
                            pDate = item.getString(Key_CL_PriviousDate);
                        }
                        map.put(Key_CL_PriviousDate,
                                pDate);
                        map.put(Key_CL_Year, item.getString(Key_CL_Year));
                        rows.add(map);
                    }
                }
            } catch (JSONException e1) {
                Log.e("Error", e1.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Replaces the list and builds a new adapter, so the row positions used by onItemClick
            // match what is displayed.
            CasesListArrayList = rows;
            case_List_Adapter = new Case_List_Adapter(CasesList.this, CasesListArrayList);
            case_List_Adapter.notifyDataSetChanged();
            listCasesList.setAdapter(case_List_Adapter);
            if (proggressDialog.isShowing()) {
                proggressDialog.dismiss();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Counts are refreshed each time the screen becomes visible, not only on creation.
        callData();
        MenuData.GetMenu(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels both loaders so their callbacks do not update the views of a destroyed activity.
        if (!casesListAsynTask.isCancelled()) {
            casesListAsynTask.cancel(true);
        }
        if (!dataAsynTask.isCancelled()) {
            dataAsynTask.cancel(true);
        }
        if (proggressDialog.isShowing()) {
            proggressDialog.dismiss();
        }
    }

    /**
     * Replaces any pending count request with a new instance and hands it to MyAsync.callAsync.
     */
    public void callData() {
        if (!dataAsynTask.isCancelled()) {
            dataAsynTask.cancel(true);
        }
        dataAsynTask = new DataAsynTask();
        MyAsync.callAsync(dataAsynTask);
    }

    private class DataAsynTask extends AsyncTask<Void, Void, Void> {
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the counts cached in MySession at once; onPostExecute shows them again after
            // the refresh.
            setCounter();
        }

        @Override
        protected Void doInBackground(Void... params) {
            List nameValuePairs = new ArrayList<>();
            // Counts are requested for the logged-in user's Uid from the session.
            nameValuePairs.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), "Uid")));
            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", nameValuePairs.toString(), "storeA_GetNotificationUserWiseCount");
            Log.e("Data Result", "-" + Result);
            try {
                JSONObject jObj = new JSONObject(Result);
                if (jObj.has("ECOUNT")) {
                    JSONArray array = jObj.getJSONArray("ECOUNT");
                    // Each item overwrites the same session keys, so with several items the last
                    // one wins. InternalChatCount and ClientChatCount are stored but not shown by
                    // setCounter.
                    for (int k = 0; k < array.length(); k++) {
                        JSONObject item = array.getJSONObject(k);
                        MySession.setCount(getApplicationContext(), item.getString("AppointCount"), "AppointCount");
                        MySession.setCount(getApplicationContext(), item.getString("BlogCount"), "BlogCount");
                        MySession.setCount(getApplicationContext(), item.getString("ChatCount"), "ChatCount");
                        MySession.setCount(getApplicationContext(), item.getString("ReminderCount"), "ReminderCount");
                        MySession.setCount(getApplicationContext(), item.getString("TaskCount"), "TaskCount");
                        MySession.setCount(getApplicationContext(), item.getString("InternalChatCount"), "InternalChatCount");
                        MySession.setCount(getApplicationContext(), item.getString("ClientChatCount"), "ClientChatCount");
                    }
                }
            } catch (JSONException e) {
                Log.e("Error", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            setCounter();
        }
    }

    /**
     * Maps session counts to badges: follow-up shows ReminderCount and log shows ChatCount. A
     * badge is hidden when its value is "0" or empty, and shown for anything else.
     */
    public void setCounter() {
        txtAppointmentCount.setText(MySession.getCount(getApplicationContext(), "AppointCount"));
        txtBlogCount.setText(MySession.getCount(getApplicationContext(), "BlogCount"));
        txtFollowUpCount.setText(MySession.getCount(getApplicationContext(), "ReminderCount"));
        txtLogCount.setText(MySession.getCount(getApplicationContext(), "ChatCount"));
        txtTaskCount.setText(MySession.getCount(getApplicationContext(), "TaskCount"));
        if (txtAppointmentCount.getText().toString().equals("0") || txtAppointmentCount.getText().toString().equals(""))
            txtAppointmentCount.setVisibility(View.GONE);
        else
            txtAppointmentCount.setVisibility(View.VISIBLE);
        if (txtBlogCount.getText().toString().equals("0") || txtBlogCount.getText().toString().equals(""))
            txtBlogCount.setVisibility(View.GONE);
        else
            txtBlogCount.setVisibility(View.VISIBLE);
        if (txtFollowUpCount.getText().toString().equals("0") || txtFollowUpCount.getText().toString().equals(""))
            txtFollowUpCount.setVisibility(View.GONE);
        else
            txtFollowUpCount.setVisibility(View.VISIBLE);
        if (txtLogCount.getText().toString().equals("0") || txtLogCount.getText().toString().equals(""))
            txtLogCount.setVisibility(View.GONE);
        else
            txtLogCount.setVisibility(View.VISIBLE);
        if (txtTaskCount.getText().toString().equals("0") || txtTaskCount.getText().toString().equals(""))
            txtTaskCount.setVisibility(View.GONE);
        else
            txtTaskCount.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back navigation happens only when MenuData.isBack() returns true; otherwise the press is
        // ignored here.
        if (MenuData.isBack())
            super.onBackPressed();
    }
}
