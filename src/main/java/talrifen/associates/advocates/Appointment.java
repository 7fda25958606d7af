/*
 * Shows a month calendar of appointments and lets the user add new ones through dialogs. Startup
 * runs a chain of background tasks: DataAsynTask loads the user list and appointment types, then
 * starts AppointmentTask, which loads the appointments and then starts CalendarAsync to rebuild
 * the grid, marking each day that has an appointment. The month arrows change the shown month and
 * year and rebuild the grid, and the isUpdate flag blocks arrows and taps while a build runs.
 * Tapping a day opens SelectDialog or AddDialog; AddDialog uses UserLIstDialog to pick users,
 * posts the appointment with AddAsynTask and on success reloads the appointments, which rebuilds
 * the calendar again. The tasks and dialogs share the static lists declared here, so each stage
 * reads what the stage before it stored.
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
import android.os.Bundle;
import android.os.StrictMode;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.utils.ConnectionDetector;
import com.utils.ConvertDate;
import com.utils.GetDataFromSVC;
import com.utils.MyGridview;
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

/**
 * Holds the shown month in month and year, with month 1-based, and mirrors it into mm and yy for
 * CalendarAsync; today's date is kept apart in the *Temp fields so paging never changes it.
 */
public class Appointment extends AppCompatActivity {

    ImageView imgAdd;

    ImageView imgNextMonth, imgPrevMonth;
    TextView txtCalanderMonth, txtCalanderYear;
    MyGridview calendarView;

    TextView txtCurrentDay, txtCurrentMonthYear;

    /**
     * Indexed from 0 for Sunday, the same order as Calendar.DAY_OF_WEEK minus one.
     */
    String weekdays[] = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    /**
     * Indexed by zero-based month, as Calendar.MONTH is; CalendarAsync writes these names into
     * each cell's Key_MonthString.
     */
    String months[] = new String[]{"January", "February", "March", "April", "May", "June", "July", "August",
            "September", "October", "November", "December"};
    /**
     * February is fixed at 28 here; CalendarAsync adds the leap day itself when the shown month,
     * or the month before it, is February of a leap year.
     */
    int daysOfMonth[] = new int[]{31, 28, 31, 30, 31, 30,
            31, 31, 30, 31, 30, 31};

    ConnectionDetector cn;

    /**
     * Each AsyncTask object can run only once, so the call* methods replace these with new
     * instances, and onDestroy cancels whatever they hold at that moment.
     */
    DataAsynTask dataAsynTask;
    AppointmentTask appointmentTask;

    private final DateFormat mdateFormatter = new DateFormat();
    String monthTemplate = "MMMM";
    String yearTemplate = "yyyy";

    String sSelectedDate = "";

    Calendar_Adapter calendar_adapter;
    CalendarAsync calendarAsync;

    /**
     * True when no CalendarAsync build is in progress; CalendarAsync sets it false in onPreExecute
     * and back to true in onPostExecute, and the month arrows and day taps check it.
     */
    boolean isUpdate = true;
    /**
     * Set when SelectDialog opens, so that the next onStart, after returning from the details
     * screen, rebuilds the grid once and clears it again.
     */
    boolean isRefresh = false;
    /**
     * Added so the first leading cell shows the right previous-month day, as traced in
     * CalendarAsync.
     */
    private static final int DAY_OFFSET = 1;

    /**
     * Today's weekday and day of month, refreshed by setDate from a fresh Calendar; they do not
     * follow the shown month.
     */
    int currentWeekDay;
    int currentDayOfMonth;
    /**
     * Written by CalendarAsync as the length of the shown month, including the leap day when there
     * is one.
     */
    int daysInMonth;
    /**
     * Copy of the shown month (1 to 12) and year, read by CalendarAsync off the UI thread.
     */
    int mm, yy;
    /**
     * month and year are the shown month and year, month 1-based; day is today's date, set once in
     * onCreate.
     */
    int day, month, year;

    /**
     * Today's date fixed in onCreate; CalendarAsync compares against it to flag today's cell.
     */
    int currentDayTemp, currentMonthTemp, currentYearTemp;


    /**
     * Keys of each calendar cell map. Key_Events is "1" for a day with an appointment, "0" for
     * other days of the shown month and empty for padding cells; Key_DayType is 0 before the
     * month, 1 for today, 2 for other days and 3 after the month.
     */
    public static final String Key_Day = "Day";
    public static final String Key_MonthString = "MonthString";
    public static final String Key_Month = "Month";
    public static final String Key_Year = "Year";
    public static final String Key_Events = "Events";
    public static final String Key_DayType = "DayType";
    public static final String Key_Date = "Date";


    /**
     * Field names of appointment records, used both to read the service JSON and to send a new
     * appointment.
     */
    public static final String Key_Id = "Id";
    public static final String Key_Name = "Name";
    public static final String Key_ClientMobileNo = "ClientMobileNo";
    public static final String Key_Email = "Email";
    public static final String Key_Details = "Details";
    public static final String Key_ApId = "ApId";
    public static final String Key_TypeName = "TypeName";
    public static final String Key_ADate = "ADate";
    public static final String Key_FromTime = "FromTime";
    public static final String Key_ToTime = "ToTime";
    public static final String Key_AssignUID = "AssignUID";


