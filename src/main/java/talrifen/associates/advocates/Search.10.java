package talrifen.associates.advocates;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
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

public class Search extends AppCompatActivity implements View.OnClickListener {
    ExpandableHeightListView PetitionerList;
    ExpandableHeightListView RespondentsList;
    CaseDetailsAsynTask caseDetailsAsynTask;
    FileDetailsAsynTask fileDetailsAsynTask;
    Permission p_casemaindetails;
    Permission p_petitioner;
    Permission p_respondent;
    String sBriefFor;
    String sDateOfFiling;
    String sDisposalDate;
    String sNumber;
    String sPapersReturnedDate;
    String FileID = "";
    /**
     * Row data behind PetitionerList; a clicked row is passed on by its index.
     */
    ArrayList<HashMap<String, String>> ArrayList1 = new ArrayList<>();
    /**
     * Row data behind RespondentsList; a clicked row is passed on by its index.
     */
    ArrayList<HashMap<String, String>> ArrayList2 = new ArrayList<>();
    ArrayList<HashMap<String, String>> CourtArrayList = new ArrayList<>();
    String mFileNo = "";
    String s = "";

    /**
     * Shows the file's main details and its petitioner and respondent lists. It reads sBriefFor,
     * sNumber and the date fields from Search, so those must be set before show().
     */
    public class FileDetailsDialog extends Dialog implements android.view.View.OnClickListener {

        ImageView imgPetitioner, imgRespondents, imgEditMainDetail;
        TextView txtBriefFor, txtNumber, txtDateOfFiling, txtDisposalDate, txtPapersReturnedDate;
        public Activity c;
        public static final String Key_UniqGuid = "UniqGuid";
        public static final String Key_IsOppo = "IsOppo";
        public static final String Key_Type = "Type";
        public static final String Key_Id = "Id";
        public static final String Key_PRNumber = "PRNumber";

        public static final String Key_FileId = "FileId";

        public FileDetailsDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.file_details_tab);

            imgRespondents = findViewById(R.id.imgRespondents);
            imgPetitioner = findViewById(R.id.imgPetitioner);
            imgEditMainDetail = findViewById(R.id.imgEditMainDetail);

            txtBriefFor = findViewById(R.id.txtBriefFor);
            txtNumber = findViewById(R.id.txtNumber);
            txtDateOfFiling = findViewById(R.id.txtDateOfFiling);
            txtDisposalDate = findViewById(R.id.txtDisposalDate);
            txtPapersReturnedDate = findViewById(R.id.txtPapersReturnedDate);

            // These are Search's fields, not the dialog's, so they always point at the lists of
            // the most recently created FileDetailsDialog.
            PetitionerList = findViewById(R.id.PetitionerList);
            RespondentsList = findViewById(R.id.RespondentsList);

            TextView txtmFileNo = findViewById(R.id.txtmFileNo);
            txtmFileNo.setText("FileNo: " + mFileNo);
            txtBriefFor.setText(sBriefFor);
            txtNumber.setText(sNumber);
            txtDateOfFiling.setText(ConvertDate.yyTOdd2(sDateOfFiling));
            txtDisposalDate.setText(ConvertDate.yyTOdd2(sDisposalDate));
            txtPapersReturnedDate.setText(ConvertDate.yyTOdd2(sPapersReturnedDate));

