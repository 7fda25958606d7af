/*
 * Shows a month grid of days, marks each day that has calendar items from the server, and lets the
 * user add appointments and reminders through dialogs. onCreate draws the current month through
 * setDate, which calls callCalender. It also starts AppointmentTask, which fills the static item,
 * appointment, user and appointment-type lists, then rebuilds the grid so item days are marked and
 * refreshes the stored client list. Grid cells and list rows are string maps keyed by the Key_
 * constants, and the add dialogs read the static lists that AppointmentTask filled. Each
 * background job is restarted through its call method, which cancels the earlier instance first.
 */
package talrifen.associates.advocates;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.utils.ConnectionDetector;
import com.utils.ConvertDate;
import com.utils.GetDataFromSVC;
import com.utils.GetDataFromUrl;
import com.utils.MyGridview;
import com.utils.MyIntent;
import com.utils.MySession;
import com.utils.OB;
import com.utils.ToastMsg;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Calender_All extends AppCompatActivity {

    /**
     * The Key_ constants are JSON field names in the server replies and keys of the string maps
     * built from them. Several share the same text, so they address the same map entry: Key_Email
     * and Key_C_Email, Key_Mobile and Key_C_Mobile, Key_Id and Key_AppId, and Key_Name, Key_C_Name
     * and Key_AppName. Key_Username and Key_UserName differ only in case and are distinct keys.
     */
    public static final String Key_Type = "url";
    public static final String Key_Username = "Username";
    public static final String Key_Uid = "Uid";

    public static final String Key_IsActive = "IsActive";
    public static final String Key_Email = "Email";
    public static final String Key_Mobile = "Mobile";
    public static final String Key_RoleName = "RoleName";
    public static final String Key_RID = "RID";
    public static final String Key_IsSelected = "IsSelected";

    public static final String Key_Name = "Name";
    public static final String Key_Id = "Id";

    public static final String Key_ApId = "ApId";
    public static final String Key_TypeName = "TypeName";

    public static final String Key_C_Email = "Email";
    public static final String Key_C_Mobile = "Mobile";
    public static final String Key_C_ClientId = "ClientId";
    public static final String Key_C_Name = "Name";

    public static final String Key_AppId = "Id";
    public static final String Key_AppName = "Name";
    public static final String Key_ClientMobileNo = "ClientMobileNo";
    public static final String Key_Details = "Details";
    public static final String Key_UserName = "UserName";
    public static final String Key_ADate = "ADate";
    public static final String Key_FromTime = "FromTime";
    public static final String Key_ToTime = "ToTime";
    public static final String Key_AssignUID = "AssignUID";
    public static final String Key_FileNo = "FileNo";

    public static final String Key_Date = "Date";
    public static final String Key_Day = "Day";
    public static final String Key_MonthString = "MonthString";
    public static final String Key_Month = "Month";
    public static final String Key_Year = "Year";
    public static final String Key_DayType = "DayType";
    public static final String Key_Events = "Events";
    public static final String Key_Time = "Time";
    public static final String Key_DateTime = "DateTime";

    public static final String Key_id = "id";
    public static final String Key_title = "title";

    /**
     * Static lists shared by every instance of this activity and by its dialogs. AppointmentTask
     * swaps the user, type, item and appointment lists for new empty lists before refilling them,
     * so an adapter or dialog that took a reference earlier keeps the older list.
     */
    public static ArrayList<HashMap<String, String>> UserListMainArray = new ArrayList<>();
    /**
     * AppoinmentTypeArray holds each type's ApId and AppoinmentType_Name_Array its TypeName at the
     * same index; AddDialog's spinner shows the names and its position picks the ApId.
     */
    public static ArrayList<HashMap<String, String>> AppoinmentTypeArray = new ArrayList<>();
    /**
     * Calendar items from the feed, each with id, title, url, Date, Time and DateTime;
     * CalendarAsync marks a grid day when any item's Date equals it.
     */
    public static ArrayList<HashMap<String, String>> Calender_Item_Array = new ArrayList<>();
    public static ArrayList<String> UserList_Name_Array1 = new ArrayList<>();
    public static ArrayList<String> AppoinmentType_Name_Array = new ArrayList<>();
    /**
     * Grid cells in display order, so a grid position indexes straight into this list: leading
     * cells of the previous month, the days of the shown month, then trailing cells of the next
     * month. CalendarAsync replaces it each time a build completes.
     */
    public static ArrayList<HashMap<String, String>> CalendarArray = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> Appoinment_Array = new ArrayList<HashMap<String, String>>();

    MyGridview calendarView;
    Calendar_Adapter calendar_adapter;
    Calendar _calendar;
    /**
     * The shown month and year, with month counted 1 to 12; the month arrows change them and pass
     * them to setDate.
     */
    int month, year;
    int daysInMonth;
    private static final int DAY_OFFSET = 1;
    String[] weekdays = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    String[] months = {"January", "February", "March", "April", "May", "June", "July",
            "August", "September", "October", "November", "December"};
    /**
     * Days per month for a common year, indexed 0 to 11; CalendarAsync adds the leap day itself.
     */
    int[] daysOfMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    /**
     * Today's year, month (1 to 12) and day, fixed in onCreate; CalendarAsync compares against
     * them to find the cell for today.
     */
    int currentYearTemp;
    int currentMonthTemp;
    int currentDayTemp;
    private final DateFormat mdateFormatter = new DateFormat();
    /**
     * mm and yy are the month (1 to 12) and year that CalendarAsync builds; setDate sets them just
     * before each build.
     */
    int day, mm, yy;
    /**
     * Day of month read from the clock on each setDate call and used by CalendarAsync for the
     * today check.
     */
    int currentDayOfMonth;
    int currentWeekDay;

    TextView txtCalanderMonth, txtCalanderYear, txtCurrentDay, txtCurrentMonthYear;
    String monthTemplate = "MMMM";
    String yearTemplate = "yyyy";
    ImageView imgPrevMonth, imgNextMonth, imgAdd;
    String sSelectedDate = "";
    /**
     * False from CalendarAsync.onPreExecute until its onPostExecute; the month arrows are ignored
     * meanwhile.
     */
    boolean isUpdate = true;

    CalendarAsync calendarAsync;
    AppointmentTask appointmentTask;
    OfflineAppointmentTask offlineAppointmentTask;

    LinearLayout layAddAppointment, layAddReminder;
    /**
     * Set before the details screen opens, so onStart rebuilds the grid when this activity comes
     * back into view.
     */
    boolean isRefresh = false;
    ConnectionDetector cn;
    /**
     * Counts grid builds that reached onPostExecute; the goDate jump is tried only on the second.
     */
    int callCalCounter = 0;
    /**
     * Date passed in the launching intent under "time"; stays empty when the intent has no extras.
     */
    String goDate = "";

    /**
     * Wires the views and listeners, shows today's day and month in the header, draws the current
     * month and starts the data load. The first grid is drawn before any items are loaded, so no
     * day is marked until AppointmentTask completes and triggers a second build.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appointment);
        imgAdd = (ImageView) findViewById(R.id.imgAdd);

        TempData.Activity_Array.add(Calender_All.this);
        // Task instances exist from the start so that onDestroy and the call methods can check and
        // cancel them before any has run.
        appointmentTask = new AppointmentTask();
        calendarAsync = new CalendarAsync();
        offlineAppointmentTask = new OfflineAppointmentTask();

        imgPrevMonth = (ImageView) findViewById(R.id.imgPrevMonth);
        imgNextMonth = (ImageView) findViewById(R.id.imgNextMonth);
        txtCalanderMonth = (TextView) findViewById(R.id.txtCalanderMonth);
        txtCalanderYear = (TextView) findViewById(R.id.txtCalanderYear);
        txtCurrentDay = (TextView) findViewById(R.id.txtCurrentDay);
        txtCurrentMonthYear = (TextView) findViewById(R.id.txtCurrentMonthYear);
        layAddAppointment = (LinearLayout) findViewById(R.id.layAddAppointment);
        layAddReminder = (LinearLayout) findViewById(R.id.layAddReminder);
        cn = new ConnectionDetector(getApplicationContext());

        calendarView = (MyGridview) findViewById(R.id.calendarView);
        calendarView.setExpanded(true);

        // _calendar starts at now; it drives the month and year labels and is moved to the first
        // day of a month only on arrow taps.
        _calendar = Calendar.getInstance(Locale.getDefault());

        day = _calendar.get(Calendar.DAY_OF_MONTH);
        month = _calendar.get(Calendar.MONTH) + 1;
        year = _calendar.get(Calendar.YEAR);

        currentDayTemp = day;
        currentMonthTemp = month;
        currentYearTemp = year;

        txtCurrentDay.setText("" + day);
        txtCurrentMonthYear.setText(getMonthAsString(currentMonthTemp - 1) + "-" + currentYearTemp);
        sSelectedDate = ConvertDate.sameYMD((year + "-" + month + "-" + day));

        imgPrevMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goPrevMonth();
            }
        });

        // With no extras goDate stays empty; an extras bundle without a "time" entry sets it to
        // null, since getString returns null for a missing key.
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                goDate = extras.getString("time");
            }
            Log.e("goDate", "goDate:-" + goDate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        imgNextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goNextMonth();
            }
        });

        calendarView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Only cells of the shown month carry Events "0" or "1" and a Date. Padding
                    // cells carry an empty Events value and no Date entry, so they take the else
                    // branch.
                    if (CalendarArray.get(i).get(Key_Events).equals("1")) {
                        isRefresh = true;
                        TempData.selected_Date = CalendarArray.get(i).get(Key_Date);
                        MyIntent.Goto(Calender_All.this, Calender_All_Details.class);
                    } else {
                        // Without add permission on appointment entry the tap does nothing, while
                        // the add buttons below show a toast instead.
                        if (Permission.check(Calender_All.this, Permission.p_appointmententry).IsAdd) {
                            String sDate = CalendarArray.get(i).get(Key_Date);
                            AddDialog dialog = new AddDialog(Calender_All.this, sDate);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // change is false here because _calendar already points at today; this sets mm and yy and
        // starts the first grid build.
        setDate(month, year, false);
        imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OptionDialog dialog = new OptionDialog(Calender_All.this);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });
        layAddAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Permission.check(Calender_All.this, Permission.p_appointmententry).IsAdd) {
                    AddDialog dialog = new AddDialog(Calender_All.this, "");
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "You are not authorized", 1);
                }
            }
        });
        layAddReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Permission.check(Calender_All.this, Permission.p_remindermst).IsAdd) {
                    AddReminderDialog dialog = new AddReminderDialog(Calender_All.this);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "You are not authorized", 1);
                }
            }
        });
        // Loads the data; its completion rebuilds the grid and refreshes the client cache.
        callAppointment();
    }

    /**
     * Runs on every return to the foreground, including the first start. The rebuild happens only
     * after the details screen was opened from here, and it uses the item list already in memory
     * without fetching again.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (isRefresh) {
            isRefresh = false;
            callCalender();
        }
        MenuData.GetMenu(this);
    }

    /**
     * Cancels all three background jobs so a cancelled one skips its onPostExecute, and closes the
     * load's progress dialog if it is still shown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!appointmentTask.isCancelled()) {
            appointmentTask.cancel(true);
        }
        if (appointmentTask.proggressDialog != null && appointmentTask.proggressDialog.isShowing()) {
            appointmentTask.proggressDialog.dismiss();
        }
        if (!calendarAsync.isCancelled()) {
            calendarAsync.cancel(true);
        }
        if (!offlineAppointmentTask.isCancelled()) {
            offlineAppointmentTask.cancel(true);
        }
    }

    /**
     * An AsyncTask instance can run only once, so each rebuild needs a new instance. Cancelling
     * the earlier one keeps its onPostExecute from running, so only the latest build reaches the
     * grid and the counter; on a task that already finished, cancel has no effect.
     */
    public void callCalender() {
        if (!calendarAsync.isCancelled()) {
            calendarAsync.cancel(true);
        }
        calendarAsync = new CalendarAsync();
        calendarAsync.execute();
    }

    /**
     * Same restart pattern as callCalender, for the full data load.
     */
    public void callAppointment() {
        if (!appointmentTask.isCancelled()) {
            appointmentTask.cancel(true);
        }
        appointmentTask = new AppointmentTask();
        appointmentTask.execute();
    }

    /**
     * Same restart pattern, for the client-list refresh.
     */
    public void callOfflineAppointment() {
        if (!offlineAppointmentTask.isCancelled()) {
            offlineAppointmentTask.cancel(true);
        }
        offlineAppointmentTask = new OfflineAppointmentTask();
        offlineAppointmentTask.execute();
    }

    /**
     * Builds the cell maps for month mm of year yy into mCells off the main thread and publishes
     * them as CalendarArray when done. Rows hold seven cells starting on Sunday, matching the
     * weekdays order.
     */
    private class CalendarAsync extends AsyncTask<Void, Void, Void> {
        ArrayList<HashMap<String, String>> mCells;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the main thread's StrictMode policy with one that permits every operation,
            // so disk or network use on that thread is not flagged.
            if (android.os.Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            // Blocks the month arrows until this build is published.
            isUpdate = false;
            mCells = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // CMonth is the zero-based month used by Calendar and by the lookup tables.
            int CMonth = mm - 1;
            daysInMonth = getNumberOfDaysOfMonth(CMonth);
            GregorianCalendar cal = new GregorianCalendar(yy, CMonth, 1);

            int PrevMonth, PrevYear, PrevTotalDays;
            int NextMonth, NextYear;
            // Works out the neighbouring months for the padding cells and wraps across the year:
            // for December the next month is January of yy + 1, and for January the previous month
            // is December of yy - 1.
            if (CMonth == 11) {
                PrevMonth = CMonth - 1;
                PrevYear = yy;
                NextMonth = 0;
                NextYear = yy + 1;
                PrevTotalDays = getNumberOfDaysOfMonth(PrevMonth);
            } else if (CMonth == 0) {
                PrevMonth = 11;
                PrevYear = yy - 1;
                NextMonth = CMonth + 1;
                NextYear = yy;
                PrevTotalDays = getNumberOfDaysOfMonth(PrevMonth);
            } else {
                PrevMonth = CMonth - 1;
                PrevYear = yy;
                NextMonth = CMonth + 1;
                NextYear = yy;
                PrevTotalDays = getNumberOfDaysOfMonth(PrevMonth);
            }
            // DAY_OF_WEEK is 1 for Sunday, so this gives the number of leading cells before day 1:
            // a month starting on a Wednesday gets 3.
            int currentWeekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
            // The table holds 28 for February, so in a leap year a shown February gets 29 days,
            // and a shown March counts its leading cells back from 29.
            if (cal.isLeapYear(cal.get(Calendar.YEAR))) {
                if (mm == 2) {
                    daysInMonth++;
                } else if (mm == 3) {
                    PrevTotalDays++;
                }
            }
            // Leading cells number the last days of the previous month in order: with 3 leading
            // cells and a 30-day previous month the values are 30 - 3 + 1 + 0 = 28, then 29 and
            // 30. DayType "0" marks them.
            for (int i = 0; i < currentWeekDay; i++) {
                HashMap<String, String> map = new HashMap<>();
                map.put(Key_Day, "" + ((PrevTotalDays - currentWeekDay + DAY_OFFSET) + i));
                map.put(Key_MonthString, "" + getMonthAsString(PrevMonth));
                map.put(Key_Month, "" + String.valueOf(PrevMonth + 1));
                map.put(Key_Year, "" + PrevYear);
                map.put(Key_Events, "");
                map.put(Key_DayType, "0");
                mCells.add(map);
            }

            // One cell per day of the shown month. Its Date is built as year-month-day and passed
            // through ConvertDate.sameYMD, the same call applied to item dates, so the two compare
            // as plain strings.
            for (int i = 1; i <= daysInMonth; i++) {
                HashMap<String, String> map = new HashMap<>();
                map.put(Key_Day, "" + i);
                map.put(Key_MonthString, "" + getMonthAsString(CMonth));
                map.put(Key_Month, "" + String.valueOf(CMonth + 1));
                map.put(Key_Year, "" + yy);

                String strDay = i + "-" + (CMonth + 1) + "-" + yy;
                strDay = ConvertDate.ddTOyy2(strDay);
                strDay = "" + strDay;

                map.put(Key_Events, "");
                map.put(Key_DayType, "1");

                String strDate = yy + "-" + String.valueOf(CMonth + 1) + "-" + i;
                strDate = ConvertDate.sameYMD(strDate);
                map.put(Key_Date, "" + strDate);

                // DayType becomes "1" only for today's cell, when day, month and year all match
                // today; every other day of the shown month gets "2".
                if (i == getCurrentDayOfMonth() && CMonth == currentMonthTemp - 1 && currentYearTemp == yy) {
                    map.put(Key_DayType, "1");
                } else {
                    map.put(Key_DayType, "2");
                }
                Date currentTemp = new Date();
                SimpleDateFormat dateFormatByN = new SimpleDateFormat("yyyy-MM-dd");

                Date myCalenderDate = null, c;
                try {
                    String curDate = currentYearTemp + "-" + currentMonthTemp + "-" + getCurrentDayOfMonth();
                    c = dateFormatByN.parse(curDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                    myCalenderDate = dateFormatByN.parse(strDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Events starts at "0" and becomes "1" at the first item with the same normalized
                // date. The scan stops there, so several items on one day still give "1".
                map.put(Key_Events, "0");

                for (int k = 0; k < Calender_Item_Array.size(); k++) {
                    String sDate = Calender_Item_Array.get(k).get(Key_Date);
                    sDate = ConvertDate.sameYMD(sDate);
                    if (strDate.equals(sDate)) {
                        map.put(Key_Events, "1");
                        break;
                    }
                }
                mCells.add(map);
            }

            // The bound is re-read on every pass, so this fills the last row up to a full week
            int k = 0;
            // With a 31-day month starting on a Tuesday there are 2 + 31 = 33 cells, remainder 5,
            // and the loop adds next-month days 1 and 2 to reach 35. When the count is already a
            // multiple of 7 nothing is added. These cells get DayType "3".
            while (k < mCells.size() % 7) {
                k++;
                HashMap<String, String> map = new HashMap<>();
                map.put(Key_Day, "" + k);
                map.put(Key_MonthString, "" + getMonthAsString(NextMonth));
                map.put(Key_Month, "" + String.valueOf(NextMonth + 1));
                map.put(Key_Year, "" + NextYear);
                map.put(Key_DayType, "3");
                map.put(Key_Events, "");
                mCells.add(map);
            }
            return null;
        }

        /**
         * Runs on the main thread, so CalendarArray and the grid adapter change together and grid
         * positions in onItemClick keep matching this list.
         */
        @Override
        protected void onPostExecute(Void unused) {
            CalendarArray = mCells;
            calendar_adapter = new Calendar_Adapter(Calender_All.this, CalendarArray);
            calendar_adapter.notifyDataSetChanged();
            calendarView.setAdapter(calendar_adapter);
            isUpdate = true;
            // If no month change comes first, the second completed build is the one started when
            // AppointmentTask completes, so items are marked by then. goDate is converted by
            // ConvertDate.yyTOdd3 and compared with each cell's Date. The search stops at the
            // first match, and only a matching day with Events "1" opens the details screen.
            callCalCounter++;
            if (callCalCounter == 2) {
                String sDate = ConvertDate.yyTOdd3(goDate);
                for (int i = 0; i < CalendarArray.size(); i++) {
                    String sCurent = CalendarArray.get(i).get(Key_Date);
                    if (sDate.equals(sCurent)) {
                        if (CalendarArray.get(i).get(Key_Events).equals("1")) {
                            isRefresh = true;
                            TempData.selected_Date = CalendarArray.get(i).get(Key_Date);
                            MyIntent.Goto(Calender_All.this, Calender_All_Details.class);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Loads four data sets in turn on a worker thread: the calendar feed, appointments, users and
     * appointment types. Each has its own try block, so a failure in one leaves the others to run,
     * and a progress dialog covers the whole load.
     */
    private class AppointmentTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            proggressDialog = new ProgressDialog(Calender_All.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();

            // The lists are replaced, not cleared, so readers holding the old lists keep them; the
            // new ones stay empty until doInBackground fills them.
            Calender_Item_Array = new ArrayList<>();
            Appoinment_Array = new ArrayList<>();
            UserListMainArray = new ArrayList<>();
            AppoinmentType_Name_Array = new ArrayList<>();
            AppoinmentTypeArray = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                String Result = "";
                // The stored feed result is kept as the fallback for a fetch whose text lacks
                // "id".
                Result = MySession.getCalItemResult(getApplicationContext());
                String Uid = "" + MySession.getLogin(getApplicationContext(), Key_Uid);
                String sCompUrl = "" + MySession.getLogin(getApplicationContext(), "CompanyUrl");
                // An empty company URL, or one reading "null" in any case, falls back to a fixed
                // default host; the feed is requested for the signed-in user's Uid.
                if (sCompUrl.equals("") || sCompUrl.toLowerCase().equals("null")) {
                    sCompUrl = "lawfirm.example";
                }
                String mURL = com.utils.URLString.server("https://www." + sCompUrl) + "/CalenderData.ashx?id=" + Uid;
                Log.e("URL", "-" + mURL);

                String sCachedResult = Result;
                Result = GetDataFromUrl.GetData(mURL);
                Log.e("Call All Result", "-" + Result);
                // The raw response is stored only when its text contains "id"; otherwise the
                // stored result is used. The check is on the text, not on parsed JSON.
                if (Result.contains("id")) {
                    MySession.setCalItemResult(getApplicationContext(), Result);
                } else {
                    Result = sCachedResult;
                }

                try {
                    // The text is parsed as a JSON array. A missing id, title, url or start field
                    // throws, which ends the loop at that item while earlier items stay in the
                    // list.
                    JSONArray CalenderItemArray = new JSONArray(Result);
                    for (int i = 0; i < CalenderItemArray.length(); i++) {
                        JSONObject object = CalenderItemArray.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        map.put(Key_id, object.getString(Key_id));
                        map.put(Key_title, object.getString(Key_title));
                        map.put(Key_Type, object.getString(Key_Type));

                        String Time = "";
                        String Date = "";

                        // start is split on spaces. The first part, normalized by sameYMD, becomes
                        // the item's Date and the second its Time; a start with no space leaves
                        // Time empty, and DateTime joins the two with one space.
                        String sDateTime = "" + object.getString("start");
                        String[] sArray = sDateTime.split(" ");

                        if (sArray != null) {
                            if (sArray.length >= 1) {
                                Date = sArray[0];
                                Date = ConvertDate.sameYMD(Date);
                            }
                            if (sArray.length >= 2) {
                                Time = sArray[1];
                            }
                        }
                        map.put(Key_Date, Date);
                        map.put(Key_Time, Time);
                        map.put(Key_DateTime, "" + Date + " " + Time);
                        Calender_Item_Array.add(map);
                    }
                } catch (JSONException e) {
                    Log.e("Error", e.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String Result = "";
                String mParameter = "";

                // The fresh service reply always replaces the stored appointment result, with no
                // fallback, unlike the feed above.
                Result = MySession.getCalReminderResult(getApplicationContext());
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", mParameter, "storeA_GetAppointmentM");
                MySession.setCalReminderResult(getApplicationContext(), Result);

                Log.e("App Result", "-" + Result);

                try {
                    JSONObject mJsonObject = new JSONObject(Result);
                    // A reply without an ECOUNT array leaves the list empty; the same holds for
                    // the user and type blocks below.
                    if (mJsonObject.has("ECOUNT")) {
                        JSONArray ItemArray = mJsonObject.getJSONArray("ECOUNT");
                        for (int i = 0; i < ItemArray.length(); i++) {
                            JSONObject object = ItemArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            try {
                                // Key_AppId and Key_AppName are the same keys as Key_Id and
                                // Key_Name, which are read again below. A missing Id or Name is
                                // only logged here, but it throws again there.
                                map.put(Key_AppId, object.getString(Key_AppId));
                                map.put(Key_AppName, object.getString(Key_AppName));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // A missing field here ends the whole list
                            map.put(Key_FileNo, object.getString(Key_FileNo));
                            map.put(Key_Id, object.getString(Key_Id));
                            map.put(Key_Name, object.getString(Key_Name));
                            map.put(Key_ClientMobileNo, object.getString(Key_ClientMobileNo));
                            map.put(Key_Email, object.getString(Key_Email));
                            map.put(Key_Details, object.getString(Key_Details));
                            map.put(Key_ApId, object.getString(Key_ApId));
                            map.put(Key_UserName, object.getString(Key_UserName));
                            map.put(Key_TypeName, object.getString(Key_TypeName));
                            map.put(Key_ADate, object.getString(Key_ADate));
                            map.put(Key_FromTime, object.getString(Key_FromTime));
                            map.put(Key_ToTime, object.getString(Key_ToTime));
                            map.put(Key_AssignUID, object.getString(Key_AssignUID));
                            Appoinment_Array.add(map);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("Error", e.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String Result = "";
                String mParameter = "";
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", mParameter, "storeA_GetUserList");
                Log.e("User Result", "-" + Result);

                try {
                    JSONObject mJsonObject = new JSONObject(Result);
                    if (mJsonObject.has("ECOUNT")) {
                        JSONArray ItemArray = mJsonObject.getJSONArray("ECOUNT");
                        for (int i = 0; i < ItemArray.length(); i++) {
                            JSONObject object = ItemArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put(Key_Email, object.getString(Key_Email));
                            map.put(Key_IsActive, object.getString(Key_IsActive));
                            map.put(Key_Mobile, object.getString(Key_Mobile));
                            map.put(Key_RID, object.getString(Key_RID));
                            map.put(Key_RoleName, object.getString(Key_RoleName));
                            map.put(Key_Uid, object.getString(Key_Uid));
                            map.put(Key_Username, object.getString(Key_Username));
                            // Every user starts unselected; the user dialogs toggle IsSelected on
                            // these same map objects.
                            map.put(Key_IsSelected, "0");
                            UserListMainArray.add(map);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("Error", e.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String Result = "";
                String mParameter = "";
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", mParameter, "storeA_GetAppointmentType");
                Log.e("App Type Result", "-" + Result);

                try {
                    JSONObject mJsonObject = new JSONObject(Result);
                    if (mJsonObject.has("ECOUNT")) {
                        JSONArray ItemArray = mJsonObject.getJSONArray("ECOUNT");
                        for (int i = 0; i < ItemArray.length(); i++) {
                            JSONObject object = ItemArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            // ApId and TypeName are both read before either list grows, so a
                            // missing field adds to neither list and the two lists stay
                            // index-aligned.
                            map.put(Key_ApId, object.getString(Key_ApId));
                            String TypeName = object.getString(Key_TypeName);
                            AppoinmentType_Name_Array.add(object.getString(Key_TypeName));
                            AppoinmentTypeArray.add(map);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("Error", e.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            try {
                if (proggressDialog.isShowing()) {
                    proggressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The grid is rebuilt only after the data has landed, so the new items are marked; the
            // client list is then refreshed in the background.
            callCalender();
            callOfflineAppointment();
        }
    }

    /**
     * Fetches all clients with Type "G" and stores the reply for ClientDialog. A reply whose text
     * lacks "ClientId" is not stored, so an earlier good list survives a failed fetch.
     */
    private class OfflineAppointmentTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                String Result = "";
                List mParam = new ArrayList<>();
                mParam.add(OB.SetData("Type", "G"));
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", mParam.toString(), "storeGetAllClient");
                Log.e("AllClient Result", "-" + Result);
                if (Result.contains(Key_C_ClientId)) {
                    MySession.setClientResultNew(getApplicationContext(), Result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
        }
    }

    /**
     * Lists clients so one can be picked into the add-appointment form. The constructor takes the
     * views to fill. A pick writes the client name to both txtClient and the name field, the
     * Mobile and Email values to their fields, and closes the dialog.
     */
    public class ClientDialog extends Dialog {
        public Activity c;
        ClientDialog.DataOffAsynTask dataOffAsynTask;
        LinearLayout layOk;
        ListView listView;
        ArrayList<HashMap<String, String>> ClientsArray = new ArrayList<>();
        TextView txtClient;
        EditText edName, edMobile, edEmail, edSearchd;
        ProgressBar progress;
        String strSearch = "";

        public ClientDialog(Activity a, TextView txtClient, EditText edName, EditText edMobile, EditText edEmail) {
            super(a);
            this.c = a;
            this.txtClient = txtClient;
            this.edName = edName;
            this.edMobile = edMobile;
            this.edEmail = edEmail;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.client_list_dialog_new);
            progress = findViewById(R.id.progress);
            listView = findViewById(R.id.listView);
            layOk = findViewById(R.id.layOk);
            edSearchd = findViewById(R.id.edSearchd);
            dataOffAsynTask = new ClientDialog.DataOffAsynTask();

            layOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    HashMap<String, String> map = ClientsArray.get(i);
                    txtClient.setText(map.get(Key_C_Name));
                    edName.setText(map.get(Key_C_Name));
                    edMobile.setText(map.get("Mobile"));
                    edEmail.setText(map.get("Email"));
                    dismiss();
                }
            });

            // Each edit restarts the search with the whole current text; onCreate runs the first
            // search with empty text, which lists every client.
            edSearchd.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    strSearch = edSearchd.getText().toString();
                    callDataOff();
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
            callDataOff();
        }

        /**
         * Cancelling the older search keeps its results out of the list, so the rows shown belong
         * to the latest text.
         */
        public void callDataOff() {
            if (!dataOffAsynTask.isCancelled()) {
                dataOffAsynTask.cancel(true);
            }
            dataOffAsynTask = new ClientDialog.DataOffAsynTask();
            dataOffAsynTask.execute();
        }

        private class DataOffAsynTask extends AsyncTask<Void, Void, Void> {
            String Result = "";
            ArrayList<HashMap<String, String>> mClients = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progress.setVisibility(View.VISIBLE);
                mClients = new ArrayList<HashMap<String, String>>();
            }

            @Override
            protected Void doInBackground(Void... arg0) {
                // Uses the stored client reply and fetches only when it lacks "ClientId"; a
                // fetched reply is stored only if it contains "ClientId".
                Result = MySession.getClientResultNew(getApplicationContext());
                Log.e("AllClient Result", "11-" + Result);
                if (!Result.contains(Key_C_ClientId)) {
                    try {
                        List mParam = new ArrayList<>();
                        mParam.add(OB.SetData("Type", "G"));
                        Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", mParam.toString(), "storeGetAllClient");
                        Log.e("AllClient Result", "-" + Result);
                        if (Result.contains(Key_C_ClientId)) {
                            MySession.setClientResultNew(getApplicationContext(), Result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    try {
                        JSONObject mJsonObject = new JSONObject(Result);
                        if (mJsonObject.has("ECOUNT")) {
                            JSONArray ItemArray = mJsonObject.getJSONArray("ECOUNT");
                            for (int i = 0; i < ItemArray.length(); i++) {
                                JSONObject object = ItemArray.getJSONObject(i);
                                boolean flag = false;
                                // Matching is a case-insensitive substring test on Name, and an
                                // empty search matches all: with Name "ABC", the searches "b" and
                                // "Ab" both match. A missing Name ends the list at that entry, as
                                // does a missing Mobile, Email or ClientId on a client that
                                // matches.
                                String strCon = object.getString(Key_C_Name).toLowerCase();
                                if (strCon.contains(strSearch.toLowerCase()) || strSearch.equals("")) {
                                    flag = true;
                                }
                                if (flag) {
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put(Key_C_Name, object.getString(Key_C_Name));
                                    map.put(Key_Mobile, object.getString(Key_Mobile));
                                    map.put(Key_Email, object.getString(Key_Email));
                                    map.put(Key_C_ClientId, object.getString(Key_C_ClientId));
                                    map.put(Key_IsSelected, "0");
                                    mClients.add(map);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        Log.e("Error", e.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                progress.setVisibility(View.GONE);
                // ClientsArray is swapped in together with the new adapter, so positions in the
                // click handler index the rows shown.
                ClientsArray = mClients;
                Client_List_Adapter_new adapter_new = new Client_List_Adapter_new(Calender_All.this, ClientsArray);
                adapter_new.notifyDataSetChanged();
                listView.setAdapter(adapter_new);
            }
        }
    }

    /**
     * Offers two actions for the day in TempData.selected_Date: open the appointment details
     * screen, or open AddDialog for that date. Either choice closes this dialog.
     */
    public class SelectDialog extends Dialog {
        public Activity c;
        LinearLayout layDetail, layAdd;

        public SelectDialog(Activity a) {
            super(a);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.appointment_details_dialog);
            layDetail = findViewById(R.id.layDetail);
            layAdd = findViewById(R.id.layAdd);
            layDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Calender_All.this, Appointment_Details.class);
                    startActivity(intent);
                    dismiss();
                }
            });
            layAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String sDate = TempData.selected_Date;
                    AddDialog dialog = new AddDialog(Calender_All.this, sDate);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    dismiss();
                }
            });
        }
    }

    /**
     * Lets the user tick users in the list passed in, which is the caller's own list, so the ticks
     * stay in the caller's maps for its save task to read. The given TextView shows the picked
     * names.
     */
    public class UserLIstDialog extends Dialog {
        public Activity c;
        ArrayList<HashMap<String, String>> UserListArray = new ArrayList<>();
        LinearLayout layOk;
        ListView listView;
        String sTitle = "";
        TextView textView;
        User_List_Adapter user_list_adapter;

        public UserLIstDialog(Activity a, TextView textView, ArrayList<HashMap<String, String>> UserList, String sTitle) {
            super(a);
            this.textView = textView;
            this.c = a;
            this.sTitle = sTitle;
            this.UserListArray = UserList;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.user_list_dialog);
            TextView Title = findViewById(R.id.txtDTitle);
            listView = findViewById(R.id.listView);
            layOk = findViewById(R.id.layOk);

            layOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            Title.setText(sTitle);
            user_list_adapter = new User_List_Adapter(Calender_All.this, UserListArray);
            user_list_adapter.notifyDataSetChanged();
            listView.setAdapter(user_list_adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Each tap flips IsSelected between "0" and "1" on the shared map, then
                    // redraws the rows and the summary text.
                    HashMap<String, String> map = UserListArray.get(i);
                    if (map.get(Key_IsSelected).equals("1")) {
                        map.put(Key_IsSelected, "0");
                    } else {
                        map.put(Key_IsSelected, "1");
                    }
                    UserListArray.set(i, map);
                    user_list_adapter.notifyDataSetChanged();
                    selectUserList();
                }
            });
        }

        /**
         * Joins the Username of every ticked user with line breaks, in list order, so two ticked
         * users show as two lines; with none ticked the prompt text comes back.
         */
        public void selectUserList() {
            String UserListS = "";
            for (int i = 0; i < UserListArray.size(); i++) {
                HashMap<String, String> map = UserListArray.get(i);
                if (map.get(Key_IsSelected).equals("1")) {
                    String sUserS = map.get(Key_Username);
                    if (UserListS.equals("")) {
                        UserListS = sUserS;
                    } else {
                        UserListS = UserListS + "\n" + sUserS;
                    }
                }
            }
            if (UserListS.equals("")) {
                textView.setText("Tap To Select User");
            } else {
                textView.setText(UserListS);
            }
        }
    }

    /**
     * Form for a new appointment. The date starts at the date given, or at today when it is empty,
     * and the times start at 10:00 AM and 06:00 PM. Save checks the form and runs AddAsynTask,
     * whose success closes the dialog and reloads all data.
     */
    public class AddDialog extends Dialog {
        public Activity c;
        String sDate = "", sStartTime = "", sEndTime = "", sUID = "", sAppID = "", sName = "", sMobile = "", sEmail = "", sDetails = "", sFileNo = "";
        EditText edPersonName, edPersonMobile, edEmail, edDetails, edFileNo;
        RelativeLayout layDate, layAppointmentWith, layStartTime, layEndTime, layClient;
        Spinner spnAppointmentType;
        String mSelectedDate = "";
        TextView txtClient, txtDate, txtStartTime, txtEndTime, txtSelectedUser;
        LinearLayout laySave;
        ArrayList<HashMap<String, String>> UserListArray = new ArrayList<>();

        public AddDialog(Activity a, String mSelectedDate) {
            super(a);
            this.c = a;
            this.mSelectedDate = mSelectedDate;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.add_appointment_dialog);

            edPersonName = (EditText) findViewById(R.id.edPersonName);
            edDetails = (EditText) findViewById(R.id.edDetails);
            edPersonMobile = (EditText) findViewById(R.id.edPersonMobile);
            edEmail = (EditText) findViewById(R.id.edEmail);
            edFileNo = (EditText) findViewById(R.id.edFileNo);
            layDate = (RelativeLayout) findViewById(R.id.layDate);
            layAppointmentWith = (RelativeLayout) findViewById(R.id.layAppointmentWith);
            layStartTime = (RelativeLayout) findViewById(R.id.layStartTime);
            layEndTime = (RelativeLayout) findViewById(R.id.layEndTime);
            layClient = (RelativeLayout) findViewById(R.id.layClient);
            txtClient = (TextView) findViewById(R.id.txtClient);
            txtDate = (TextView) findViewById(R.id.txtDate);
            txtStartTime = (TextView) findViewById(R.id.txtStartTime);
            txtEndTime = (TextView) findViewById(R.id.txtEndTime);
            laySave = (LinearLayout) findViewById(R.id.laySave);
            spnAppointmentType = (Spinner) findViewById(R.id.spnAppointmentType);
            txtSelectedUser = (TextView) findViewById(R.id.txtSelectedUser);
            // An empty date means today; otherwise the given date is kept as sDate and shown after
            // conversion by yyTOdd2.
            if (mSelectedDate.equals("")) {
                txtDate.setText(ConvertDate.getDateToDMY(new Date()));
                sDate = ConvertDate.getDateToYMD(new Date());
            } else {
                txtDate.setText(ConvertDate.yyTOdd2(mSelectedDate));
                sDate = mSelectedDate;
            }
            sStartTime = "10:00 AM";
            sEndTime = "06:00 PM";
            txtStartTime.setText("" + sStartTime);
            txtEndTime.setText("" + sEndTime);

            layDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myDatePicker(txtDate);
                }
            });

            layStartTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myTimePicker(true);
                }
            });

            layEndTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myTimePicker(false);
                }
            });

            layClient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClientDialog dialog = new ClientDialog(Calender_All.this, txtClient, edPersonName, edPersonMobile, edEmail);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            });

            layAppointmentWith.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserLIstDialog dialog = new UserLIstDialog(Calender_All.this, txtSelectedUser, UserListArray, "Appointment With");
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            });

            try {
                // The spinner shows the shared type-name list as it stood when the dialog opened;
                // on save its position indexes AppoinmentTypeArray.
                ArrayAdapter<String> spin_Adapter = new ArrayAdapter<String>(Calender_All.this, R.layout.spinner_text, AppoinmentType_Name_Array);
                spin_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnAppointmentType.setAdapter(spin_Adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }

            laySave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sName = edPersonName.getText().toString();
                    sDetails = edDetails.getText().toString();
                    sMobile = edPersonMobile.getText().toString();
                    sEmail = edEmail.getText().toString();
                    sFileNo = edFileNo.getText().toString();
                    // The person name and an appointment type are required; every other field may
                    // be sent empty.
                    int iTypePos = spnAppointmentType.getSelectedItemPosition();
                    if (iTypePos < 0 || iTypePos >= AppoinmentTypeArray.size()) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Select Appointment Type", 1);
                    } else if (!sName.equals("")) {
                        new AddAsynTask().execute();
                    } else {
                        edPersonName.setError("Please Enter Person Name");
                        edPersonName.requestFocus();
                    }
                }
            });

            // Prepares this dialog's user list from the shared users, all unticked.
            new setAsynTask().execute();
        }

        /**
         * DatePicker months are zero-based, hence the + 1 before the day-month-year text is built.
         * The label gets the day-month-year form and sDate the year-month-day form sent on save.
         * Only Ok updates them; closing the picker any other way leaves both unchanged.
         */
        public void myDatePicker(TextView txt) {
            AlertDialog.Builder alert = new AlertDialog.Builder(Calender_All.this);
            final DatePicker picker = new DatePicker(Calender_All.this);
            alert.setTitle("Set Date");
            alert.setView(picker);
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    int iYear = picker.getYear();
                    int iMonth = picker.getMonth();
                    int iDate = picker.getDayOfMonth();
                    Date mDate = ConvertDate.getDateFromDMY(iDate + "-" + (iMonth + 1) + "-" + iYear);
                    txt.setText(ConvertDate.getDateToDMY(mDate));
                    sDate = ConvertDate.getDateToYMD(mDate);
                }
            });
            alert.show();
        }

        /**
         * getHour and getMinute exist from API 23, so older versions use the deprecated getters.
         * The time is rebuilt as 24-hour text and reformatted as 12-hour: hour 14 and minute 5
         * give "14:5", which parses as 14:05 and formats as "02:05 PM" in an English locale. If
         * parsing fails, an empty string is shown and stored.
         */
        public void myTimePicker(boolean isStart) {
            AlertDialog.Builder alert = new AlertDialog.Builder(Calender_All.this);
            final TimePicker picker = new TimePicker(Calender_All.this);
            alert.setTitle("Set Time");
            alert.setView(picker);
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    int hour, min;
                    if (android.os.Build.VERSION.SDK_INT > 22) {
                        hour = picker.getHour();
                        min = picker.getMinute();
                    } else {
                        hour = picker.getCurrentHour();
                        min = picker.getCurrentMinute();
                    }
                    String time24 = hour + ":" + min;
                    String time12 = "";
                    SimpleDateFormat time24Format = new SimpleDateFormat("HH:mm");
                    SimpleDateFormat time12Format = new SimpleDateFormat("hh:mm a");

                    try {
                        Date date = time24Format.parse(time24);
                        time12 = time12Format.format(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    if (isStart) {
                        txtStartTime.setText("" + time12);
                        sStartTime = time12;
                    } else {
                        txtEndTime.setText("" + time12);
                        sEndTime = time12;
                    }
                }
            });
            alert.show();
        }

        /**
         * Fills this dialog's list with the same map objects held in UserListMainArray, not
         * copies, and resets each to unticked. Ticks made here therefore also show in the shared
         * maps, and each new dialog starts with none ticked.
         */
        private class setAsynTask extends AsyncTask<Void, Void, Void> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... arg0) {
                UserListArray = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < UserListMainArray.size(); i++) {
                    HashMap<String, String> map = UserListMainArray.get(i);
                    map.put(Key_IsSelected, "0");
                    UserListArray.add(map);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
            }
        }

        private class AddAsynTask extends AsyncTask<Void, Void, Void> {
            ProgressDialog proggressDialog;
            String Result = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                proggressDialog = new ProgressDialog(Calender_All.this);
                proggressDialog.setMessage("Please Wait...");
                proggressDialog.setCanceledOnTouchOutside(false);
                proggressDialog.show();
                // Reads the type's ApId on the main thread before the worker starts; save has
                // already checked that the position is in range.
                sAppID = AppoinmentTypeArray.get(spnAppointmentType.getSelectedItemPosition()).get(Key_ApId);
                sUID = "";
            }

            @Override
            protected Void doInBackground(Void... arg0) {
                // The Uid values of ticked users are joined with "#": users 4 and 9 give "4#9",
                // and with none ticked an empty AssignUser is sent.
                for (int i = 0; i < UserListArray.size(); i++) {
                    HashMap<String, String> map = UserListArray.get(i);
                    if (map.get(Key_IsSelected).equals("1")) {
                        if (sUID.equals("")) {
                            sUID = map.get(Key_Uid);
                        } else {
                            sUID = sUID + "#" + map.get(Key_Uid);
                        }
                    }
                }

                try {
                    List mParam = new ArrayList<>();
                    mParam.add(OB.SetData(Key_Id, "0"));
                    mParam.add(OB.SetData(Key_ApId, sAppID));
                    mParam.add(OB.SetData(Key_Name, sName));
                    mParam.add(OB.SetData(Key_ClientMobileNo, sMobile));
                    mParam.add(OB.SetData(Key_Email, sEmail));
                    mParam.add(OB.SetData(Key_Details, sDetails));
                    mParam.add(OB.SetData(Key_ADate, sDate));
                    mParam.add(OB.SetData(Key_FromTime, sStartTime));
                    mParam.add(OB.SetData(Key_ToTime, sEndTime));
                    mParam.add(OB.SetData("AssignUid", MySession.getLogin(getApplicationContext(), Key_Uid)));
                    mParam.add(OB.SetData("AssignUser", sUID));
                    mParam.add(OB.SetData(Key_FileNo, "" + sFileNo));
                    mParam.add(OB.SetData("Result", "0"));
                    mParam.add(OB.SetData("PostDate ", ConvertDate.getDateToYMD(new Date())));

                    // The parameter list goes to storeSaveAppointMent in its string form;
                    // AssignUid is the signed-in user's Uid and AssignUser the joined ticked Uids.
                    Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", mParam.toString(), "storeSaveAppointMent");
                    Log.e("Add Result", "-" + Result);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                try {
                    if (proggressDialog.isShowing()) {
                        proggressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Success is judged by the reply text containing "success" in any case. On success
                // the dialog closes and callAppointment reloads every list and rebuilds the grid.
                if (Result.toLowerCase().contains("success")) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully Added", 1);
                    dismiss();
                    callAppointment();
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong", 1);
                }
            }
        }
    }

    /**
     * Form for a new reminder: date, title, details, a repeat rule, and how many days or weeks
     * before the date to notify. Save checks the fields and runs AddAsynTask.
     */
    public class AddReminderDialog extends Dialog {
        public Activity c;
        ArrayList<HashMap<String, String>> UserListArray = new ArrayList<>();
        ArrayList<String> EveryArray = new ArrayList<>();
        ArrayList<String> RepeatArray = new ArrayList<>();
        ArrayList<String> DayTypeArray = new ArrayList<>();

        String sTitle = "", sDetails = "", sNumberDay = "", sRepeat = "", sEvery = "", sNotiType = "", sIsCompleted = "";
        EditText edDetails, edTitle, edNumber;
        RelativeLayout layReminderDate, layShareWith, layEvery;
        String sReminderDate = "";
        LinearLayout laySave;
        TextView txtReminderDate, txtShareWith;
        Spinner spnRepeat, spnNotification, spnEvery;
        CheckBox chkIsComplete;

        public AddReminderDialog(Activity a) {
            super(a);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.add_reminder_dialog);

            laySave = (LinearLayout) findViewById(R.id.laySave);
            layReminderDate = (RelativeLayout) findViewById(R.id.layReminderDate);
            layShareWith = (RelativeLayout) findViewById(R.id.layShareWith);
            layEvery = (RelativeLayout) findViewById(R.id.layEvery);
            txtReminderDate = (TextView) findViewById(R.id.txtReminderDate);
            txtShareWith = (TextView) findViewById(R.id.txtShareWith);
            edDetails = (EditText) findViewById(R.id.edDetails);
            edTitle = (EditText) findViewById(R.id.edTitle);
            edNumber = (EditText) findViewById(R.id.edNumber);

            spnRepeat = (Spinner) findViewById(R.id.spnRepeat);
            spnNotification = (Spinner) findViewById(R.id.spnNotification);
            spnEvery = (Spinner) findViewById(R.id.spnEvery);
            chkIsComplete = (CheckBox) findViewById(R.id.chkIsComplete);

            // Every stays hidden until a repeat choice other than Once or Daily is picked.
            layEvery.setVisibility(View.GONE);
            layReminderDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myDatePicker(txtReminderDate);
                }
            });
            layShareWith.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            // Positions 0 and 1 are Once and Daily in RepeatArray; the other repeat choices show
            // the Every spinner.
            spnRepeat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                    if (pos == 0 || pos == 1) {
                        layEvery.setVisibility(View.GONE);
                    } else {
                        layEvery.setVisibility(View.VISIBLE);
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            try {
                RepeatArray.add("Once");
                RepeatArray.add("Daily");
                RepeatArray.add("Weekly");
                RepeatArray.add("Monthly");
                RepeatArray.add("Yearly");
                ArrayAdapter<String> spin_Adapter = new ArrayAdapter<String>(Calender_All.this, R.layout.spinner_text, RepeatArray);
                spin_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnRepeat.setAdapter(spin_Adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                DayTypeArray.add("Day");
                DayTypeArray.add("Week");
                ArrayAdapter<String> spin_Adapter = new ArrayAdapter<String>(Calender_All.this, R.layout.spinner_text, DayTypeArray);
                spin_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnNotification.setAdapter(spin_Adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // setOnClickListener replaces the empty listener set earlier, so this one handles
            // Share With taps.
            layShareWith.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserLIstDialog dialog = new UserLIstDialog(Calender_All.this, txtShareWith, UserListArray, "Shared With");
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            });

            laySave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sTitle = edTitle.getText().toString();
                    sDetails = edDetails.getText().toString();
                    sNumberDay = edNumber.getText().toString();

                    // sEvery is sent empty for Once and Daily; otherwise it is the picked number
                    // from 1 to 100.
                    sRepeat = RepeatArray.get(spnRepeat.getSelectedItemPosition());
                    sNotiType = DayTypeArray.get(spnNotification.getSelectedItemPosition());
                    if (spnRepeat.getSelectedItemPosition() == 0 || spnRepeat.getSelectedItemPosition() == 1) {
                        sEvery = "";
                    } else {
                        sEvery = spnEvery.getSelectedItem().toString();
                    }

                    if (chkIsComplete.isChecked()) {
                        sIsCompleted = "1";
                    } else {
                        sIsCompleted = "0";
                    }
                    // Checks run in the order date, title, details, number, and only the first
                    // missing value is reported, by toast for the date and by a field error for
                    // the rest.
                    if (!sReminderDate.equals("")) {
                        if (!sTitle.equals("")) {
                            if (!sDetails.equals("")) {
                                if (!sNumberDay.equals("")) {
                                    new AddAsynTask().execute();
                                } else {
                                    edNumber.setError("Please Enter No. of Day/Week");
                                    edNumber.requestFocus();
                                }
                            } else {
                                edDetails.setError("Please Enter Details");
                                edDetails.requestFocus();
                            }
                        } else {
                            edTitle.setError("Please Enter Title");
                            edTitle.requestFocus();
                        }
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please select reminder date", 1);
                    }
                }
            });

            // Every offers 1 to 100. setAsynTask later replaces the EveryArray field with an empty
            // list, but the adapter keeps this filled list, and save reads the spinner's selected
            // item.
            for (int i = 1; i <= 100; i++) {
                EveryArray.add("" + i);
            }
            try {
                ArrayAdapter<String> spin_Adapter = new ArrayAdapter<String>(Calender_All.this, R.layout.spinner_text, EveryArray);
                spin_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnEvery.setAdapter(spin_Adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            new setAsynTask().execute();
        }

        /**
         * Works like AddDialog's picker but stores into sReminderDate, which save requires to be
         * non-empty.
         */
        public void myDatePicker(TextView txt) {
            AlertDialog.Builder alert = new AlertDialog.Builder(Calender_All.this);
            final DatePicker picker = new DatePicker(Calender_All.this);
            alert.setTitle("Set Date");
            alert.setView(picker);
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    int iYear = picker.getYear();
                    int iMonth = picker.getMonth();
                    int iDate = picker.getDayOfMonth();
                    Date mDate = ConvertDate.getDateFromDMY(iDate + "-" + (iMonth + 1) + "-" + iYear);
                    txt.setText(ConvertDate.getDateToDMY(mDate));
                    sReminderDate = ConvertDate.getDateToYMD(mDate);
                }
            });
            alert.show();
        }

        /**
         * Same shared-map setup as AddDialog's, so Share With ticks also reset whenever a new
         * dialog opens.
         */
        private class setAsynTask extends AsyncTask<Void, Void, Void> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                EveryArray = new ArrayList<String>();
            }

            @Override
            protected Void doInBackground(Void... arg0) {
                UserListArray = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < UserListMainArray.size(); i++) {
                    HashMap<String, String> map = UserListMainArray.get(i);
                    map.put(Key_IsSelected, "0");
                    UserListArray.add(map);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
            }
        }

        private class AddAsynTask extends AsyncTask<Void, Void, Void> {
            ProgressDialog proggressDialog;
            String Result = "";
            String sUID = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                proggressDialog = new ProgressDialog(Calender_All.this);
                proggressDialog.setMessage("Please Wait...");
                proggressDialog.setCanceledOnTouchOutside(false);
                proggressDialog.show();
                sUID = "";
            }

            @Override
            protected Void doInBackground(Void... arg0) {
                for (int i = 0; i < UserListArray.size(); i++) {
                    HashMap<String, String> map = UserListArray.get(i);
                    if (map.get(Key_IsSelected).equals("1")) {
                        if (sUID.equals("")) {
                            sUID = map.get(Key_Uid);
                        } else {
                            sUID = sUID + "#" + map.get(Key_Uid);
                        }
                    }
                }
                // The lead time is counted in days, with weeks multiplied by 7, and subtracted
                // from the reminder date: 2 with Week gives a notification date 14 days earlier.
                // If the reminder date fails to parse, the current time is used instead.
                int NoDay = Integer.parseInt(sNumberDay);
                if (sNotiType.toLowerCase().equals("week")) {
                    NoDay = NoDay * 7;
                }
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Date reminderDate = new Date();
                try {
                    reminderDate = format.parse(sReminderDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar c = Calendar.getInstance();
                c.setTime(reminderDate);
                c.add(Calendar.DAY_OF_YEAR, -NoDay);
                Date NotiDate = c.getTime();
                String sNot = ConvertDate.getDateToYMD(NotiDate);

                try {
                    List mParam = new ArrayList<>();
                    mParam.add(OB.SetData(Key_Id, "0"));
                    mParam.add(OB.SetData("EndDate", sReminderDate));
                    mParam.add(OB.SetData("TitleName", "" + sTitle));
                    mParam.add(OB.SetData("UID ", MySession.getLogin(getApplicationContext(), Key_Uid)));
                    mParam.add(OB.SetData("StartDate", sReminderDate));
                    mParam.add(OB.SetData("RUID", "" + sUID));
                    mParam.add(OB.SetData("Detail", sDetails));
                    mParam.add(OB.SetData("IsCompleted", sIsCompleted));

                    // RepeatId follows RepeatArray order: Once 1, Daily 2, Weekly 3, Monthly 4,
                    // Yearly 5.
                    if (sRepeat.equals("Once")) {
                        mParam.add(OB.SetData("RepeatId", "1"));
                    } else if (sRepeat.equals("Daily")) {
                        mParam.add(OB.SetData("RepeatId", "2"));
                    } else if (sRepeat.equals("Weekly")) {
                        mParam.add(OB.SetData("RepeatId", "3"));
                    } else if (sRepeat.equals("Monthly")) {
                        mParam.add(OB.SetData("RepeatId", "4"));
                    } else if (sRepeat.equals("Yearly")) {
                        mParam.add(OB.SetData("RepeatId", "5"));
                    }
                    mParam.add(OB.SetData("RepeatName ", "" + sRepeat));
                    mParam.add(OB.SetData("DayNo", "" + sNumberDay));
                    mParam.add(OB.SetData("Every", "" + sEvery));
                    mParam.add(OB.SetData("DayWeek", "" + sNotiType));
                    // DayId is 1 for Day and 2 for Week.
                    if (sNotiType.equals("Day")) {
                        mParam.add(OB.SetData("DayId", "1"));
                    } else {
                        mParam.add(OB.SetData("DayId", "2"));
                    }
                    mParam.add(OB.SetData("NotificationDate", sNot));
                    mParam.add(OB.SetData("Result", "0"));

                    Log.e("Add Rem Para", "-" + mParam.toString());
                    Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", mParam.toString(), "storeA_AddReminderMst");
                    Log.e("Add Rem Result", "-" + Result);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                try {
                    if (proggressDialog.isShowing()) {
                        proggressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Same success test as for appointments; a saved reminder also triggers a full
                // reload.
                if (Result.toLowerCase().contains("success")) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully Added", 1);
                    dismiss();
                    callAppointment();
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong", 1);
                }
            }
        }
    }

    /**
     * Picker shown by the add icon for an appointment or a reminder. Each option checks its add
     * permission, then opens its form and closes this picker, or shows a toast when the user is
     * not authorized.
     */
    public class OptionDialog extends Dialog {
        public Activity c;
        LinearLayout layAddAppointmentD, layAddReminderD;

        public OptionDialog(Activity a) {
            super(a);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.option_dialog);
            layAddAppointmentD = findViewById(R.id.layAddAppointmentD);
            layAddReminderD = findViewById(R.id.layAddReminderD);
            layAddAppointmentD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Permission.check(Calender_All.this, Permission.p_appointmententry).IsAdd) {
                        AddDialog dialog = new AddDialog(Calender_All.this, "");
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                        dismiss();
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "You are not authorized", 1);
                    }
                }
            });
            layAddReminderD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Permission.check(Calender_All.this, Permission.p_remindermst).IsAdd) {
                        AddReminderDialog dialog = new AddReminderDialog(Calender_All.this);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                        dismiss();
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "You are not authorized", 1);
                    }
                }
            });
        }
    }

    public int getCurrentDayOfMonth() {
        return currentDayOfMonth;
    }

    private void setCurrentDayOfMonth(int currentDayOfMonth) {
        this.currentDayOfMonth = currentDayOfMonth;
    }

    public void setCurrentWeekDay(int currentWeekDay) {
        this.currentWeekDay = currentWeekDay;
    }

    public int getCurrentWeekDay() {
        return currentWeekDay;
    }

    /**
     * i is zero-based, 0 for January, and must be 0 to 11.
     */
    private String getMonthAsString(int i) {
        return months[i];
    }

    private String getWeekDayAsString(int i) {
        return weekdays[i];
    }

    /**
     * Same zero-based index; February returns 28, and CalendarAsync adds the leap day.
     */
    private int getNumberOfDaysOfMonth(int i) {
        return daysOfMonth[i];
    }

    /**
     * Ignored while a build is pending. Month 1 wraps to 12 of the year before, and change is
     * passed as true so the header labels follow.
     */
    public void goPrevMonth() {
        if (isUpdate) {
            if (month <= 1) {
                month = 12;
                year--;
            } else {
                month--;
            }
            setDate(month, year, true);
        }
    }

    /**
     * change true moves _calendar to day 1 of the month for the header labels. Today's day and
     * weekday are read fresh from the clock, then mm and yy are set before callCalender starts the
     * build that reads them.
     */
    public void setDate(int month, int year, boolean change) {
        if (change) {
            _calendar.set(year, month - 1, 1);
        }
        Calendar selectedDate = Calendar.getInstance();
        setCurrentDayOfMonth(selectedDate.get(Calendar.DAY_OF_MONTH));
        setCurrentWeekDay(selectedDate.get(Calendar.DAY_OF_WEEK));
        setSelectedMonthYear();
        mm = month;
        yy = year;
        callCalender();
    }

    /**
     * Ignored while a build is pending; month 12 wraps to 1 of the next year.
     */
    public void goNextMonth() {
        if (isUpdate) {
            if (month > 11) {
                month = 1;
                year++;
            } else {
                month++;
            }
            setDate(month, year, true);
        }
    }

    /**
     * The labels come from _calendar, not from month and year, which is why setDate moves it
     * first; "MMMM" gives the full month name and "yyyy" the four-digit year.
     */
    public void setSelectedMonthYear() {
        String monthAsString = DateFormat.format(monthTemplate, _calendar.getTime()).toString();
        txtCalanderMonth.setText(monthAsString);

        String yearAsString = DateFormat.format(yearTemplate, _calendar.getTime()).toString();
        txtCalanderYear.setText(yearAsString);
    }

    /**
     * Back closes this screen only when MenuData.isBack returns true; otherwise the press is
     * ignored.
     */
    @Override
    public void onBackPressed() {
        if (MenuData.isBack()) {
            super.onBackPressed();
        }
    }
}