    /**
     * Field names of user records; Key_IsSelected never comes from the service and is "1" while
     * the user is ticked in UserLIstDialog.
     */
    public static final String Key_Uid = "Uid";
    public static final String Key_RoleName = "RoleName";
    public static final String Key_UserName = "UserName";
    public static final String Key_RID = "RID";
    public static final String Key_Username = "Username";
    public static final String Key_Mobile = "Mobile";
    public static final String Key_IsActive = "IsActive";
    public static final String Key_IsSelected = "IsSelected";

    /**
     * Static so the dialogs and tasks share them; the load tasks replace these lists with new ones
     * rather than clearing them.
     */
    public static ArrayList<HashMap<String, String>> UserListArray = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> AppoinmentTypeArray = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> Appoinment_Array = new ArrayList<HashMap<String, String>>();


    /**
     * Display names kept index-aligned with UserListArray and AppoinmentTypeArray; AddDialog uses
     * a spinner position over the type names to index AppoinmentTypeArray.
     */
    public static ArrayList<String> UserList_Name_Array = new ArrayList<>();
    public static ArrayList<String> AppoinmentType_Name_Array = new ArrayList<>();

    /**
     * Cells of the shown month's grid, a multiple of 7 long, replaced whole when a build finishes.
     */
    public static ArrayList<HashMap<String, String>> CalendarArray = new ArrayList<HashMap<String, String>>();

