/*
 * Shows the logged-in user's appointments for a date range, fetched from a remote service and
 * bound to a ListView through Appointment_List_Adapter. onCreate wires the views, seeds the start
 * and end dates with today in yyyy-MM-dd form, reads the "ISD" extra, then starts
 * CasesListAsynTask. The date pickers and the Go button change the shared fields CurrentDate,
 * FromExtraDate, strDurDay and Spe, which the next task run reads. Each run computes endDate on
 * the UI thread, fetches and parses appointments and sends a device registration call in the
 * background, then installs a new adapter and starts CounterAsync. A header search box turns a
 * typed file name into a letter-dash-number form and opens the Search screen.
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
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.utils.GetDataFromSVC;
import com.utils.GetDetails;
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

public class Appointment_List extends AppCompatActivity implements OnClickListener {

    /**
     * Keys used both to read fields from each JSON record and as the map keys handed to the
     * adapters. The adapters look up the literal strings ("ADate", "Name" and so on), so changing
     * a value here stops those rows from showing that field.
     */
    public static final String Key_Id = "Id", Key_Name = "Name", Key_Details = "Details", Key_ApId = "ApId", Key_UserName = "UserName", Key_TypeName = "TypeName", Key_ADate = "ADate", Key_FromTime = "FromTime", Key_ToTime = "ToTime"
            , Key_AssignUID = "AssignUID", Key_ClientMobileNo = "ClientMobileNo";
    Appointment_List_Adapter appointment_list_adapter;
    ListView listCasesList;
    CheckBox chkPreDate;
    CasesListAsynTask casesListAsynTask;
    CounterAsync counterAsync;
    LinearLayout layGo, layDT, layDate, layEndDate, layCase, layGoSearch;
    ImageView imgSearch, imgCaseSearch;
    EditText edDay, edSearch;
    TextView txtDate, txtEndDate, txtTitle;
    ArrayList<HashMap<String, String>> AppointmentArrayList;
    ProgressDialog proggressDialog;
    private int year, month, day;
    private Calendar calendar;
    /**
     * Dates are kept as yyyy-MM-dd strings for the service. CurrentDate is the start date,
     * FromExtraDate holds the end-date picker's value, and endDate is the start plus strDurDay
     * days. Spe is sent as "IsSpe" with the text "true" or "false".
     */
    String CurrentDate = "", Spe = "false", strDurDay = "", endDate = "", FromExtraDate = "";

    /**
     * isSearch is true while the header shows the search box instead of the title. s holds the
     * latest search text, copied in afterTextChanged and reformatted in place by the Go handler.
     */
    boolean isSearch = false, isShow = true;
    String s = "";

    /**
     * Tells the shared date listener where a picked date goes: true for the start date, false for
     * the end date.
     */
    boolean isStartDate = true;

    @Override
    public void onStart() {
        super.onStart();
        MenuData.GetMenu(this);
        // Restarts the load only when the current task was cancelled, as onStop does to an
        // unfinished one. A task that finished normally is left alone, so returning to the screen
        // does not fetch again.
        if (casesListAsynTask.isCancelled()) {
            casesListAsynTask = new CasesListAsynTask();
            casesListAsynTask.execute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appointment_list);

        edDay = (EditText) findViewById(R.id.edDurationDay);
        layDate = (LinearLayout) findViewById(R.id.layDate);
        layEndDate = (LinearLayout) findViewById(R.id.layEndDate);
        layCase = (LinearLayout) findViewById(R.id.layCase);
        chkPreDate = (CheckBox) findViewById(R.id.chkPreDate);
        listCasesList = (ListView) findViewById(R.id.listCasesList);

        TempData.Activity_Array.add(this);

        layDate.setOnClickListener(this);
        layEndDate.setOnClickListener(this);

        layGo = (LinearLayout) findViewById(R.id.layGo);
        layDT = (LinearLayout) findViewById(R.id.layDT);
        layGo.setOnClickListener(this);

        txtDate = (TextView) findViewById(R.id.txtDate);
        txtEndDate = (TextView) findViewById(R.id.txtEndDate);

        layCase.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing CasesList in the back stack and
                // finishes the activities above it, instead of stacking another copy.
                Intent it = new Intent(Appointment_List.this, CasesList.class);
                Bundle bn = new Bundle();
                bn.putString("ISD", "1");
                it.putExtras(bn);
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);
            }
        });

        /**********************************      Search Cases ***************************************/
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        edSearch = (EditText) findViewById(R.id.edSearch);
        imgSearch = (ImageView) findViewById(R.id.ImgSearch);
        layGoSearch = (LinearLayout) findViewById(R.id.layGoSearch);
        imgCaseSearch = (ImageView) findViewById(R.id.ImgCaseSearch);

        imgSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the box hides the title and the search icon and shows the go button; the
                // other branch reverses this.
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
                // The search runs only when TempData.permissionSearch allows viewing; otherwise a
                // toast explains why nothing happens.
                if (TempData.permissionSearch.IsView) {
                    if (!edSearch.getText().toString().equals("")) {
                        // Normalises the typed name and splits off its first character. For
                        // example "a 12-3" becomes "A 12-3", then "A12-3", then "A123", and
                        // finally "A-123". The second empty check catches input made only of
                        // spaces or dashes.
                        s = s.toUpperCase();
                        s = s.replaceAll(" ", "");
                        s = s.replaceAll("-", "");
                        if (s.equals("")) {
                            ToastMsg.mToastMsg(getApplicationContext(), "Please Enter File Name", 1);
                            return;
                        }

                        String strID = s.substring(0, 1);
                        String strNo = s.substring(1, s.length());

                        s = "" + strID + "-" + strNo;

                        // Search receives an empty "ID" and the formatted name under "NO".
                        Intent it = new Intent(getApplicationContext(), Search.class);
                        Bundle bn = new Bundle();
                        bn.putString("ID", "");
                        bn.putString("NO", s);
                        it.putExtras(bn);
                        startActivity(it);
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
            public void afterTextChanged(Editable ch) {
                // Copies the text into s for the Go handler. The keyboard type changes only at
                // length 1 and at empty, so it switches once when the first character is typed and
                // switches back only when the field is cleared.
                s = "" + ch.toString();

                // numeric keyboard after the first character, text keyboard when empty
                if (s.length() == 1) {
                    edSearch.setInputType(InputType.TYPE_CLASS_PHONE);
                    edSearch.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (s.equals("")) {
                    edSearch.setInputType(InputType.TYPE_CLASS_TEXT);
                    edSearch.setRawInputType(InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        imgCaseSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getApplicationContext(), CaseSearch.class);
                startActivity(it);
            }
        });

        /**********************************      Search Cases ***************************************/

        casesListAsynTask = new CasesListAsynTask();
        // Both task fields get instances before any run, so onStop, onStart and callCount can
        // query them without a null check. counterAsync is executed only later, through callCount.
        counterAsync = new CounterAsync();

        // Get Current Date in control
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // Calendar.MONTH is zero-based, hence the +1. The text is not zero-padded: day 5 of month
        // index 2 gives "5-3-" followed by the year. Parsing it with dd-MM-yyyy and formatting
        // with yyyy-MM-dd yields the padded "-03-05" ending the service expects.
        String date = day + "-" + (month + 1) + "-" + year;
        txtDate.setText(date);
        txtEndDate.setText(date);

        SimpleDateFormat sp = new SimpleDateFormat("dd-MM-yyyy");
        DateFormat date1 = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date d = sp.parse(date);
            date = date1.format(d);
            CurrentDate = date;
            // Start and end dates both begin as today.
            FromExtraDate = date;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        Bundle bn = getIntent().getExtras();
        // With ISD "1" the date controls are hidden and the duration is fixed at one day, so
        // endDate becomes the start plus one day. Any other ISD, including a missing one that
        // reads as "null", keeps the controls visible and leaves strDurDay empty, so endDate
        // equals the start date.
        if (bn != null) {
            String ISD = "" + bn.getString("ISD");
            if (ISD.equals("1")) {
                layDT.setVisibility(View.GONE);
                strDurDay = "1";
            } else {
                layDT.setVisibility(View.VISIBLE);
            }

        }

        Spe = "false";
        // Replaces the task created above and runs it. An AsyncTask instance can execute only
        // once, so every load builds a new one.
        casesListAsynTask = new CasesListAsynTask();
        casesListAsynTask.execute();
    }

    @Override
    public void onClick(View v) {

        // Both date rows open the same dialog, seeded from year/month/day. These are set once in
        // onCreate and not updated by picks, so the picker opens at today each time.
        if (v.getId() == R.id.layDate) {
            isStartDate = true;
            DateDialog(1).show();
        } else if (v.getId() == R.id.layEndDate) {
            isStartDate = false;
            DateDialog(1).show();
        } else if (v.getId() == R.id.layGo) {
            // Go sends Spe as "true" and takes the duration from edDay, where empty means no
            // offset. A running load is cancelled before the new one starts. A cancelled AsyncTask
            // gets onCancelled instead of onPostExecute, so only the newest result reaches the
            // list.
            Spe = "true";
            if (!edDay.getText().toString().equals("")) {
                strDurDay = edDay.getText().toString();
            } else {
                strDurDay = "";
            }

            if (!casesListAsynTask.isCancelled()) {
                casesListAsynTask.cancel(true);
            }
            casesListAsynTask = new CasesListAsynTask();
            casesListAsynTask.execute();
        }
    }

    /**
     * Only id 1 produces a dialog; any other id returns null, so callers must pass 1 before
     * calling show().
     */
    protected Dialog DateDialog(int id) {
        switch (id) {
            case 1:
                return new DatePickerDialog(this, myDateListener, year, month, day);
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker picker, int selectedYear, int selectedMonth, int selectedDay) {

            int y = selectedYear;
            // DatePicker months are zero-based.
            int m = selectedMonth + 1;
            int d = selectedDay;

            String dt = d + "-" + m + "-" + y;

            SimpleDateFormat sp = new SimpleDateFormat("dd-MM-yyyy");
            DateFormat date1 = new SimpleDateFormat("yyyy-MM-dd");

            // A start pick updates CurrentDate, from which endDate is derived. An end pick updates
            // only FromExtraDate, which is sent as its own parameter. If parsing fails the label
            // still shows the new text but the stored date keeps its previous value.
            if (isStartDate) {
                txtDate.setText(dt);
                try {
                    Date MyDt = sp.parse(dt);
                    dt = date1.format(MyDt);
                    CurrentDate = dt;
                } catch (Exception e) {
                }
            } else {
                txtEndDate.setText(dt);
                try {
                    Date MyDt = sp.parse(dt);
                    dt = date1.format(MyDt);
                    FromExtraDate = dt;
                } catch (Exception e) {
                }
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();

        // Cancelling an unfinished load here is what lets onStart restart it later; its progress
        // dialog is dismissed so it does not outlive the screen.
        if (casesListAsynTask.getStatus() != AsyncTask.Status.FINISHED && !casesListAsynTask.isCancelled()) {
            casesListAsynTask.cancel(true);
            if (proggressDialog.isShowing()) {
                proggressDialog.dismiss();
            }
        }

        if (!counterAsync.isCancelled()) {
            counterAsync.cancel(true);
        }
    }

    /**
     * Asks the service for the user's "appoint" notifications; the reply is only logged.
     * onPostExecute then stores "0" as AppointCount, so the saved count reads zero once the list
     * has loaded.
     */
    public class CounterAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                List lstParam = new ArrayList<>();
                lstParam.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), "Uid")));
                lstParam.add(OB.SetData("Type", "appoint"));

                Log.e("Count Para", "-" + lstParam.toString());

                String CountResult = GetDataFromSVC.GetData(getApplicationContext(), "ED", lstParam.toString(), "storeA_GetNotificationUserWise");

                Log.e("Count Result", "-" + CountResult);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs only if the task was not cancelled, so a cancelled counter leaves the stored
            // count unchanged.
            MySession.setCount(getApplicationContext(), "0", "AppointCount");
        }
    }

    /**
     * onPreExecute on the UI thread shows the dialog and computes endDate, doInBackground calls
     * the service and parses into mAppointments, and onPostExecute publishes the list. Rows go
     * into this task-local list and reach the screen only in onPostExecute, so a cancelled task
     * never replaces the displayed list.
     */
    private class CasesListAsynTask extends AsyncTask<Void, Void, Void> {

        String Result = "";
        /**
         * proggressDialog is shared and overwritten by each new task's onPreExecute, so the task
         * keeps its own dialog here for onCancelled to dismiss.
         */
        ProgressDialog taskDialog;
        ArrayList<HashMap<String, String>> mAppointments;

        @Override
        protected void onCancelled() {
            if (taskDialog != null && taskDialog.isShowing()) {
                taskDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            proggressDialog = new ProgressDialog(Appointment_List.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();
            taskDialog = proggressDialog;
            mAppointments = new ArrayList<HashMap<String, String>>();
            // Adds the duration in days to the start date, with month and year rollover handled by
            // Calendar. For example, a start ending "-01-30" with strDurDay "3" gives an endDate
            // ending "-02-02". With an empty duration endDate equals CurrentDate.
            if (!strDurDay.equals("")) {
                SimpleDateFormat sdft = new SimpleDateFormat("yyyy-MM-dd");
                Calendar c = Calendar.getInstance();
                try {
                    c.setTime(sdft.parse(CurrentDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                c.add(Calendar.DATE, Integer.parseInt(strDurDay));
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                endDate = sdf1.format(c.getTime());
            } else {
                endDate = CurrentDate;
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            List lstParam = new ArrayList<>();
            lstParam.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), "Uid")));
            lstParam.add(OB.SetData("Dur", strDurDay));
            lstParam.add(OB.SetData("StartDate", CurrentDate));
            lstParam.add(OB.SetData("EndDate", endDate));
            lstParam.add(OB.SetData("IsSpe", Spe));
            lstParam.add(OB.SetData("FromExtraDate", FromExtraDate));
            String Parameter = lstParam.toString();
            String strResult = "";

            strResult = GetDataFromSVC.GetData(getApplicationContext(), "ED", Parameter, "storeA_GetAppointmentM");

            Log.e("App List Result", "-" + strResult);

            try {
                // Rows are read only when the reply has an "ECOUNT" array, and each record must
                // carry all eleven keys. getString throws JSONException on a missing key, which
                // stops parsing and skips the registration call below. Rows added before the
                // failure are kept, and a reply that is not JSON leaves the list empty.
                JSONObject jsonobj = new JSONObject(strResult);
                if (jsonobj.has("ECOUNT")) {
                    JSONArray js = jsonobj.getJSONArray("ECOUNT");
                    for (int i = 0; i < js.length(); i++) {
                        JSONObject jobject = js.getJSONObject(i);
                        HashMap<String, String> lstMap = new HashMap<String, String>();

                        lstMap.put(Key_Id, jobject.getString(Key_Id));
                        lstMap.put(Key_Name, jobject.getString(Key_Name));
                        lstMap.put(Key_Details, jobject.getString(Key_Details));
                        lstMap.put(Key_ApId, jobject.getString(Key_ApId));
                        lstMap.put(Key_UserName, jobject.getString(Key_UserName));
                        lstMap.put(Key_TypeName, jobject.getString(Key_TypeName));
                        lstMap.put(Key_ADate, jobject.getString(Key_ADate));
                        lstMap.put(Key_FromTime, jobject.getString(Key_FromTime));
                        lstMap.put(Key_ToTime, jobject.getString(Key_ToTime));
                        lstMap.put(Key_AssignUID, jobject.getString(Key_AssignUID));
                        lstMap.put(Key_ClientMobileNo, jobject.getString(Key_ClientMobileNo));

                        mAppointments.add(lstMap);
                    }
                }

                // register to server
                String imeinumber = "";
                imeinumber = GetDetails.getIMEI(getApplicationContext());

                // Falls back to the MAC address when the IMEI is empty or contains "00.00.00".
                if (imeinumber.contains("00.00.00") || imeinumber.equals("")) {
                    imeinumber = GetDetails.getMacAddress(getApplicationContext());
                }

                List lstDataReg = new ArrayList<>();
                lstDataReg.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), "Uid")));
                // Sends the user id, the stored access token under "Registration" and the device
                // id to storeA_UserReg on every list load; the reply is only logged.
                lstDataReg.add(OB.SetData("Registration", MySession.getAccessToken(getApplicationContext())));
                lstDataReg.add(OB.SetData("IMEI", imeinumber));

                String strReg = GetDataFromSVC.GetData(getApplicationContext(), "ED", lstDataReg.toString(), "storeA_UserReg");

                Log.e("Reg Result", " " + strReg);

            } catch (JSONException e) {
                Log.e("Error", e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // A new adapter is built around the fresh list on each load, replacing the previous
            // one. The count refresh starts only after the list is shown.
            AppointmentArrayList = mAppointments;
            appointment_list_adapter = new Appointment_List_Adapter(Appointment_List.this, AppointmentArrayList);
            appointment_list_adapter.notifyDataSetChanged();
            listCasesList.setAdapter(appointment_list_adapter);
            listCasesList.setFastScrollEnabled(true);
            if (proggressDialog.isShowing()) {
                proggressDialog.dismiss();
            }

            callCount();
        }
    }

    /**
     * Cancels any earlier counter and runs a fresh one through MyAsync.callAsync, since a used
     * AsyncTask cannot be executed again.
     */
    public void callCount() {
        if (!counterAsync.isCancelled()) {
            counterAsync.cancel(true);
        }

        counterAsync = new CounterAsync();

        MyAsync.callAsync(counterAsync);
    }

    @Override
    public void onBackPressed() {
        // Back navigation goes ahead only when MenuData.isBack() returns true; otherwise the press
        // is swallowed.
        if (MenuData.isBack()) {
            super.onBackPressed();
        }
    }
}
