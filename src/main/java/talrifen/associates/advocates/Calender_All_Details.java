/*
 * Shows the calendar entries for one selected day and lets the user open and edit appointments and
 * reminders from that list. CalanderTask builds the static Today_Array by filtering the shared
 * lists on Calender_All against TempData.selected_Date. Each "appoint" item is joined to its full
 * appointment record, and a new list adapter is built from the result. A tap stores the row in
 * TempData.selectedMap, which the edit dialogs read for ids and prefilled values. Saving an
 * appointment reloads Calender_All.Appoinment_Array through AppointmentTask, which then reruns
 * CalanderTask. Saving a reminder patches Today_Array in place and only redraws the list.
 */
package talrifen.associates.advocates;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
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
import com.utils.MySession;
import com.utils.OB;
import com.utils.ToastMsg;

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

/**
 * The dialogs are inner, non-static classes so they can reach the activity's state. They can call
 * callAppointment, reuse calender_details_list_adapter and pass this activity as their context.
 * Shared state lives in statics: Today_Array holds the day's rows, UserListArray holds the user
 * picker list, and TempData.selectedMap holds the tapped row. Every dialog assumes
 * TempData.selectedMap was set by the list click before it opened.
 */
public class Calender_All_Details extends AppCompatActivity {

    ListView listView;
    TextView txtCurrentDay, txtCurrentMonthYear;
    ImageView imgNextMonth, imgPrevMonth;
    /**
     * Holds one HashMap per entry of the selected day, keyed by the Key_A_* names plus "Time" and,
     * for appointments, the raw appointment keys. Each CalanderTask start replaces it with a new
     * list, which is then filled on the background thread. The item click indexes it by list
     * position, so it must be the same list the current adapter was built from.
     */
    public static ArrayList<HashMap<String, String>> Today_Array = new ArrayList<>();
    /**
     * Both task fields are kept so a running load can be cancelled before a new one starts and
     * when the activity is destroyed. An AsyncTask instance executes only once, so each reload
     * creates a fresh object.
     */
    AppointmentTask appointmentTask;
    CalanderTask calanderTask;
    Calender_details_list_Adapter calender_details_list_adapter;
    /**
     * These keys name the fields of each Today_Array row. They are read by the item click handler
     * and by the reminder save, which patches rows in place.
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
    ConnectionDetector cn;
    /**
     * Tracks which header is showing. It is false while the title is visible and true while the
     * search box and go button replace it.
     */
    boolean isSearch = false;
    TextView txtTitle;
    EditText edSearch;
    ImageView imgSearch, imgCaseSearch;
    LinearLayout layGoSearch;
    /**
     * Holds the latest text of edSearch, copied in by the text watcher. The go button normalizes
     * this copy, not the text read from the view, and writes the result back into it.
     */
    String s = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appointment_details);

        TempData.Activity_Array.add(this);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        listView = (ListView) findViewById(R.id.listView);

        txtCurrentDay = (TextView) findViewById(R.id.txtCurrentDay);
        txtCurrentMonthYear = (TextView) findViewById(R.id.txtCurrentMonthYear);
        imgPrevMonth = (ImageView) findViewById(R.id.imgPrevMonth);
        imgNextMonth = (ImageView) findViewById(R.id.imgNextMonth);

        cn = new ConnectionDetector(getApplicationContext());
        edSearch = (EditText) findViewById(R.id.edSearch);
        imgSearch = (ImageView) findViewById(R.id.ImgSearch);
        layGoSearch = (LinearLayout) findViewById(R.id.layGoSearch);
        imgCaseSearch = (ImageView) findViewById(R.id.ImgCaseSearch);

        // Swaps the title for the search input and go button. isSearch records which set of views
        // is currently visible.
        imgSearch.setOnClickListener(new View.OnClickListener() {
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

        layGoSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emptiness check uses the view's text, while the normalizing works on the
                // copy in s. Text made only of spaces and dashes passes this check but becomes
                // empty after cleaning, and the second check catches that case.
                if (!edSearch.getText().toString().equals("")) {

                    s = s.toUpperCase();

                    s = s.replaceAll(" ", "");
                    s = s.replaceAll("-", "");

                    if (s.equals("")) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Enter File Name", 1);
                        return;
                    }

                    // The first character becomes a prefix, and a dash is put between it and the
                    // rest. For example, typed "a 12-3" becomes "A 12-3" in upper case, then
                    // "A12-3" without spaces, then "A123" without dashes, then "A-123". A single
                    // character "A" gives "A-".
                    String yy = s.substring(0, 1);

                    String year = s.substring(1, s.length());

                    s = yy + "-" + year;

                    // Search is opened with an empty ID and the normalized number in NO. The list
                    // click does the reverse and passes an ID with an empty NO.
                    Intent intent = new Intent(getApplicationContext(), Search.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("ID", "");
                    mBundle.putString("NO", s);

                    intent.putExtras(mBundle);
                    startActivity(intent);
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "Please Enter File Name", 1);
                }
            }
        });

        edSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so s always mirrors the box, including after a deletion.
                Calender_All_Details.this.s = "" + s.toString();

                // After the first character switch the keyboard to numeric entry
                if (Calender_All_Details.this.s.length() == 1) {
                    edSearch.setInputType(InputType.TYPE_CLASS_PHONE);
                    edSearch.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (Calender_All_Details.this.s.equals("")) {
                    edSearch.setInputType(InputType.TYPE_CLASS_TEXT);
                    edSearch.setRawInputType(InputType.TYPE_CLASS_TEXT);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });

        // Opens CaseSearch without extras.
        imgCaseSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), CaseSearch.class);
                startActivity(intent);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // The tapped row is stored before dispatch because AddDialog and AddReminderDialog
                // read its ids and prefill values from TempData.selectedMap after they open.
                TempData.selectedMap = Today_Array.get(position);

                Log.e("EventType", "-" + TempData.selectedMap.get(Key_A_EventType));

                // CalanderTask already lowercased the event type, so the exact comparison with
                // "appoint" matches. Each branch checks a different Permission entry: edit rights
                // for appointments, view rights for case files and edit rights for reminders. Rows
                // of type "task", "calender" or any other value fall through with no action.
                if(TempData.selectedMap.get(Key_A_EventType).equals("appoint")){
                    if (Permission.check(Calender_All_Details.this, Permission.p_appointmententry).IsEdit) {
                        final AddDialog addDialog = new AddDialog(Calender_All_Details.this);
                        // The transparent window background lets the dialog layout's own shape
                        // show. Because touching outside closes the dialog, a stray tap discards
                        // unsaved edits.
                        addDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        addDialog.setCanceledOnTouchOutside(true);
                        addDialog.show();
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "You are not authorized", 1);
                    }
                }else if(TempData.selectedMap.get(Key_A_EventType).toLowerCase().equals("file") || TempData.selectedMap.get(Key_A_EventType).toLowerCase().equals("prefile")){
                    if (Permission.check(Calender_All_Details.this, Permission.p_caseentry).IsView) {
                        Context context = getApplicationContext();
                        Intent intent = new Intent(context, Search.class);
                        Bundle mBundle = new Bundle();
                        // Passes the row's ID with an empty NO. This is the reverse of the header
                        // search, which passes only a number.
                        mBundle.putString("ID", TempData.selectedMap.get(Key_A_ID));
                        mBundle.putString("NO", "");

                        intent.putExtras(mBundle);
                        startActivity(intent);
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "You are not authorized", 1);
                    }
                }else if(TempData.selectedMap.get(Key_A_EventType).toLowerCase().equals("reminder")){
                    if (Permission.check(Calender_All_Details.this, Permission.p_remindermst).IsEdit) {
                        final AddReminderDialog addDialog = new AddReminderDialog(Calender_All_Details.this);
                        addDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        addDialog.setCanceledOnTouchOutside(true);
                        addDialog.show();
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "You are not authorized", 1);
                    }
                }
            }
        });

        // Creates unexecuted task objects so that onDestroy and the call methods always have a
        // non-null task to test and cancel. No AppointmentTask runs here, so the first day list
        // uses whatever Calender_All.Appoinment_Array already holds. callCalender replaces
        // calanderTask before running it.
        appointmentTask = new AppointmentTask();
        calanderTask = new CalanderTask();

        callCalender();
        setDate();
    }

    public void setDate() {
        // Both header texts come from TempData.selected_Date, which this method only reads. It
        // must be called after that static is set.
        txtCurrentDay.setText(ConvertDate.yyTODayMonthYear(TempData.selected_Date));
        txtCurrentMonthYear.setText(ConvertDate.yyTODayName(TempData.selected_Date));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Calls MenuData.GetMenu with this activity on every start, including each return from a
        // child screen.
        MenuData.GetMenu(Calender_All_Details.this);
    }

    @Override
    public void onBackPressed() {
        // The back press is passed on only when MenuData.isBack() returns true. Otherwise it is
        // consumed and the activity stays.
        if (MenuData.isBack())
            super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // cancel(true) on a running task means its onPostExecute is never called, so neither load
        // can touch the views or start another load after the activity is gone. Calling cancel on
        // a task that never ran has no effect.
        if (!appointmentTask.isCancelled())
            appointmentTask.cancel(true);

        if (!calanderTask.isCancelled())
            calanderTask.cancel(true);
    }

    /**
     * Cancels any running reload and starts a new one, so only the newest request completes. Its
     * completion then calls callCalender, which rebuilds the day list from the fresh appointments.
     */
    public void callAppointment() {
        if (!appointmentTask.isCancelled())
            appointmentTask.cancel(true);

        appointmentTask = new AppointmentTask();
        appointmentTask.execute();
    }

    /**
     * Uses the same cancel-then-replace pattern as callAppointment. It is called from onCreate and
     * from AppointmentTask.onPostExecute.
     */
    public void callCalender() {
        if (!calanderTask.isCancelled())
            calanderTask.cancel(true);

        calanderTask = new CalanderTask();
        calanderTask.execute();
    }

    /**
     * Reloads every appointment into the shared Calender_All.Appoinment_Array and then chains into
     * callCalender. This ordering makes the day list rebuild only after the fresh data is in
     * place.
     */
    private class AppointmentTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            proggressDialog = new ProgressDialog(Calender_All_Details.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();

            // The list is replaced on the UI thread before the request starts. A failed or
            // malformed response therefore leaves it empty rather than holding the old records.
            Calender_All.Appoinment_Array = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Sends an empty parameter string to storeA_GetAppointmentM and expects a JSON
                // object whose "ECOUNT" array holds the records. A response without "ECOUNT" adds
                // nothing.
                String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED",
                        "", "storeA_GetAppointmentM");
                Log.e("App Result", "-" + Result);

                try {
                    JSONObject jRootObject = new JSONObject(Result);

                    // Getting Array named "ECOUNT" from Root Object
                    if (jRootObject.has("ECOUNT")) {
                        JSONArray jcountArray = jRootObject.getJSONArray("ECOUNT");

                        // Loop through all Items
                        for (int i = 0; i < jcountArray.length(); i++) {
                            JSONObject jsonObject = jcountArray.getJSONObject(i);

                            HashMap<String, String> map = new HashMap<>();
                            // getString throws JSONException when a field is absent, which ends
                            // the loop but keeps the maps already added. FileNo uses optString,
                            // which returns an empty string for a missing field, so it alone is
                            // optional. The keys stored here are the ones that
                            // AddDialog.setDataEdited later reads.
                            map.put("Id", jsonObject.getString("Id"));
                            map.put("Name", jsonObject.getString("Name"));
                            map.put("ClientMobileNo", jsonObject.getString("ClientMobileNo"));
                            map.put("Email", jsonObject.getString("Email"));
                            map.put("Details", jsonObject.getString("Details"));
                            map.put("ApId", jsonObject.getString("ApId"));
                            map.put("UserName", jsonObject.getString("UserName"));
                            map.put("TypeName", jsonObject.getString("TypeName"));
                            map.put("ADate", jsonObject.getString("ADate"));
                            map.put("FromTime", jsonObject.getString("FromTime"));
                            map.put("ToTime", jsonObject.getString("ToTime"));
                            map.put("AssignUID", jsonObject.getString("AssignUID"));
                            map.put("FileNo", jsonObject.optString("FileNo"));

                            Calender_All.Appoinment_Array.add(map);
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

            // Runs after the list is filled, so CalanderTask filters the newly loaded
            // appointments.
            callCalender();
        }
    }

    /**
     * Builds Today_Array for TempData.selected_Date in two passes. The first pass collects the
     * day's appointments from Calender_All.Appoinment_Array. The second walks
     * Calender_All.Calender_Item_Array and turns each item on that date into a row.
     */
    private class CalanderTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            proggressDialog = new ProgressDialog(Calender_All_Details.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();

            // Today_Array gets a new list before the background work starts. The current adapter
            // keeps showing the previous list until onPostExecute builds a new adapter.
            Today_Array = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {

            ArrayList<HashMap<String, String>> a_Array = new ArrayList<>();

            try {
                // Keeps only appointments whose "ADate" string equals TempData.selected_Date
                // exactly. Both values must be written in the same date format for a match.
                for (int i = 0; i < Calender_All.Appoinment_Array.size(); i++) {
                    HashMap<String, String> map = Calender_All.Appoinment_Array.get(i);

                    if (TempData.selected_Date.equals(map.get("ADate"))) {
                        a_Array.add(map);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.e("Appointment", "-" + a_Array.size());

            try {
                for (int i = 0; i < Calender_All.Calender_Item_Array.size(); i++) {
                    final HashMap<String, String> map = Calender_All.Calender_Item_Array.get(i);
                    Log.e("map", "-" + map.toString());

                    // Items are matched on their "Date" key with the same exact string comparison.
                    // The item's "url" value, lowercased, picks the branch and is stored as the
                    // row's event type.
                    if (TempData.selected_Date.equals(map.get("Date"))) {

                        String s = "" + map.get("url").toLowerCase();

                        HashMap<String, String> map1 = new HashMap<>();

                        // The "task", "calender" and "reminder" branches and the final else build
                        // rows of the same shape. Each copies the item's id, title and Time and
                        // leaves the start time, end time, details, user name and type empty.
                        if (s.equals("task")) {

                            map1.put(Key_A_Date, TempData.selected_Date);
                            map1.put(Key_A_StarTime, "");
                            map1.put(Key_A_EndTime, "");

                            map1.put(Key_A_ID, map.get("id"));
                            map1.put(Key_A_Title, map.get("title"));
                            map1.put(Key_A_Details, "");
                            map1.put(Key_A_UserName, "");
                            map1.put(Key_A_Type, "");
                            map1.put(Key_A_EventType, s);
                            map1.put("Time", map.get("Time"));

                            Today_Array.add(map1);
                        } else if (s.equals("calender")) {
                            map1.put(Key_A_Date, TempData.selected_Date);
                            map1.put(Key_A_StarTime, "");
                            map1.put(Key_A_EndTime, "");

                            map1.put(Key_A_ID, map.get("id"));
                            map1.put(Key_A_Title, map.get("title"));
                            map1.put(Key_A_Details, "");
                            map1.put(Key_A_UserName, "");
                            map1.put(Key_A_Type, "");
                            map1.put(Key_A_EventType, s);
                            map1.put("Time", map.get("Time"));

                            Today_Array.add(map1);
                        } else if (s.equals("appoint")) {
                            // Looks for the appointment whose "Id" equals the item's "id" and uses
                            // only the first match. An appointment item with no match among the
                            // day's appointments adds no row, so it does not appear in the list.
                            for (int j = 0; j < a_Array.size(); j++) {
                                HashMap<String, String> a_Map = a_Array.get(j);

                                if (map.get("id").equals(a_Map.get("Id"))) {
                                    map1.put(Key_A_Date, TempData.selected_Date);
                                    map1.put(Key_A_ID, map.get("id"));
                                    map1.put(Key_A_StarTime, a_Map.get("FromTime"));
                                    map1.put(Key_A_EndTime, a_Map.get("ToTime"));

                                    // Prefixes the title with the file number when one exists. For
                                    // example, FileNo "A-123" with Name "X" gives the title
                                    // "A-123, X". A FileNo that is empty or the text "null" leaves
                                    // the title as just the name.
                                    final String s1 = "" + a_Map.get("FileNo");
                                    if (!s1.equals("") && !s1.equals("null"))
                                        map1.put(Key_A_Title, a_Map.get("FileNo") + ", " + a_Map.get("Name"));
                                    else
                                        map1.put(Key_A_Title, a_Map.get("Name"));

                                    map1.put(Key_A_Details, a_Map.get("Details"));
                                    map1.put(Key_A_UserName, a_Map.get("UserName"));
                                    map1.put(Key_A_Type, a_Map.get("TypeName"));
                                    map1.put(Key_A_EventType, s);
                                    map1.put("Time", map.get("Time"));

                                    // Copies every raw appointment key, such as Name,
                                    // ClientMobileNo, Email, ADate, FromTime, ToTime, TypeName and
                                    // FileNo, into the row. AddDialog.setDataEdited reads these
                                    // keys from TempData.selectedMap, so this copy is what lets
                                    // the edit dialog prefill. The row keeps both "ID" and the
                                    // appointment's own "Id".
                                    for (String key : a_Map.keySet()) {
                                        map1.put(key, a_Map.get(key));
                                    }

                                    Today_Array.add(map1);
                                    break;
                                }
                            }
                        } else if (s.equals("reminder")) {
                            map1.put(Key_A_Date, TempData.selected_Date);
                            map1.put(Key_A_StarTime, "");
                            map1.put(Key_A_EndTime, "");

                            map1.put(Key_A_ID, map.get("id"));
                            map1.put(Key_A_Title, map.get("title"));
                            map1.put(Key_A_Details, "");
                            map1.put(Key_A_UserName, "");
                            map1.put(Key_A_Type, "");
                            map1.put(Key_A_EventType, s);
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
                            map1.put(Key_A_EventType, s);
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
        protected void onPostExecute(Void result) {

            try {
                if (proggressDialog.isShowing()) {
                    proggressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A new adapter is built on the UI thread from the list just filled. Rows and list
            // positions therefore line up with the Today_Array that the click handler indexes.
            calender_details_list_adapter = new Calender_details_list_Adapter(Calender_All_Details.this, Today_Array);
            calender_details_list_adapter.notifyDataSetChanged();
            listView.setAdapter(calender_details_list_adapter);
        }
    }

    /**
     * Offers multi-select over the static UserListArray. Each tap flips that user's "IsSelected"
     * flag, and the chosen names are written into the TextView the caller passed in. The flags
     * stay on the maps after the dialog closes, and the save tasks read them from there.
     */
    public class UserLIstDialog extends Dialog {

        public Activity c;

        ListView listView;
        User_List_Adapter user_list_adapter;
        LinearLayout layOk;
        TextView textView;

        public UserLIstDialog(Activity a, TextView textView) {
            super(a);
            this.textView = textView;
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.user_list_dialog);

            listView = (ListView) findViewById(R.id.listView);
            layOk = (LinearLayout) findViewById(R.id.layOk);

            layOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // The adapter wraps the same UserListArray object that the save tasks later scan, so
            // toggles here are what gets sent.
            user_list_adapter = new User_List_Adapter(Calender_All_Details.this, UserListArray);
            user_list_adapter.notifyDataSetChanged();
            listView.setAdapter(user_list_adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    HashMap<String, String> map = UserListArray.get(position);

                    // Flips the flag between "1" and "0". set() stores the same map object back at
                    // its position, and the adapter redraws to show the new state.
                    if (map.get("IsSelected").equals("1")) {
                        map.put("IsSelected", "0");
                    } else {
                        map.put("IsSelected", "1");
                    }

                    UserListArray.set(position, map);
                    user_list_adapter.notifyDataSetChanged();

                    selectUserList();
                }
            });
        }

        /**
         * Joins the "Username" of every selected user with line breaks in list order. For example,
         * users "u1" and "u3" selected out of three give "u1\nu3". When nothing is selected the
         * placeholder "Tap To Select User" is shown instead.
         */
        public void selectUserList() {
            String sUserName = "";
            for (int i = 0; i < UserListArray.size(); i++) {
                HashMap<String, String> map = UserListArray.get(i);
                if (map.get("IsSelected").equals("1")) {
                    if (sUserName.equals("")) {
                        sUserName = map.get("Username");
                    } else {
                        sUserName = sUserName + "\n" + map.get("Username");
                    }

                }
            }
            if (sUserName.equals("")) {
                textView.setText("Tap To Select User");
            } else {
                textView.setText(sUserName);
            }
        }
    }

    /**
     * These keys name the fields of the assigned-user records parsed in AppWithAsynTask.
     */
    public static final String Key_UserName = "UserName";
    public static final String Key_UserID = "UserID";
    public static final String Key_AppointId = "AppointId";
    /**
     * Holds the user picker rows with "Uid", "Username" and "IsSelected" keys. setAsynTask and
     * ReminderAsyncTask refill it from Calender_All.UserListMainArray by adding the same map
     * objects. "IsSelected" flags set through this list are therefore also visible through
     * UserListMainArray.
     */
    public static ArrayList<HashMap<String, String>> UserListArray = new ArrayList<>();

    /**
     * Edits the appointment in TempData.selectedMap. The form is prefilled from the row's raw
     * appointment keys, and the assigned users are marked by two lookups. The user can change the
     * client, date, times, type and users. Saving posts to storeSaveAppointMent and, on success,
     * closes the dialog and reloads the activity through callAppointment.
     */
    public class AddDialog extends Dialog {

        public Activity c;
        EditText edPersonName, edPersonMobile, edEmail, edDetails,edFileNo;
        RelativeLayout layAppointmentWith, layStartTime, layEndTime, layDate, layClient;
        TextView txtDate, txtStartTime, txtEndTime, txtDTitle;
        TextView txtClient;
        Spinner spnAppointmentType;
        TextView txtSelectedUser;
        LinearLayout laySave;

        public AddDialog(Activity a) {
            super(a);
            this.c = a;
        }

        /**
         * These fields hold the values sent on save. sDate holds the value
         * ConvertDate.getDateToYMD gives or the row's raw ADate, and the times hold "hh:mm a"
         * text. sUID and sAppID are filled just before sending.
         */
        String sDate = "";
        String sStartTime = "";
        String sEndTime = "";
        String sUID = "";
        String sAppID = "";
        String sName = "";
        String sMobile = "";
        String sEmail = "";
        String sDetails = "", sFileNo = "";

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.add_appointment_dialog);

            txtDTitle = (TextView) findViewById(R.id.txtDTitle);
            txtDTitle.setText("Update Appointment");

            edPersonName = (EditText) findViewById(R.id.edPersonName);
            edPersonMobile = (EditText) findViewById(R.id.edPersonMobile);
            edEmail = (EditText) findViewById(R.id.edEmail);

            edFileNo = (EditText) findViewById(R.id.edFileNo);
            edDetails = (EditText) findViewById(R.id.edDetails);
            layDate = (RelativeLayout) findViewById(R.id.layDate);
            layStartTime = (RelativeLayout) findViewById(R.id.layStartTime);
            layEndTime = (RelativeLayout) findViewById(R.id.layEndTime);

            txtDate = (TextView) findViewById(R.id.txtDate);
            txtStartTime = (TextView) findViewById(R.id.txtStartTime);
            txtEndTime = (TextView) findViewById(R.id.txtEndTime);
            txtClient = (TextView) findViewById(R.id.txtClient);

            laySave = (LinearLayout) findViewById(R.id.laySave);

            spnAppointmentType = (Spinner) findViewById(R.id.spnAppointmentType);
            layAppointmentWith = (RelativeLayout) findViewById(R.id.layAppointmentWith);

            layClient = (RelativeLayout) findViewById(R.id.layClient);

            txtSelectedUser = (TextView) findViewById(R.id.txtSelectedUser);

            // Sets defaults of today, 10:00 AM and 06:00 PM. setDataEdited runs later in onCreate
            // and overwrites them with the appointment's own values.
            txtDate.setText(ConvertDate.getDateToDMY(new Date()));
            sDate = ConvertDate.getDateToYMD(new Date());

            sStartTime = "10:00 AM";
            sEndTime = "06:00 PM";

            txtStartTime.setText(sStartTime);
            txtEndTime.setText(sEndTime);

            layClient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog gets the four views of this form, so picking a client writes the
                    // name, mobile and email straight into them.
                    ClientDialog clientDialog = new ClientDialog(Calender_All_Details.this, txtClient, edPersonName, edPersonMobile, edEmail);
                    clientDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    clientDialog.setCanceledOnTouchOutside(false);
                    clientDialog.show();
                }
            });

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

            try {
                // The spinner shows Calender_All.AppoinmentType_Name_Array. The save reads "ApId"
                // from Calender_All.AppoinmentTypeArray at the same position, so the two lists
                // must stay parallel.
                ArrayAdapter<String> AppointMentTypedapter = new ArrayAdapter<String>(Calender_All_Details.this, R.layout.spinner_text, Calender_All.AppoinmentType_Name_Array);
                AppointMentTypedapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnAppointmentType.setAdapter(AppointMentTypedapter);
            } catch (Exception e) {
                e.printStackTrace();
            }

            laySave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the text fields at the moment of the tap. Only the person name is
                    // required, and the other fields may be sent empty.
                    sName = edPersonName.getText().toString();
                    sDetails = edDetails.getText().toString();
                    sMobile = edPersonMobile.getText().toString();
                    sEmail = edEmail.getText().toString();
                    sFileNo = edFileNo.getText().toString();

                    if (!sName.equals("")) {
                        new AddAsynTask().execute();
                    } else {
                        edPersonName.setError("Please Enter Person Name");
                        edPersonName.requestFocus();
                    }
                }
            });

            layAppointmentWith.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserLIstDialog userLIstDialog = new UserLIstDialog(Calender_All_Details.this, txtSelectedUser);
                    userLIstDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    userLIstDialog.setCanceledOnTouchOutside(false);
                    userLIstDialog.show();
                }
            });

            // Clears "IsSelected" on every map in the current UserListArray so choices from an
            // earlier dialog do not carry over. The two lookups started below then mark this
            // appointment's users.
            for (int i = 0; i < UserListArray.size(); i++) {
                HashMap<String, String> map = UserListArray.get(i);

                if (map.get("IsSelected").equals("1")) {
                    map.put("IsSelected", "0");
                }
                UserListArray.set(i, map);
            }

            // setAsynTask is queued before setDataEdited starts AppWithAsynTask. Both mark
            // assigned users in UserListArray and then write the names into txtSelectedUser.
            new setAsynTask().execute();

            setDataEdited();
        }

        /**
         * Prefills the form from keys that CalanderTask copied out of the appointment record.
         * txtDate shows ADate exactly as stored, while the date picker shows the form that
         * getDateToDMY gives.
         */
        public void setDataEdited() {
            txtClient.setText(TempData.selectedMap.get("Name"));
            edPersonName.setText(TempData.selectedMap.get("Name"));
            edPersonMobile.setText(TempData.selectedMap.get("ClientMobileNo"));
            edEmail.setText(TempData.selectedMap.get("Email"));
            edDetails.setText(TempData.selectedMap.get("Details"));
            edFileNo.setText(TempData.selectedMap.get("FileNo"));

            sDate = TempData.selectedMap.get("ADate");
            sStartTime = TempData.selectedMap.get("FromTime");
            sEndTime = TempData.selectedMap.get("ToTime");

            txtDate.setText(sDate);
            txtStartTime.setText(sStartTime);
            txtEndTime.setText(sEndTime);

            Log.e("TypeName", "" + TempData.selectedMap.get("TypeName"));
            Log.e("Size", "" + Calender_All.AppoinmentType_Name_Array.size());

            // Selects the spinner entry whose name equals the appointment's TypeName. If no name
            // matches, the spinner stays at its first entry.
            for (int i = 0; i < Calender_All.AppoinmentType_Name_Array.size(); i++) {
                if (TempData.selectedMap.get("TypeName").equals(Calender_All.AppoinmentType_Name_Array.get(i))) {
                    spnAppointmentType.setSelection(i, true);
                    break;
                }
            }

            new AppWithAsynTask().execute();
        }

        public void myDatePicker(final TextView txt) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Calender_All_Details.this);
            final DatePicker datePicker = new DatePicker(Calender_All_Details.this);

            builder.setTitle("Set Date");
            builder.setView(datePicker);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // DatePicker months start at zero, hence m + 1. For example, day 5 of January
                    // builds "5-1-" followed by the year. The string goes through
                    // ConvertDate.getDateFromDMY, and the result is shown with getDateToDMY and
                    // stored with getDateToYMD.
                    int y = datePicker.getYear();
                    int m = datePicker.getMonth();
                    int d = datePicker.getDayOfMonth();

                    String dateStr = d + "-" + (m + 1) + "-" + y;
                    Date date = ConvertDate.getDateFromDMY(dateStr);

                    txt.setText(ConvertDate.getDateToDMY(date));
                    sDate = ConvertDate.getDateToYMD(date);
                }
            });
            builder.show();
        }

        /**
         * isTime selects the target: true writes the start time and false writes the end time.
         */
        public void myTimePicker(final boolean isTime) {

            AlertDialog.Builder builder = new AlertDialog.Builder(Calender_All_Details.this);
            final TimePicker timePicker = new TimePicker(Calender_All_Details.this);

            builder.setTitle("Set Time");
            builder.setView(timePicker);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    int hour, minute;
                    // getHour and getMinute exist from API 23, so older devices use the deprecated
                    // getCurrentHour and getCurrentMinute.
                    if (Build.VERSION.SDK_INT > 22) {
                        hour = timePicker.getHour();
                        minute = timePicker.getMinute();
                    } else {
                        hour = timePicker.getCurrentHour();
                        minute = timePicker.getCurrentMinute();
                    }

                    // Rebuilds the picked time as 24-hour text and reformats it to 12-hour text.
                    // For example, hour 14 and minute 5 give "14:5", which parses with "HH:mm" and
                    // formats as "02:05 PM". If parsing fails, time stays empty and the empty
                    // string is stored.
                    String time24 = hour + ":" + minute;
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

                    SimpleDateFormat sdfs = new SimpleDateFormat("hh:mm a");

                    String time = "";
                    try {
                        time = sdfs.format(sdf.parse(time24));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (isTime) {
                        txtStartTime.setText(time);
                        sStartTime = time;
                    } else {
                        txtEndTime.setText(time);
                        sEndTime = time;
                    }
                }
            });

            builder.show();
        }

        /**
         * Refills UserListArray from the shared main list and marks the appointment's users. It
         * calls storeA_GetAppointmentEdit with Type "ref" and compares each returned "id" with
         * "Uid". onPostExecute writes the chosen names into txtSelectedUser.
         */
        private class setAsynTask extends AsyncTask<Void, Void, Void> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
            @Override
            protected Void doInBackground(Void... params) {
                // Runs on the background thread while the UI may read UserListArray. The list is
                // replaced as a new object and then filled.
                UserListArray = new ArrayList<>();
                for(int i = 0; i < Calender_All.UserListMainArray.size() ; i++){
                    HashMap<String, String> map = Calender_All.UserListMainArray.get(i);
                    UserListArray.add(map);
                }

                try {

                    List mData = new ArrayList<>();
                    mData.add(OB.SetData("Id", TempData.selectedMap.get(Key_A_ID)));
                    mData.add(OB.SetData("Type", "ref"));

                    String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED",
                            mData.toString(), "storeA_GetAppointmentEdit");
                    Log.e("ReminderRef Result", "-" + Result);

                    try {
                        JSONObject jRootObject = new JSONObject(Result);

                        // Getting Array named "ECOUNT" from Root Object
                        if (jRootObject.has("ECOUNT")) {
                            JSONArray jcountArray = jRootObject.getJSONArray("ECOUNT");

                            // Loop through all Items
                            for (int i = 0; i < jcountArray.length(); i++) {
                                JSONObject jsonObject = jcountArray.getJSONObject(i);

                                String UID = "" + jsonObject.getString("id");

                                for (int j = 0; j < UserListArray.size(); j++) {
                                    HashMap<String, String> map = UserListArray.get(j);

                                    // Marks the first user whose "Uid" equals the returned id,
                                    // then stops searching for that id.
                                    if (map.get("Uid").equals(UID)) {
                                        map.put("IsSelected", "1");
                                        UserListArray.set(j, map);

                                        break;
                                    }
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
            protected void onPostExecute(Void result) {
                // Uses the same newline join as selectUserList, so the form shows the assigned
                // users before the picker is opened.
                String sUserName = "";
                for (int i = 0; i < UserListArray.size(); i++) {
                    HashMap<String, String> map = UserListArray.get(i);
                    if (map.get("IsSelected").equals("1")) {
                        if (sUserName.equals("")) {
                            sUserName = map.get("Username");
                        } else {
                            sUserName = sUserName + "\n" + map.get("Username");
                        }

                    }
                }
                if (sUserName.equals("")) {
                    txtSelectedUser.setText("Tap To Select User");
                } else {
                    txtSelectedUser.setText(sUserName);
                }
            }
        }

        /**
         * Saves the edited appointment. The type id and assigned users are gathered first, every
         * field is posted to storeSaveAppointMent, and the success check runs on the UI thread.
         */
        private class AddAsynTask extends AsyncTask<Void, Void, Void> {
            ProgressDialog proggressDialog;
            String Result = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                proggressDialog = new ProgressDialog(Calender_All_Details.this);
                proggressDialog.setMessage("Please Wait...");
                proggressDialog.setCanceledOnTouchOutside(false);
                proggressDialog.show();

                // The spinner position is read here on the UI thread. sUID is reset so a second
                // save after a failure does not append to the previous list.
                sAppID = Calender_All.AppoinmentTypeArray.get(spnAppointmentType.getSelectedItemPosition()).get("ApId");
                sUID = "";
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Joins the "Uid" of every selected user with "#". For example, users 4 and 9
                // selected give "4#9", and no selection gives an empty string.
                for (int i = 0; i < UserListArray.size(); i++) {
                    HashMap<String, String> map = UserListArray.get(i);
                    if (map.get("IsSelected").equals("1")) {
                        if (sUID.equals("")) {
                            sUID = map.get("Uid");
                        } else {
                            sUID = sUID + "#" + map.get("Uid");
                        }

                    }
                }

                try {

                    List mData = new ArrayList<>();

                    mData.add(OB.SetData("Id ", TempData.selectedMap.get("Id")));
                    mData.add(OB.SetData("ApId", sAppID));
                    mData.add(OB.SetData("Name", sName));
                    mData.add(OB.SetData("ClientMobileNo", sMobile));
                    mData.add(OB.SetData("Email", sEmail));
                    mData.add(OB.SetData("Details", sDetails));
                    mData.add(OB.SetData("ADate", sDate));
                    mData.add(OB.SetData("FromTime", sStartTime));
                    mData.add(OB.SetData("ToTime", sEndTime));
                    // AssignUid is the logged-in user's Uid from MySession. AssignUser is the
                    // "#"-joined list of users picked in the dialog.
                    mData.add(OB.SetData("AssignUid", MySession.getLogin(getApplicationContext(), "Uid")));
                    mData.add(OB.SetData("AssignUser", sUID));
                    mData.add(OB.SetData("Result", "0"));
                    mData.add(OB.SetData("FileNo", sFileNo));
                    mData.add(OB.SetData("PostDate ", ConvertDate.getDateToYMD(new Date())));

                    Result = GetDataFromSVC.GetData(getApplicationContext(), "ED",
                            mData.toString(), "storeSaveAppointMent");
                    Log.e("Update Result", "-" + Result);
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

                // Treats any response containing "success", in any case, as saved. On failure the
                // dialog stays open with its values so the user can retry.
                if (Result.toLowerCase().contains("success")) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully Updated", 1);
                    dismiss();
                    // Reloads all appointments and then rebuilds the day list, so an edited title,
                    // time or date shows up or drops off this day.
                    callAppointment();

                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong", 1);
                }

            }
        }

        /**
         * Loads the users assigned to the appointment from storeA_GetAppointmentRefM and marks
         * each one in UserListArray. A progress dialog is shown meanwhile, and the names are then
         * written into txtSelectedUser.
         */
        private class AppWithAsynTask extends AsyncTask<Void, Void, Void> {
            ProgressDialog proggressDialog;
            String Result = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                proggressDialog = new ProgressDialog(Calender_All_Details.this);
                proggressDialog.setMessage("Please Wait...");
                proggressDialog.setCanceledOnTouchOutside(false);
                proggressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {

                try {

                    List mData = new ArrayList<>();

                    mData.add(OB.SetData("id", TempData.selectedMap.get("Id")));

                    Result = GetDataFromSVC.GetData(getApplicationContext(), "ED",
                            mData.toString(), "storeA_GetAppointmentRefM");
                    Log.e("AppWith Result", "-" + Result);

                    try {
                        JSONObject jRootObject = new JSONObject(Result);

                        // Getting Array named "ECOUNT" from Root Object
                        if (jRootObject.has("ECOUNT")) {
                            JSONArray jcountArray = jRootObject.getJSONArray("ECOUNT");

                            // Loop through all Items
                            for (int i = 0; i < jcountArray.length(); i++) {
                                JSONObject jsonObject = jcountArray.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<>();
                                map.put(Key_AppointId, jsonObject.getString("AppointId"));
                                map.put(Key_UserID, jsonObject.getString("UserID"));
                                map.put(Key_UserName, jsonObject.getString("UserName"));

                                // This loop does not stop at the first match, so every user map
                                // with that "Uid" gets marked.
                                for (int j = 0; j < UserListArray.size(); j++) {
                                    HashMap<String, String> pMap = UserListArray.get(j);

                                    if (pMap.get("Uid").equals(jsonObject.getString("UserID"))) {
                                        pMap.put("IsSelected", "1");
                                        UserListArray.set(j, pMap);
                                    }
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
            protected void onPostExecute(Void result) {

                try {
                    if (proggressDialog.isShowing()) {
                        proggressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Rebuilds the displayed names after both lookups, so the text reflects every user
                // marked so far.
                String sUserName = "";
                for (int i = 0; i < UserListArray.size(); i++) {
                    HashMap<String, String> map = UserListArray.get(i);
                    if (map.get("IsSelected").equals("1")) {
                        if (sUserName.equals("")) {
                            sUserName = map.get("Username");
                        } else {
                            sUserName = sUserName + "\n" + map.get("Username");
                        }

                    }
                }
                if (sUserName.equals("")) {
                    txtSelectedUser.setText("Tap To Select User");
                } else {
                    txtSelectedUser.setText(sUserName);
                }
            }
        }
    }

    /**
     * Picks a client for the appointment form from a list filtered by the search box. The list
     * comes from a cached copy held by MySession or, when that copy is absent, from
     * storeGetAllClient. A tap copies the client's name, mobile and email into the form views
     * passed to the constructor and closes the dialog.
     */
    public class ClientDialog extends Dialog {
        public Activity c;
        EditText edSearchd;
        ListView listView;
        TextView txtClient;
        EditText edName, edMobile, edEmail;
        LinearLayout layOk;
        String strSearch = "";
        ProgressBar progress;
        DataOffAsynTask dataOffAsynTask;

        public ClientDialog(Activity a, TextView txtClient, EditText edName, EditText edMobile, EditText edEmail) {
            super(a);
            this.c = a;
            this.txtClient = txtClient;
            this.edName = edName;
            this.edMobile = edMobile;
            this.edEmail = edEmail;
        }

        /**
         * Each search's onPreExecute replaces this list with a new one. The adapter and the item
         * click always use the list of the last search that completed.
         */
        ArrayList<HashMap<String, String>> ClientsArray = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.client_list_dialog_new);

            progress = (ProgressBar) findViewById(R.id.progress);
            listView = (ListView) findViewById(R.id.listView);
            layOk = (LinearLayout) findViewById(R.id.layOk);
            edSearchd = (EditText) findViewById(R.id.edSearchd);

            dataOffAsynTask = new DataOffAsynTask();

            layOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    HashMap<String, String> map = ClientsArray.get(position);
                    txtClient.setText(map.get("Name"));

                    edName.setText(map.get("Name"));
                    edMobile.setText(map.get("Mobile"));
                    edEmail.setText(map.get("Email"));

                    dismiss();
                }
            });

            // Every text change starts a new search. callDataOff cancels the running one, so only
            // the task for the latest text reaches onPostExecute.
            edSearchd.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable arg0) {
                    strSearch = edSearchd.getText().toString();
                    callDataOff();

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });

            callDataOff();
        }

        /**
         * Uses the same cancel-then-replace pattern as the activity's loaders, because an
         * AsyncTask instance can execute only once.
         */
        public void callDataOff() {
            if (!dataOffAsynTask.isCancelled()) {
                dataOffAsynTask.cancel(true);
            }

            dataOffAsynTask = new DataOffAsynTask();
            dataOffAsynTask.execute();
        }

        private class DataOffAsynTask extends AsyncTask<Void, Void, Void> {

            String Result = "";
            /**
             * Captures this run's list in onPreExecute. Background adds then go to this run's list
             * even if a newer search has already put a different list into ClientsArray.
             */
            ArrayList<HashMap<String, String>> taskClients;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progress.setVisibility(View.VISIBLE);


                ClientsArray = new ArrayList<>();
                taskClients = ClientsArray;
            }

            @Override
            protected Void doInBackground(Void... unused) {

                // Use the cached client list, fetch it only when the cache is empty
                Result = MySession.getClientResultNew(getApplicationContext());
                Log.e("AllClient Result", "11-" + Result);

                // A cached string without "ClientId" is treated as empty and triggers a fetch. The
                // fetched response is cached only if it contains "ClientId", so a failed response
                // is never stored and the next search tries the service again.
                if (!Result.contains("ClientId")) {
                    try {
                        List mData = new ArrayList<>();
                        mData.add(OB.SetData("Type", "G"));
                        Result = GetDataFromSVC.GetData(getApplicationContext(), "ED",
                                mData.toString(), "storeGetAllClient");
                        Log.e("AllClient Result", "-" + Result);

                        if (Result.contains("ClientId")) {
                            MySession.setClientResultNew(getApplicationContext(), Result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                    JSONObject jRootObject = new JSONObject(Result);
                    if (jRootObject.has("ECOUNT")) {
                        JSONArray jmoduleArray = jRootObject.getJSONArray("ECOUNT");

                        // Loop through all Items
                        for (int i = 0; i < jmoduleArray.length(); i++) {
                            JSONObject jsonObject = jmoduleArray.getJSONObject(i);

                            // Matches clients whose name contains the search text in any case. For
                            // example, "an" keeps a name containing "AN". An empty search keeps
                            // every client.
                            if (jsonObject.getString("Name").toLowerCase().contains(
                                    strSearch.toLowerCase())
                                    || strSearch.equals("")) {

                                HashMap<String, String> map = new HashMap<>();

                                map.put("Name", jsonObject.getString("Name"));
                                map.put("Mobile", jsonObject.getString("Mobile"));
                                map.put("Email", jsonObject.getString("Email"));
                                map.put("ClientId", jsonObject.getString("ClientId"));
                                // Each client starts with "IsSelected" set to "0"; picking a
                                // client closes the dialog rather than toggling this flag.
                                map.put("IsSelected", "0");
                                taskClients.add(map);
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.e("Error", e.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs only for a task that was not cancelled. The spinner is hidden and a new
                // adapter is built over the current ClientsArray.
                progress.setVisibility(View.GONE);
                Client_List_Adapter_new adapter = new Client_List_Adapter_new(
                        Calender_All_Details.this, ClientsArray);
                adapter.notifyDataSetChanged();
                listView.setAdapter(adapter);
            }
        }


    }

    /**
     * Edits the reminder in TempData.selectedMap. ReminderAsyncTask loads the reminder and its
     * shared users into the form. Saving validates the fields, computes a notification date and
     * posts to storeA_AddReminderMst. On success the matching Today_Array row is updated or
     * removed and the list redraws.
     */
    public class AddReminderDialog extends Dialog {

        public Activity c;

        EditText edDetails, edTitle, edNumber;
        RelativeLayout layReminderDate, layShareWith, layEvery;
        TextView txtReminderDate, txtDTitle;
        Spinner spnRepeat, spnEvery, spnNotification;
        LinearLayout laySave;
        TextView txtShareWith;
        CheckBox chkIsComplete;

        public AddReminderDialog(Activity a) {
            super(a);
            this.c = a;
        }

        /**
         * sReminderDate holds the value from getDateToYMD or the loaded StartDate. The s* strings
         * are copied from the form at save time. The three arrays back the Every, Repeat and
         * day-or-week spinners.
         */
        String sReminderDate = "";
        ArrayList<String> EveryArray = new ArrayList<>();
        ArrayList<String> RepeatArray = new ArrayList<>();
        ArrayList<String> DayTypeArray = new ArrayList<>();

        String sTitle = "";
        String sDetails = "";
        String sNumberDay = "";

        String sRepeat = "";
        String sEvery = "";
        String sNotiType = "";
        String sIsCompleted = "";

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.add_reminder_dialog);

            laySave = (LinearLayout) findViewById(R.id.laySave);

            layReminderDate = (RelativeLayout) findViewById(R.id.layReminderDate);
            layShareWith = (RelativeLayout) findViewById(R.id.layShareWith);
            layEvery = (RelativeLayout) findViewById(R.id.layEvery);

            txtDTitle = (TextView) findViewById(R.id.txtDTitle);
            txtReminderDate = (TextView) findViewById(R.id.txtReminderDate);
            txtShareWith = (TextView) findViewById(R.id.txtShareWith);

            edDetails = (EditText) findViewById(R.id.edDetails);
            edTitle = (EditText) findViewById(R.id.edTitle);
            edNumber = (EditText) findViewById(R.id.edNumber);

            spnRepeat = (Spinner) findViewById(R.id.spnRepeat);
            spnEvery = (Spinner) findViewById(R.id.spnEvery);
            spnNotification = (Spinner) findViewById(R.id.spnNotification);
            chkIsComplete = (CheckBox) findViewById(R.id.chkIsComplete);

            // Every is hidden until the repeat spinner reports a position other than Once or
            // Daily.
            layEvery.setVisibility(View.GONE);

            layReminderDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDatePicker(txtReminderDate);
                }
            });

            txtDTitle.setText("Edit Reminder");

            layShareWith.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // The order of RepeatArray matters. Positions 0 and 1 hide Every, and the save maps
            // these five names to RepeatId 1 to 5.
            try {
                RepeatArray.add("Once");
                RepeatArray.add("Daily");
                RepeatArray.add("Weekly");
                RepeatArray.add("Monthly");
                RepeatArray.add("Yearly");

                ArrayAdapter<String> RepeatTypedapter = new ArrayAdapter<String>(Calender_All_Details.this, R.layout.spinner_text, RepeatArray);
                RepeatTypedapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnRepeat.setAdapter(RepeatTypedapter);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // "Week" makes the save multiply the day count by 7 and send DayId 2. "Day" sends
                // DayId 1.
                DayTypeArray.add("Day");
                DayTypeArray.add("Week");

                ArrayAdapter<String> DayTypedapter = new ArrayAdapter<String>(Calender_All_Details.this, R.layout.spinner_text, DayTypeArray);
                DayTypedapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnNotification.setAdapter(DayTypedapter);
            } catch (Exception e) {
                e.printStackTrace();
            }

            spnRepeat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Positions 0 (Once) and 1 (Daily) hide the Every row, while Weekly, Monthly
                    // and Yearly show it.
                    if (position == 0 || position == 1) {
                        layEvery.setVisibility(View.GONE);
                    } else {
                        layEvery.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // This listener replaces the one set earlier on the same view. It opens the user
            // picker writing names into txtShareWith, and the save reads the picks from
            // UserListArray.
            layShareWith.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserLIstDialog userLIstDialog = new UserLIstDialog(Calender_All_Details.this, txtShareWith);
                    userLIstDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    userLIstDialog.setCanceledOnTouchOutside(false);
                    userLIstDialog.show();
                }
            });

            laySave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    sTitle = edTitle.getText().toString();
                    sDetails = edDetails.getText().toString();
                    sNumberDay = edNumber.getText().toString();

                    // Spinner positions index the same arrays the adapters were built from, so the
                    // names read here are the visible choices.
                    sRepeat = RepeatArray.get(spnRepeat.getSelectedItemPosition());
                    sNotiType = DayTypeArray.get(spnNotification.getSelectedItemPosition());

                    if (chkIsComplete.isChecked()) {
                        sIsCompleted = "1";
                    } else {
                        sIsCompleted = "0";
                    }

                    // Every is sent only for Weekly, Monthly and Yearly. For Once and Daily it is
                    // sent as an empty string.
                    if (spnRepeat.getSelectedItemPosition() == 0 || spnRepeat.getSelectedItemPosition() == 1) {
                        sEvery = "";
                    } else {
                        sEvery = spnEvery.getSelectedItem().toString();
                    }

                    // Validation runs in the order date, title, details and then day count. Only
                    // the first missing field is flagged, and the request starts only when all
                    // four are set.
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

            // Loads the reminder and its shared users as soon as the dialog is created.
            new ReminderAsyncTask().execute();
        }

        /**
         * Works like the appointment date picker, with the month shifted from zero-based, but
         * stores the result in sReminderDate.
         */
        public void myDatePicker(final TextView txt) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Calender_All_Details.this);
            final DatePicker datePicker = new DatePicker(Calender_All_Details.this);

            builder.setTitle("Set Date");
            builder.setView(datePicker);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    int y = datePicker.getYear();
                    int m = datePicker.getMonth();
                    int d = datePicker.getDayOfMonth();

                    String dateStr = d + "-" + (m + 1) + "-" + y;
                    Date date = ConvertDate.getDateFromDMY(dateStr);

                    txt.setText(ConvertDate.getDateToDMY(date));
                    sReminderDate = ConvertDate.getDateToYMD(date);
                }
            });
            builder.show();
        }

        /**
         * Makes two calls to storeA_GetReminderEdit for the row's ID. Type "" returns the reminder
         * record, and Type "ref" returns its shared users. It also fills the Every choices 1 to
         * 100 and remembers which one the record uses.
         */
        private class ReminderAsyncTask extends AsyncTask<Void, Void, Void> {
            ProgressDialog proggressDialog;
            /**
             * Holds the spinner index of the stored Every value. It stays 0, the choice "1", when
             * no value matches.
             */
            int iEvery = 0;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                proggressDialog = new ProgressDialog(Calender_All_Details.this);
                proggressDialog.setMessage("Please Wait...");
                proggressDialog.setCanceledOnTouchOutside(false);
                proggressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {

                // Refills the picker list from the shared main list, as setAsynTask does for
                // appointments.
                UserListArray = new ArrayList<>();

                for(int i = 0; i < Calender_All.UserListMainArray.size() ; i++){
                    HashMap<String, String> map = Calender_All.UserListMainArray.get(i);
                    UserListArray.add(map);
                }

                try {

                    List mData = new ArrayList<>();
                    mData.add(OB.SetData("Id", TempData.selectedMap.get(Key_A_ID)));
                    mData.add(OB.SetData("Type", ""));

                    String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED",
                            mData.toString(), "storeA_GetReminderEdit");
                    Log.e("Reminder Result", "-" + Result);

                    try {
                        JSONObject jRootObject = new JSONObject(Result);

                        // Getting Array named "ECOUNT" from Root Object
                        if (jRootObject.has("ECOUNT")) {
                            JSONArray jcountArray = jRootObject.getJSONArray("ECOUNT");

                            // Only the first record is used. An empty array leaves reminderMap
                            // empty, and every later get on it returns null.
                            if (jcountArray.length() > 0) {
                                JSONObject jsonObject = jcountArray.getJSONObject(0);

                                reminderMap.put("ReminderId", jsonObject.getString("ReminderId"));
                                reminderMap.put("TitleName", jsonObject.getString("TitleName"));
                                reminderMap.put("Detail", jsonObject.getString("Detail"));
                                reminderMap.put("StartDate", jsonObject.getString("StartDate"));
                                reminderMap.put("EndDate", jsonObject.getString("EndDate"));
                                reminderMap.put("Username", jsonObject.getString("Username"));
                                reminderMap.put("RUID", jsonObject.getString("RUID"));
                                reminderMap.put("UID", jsonObject.getString("UID"));
                                reminderMap.put("IsNew", jsonObject.getString("IsNew"));
                                reminderMap.put("IsCompleted", jsonObject.getString("IsCompleted"));
                                reminderMap.put("RepeatId", jsonObject.getString("RepeatId"));
                                reminderMap.put("RepeatName", jsonObject.getString("RepeatName"));
                                reminderMap.put("DayNo", jsonObject.getString("DayNo"));
                                reminderMap.put("DayWeek", jsonObject.getString("DayWeek"));

                                // Every is optional in the record. getString throws when it is
                                // absent, so the catch stores an empty string instead.
                                try {
                                    reminderMap.put("Every", jsonObject.getString("Every"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    reminderMap.put("Every", "");
                                }
                                reminderMap.put("DayId", jsonObject.getString("DayId"));
                                reminderMap.put("NotificationDate", jsonObject.getString("NotificationDate"));
                            }

                        }
                    } catch (JSONException e) {
                        Log.e("Error", e.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {

                    List mData = new ArrayList<>();
                    mData.add(OB.SetData("Id", TempData.selectedMap.get(Key_A_ID)));
                    mData.add(OB.SetData("Type", "ref"));

                    String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED",
                            mData.toString(), "storeA_GetReminderEdit");
                    Log.e("ReminderRef Result", "-" + Result);

                    try {
                        JSONObject jRootObject = new JSONObject(Result);

                        // Getting Array named "ECOUNT" from Root Object
                        if (jRootObject.has("ECOUNT")) {
                            JSONArray jcountArray = jRootObject.getJSONArray("ECOUNT");

                            // Loop through all Items
                            for (int i = 0; i < jcountArray.length(); i++) {
                                JSONObject jsonObject = jcountArray.getJSONObject(i);

                                // The shared-user records name the user "UserId", and each one
                                // marks the first picker entry with that "Uid".
                                String UID = "" + jsonObject.getString("UserId");

                                for (int j = 0; j < UserListArray.size(); j++) {
                                    HashMap<String, String> map = UserListArray.get(j);

                                    if (map.get("Uid").equals(UID)) {
                                        map.put("IsSelected", "1");
                                        UserListArray.set(j, map);

                                        break;
                                    }
                                }
                            }

                        }
                    } catch (JSONException e) {
                        Log.e("Error", e.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String s = "";
                try {
                    // Concatenating with "" turns a missing value into the text "null", which
                    // matches none of the choices below.
                    s = s + reminderMap.get("Every");
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Builds the choices "1" to "100" and finds the stored value among them. For
                // example, Every "3" gives iEvery 2 and sEvery "3". Any other value leaves iEvery
                // at 0 and sEvery unchanged.
                for (int i = 1; i <= 100; i++) {
                    EveryArray.add("" + i);

                    if (s.equals("" + i)) {
                        iEvery = i - 1;

                        sEvery = "" + i;
                    }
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

                edTitle.setText(reminderMap.get("TitleName"));
                edDetails.setText(reminderMap.get("Detail"));
                edNumber.setText(reminderMap.get("DayNo"));
                // The date is shown through ConvertDate.yyTOdd2, while sReminderDate keeps
                // StartDate exactly as received. The save and the row patch compare against that
                // raw value.
                txtReminderDate.setText(ConvertDate.yyTOdd2(reminderMap.get("StartDate")));
                sReminderDate = reminderMap.get("StartDate");

                // Selecting by name makes spnRepeat's listener run, so the Every row is shown or
                // hidden to match the loaded repeat.
                for (int i = 0; i < RepeatArray.size(); i++) {
                    if (reminderMap.get("RepeatName").equals(RepeatArray.get(i))) {
                        spnRepeat.setSelection(i, true);
                        break;
                    }
                }

                for (int i = 0; i < DayTypeArray.size(); i++) {
                    if (reminderMap.get("DayWeek").equals(DayTypeArray.get(i))) {
                        spnNotification.setSelection(i, true);
                        break;
                    }
                }

                // Accepts "true" in any case or "1" as completed. Any other value leaves the box
                // as the layout set it.
                if (reminderMap.get("IsCompleted").toLowerCase().equals("true") || reminderMap.get("IsCompleted").equals("1")) {
                    chkIsComplete.setChecked(true);
                }
                try {
                    // The adapter is attached only here, after the background loop filled
                    // EveryArray. The stored choice is selected last, after all other fields are
                    // set.
                    ArrayAdapter<String> AppointMentTypedapter = new ArrayAdapter<String>(Calender_All_Details.this, R.layout.spinner_text, EveryArray);
                    AppointMentTypedapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spnEvery.setAdapter(AppointMentTypedapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String sUserName = "";
                for (int i = 0; i < UserListArray.size(); i++) {
                    HashMap<String, String> map = UserListArray.get(i);
                    if (map.get("IsSelected").equals("1")) {
                        if (sUserName.equals("")) {
                            sUserName = map.get("Username");
                        } else {
                            sUserName = sUserName + "\n" + map.get("Username");
                        }

                    }
                }
                if (sUserName.equals("")) {
                    txtShareWith.setText("Tap To Select User");
                } else {
                    txtShareWith.setText(sUserName);
                }
                spnEvery.setSelection(iEvery, true);
            }
        }

        /**
         * Saves the edited reminder. It joins the shared users, computes the notification date,
         * posts every field to storeA_AddReminderMst and, on success, patches the day list instead
         * of reloading it.
         */
        private class AddAsynTask extends AsyncTask<Void, Void, Void> {
            ProgressDialog proggressDialog;
            String Result = "";
            /**
             * This task keeps its own sUID and resets it in onPreExecute, so repeated saves start
             * from an empty list.
             */
            String sUID = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                proggressDialog = new ProgressDialog(Calender_All_Details.this);
                proggressDialog.setMessage("Please Wait...");
                proggressDialog.setCanceledOnTouchOutside(false);
                proggressDialog.show();

                sUID = "";
            }

            @Override
            protected Void doInBackground(Void... params) {

                // Joins the selected users' "Uid" values with "#", as the appointment save does.
                // For example, users 2 and 7 give "2#7".
                for (int i = 0; i < UserListArray.size(); i++) {
                    HashMap<String, String> map = UserListArray.get(i);
                    if (map.get("IsSelected").equals("1")) {
                        if (sUID.equals("")) {
                            sUID = map.get("Uid");
                        } else {
                            sUID = sUID + "#" + map.get("Uid");
                        }

                    }
                }

                // The day count must parse as an int, and "Week" turns it into days. For example,
                // 2 with "Week" gives 14, and 2 with "Day" gives 2.
                int iday = Integer.parseInt(sNumberDay);
                if (sNotiType.toLowerCase().equals("week")) {
                    iday = iday * 7;
                }

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Date ReminderDate = new Date();
                try {
                    // If the stored date does not parse as yyyy-MM-dd, ReminderDate stays at the
                    // current date and time.
                    ReminderDate = format.parse(sReminderDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Notification date lies the given number of days before the reminder date
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(ReminderDate);
                // With iday 14, the notification date is 14 days before the reminder date.
                // DAY_OF_YEAR arithmetic moves across month and year boundaries.
                calendar.add(Calendar.DAY_OF_YEAR, -iday);

                String sNotificationDate = ConvertDate.getDateToYMD(calendar.getTime());

                try {

                    List mData = new ArrayList<>();

                    // The record id comes from the loaded reminder. StartDate and EndDate both
                    // receive the single picked reminder date.
                    mData.add(OB.SetData("Id", reminderMap.get("ReminderId")));
                    mData.add(OB.SetData("EndDate", sReminderDate));
                    mData.add(OB.SetData("TitleName", sTitle));

                    mData.add(OB.SetData("UID ", MySession.getLogin(getApplicationContext(), "Uid")));
                    mData.add(OB.SetData("StartDate", sReminderDate));
                    mData.add(OB.SetData("RUID", sUID));

                    mData.add(OB.SetData("Detail", sDetails));
                    mData.add(OB.SetData("Every", sEvery));

                    mData.add(OB.SetData("IsCompleted", sIsCompleted));

                    // Maps the repeat names in RepeatArray order to RepeatId 1 to 5.
                    if (sRepeat.equals("Once")) {
                        mData.add(OB.SetData("RepeatId", "1"));
                    } else if (sRepeat.equals("Daily")) {
                        mData.add(OB.SetData("RepeatId", "2"));
                    } else if (sRepeat.equals("Weekly")) {
                        mData.add(OB.SetData("RepeatId", "3"));
                    } else if (sRepeat.equals("Monthly")) {
                        mData.add(OB.SetData("RepeatId", "4"));
                    } else if (sRepeat.equals("Yearly")) {
                        mData.add(OB.SetData("RepeatId", "5"));
                    }

                    mData.add(OB.SetData("RepeatName ", sRepeat));

                    mData.add(OB.SetData("DayNo", sNumberDay));

                    mData.add(OB.SetData("DayWeek", sNotiType));

                    // Any value other than "Day", which in practice is "Week", is sent as DayId 2.
                    if (sNotiType.equals("Day")) {
                        mData.add(OB.SetData("DayId", "1"));
                    } else {
                        mData.add(OB.SetData("DayId", "2"));
                    }

                    mData.add(OB.SetData("NotificationDate", sNotificationDate));
                    mData.add(OB.SetData("Result", "0"));

                    Log.e("Add Rem Para", "-" + mData.toString());

                    Result = GetDataFromSVC.GetData(getApplicationContext(), "ED",
                            mData.toString(), "storeA_AddReminderMst");

                    Log.e("Add Rem Result", "-" + Result);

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

                // Uses the same case-insensitive "success" test as the appointment save. A failure
                // keeps the dialog open.
                if (Result.toLowerCase().contains("success")) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully Updated", 1);
                    dismiss();
                    for (int i = 0; i < Today_Array.size(); i++) {
                        HashMap<String, String> map = Today_Array.get(i);
                        // Finds the row whose lowercased ID equals the reminder id. Rows carry
                        // TempData.selected_Date as their date, so the check asks whether the
                        // reminder stays on the shown day. If it stays, its title is updated and
                        // its details cleared; if its date moved, the row is removed. Only the
                        // first matching row is handled.
                        if (map.get("ID").toLowerCase().equals(reminderMap.get("ReminderId"))) {
                            if (map.get(Key_A_Date).equals(sReminderDate)) {
                                map.put(Key_A_Date, TempData.selected_Date);
                                map.put(Key_A_Title, sTitle);
                                map.put(Key_A_Details, "");

                                Today_Array.set(i, map);
                                break;
                            } else {
                                Today_Array.remove(i);
                                break;
                            }
                        }
                    }
                    // The day list is patched above on the UI thread, so the adapter only needs to
                    // redraw.
                    calender_details_list_adapter.notifyDataSetChanged();

                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong", 1);
                }

            }
        }

        /**
         * These constants spell the field names used in reminder records and requests.
         */
        public static final String Key_DayNo = "DayNo";
        public static final String Key_RepeatName = "RepeatName";
        public static final String Key_DayId = "DayId";
        public static final String Key_RepeatId = "RepeatId";
        public static final String Key_DayWeek = "DayWeek";
        public static final String Key_EndDate = "EndDate";
        public static final String Key_StartDate = "StartDate";
        public static final String Key_IsNew = "IsNew";
        public static final String Key_IsCompleted = "IsCompleted";
        public static final String Key_UserName = "UserName";
        public static final String Key_UID = "UID";
        public static final String Key_RUID = "RUID";
        public static final String Key_Every = "Every";
        public static final String Key_NotificationDate = "NotificationDate";
        public static final String Key_Detail = "Detail";
        public static final String Key_Username = "Username";
        public static final String Key_TitleName = "TitleName";
        public static final String Key_ReminderId = "ReminderId";
        public static final String Key_UserId = "UserId";

        /**
         * Filled from the first reminder record by ReminderAsyncTask. It supplies the "ReminderId"
         * used by the save and the row patch, and it stays empty if the load returned nothing.
         */
        HashMap<String, String> reminderMap = new HashMap<>();
    }
}
