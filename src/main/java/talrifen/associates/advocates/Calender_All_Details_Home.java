/*
 * Shows the calendar entries of one selected day and offers entry points to file-number search and
 * case search. On creation CalanderTask loads notification counts, calendar items from a web
 * handler (falling back to a cached copy) and appointments from a service, keeps them in
 * Appoinment_Array and Calender_Item_Array, and then starts SetCurrentDataAsync and
 * OfflineAppointmentTask, while DataAsynTask separately refreshes the badge counts and registers
 * the device. The shared state is TempData.selected_Date: the day arrows and the date picker
 * change it, refresh the header through setDate and rerun SetCurrentDataAsync, which only
 * re-filters the arrays already loaded, with no new network call. SetCurrentDataAsync builds the
 * day's rows and publishes them as Today_Array, which the list adapter shows and the click handler
 * indexes by position.
 */
package talrifen.associates.advocates;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.utils.ConnectionDetector;
import com.utils.ConvertDate;
import com.utils.GetDataFromSVC;
import com.utils.GetDataFromUrl;
import com.utils.GetDetails;
import com.utils.MyAsync;
import com.utils.MySession;
import com.utils.OB;
import com.utils.ToastMsg;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loaded data lives in fields, so changing the day can rebuild the rows without reloading; the
 * inner task classes read and replace those fields and the views directly.
 */
public class Calender_All_Details_Home extends AppCompatActivity {

    /**
     * txtCurrentDay and txtCurrentMonthYear form the header for TempData.selected_Date; setDate
     * writes both after every date change.
     */
    TextView txtCurrentDay, txtCurrentMonthYear;
    ImageView imgNextMonth, imgPrevMonth;
    ConnectionDetector cn;
    /**
     * Keys of every row map placed in Today_Array. Each row builder fills all nine for every row,
     * with empty strings where the source has no value, and the list click handler reads
     * Key_A_EventType and Key_A_ID back from the clicked row.
     */
    public static final String Key_A_ID = "ID";
    public static final String Key_A_Date = "MDate";
    public static final String Key_A_StarTime = "MStarTime";
    public static final String Key_A_EndTime = "MEndTime";
    public static final String Key_A_Title = "MTitle";
    public static final String Key_A_Details = "MDetails";
    public static final String Key_A_UserName = "MUserName";
    public static final String Key_A_Type = "MType";
    public static final String Key_A_EventType = "MEventType";

    public static final String Key_AppointId = "AppointId";

    public static final String Key_UserName = "UserName";
    public static final String Key_UserID = "UserID";

    /**
     * Appointments returned by storeA_GetAppointmentM, one map per appointment keyed by the
     * server's own field names such as Id, ADate, FromTime and ToTime. CalanderTask replaces it
     * with an empty list before each load and SetCurrentDataAsync only reads it.
     */
    ArrayList<HashMap<String, String>> Appoinment_Array = new ArrayList<>();
    /**
     * Calendar items parsed from the CalenderData.ashx response, each map holding id, title, url,
     * Date, Time and DateTime. Date is matched against TempData.selected_Date by equals, so it
     * must come out of ConvertDate in the same form selected_Date is stored in.
     */
    ArrayList<HashMap<String, String>> Calender_Item_Array = new ArrayList<>();
    /**
     * Rows for the selected day in list order. SetCurrentDataAsync replaces it rather than
     * mutating it; the click handler reads Today_Array.get(position), so it must be the same list
     * the adapter was given or a click would open the wrong entry.
     */
    public static ArrayList<HashMap<String, String>> Today_Array = new ArrayList<>();


    /**
     * Latest text of the search field, copied by afterTextChanged. The Go handler normalises this
     * copy in place, so after a search s holds the formatted number until the next keystroke
     * overwrites it with the raw text again.
     */
    String s = "";
    EditText edSearch;
    ImageView imgSearch;
    /**
     * True while the search field is shown instead of the title; the search icon's click handler
     * flips it and swaps the visibility of the four views together.
     */
    boolean isSearch = false;
    LinearLayout layGoSearch, layDateSelect;
    TextView txtTitle;
    ImageView imgCaseSearch, imgTask, imgAppointment, imgFollowUp, imgLog, imgBlog, imgHome;
    ListView listView;
    /**
     * Current instances of the four tasks. An AsyncTask can run only once, so each call method
     * cancels the held instance and stores a fresh one, and onDestroy cancels whichever instance
     * is held at that moment.
     */
    CalanderTask calanderTask;
    OfflineAppointmentTask offlineAppointmentTask;
    TextView txtAppointmentCount, txtBlogCount, txtFollowUpCount, txtLogCount, txtTaskCount, txtClientChatCount, txtInternalChatCount;
    SetCurrentDataAsync setCurrentDataAsync;
    DataAsynTask dataAsynTask;