            // The edit icon appears only when IsEdit is granted for the main case details.
            if (p_casemaindetails.IsEdit) {
                imgEditMainDetail.setVisibility(View.VISIBLE);
            } else {
                imgEditMainDetail.setVisibility(View.GONE);
            }
            imgEditMainDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This dialog is closed before the edit dialog opens, so only one is on
                    // screen.
                    FileDetailsDialog.this.dismiss();
                    new EditFileMainDetailsDialog(Search.this, sBriefFor, sNumber, sDateOfFiling, sDisposalDate, sPapersReturnedDate).show();
                }
            });

            imgPetitioner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without IsAdd the tap does nothing and this dialog stays open.
                    if (p_petitioner.IsAdd) {
                        FileDetailsDialog.this.dismiss();
                        HashMap<String, String> map = new HashMap<>();
                        // In this code the add handlers pass true with an empty map, and the
                        // row-click handlers pass false with the clicked row. The third argument
                        // is true for petitioners and false for respondents.
                        EditPRNumberDialog dialog = new EditPRNumberDialog(Search.this, true, true, map);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setCancelable(true);
                        dialog.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        dialog.show();
                    }
                }
            });
            imgRespondents.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (p_respondent.IsAdd) {
                        FileDetailsDialog.this.dismiss();
                        HashMap<String, String> map = new HashMap<>();
                        EditPRNumberDialog dialog = new EditPRNumberDialog(Search.this, true, false, map);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setCancelable(true);
                        dialog.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        dialog.show();
                    }
                }
            });

            PetitionerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> av, View view, int i, long l) {
                    if (p_petitioner.IsEdit) {
                        FileDetailsDialog.this.dismiss();

                        // Row i of PetitionerList is taken as ArrayList1.get(i), so ArrayList1
                        // must stay in the same order as that list's rows.
                        EditPRNumberDialog dialog = new EditPRNumberDialog(Search.this, false, true, ArrayList1.get(i));
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setCancelable(true);
                        dialog.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        dialog.show();
                    }
                }
            });
            RespondentsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> av, View view, int i, long l) {
                    if (p_respondent.IsEdit) {
                        FileDetailsDialog.this.dismiss();

                        // Row i of RespondentsList is taken as ArrayList2.get(i), so ArrayList2
                        // must stay in the same order as that list's rows.
                        EditPRNumberDialog dialog = new EditPRNumberDialog(Search.this, false, false, ArrayList2.get(i));
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setCancelable(true);
                        dialog.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        dialog.show();
                    }
                }
            });
            // fileDetailsAsynTask must already hold a task here, since it is dereferenced before
            // being replaced. Any earlier run is cancelled so it does not deliver into this new
            // dialog.
            if (!fileDetailsAsynTask.isCancelled())
                fileDetailsAsynTask.cancel(true);
            // An AsyncTask instance can execute only once, so a new one is created for every load.
            fileDetailsAsynTask = new FileDetailsAsynTask();
            fileDetailsAsynTask.execute();
        }

        @Override
        public void onClick(View view) {
        }
    }

    /**
     * Lets the user change the court and case type of file FileID, then reloads the case details
     * after a successful save.
     */
    public class EditFileDetailsDialog extends Dialog {
        TextView txtDTitle;
        EditText edCourt;
        Spinner spnCaseType;
        LinearLayout laySave, layCancel;
        public Activity c;
        String courtId = "", courtName = "", caseTypeId = "", caseTypeName = "";
        ArrayList<HashMap<String, String>> CaseTypeArray = new ArrayList<>();
        ArrayList<String> CaseTypeArrayName = new ArrayList<>();

        public EditFileDetailsDialog(Activity a, String courtId, String caseTypeId, String listTitle) {
            super(a, R.style.MYDIALOG);
            // Full-screen layout, and an outside tap does not dismiss the dialog, so unsaved
            // choices are not lost by accident.
            getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            setCanceledOnTouchOutside(false);

            this.c = a;

            this.courtId = courtId;
            this.caseTypeId = caseTypeId;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.edit_file_details_dialog);

            txtDTitle = findViewById(R.id.txtDTitle);
            edCourt = findViewById(R.id.edCourt);
            spnCaseType = findViewById(R.id.spnCaseType);
            laySave = (LinearLayout) findViewById(R.id.laySave);
            layCancel = (LinearLayout) findViewById(R.id.layCancel);

            edCourt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DynamicListDialog dialog = new DynamicListDialog(Search.this, "Court",
                            CourtArrayList, "Name", "", new DynamicListDialog.onSelectListener() {
                        @Override
                        public void onSelect(HashMap<String, String> map) {
                            courtId = map.get("Id");
                            courtName = map.get("Name");
                            edCourt.setText(courtName);
                            // Every court pick reloads the case types, since they depend on
                            // courtId.
                            new CaseTypeAsynTask().execute();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    dialog.show();
                }
            });
            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            laySave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the spinner may still hold only the placeholder entry
                    int position = spnCaseType.getSelectedItemPosition();
                    // Once types have loaded, the placeholder is gone and position i maps straight
                    // to CaseTypeArray index i. Before that, position 0 with an empty
                    // CaseTypeArray (size 0) yields "", and the case type toast fires.
                    caseTypeId = position >= 0 && position < CaseTypeArray.size()
                            ? CaseTypeArray.get(position).get("Id") : "";
                    if (courtId.equals("")) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Select Court.", 1);
                    } else if (caseTypeId == null || caseTypeId.equals("")) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Select Case Type.", 1);
                    } else {
                        new SaveAsynTask().execute();
                    }
                }
            });
            // This placeholder is the only entry until CaseTypeAsynTask replaces the list.
            CaseTypeArrayName.add("Select Case Type");
            ArrayAdapter<String> aa = new ArrayAdapter<String>(Search.this, R.layout.spinner_text, CaseTypeArrayName);
            aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnCaseType.setAdapter(aa);
            // This preselects the court whose Id equals the courtId passed in and loads its case
            // types once. If nothing matches, the field stays empty but courtId keeps the value
            // passed in.
            for (int i = 0; i < CourtArrayList.size(); i++) {
                if (courtId.equals(CourtArrayList.get(i).get("Id"))) {
                    courtId = CourtArrayList.get(i).get("Id");
                    courtName = CourtArrayList.get(i).get("Name");
                    edCourt.setText(courtName);
                    new CaseTypeAsynTask().execute();
                    break;
                }
            }
        }

        /**
         * Loads the case types for courtId and rebuilds the spinner on the UI thread.
         */
        private class CaseTypeAsynTask extends AsyncTask<Void, Void, Void> {
            ProgressDialog proggressDialog;
            String Result = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                proggressDialog = new ProgressDialog(Search.this);
                proggressDialog.setMessage("Please Wait...");
                proggressDialog.setCanceledOnTouchOutside(false);
                proggressDialog.show();

                // Fresh lists are created before the background work starts, so a second court
                // pick does not append to the previous court's types. The spinner's current
                // adapter keeps the old list until onPostExecute swaps in a new adapter.
                CaseTypeArray = new ArrayList<>();
                CaseTypeArrayName = new ArrayList<>();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                List<Object> parameters = new ArrayList<>();
                parameters.add(OB.SetData("CourtId", courtId));
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", parameters.toString(), "storeA_GetCaseType");
                Log.e("CaseType Result", " " + Result);
                CaseTypeArray = GetJsonData.getData(Result, "ECOUNT");
                for (int i = 0; i < CaseTypeArray.size(); i++) {
                    // Names are added in the same order as CaseTypeArray, so a spinner position
                    // can be used directly as an index into CaseTypeArray.
                    CaseTypeArrayName.add(CaseTypeArray.get(i).get("Name"));
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                try {
                    // The progress dialog may already be gone if its window was closed, so
                    // dismissal is guarded and any exception is only logged.
                    if (proggressDialog != null && proggressDialog.isShowing()) {
                        proggressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ArrayAdapter<String> aa = new ArrayAdapter<String>(Search.this,
                        R.layout.spinner_text, CaseTypeArrayName);
                aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnCaseType.setAdapter(aa);
                // This reselects the case type given when the dialog was opened. If no Id matches,
                // the spinner stays on its first entry.
                for (int i = 0; i < CaseTypeArray.size(); i++) {
                    if (caseTypeId.equals(CaseTypeArray.get(i).get("Id"))) {
                        spnCaseType.setSelection(i, true);
                        break;
                    }
                }
            }
        }

        /**
         * Sends the chosen court and case type for FileID and reports the result on the UI thread.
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
            protected Void doInBackground(Void... voids) {
                List<Object> parameters = new ArrayList<>();
                parameters.add(OB.SetData("Id ", FileID));
                parameters.add(OB.SetData("Type", "main"));
                // For example, an Android id of "abc123" is sent as "Android_abc123".
                parameters.add(OB.SetData("SystemId", "Android_" + GetDetails.getAndroidId(getApplicationContext())));
                parameters.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), "Uid")));
                parameters.add(OB.SetData("CaseTypeId", caseTypeId));
                parameters.add(OB.SetData("CourtId", courtId));
                Log.e("UpdateFile Para", " " + parameters.toString());
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", parameters.toString(), "storeA_UpdateFileDetails");
                Log.e("UpdateFile Result", " " + Result);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                try {
                    if (proggressDialog != null && proggressDialog.isShowing()) {
                        proggressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Success is judged only by a case-insensitive substring of the reply, either
                // "success" or "fileno". Any other reply shows nothing and leaves the dialog open
                // for another try.
                if (Result.toLowerCase().contains("success") || Result.toLowerCase().contains("fileno")) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully edited", 1);
                    EditFileDetailsDialog.this.dismiss();
                    // caseDetailsAsynTask must already hold a task. An unfinished earlier run is
                    // cancelled before the details are reloaded with a new instance.
                    if (!caseDetailsAsynTask.isCancelled())
                        caseDetailsAsynTask.cancel(true);
                    caseDetailsAsynTask = new CaseDetailsAsynTask();
                    caseDetailsAsynTask.execute();
                }
            }
        }
    }
}
