/*
 * Shows the appointments of one selected date and lets the user edit one of them. CalanderTask
 * filters the shared Appointment.Appoinment_Array by TempData.selected_Date into Today_Array and
 * fills the list. Tapping a row puts its map in TempData.selectedMap and opens AddDialog.
 * AddDialog prefills the form from that map, AppWithAsynTask marks the appointment's users in the
 * shared Appointment.UserListArray, and UserLIstDialog lets the user change them. AddAsynTask
 * saves the form; on success callAppointment reloads every appointment from the service and chains
 * into callCalender, which refilters and rebuilds the list.
 */
package talrifen.associates.advocates;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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
import com.utils.OB;
import com.utils.ToastMsg;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on Appointment.Appoinment_Array, the two appointment type lists and UserListArray already
 * being filled when it opens. onCreate only filters what is already there, and the service is
 * queried again only after a successful save.
 */
public class Appointment_Details extends AppCompatActivity {

    /**
     * Keys read from each entry of the assigned-users reply in AppWithAsynTask and copied into its
     * per-entry map.
     */
    public static final String Key_UserID="UserID";
    public static final String Key_UserName="UserName";
    public static final String Key_AppointId="AppointId";
    /**
     * Appointments whose ADate equals the selected date, rebuilt as a new list by each
     * CalanderTask run. List view row positions index straight into it, so the adapter must be
     * built from this same list.
     */
    public static ArrayList<HashMap<String ,String >> Today_Array=new ArrayList<>();

    /**
     * Hold the latest task of each kind so callAppointment, callCalender and onDestroy can cancel
     * it; an AsyncTask instance can be executed only once, hence a new instance per call.
     */
    AppointmentTask appointmentTask;
    CalanderTask calanderTask;


    ListView listView;
    TextView txtCurrentDay,txtCurrentMonthYear;
    ImageView imgPrevMonth,imgNextMonth;
    ConnectionDetector cn;