    /**
     * Runs MenuData.GetMenu with this activity each time it becomes visible, including on return
     * from Search or CaseSearch.
     */
    @Override
    public void onStart() {
        super.onStart();
        MenuData.GetMenu(Calender_All_Details_Home.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appointment_details);
        // Adds this activity to TempData.Activity_Array on every creation.
        TempData.Activity_Array.add(Calender_All_Details_Home.this);
        // Each new instance starts on today's date. Every filter in the tasks compares entries
        // with this string by equals, so it has to stay in the format ConvertDate.getDateToYMD
        // produces; setNext, setPrevious and the date picker all store it back through
        // ConvertDate.
        TempData.selected_Date = ConvertDate.getDateToYMD(new Date());
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        listView = (ListView) findViewById(R.id.listView);
        txtCurrentDay = (TextView) findViewById(R.id.txtCurrentDay);
        txtCurrentMonthYear = (TextView) findViewById(R.id.txtCurrentMonthYear);
        imgPrevMonth = (ImageView) findViewById(R.id.imgPrevMonth);
        imgNextMonth = (ImageView) findViewById(R.id.imgNextMonth);
        imgNextMonth.setVisibility(View.VISIBLE);
        imgPrevMonth.setVisibility(View.VISIBLE);
        cn = new ConnectionDetector(getApplicationContext());
        edSearch = (EditText) findViewById(R.id.edSearch);
        imgSearch = (ImageView) findViewById(R.id.ImgSearch);
        layGoSearch = (LinearLayout) findViewById(R.id.layGoSearch);
        layDateSelect = (LinearLayout) findViewById(R.id.layDateSelect);
        imgCaseSearch = (ImageView) findViewById(R.id.ImgCaseSearch);
        imgTask = (ImageView) findViewById(R.id.imgTask);
        imgAppointment = (ImageView) findViewById(R.id.imgAppointment);
        imgFollowUp = (ImageView) findViewById(R.id.imgFollowUp);
        imgLog = (ImageView) findViewById(R.id.imgLog);
        imgBlog = (ImageView) findViewById(R.id.imgBlog);
        imgHome = (ImageView) findViewById(R.id.imgHome);
        txtTaskCount = (TextView) findViewById(R.id.txtTaskCount);
        txtLogCount = (TextView) findViewById(R.id.txtLogCount);
        txtBlogCount = (TextView) findViewById(R.id.txtBlogCount);
        txtAppointmentCount = (TextView) findViewById(R.id.txtAppointmentCount);
        txtFollowUpCount = (TextView) findViewById(R.id.txtFollowUpCount);
        txtClientChatCount = (TextView) findViewById(R.id.txtClientChatCount);
        txtInternalChatCount = (TextView) findViewById(R.id.txtInternalChatCount);
        // Unstarted instances are created up front so that onDestroy, callData and
        // callSetCurrentData can call isCancelled and cancel on them before any real run has
        // happened.
        setCurrentDataAsync = new SetCurrentDataAsync();
        dataAsynTask = new DataAsynTask();
        // Toggles between title mode and search mode. Only visibility changes; the text typed into
        // edSearch and its copy in s are kept while the field is hidden.
        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        // Starts a file-number search. The permission check comes first, then the emptiness check
        // on the field, and only then is s reformatted and sent to Search.
        layGoSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // permissionSearch is the value last computed in the background by CalanderTask or
                // OfflineAppointmentTask from the stored page permissions.
                if (TempData.permissionSearch.IsView) {
                    boolean isContinue = false;
                    // The press is refused here when the field is empty or holds only spaces and dashes.
                    if (!edSearch.getText().toString().replaceAll(" ", "").replaceAll("-", "").equals("")) {
                        isContinue = true;
                    }
                    if (isContinue) {
                        // Normalise the file number to the "X-rest" form
                        s = s.toUpperCase();
                        s = s.replaceAll(" ", "");
                        s = s.replaceAll("-", "");
                        // After spaces and dashes are stripped, the first character becomes the
                        // prefix and the rest follows a single dash: "ab 12-34" becomes "AB1234"
                        // and then "A-B1234". The check above requires a character other than
                        // spaces and dashes in the field, and s holds the field's text as of its
                        // last edit.
                        String pre = s.substring(0, 1);
                        String post = s.substring(1, s.length());
                        s = pre + "-" + post;

                        // Search is opened with an empty ID and the formatted number in NO; the
                        // list click handler does the opposite, passing the row ID and an empty
                        // NO.
                        Intent intent = new Intent(getApplicationContext(), Search.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("ID", "");
                        bundle.putString("NO", s);
                        intent.putExtras(bundle);
                        startActivity(intent);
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
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only the first character changes the keyboard: at length 1 the field switches to
                // a number keypad for the rest of the entry, and when cleared it returns to text
                // input. Lengths of two or more leave the input type as it is.
                s = "" + editable.toString();
                if (s.length() == 1) {
                    edSearch.setInputType(InputType.TYPE_CLASS_PHONE);
                    edSearch.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (s.equals("")) {
                    edSearch.setInputType(InputType.TYPE_CLASS_TEXT);
                    edSearch.setRawInputType(InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        // Opens CaseSearch directly with no extras.
        imgCaseSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CaseSearch.class);
                startActivity(intent);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row is taken from Today_Array by the clicked position and also stored in
                // TempData.selectedMap. Event types are the lowercased url of the calendar item,
                // so only rows whose url was file or prefile open Search, with the row ID in ID
                // and an empty NO; appoint and other types do nothing here.
                TempData.selectedMap = Today_Array.get(i);
                if (TempData.selectedMap.get(Key_A_EventType).equals("appoint")) {

                } else {
                    if (TempData.selectedMap.get(Key_A_EventType).toLowerCase().equals("file") || TempData.selectedMap.get(Key_A_EventType).toLowerCase().equals("prefile")) {
                        Intent intent = new Intent(getApplicationContext(), Search.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("ID", TempData.selectedMap.get(Key_A_ID));
                        bundle.putString("NO", "");
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });

        // Despite the view names, both arrows move the selected date by one day through setNext
        // and setPrevious.
        imgNextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setNext();
            }
        });
        imgPrevMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPrevious();
            }
        });


        // Tapping the date header opens the date picker dialog.
        layDateSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDatePicker();
            }
        });

        offlineAppointmentTask = new OfflineAppointmentTask();
        calanderTask = new CalanderTask();
        // Startup order: CalanderTask loads the data and, when it finishes, starts
        // SetCurrentDataAsync and OfflineAppointmentTask; setDate fills the header at once;
        // callData refreshes the counters independently of the calendar load.
        callCalender();
        setDate();

        callData();
    }

    /**
     * Builds a dialog holding a DatePicker with only an OK button. On OK the chosen day goes
     * through a d-m-y string into the stored YMD form, and the header and day rows are refreshed
     * from the data already loaded.
     */
    public void myDatePicker() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final DatePicker datePicker = new DatePicker(this);

        builder.setTitle("Set Date");
        builder.setView(datePicker);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                int month = 0;
                int year = 0;
                year = datePicker.getYear();
                month = datePicker.getMonth();

                // DatePicker months are zero-based, hence month + 1: day 5 with getMonth()
                // returning 2 gives "5-3-" followed by the year, which getDateFromDMY parses and
                // getDateToYMD formats into the form the filters compare against.
                TempData.selected_Date = ConvertDate.getDateToYMD(ConvertDate.getDateFromDMY(datePicker.getDayOfMonth() + "-" + (month + 1) + "-" + year));
                setDate();
                callSetCurrentData();
            }
        });
        builder.show();
    }

    /**
     * The back key reaches the default handling only when MenuData.isBack() returns true;
     * otherwise the press is consumed here.
     */
    @Override
    public void onBackPressed() {
        if (MenuData.isBack()) {
            super.onBackPressed();
        }
    }


    /**
     * Moves the selected date forward one day with ConvertDate.getDayByValue, updates the header
     * and re-filters the arrays already in memory. No network call is made, so entries added on
     * the server since the last load do not appear until CalanderTask runs again.
     */
    public void setNext() {

        TempData.selected_Date = ConvertDate.getDayByValue(TempData.selected_Date, 1);

        setDate();
        callSetCurrentData();
    }

    /**
     * Same as setNext with an offset of -1, moving the selected date back one day.
     */
    public void setPrevious() {

        TempData.selected_Date = ConvertDate.getDayByValue(TempData.selected_Date, -1);

        setDate();
        callSetCurrentData();
    }

    /**
     * Writes two renderings of TempData.selected_Date from ConvertDate into the header; it has to
     * follow every change of the selected date, as it does in onCreate, setNext, setPrevious and
     * the date picker.
     */
    public void setDate() {
        txtCurrentDay.setText(ConvertDate.yyTODayMonthYear(TempData.selected_Date));
        txtCurrentMonthYear.setText(ConvertDate.yyTODayName(TempData.selected_Date));
    }


    /**
     * The progress dialog is dismissed first so no window stays attached to the destroyed
     * activity. Each task is then cancelled with interruption; a cancelled AsyncTask gets
     * onCancelled instead of onPostExecute, so none of them updates views or Today_Array after
     * this point. Cancelling a task that already finished just returns false.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (calanderTask.proggressDialog != null && calanderTask.proggressDialog.isShowing()) {
            calanderTask.proggressDialog.dismiss();
        }
        if (!calanderTask.isCancelled()) {
            calanderTask.cancel(true);
        }
        if (!offlineAppointmentTask.isCancelled()) {
            offlineAppointmentTask.cancel(true);
        }

        if (!dataAsynTask.isCancelled()) {
            dataAsynTask.cancel(true);
        }
        if (!setCurrentDataAsync.isCancelled()) {
            setCurrentDataAsync.cancel(true);
        }
    }

    /**
     * Cancels any running load and starts a fresh CalanderTask with execute; the new instance
     * resets the arrays in its onPreExecute.
     */
    public void callCalender() {
        if (!calanderTask.isCancelled()) {
            calanderTask.cancel(true);
        }
        calanderTask = new CalanderTask();
        calanderTask.execute();
    }

    /**
     * Used after every date change. Cancelling the previous instance stops its onPostExecute, so
     * only the newest day's rows are published even when the arrows are tapped in quick
     * succession.
     */
    public void callSetCurrentData() {
        if (!setCurrentDataAsync.isCancelled()) {
            setCurrentDataAsync.cancel(true);
        }
        setCurrentDataAsync = new SetCurrentDataAsync();
        setCurrentDataAsync.execute();
    }

    /**
     * Same cancel-and-restart pattern for the permission task; it is called only from
     * CalanderTask.onPostExecute.
     */
    public void callOfflineAppointment() {
        if (!offlineAppointmentTask.isCancelled()) {
            offlineAppointmentTask.cancel(true);
        }
        offlineAppointmentTask = new OfflineAppointmentTask();
        offlineAppointmentTask.execute();
    }

    /**
     * Same cancel-and-restart pattern, but the new task is started through MyAsync.callAsync
     * rather than execute.
     */
    public void callData() {
        if (!dataAsynTask.isCancelled()) {
            dataAsynTask.cancel(true);
        }
        dataAsynTask = new DataAsynTask();
        MyAsync.callAsync(dataAsynTask);
    }

    /**
     * Copies the counts stored in MySession into the seven badges. A badge is shown only when its
     * text is neither "0" nor empty, so "3" shows while "0" or "" hides it. The follow-up badge
     * reads ReminderCount and the log badge reads ChatCount.
     */
    public void setCounter() {
        txtAppointmentCount.setText(MySession.getCount(getApplicationContext(), "AppointCount"));
        txtBlogCount.setText(MySession.getCount(getApplicationContext(), "BlogCount"));
        txtFollowUpCount.setText(MySession.getCount(getApplicationContext(), "ReminderCount"));
        txtLogCount.setText(MySession.getCount(getApplicationContext(), "ChatCount"));
        txtTaskCount.setText(MySession.getCount(getApplicationContext(), "TaskCount"));
        txtClientChatCount.setText(MySession.getCount(getApplicationContext(), "ClientChatCount"));
        txtInternalChatCount.setText(MySession.getCount(getApplicationContext(), "InternalChatCount"));

        if (!txtAppointmentCount.getText().toString().equals("0") && !txtAppointmentCount.getText().toString().equals("")) {
            txtAppointmentCount.setVisibility(View.VISIBLE);
        } else {
            txtAppointmentCount.setVisibility(View.GONE);
        }

        if (!txtBlogCount.getText().toString().equals("0") && !txtBlogCount.getText().toString().equals("")) {
            txtBlogCount.setVisibility(View.VISIBLE);
        } else {
            txtBlogCount.setVisibility(View.GONE);
        }

        if (!txtFollowUpCount.getText().toString().equals("0") && !txtFollowUpCount.getText().toString().equals("")) {
            txtFollowUpCount.setVisibility(View.VISIBLE);
        } else {
            txtFollowUpCount.setVisibility(View.GONE);
        }

        if (!txtLogCount.getText().toString().equals("0") && !txtLogCount.getText().toString().equals("")) {
            txtLogCount.setVisibility(View.VISIBLE);
        } else {
            txtLogCount.setVisibility(View.GONE);
        }

        if (!txtTaskCount.getText().toString().equals("0") && !txtTaskCount.getText().toString().equals("")) {
            txtTaskCount.setVisibility(View.VISIBLE);
        } else {
            txtTaskCount.setVisibility(View.GONE);
        }

        if (!txtClientChatCount.getText().toString().equals("0") && !txtClientChatCount.getText().toString().equals("")) {
            txtClientChatCount.setVisibility(View.VISIBLE);
        } else {
            txtClientChatCount.setVisibility(View.GONE);
        }


        if (!txtInternalChatCount.getText().toString().equals("0") && !txtInternalChatCount.getText().toString().equals("")) {
            txtInternalChatCount.setVisibility(View.VISIBLE);
        } else {
            txtInternalChatCount.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the notification counts and then registers the device with the service. Badges are
     * drawn from the stored counts before the call and again afterwards, so the old numbers show
     * until the new ones arrive.
     */
    private class DataAsynTask extends AsyncTask<Void, Void, Void> {

        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setCounter();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The parameter list's toString() form is what GetDataFromSVC.GetData receives,
            // together with the "ED" argument and the procedure name.
            List nameValuePairs = new ArrayList<>();
            nameValuePairs.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), "Uid")));
            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", nameValuePairs.toString(), "storeA_GetNotificationUserWiseCount");
            try {
                // A Result that is not a JSON object throws here, skipping both the count update
                // and the registration; the badges then keep their stored values.
                JSONObject jsonObject = new JSONObject(Result);
                // Each element of ECOUNT writes the same seven keys, so with several elements the
                // last one's values remain. A missing field makes getString throw, which ends the
                // try block, so later elements and the registration call below are skipped for
                // that run.
                if (jsonObject.has("ECOUNT")) {

                    JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject c = jsonArray.getJSONObject(i);
                        MySession.setCount(getApplicationContext(), c.getString("AppointCount"), "AppointCount");
                        MySession.setCount(getApplicationContext(), c.getString("BlogCount"), "BlogCount");
                        MySession.setCount(getApplicationContext(), c.getString("ChatCount"), "ChatCount");
                        MySession.setCount(getApplicationContext(), c.getString("ReminderCount"), "ReminderCount");
                        MySession.setCount(getApplicationContext(), c.getString("TaskCount"), "TaskCount");
                        MySession.setCount(getApplicationContext(), c.getString("InternalChatCount"), "InternalChatCount");
                        MySession.setCount(getApplicationContext(), c.getString("ClientChatCount"), "ClientChatCount");
                    }
                }

                // Fall back to the MAC address when no usable IMEI is available
                String IMEINumber = GetDetails.getIMEI(getApplicationContext());
                if (IMEINumber.contains("00.00.00") || IMEINumber.equals("")) {
                    IMEINumber = GetDetails.getMacAddress(getApplicationContext());
                }
                // Registration sends the user ID, the stored access token and the device
                // identifier to storeA_UserReg; its response is not read.
                List nameValuePairs1 = new ArrayList<>();
                nameValuePairs1.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), "Uid")));
                nameValuePairs1.add(OB.SetData("Registration", MySession.getAccessToken(getApplicationContext())));
                nameValuePairs1.add(OB.SetData("IMEI", IMEINumber));
                GetDataFromSVC.GetData(getApplicationContext(), "ED", nameValuePairs1.toString(),
                        "storeA_UserReg");

            } catch (JSONException e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            setCounter();
        }
    }

    /**
     * Reloads the page permissions, recomputes the search permission from them and logs the page
     * names; it has no UI work, so its onPostExecute is empty.
     */
    private class OfflineAppointmentTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                List nameValuePairs = new ArrayList<>();
                nameValuePairs.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), "Uid")));
                Log.e("Permission Para", " " + nameValuePairs.toString());
                String json = GetDataFromSVC.GetData(getApplicationContext(), "ED", nameValuePairs.toString(), "storeA_GetUserPageOperation");
                Log.e("Permission Result", "Permission Result: " + json);
                // The stored permissions are replaced only when the reply contains "PageName"; any
                // other reply leaves the previous permissions in MySession.
                if (json.contains("PageName")) {
                    MySession.setPermission(getApplicationContext(), json);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when the fetch above failed, in which case it recomputes from the
            // permissions stored earlier.
            TempData.permissionSearch = Permission.check(getApplicationContext(), Permission.p_casesearch);

            // Collects the page names into a comma-prefixed string used only for logging; two
            // pages A and B give ",A,B".
            ArrayList<HashMap<String, String>> Home_Array = GetJsonData.getData(MySession.getPermission(getApplicationContext()), "ECOUNT");
            String s = "";
            for (int index = 0; index < Home_Array.size(); index++) {
                HashMap<String, String> count = Home_Array.get(index);
                Log.e("PageName", "-" + count.get("PageName"));
                s = s + "," + count.get("PageName");
            }
            Log.e("PageName", "-" + s);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }


    /**
     * Full load of the calendar data behind a progress dialog: notification counts, calendar
     * items, appointments, then the rows for the selected day. Its onPostExecute hands over to
     * SetCurrentDataAsync and OfflineAppointmentTask.
     */
    private class CalanderTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog proggressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created and shown on the UI thread before the background work; onDestroy reads this
            // field to dismiss it. setCanceledOnTouchOutside(false) keeps taps outside the dialog
            // from closing it.
            proggressDialog = new ProgressDialog(Calender_All_Details_Home.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();
            // Fresh lists are assigned before doInBackground starts, so a repeated load never
            // appends to the results of an earlier one.
            Appoinment_Array = new ArrayList<>();
            Calender_Item_Array = new ArrayList<>();
            Today_Array = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // OfflineAppointmentTask, started from onPostExecute, later repeats this check against
            // the refreshed permissions. That later value is what the search button reads.
            TempData.permissionSearch = Permission.check(getApplicationContext(), Permission.p_casesearch);

            try {
                List nameValuePairs = new ArrayList<>();
                nameValuePairs.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), "Uid")));
                // Same count request and parsing as DataAsynTask; a JSON error here is only logged
                // and the calendar loading below still runs.
                String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", nameValuePairs.toString(), "storeA_GetNotificationUserWiseCount");
                JSONObject jsonObject = new JSONObject(Result);
                if (jsonObject.has("ECOUNT")) {

                    JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject c = jsonArray.getJSONObject(i);
                        MySession.setCount(getApplicationContext(), c.getString("AppointCount"), "AppointCount");
                        MySession.setCount(getApplicationContext(), c.getString("BlogCount"), "BlogCount");
                        MySession.setCount(getApplicationContext(), c.getString("ChatCount"), "ChatCount");
                        MySession.setCount(getApplicationContext(), c.getString("ReminderCount"), "ReminderCount");
                        MySession.setCount(getApplicationContext(), c.getString("TaskCount"), "TaskCount");
                        MySession.setCount(getApplicationContext(), c.getString("InternalChatCount"), "InternalChatCount");
                        MySession.setCount(getApplicationContext(), c.getString("ClientChatCount"), "ClientChatCount");
                    }
                }
            } catch (JSONException e) {
                Log.e("Error", e.toString());
            }

            try {
                String Result = "";
                // The cached result is read first so it can stand in when the fresh request does
                // not return calendar data.
                Result = "" + MySession.getCalItemResult(getApplicationContext());
                String UserID = "" + MySession.getLogin(getApplicationContext(), "Uid");
                String Domain = "" + MySession.getLogin(getApplicationContext(), "CompanyUrl");
                // The "" + prefix above turns a missing value into the text "null", which is why
                // that text is treated like an empty domain and replaced by the default.
                if (Domain.equals("") || Domain.toLowerCase().equals("null")) {
                    Domain = "lawfirm.example";
                }
                String url = com.utils.URLString.server("https://www." + Domain) + "/CalenderData.ashx?id=" + UserID;
                String[] d = null;
                String sCachedResult = Result;
                // If the response is null, the "" + prefix makes it "null", which has no "id" in
                // it, so the cached copy is used.
                Result = "" + GetDataFromUrl.GetData(url);
                // The cache is written only when the response contains "id"; otherwise the stored
                // result is used.
                if (Result.contains("id")) {
                    MySession.setCalItemResult(getApplicationContext(), Result);
                } else {
                    Result = sCachedResult;
                }
                try {
                    // An element lacking id, title, url or start throws out of the loop; items
                    // added before it stay in Calender_Item_Array and the rest are dropped.
                    JSONArray jsonArr = new JSONArray(Result);
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject obj = jsonArr.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("id", obj.getString("id"));
                        map.put("title", obj.getString("title"));
                        map.put("url", obj.getString("url"));
                        // "start" holds the date and the time separated by a space
                        String start = ("" + obj.getString("start"));
                        // A start of "D T" gives Date from ConvertDate.sameYMD(D) and Time T; a
                        // value without a space leaves Time empty, and parts after a second space
                        // are ignored.
                        d = start.split(" ");
                        String mDate = "", mTime = "";
                        if (d != null) {
                            if (d.length >= 1) {
                                mDate = ConvertDate.sameYMD(d[0]);
                            }
                            if (d.length >= 2) {
                                mTime = d[1];
                            }
                        }
                        map.put("Date", mDate);
                        map.put("Time", mTime);
                        // DateTime joins the two with one space, so an item with no time ends with
                        // a trailing space.
                        map.put("DateTime", mDate + " " + mTime);
                        Calender_Item_Array.add(map);
                    }
                } catch (JSONException e) {
                    Log.e("Error", e.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String Result = "";
                Result = MySession.getCalReminderResult(getApplicationContext());
                // The fresh service result replaces the value read on the line above and is stored
                // in MySession whatever it contains.
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", "", "storeA_GetAppointmentM");
                MySession.setCalReminderResult(getApplicationContext(), Result);
                try {
                    // Each appointment keeps thirteen named fields; a missing field throws and
                    // stops the loop, keeping only the appointments read before it.
                    JSONObject jsonObject = new JSONObject(Result);
                    if (jsonObject.has("ECOUNT")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject o = jsonArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("FileNo", o.getString("FileNo"));
                            map.put("Id", o.getString("Id"));
                            map.put("Name", o.getString("Name"));
                            map.put("ClientMobileNo", o.getString("ClientMobileNo"));
                            map.put("Email", o.getString("Email"));
                            map.put("Details", o.getString("Details"));
                            map.put("ApId", o.getString("ApId"));
                            map.put("UserName", o.getString("UserName"));
                            map.put("TypeName", o.getString("TypeName"));
                            map.put("ADate", o.getString("ADate"));
                            map.put("FromTime", o.getString("FromTime"));
                            map.put("ToTime", o.getString("ToTime"));
                            map.put("AssignUID", o.getString("AssignUID"));
                            Appoinment_Array.add(map);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("Error", e.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Appointments on the selected day, matched by exact string equality of ADate with
            // TempData.selected_Date; only these are candidates for joining with appoint items
            // below.
            ArrayList<HashMap<String, String>> Appoinment_Finally_Calender = new ArrayList<HashMap<String, String>>();
            try {
                for (int index = 0; index < Appoinment_Array.size(); index++) {
                    HashMap<String, String> map = Appoinment_Array.get(index);
                    if (TempData.selected_Date.equals(map.get("ADate"))) {
                        Appoinment_Finally_Calender.add(map);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                // Each calendar item dated on the selected day yields at most one row. task,
                // calender, reminder and any other url give a row with title, ID, event type and
                // time only, and empty start, end, details, user and type name. These rows go into
                // Today_Array, which SetCurrentDataAsync replaces once this task finishes.
                for (int index = 0; index < Calender_Item_Array.size(); index++) {

                    HashMap<String, String> map = Calender_Item_Array.get(index);
                    if (TempData.selected_Date.equals(map.get("Date"))) {
                        String url = map.get("url");
                        url = "" + url.toLowerCase();

                        HashMap<String, String> map1 = new HashMap<>();
                        if (url.equals("task")) {
                            map1.put(Key_A_Date, TempData.selected_Date);
                            map1.put(Key_A_StarTime, "");
                            map1.put(Key_A_EndTime, "");
                            map1.put(Key_A_ID, map.get("id"));
                            map1.put(Key_A_Title, map.get("title"));
                            map1.put(Key_A_Details, "");
                            map1.put(Key_A_UserName, "");
                            map1.put(Key_A_Type, "");
                            map1.put(Key_A_EventType, url);
                            map1.put("Time", map.get("Time"));

                            Today_Array.add(map1);
                        } else if (url.equals("calender")) {
                            map1.put(Key_A_Date, TempData.selected_Date);
                            map1.put(Key_A_StarTime, "");
                            map1.put(Key_A_EndTime, "");
                            map1.put(Key_A_ID, map.get("id"));
                            map1.put(Key_A_Title, map.get("title"));
                            map1.put(Key_A_Details, "");
                            map1.put(Key_A_UserName, "");
                            map1.put(Key_A_Type, "");
                            map1.put(Key_A_EventType, url);
                            map1.put("Time", map.get("Time"));

                            Today_Array.add(map1);
                        } else if (url.equals("appoint")) {
                            for (int a = 0; a < Appoinment_Finally_Calender.size(); a++) {
                                HashMap<String, String> map2 = Appoinment_Finally_Calender.get(a);
                                // An appoint item becomes a row only when an appointment of the
                                // same day has Id equal to the item's id; the first match wins
                                // because of the break, and with no match nothing is added.
                                if (map.get("id").equals(map2.get("Id"))) {
                                    map1.put(Key_A_Date, TempData.selected_Date);
                                    map1.put(Key_A_ID, map.get("id"));
                                    map1.put(Key_A_StarTime, map2.get("FromTime"));
                                    map1.put(Key_A_EndTime, map2.get("ToTime"));

                                    // The title is "FileNo, Name" when a file number is present,
                                    // so FileNo "F1" and Name "N" give "F1, N"; an empty FileNo or
                                    // the text "null" gives just the name.
                                    String s = "" + map2.get("FileNo");
                                    if (s.equals("") || s.equals("null")) {
                                        map1.put(Key_A_Title, map2.get("Name"));
                                    } else {
                                        map1.put(Key_A_Title, map2.get("FileNo") + ", " + map2.get("Name"));
                                    }
                                    map1.put(Key_A_Details, map2.get("Details"));
                                    map1.put(Key_A_UserName, map2.get("UserName"));
                                    map1.put(Key_A_Type, map2.get("TypeName"));
                                    map1.put(Key_A_EventType, url);
                                    map1.put("Time", map.get("Time"));

                                    // Copy every raw appointment field as well
                                    Iterator entries = map2.entrySet().iterator();
                                    // The raw keys such as Id, FileNo and FromTime differ from the
                                    // M-prefixed keys and "ID", so the copy adds fields without
                                    // overwriting the ones set above.
                                    while (entries.hasNext()) {
                                        Map.Entry entry = (Map.Entry) entries.next();
                                        map1.put((String) entry.getKey(), (String) entry.getValue());
                                    }

                                    Today_Array.add(map1);
                                    break;
                                }

                            }
                        } else if (url.equals("reminder")) {
                            map1.put(Key_A_Date, TempData.selected_Date);
                            map1.put(Key_A_StarTime, "");
                            map1.put(Key_A_EndTime, "");
                            map1.put(Key_A_ID, map.get("id"));
                            map1.put(Key_A_Title, map.get("title"));
                            map1.put(Key_A_Details, "");
                            map1.put(Key_A_UserName, "");
                            map1.put(Key_A_Type, "");
                            map1.put(Key_A_EventType, url);
                            map1.put("Time", map.get("Time"));

                            Today_Array.add(map1);
                        } else {
                            map1.put(Key_A_Date, TempData.selected_Date);
                            map1.put(Key_A_StarTime, "");
                            map1.put(Key_A_EndTime, "");
                            map1.put(Key_A_ID, map.get("id"));
                            map1.put(Key_A_Title, map.get("title"));
                            map1.put(Key_A_Details, "");
                            map1.put(Key_A_UserName, "");
                            map1.put(Key_A_Type, "");
                            map1.put(Key_A_EventType, url);
                            map1.put("Time", map.get("Time"));

                            Today_Array.add(map1);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Any exception while dismissing is caught, so callSetCurrentData and
            // callOfflineAppointment below still run.
            try {
                if (proggressDialog.isShowing()) {
                    proggressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // SetCurrentDataAsync's onPostExecute replaces Today_Array, so the list shown is the
            // one that task rebuilds from the arrays loaded here. OfflineAppointmentTask starts
            // only after this load has finished.
            callSetCurrentData();
            callOfflineAppointment();
        }
    }

    /**
     * Re-filters the already loaded arrays for TempData.selected_Date without network access. It
     * runs after every date change and once after each CalanderTask load, and publishes its rows
     * only if it has not been cancelled.
     */
    private class SetCurrentDataAsync extends AsyncTask<Void, Void, Void> {
        // The rows are built into this task's own list, dayRows. onPostExecute publishes it as
        // Today_Array, so a cancelled task never touches the shown list.
        ArrayList<HashMap<String, String>> dayRows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // dayRows is replaced with a new list on the UI thread, not cleared. The list click
            // handler indexes Today_Array by position, so onPostExecute sets Today_Array to dayRows
            // and hands that same list to the adapter.
            dayRows = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Local list of the selected day's appointments, filtered by exact equality of ADate,
            // as in CalanderTask.
            ArrayList<HashMap<String, String>> Appoinment = new ArrayList<>();

            try {
                for (int index = 0; index < Appoinment_Array.size(); index++) {
                    HashMap<String, String> map = Appoinment_Array.get(index);
                    if (TempData.selected_Date.equals(map.get("ADate"))) {
                        Appoinment.add(map);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                // Same row building as in CalanderTask: one row per item dated on the selected
                // day, typed by the lowercased url, with appoint items joined to the day's
                // appointments by id and Id.
                for (int index = 0; index < Calender_Item_Array.size(); index++) {

                    HashMap<String, String> map = Calender_Item_Array.get(index);
                    if (TempData.selected_Date.equals(map.get("Date"))) {
                        String url = map.get("url");
                        url = "" + url.toLowerCase();

                        HashMap<String, String> map1 = new HashMap<>();
                        if (url.equals("task")) {
                            map1.put(Key_A_Date, TempData.selected_Date);
                            map1.put(Key_A_StarTime, "");
                            map1.put(Key_A_EndTime, "");
                            map1.put(Key_A_ID, map.get("id"));
                            map1.put(Key_A_Title, map.get("title"));
                            map1.put(Key_A_Details, "");
                            map1.put(Key_A_UserName, "");
                            map1.put(Key_A_Type, "");
                            map1.put(Key_A_EventType, url);
                            map1.put("Time", map.get("Time"));

                            dayRows.add(map1);
                        } else if (url.equals("calender")) {
                            map1.put(Key_A_Date, TempData.selected_Date);
                            map1.put(Key_A_StarTime, "");
                            map1.put(Key_A_EndTime, "");
                            map1.put(Key_A_ID, map.get("id"));
                            map1.put(Key_A_Title, map.get("title"));
                            map1.put(Key_A_Details, "");
                            map1.put(Key_A_UserName, "");
                            map1.put(Key_A_Type, "");
                            map1.put(Key_A_EventType, url);
                            map1.put("Time", map.get("Time"));

                            dayRows.add(map1);
                        } else if (url.equals("appoint")) {
                            // Only the first appointment with a matching Id is used; an appoint
                            // item without one produces no row.
                            for (int a = 0; a < Appoinment.size(); a++) {
                                HashMap<String, String> map2 = Appoinment.get(a);
                                if (map.get("id").equals(map2.get("Id"))) {
                                    map1.put(Key_A_Date, TempData.selected_Date);
                                    map1.put(Key_A_ID, map.get("id"));
                                    map1.put(Key_A_StarTime, map2.get("FromTime"));
                                    map1.put(Key_A_EndTime, map2.get("ToTime"));

                                    // Same title rule as in CalanderTask: "FileNo, Name" when a
                                    // file number is present, otherwise the name alone.
                                    String s = "" + map2.get("FileNo");
                                    if (s.equals("") || s.equals("null")) {
                                        map1.put(Key_A_Title, map2.get("Name"));
                                    } else {
                                        map1.put(Key_A_Title, map2.get("FileNo") + ", " + map2.get("Name"));
                                    }
                                    map1.put(Key_A_Details, map2.get("Details"));
                                    map1.put(Key_A_UserName, map2.get("UserName"));
                                    map1.put(Key_A_Type, map2.get("TypeName"));
                                    map1.put(Key_A_EventType, url);
                                    map1.put("Time", map.get("Time"));

                                    // Copy every raw appointment field as well
                                    Iterator entries = map2.entrySet().iterator();
                                    // Raw appointment keys do not collide with the M-prefixed keys
                                    // or "ID", so none of the values set above are overwritten.
                                    while (entries.hasNext()) {
                                        Map.Entry entry = (Map.Entry) entries.next();
                                        map1.put((String) entry.getKey(), (String) entry.getValue());
                                    }

                                    dayRows.add(map1);
                                    break;
                                }

                            }
                        } else if (url.equals("reminder")) {
                            map1.put(Key_A_Date, TempData.selected_Date);
                            map1.put(Key_A_StarTime, "");
                            map1.put(Key_A_EndTime, "");
                            map1.put(Key_A_ID, map.get("id"));
                            map1.put(Key_A_Title, map.get("title"));
                            map1.put(Key_A_Details, "");
                            map1.put(Key_A_UserName, "");
                            map1.put(Key_A_Type, "");
                            map1.put(Key_A_EventType, url);
                            map1.put("Time", map.get("Time"));

                            dayRows.add(map1);
                        } else {
                            map1.put(Key_A_Date, TempData.selected_Date);
                            map1.put(Key_A_StarTime, "");
                            map1.put(Key_A_EndTime, "");
                            map1.put(Key_A_ID, map.get("id"));
                            map1.put(Key_A_Title, map.get("title"));
                            map1.put(Key_A_Details, "");
                            map1.put(Key_A_UserName, "");
                            map1.put(Key_A_Type, "");
                            map1.put(Key_A_EventType, url);
                            map1.put("Time", map.get("Time"));

                            dayRows.add(map1);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread: Today_Array now points to this task's list and a new adapter
            // gets that same list, which keeps click positions and shown rows in step.
            Today_Array = dayRows;
            Calender_details_list_Adapter adapter = new Calender_details_list_Adapter(Calender_All_Details_Home.this, Today_Array);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        }
    }
}
