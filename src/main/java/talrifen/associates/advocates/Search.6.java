package talrifen.associates.advocates;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.utils.ConvertDate;
import com.utils.ExpandableHeightListView;
import com.utils.GetDataFromSVC;
import com.utils.GetDetails;
import com.utils.MySession;
import com.utils.OB;
import com.utils.ToastMsg;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one case file. The dialogs below read FileID, UniqGuid and the display fields from
 * this activity, so those must be filled before any dialog is shown.
 */
public class Search extends AppCompatActivity implements View.OnClickListener {
    ExpandableHeightListView InsterimList;
    ArrayList<HashMap<String,String>> InterimArrayList;
    Permission p_interimentry;
    String sCName,sCAddress,sCMobile,sCMobile2,sCEMail;
    CaseDetailsAsynTask caseDetailsAsynTask;
    InterimAsynTask interimAsynTask;
    String FileID = "", UniqGuid = "", mFileNo = "", mCaseNo = "", mYear ="",s="";
    String sYear2;
    private int year, month;

    /**
     * Full-screen dialog that edits a file's remark and reloads the case details after a
     * successful save.
     */
    public class EditRemarkDialog extends Dialog {
        public Activity c;
        TextView txtDTitle;
        LinearLayout layCancel, laySave;
        TextInputEditText edRemark;
        String sRemark = "";