    /**
     * Drives the month and year header; moved to the 1st of the month when the arrows page.
     */
    Calendar _calendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appointment);
        imgAdd = findViewById(R.id.imgAdd);

        TempData.Activity_Array.add(Appointment.this);

        // Starter instances, so onDestroy and the call* methods can test isCancelled on the first
        // call without a null check.
        dataAsynTask = new DataAsynTask();
        appointmentTask = new AppointmentTask();
        calendarAsync = new CalendarAsync();

        imgPrevMonth = findViewById(R.id.imgPrevMonth);
        imgNextMonth = findViewById(R.id.imgNextMonth);

        txtCalanderMonth = findViewById(R.id.txtCalanderMonth);
        txtCalanderYear = findViewById(R.id.txtCalanderYear);

        txtCurrentDay = findViewById(R.id.txtCurrentDay);

        txtCurrentMonthYear = findViewById(R.id.txtCurrentMonthYear);
        LinearLayout layAllIcon = findViewById(R.id.layAllIcon);
        layAllIcon.setVisibility(View.GONE);

        cn = new ConnectionDetector(getApplicationContext());

        calendarView = findViewById(R.id.calendarView);
        calendarView.setExpanded(true);


        // Captures today; month is stored 1-based while Calendar.MONTH is zero-based, hence the
        // +1.
        _calendar = Calendar.getInstance(Locale.getDefault());
        day = _calendar.get(Calendar.DATE);
        month = _calendar.get(Calendar.MONTH) + 1;
        year = _calendar.get(Calendar.YEAR);

        // Fixed copy of today; month and year change when paging, these never do.
        currentDayTemp = day;
        currentMonthTemp = month;
        currentYearTemp = year;


        txtCurrentDay.setText("" + day);
        // Minus one turns the 1-based month back into a months[] index, so 5 gives "May".
        txtCurrentMonthYear.setText(getMonthAsString(currentMonthTemp - 1) + "-" + currentYearTemp);

        // Builds an unpadded year-month-day string and normalizes it with ConvertDate.sameYMD, the
        // same call CalendarAsync uses for each cell's Key_Date.
        String sTodayDate = year + "-" + String.valueOf(month) + "-" + day;
        sSelectedDate = ConvertDate.sameYMD(sTodayDate);

        imgPrevMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goPrevMonth();
            }
        });

        imgNextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNextMonth();
            }
        });


        calendarView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Only days of the shown month carry Events "0" or "1". A day with at least one
                // appointment opens the choice dialog; any other day of the shown month opens the
                // add dialog with the cell's Key_Date. Padding cells have no date and are ignored,
                // as are taps while CalendarAsync is building the grid.
                if (!isUpdate) {
                    return;
                }
                if (CalendarArray.get(position).get(Key_Events).equals("1")) {
                    isRefresh = true;
                    // SelectDialog gets the date through TempData.selected_Date rather than
                    // through a constructor argument.
                    TempData.selected_Date = CalendarArray.get(position).get(Key_Date);
                    SelectDialog cdd = new SelectDialog(Appointment.this);
                    cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    cdd.setCanceledOnTouchOutside(true);
                    cdd.show();
                } else {
                    String strDate = CalendarArray.get(position).get(Key_Date);
                    Log.e("strDate", "-" + strDate);
                    if (strDate == null) {
                        return;
                    }

                    AddDialog cdd = new AddDialog(Appointment.this, strDate);
                    cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    cdd.setCanceledOnTouchOutside(true);
                    cdd.show();


                }
            }
        });


        // Builds today's month at once from whatever Appoinment_Array already holds; false keeps
        // _calendar at today. The grid is built again after callData's chain has loaded the
        // appointments.
        setDate(month, year, false);

        imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty date makes AddDialog default to today.
                AddDialog cdd = new AddDialog(Appointment.this, "");
                cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                cdd.setCanceledOnTouchOutside(true);
                cdd.show();

            }
        });


        // Starts the load chain: users and types, then appointments, then a new grid.
        callData();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Rebuilds the grid from the current Appoinment_Array; it does not fetch appointments from
        // the service again.
        if (isRefresh) {
            isRefresh = false;
            callCalender();
        }

        MenuData.GetMenu(Appointment.this);
    }


    /**
     * After cancel(true), AsyncTask calls onCancelled instead of onPostExecute and interrupts the
     * background thread if it is running, so none of these tasks chains another load after
     * destruction.
     */
    public void onDestroy() {
        super.onDestroy();
        if (!dataAsynTask.isCancelled()) {
            dataAsynTask.cancel(true);
        }
        if (!appointmentTask.isCancelled()) {
            appointmentTask.cancel(true);
        }

        if (!calendarAsync.isCancelled()) {
            calendarAsync.cancel(true);
        }
    }

    /**
     * A new instance is needed each time because an AsyncTask runs only once; the old one is
     * cancelled first so its onPostExecute cannot start AppointmentTask a second time.
     */
    public void callData() {
        if (!dataAsynTask.isCancelled()) {
            dataAsynTask.cancel(true);
        }
        dataAsynTask = new DataAsynTask();
        dataAsynTask.execute();
    }

    /**
     * A build still in progress is cancelled, so its onPostExecute is skipped and only the latest
     * month's cells reach CalendarArray.
     */
    public void callCalender() {
        if (!calendarAsync.isCancelled()) {
            calendarAsync.cancel(true);
        }
        calendarAsync = new CalendarAsync();
        calendarAsync.execute();
    }

    /**
     * Cancelling the old load also drops its calendar rebuild, since that is chained from its
     * onPostExecute.
     */
    public void callAppointment() {
        if (!appointmentTask.isCancelled()) {
            appointmentTask.cancel(true);
        }
        appointmentTask = new AppointmentTask();
        appointmentTask.execute();
    }

    /**
     * i is a zero-based month index; a value outside 0 to 11 throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getMonthAsString(int i) {
        return months[i];
    }

    private String getWeekDayAsString(int i) {
        return weekdays[i];
    }

    /**
     * Takes a zero-based month index and ignores leap years; the caller adds the leap day.
     */
    private int getNumberOfDaysOfMonth(int i) {
        return daysOfMonth[i];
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
     * Ignored while a grid build runs. Month 1 wraps to 12 of the year before.
     */
    public void goPrevMonth() {
        if (isUpdate) {
            if (month <= 1) {
                month = 12;
                year--;
            } else {
                month = month - 1;
            }
            setDate(month, year, true);
        }
    }

    /**
     * The parameters shadow the month and year fields; every caller here passes the fields or the
     * same values. isSetDate is false only from onCreate, where _calendar already holds today.
     */
    public void setDate(int month, int year, boolean isSetDate) {
        if (isSetDate) {
            // first day, so short months do not roll over into the next one
            _calendar.set(year, month - 1, 1);
        }
        // Today's day of month and weekday, not those of the shown month; CalendarAsync uses the
        // day to flag today's cell.
        Calendar mCal = Calendar.getInstance();
        setCurrentDayOfMonth(mCal.get(Calendar.DAY_OF_MONTH));
        setCurrentWeekDay(mCal.get(Calendar.DAY_OF_WEEK));
        setSelectedMonthYear();

        // Copied for CalendarAsync, which callCalender starts right after and which reads them in
        // the background.
        mm = month;
        yy = year;
        callCalender();
    }

    /**
     * Ignored while a grid build runs. Month 12 wraps to 1 of the next year.
     */
    public void goNextMonth() {
        if (isUpdate) {
            if (month > 11) {
                month = 1;
                year++;
            } else {
                month = month + 1;
            }
            setDate(month, year, true);
        }
    }

    /**
     * Formats _calendar with the "MMMM" and "yyyy" templates, so the header month name comes from
     * the device locale rather than from months[].
     */
    public void setSelectedMonthYear() {
        txtCalanderMonth.setText(DateFormat.format(monthTemplate, _calendar.getTime()));
        txtCalanderYear.setText(DateFormat.format(yearTemplate, _calendar.getTime()));
    }

    @Override
    public void onBackPressed() {
        // Back leaves this screen only when MenuData.isBack() returns true; otherwise the press is
        // consumed here.
        boolean isBack = MenuData.isBack();
        if (isBack) {
            super.onBackPressed();
        }
    }

    /**
     * Loads users and appointment types into the static lists, then chains AppointmentTask from
     * onPostExecute.
     */
    private class DataAsynTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Touches outside do not close it; onPostExecute dismisses it.
            proggressDialog = new ProgressDialog(Appointment.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();

            // New lists are made on the UI thread before the background fill, so the loops below
            // start from empty lists.
            UserListArray = new ArrayList<HashMap<String, String>>();
            UserList_Name_Array = new ArrayList<>();

            AppoinmentType_Name_Array = new ArrayList<>();
            AppoinmentTypeArray = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Each of the two requests has its own try blocks, so a failed user request still
                // lets the types load. A JSONException partway through an array ends that loop but
                // keeps the entries already added.
                String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", "", "storeA_GetUserList");
                Log.e("User Result", "-" + Result);

                try {
                    JSONObject jsonObject = new JSONObject(Result);
                    // Without an ECOUNT array in the reply, the list stays empty.
                    if (jsonObject.has("ECOUNT")) {

                        JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            HashMap<String, String> hashMap = new HashMap<String, String>();


                            // Every getString runs before either add, so a record missing a field
                            // throws before it reaches either list and UserList_Name_Array stays
                            // index-aligned with UserListArray.
                            hashMap.put(Key_Email, jsonObject.getString(Key_Email));
                            hashMap.put(Key_IsActive, jsonObject.getString(Key_IsActive));
                            hashMap.put(Key_Mobile, jsonObject.getString(Key_Mobile));
                            hashMap.put(Key_RID, jsonObject.getString(Key_RID));
                            hashMap.put(Key_RoleName, jsonObject.getString(Key_RoleName));
                            hashMap.put(Key_Uid, jsonObject.getString(Key_Uid));
                            hashMap.put(Key_Username, jsonObject.getString(Key_Username));
                            // Every user starts unselected; UserLIstDialog toggles this flag.
                            hashMap.put(Key_IsSelected, "0");

                            UserList_Name_Array.add(jsonObject.getString(Key_Username));
                            UserListArray.add(hashMap);

                        }
                    }
                } catch (JSONException e) {
                    Log.e("Error", e.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", "", "storeA_GetAppointmentType");
                Log.e("App Type Result", "-" + Result);

                try {
                    JSONObject jsonObject = new JSONObject(Result);
                    if (jsonObject.has("ECOUNT")) {

                        JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            HashMap<String, String> hashMap = new HashMap<String, String>();

                            // ApId and TypeName are both read before either add, so a bad record
                            // leaves both lists untouched and a spinner position stays a valid
                            // index into AppoinmentTypeArray.
                            hashMap.put(Key_ApId, jsonObject.getString(Key_ApId));
                            String sName = jsonObject.getString(Key_TypeName);

                            AppoinmentType_Name_Array.add(jsonObject.getString(Key_TypeName));
                            AppoinmentTypeArray.add(hashMap);

                        }
                    }
                } catch (JSONException e) {
                    Log.e("Error", e.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.e("App Type Size", "-" + AppoinmentType_Name_Array.size());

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

            // Appointments are requested only after users and types are in place.
            callAppointment();
        }
    }

    /**
     * Reloads the appointments into Appoinment_Array, then rebuilds the calendar so the day
     * markers follow the new data.
     */
    private class AppointmentTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            proggressDialog = new ProgressDialog(Appointment.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();

            Appoinment_Array = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... params) {


            try {
                String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", "", "storeA_GetAppointmentM");
                Log.e("App Result", "-" + Result);

                try {
                    JSONObject jsonObject = new JSONObject(Result);
                    if (jsonObject.has("ECOUNT")) {

                        JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            HashMap<String, String> hashMap = new HashMap<String, String>();


                            // A missing field throws JSONException, which ends the loop and keeps
                            // the records read so far.
                            hashMap.put(Key_Id, jsonObject.getString(Key_Id));
                            hashMap.put(Key_Name, jsonObject.getString(Key_Name));
                            hashMap.put(Key_ClientMobileNo, jsonObject.getString(Key_ClientMobileNo));
                            hashMap.put(Key_Email, jsonObject.getString(Key_Email));
                            hashMap.put(Key_Details, jsonObject.getString(Key_Details));
                            hashMap.put(Key_ApId, jsonObject.getString(Key_ApId));
                            hashMap.put(Key_UserName, jsonObject.getString(Key_UserName));
                            hashMap.put(Key_TypeName, jsonObject.getString(Key_TypeName));
                            hashMap.put(Key_ADate, jsonObject.getString(Key_ADate));
                            hashMap.put(Key_FromTime, jsonObject.getString(Key_FromTime));
                            hashMap.put(Key_ToTime, jsonObject.getString(Key_ToTime));
                            hashMap.put(Key_AssignUID, jsonObject.getString(Key_AssignUID));


                            Appoinment_Array.add(hashMap);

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
        protected void onPostExecute(Void result) {
            try {
                if (proggressDialog.isShowing()) {
                    proggressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Rebuilds the grid of the shown month from the new list.
            callCalender();
        }

    }

    /**
     * Builds the cells for month mm of year yy: days of the month before, up to the first weekday,
     * then each day of the shown month, then days of the month after until the last week is full.
     * mCells is this task's own list.
     */
    private class CalendarAsync extends AsyncTask<Void, Void, Void> {
        ArrayList<HashMap<String, String>> mCells;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (android.os.Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            // isUpdate stays false until onPostExecute. While the grid is built, the month arrows
            // are ignored, so mm and yy cannot change under doInBackground. The build fills a new
            // list of its own, which onPostExecute puts in CalendarArray.
            isUpdate = false;
            mCells = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // moth starts as the zero-based shown month; the branch below turns it into the
            // previous month's index, which the leading cells use.
            int moth = mm - 1;
            daysInMonth = getNumberOfDaysOfMonth(moth);
            GregorianCalendar gregorianCalendar = new GregorianCalendar(yy, moth, 1);
            int currentMonth = moth;
            int currentYear = yy; // dynamic change year
            int previousYear = 0;
            int nextYear = 0;
            int nextMonth = 0;
            int prevDaysOfMonth = 0;
            // December: the previous month is November of the same year, the next is January of yy
            // + 1.
            if (moth == 11) {
                moth = moth - 1;
                prevDaysOfMonth = getNumberOfDaysOfMonth(moth);
                previousYear = yy;
                nextYear = yy + 1;
                nextMonth = 0;
            } else if (moth == 0) {
                moth = 11;
                previousYear = yy - 1;
                nextYear = yy;
                prevDaysOfMonth = getNumberOfDaysOfMonth(moth);
                nextMonth = 1;
            } else {
                moth = moth - 1;
                previousYear = yy;
                nextYear = yy;
                prevDaysOfMonth = getNumberOfDaysOfMonth(moth);
                nextMonth = currentMonth + 1;
            }

            // DAY_OF_WEEK is 1 for Sunday, so this is the count of leading cells: 0 when the 1st
            // is a Sunday, 6 when it is a Saturday. It shadows the currentWeekDay field.
            int currentWeekDay = gregorianCalendar.get(Calendar.DAY_OF_WEEK) - 1;
            // In a leap year a shown February gets 29 days, and a shown March gets 29 for its
            // leading February days.
            if (gregorianCalendar.isLeapYear(gregorianCalendar.get(Calendar.YEAR))) {
                if (mm == 2) {
                    daysInMonth++;
                } else if (mm == 3) {
                    prevDaysOfMonth++;
                }
            }

            for (int i = 0; i < currentWeekDay; i++) {
                HashMap<String, String> item_map = new HashMap<String, String>();
                // If the previous month has 29 days and the 1st is a Friday (currentWeekDay 5), i
                // from 0 to 4 gives 29 - 5 + 1 + i, so days 25 to 29.
                item_map.put(Key_Day, "" + (prevDaysOfMonth - currentWeekDay + DAY_OFFSET + i));
                item_map.put(Key_MonthString, "" + getMonthAsString(moth));
                item_map.put(Key_Month, "" + String.valueOf(moth + 1));
                item_map.put(Key_Year, "" + previousYear);
                item_map.put(Key_Events, "");
                // Leading cells get no Key_Date and empty Events, so the tap handler ignores them.
                item_map.put(Key_DayType, "0");
                mCells.add(item_map);

            }

            for (int monthNo = 1; monthNo <= daysInMonth; monthNo++) {
                HashMap<String, String> item_map = new HashMap<String, String>();

                item_map.put(Key_Day, "" + monthNo);
                item_map.put(Key_MonthString, "" + getMonthAsString(currentMonth));
                item_map.put(Key_Month, "" + String.valueOf(currentMonth + 1));
                item_map.put(Key_Year, "" + currentYear);

                String sDateFull = monthNo + "-" + String.valueOf(currentMonth + 1) + "-" + currentYear;
                sDateFull = ConvertDate.ddTOyy2(sDateFull);

                item_map.put(Key_Events, "");
                item_map.put(Key_DayType, "1");

                // Built unpadded and normalized through ConvertDate.sameYMD, so it compares equal
                // to appointment dates normalized the same way.
                String sCalendarDate = currentYear + "-" + String.valueOf(currentMonth + 1) + "-" + monthNo;
                sCalendarDate = ConvertDate.sameYMD(sCalendarDate);
                item_map.put(Key_Date, "" + sCalendarDate);

                // Today is flagged only if the shown month and year are today's; the day comes
                // from setDate, the month and year from onCreate.
                if (monthNo == getCurrentDayOfMonth() && currentMonth == (currentMonthTemp - 1) && currentYearTemp == currentYear) {
                    item_map.put(Key_DayType, "1");
                } else {
                    item_map.put(Key_DayType, "2");
                }

                Date currentDate = new Date();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date currentDate1 = null, EventDate = null;
                try {
                    currentDate1 = simpleDateFormat.parse(currentYearTemp + "-" + currentMonthTemp + "-" + getCurrentDayOfMonth());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                    EventDate = simpleDateFormat.parse(sCalendarDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                // Only days of the shown month get "0" first and maybe "1" below; padding cells
                // keep "".
                item_map.put(Key_Events, "0");

                // One pass over all appointments per day, so a build costs days times
                // appointments; the first match is enough to mark the day.
                for (int i = 0; i < Appoinment_Array.size(); i++) {
                    String sDate1 = ConvertDate.sameYMD(Appoinment_Array.get(i).get(Key_ADate));
                    if (sCalendarDate.equals(sDate1)) {
                        item_map.put(Key_Events, "1");
                        break;
                    }
                }

                mCells.add(item_map);
            }

            // pad the last week; the size is re-checked as cells are added
            for (int i = 0; i < mCells.size() % 7; ) {
                // Cells after the month are numbered 1, 2, ... of the next month. The loop bound
                // mCells.size() % 7 grows with every added cell, so the loop runs until the
                // size reaches a multiple of 7 and the bound drops to 0. With 33 cells (33 % 7 =
                // 5) it adds 2 cells for 35. With 35 cells it adds none.
                i = i + 1;
                HashMap<String, String> item_map = new HashMap<String, String>();

                // Key_Day takes the counter after its increment, so the trailing days run 1, 2, 3
                // and onward.
                item_map.put(Key_Day, "" + i);
                item_map.put(Key_MonthString, "" + getMonthAsString(nextMonth));
                item_map.put(Key_Month, "" + String.valueOf(nextMonth + 1));
                item_map.put(Key_Year, "" + nextYear);
                // Like the leading cells, these have no Key_Date and empty Events, so taps on them
                // do nothing.
                item_map.put(Key_DayType, "3");
                item_map.put(Key_Events, "");
                mCells.add(item_map);

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Assigned on the UI thread only after the whole list is built, so the tap handler
            // never reads a half-built grid.
            CalendarArray = mCells;
            calendar_adapter = new Calendar_Adapter(Appointment.this, CalendarArray);
            calendar_adapter.notifyDataSetChanged();
            calendarView.setAdapter(calendar_adapter);
            Log.e("CalendarArray", "=" + CalendarArray.size());
            isUpdate = true;
        }

    }

    /**
     * Choice shown for a day that has appointments: open the details screen, or add another
     * appointment for TempData.selected_Date.
     */
    public class SelectDialog extends Dialog {

        LinearLayout layAdd, layDetail;

        public Activity c;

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
                public void onClick(View v) {

                    // Opening the details screen stops this activity, and isRefresh, set before
                    // this dialog opened, makes onStart rebuild the grid on return.
                    Intent intent = new Intent(Appointment.this, Appointment_Details.class);
                    startActivity(intent);
                    SelectDialog.this.dismiss();
                }
            });


            layAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String strDate = TempData.selected_Date;
                    // The add form starts on the tapped day instead of today.
                    AddDialog cdd = new AddDialog(Appointment.this, strDate);
                    cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    cdd.setCanceledOnTouchOutside(true);
                    cdd.show();

                    SelectDialog.this.dismiss();
                }
            });
        }
    }

    /**
     * Multi-select list over the shared UserListArray; the selection lives in each map's
     * Key_IsSelected, AddAsynTask reads it when saving, and textView shows the chosen names.
     */
    public class UserLIstDialog extends Dialog {

        ListView listView;
        LinearLayout layOk;

        User_List_Adapter user_list_adapter;
        TextView textView;


        public Activity c;

        public UserLIstDialog(Activity a, TextView txt) {
            super(a);
            textView = txt;
            this.c = a;

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.user_list_dialog);
            listView = (ListView) findViewById(R.id.listView);

            layOk = findViewById(R.id.layOk);
            // OK only closes the dialog; each tap has already stored its selection.
            layOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    UserLIstDialog.this.dismiss();
                }
            });


            user_list_adapter = new User_List_Adapter(Appointment.this, UserListArray);
            user_list_adapter.notifyDataSetChanged();
            listView.setAdapter(user_list_adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Toggles the flag on the shared map itself, so the choice stays after the
                    // dialog closes.
                    HashMap<String, String> hashMap = UserListArray.get(position);

                    if (hashMap.get(Key_IsSelected).equals("1")) {
                        hashMap.put(Key_IsSelected, "0");
                    } else {
                        hashMap.put(Key_IsSelected, "1");
                    }
                    UserListArray.set(position, hashMap);
                    user_list_adapter.notifyDataSetChanged();

                    // Updates the label on every toggle.
                    selectUserList();
                }
            });

        }

        /**
         * Joins the selected usernames in list order, one per line; with none selected the label
         * goes back to the prompt.
         */
        public void selectUserList() {

            String sName = "";
            for (int i = 0; i < UserListArray.size(); i++) {
                HashMap<String, String> hashMap = UserListArray.get(i);
                if (hashMap.get(Key_IsSelected).equals("1")) {
                    if (sName.equals("")) {
                        sName = hashMap.get(Key_Username);
                    } else {
                        sName = sName + "\n" + hashMap.get(Key_Username);
                    }
                }
            }
            if (sName.equals("")) {
                textView.setText("Tap To Select User");
            } else {
                textView.setText(sName);
            }
        }
    }


    /**
     * Form for a new appointment. sDate holds the date value that is sent, while txtDate shows its
     * display form; sStartTime and sEndTime hold the shown 12-hour times, which are sent as they
     * are.
     */
    public class AddDialog extends Dialog {

        EditText edPersonName, edDetails, edPersonMobile, edEmail;

        TextView txtDate, txtStartTime, txtEndTime, txtSelectedUser;
        LinearLayout laySave;
        Spinner spnAppointmentType;

        RelativeLayout layDate, layAppointmentWith, layStartTime, layEndTime;

        String sDate = "", sStartTime = "", sEndTime = "";

        String sUID = "", sAppID = "", sName = "", sMobile = "", sEmail = "", sDetails = "";

        String mSelectedDate = "";
        public Activity c;

        /**
         * date is a cell's Key_Date, or empty for today.
         */
        public AddDialog(Activity a, String date) {
            super(a);
            this.c = a;
            this.mSelectedDate = date;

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
            layDate = findViewById(R.id.layDate);
            layAppointmentWith = findViewById(R.id.layAppointmentWith);
            layStartTime = findViewById(R.id.layStartTime);
            layEndTime = findViewById(R.id.layEndTime);
            txtDate = findViewById(R.id.txtDate);
            txtStartTime = findViewById(R.id.txtStartTime);
            txtEndTime = findViewById(R.id.txtEndTime);
            laySave = findViewById(R.id.laySave);
            spnAppointmentType = findViewById(R.id.spnAppointmentType);
            txtSelectedUser = findViewById(R.id.txtSelectedUser);


            // An empty date means today; otherwise the given date is shown converted by yyTOdd2
            // and kept unchanged for sending.
            if (mSelectedDate.equals("")) {
                String sDate = ConvertDate.getDateToDMY(new Date());
                txtDate.setText(sDate);
                this.sDate = ConvertDate.getDateToYMD(new Date());
            } else {
                String sDate = ConvertDate.yyTOdd2(mSelectedDate);
                txtDate.setText(sDate);
                this.sDate = mSelectedDate;
            }

            // Defaults in the same "hh:mm a" form that myTimePicker produces, so an untouched form
            // sends the same format as an edited one.
            sStartTime = "10:00 AM";//add 10 am
            sEndTime = "06:00 PM";//add 6.00 pm

            txtStartTime.setText(sStartTime);
            txtEndTime.setText(sEndTime);


            layDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    myDatePicker(txtDate);

                }
            });

            layStartTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myTimePicker(true);

                }
            });


            layEndTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myTimePicker(false);
                }
            });


            layAppointmentWith.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Gets the label so the user dialog can write the chosen names into this form;
                    // outside touches do not close it.
                    UserLIstDialog cdd = new UserLIstDialog(Appointment.this, txtSelectedUser);
                    cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    cdd.setCanceledOnTouchOutside(false);
                    cdd.show();
                }
            });

            // The adapter wraps AppoinmentType_Name_Array, so a spinner position is also an index
            // into AppoinmentTypeArray; an empty list leaves the spinner with no selection.
            try {
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(Appointment.this,
                        R.layout.spinner_text, AppoinmentType_Name_Array);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnAppointmentType.setAdapter(dataAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }

            laySave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    sName = edPersonName.getText().toString();
                    sDetails = edDetails.getText().toString();
                    sMobile = edPersonMobile.getText().toString();
                    sEmail = edEmail.getText().toString();

                    if (!sName.equals("")) {
                        // getSelectedItemPosition is -1 when the spinner has no items, as when the
                        // types failed to load. Mobile, email and details are not checked and are
                        // sent as typed, even empty.
                        if (spnAppointmentType.getSelectedItemPosition() < 0) {
                            ToastMsg.mToastMsg(getApplicationContext(), "Please Select Appointment Type", 1);
                        } else {
                            // A new task for each save, since an AsyncTask runs only once.
                            new AddAsynTask().execute();
                        }
                    } else {
                        edPersonName.setError("Please Enter Person Name");
                        edPersonName.requestFocus();
                    }

                }
            });


            // Clears every selection when the form opens; the flags live in the shared
            // UserListArray and would otherwise carry over from an earlier form.
            for (int i = 0; i < UserListArray.size(); i++) {
                HashMap<String, String> hashMap = UserListArray.get(i);
                if (hashMap.get(Key_IsSelected).equals("1")) {
                    hashMap.put(Key_IsSelected, "0");
                }
                UserListArray.set(i, hashMap);
            }

        }


        /**
         * DatePicker months are zero-based, so one is added before building the day-month-year
         * string for ConvertDate. Only OK writes back; dismissing keeps the previous date.
         */
        public void myDatePicker(final TextView txt) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Appointment.this);
            final DatePicker datePicker = new DatePicker(Appointment.this);
            alertBuilder.setTitle("Set Date");
            alertBuilder.setView(datePicker);
            alertBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {

                    int Year = datePicker.getYear();
                    int Month = datePicker.getMonth();
                    int mDay = datePicker.getDayOfMonth();
                    Date myDate = ConvertDate.getDateFromDMY(mDay + "-" + (Month + 1) + "-" + Year);
                    txt.setText(ConvertDate.getDateToDMY(myDate));
                    sDate = ConvertDate.getDateToYMD(myDate);

                }
            });
            alertBuilder.show();
        }

        /**
         * getHour and getMinute exist from API 23, hence the SDK check, with the older getters
         * below that. Hour 14 and minute 5 give "14:5", which parses as HH:mm and shows as 02:05
         * PM in an English locale.
         */
        public void myTimePicker(final boolean isStartTime) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Appointment.this);

            final TimePicker timePicker = new TimePicker(Appointment.this);

            alertBuilder.setTitle("Set Time");
            alertBuilder.setView(timePicker);
            alertBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    int hourTime = 0, minuteTime = 0;
                    if (android.os.Build.VERSION.SDK_INT > 22) {
                        hourTime = timePicker.getHour();
                        minuteTime = timePicker.getMinute();
                    } else {
                        hourTime = timePicker.getCurrentHour();
                        minuteTime = timePicker.getCurrentMinute();
                    }

                    String mNotificationAlertTime = hourTime + ":" + minuteTime;

                    SimpleDateFormat parseFormat = new SimpleDateFormat("HH:mm");
                    java.text.DateFormat displayFormat = new SimpleDateFormat("hh:mm a");
                    String sTime = "";
                    try {
                        sTime = displayFormat.format(parseFormat.parse(mNotificationAlertTime));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Writes to the label and field of whichever button opened the picker; if
                    // parsing failed, both get the empty string.
                    if (isStartTime) {
                        txtStartTime.setText(sTime);
                        sStartTime = sTime;
                    } else {
                        txtEndTime.setText(sTime);
                        sEndTime = sTime;
                    }

                }
            });
            alertBuilder.show();
        }

        /**
         * Sends the form to storeSaveAppointMent and, on a reply containing "success", closes the
         * form and reloads the appointments.
         */
        private class AddAsynTask extends AsyncTask<Void, Void, Void> {
            ProgressDialog proggressDialog;
            String Result = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                proggressDialog = new ProgressDialog(Appointment.this);
                proggressDialog.setMessage("Please Wait...");
                proggressDialog.setCanceledOnTouchOutside(false);
                proggressDialog.show();

                // Read on the UI thread; the save handler has already checked that a position
                // exists, and the type lists are index-aligned.
                sAppID = AppoinmentTypeArray.get(spnAppointmentType.getSelectedItemPosition()).get(Key_ApId);

                // Reset so the join below starts empty on each run.
                sUID = "";
            }

            @Override
            protected Void doInBackground(Void... params) {

                // Joins the Uid of each ticked user with '#', so users 7 and 12 give "7#12"; with
                // none ticked it stays empty.
                for (int i = 0; i < UserListArray.size(); i++) {
                    HashMap<String, String> hashMap = UserListArray.get(i);
                    if (hashMap.get(Key_IsSelected).equals("1")) {
                        if (sUID.equals("")) {
                            sUID = hashMap.get(Key_Uid);
                        } else {
                            sUID = sUID + "#" + hashMap.get(Key_Uid);
                        }
                    }
                }
                try {
                    List<Object> nameValuePairs = new ArrayList<Object>();
                    // Id "0" is sent for a new record, and the list's toString() is passed as the
                    // data argument of GetDataFromSVC.GetData.
                    nameValuePairs.add(OB.SetData(Key_Id, "0"));
                    nameValuePairs.add(OB.SetData(Key_ApId, sAppID));
                    nameValuePairs.add(OB.SetData(Key_Name, sName));
                    nameValuePairs.add(OB.SetData(Key_ClientMobileNo, sMobile));
                    nameValuePairs.add(OB.SetData(Key_Email, sEmail));
                    nameValuePairs.add(OB.SetData(Key_Details, sDetails));
                    nameValuePairs.add(OB.SetData(Key_ADate, sDate));
                    nameValuePairs.add(OB.SetData(Key_FromTime, sStartTime));
                    nameValuePairs.add(OB.SetData(Key_ToTime, sEndTime));
                    nameValuePairs.add(OB.SetData("AssignUid", ""));
                    nameValuePairs.add(OB.SetData("AssignUser", sUID));
                    nameValuePairs.add(OB.SetData("Result", "0"));
                    nameValuePairs.add(OB.SetData("PostDate ", ConvertDate.getDateToYMD(new Date())));

                    Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", nameValuePairs.toString(), "storeSaveAppointMent");
                    Log.e("Add Result", "-" + Result);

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

                // If the request threw, Result is still "" and takes the error branch; the check
                // is a case-insensitive substring match.
                Result = Result.toLowerCase();

                if (Result.contains("success")) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully Added", 1);
                    AddDialog.this.dismiss();

                    // Reloading the appointments also rebuilds the grid, through AppointmentTask's
                    // onPostExecute.
                    callAppointment();
                } else {
                    // The form stays open on failure, so the entries can be saved again.
                    ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong", 1);
                }
            }

        }

    }
}
