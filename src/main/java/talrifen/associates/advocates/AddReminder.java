/*
 * Provides the screen for creating or editing one follow-up reminder, in either a legal mode
 * (client, file number, next date and file-read status) or a general mode (free party name).
 * onCreate wires the views, fills the three fixed spinners and defaults the date range to today
 * through seven days ahead, then starts FollowUpAsynTask, which loads an existing record when
 * TempData.isEdit is set and afterwards starts DataAsynTask to refresh the user and client lists
 * cached in MySession. Three picker dialogs read those cached JSON lists and write the chosen
 * client, responsible user and shared-with users into the activity's string fields, and a
 * file-number lookup can fill the client and next date. callSave copies the form into fields, and
 * SaveAsynTask sends them all in one service call, closing the screen when the reply contains
 * "success".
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
import android.os.Bundle;
import android.text.Editable;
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.utils.ConvertDate;
import com.utils.GetDataFromSVC;
import com.utils.MySession;
import com.utils.OB;
import com.utils.ToastMsg;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddReminder extends AppCompatActivity {
    LinearLayout layLegal, layGeneral;
    ImageView imgLegal, imgGeneral, imgSearchFile;
    RelativeLayout laySharedWith, layClientList, layResponsible, layFileNo, layPartyName, layNextDate;
    LinearLayout layCancel, laySave, layStartDate, layEndDate;
    View layNextDatev, layFileReadDiv;
    RelativeLayout layFileReadMain;
    /**
     * Selects the mode; true means legal. onCreate overwrites it from TempData.isLegal, the two
     * toggles change it, and it decides the LType sent on save and whether a loaded record fills
     * the party name.
     */
    boolean isLegal = true;
    TextView txtResponsible, txtSharedWith, txtClientList, txtStartDate, txtEndDate, txtNextDate;
    Spinner spnStatus, spnPriority, spnFileRead;
    EditText edFileNo, edFileNo1, edPartyName, edSubject, edMessage;
    CheckBox chkCompleted;

    /**
     * Each task field holds an instance from onCreate onward, so the call* helpers and onDestroy
     * can test and cancel it without a null check. An AsyncTask instance can execute only once, so
     * every restart creates a fresh one.
     */
    DataAsynTask dataAsynTask;
    SaveAsynTask saveAsynTask;
    FileAsynTask fileAsynTask;
    FollowUpAsynTask followUpAsynTask;

    /**
     * These dates hold year-month-day text from ConvertDate.getDateToYMD, or the server's raw text
     * in edit mode, and are what gets sent; the TextViews show day-month-year. sNextDate stays
     * empty until it is picked, loaded or found by the file lookup.
     */
    String sStartDate = "", sEndDate = "", sNextDate = "";
    /**
     * Tells the picker's OK callback which date to write: 1 start, 2 end, 3 next. Each date tap
     * sets it just before opening the picker, because the callback reads it only when OK is
     * pressed.
     */
    int DateType = 0;

    /**
     * Spinner positions equal indexes in these lists; FollowUpAsynTask relies on that to select a
     * loaded value by matching its label, and callSave sends the selected label text itself.
     */
    ArrayList<String> Status_Array = new ArrayList<>();
    ArrayList<String> Priority_Array = new ArrayList<>();
    ArrayList<String> FileRead_Array = new ArrayList<>();

    /**
     * Client and responsible-user selection. ClientDialog, the file lookup and the edit load write
     * the client pair; UserDialog and the edit load write the user fields, of which sUid is sent
     * as ResID.
     */
    String sClientID = "", sClientName = "", sRID = "", sEmail = "", sMobile = "", sUid = "", sUsername = "";
    /**
     * Shared-with users, each field a '#'-joined list with one entry per selected user in list
     * order, rebuilt by selectUserList or by the edit load; srUid is sent as RUID.
     */
    String srRID = "", srEmail = "", srMobile = "", srUid = "", srUsername = "";
    /**
     * Form values that callSave copies from the widgets immediately before saving; sPartyName is
     * also written by the edit load and read back by setType.
     */
    String sFileNo = "", sIsComplete = "", sSubject = "", sPartyName = "", sMessage = "", sFileRead = "", sPriority = "", sStatus = "";

    /**
     * These keys name fields in the cached JSON lists and also serve as the keys of the per-row
     * HashMaps the dialogs and the edit load build.
     */
    public static final String Key_RID = "RID";
    public static final String Key_Email = "Email";
    public static final String Key_Mobile = "Mobile";
    public static final String Key_Uid = "Uid";
    public static final String Key_Username = "Username";
    public static final String Key_C_ClientId = "ClientId";
    public static final String Key_C_Name = "Name";
    public static final String Key_IsActive = "IsActive";
    public static final String Key_RoleName = "RoleName";

    /**
     * Row flag in the user and client maps: "1" when ticked in the shared-with dialog, "0"
     * otherwise; every freshly built row starts at "0".
     */
    public static final String Key_IsSelected = "IsSelected";
    /**
     * Focus sink: taps request focus here so that edFileNo, if it had focus, loses it and its
     * focus listener runs the file lookup before the tapped action proceeds.
     */
    EditText edTemp;

    /**
     * Restarts the cache refresh. isCancelled is also false for a finished task, so cancel is
     * called on it too; cancelling a finished AsyncTask has no effect.
     */
    public void callData() {
        if (!dataAsynTask.isCancelled()) {
            dataAsynTask.cancel(true);
        }
        dataAsynTask = new DataAsynTask();
        dataAsynTask.execute((Void) null);
    }

    /**
     * Restarts the file lookup; a lookup still running is cancelled, so AsyncTask skips its
     * onPostExecute and only the newest lookup fills the form.
     */
    public void callFileAsync() {
        if (!fileAsynTask.isCancelled()) {
            fileAsynTask.cancel(true);
        }
        fileAsynTask = new FileAsynTask();
        fileAsynTask.execute((Void) null);
    }

    /**
     * Restarts the edit-record load, which in turn chains the cache refresh when it completes.
     */
    public void callFollowupAsync() {
        if (!followUpAsynTask.isCancelled()) {
            followUpAsynTask.cancel(true);
        }
        followUpAsynTask = new FollowUpAsynTask();
        followUpAsynTask.execute((Void) null);
    }

    /**
     * Cancels all four tasks so that a pending onPostExecute does not write to views of a
     * destroyed activity; this depends on onCreate having created all four instances.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!dataAsynTask.isCancelled()) {
            dataAsynTask.cancel(true);
        }
        if (!saveAsynTask.isCancelled()) {
            saveAsynTask.cancel(true);
        }
        if (!fileAsynTask.isCancelled()) {
            fileAsynTask.cancel(true);
        }
        if (!followUpAsynTask.isCancelled()) {
            followUpAsynTask.cancel(true);
        }
    }

    /**
     * Calls MenuData.GetMenu with this activity every time the screen becomes visible, including
     * on return from another screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        MenuData.GetMenu(AddReminder.this);
    }

    /**
     * Order matters: views are found first, task instances created before any listener can fire,
     * then defaults set, the edit load started, and finally the mode applied.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_reminder);
        // Registers this instance in the shared TempData activity list each time the screen is
        // created.
        TempData.Activity_Array.add(AddReminder.this);

        layLegal = findViewById(R.id.layLegal);
        layGeneral = findViewById(R.id.layGeneral);
        imgLegal = findViewById(R.id.imgLegal);
        imgGeneral = findViewById(R.id.imgGeneral);
        imgSearchFile = findViewById(R.id.imgSearchFile);
        laySharedWith = findViewById(R.id.laySharedWith);
        layClientList = findViewById(R.id.layClientList);
        layResponsible = findViewById(R.id.layResponsible);
        layFileNo = findViewById(R.id.layFileNo);
        layPartyName = findViewById(R.id.layPartyName);
        layCancel = findViewById(R.id.layCancel);
        laySave = findViewById(R.id.laySave);
        layStartDate = findViewById(R.id.layStartDate);
        layEndDate = findViewById(R.id.layEndDate);
        layNextDate = findViewById(R.id.layNextDate);
        layNextDatev = findViewById(R.id.layNextDatev);
        txtResponsible = findViewById(R.id.txtResponsible);
        txtSharedWith = findViewById(R.id.txtSharedWith);
        txtClientList = findViewById(R.id.txtClientList);
        txtStartDate = findViewById(R.id.txtStartDate);
        txtEndDate = findViewById(R.id.txtEndDate);
        txtNextDate = findViewById(R.id.txtNextDate);
        spnStatus = findViewById(R.id.spnStatus);
        spnPriority = findViewById(R.id.spnPriority);
        spnFileRead = findViewById(R.id.spnFileRead);
        edFileNo = findViewById(R.id.edFileNo);
        edFileNo1 = findViewById(R.id.edFileNo1);
        edPartyName = findViewById(R.id.edPartyName);
        edSubject = findViewById(R.id.edSubject);
        edMessage = findViewById(R.id.edMessage);
        edTemp = findViewById(R.id.edTemp);
        chkCompleted = findViewById(R.id.chkCompleted);
        layFileReadDiv = findViewById(R.id.layFileReadDiv);
        layFileReadMain = findViewById(R.id.layFileReadMain);

        TextView txtTitle = findViewById(R.id.txtTitle);
        // Only edit mode changes the title; otherwise the title defined in the layout stays.
        if (TempData.isEdit) {
            txtTitle.setText("Edit Follow Up");
        }

        // Created before listeners and helpers run, since callFollowupAsync, callFileAsync,
        // callData, callSave and onDestroy all call isCancelled on these fields.
        dataAsynTask = new DataAsynTask();
        saveAsynTask = new SaveAsynTask();
        fileAsynTask = new FileAsynTask();
        followUpAsynTask = new FollowUpAsynTask();

        // Both mode toggles set isLegal and let setType redraw visibility and clear the fields
        // that belong to the other mode.
        layLegal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edTemp.requestFocus();
                isLegal = true;
                setType();
            }
        });

        layGeneral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edTemp.requestFocus();
                isLegal = false;
                setType();
            }
        });

        // Each date tap sets DateType before opening the shared picker so the picker knows which
        // of the three date fields its result belongs to.
        layStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edTemp.requestFocus();
                DateType = 1;
                myDatePicker(txtStartDate);
            }
        });

        layEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edTemp.requestFocus();
                DateType = 2;
                myDatePicker(txtEndDate);
            }
        });

        layNextDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edTemp.requestFocus();
                DateType = 3;
                myDatePicker(txtNextDate);
            }
        });

        // The label order here is the stored order; a value loaded from the server selects its
        // position only when it equals one of these labels exactly.
        try {
            Status_Array = new ArrayList<>();
            Status_Array.add("Not Started");
            Status_Array.add("In Progress");
            Status_Array.add("Waiting For Someone Else");
            Status_Array.add("Deffered");

            ArrayAdapter aa = new ArrayAdapter(AddReminder.this, R.layout.spinner_text, Status_Array);
            aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnStatus.setAdapter(aa);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            Priority_Array = new ArrayList<>();
            Priority_Array.add("Low");
            Priority_Array.add("Normal");
            Priority_Array.add("High");

            ArrayAdapter aa = new ArrayAdapter(AddReminder.this, R.layout.spinner_text, Priority_Array);
            aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnPriority.setAdapter(aa);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            FileRead_Array = new ArrayList<>();
            FileRead_Array.add("No");
            FileRead_Array.add("Yes");
            FileRead_Array.add("Partial");

            ArrayAdapter aa = new ArrayAdapter(AddReminder.this, R.layout.spinner_text, FileRead_Array);
            aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnFileRead.setAdapter(aa);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Opens a fresh single-choice client dialog on each tap; choosing a row writes sClientID,
        // sClientName and the label directly.
        layClientList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edTemp.requestFocus();
                ClientDialog cdd = new ClientDialog(AddReminder.this);
                cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                cdd.setCanceledOnTouchOutside(true);
                cdd.show();
            }
        });

        // Opens a fresh single-choice dialog for the responsible user, which writes the s* user
        // fields and txtResponsible.
        layResponsible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edTemp.requestFocus();
                UserDialog cdd = new UserDialog(AddReminder.this);
                cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                cdd.setCanceledOnTouchOutside(true);
                cdd.show();
            }
        });

        // Passes txtSharedWith so the multi-select dialog can show its summary there. Each open
        // builds rows with every flag at "0", and its first toggle rebuilds the sr* fields from
        // that dialog's rows only, so earlier choices are replaced.
        laySharedWith.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edTemp.requestFocus();
                UserLIstDialog cdd = new UserLIstDialog(AddReminder.this, txtSharedWith);
                cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                cdd.setCanceledOnTouchOutside(true);
                cdd.show();
            }
        });

        // Leaves without saving; nothing typed here is kept anywhere.
        layCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        laySave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callSave();
            }
        });

        // When the number field loses focus, the full file number is built as prefix, dash,
        // number, so prefix "A" and number "123" give "A-123"; search then runs the lookup only if
        // both parts are non-empty.
        edFileNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    sFileNo = edFileNo1.getText().toString() + "-" + edFileNo.getText().toString();
                    search();
                }
            }
        });

        // Once the prefix has at least one character, every further edit to it moves focus to the
        // number field, so a one-character prefix jumps straight on.
        edFileNo1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (edFileNo1.getText().toString().length() >= 1) {
                    edFileNo.requestFocus();
                }
            }
        });

        // The search icon builds the same file number and looks it up without waiting for a focus
        // change.
        imgSearchFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sFileNo = edFileNo1.getText().toString() + "-" + edFileNo.getText().toString();
                search();
            }
        });

        // Default range: today until one week from today
        Date sDate = ConvertDate.getDateFromDMY(ConvertDate.getCurrendDate());
        // The end date is derived by adding seven days to today's year-month-day text and parsing
        // the result back, so the default range spans one week.
        Date eDate = ConvertDate.getDateFromYMD(ConvertDate.getDayByValue(ConvertDate.getDateToYMD(new Date()), 7));
        txtStartDate.setText(ConvertDate.getDateToDMY(sDate));
        sStartDate = ConvertDate.getDateToYMD(sDate);
        txtEndDate.setText(ConvertDate.getDateToDMY(eDate));
        sEndDate = ConvertDate.getDateToYMD(eDate);

        // Runs after the defaults are set, so in edit mode the loaded dates overwrite them; its
        // onPostExecute runs on the main thread only after onCreate returns, so setType below has
        // already applied TempData.isLegal when the loaded record checks isLegal.
        callFollowupAsync();

        isLegal = TempData.isLegal;
        setType();
    }

    /**
     * Checks the two edit fields rather than sFileNo; callers set sFileNo just before calling, and
     * the lookup reads it.
     */
    public void search() {
        if (!edFileNo.getText().toString().equals("") && !edFileNo1.getText().toString().equals("")) {
            callFileAsync();
        }
    }

    /**
     * Legal mode shows client, file number, next date and file-read rows and hides the party name.
     * General mode hides them, clears the number part of the file number and the client selection,
     * and shows the party name again. The prefix field and sNextDate are left untouched either
     * way.
     */
    public void setType() {
        if (isLegal) {
            imgLegal.setImageResource(R.drawable.check_select);
            imgGeneral.setImageResource(R.drawable.check_unselect);
            layClientList.setVisibility(View.VISIBLE);
            layFileNo.setVisibility(View.VISIBLE);
            layPartyName.setVisibility(View.GONE);
            layNextDatev.setVisibility(View.VISIBLE);
            layNextDate.setVisibility(View.VISIBLE);
            layFileReadDiv.setVisibility(View.VISIBLE);
            layFileReadMain.setVisibility(View.VISIBLE);
            // Only the field is cleared; sPartyName keeps its value, so switching back to general
            // shows that value again.
            edPartyName.setText("");
        } else {
            imgLegal.setImageResource(R.drawable.check_unselect);
            imgGeneral.setImageResource(R.drawable.check_select);
            layClientList.setVisibility(View.GONE);
            layFileNo.setVisibility(View.GONE);
            layPartyName.setVisibility(View.VISIBLE);
            layNextDatev.setVisibility(View.GONE);
            layNextDate.setVisibility(View.GONE);
            layFileReadDiv.setVisibility(View.GONE);
            layFileReadMain.setVisibility(View.GONE);
            // Emptying the number part makes callSave send an empty file number in general mode.
            edFileNo.setText("");
            edPartyName.setText(sPartyName);
            sClientID = "";
            sClientName = "";
            txtClientList.setText("Select Client");
        }
    }

    /**
     * Shows a DatePicker in an alert with only an OK button; dismissing it any other way leaves
     * the date unchanged. The caller passes the TextView to update and must set DateType first.
     */
    public void myDatePicker(final TextView txt) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AddReminder.this);
        final DatePicker datePicker = new DatePicker(AddReminder.this);
        builder.setTitle("Set Date");
        builder.setView(datePicker);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final int year = datePicker.getYear();
                final int month = datePicker.getMonth();
                final int day = datePicker.getDayOfMonth();
                // DatePicker months are zero-based, so index 0 becomes 1 before the day-month-year
                // string is parsed; the parsed Date then feeds both the display text and the
                // stored year-month-day value.
                Date SelectDate = ConvertDate.getDateFromDMY(day + "-" + (month + 1) + "-" + year);
                txt.setText(ConvertDate.getDateToDMY(SelectDate));

                if (DateType == 1) {
                    sStartDate = ConvertDate.getDateToYMD(SelectDate);
                } else if (DateType == 2) {
                    sEndDate = ConvertDate.getDateToYMD(SelectDate);
                } else if (DateType == 3) {
                    sNextDate = ConvertDate.getDateToYMD(SelectDate);
                }
            }
        });
        builder.show();
    }

    /**
     * Back only leaves when MenuData.isBack() returns true; otherwise the press is ignored.
     */
    @Override
    public void onBackPressed() {
        if (MenuData.isBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Looks up a file number and fills the client and next date from it. onPreExecute clears both
     * first, so a lookup that finds nothing leaves them empty rather than keeping values from an
     * earlier file.
     */
    private class FileAsynTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;
        String mClientId = "", mNextDate = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            proggressDialog = new ProgressDialog(AddReminder.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();

            sNextDate = "";
            txtNextDate.setText("Next Date");
            sClientID = "";
            sClientName = "";
            txtClientList.setText("Select Client");
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {

                List object1 = new ArrayList<>();
                // Sends the combined file number with an empty FileId to "storeGetFileDetail";
                // sFileNo is read here on the background thread after the caller set it.
                object1.add(OB.SetData("FileNo", sFileNo));
                object1.add(OB.SetData("FileId", ""));

                String Result1 = GetDataFromSVC.GetData(getApplicationContext(), "ED", object1.toString(), "storeGetFileDetail");
                Log.e("FileDetails Result", "-" + Result1);

                try {
                    JSONObject jObj;
                    JSONObject jObjMain = new JSONObject(Result1);
                    if (jObjMain.has("ECOUNT")) {
                        JSONArray jAryMain = jObjMain.getJSONArray("ECOUNT");

                        // Every row overwrites the two fields, so with several rows the last one
                        // wins; with no rows or a parse error both stay empty.
                        for (int i = 0; i < jAryMain.length(); i++) {
                            jObj = jAryMain.getJSONObject(i);

                            mClientId = jObj.getString("ClientId");
                            mNextDate = jObj.getString("NextDate");
                        }
                    }
                } catch (final JSONException e) {
                    Log.e("Error", e.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void success) {
            try {
                if (proggressDialog.isShowing()) {
                    proggressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The returned next date is stored as given and converted by ConvertDate.yyTOdd2 only
            // for display.
            if (!mNextDate.equals("")) {
                sNextDate = mNextDate;
                txtNextDate.setText(ConvertDate.yyTOdd2(sNextDate));
            }

            // The returned client id is resolved to a name through the cached client list; an id
            // absent from that cache leaves the client cleared.
            if (!mClientId.equals("")) {
                try {
                    JSONObject jObj;
                    JSONObject jObjMain = new JSONObject(MySession.getClientResult(getApplicationContext()));
                    if (jObjMain.has("ECOUNT")) {
                        JSONArray jAryMain = jObjMain.getJSONArray("ECOUNT");

                        for (int i = 0; i < jAryMain.length(); i++) {
                            jObj = jAryMain.getJSONObject(i);

                            String mDummyClientId = jObj.getString(Key_C_ClientId);
                            if (mDummyClientId.equals(mClientId)) {
                                sClientID = jObj.getString(Key_C_ClientId);
                                sClientName = jObj.getString(Key_C_Name);
                                txtClientList.setText(sClientName);
                                break;
                            }
                        }
                    }
                } catch (final JSONException e) {
                    Log.e("Error", e.toString());
                }
            }
        }
    }

    /**
     * Refreshes the cached user and client lists in MySession. The progress dialog appears only
     * when no client list is cached yet, and isAnim records whether it was created, because
     * proggressDialog stays null otherwise.
     */
    private class DataAsynTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;
        boolean isAnim = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (MySession.getClientResult(getApplicationContext()).equals("")) {
                isAnim = true;
                proggressDialog = new ProgressDialog(AddReminder.this);
                proggressDialog.setMessage("Please Wait...");
                proggressDialog.setCanceledOnTouchOutside(false);
                proggressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", "", "storeA_GetUserList");
                Log.e("User Result", "-" + Result);
                // The cache is replaced only when the reply contains "Username", so an error reply
                // does not overwrite a good list.
                if (Result.contains("Username")) {
                    MySession.setUserResults(getApplicationContext(), Result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                List object1 = new ArrayList<>();
                object1.add(OB.SetData("ListName", "client"));

                String Result1 = GetDataFromSVC.GetData(getApplicationContext(), "ED", object1.toString(), "storeGetData");
                Log.e("Client Result", "-" + Result1);
                // Same guard for clients: a reply without "ClientId" leaves the old client cache
                // in place.
                if (Result1.contains("ClientId")) {
                    MySession.setClientResult(getApplicationContext(), Result1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void success) {
            if (isAnim) {
                try {
                    if (proggressDialog.isShowing()) {
                        proggressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Single-choice client picker over the cached client list, filtered by the search box; a row
     * tap writes the activity's client fields and closes the dialog.
     */
    public class ClientDialog extends Dialog {
        public Activity c;
        ListView listView;
        LinearLayout layOk;
        EditText edSearchd;
        String strSearch = "";

        DataOffAsynTask dataOffAsynTask;
        ArrayList<HashMap<String, String>> ClientsArray = new ArrayList<>();

        public ClientDialog(Activity a) {
            super(a);
            c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.client_list_dialog);

            listView = findViewById(R.id.listView);
            layOk = findViewById(R.id.layOk);
            edSearchd = findViewById(R.id.edSearchd);
            dataOffAsynTask = new DataOffAsynTask();

            layOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClientDialog.this.dismiss();
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position i indexes ClientsArray, which is the same list the adapter was
                    // built from, so the tapped row and the map read here match.
                    HashMap<String, String> map = ClientsArray.get(i);

                    sClientID = map.get(Key_C_ClientId);
                    sClientName = map.get(Key_C_Name);
                    txtClientList.setText(sClientName);
                    ClientDialog.this.dismiss();
                }
            });

            edSearchd.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    strSearch = edSearchd.getText().toString();
                    callDataOff();
                }
            });

            callDataOff();
        }

        /**
         * Rebuilds the filtered list on each search edit, cancelling a filter pass that is still
         * running so that an older result cannot replace a newer one.
         */
        public void callDataOff() {
            if (!dataOffAsynTask.isCancelled()) {
                dataOffAsynTask.cancel(true);
            }
            dataOffAsynTask = new DataOffAsynTask();
            dataOffAsynTask.execute((Void) null);
        }

        /**
         * Filters the cached client JSON on a background thread; strSearch is read there, as set
         * by the search listener just before.
         */
        private class DataOffAsynTask extends AsyncTask<Void, Void, Void> {
            ProgressDialog proggressDialog;
            ArrayList<HashMap<String, String>> mClients;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mClients = new ArrayList<>();
            }

            @Override
            protected Void doInBackground(Void... arg0) {
                try {
                    try {
                        JSONObject jObj;
                        JSONObject jObjMain = new JSONObject(MySession.getClientResult(getApplicationContext()));
                        if (jObjMain.has("ECOUNT")) {
                            JSONArray jAryMain = jObjMain.getJSONArray("ECOUNT");

                            for (int i = 0; i < jAryMain.length(); i++) {
                                jObj = jAryMain.getJSONObject(i);
                                // Matching is a case-insensitive substring test on the name, so
                                // search "an" keeps a client named "Grand Hall"; an empty search
                                // keeps every row.
                                if ((jObj.getString(Key_C_Name)).toLowerCase().contains(strSearch.toLowerCase()) || (strSearch.equals(""))) {
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put(Key_C_Name, jObj.getString(Key_C_Name));
                                    map.put(Key_C_ClientId, jObj.getString(Key_C_ClientId));
                                    map.put(Key_IsSelected, "0");

                                    mClients.add(map);
                                }
                            }
                        }
                    } catch (final JSONException e) {
                        Log.e("Error", e.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void success) {
                // Swaps in the new list and a new adapter together; later taps index the list that
                // is now displayed.
                ClientsArray = mClients;
                Client_List_Adapter adap = new Client_List_Adapter(AddReminder.this, ClientsArray);
                adap.notifyDataSetChanged();
                listView.setAdapter(adap);
            }
        }
    }

    /**
     * Single-choice picker for the responsible user over the cached user list; a row tap writes
     * the s* user fields and closes the dialog.
     */
    public class UserDialog extends Dialog {
        public Activity c;
        ListView listView;
        LinearLayout layOk;
        EditText edSearchd;
        String strSearch = "";

        DataOffAsynTask dataOffAsynTask;
        ArrayList<HashMap<String, String>> UserListArray = new ArrayList<>();

        public UserDialog(Activity a) {
            super(a);
            c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.user_list_dialog2);

            listView = findViewById(R.id.listView);
            layOk = findViewById(R.id.layOk);
            edSearchd = findViewById(R.id.edSearchd);
            dataOffAsynTask = new DataOffAsynTask();

            layOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserDialog.this.dismiss();
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    HashMap<String, String> map = UserListArray.get(i);

                    // sUid is what SaveAsynTask sends as ResID; the other fields are kept
                    // alongside it.
                    sRID = map.get(Key_RID);
                    sEmail = map.get(Key_Email);
                    sMobile = map.get(Key_Mobile);
                    sUid = map.get(Key_Uid);
                    sUsername = map.get(Key_Username);

                    txtResponsible.setText(sUsername);
                    UserDialog.this.dismiss();
                }
            });

            edSearchd.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    strSearch = edSearchd.getText().toString();
                    callDataOff();
                }
            });

            callDataOff();
        }

        public void callDataOff() {
            if (!dataOffAsynTask.isCancelled()) {
                dataOffAsynTask.cancel(true);
            }
            dataOffAsynTask = new DataOffAsynTask();
            dataOffAsynTask.execute((Void) null);
        }

        private class DataOffAsynTask extends AsyncTask<Void, Void, Void> {
            ProgressDialog proggressDialog;
            ArrayList<HashMap<String, String>> mUsers;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mUsers = new ArrayList<>();
            }

            @Override
            protected Void doInBackground(Void... arg0) {
                try {
                    JSONObject jObj;
                    JSONObject jObjMain = new JSONObject(MySession.getUserResult(getApplicationContext()));
                    if (jObjMain.has("ECOUNT")) {
                        JSONArray jAryMain = jObjMain.getJSONArray("ECOUNT");

                        for (int i = 0; i < jAryMain.length(); i++) {
                            jObj = jAryMain.getJSONObject(i);
                            // Search runs over username, a space and mobile, lowercased, so it
                            // matches either part and even across the join: "e 98" matches a user
                            // whose name ends in "e" and whose mobile starts "98".
                            if ((jObj.getString(Key_Username) + " " + jObj.getString(Key_Mobile)).toLowerCase().contains(strSearch.toLowerCase()) || (strSearch.equals(""))) {
                                HashMap<String, String> map = new HashMap<>();
                                map.put(Key_Email, jObj.getString(Key_Email));
                                map.put(Key_IsActive, jObj.getString(Key_IsActive));
                                map.put(Key_Mobile, jObj.getString(Key_Mobile));
                                map.put(Key_RID, jObj.getString(Key_RID));
                                map.put(Key_RoleName, jObj.getString(Key_RoleName));
                                map.put(Key_Uid, jObj.getString(Key_Uid));
                                map.put(Key_Username, jObj.getString(Key_Username));
                                map.put(Key_IsSelected, "0");

                                mUsers.add(map);
                            }
                        }
                    }
                } catch (final JSONException e) {
                    Log.e("Error", e.toString());
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void success) {
                UserListArray = mUsers;
                User_List_Adapter2 adap = new User_List_Adapter2(AddReminder.this, UserListArray);
                adap.notifyDataSetChanged();
                listView.setAdapter(adap);
            }
        }
    }

    /**
     * Multi-select picker for shared-with users. Each row tap toggles its IsSelected flag, redraws
     * the list and rebuilds the sr* fields and summary text at once; OK only closes. A new search
     * rebuilds rows with every flag at "0".
     */
    public class UserLIstDialog extends Dialog {
        public Activity c;
        TextView txtDTitle, textView;
        ListView listView;
        LinearLayout layOk;
        EditText edSearchd;
        String strSearch = "";

        DataOffAsynTask dataOffAsynTask;
        ArrayList<HashMap<String, String>> UserListArray = new ArrayList<>();
        User_List_Adapter user_list_adapter;

        public UserLIstDialog(Activity a, TextView txt) {
            super(a);
            textView = txt;
            c = a;
        }

        @Override
        protected void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.user_list_dialog);

            txtDTitle = findViewById(R.id.txtDTitle);
            edSearchd = findViewById(R.id.edSearchd);
            listView = findViewById(R.id.listView);
            layOk = findViewById(R.id.layOk);

            txtDTitle.setText("User List");

            layOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserLIstDialog.this.dismiss();
                }
            });

            dataOffAsynTask = new DataOffAsynTask();

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Flips the tapped row between "1" and "0"; set stores the same map back, and
                    // notifyDataSetChanged makes the adapter redraw the changed flag.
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

            edSearchd.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    strSearch = edSearchd.getText().toString();
                    callDataOff();
                }
            });

            callDataOff();
        }

        /**
         * Rebuilds all shared-with fields from the ticked rows in list order. With ticked users
         * Ann (Uid 7) and Raj (Uid 9), the label reads "Ann, Raj" and srUid becomes "7#9"; with
         * none ticked every field is empty and the prompt text returns.
         */
        public void selectUserList() {
            String Username = "";
            srRID = "";
            srEmail = "";
            srMobile = "";
            srUid = "";
            srUsername = "";

            for (int i = 0; i < UserListArray.size(); i++) {
                HashMap<String, String> map = UserListArray.get(i);
                String IsSelect = map.get(Key_IsSelected);

                if (IsSelect.equals("1")) {
                    if (Username.equals("")) {
                        Username = map.get(Key_Username);
                        srRID = map.get(Key_RID);
                        srEmail = map.get(Key_Email);
                        srMobile = map.get(Key_Mobile);
                        srUid = map.get(Key_Uid);
                        srUsername = map.get(Key_Username);
                    } else {
                        Username = Username + ", " + map.get(Key_Username);
                        srRID = srRID + "#" + map.get(Key_RID);
                        srEmail = srEmail + "#" + map.get(Key_Email);
                        srMobile = srMobile + "#" + map.get(Key_Mobile);
                        srUid = srUid + "#" + map.get(Key_Uid);
                        srUsername = srUsername + "#" + map.get(Key_Username);
                    }
                }
            }

            if (Username.equals("")) {
                textView.setText("Tap To Select User");
            } else {
                textView.setText(Username);
            }
        }

        /**
         * Reruns the filter, cancelling an earlier pass that has not finished.
         */
        public void callDataOff() {
            if (!dataOffAsynTask.isCancelled()) {
                dataOffAsynTask.cancel(true);
            }
            dataOffAsynTask = new DataOffAsynTask();
            dataOffAsynTask.execute((Void) null);
        }

        private class DataOffAsynTask extends AsyncTask<Void, Void, Void> {
            ProgressDialog proggressDialog;
            ArrayList<HashMap<String, String>> mUsers;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mUsers = new ArrayList<>();
            }

            @Override
            protected Void doInBackground(Void... arg0) {
                try {
                    JSONObject jObj;
                    JSONObject jObjMain = new JSONObject(MySession.getUserResult(getApplicationContext()));
                    if (jObjMain.has("ECOUNT")) {
                        JSONArray jAryMain = jObjMain.getJSONArray("ECOUNT");

                        for (int i = 0; i < jAryMain.length(); i++) {
                            jObj = jAryMain.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();

                            // This filter adds email to the searched text, so a user is also found
                            // by part of an email address.
                            if ((jObj.getString(Key_Username) + " " + jObj.getString(Key_Mobile) + " " + jObj.getString(Key_Email)).toLowerCase().contains(strSearch.toLowerCase()) || (strSearch.equals(""))) {
                                map.put(Key_Email, jObj.getString(Key_Email));
                                map.put(Key_IsActive, jObj.getString(Key_IsActive));
                                map.put(Key_Mobile, jObj.getString(Key_Mobile));
                                map.put(Key_RID, jObj.getString(Key_RID));
                                map.put(Key_RoleName, jObj.getString(Key_RoleName));
                                map.put(Key_Uid, jObj.getString(Key_Uid));
                                map.put(Key_Username, jObj.getString(Key_Username));
                                map.put(Key_IsSelected, "0");

                                mUsers.add(map);
                            }
                        }
                    }
                } catch (final JSONException e) {
                    Log.e("Error", e.toString());
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void success) {
                UserListArray = mUsers;
                // Held in a field because the row-tap listener calls notifyDataSetChanged on it
                // after toggling a flag.
                user_list_adapter = new User_List_Adapter(AddReminder.this, UserListArray);
                user_list_adapter.notifyDataSetChanged();
                listView.setAdapter(user_list_adapter);
            }
        }
    }

    /**
     * In edit mode, loads the record and its shared-with list and fills the form; in both modes it
     * finishes by starting DataAsynTask. UserListArray is built here from the whole cached user
     * list, unfiltered, for resolving user ids.
     */
    private class FollowUpAsynTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;
        String Result = "";
        String ResultRef = "";

        ArrayList<HashMap<String, String>> UserListArray = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (TempData.isEdit) {
                proggressDialog = new ProgressDialog(AddReminder.this);
                proggressDialog.setMessage("Please Wait...");
                proggressDialog.setCanceledOnTouchOutside(false);
                proggressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            if (TempData.isEdit) {
                try {
                    List object1 = new ArrayList<>();
                    // The record id comes from TempData.selectedMap; the same service is called
                    // twice, with Type "" for the record and "ref" for its shared-with users.
                    object1.add(OB.SetData("Id", TempData.selectedMap.get("Id")));
                    object1.add(OB.SetData("Type", ""));

                    Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", object1.toString(), "storeA_GetFollowUpEdit");
                    Log.e("Follow Result", "FollowUp-" + Result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    List object1 = new ArrayList<>();
                    object1.add(OB.SetData("Id", TempData.selectedMap.get("Id")));
                    object1.add(OB.SetData("Type", "ref"));

                    ResultRef = GetDataFromSVC.GetData(getApplicationContext(), "ED", object1.toString(), "storeA_GetFollowUpEdit");
                    Log.e("Follow Result", "FollowUp Ref-" + ResultRef);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                JSONObject jObj;
                // Runs in both modes and before the cache refresh starts, so ids are matched
                // against the user list cached by an earlier run.
                JSONObject jObjMain = new JSONObject(MySession.getUserResult(getApplicationContext()));
                if (jObjMain.has("ECOUNT")) {
                    JSONArray jAryMain = jObjMain.getJSONArray("ECOUNT");

                    for (int i = 0; i < jAryMain.length(); i++) {
                        jObj = jAryMain.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        map.put(Key_Email, jObj.getString(Key_Email));
                        map.put(Key_IsActive, jObj.getString(Key_IsActive));
                        map.put(Key_Mobile, jObj.getString(Key_Mobile));
                        map.put(Key_RID, jObj.getString(Key_RID));
                        map.put(Key_RoleName, jObj.getString(Key_RoleName));
                        map.put(Key_Uid, jObj.getString(Key_Uid));
                        map.put(Key_Username, jObj.getString(Key_Username));
                        map.put(Key_IsSelected, "0");

                        UserListArray.add(map);
                    }
                }
            } catch (final JSONException e) {
                Log.e("Error", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void success) {
            if (TempData.isEdit) {
                try {
                    if (proggressDialog.isShowing()) {
                        proggressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Only the first row of the record reply is used; a parse error skips the rest
                    // of the fill and leaves the defaults in place.
                    JSONObject jObj, jObjMain = new JSONObject(Result);
                    if (jObjMain.has("ECOUNT")) {
                        JSONArray jAryMain = jObjMain.getJSONArray("ECOUNT");

                        if (jAryMain.length() > 0) {
                            jObj = jAryMain.getJSONObject(0);

                            // The party name is filled only in general mode; isLegal already holds
                            // TempData.isLegal here.
                            if (!isLegal) {
                                sPartyName = jObj.getString("Detail");
                                edPartyName.setText(sPartyName);
                            }

                            // Dates are stored as the server returns them and converted by
                            // ConvertDate.yyTOdd2 for display, replacing the one-week default.
                            sStartDate = jObj.getString("StartDate");
                            txtStartDate.setText(ConvertDate.yyTOdd2(sStartDate));

                            sEndDate = jObj.getString("FUDate");
                            txtEndDate.setText(ConvertDate.yyTOdd2(sEndDate));

                            sNextDate = jObj.getString("NextDate");
                            txtNextDate.setText(ConvertDate.yyTOdd2(sNextDate));

                            edSubject.setText(jObj.getString("Subject"));
                            edMessage.setText(jObj.getString("Messages"));

                            String IsComplete = jObj.getString("Completed");
                            // The flag counts as done when it is "true" in any case or "1"; any
                            // other value leaves the box unchecked.
                            if (IsComplete.toLowerCase().equals("true") || IsComplete.equals("1")) {
                                chkCompleted.setChecked(true);
                            }

                            // Each spinner is set by exact label match; a value matching no label
                            // leaves the spinner at position 0.
                            String DStatus = jObj.getString("Status");
                            for (int m = 0; m < Status_Array.size(); m++) {
                                if (DStatus.equals(Status_Array.get(m))) {
                                    spnStatus.setSelection(m);
                                    break;
                                }
                            }

                            String DPriority = jObj.getString("Priority");
                            for (int m = 0; m < Priority_Array.size(); m++) {
                                if (DPriority.equals(Priority_Array.get(m))) {
                                    spnPriority.setSelection(m);
                                    break;
                                }
                            }

                            String DFileReadStatus = jObj.getString("FileReadStatus");
                            for (int m = 0; m < FileRead_Array.size(); m++) {
                                if (DFileReadStatus.equals(FileRead_Array.get(m))) {
                                    spnFileRead.setSelection(m);
                                    break;
                                }
                            }

                            String mClientId = jObj.getString("ClientId");
                            // Splits at the first dash only, so "A-12-3" gives prefix "A" and
                            // number "12-3"; a value without a dash leaves both fields as they
                            // were. Setting a non-empty prefix fires its watcher, which moves
                            // focus to the number field.
                            String[] mFileNo = jObj.getString("FileNo").split("-", 2);
                            if (mFileNo.length == 2) {
                                edFileNo1.setText(mFileNo[0]);
                                edFileNo.setText(mFileNo[1]);
                            }
                            // The client id is resolved through the cached client list; an id
                            // absent from that cache leaves the client unset.
                            try {
                                try {
                                    JSONObject jObj1;
                                    JSONObject jObjMain1 = new JSONObject(MySession.getClientResult(getApplicationContext()));
                                    if (jObjMain1.has("ECOUNT")) {
                                        JSONArray jAryMain1 = jObjMain1.getJSONArray("ECOUNT");

                                        for (int m = 0; m < jAryMain1.length(); m++) {
                                            jObj1 = jAryMain1.getJSONObject(m);

                                            String mDummyClientName = jObj1.getString(Key_C_Name);
                                            String mDummyClientId = jObj1.getString(Key_C_ClientId);

                                            if (mClientId.equals(mDummyClientId)) {
                                                sClientID = mDummyClientId;
                                                sClientName = mDummyClientName;
                                                txtClientList.setText(sClientName);
                                                break;
                                            }
                                        }
                                    }
                                } catch (final JSONException e) {
                                    Log.e("Error", e.toString());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The responsible user is matched by Uid against the cached list; with
                            // no match the s* fields stay empty.
                            String mUserId = jObj.getString("ResID");
                            for (int m = 0; m < UserListArray.size(); m++) {
                                HashMap<String, String> map = UserListArray.get(m);
                                String mDummyUserId = map.get(Key_Uid);

                                if (mDummyUserId.equals(mUserId)) {
                                    sRID = map.get(Key_RID);
                                    sEmail = map.get(Key_Email);
                                    sMobile = map.get(Key_Mobile);
                                    sUid = map.get(Key_Uid);
                                    sUsername = map.get(Key_Username);

                                    txtResponsible.setText(sUsername);
                                    break;
                                }
                            }

                            // Each shared user's UserId is matched by Uid and appended in the same
                            // '#'-joined form selectUserList builds, so saving without reopening
                            // the dialog sends the loaded list back. A reply without ECOUNT leaves
                            // the shared-with label untouched.
                            JSONObject jObjRef;
                            JSONObject jObjRefMain = new JSONObject(ResultRef);
                            if (jObjRefMain.has("ECOUNT")) {
                                JSONArray jAryRefMain = jObjRefMain.getJSONArray("ECOUNT");

                                String mRefUsername = "";
                                for (int n = 0; n < jAryRefMain.length(); n++) {
                                    jObjRef = jAryRefMain.getJSONObject(n);
                                    String mUserIdRef = jObjRef.getString("UserId");

                                    for (int m = 0; m < UserListArray.size(); m++) {
                                        HashMap<String, String> map = UserListArray.get(m);
                                        String mDummyUserId = map.get(Key_Uid);

                                        if (mUserIdRef.equals(mDummyUserId)) {
                                            if (mRefUsername.equals("")) {
                                                mRefUsername = map.get(Key_Username);

                                                srRID = map.get(Key_RID);
                                                srEmail = map.get(Key_Email);
                                                srMobile = map.get(Key_Mobile);
                                                srUid = map.get(Key_Uid);
                                                srUsername = map.get(Key_Username);
                                            } else {
                                                mRefUsername = mRefUsername + ", " + map.get(Key_Username);

                                                srRID = srRID + "#" + map.get(Key_RID);
                                                srEmail = srEmail + "#" + map.get(Key_Email);
                                                srMobile = srMobile + "#" + map.get(Key_Mobile);
                                                srUid = srUid + "#" + map.get(Key_Uid);
                                                srUsername = srUsername + "#" + map.get(Key_Username);
                                            }
                                        }
                                    }
                                }
                                if (mRefUsername.equals("")) {
                                    txtSharedWith.setText("Tap To Select User");
                                } else {
                                    txtSharedWith.setText(mRefUsername);
                                }
                            }
                        }
                    }
                } catch (final JSONException e) {
                    Log.e("Error", e.toString());
                }
            }
            // Called in both modes after any fill, so the cache refresh always follows the edit
            // load.
            callData();
        }
    }

    /**
     * Sends the whole reminder in one "storeA_AddReminder" call and closes the screen on success.
     */
    private class SaveAsynTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            proggressDialog = new ProgressDialog(AddReminder.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                List object1 = new ArrayList<>();
                // Edit mode sends the selected record's id; a new reminder sends "0".
                if (TempData.isEdit) {
                    object1.add(OB.SetData("Id", TempData.selectedMap.get("Id")));
                } else {
                    object1.add(OB.SetData("Id", "0"));
                }
                object1.add(OB.SetData("FUDate", sEndDate));
                object1.add(OB.SetData("Status", sStatus));
                object1.add(OB.SetData("Priority", sPriority));
                object1.add(OB.SetData("Completed", sIsComplete));
                object1.add(OB.SetData("Subject", sSubject));
                object1.add(OB.SetData("Messages", sMessage));
                object1.add(OB.SetData("Username", ""));
                object1.add(OB.SetData("StartDate", sStartDate));
                object1.add(OB.SetData("ClientId", sClientID));
                object1.add(OB.SetData("RUID", srUid));
                // UID is the logged-in user from the session, separate from ResID (the responsible
                // user) and RUID (the '#'-joined shared-with users).
                object1.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), Key_Uid)));
                object1.add(OB.SetData("NextDate", sNextDate));
                object1.add(OB.SetData("IsSelf", "false"));
                object1.add(OB.SetData("IsAdmin", "false"));
                object1.add(OB.SetData("FileReadStatus", sFileRead));
                object1.add(OB.SetData("FileNo", sFileNo));
                // Mode is sent as LType: "client" for legal, "general" otherwise.
                if (isLegal) {
                    object1.add(OB.SetData("LType", "client"));
                } else {
                    object1.add(OB.SetData("LType", "general"));
                }
                object1.add(OB.SetData("ResID", sUid));
                object1.add(OB.SetData("Detail", sPartyName));
                object1.add(OB.SetData("Result", "1"));

                Log.e("Save Para", "-" + object1.toString());

                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", object1.toString(), "storeA_AddReminder");
                Log.e("Save Result", "-" + Result);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void success) {
            try {
                if (proggressDialog.isShowing()) {
                    proggressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any reply containing "success", ignoring case, counts as saved; otherwise a toast
            // shows and the screen stays open with the form intact so the save can be retried.
            if (Result.toLowerCase().contains("success")) {
                if (TempData.isEdit) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully updated.", 1);
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully saved.", 1);
                }
                finish();
            } else {
                ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", 1);
            }
        }
    }

    /**
     * Copies every form value into the fields SaveAsynTask reads and then starts it; nothing is
     * checked, so empty selections are sent as empty strings.
     */
    public void callSave() {
        // The whole file number, prefix and number, as the lookup uses it; none without a number.
        sFileNo = edFileNo.getText().toString().equals("") ? "" : edFileNo1.getText().toString() + "-" + edFileNo.getText().toString();
        sSubject = edSubject.getText().toString();
        sMessage = edMessage.getText().toString();
        sPartyName = edPartyName.getText().toString();

        sFileRead = spnFileRead.getSelectedItem().toString();
        sPriority = spnPriority.getSelectedItem().toString();
        sStatus = spnStatus.getSelectedItem().toString();

        // Saved as the text "true" or "false"; the edit load also accepts "1" as done.
        if (chkCompleted.isChecked()) {
            sIsComplete = "true";
        } else {
            sIsComplete = "false";
        }

        // A save still in progress is cancelled before the new one starts, so only the newest
        // save's reply shows a toast or closes the screen.
        if (!saveAsynTask.isCancelled()) {
            saveAsynTask.cancel(true);
        }
        saveAsynTask = new SaveAsynTask();
        saveAsynTask.execute((Void) null);
    }
}
