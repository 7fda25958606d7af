package talrifen.associates.advocates;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.utils.GetDataFromSVC;
import com.utils.GetDetails;
import com.utils.MySession;
import com.utils.OB;
import com.utils.ToastMsg;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the case detail fields that the nested dialogs read when they are created, so those fields
 * must be filled before any dialog is shown.
 */
public class Search extends AppCompatActivity implements View.OnClickListener {

    CaseDetailsAsynTask caseDetailsAsynTask;
    Permission p_casemaindetails;
    String sCaseType2;
    String sCourt2;
    String sCourtComplex2;
    String sCourtComplexID2;
    String sDistrict2;
    String sNumber;
    String sNumber2;
    String sRemarks2;
    String sYear2;
    TextView txtCaseType;
    TextView txtCourt;
    TextView txtCourtComplex;
    TextView txtYear;
    String FileID = "";
    /**
     * Court list used by the edit dialog for both its court picker and its court name lookup. It
     * is read, not loaded, by that dialog.
     */
    ArrayList<HashMap<String, String>> CourtArrayList = new ArrayList<>();
    String mFileNo = "";
    String mCaseNo = "";
    String mCaseTypeID = "";
    String mCourtID = "";
    String s = "";

    /**
     * Read-only view of the case remarks in sRemarks2, with an optional path into
     * EditRemarkDialog.
     */
    public class RemarkDialog extends Dialog implements android.view.View.OnClickListener {

        public Activity c;
        TextView txtRemarks;
        ImageView imgEditRemark;