    /**
     * Refreshes the menu through MenuData each time the activity becomes visible, not only on
     * first creation.
     */
    @Override
    public void onStart() {
        super.onStart();
        MenuData.GetMenu(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appointment_details);

        TempData.Activity_Array.add(this);

        listView=findViewById(R.id.listView);
        txtCurrentDay=findViewById(R.id.txtCurrentDay);
        txtCurrentMonthYear=findViewById(R.id.txtCurrentMonthYear);
        imgPrevMonth=findViewById(R.id.imgPrevMonth);
        imgNextMonth=findViewById(R.id.imgNextMonth);

        cn=new ConnectionDetector(getApplicationContext());


        // Position i comes from the adapter built on Today_Array. The tapped map is shared through
        // TempData.selectedMap, which setDataEdited reads to fill the form and AddAsynTask reads
        // for the Id.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TempData.selectedMap=Today_Array.get(i);
                AddDialog appOwner=new AddDialog(Appointment_Details.this);
                // A transparent window background lets the dialog layout's own shape show instead
                // of the default dialog frame.
                appOwner.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                appOwner.setCanceledOnTouchOutside(true);
                appOwner.show();
            }
        });


        // Created but not executed here, so onDestroy and the call methods never meet a null task
        // field; the progress dialog of a task that never ran stays null, which onDestroy checks
        // for.
        appointmentTask=new AppointmentTask();
        calanderTask=new CalanderTask();

        // Only the date filter runs at creation: it works on whatever Appointment.Appoinment_Array
        // already holds, and setDate then labels the header with the same selected date.
        callCalender();
        setDate();

    }

    @Override
    public void onBackPressed() {
        // Back navigation happens only when MenuData.isBack() returns true; otherwise the press is
        // swallowed.
        if(MenuData.isBack()) {
            super.onBackPressed();
        }
    }


    /**
     * Fills the two header labels from TempData.selected_Date through two ConvertDate formatters.
     * The same value is compared as text against ADate in CalanderTask, so it must be in the form
     * both expect.
     */
    public void setDate(){
        txtCurrentDay.setText(ConvertDate.yyTODayMonthYear(TempData.selected_Date));
        txtCurrentMonthYear.setText(ConvertDate.yyTODayName(TempData.selected_Date));
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancelling a running task stops its onPostExecute from running, so a late result cannot
        // touch the list view of a destroyed activity. Cancelling a task that already finished has
        // no effect.
        if(!appointmentTask.isCancelled()){
            appointmentTask.cancel(true);
        }
        if(!calanderTask.isCancelled()){
            calanderTask.cancel(true);
        }
        // Dialogs are dismissed explicitly because a dialog still showing when its activity is
        // destroyed leaks its window; the null check covers a task whose onPreExecute never ran.
        if (appointmentTask.proggressDialog != null && appointmentTask.proggressDialog.isShowing()) {
            appointmentTask.proggressDialog.dismiss();
        }
        if (calanderTask.proggressDialog != null && calanderTask.proggressDialog.isShowing()) {
            calanderTask.proggressDialog.dismiss();
        }
    }

    /**
     * Cancels any previous fetch, then starts a fresh one. Its onPostExecute chains into
     * callCalender, so a fetch that completes always ends with a refiltered list.
     */
    public void callAppointment(){
        if(!appointmentTask.isCancelled()){
            appointmentTask.cancel(true);
        }
        appointmentTask=new AppointmentTask();
        appointmentTask.execute();
    }


    /**
     * Restarts the date filter with a new task; called from onCreate and from
     * AppointmentTask.onPostExecute.
     */
    public void callCalender(){
        if(!calanderTask.isCancelled()){
            calanderTask.cancel(true);
        }
        calanderTask=new CalanderTask();
        calanderTask.execute();
    }

    /**
     * Reloads every appointment from the service into Appointment.Appoinment_Array, then hands
     * over to CalanderTask.
     */
    private class AppointmentTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            proggressDialog = new ProgressDialog(Appointment_Details.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();

            // The shared list is replaced on the UI thread before the background fill starts, so
            // an empty or failed reply leaves it empty rather than holding the previous entries.
            Appointment.Appoinment_Array=new ArrayList<>();
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Any exception from the call or from parsing is caught and logged, and
                // onPostExecute still runs with whatever was parsed.
                String Result= GetDataFromSVC.GetData(getApplicationContext(),"ED","","storeA_GetAppointmentM");
                Log.e("App Result","-"+Result);
                try {
                    JSONObject obj=new JSONObject(Result);
                    // Without an ECOUNT array nothing is added. Each entry needs all twelve keys:
                    // a missing one makes getString throw, which ends the loop and keeps only the
                    // entries added before it.
                    if (obj.has("ECOUNT")) {
                        JSONArray jsonArray1=obj.getJSONArray("ECOUNT");
                        for (int i = 0; i < jsonArray1.length(); i++) {
                            JSONObject j=jsonArray1.getJSONObject(i);

                            HashMap<String, String> tMap = new HashMap<>();
                            tMap.put("Id",j.getString("Id"));
                            tMap.put("Name",j.getString("Name"));
                            tMap.put("ClientMobileNo",j.getString("ClientMobileNo"));
                            tMap.put("Email",j.getString("Email"));
                            tMap.put("Details",j.getString("Details"));
                            tMap.put("ApId",j.getString("ApId"));
                            tMap.put("UserName",j.getString("UserName"));
                            tMap.put("TypeName",j.getString("TypeName"));
                            tMap.put("ADate",j.getString("ADate"));
                            tMap.put("FromTime",j.getString("FromTime"));
                            tMap.put("ToTime",j.getString("ToTime"));
                            tMap.put("AssignUID",j.getString("AssignUID"));

                            Appointment.Appoinment_Array.add(tMap);
                        }
                    }
                }catch (JSONException e1) {
                    Log.e("Error", e1.toString());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result)
        {
            try{
                // Guarded so that an exception while dismissing cannot stop callCalender below
                // from running.
                if (proggressDialog.isShowing())
                {
                    proggressDialog.dismiss();
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            // Chaining here means the date filter reads the list only after the fetch has filled
            // it.
            callCalender();
        }
    }

    /**
     * Filters the full appointment list down to the selected date and rebuilds the list view from
     * the result.
     */
    private class CalanderTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            proggressDialog = new ProgressDialog(Appointment_Details.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();

            // A new list object on each run, so the adapter from the previous run keeps its own
            // list instead of seeing rows added during the filter.
            Today_Array=new ArrayList<>();
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                for(int i=0;i<Appointment.Appoinment_Array.size();i++){
                    HashMap<String ,String>tMap=Appointment.Appoinment_Array.get(i);
                    String sDate=tMap.get("ADate");
                    // Plain string equality: an entry matches only if its ADate has exactly the
                    // same text as TempData.selected_Date, so both must use the same format. An
                    // entry with no ADate never matches.
                    if(TempData.selected_Date.equals(sDate)){
                        Today_Array.add(tMap);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            Log.e("Size","-"+Today_Array.size());
            return null;
        }
        @Override
        protected void onPostExecute(Void result)
        {
            try{
                if (proggressDialog.isShowing())
                {
                    proggressDialog.dismiss();
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }

            // A new adapter over the fresh Today_Array keeps row positions aligned with the click
            // handler set in onCreate.
            Appointment_details_list_Adapter appointment_details_list_adapter=new Appointment_details_list_Adapter(Appointment_Details.this,Today_Array);
            appointment_details_list_adapter.notifyDataSetChanged();
            listView.setAdapter(appointment_details_list_adapter);

        }
    }


    /**
     * Edit form for the appointment in TempData.selectedMap; it reuses the add-appointment layout
     * and switches the title to updating.
     */
    public class AddDialog extends Dialog {
        public Activity c;
        TextView txtDate,txtStartTime,txtEndTime;
        LinearLayout laySave;
        RelativeLayout layDate,layStartTime,layEndTime;
        EditText edPersonName,edPersonMobile,edEmail,edDetails;
        Spinner spnAppointmentType;
        RelativeLayout layAppointmentWith;
        TextView txtSelectedUser;

        /**
         * Values sent by AddAsynTask. sDate and the two times are changed by the pickers, the four
         * text values are read only when Save is tapped, and sAppID and sUID are computed when the
         * save starts.
         */
        String sDate="",sStartTime="",sEndTime="",sUID="",sAppID="",sName="",sMobile="",sEmail="",sDetails="";
        TextView txtDTitle;

        public AddDialog(Activity a) {
            super(a);
            c=a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.add_appointment_dialog);


            txtDTitle=findViewById(R.id.txtDTitle);
            txtDTitle.setText("Update Appointment");
            edPersonName=findViewById(R.id.edPersonName);
            edPersonMobile=findViewById(R.id.edPersonMobile);
            edEmail=findViewById(R.id.edEmail);
            edDetails=findViewById(R.id.edDetails);
            layDate=findViewById(R.id.layDate);
            layStartTime=findViewById(R.id.layStartTime);
            layEndTime=findViewById(R.id.layEndTime);
            txtDate=findViewById(R.id.txtDate);
            txtStartTime=findViewById(R.id.txtStartTime);
            txtEndTime=findViewById(R.id.txtEndTime);
            laySave=findViewById(R.id.laySave);
            spnAppointmentType=findViewById(R.id.spnAppointmentType);
            layAppointmentWith=findViewById(R.id.layAppointmentWith);
            txtSelectedUser=findViewById(R.id.txtSelectedUser);

            // Defaults of today and a 10:00 AM to 06:00 PM slot are set first, but setDataEdited
            // overwrites them at the end of onCreate.
            txtDate.setText(ConvertDate.getDateToDMY(new Date()));
            sDate=ConvertDate.getDateToYMD(new Date());

            sStartTime="10:00 AM";
            sEndTime="06:00 PM";
            txtStartTime.setText(sStartTime);
            txtEndTime.setText(sEndTime);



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

            // The spinner lists Appointment.AppoinmentType_Name_Array. Its positions must line up
            // with Appointment.AppoinmentTypeArray, because the save reads ApId from that list by
            // the selected position.
            try {
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(Appointment_Details.this, R.layout.spinner_text, Appointment.AppoinmentType_Name_Array);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnAppointmentType.setAdapter(dataAdapter);
            }catch (Exception e){
                e.printStackTrace();
            }

            laySave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sName=edPersonName.getText().toString();
                    sDetails=edDetails.getText().toString();
                    sMobile=edPersonMobile.getText().toString();
                    sEmail=edEmail.getText().toString();

                    // Person name is the only required field; an empty name shows an inline error
                    // and no request is sent.
                    if(!sName.equals("")){
                        AddAsynTask addAsynTask=new AddAsynTask();
                        addAsynTask.execute();
                    }else{
                        edPersonName.setError("Please Enter Person Name");
                        edPersonName.requestFocus();
                    }

                }
            });

            layAppointmentWith.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The user picker edits the shared Appointment.UserListArray directly and
                    // writes the selected names into txtSelectedUser, so nothing needs to be
                    // passed back here.
                    UserLIstDialog userLIstDialog=new UserLIstDialog(Appointment_Details.this,txtSelectedUser);
                    userLIstDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    userLIstDialog.setCanceledOnTouchOutside(false);
                    userLIstDialog.show();
                }
            });

            // Clear any previous user selection before loading this appointment's users
            for (int i = 0; i < Appointment.UserListArray.size(); i++) {
                HashMap<String, String> tMap = Appointment.UserListArray.get(i);
                // Every user map must carry an IsSelected value, since equals is called on it; a
                // null value throws here.
                if(tMap.get("IsSelected").equals("1")){
                    tMap.put("IsSelected","0");
                }
                Appointment.UserListArray.set(i, tMap);
            }

            // Runs last so the selected appointment's values replace the defaults above, and after
            // the reset so the assigned-user load starts from an empty selection.
            setDataEdited();
        }


        /**
         * Copies the selected appointment into the form, then starts AppWithAsynTask to mark and
         * show its assigned users.
         */
        public void setDataEdited(){
            edPersonName.setText(TempData.selectedMap.get("Name"));
            edPersonMobile.setText(TempData.selectedMap.get("ClientMobileNo"));
            edEmail.setText(TempData.selectedMap.get("Email"));
            edDetails.setText(TempData.selectedMap.get("Details"));

            sDate=TempData.selectedMap.get("ADate");
            sStartTime=TempData.selectedMap.get("FromTime");
            sEndTime=TempData.selectedMap.get("ToTime");

            // The date label shows ADate as stored, while a date picked later is shown in D-M-Y
            // form; sDate keeps the stored text unless the picker changes it.
            txtDate.setText(sDate);
            txtStartTime.setText(sStartTime);
            txtEndTime.setText(sEndTime);

            // Selects the first type whose name equals TypeName. With no match the spinner keeps
            // its initial position; a null TypeName throws.
            for(int i=0;i<Appointment.AppoinmentType_Name_Array.size();i++){
                if(TempData.selectedMap.get("TypeName").equals(Appointment.AppoinmentType_Name_Array.get(i))){
                    spnAppointmentType.setSelection(i,true);
                    break;
                }
            }

            AppWithAsynTask appWithAsynTask=new AppWithAsynTask();
            appWithAsynTask.execute();
        }

        /**
         * Shows a DatePicker in an alert. On Ok the label gets the D-M-Y form and sDate the Y-M-D
         * form of the same day, both produced by ConvertDate.
         */
        public void myDatePicker(final TextView txt) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(Appointment_Details.this);
            final DatePicker datePicker = new DatePicker(Appointment_Details.this);
            alertDialog.setTitle("Set Date");
            alertDialog.setView(datePicker);
            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    int year = datePicker.getYear();
                    // DatePicker months are zero-based, so index 2 becomes 3. With day 7 the
                    // string starts "7-3-" before the year, unpadded, and
                    // ConvertDate.getDateFromDMY parses it back into a Date.
                    int month = datePicker.getMonth()+1;
                    int day = datePicker.getDayOfMonth();

                    String sTemp=day + "-" + month + "-" + year;

                    Date date1=ConvertDate.getDateFromDMY(sTemp);
                    txt.setText(ConvertDate.getDateToDMY(date1));
                    sDate=ConvertDate.getDateToYMD(date1);
                }
            });
            alertDialog.show();
        }

        /**
         * Shows a TimePicker in an alert and stores the chosen time, in 12-hour form, into the
         * start or end field chosen by isStartTime.
         */
        public void myTimePicker(final boolean isStartTime) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(Appointment_Details.this);
            final TimePicker timePicker = new TimePicker(Appointment_Details.this);
            alertDialog.setTitle("Set Time");
            alertDialog.setView(timePicker);
            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    int hour,minute;
                    // getHour and getMinute exist only from API 23, so older devices use
                    // getCurrentHour and getCurrentMinute.
                    if (Build.VERSION.SDK_INT > 22) {
                         hour = timePicker.getHour();
                         minute = timePicker.getMinute();
                    } else {
                         hour = timePicker.getCurrentHour();
                         minute = timePicker.getCurrentMinute();
                    }

                    // The 24-hour text is unpadded: hour 14 and minute 5 give "14:5". Parsing it
                    // with HH:mm and formatting with hh:mm a gives "02:05 PM" under an English
                    // default locale. If parsing fails, the stored time becomes empty.
                    String sTemp=hour + ":" + minute;
                    String _24HourTime=sTemp;
                    SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
                    SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");
                    String _12HourTime="";
                    try {
                        Date _24HourDt = _24HourSDF.parse(_24HourTime);
                         _12HourTime= _12HourSDF.format(_24HourDt);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    if(isStartTime){
                        txtStartTime.setText(_12HourTime);
                        sStartTime=_12HourTime;
                    }else {
                        txtEndTime.setText(_12HourTime);
                        sEndTime=_12HourTime;
                    }
                }
            });
            alertDialog.show();
        }


        /**
         * Sends the whole edited appointment to the save operation; on a success reply it closes
         * the dialog and reloads the list.
         */
        private class AddAsynTask extends AsyncTask<Void, Void, Void> {
            ProgressDialog proggressDialog;
            String Result="";
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                proggressDialog = new ProgressDialog(Appointment_Details.this);
                proggressDialog.setMessage("Please Wait...");
                proggressDialog.setCanceledOnTouchOutside(false);
                proggressDialog.show();

                // Read on the UI thread before the background step, with the spinner position
                // indexing Appointment.AppoinmentTypeArray. sUID is cleared so that a repeated
                // save does not append to the previous join.
                sAppID=Appointment.AppoinmentTypeArray.get(spnAppointmentType.getSelectedItemPosition()).get("ApId");
                sUID="";
            }
            @Override
            protected Void doInBackground(Void... params) {
                // Selected user ids joined with '#'
                for (int i = 0; i < Appointment.UserListArray.size(); i++) {
                    HashMap<String, String> tMap = Appointment.UserListArray.get(i);
                    // With users whose Uid is 4 and 9 selected, sUID becomes "4#9"; with none
                    // selected it stays empty.
                    if(tMap.get("IsSelected").equals("1")){
                        if(sUID.equals("")){
                            sUID=tMap.get("Uid");
                        }else{
                            sUID=sUID+"#"+tMap.get("Uid");
                        }
                    }
                }

                try {

                    // Each field goes in as an OB.SetData entry. The list's toString output is
                    // passed to GetDataFromSVC.GetData along with the save operation name. Id
                    // comes from the selected appointment, and the joined user ids go under
                    // AssignUser.
                    List list = new ArrayList<OB>();

                    list.add(OB.SetData("Id ", TempData.selectedMap.get("Id")));
                    list.add(OB.SetData("ApId", sAppID));
                    list.add(OB.SetData("Name", sName));
                    list.add(OB.SetData("ClientMobileNo", sMobile));
                    list.add(OB.SetData("Email", sEmail));
                    list.add(OB.SetData("Details", sDetails));
                    list.add(OB.SetData("ADate", sDate));
                    list.add(OB.SetData("FromTime", sStartTime));
                    list.add(OB.SetData("ToTime", sEndTime));
                    list.add(OB.SetData("AssignUid", ""));
                    list.add(OB.SetData("AssignUser", sUID));
                    list.add(OB.SetData("Result", "0"));
                    list.add(OB.SetData("PostDate ", ConvertDate.getDateToYMD(new Date())));

                    Result = GetDataFromSVC.GetData(getApplicationContext(),"ED",list.toString(),"storeSaveAppointMent");
                    Log.e("Update Result","-"+Result);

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
                // The reply counts as success if it contains "success" in any letter case.
                // Otherwise the dialog stays open with the entered values, so the user can try
                // again.
                if(Result.toLowerCase().contains("success")){
                    ToastMsg.mToastMsg(getApplicationContext(),"Successfully Updated",1);
                    dismiss();
                    // Reloading goes through callAppointment, which reruns the date filter, so the
                    // edited row moves in or out of this date's list according to its saved ADate.
                    callAppointment();
                }else{
                    ToastMsg.mToastMsg(getApplicationContext(),"!Oops something went wrong",1);
                }
            }
        }

        /**
         * Loads the users assigned to the selected appointment, marks them in
         * Appointment.UserListArray, then shows their names in txtSelectedUser.
         */
        private class AppWithAsynTask extends AsyncTask<Void, Void, Void> {
            ProgressDialog proggressDialog;
            String Result="";
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                proggressDialog = new ProgressDialog(Appointment_Details.this);
                proggressDialog.setMessage("Please Wait...");
                proggressDialog.setCanceledOnTouchOutside(false);
                proggressDialog.show();
            }
            @Override
            protected Void doInBackground(Void... params) {
                try {

                    List list = new ArrayList<OB>();
                    list.add(OB.SetData("id", TempData.selectedMap.get("Id")));

                    Result = GetDataFromSVC.GetData(getApplicationContext(),"ED",list.toString(),"storeA_GetAppointmentRefM");
                    Log.e("AppWith Result","-"+Result);

                    try {
                        JSONObject obj=new JSONObject(Result);
                        // Each entry needs AppointId, UserID and UserName, or getString throws and
                        // the remaining entries are skipped. For each entry, every user whose Uid
                        // equals its UserID is marked selected, so a repeated id just marks the
                        // same user again.
                        if (obj.has("ECOUNT")) {
                            JSONArray jsonArray1=obj.getJSONArray("ECOUNT");
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                JSONObject j=jsonArray1.getJSONObject(i);
                                HashMap<String, String> tMap = new HashMap<>();
                                tMap.put(Key_AppointId, j.getString(Key_AppointId));
                                tMap.put(Key_UserID, j.getString(Key_UserID));
                                tMap.put(Key_UserName, j.getString(Key_UserName));

                                // Mark users already assigned to this appointment as selected
                                for (int i1 = 0; i1 < Appointment.UserListArray.size(); i1++) {
                                    HashMap<String, String> tMap1 = Appointment.UserListArray.get(i1);
                                    if(tMap1.get("Uid").equals(j.getString(Key_UserID))){
                                        tMap1.put("IsSelected","1");
                                        Appointment.UserListArray.set(i1, tMap1);
                                    }
                                }

                            }
                        }
                    }catch (JSONException e1) {
                        Log.e("Error", e1.toString());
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

                // Selected Username values are joined one per line; with none selected, the label
                // falls back to the tap prompt.
                String sTemp="";
                for (int i = 0; i < Appointment.UserListArray.size(); i++) {
                    HashMap<String, String> tMap = Appointment.UserListArray.get(i);
                    if(tMap.get("IsSelected").equals("1")){
                        if(sTemp.equals("")){
                            sTemp=tMap.get("Username");
                        }else{
                            sTemp=sTemp+"\n"+tMap.get("Username");
                        }
                    }
                }
                if(sTemp.equals("")){
                    txtSelectedUser.setText("Tap To Select User");
                }else{
                    txtSelectedUser.setText(sTemp);
                }
            }
        }

    }

    /**
     * Multi-select list over the shared Appointment.UserListArray; each tap toggles IsSelected and
     * rewrites the given label at once.
     */
    public class UserLIstDialog extends Dialog {
        public Activity c;
        ListView listView;
        LinearLayout layOk;
        User_List_Adapter user_list_adapter;
        TextView textView;

        /**
         * textView is the label that selectUserList rewrites after each tap.
         */
        public UserLIstDialog(Activity a, TextView textView) {
            super(a);
            this.textView=textView;
            this.c=a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.user_list_dialog);

            listView=findViewById(R.id.listView);
            layOk=findViewById(R.id.layOk);

            layOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ok only closes the dialog, because each selection is already stored in the
                    // shared list.
                    dismiss();
                }
            });

            user_list_adapter=new User_List_Adapter(Appointment_Details.this,Appointment.UserListArray);
            user_list_adapter.notifyDataSetChanged();
            listView.setAdapter(user_list_adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    HashMap<String, String> tMap = Appointment.UserListArray.get(i);
                    // Toggles between "1" and "0"; any other stored value counts as unselected and
                    // becomes "1".
                    if(tMap.get("IsSelected").equals("1")){
                        tMap.put("IsSelected","0");
                    }else{
                        tMap.put("IsSelected","1");
                    }


                    Appointment.UserListArray.set(i, tMap);
                    // The adapter is refreshed so the row shows the new flag, then the caller's
                    // label is rebuilt from the whole list.
                    user_list_adapter.notifyDataSetChanged();
                    selectUserList();

                }
            });


        }

        /**
         * Uses the same joining rule as AppWithAsynTask: selected Username values separated by
         * newlines, or the tap prompt when none are selected.
         */
        public void selectUserList(){
            String sTemp="";
            for (int i = 0; i < Appointment.UserListArray.size(); i++) {
                    HashMap<String, String> tMap = Appointment.UserListArray.get(i);
                    if(tMap.get("IsSelected").equals("1")){
                        if(sTemp.equals("")){
                            sTemp=tMap.get("Username");
                        }else{
                            sTemp=sTemp+"\n"+tMap.get("Username");
                        }
                    }
                }
                if(sTemp.equals("")){
                    textView.setText("Tap To Select User");
                }else{
                    textView.setText(sTemp);
                }
        }
    }


}