        public EditRemarkDialog(Activity a, String sRemark) {
            super(a, R.style.MYDIALOG);
            // -1 is MATCH_PARENT, so the dialog fills the screen in both directions.
            getWindow().setLayout(-1, -1);
            setCanceledOnTouchOutside(false);
            this.c = a;
            this.sRemark = sRemark;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.edit_remark_dialog);
            txtDTitle = (TextView) findViewById(R.id.txtDTitle);
            edRemark = (TextInputEditText) findViewById(R.id.edRemark);
            laySave = (LinearLayout) findViewById(R.id.laySave);
            layCancel = (LinearLayout) findViewById(R.id.layCancel);

            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            laySave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sRemark = edRemark.getText().toString();
                    // Only an empty string is rejected. A remark made of spaces is sent as it is.
                    if (sRemark.equals("")) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Enter Remark.", 1);
                    } else {
                        new SaveAsynTask().execute();
                    }
                }
            });
            edRemark.setText(sRemark);
        }

        private class SaveAsynTask extends AsyncTask<Void, Void, Void> {
            ProgressDialog proggressDialog;
            String Result = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The progress dialog is attached to the activity, not to this dialog.
                proggressDialog = new ProgressDialog(Search.this);
                proggressDialog.setMessage("Please Wait...");
                proggressDialog.setCanceledOnTouchOutside(false);
                proggressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... arg0) {
                List nameValuePairs = new ArrayList<>();
                nameValuePairs.add(OB.SetData("Id ", FileID));
                nameValuePairs.add(OB.SetData("Type", "remarks"));
                nameValuePairs.add(OB.SetData("SystemId", "Android_" + GetDetails.getAndroidId(getApplicationContext())));
                nameValuePairs.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(),"Uid")));
                nameValuePairs.add(OB.SetData("Remarks", sRemark));
                Log.e("UpdateFile Para", " " + nameValuePairs.toString());
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED",
                        nameValuePairs.toString(), "storeA_UpdateFileDetails");
                Log.e("UpdateFile Result", " " + Result);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Dismissing can throw when the window has already gone. Catching it lets the
                // result check below still run.
                try {
                    if (proggressDialog != null) {
                        if (proggressDialog.isShowing()) {
                            proggressDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The match is a case-insensitive substring test, and here a reply containing
                // "fileno" also counts as success. On any other reply the dialog stays open with
                // no message.
                if (Result.toLowerCase().contains("success") || Result.toLowerCase().contains("fileno")) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully edited", 1);
                    // The remark dialog closes before the reload starts.
                    dismiss();
                    // Reload the case details so the new remark shows up
                    if (!caseDetailsAsynTask.isCancelled()) {
                        // caseDetailsAsynTask must already be assigned by the time a remark save
                        // succeeds, since it is dereferenced here. A load still running is
                        // cancelled, so only the new one delivers its result.
                        caseDetailsAsynTask.cancel(true);
                    }
                    caseDetailsAsynTask = new CaseDetailsAsynTask();
                    caseDetailsAsynTask.execute();
                }
            }
        }
    }
    /**
     * Lists the interim entries of the current file and opens EditInterimDialog to add or edit
     * one, subject to p_interimentry.
     */
    public class InsterimDialog extends Dialog {
        public Activity c;
        ImageView imgDAdd;
        public InsterimDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.insterim_details_tab);
            InsterimList = (ExpandableHeightListView) findViewById(R.id.InsterimList);
            TextView txtmFileNo = (TextView) findViewById(R.id.txtmFileNo);
            imgDAdd = (ImageView) findViewById(R.id.imgDAdd);
            txtmFileNo.setText("FileNo: " + mFileNo + "   CaseNo: " + mCaseNo + "   Year: "+sYear2);
            InsterimList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Taps do nothing unless the permission allows editing. p_interimentry must be
                    // set before this dialog is shown.
                    if (p_interimentry.IsEdit) {
                        // This list dialog is dismissed before the editor opens. Saving in the
                        // editor does not reopen it.
                        InsterimDialog.this.dismiss();
                        // The tapped position indexes InterimArrayList directly, so the list
                        // adapter must show that list in the same order.
                        EditInterimDialog cdd = new EditInterimDialog(Search.this, false, InterimArrayList.get(i));
                        cdd.getWindow().setBackgroundDrawable(
                                new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        cdd.setCanceledOnTouchOutside(true);
                        cdd.setCancelable(true);
                        // Keeps the keyboard closed when the editor first appears.
                        cdd.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        cdd.show();
                    }
                }
            });

            imgDAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (p_interimentry.IsAdd) {
                        InsterimDialog.this.dismiss();
                        // An empty map is enough for adding, because with isAdd true onCreate
                        // never reads it. It must not be null, since the constructor logs
                        // map.toString().
                        EditInterimDialog cdd = new EditInterimDialog(Search.this, true, new HashMap<String, String>());
                        cdd.getWindow().setBackgroundDrawable(
                                new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        cdd.setCanceledOnTouchOutside(true);
                        cdd.setCancelable(true);
                        cdd.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        cdd.show();
                    }
                }
            });

            // interimAsynTask must be assigned before this dialog is created. Any earlier load is
            // cancelled, so opening the dialog again always starts a fresh fetch for the current
            // file.
            if (!interimAsynTask.isCancelled()) {
                interimAsynTask.cancel(true);
            }
            interimAsynTask = new InterimAsynTask();
            interimAsynTask.execute();
        }
    }
    /**
     * Adds an interim entry when isAdd is true, otherwise edits the entry described by map. The
     * stage and purpose lists are loaded from the service each time.
     */
    public class EditInterimDialog extends Dialog {
        public static final String Key_Id = "Id";
        public static final String Key_Name = "Name";
        public Activity c;
        String mId = "", mFileID = "", mInterimNumber = "", mInterimDate = "",  mYear = "",mDisposedDate="", mStageName = "", mStageId = "",mPurposeId="";
        ;
        boolean isAdd;
        Spinner spnStage, spnInterimPurpose;
        TextInputEditText edInterimNumber, edInterimDate, edDisposedDate, edYear;
        TextView txtDTitle;
        ArrayList<HashMap<String, String>> InterimTypeArray = new ArrayList<HashMap<String, String>>();
        ArrayList<String> InterimTypeArray_Name = new ArrayList<String>();
        ArrayList<HashMap<String, String>> InterimPurposeArray = new ArrayList<HashMap<String, String>>();
        ArrayList<String> InterimPurposeArray_Name = new ArrayList<String>();
        LinearLayout layCancel, laySave;
        HashMap<String, String> map;

        public EditInterimDialog(Activity a, boolean isAdd, HashMap<String, String> data) {
            super(a, R.style.MYDIALOG);
            this.c = a;
            this.isAdd = isAdd;
            map = data;
            Log.e("Map", "=" + map.toString());
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.edit_interim_dialog);
            txtDTitle = (TextView) findViewById(R.id.txtDTitle);
            edInterimNumber = (TextInputEditText) findViewById(R.id.edInterimNumber);
            edInterimDate = (TextInputEditText) findViewById(R.id.edInterimDate);
            edYear = (TextInputEditText) findViewById(R.id.edYear);
            edDisposedDate = (TextInputEditText) findViewById(R.id.edDisposedDate);
            spnStage = (Spinner) findViewById(R.id.spnStage);
            spnInterimPurpose = (Spinner) findViewById(R.id.spnInterimPurpose);
            layCancel = (LinearLayout) findViewById(R.id.layCancel);
            laySave = (LinearLayout) findViewById(R.id.laySave);
            edInterimDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myDatePicker(edInterimDate);
                }
            });
            edDisposedDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myDatePicker(edDisposedDate);
                }
            });
            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            laySave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mInterimDate = edInterimDate.getText().toString();
                    mDisposedDate = edDisposedDate.getText().toString();
                    mInterimNumber = edInterimNumber.getText().toString();
                    mYear = edYear.getText().toString();
                    // Both spinners must hold at least one entry before Save is tapped. With an
                    // empty list the selected position is -1 and get(-1) throws. These reads
                    // happen before any field is validated.
                    mStageId = InterimTypeArray.get(spnStage.getSelectedItemPosition()).get(Key_Id);
                    mStageName = InterimTypeArray.get(spnStage.getSelectedItemPosition()).get(Key_Name);
                    mPurposeId = InterimPurposeArray.get(spnInterimPurpose.getSelectedItemPosition()).get(Key_Id);
                    if (mInterimNumber.equals("")) {
                        edInterimNumber.setError("Please Enter Interim Number");
                        edInterimNumber.requestFocus();
                    } else if (mInterimDate.equals("")) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Select Interim Date", 1);

                    } else if (mYear.length() < 4) {
                        edYear.setError("Please enter valid year");
                        edYear.requestFocus();
                    } else {
                        // Dates are converted only after every check passes. An empty disposed
                        // date is sent as "".
                        mInterimDate = ConvertDate.ddTOyy2(mInterimDate);
                        if (!mDisposedDate.equals("")) {
                            mDisposedDate = ConvertDate.ddTOyy2(mDisposedDate);
                        }
                        new SaveAsynTask().execute();
                    }
                }
            });


            mFileID = FileID;
            if (isAdd) {
                txtDTitle.setText("Add Interim");
                mId = "";
            } else {
                txtDTitle.setText("Edit Interim");
                // These keys are the same names SaveAsynTask sends, so a row from the list
                // round-trips to storeA_SaveInterimMst. Edit mode needs IStageId and
                // InterimPurposeId present, because the preselection calls equals on them.
                mId = map.get("Id");
                mInterimDate = map.get("IDate");
                mDisposedDate = map.get("DisposedDate");
                mInterimNumber = map.get("INo");
                mStageId = map.get("IStageId");
                mStageName = map.get("StageName");
                mPurposeId = map.get("InterimPurposeId");
                mYear = map.get("_Year");
                Log.e("mInterimDate", "-" + mInterimDate);
                Log.e("mDisposedDate", "-" + mDisposedDate);
                edInterimDate.setText(ConvertDate.yyTOdd2(mInterimDate));
                edInterimNumber.setText(mInterimNumber);
                edDisposedDate.setText(ConvertDate.yyTOdd2(mDisposedDate));
                edYear.setText(mYear);
            }
            // The stage and purpose lists are fetched each time the dialog is created.
            // Preselection for edit happens in onPostExecute, after the adapters are set.
            new DataAsynTask().execute();
        }

        public void myDatePicker(final EditText ed) {

            final AlertDialog.Builder mydate = new AlertDialog.Builder(Search.this);
            final DatePicker datePicker = new DatePicker(Search.this);
            mydate.setTitle("Set Date");
            mydate.setView(datePicker);
            mydate.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    int month = datePicker.getMonth();
                    int year = datePicker.getYear();
                    // DatePicker months are zero-based, so March comes back as 2 and is written as
                    // 3. Day and month are not padded: the fifth of March gives "5-3-" plus the
                    // year before sameDMY runs.
                    int actualmonth = month + 1;
                    String datestr = datePicker.getDayOfMonth() + "-" + actualmonth + "-" + year;
                    String finalDate = ConvertDate.sameDMY(datestr);
                    ed.setText(finalDate);
                }
            });
            mydate.show();
        }

        private class DataAsynTask extends AsyncTask<Void, Void, Void> {


            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            /**
             * Each list is fetched in its own try block, so bad JSON in one reply still lets the
             * other load. A reply without ECOUNT leaves that list empty.
             */
            @Override
            protected Void doInBackground(Void... arg0) {
                try {
                    List nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(OB.SetData("Type", "InterimStage"));
                    String InterimResult = GetDataFromSVC.GetData(getApplicationContext(), "ED",
                            nameValuePairs.toString(), "storeA_GetInterimStage");
                    Log.e("Interim Result", "-" + InterimResult);
                    JSONObject objcount = new JSONObject(InterimResult);
                    if (objcount.has("ECOUNT")) {
                        JSONArray InterimStageJArray = objcount.getJSONArray("ECOUNT");
                        for (int i = 0; i < InterimStageJArray.length(); i++) {
                            JSONObject c = InterimStageJArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(Key_Id, c.getString("Id"));
                            map.put(Key_Name, c.getString("Name"));
                            // The name list and the map list are appended in the same step, so
                            // spinner position i always names the entry at InterimTypeArray index
                            // i. Save relies on that pairing.
                            InterimTypeArray_Name.add(c.getString("Name"));
                            InterimTypeArray.add(map);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("Error", e.toString());
                }
                try {
                    List nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(OB.SetData("ListName", "InterimPurpose"));
                    String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED",
                            nameValuePairs.toString(), "storeGetData");
                    Log.e("InterimPurpose Result", "InterimPurpose" + " -" + Result);
                    JSONObject objcount = new JSONObject(Result);
                    if (objcount.has("ECOUNT")) {
                        JSONArray InterimStageJArray = objcount.getJSONArray("ECOUNT");
                        for (int i = 0; i < InterimStageJArray.length(); i++) {
                            JSONObject c = InterimStageJArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(Key_Id, c.getString("Id"));
                            map.put(Key_Name, c.getString("Name"));
                            InterimPurposeArray_Name.add(c.getString("Name"));
                            InterimPurposeArray.add(map);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("Error", e.toString());
                }
                return null;
            }


            @Override
            protected void onPostExecute(Void result) {
                ArrayAdapter<String> adp1 = new ArrayAdapter<String>(Search.this, R.layout.spinner_text,
                        InterimTypeArray_Name);
                adp1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnStage.setAdapter(adp1);
                ArrayAdapter<String> adp2 = new ArrayAdapter<String>(Search.this, R.layout.spinner_text,
                        InterimPurposeArray_Name);
                adp2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnInterimPurpose.setAdapter(adp2);
                // Preselect the stored stage and purpose when editing
                if (!isAdd) {
                    for (int i = 0; i < InterimTypeArray.size(); i++) {
                        HashMap<String, String> InterimTypeAt = InterimTypeArray.get(i);
                        // When no stored id matches, the spinner stays at position 0, and a later
                        // Save sends that first entry's id.
                        if (mStageId.equals(InterimTypeAt.get(Key_Id))) {
                            mStageId = InterimTypeAt.get(Key_Id);
                            mStageName = InterimTypeAt.get(Key_Name);
                            spnStage.setSelection(i);
                            break;
                        }
                    }
                    for (int i = 0; i < InterimPurposeArray.size(); i++) {
                        HashMap<String, String> InterimPurpose = InterimPurposeArray.get(i);
                        if (mPurposeId.equals(InterimPurpose.get(Key_Id))) {
                            mPurposeId = InterimPurpose.get(Key_Id);
                            spnInterimPurpose.setSelection(i);
                            break;
                        }
                    }
                }
            }
        }

        private class SaveAsynTask extends AsyncTask<Void, Void, Void> {
            ProgressDialog proggressDialog;
            String Result = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                proggressDialog = new ProgressDialog(Search.this);
                proggressDialog.setMessage("Please Wait...");
                proggressDialog.setCanceledOnTouchOutside(false);
                proggressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... arg0) {
                List nameValuePairs = new ArrayList<>();
                nameValuePairs.add(OB.SetData("Id", mId));
                nameValuePairs.add(OB.SetData("IDate", mInterimDate));
                nameValuePairs.add(OB.SetData("INo", mInterimNumber));
                nameValuePairs.add(OB.SetData("IStageId", mStageId));
                nameValuePairs.add(OB.SetData("FileId", FileID));
                nameValuePairs.add(OB.SetData("UniqGuid", UniqGuid));
                nameValuePairs.add(OB.SetData("_Year", mYear));
                nameValuePairs.add(OB.SetData("DisposedDate", mDisposedDate));
                nameValuePairs.add(OB.SetData("InterimPurposeId", mPurposeId));
                Log.e("Interim Para", "-" + nameValuePairs.toString());
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED",
                        nameValuePairs.toString(), "storeA_SaveInterimMst");
                Log.e("SaveResult", "-" + Result);


                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (proggressDialog != null) {
                    if (proggressDialog.isShowing()) {
                        proggressDialog.dismiss();
                    }
                }
                // Only "success" counts here, unlike the remark save. Any other reply leaves the
                // dialog open and shows nothing.
                if (Result.toLowerCase().contains("success")) {
                    if (isAdd) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Successfully Added", 1);
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "Successfully Edited", 1);
                    }
                    dismiss();
                }
            }
        }
    }
    /**
     * Read-only view of the client fields held by the activity. They are shown as they stand when
     * the dialog is created.
     */
    public class ClientDetailsDialog extends Dialog implements View.OnClickListener {
        public Activity c;
        TextView txtCName, txtCAddress, txtCMobile, txtCMobile2, txtCEMail, txtRemarks;

        public ClientDetailsDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.client_details_tab);
            txtCName = (TextView) findViewById(R.id.txtCName);
            txtCAddress = (TextView) findViewById(R.id.txtCAddress);
            txtCMobile = (TextView) findViewById(R.id.txtCMobile);
            txtCMobile2 = (TextView) findViewById(R.id.txtCMobile2);
            txtCEMail = (TextView) findViewById(R.id.txtCEMail);
            TextView txtmFileNo = (TextView) findViewById(R.id.txtmFileNo);
            txtmFileNo.setText("FileNo: " + mFileNo + "   CaseNo: " + mCaseNo + "   Year: "+sYear2);
            txtCName.setText(sCName);
            txtCAddress.setText(sCAddress);
            txtCMobile.setText(sCMobile);
            txtCMobile2.setText(sCMobile2);
            txtCEMail.setText(sCEMail);
        }

        @Override
        public void onClick(View view) {

        }
    }
}