        public RemarkDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            this.c = a;

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.remark_details_tab);
            txtRemarks = findViewById(R.id.txtRemarks);
            imgEditRemark = findViewById(R.id.imgEditRemark);
            txtRemarks.setText(sRemarks2);
            // The edit icon is shown only when p_casemaindetails allows editing, which must
            // already be set when the dialog is created.
            if (p_casemaindetails.IsEdit)
                imgEditRemark.setVisibility(View.VISIBLE);
            else
                imgEditRemark.setVisibility(View.GONE);
            imgEditRemark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The view dialog is closed before the edit dialog opens, so only one of them
                    // is on screen.
                    dismiss();
                    EditRemarkDialog dialog = new EditRemarkDialog(Search.this, sRemarks2);
                    dialog.show();
                }
            });

        }

        @Override
        public void onClick(View v) {

        }


    }

    /**
     * Read-only view of the matter fields held by the activity, with an optional path into
     * EditMatterDialog.
     */
    public class MatterDetailsDialog extends Dialog implements android.view.View.OnClickListener {

        public Activity c;
        TextView txtNumber, txtYear, txtCourt, txtCourtComplex2, txtDistrict, txtCaseType;
        ImageView imgEditMatter;

        public MatterDetailsDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            this.c = a;

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.matter_details_tab);
            txtNumber = findViewById(R.id.txtNumber);
            txtYear = findViewById(R.id.txtYear);
            txtCourt = findViewById(R.id.txtCourt);
            txtCourtComplex2 = findViewById(R.id.txtCourtComplex);
            txtDistrict = findViewById(R.id.txtDistrict);
            txtCaseType = findViewById(R.id.txtCaseType);
            imgEditMatter = findViewById(R.id.imgEditMatter);
            TextView txtMatterTitle = findViewById(R.id.txtmFileNo);
            // Title built from the file and case numbers plus the year. Any of these that is still
            // empty shows as blank after its label.
            String mTitle = "FileNo: " + mFileNo + "   CaseNo: " + mCaseNo + "   Year: " + sYear2;
            txtMatterTitle.setText(mTitle);
            txtNumber.setText(sNumber2);
            txtYear.setText(sYear2);
            txtCourt.setText(sCourt2);
            txtCourtComplex2.setText(sCourtComplex2);
            txtDistrict.setText(sDistrict2);
            txtCaseType.setText(sCaseType2);
            if (p_casemaindetails.IsEdit)
                imgEditMatter.setVisibility(View.VISIBLE);
            else
                imgEditMatter.setVisibility(View.GONE);
            imgEditMatter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    // Passes the district as a name and the court complex as an id.
                    // EditMatterDialog resolves the district id itself.
                    new EditMatterDialog(Search.this, sYear2, sNumber2, mCourtID, mCaseTypeID, sDistrict2, sCourtComplexID2).show();
                }
            });
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Full-screen editor for a matter. Court, year and district are chosen from lists, and case
     * type and court complex from spinners. A save reloads the case details.
     */
    public class EditMatterDialog extends Dialog {

        public Activity c;
        TextView txtDTitle;
        TextInputEditText edYear, edCourt, edNumber, edDistrict;
        Spinner spnCaseType, spnCourtComplex;

        String sNumber = "", yearId = "", yearName = "", districtId = "", districtName = "";
        String courtId = "", courtName = "", caseTypeId = "", caseTypeName = "";
        String mCourtComplexId = "";
        LinearLayout laySave, layCancel;

        ArrayList<HashMap<String, String>> CaseTypeArray = new ArrayList<>();
        ArrayList<HashMap<String, String>> CourtComplexArray = new ArrayList<>();
        ArrayList<HashMap<String, String>> DistrictArray = new ArrayList<>();
        ArrayList<HashMap<String, String>> YearArray = new ArrayList<>();
        ArrayList<String> CaseTypeArrayName = new ArrayList<>();
        ArrayList<String> CourtComplexArrayName = new ArrayList<>();

        /**
         * The year and district arrive as display names, not ids. yearId and districtId stay empty
         * until CaseTypeAsynTask finds a matching name in its lists. If no name matches, the user
         * must pick one before saving.
         */
        public EditMatterDialog(Activity a, String year, String number, String CourtID, String caseTypeID, String district, String ccId) {
            super(a, R.style.MYDIALOG);
            this.c = a;
            // The window is sized to fill the screen before onCreate.
            // setCanceledOnTouchOutside(false) keeps a tap outside from discarding unsaved edits.
            this.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            setCanceledOnTouchOutside(false);
            this.yearName = year;
            this.sNumber = number;
            this.courtId = CourtID;
            this.caseTypeId = caseTypeID;
            this.districtName = district;
            this.mCourtComplexId = ccId;
        }


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.edit_matter_dialog);

            txtDTitle = findViewById(R.id.txtDTitle);
            edYear = findViewById(R.id.edYear);
            edCourt = findViewById(R.id.edCourt);
            edNumber = findViewById(R.id.edNumber);
            spnCaseType = findViewById(R.id.spnCaseType);
            spnCourtComplex = findViewById(R.id.spnCourtComplex);
            edDistrict = findViewById(R.id.edDistrict);
            laySave = findViewById(R.id.laySave);
            layCancel = findViewById(R.id.layCancel);

            edCourt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new DynamicListDialog(Search.this, "Court", CourtArrayList, "Name", "", new DynamicListDialog.onSelectListener() {
                        @Override
                        public void onSelect(HashMap<String, String> hashMap) {
                            // Picking a court reloads its case types. The earlier caseTypeId is
                            // kept and is reselected only if the new list still contains it.
                            courtId = hashMap.get("Id");
                            courtName = hashMap.get("Name");
                            edCourt.setText(courtName);
                            new CaseTypeAsynTask().execute();
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show();
                }
            });
            edYear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new DynamicListDialog(Search.this, "Year", YearArray, "Name", "", new DynamicListDialog.onSelectListener() {
                        @Override
                        public void onSelect(HashMap<String, String> hashMap) {
                            yearId = hashMap.get("Id");
                            yearName = hashMap.get("Name");
                            edYear.setText(yearName);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show();
                }
            });
            edDistrict.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new DynamicListDialog(Search.this, "District", DistrictArray, "Name", "", new DynamicListDialog.onSelectListener() {
                        @Override
                        public void onSelect(HashMap<String, String> hashMap) {
                            districtId = hashMap.get("Id");
                            districtName = hashMap.get("Name");
                            edDistrict.setText(districtName);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show();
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
                    sNumber = edNumber.getText().toString();
                    // The spinner position indexes CaseTypeArray directly. This holds because the
                    // name list is rebuilt in the same loop and order as CaseTypeArray. While
                    // CaseTypeArray is empty, only the placeholder is showing and the passed-in
                    // caseTypeId is kept.
                    if (CaseTypeArray.size() > 0)
                        caseTypeId = CaseTypeArray.get(spnCaseType.getSelectedItemPosition()).get("Id");

                    if (CourtComplexArray.size() > 0)
                        mCourtComplexId = CourtComplexArray.get(spnCourtComplex.getSelectedItemPosition()).get("Id");

                    // Checks run in this order and stop at the first missing field, so only one
                    // message is shown per tap. The case type is checked for null because the map
                    // lookup may return it.
                    if (courtId.equals("")) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Select Court.", 1);
                    } else if (caseTypeId == null || caseTypeId.equals("")) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Select Case Type.", 1);
                    } else if (yearId.equals("")) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Select Year.", 1);
                    } else if (sNumber.equals("")) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Enter Number.", 1);
                    } else if (districtId.equals("")) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Select District.", 1);
                    } else
                        new SaveAsynTask().execute();
                }
            });

            edNumber.setText(this.sNumber);
            // Placeholder shown until CaseTypeAsynTask replaces the list. CaseTypeArray stays
            // empty meanwhile, so saving does not read a spinner position from it.
            CaseTypeArrayName.add("Select Case Type");

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(Search.this, R.layout.spinner_text, CaseTypeArrayName);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnCaseType.setAdapter(adapter);
            boolean temp = true;
            // This loop only looks up the court name for the passed-in courtId. CaseTypeAsynTask
            // is started exactly once whether or not a match is found, and it also loads the
            // district and year lists.
            for (int i = 0; i < CourtArrayList.size(); i++) {
                if (courtId.equals(CourtArrayList.get(i).get("Id"))) {
                    courtId = CourtArrayList.get(i).get("Id");
                    courtName = CourtArrayList.get(i).get("Name");
                    edCourt.setText(courtName);
                    temp = false;
                    new CaseTypeAsynTask().execute();
                    break;
                }
            }
            if (temp) {
                new CaseTypeAsynTask().execute();
            }
        }

        /**
         * Sends the edited matter for FileID and, on success, closes the dialog and reloads the
         * case details.
         */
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
            protected Void doInBackground(Void... params) {
                // Sends the ids resolved in the dialog, not the display names. yearId and
                // districtId are non-empty here because saving checks them first.
                List<String> para = new ArrayList<String>();
                para.add(OB.SetData("Id ", FileID));
                para.add(OB.SetData("Type", "matter"));
                para.add(OB.SetData("SystemId", "Android_" + GetDetails.getAndroidId(getApplicationContext())));
                para.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), "Uid")));
                para.add(OB.SetData("Year", yearId));
                para.add(OB.SetData("Number", sNumber));
                para.add(OB.SetData("CaseTypeId", caseTypeId));
                para.add(OB.SetData("CourtId", courtId));
                para.add(OB.SetData("DistricId", districtId));
                para.add(OB.SetData("CourtComplexId", mCourtComplexId));

                Log.e("Matter Para", " " + para.toString());
                Result = GetDataFromSVC.GetData(getApplicationContext(),
                        "ED", para.toString(), "storeA_UpdateFileDetails");
                Log.e("Matter Result", " " + Result);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The progress dialog is dismissed inside a try, so a failure here does not stop
                // the result handling below.
                try {
                    if (proggressDialog != null) {
                        if (proggressDialog.isShowing())
                            proggressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The save counts as done when the lower-cased reply contains "success" or
                // "fileno". Any other reply leaves the dialog open and shows no message.
                if (Result.toLowerCase().contains("success") || Result.toLowerCase().contains("fileno")) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully edited", 1);
                    dismiss();
                    // Assumes caseDetailsAsynTask was already assigned. An AsyncTask instance runs
                    // only once, so the details are reloaded with a fresh task after any running
                    // one is cancelled.
                    if (!caseDetailsAsynTask.isCancelled())
                        caseDetailsAsynTask.cancel(true);
                    caseDetailsAsynTask = new CaseDetailsAsynTask();
                    caseDetailsAsynTask.execute();
                }
            }
        }

        // Loads the case types and court complexes for the selected court, and the district
        // and year lists when not yet loaded, then fills the dialog's fields and spinners.
        private class CaseTypeAsynTask extends AsyncTask<Void, Void, Void> {
            ProgressDialog proggressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                proggressDialog = new ProgressDialog(Search.this);
                proggressDialog.setMessage("Please Wait...");
                proggressDialog.setCanceledOnTouchOutside(false);
                proggressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Case types depend on the court, so nothing is fetched without one. The lists
                // then stay empty and the spinner keeps its placeholder.
                if (!courtId.equals("")) {
                    String Result = "";
                    // New list objects are built here on the background thread. onPostExecute then
                    // wraps them in a new adapter, because the adapter set in onCreate still
                    // refers to the old placeholder list.
                    CaseTypeArray = new ArrayList<>();
                    CaseTypeArrayName = new ArrayList<>();
                    try {
                        List<String> para = new ArrayList<>();
                        para.add(OB.SetData("CourtId", courtId));

                        Result = GetDataFromSVC.GetData(getApplicationContext(),
                                "ED", para.toString(), "storeA_GetCaseType");
                        Log.e("CaseType Result", " " + Result);
                        CaseTypeArray = GetJsonData.getData(Result, "ECOUNT");
                        for (int i = 0; i < CaseTypeArray.size(); i++) {
                            CaseTypeArrayName.add(CaseTypeArray.get(i).get("Name"));

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Court complexes are fetched only when the dialog was opened with a court complex
                // id, and they are queried by court id. Otherwise the spinner never gets an
                // adapter and saving sends mCourtComplexId unchanged.
                if (!mCourtComplexId.equals("")) {
                    String Result = "";
                    CourtComplexArray = new ArrayList<>();
                    CourtComplexArrayName = new ArrayList<>();
                    try {
                        List<String> para = new ArrayList<String>();
                        para.add(OB.SetData("CourtId", courtId));

                        Result = GetDataFromSVC.GetData(getApplicationContext(),
                                "ED", para.toString(), "storeA_GetCourtComplex");
                        Log.e("CourtComplex Result", " " + Result);
                        ArrayList<HashMap<String, String>> array = new ArrayList<>();
                        array = GetJsonData.getData(Result, "ECOUNT");
                        for (int i = 0; i < array.size(); i++) {
                            CourtComplexArray.add(array.get(i));
                            CourtComplexArrayName.add(array.get(i).get("Name"));

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // District and year lists are fetched once per dialog. If a fetch fails or returns
                // nothing, the size stays 0 and the next run of this task tries again.
                if (DistrictArray.size() == 0) {
                    String Result = "";
                    try {
                        List<String> para = new ArrayList<>();
                        para.add(OB.SetData("ListName", "district"));

                        Result = GetDataFromSVC.GetData(getApplicationContext(),
                                "ED", para.toString(), "storeGetData");
                        DistrictArray = GetJsonData.getData(Result, "ECOUNT");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (YearArray.size() == 0) {
                    String Result = "";
                    try {
                        Result = GetDataFromSVC.GetData(getApplicationContext(),
                                "ED", "", "storeA_GetYearList");
                        Log.e("Year Result", "-" + Result);
                        YearArray = GetJsonData.getData(Result, "ECOUNT");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Same guarded dismiss as in SaveAsynTask, so the fields below are still filled if
                // dismissing fails.
                try {
                    if (proggressDialog != null) {
                        if (proggressDialog.isShowing())
                            proggressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Matching is by name and happens only while no year has been picked. A year
                // chosen from the list before this task finishes is not overwritten.
                if (yearId.equals("")) {
                    for (int i = 0; i < YearArray.size(); i++) {
                        if (yearName.equals(YearArray.get(i).get("Name"))) {
                            yearId = YearArray.get(i).get("Id");
                            yearName = YearArray.get(i).get("Name");
                            edYear.setText(yearName);
                            break;
                        }
                    }
                }
                if (districtId.equals("")) {
                    for (int i = 0; i < DistrictArray.size(); i++) {
                        if (districtName.equals(DistrictArray.get(i).get("Name"))) {
                            districtId = DistrictArray.get(i).get("Id");
                            districtName = DistrictArray.get(i).get("Name");
                            edDistrict.setText(districtName);
                            break;
                        }
                    }
                }
                // With no court selected the spinner keeps the placeholder adapter, and caseTypeId
                // is not read from the spinner.
                if (!courtId.equals("")) {
                    ArrayAdapter<String> a = new ArrayAdapter<String>(Search.this,
                            R.layout.spinner_text, CaseTypeArrayName);
                    a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spnCaseType.setAdapter(a);
                    // Preselects the current case type. If its Id is not in the new list, position
                    // 0 stays selected, and saving then takes the first case type's Id.
                    for (int i = 0; i < CaseTypeArray.size(); i++) {
                        if (caseTypeId.equals(CaseTypeArray.get(i).get("Id"))) {
                            spnCaseType.setSelection(i, true);
                            break;
                        }
                    }
                }
                if (!mCourtComplexId.equals("")) {
                    ArrayAdapter<String> a = new ArrayAdapter<String>(Search.this,
                            R.layout.spinner_text, CourtComplexArrayName);
                    a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spnCourtComplex.setAdapter(a);
                    for (int i = 0; i < CourtComplexArray.size(); i++) {
                        if (mCourtComplexId.equals(CourtComplexArray.get(i).get("Id"))) {
                            spnCourtComplex.setSelection(i, true);
                            break;
                        }
                    }
                }
            }
        }

    }
}
