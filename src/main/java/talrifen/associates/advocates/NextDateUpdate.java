/*
 * Lets a user look up a case file by a two-part file number, view and change its next date and
 * stage, and save the change, optionally followed by an SMS request. On creation, DataAsynTask
 * loads the stage list into the spinner, starting from two fixed entries. The search and save
 * buttons then run SearchAsyncTask and SaveAsynTask; search is gated by the screen permission's
 * IsView flag and both save buttons by IsEdit. The click handlers fill the shared fields sFileNo,
 * sDate, sTransaction and isSMS before a task starts, and the tasks read them. StageArray and
 * Stage_Name_Array are parallel lists whose positions match the spinner's. A task object is
 * rebuilt before each run and cancelled in onDestroy.
 */
package talrifen.associates.advocates;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.utils.ConvertDate;
import com.utils.GetDataFromSVC;
import com.utils.GetDataFromUrl;
import com.utils.MySession;
import com.utils.OB;
import com.utils.ToastMsg;
import com.utils.URLString;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NextDateUpdate extends AppCompatActivity {
    RelativeLayout layDate;
    Spinner spnStage;
    TextView txtDate;
    LinearLayout laySearch, laySave, laySaveSMS;
    EditText edTransaction, edFileNo1, edFileNo2;
    /**
     * Permission flags for this screen, read once in onCreate. IsView gates the search button and
     * IsEdit gates both save buttons.
     */
    Permission p_filenextdateupdate;
    ImageView imgAdd;
    DataAsynTask dataAsynTask;
    SaveAsynTask saveAsynTask;
    SearchAsyncTask searchAsyncTask;
    Data2AsynTask data2AsynTask;
    /**
     * sDate holds the date sent to the server in the ConvertDate YMD form, while txtDate shows the
     * DMY form. sFileNo is the joined file number and sTransaction the text sent with a save.
     * Click handlers set these before a task starts, and the tasks read them on their background
     * threads.
     */
    String sDate = "", sFileNo = "", sTransaction = "";
    /**
     * Stage entries with Id and Name keys, kept in step with Stage_Name_Array so that spinner
     * position m refers to StageArray.get(m). DataAsynTask replaces both lists.
     */
    ArrayList<HashMap<String, String>> StageArray = new ArrayList<HashMap<String, String>>();
    public static final String Key_Id = "Id";
    public static final String Key_Name = "Name";
    ArrayList<String> Stage_Name_Array = new ArrayList<String>();
    /**
     * Set by the two save buttons. SaveAsynTask sends the SMS request only when this is true and
     * the update returned a ClientId.
     */
    boolean isSMS = false;

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so it also runs again when the user comes back to this screen.
        MenuData.GetMenu(NextDateUpdate.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.next_date_update);
        p_filenextdateupdate = Permission.check(getApplicationContext(), Permission.p_filenextdateupdate);
        imgAdd = findViewById(R.id.imgAdd);
        edFileNo1 = findViewById(R.id.edFileNo1);
        edFileNo2 = findViewById(R.id.edFileNo2);
        edTransaction = findViewById(R.id.edTransaction);
        layDate = findViewById(R.id.layDate);
        laySave = findViewById(R.id.laySave);
        laySaveSMS = findViewById(R.id.laySaveSMS);
        laySearch = findViewById(R.id.laySearch);
        txtDate = findViewById(R.id.txtDate);
        spnStage = findViewById(R.id.spnStage);
        // Every task field gets an instance here so that onDestroy can call isCancelled on each,
        // even if that task never ran.
        dataAsynTask = new DataAsynTask();
        data2AsynTask = new Data2AsynTask();
        saveAsynTask = new SaveAsynTask();
        searchAsyncTask = new SearchAsyncTask();
        TempData.Activity_Array.add(NextDateUpdate.this);
        // The date defaults to today: shown in DMY form and kept in YMD form for the server.
        txtDate.setText(ConvertDate.getDateToDMY(new Date()));
        sDate = ConvertDate.getDateToYMD(new Date());

        layDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDatePicker(txtDate);
            }
        });

        edFileNo1.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Focus moves to the second part as soon as the first part has any character. This
                // fires after every edit while the field is non-empty.
                if (edFileNo1.getText().toString().length() >= 1) {
                    edFileNo2.requestFocus();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        laySearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (p_filenextdateupdate.IsView) {
                    // The parts are first joined without a separator only to test that at least
                    // one is filled. The value sent is then rebuilt with a hyphen: "12" and "2023"
                    // give "12-2023", and "12" with an empty second part gives "12-".
                    sFileNo = edFileNo1.getText().toString() + edFileNo2.getText().toString();
                    if (!sFileNo.equals("")) {
                        sFileNo = edFileNo1.getText().toString() + "-" + edFileNo2.getText().toString();
                        callSearch();
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Enter File No.", 1);
                    }
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "You have no rights for view next date", 1);
                }
            }
        });

        laySave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (p_filenextdateupdate.IsEdit) {
                    // Same file-number check as search, and the stage list must also be non-empty,
                    // because SaveAsynTask indexes StageArray by the selected spinner position.
                    isSMS = false;
                    sFileNo = edFileNo1.getText().toString() + edFileNo2.getText().toString();
                    sTransaction = edTransaction.getText().toString();
                    if (!sFileNo.equals("")) {
                        sFileNo = edFileNo1.getText().toString() + "-" + edFileNo2.getText().toString();
                        if (StageArray.size() != 0) {
                            callSave();
                        } else {
                            ToastMsg.mToastMsg(getApplicationContext(), "!Oops no stage type available.", 1);
                        }
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Enter File No.", 1);
                    }
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "You have no rights for update next date", 1);
                }
            }
        });

        laySaveSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (p_filenextdateupdate.IsEdit) {
                    // Identical to the plain save except that isSMS is true, which asks
                    // SaveAsynTask to send the SMS request after a successful update.
                    isSMS = true;
                    sFileNo = edFileNo1.getText().toString() + edFileNo2.getText().toString();
                    sTransaction = edTransaction.getText().toString();
                    if (!sFileNo.equals("")) {
                        sFileNo = edFileNo1.getText().toString() + "-" + edFileNo2.getText().toString();
                        if (StageArray.size() != 0) {
                            callSave();
                        } else {
                            ToastMsg.mToastMsg(getApplicationContext(), "!Oops no stage type available.", 1);
                        }
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Enter File No.", 1);
                    }
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "You have no rights for update next date", 1);
                }
            }
        });

        // execute() runs DataAsynTask's onPreExecute synchronously on this thread, so the two
        // fixed stages exist before any click can be handled.
        callData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) also interrupts a running background call. A cancelled task skips
        // onPostExecute, which is where each task dismisses its dialog, so the dialogs are closed
        // here afterwards.
        if (!dataAsynTask.isCancelled()) {
            dataAsynTask.cancel(true);
        }
        if (!data2AsynTask.isCancelled()) {
            data2AsynTask.cancel(true);
        }
        if (!saveAsynTask.isCancelled()) {
            saveAsynTask.cancel(true);
        }
        if (!searchAsyncTask.isCancelled()) {
            searchAsyncTask.cancel(true);
        }
        // Data2AsynTask has no progress dialog, so only three are closed.
        closeProgress(dataAsynTask.proggressDialog);
        closeProgress(saveAsynTask.proggressDialog);
        closeProgress(searchAsyncTask.proggressDialog);
    }

    private void closeProgress(ProgressDialog dialog) {
        // Handles a dialog that was never created because its task never ran, and catches errors
        // thrown when dismissing after the window is gone.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An AsyncTask instance can execute only once, so each call cancels the previous search and
     * starts a fresh instance.
     */
    public void callSearch() {
        if (!searchAsyncTask.isCancelled()) {
            searchAsyncTask.cancel(true);
        }
        searchAsyncTask = new SearchAsyncTask();
        searchAsyncTask.execute();
    }

    /**
     * Same replace-and-run pattern as callSearch, applied to loading the stage list.
     */
    public void callData() {
        if (!dataAsynTask.isCancelled()) {
            dataAsynTask.cancel(true);
        }
        dataAsynTask = new DataAsynTask();
        dataAsynTask.execute();
    }

    /**
     * Same replace-and-run pattern. The SMS choice travels through isSMS, not through the task.
     */
    public void callSave() {
        if (!saveAsynTask.isCancelled()) {
            saveAsynTask.cancel(true);
        }
        saveAsynTask = new SaveAsynTask();
        saveAsynTask.execute();
    }

    /**
     * Shows a DatePicker inside an AlertDialog. Only Ok updates the given TextView and sDate;
     * dismissing the dialog leaves both unchanged.
     */
    public void myDatePicker(final TextView txt) {
        AlertDialog.Builder builder = new AlertDialog.Builder(NextDateUpdate.this);
        final DatePicker datePicker = new DatePicker(NextDateUpdate.this);
        builder.setTitle("Set Date");
        builder.setView(datePicker);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int year = datePicker.getYear();
                // DatePicker months are zero-based, hence month + 1. Picking 5 March 2024 gives
                // month 2 and the string "5-3-2024", which ConvertDate parses back into a Date
                // before formatting it for display and for sDate.
                int month = datePicker.getMonth();
                Date d = ConvertDate.getDateFromDMY(datePicker.getDayOfMonth() + "-" + (month + 1) + "-" + year);
                txt.setText(ConvertDate.getDateToDMY(d));
                sDate = ConvertDate.getDateToYMD(d);
            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // Back navigation happens only when MenuData.isBack() allows it; otherwise the press is
        // ignored.
        if (MenuData.isBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Loads the stage list: two fixed entries first, then whatever the storeA_GetStageList call
     * returns, and finally binds the names to spnStage.
     */
    private class DataAsynTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            proggressDialog = new ProgressDialog(NextDateUpdate.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();
            // Both lists are replaced and seeded on the UI thread, so index 0 is Id 0 "None" and
            // index 1 is Id -1 "Disposed". Server stages start at index 2, and resetting the
            // spinner to 0 selects None.
            Stage_Name_Array = new ArrayList<String>();
            StageArray = new ArrayList<HashMap<String, String>>();
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(Key_Id, "0");
                map.put(Key_Name, "None");
                Stage_Name_Array.add("None");
                StageArray.add(map);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                HashMap<String, String> map1 = new HashMap<String, String>();
                map1.put(Key_Id, "-1");
                map1.put(Key_Name, "Disposed");
                Stage_Name_Array.add("Disposed");
                StageArray.add(map1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The reply is expected as a JSON object with an ECOUNT array of Id/Name rows.
                // Without that key, or on a JSON error, only the two fixed entries remain.
                String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", "", "storeA_GetStageList");
                Log.e("User Result", "-" + Result);
                try {
                    JSONObject jObj = new JSONObject(Result);
                    if (jObj.has("ECOUNT")) {
                        JSONArray jar = jObj.getJSONArray("ECOUNT");
                        for (int m = 0; m < jar.length(); m++) {
                            JSONObject job = jar.getJSONObject(m);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(Key_Id, job.getString("Id"));
                            map.put(Key_Name, job.getString("Name"));
                            Stage_Name_Array.add(job.getString("Name"));
                            StageArray.add(map);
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
            try {
                // The adapter wraps Stage_Name_Array, so spinner positions line up with StageArray
                // indexes.
                ArrayAdapter<String> stageAdapter = new ArrayAdapter<String>(NextDateUpdate.this, R.layout.spinner_text, Stage_Name_Array);
                stageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnStage.setAdapter(stageAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the stored next date and stage for sFileNo and shows them. The date on screen
     * changes only when a NextDate comes back.
     */
    private class SearchAsyncTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;
        String searchNextDate = "", searchStageId = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            proggressDialog = new ProgressDialog(NextDateUpdate.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                List NameValue = new ArrayList();
                NameValue.add(OB.SetData("FileNo", sFileNo));
                String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", NameValue.toString(), "storeA_GetNextDate");
                Log.e("Search Result", "-" + Result);
                try {
                    JSONObject jObj = new JSONObject(Result);
                    if (jObj.has("ECOUNT")) {
                        JSONArray jar = jObj.getJSONArray("ECOUNT");
                        // If several rows come back, the last row's values win because each
                        // iteration overwrites both fields.
                        for (int m = 0; m < jar.length(); m++) {
                            JSONObject job = jar.getJSONObject(m);
                            searchNextDate = job.getString("NextDate");
                            searchStageId = job.getString("StageId");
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
            // An empty NextDate is treated as file not found. Otherwise sDate takes the server
            // value as is, txtDate shows it converted by yyTOdd2, and a StageId matching no entry
            // leaves the spinner where it was.
            if (!searchNextDate.equals("")) {
                sDate = searchNextDate;
                txtDate.setText(ConvertDate.yyTOdd2(sDate));
                for (int m = 0; m < StageArray.size(); m++) {
                    if (searchStageId.equals(StageArray.get(m).get(Key_Id))) {
                        spnStage.setSelection(m, true);
                        break;
                    }
                }
            } else {
                ToastMsg.mToastMsg(getApplicationContext(), "No file found please try different file number.", 1);
            }
        }
    }

    /**
     * Sends the update for sFileNo with sDate, sTransaction and the selected stage Id, and treats
     * a non-empty ClientId in the reply as success.
     */
    private class SaveAsynTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;
        String id = "", Result = "", sClientId = "", sPreviousDate = "", sFileId = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            proggressDialog = new ProgressDialog(NextDateUpdate.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();
            // The selected stage Id is captured on the UI thread before the background call
            // starts.
            id = StageArray.get(spnStage.getSelectedItemPosition()).get(Key_Id);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                List NameValue = new ArrayList();
                NameValue.add(OB.SetData("FileNo", sFileNo));
                NameValue.add(OB.SetData("NextDate", sDate));
                NameValue.add(OB.SetData("Transactiontext", sTransaction));
                NameValue.add(OB.SetData("StageId", id));
                Log.e("Update Para", "-" + NameValue.toString());
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", NameValue.toString(), "storeA_UpdateNextDate");
                Log.e("Update Result", "-" + Result);
                try {
                    JSONObject jObj = new JSONObject(Result);
                    if (jObj.has("ECOUNT")) {
                        JSONArray jar = jObj.getJSONArray("ECOUNT");
                        for (int m = 0; m < jar.length(); m++) {
                            JSONObject job = jar.getJSONObject(m);
                            sClientId = job.getString("ClientId");
                            sPreviousDate = job.getString("PreviousDate");
                            sFileId = job.getString("FileId");
                        }
                    }
                } catch (JSONException e) {
                    Log.e("Error", e.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The SMS request goes out only after a successful update and only for the SMS button.
            // It uses the session's CompanyUrl and Uid plus the FileId and PreviousDate from the
            // update reply, and its result is only logged.
            if(!sClientId.equals("")) {
                if (isSMS) {
                    String sResult = GetDataFromUrl.GetData(URLString.NextDateSMS(MySession.getLogin(getApplicationContext(), "CompanyUrl"),
                            MySession.getLogin(getApplicationContext(), "Uid"),
                            sFileId, sDate, sPreviousDate, sTransaction));
                    Log.e("SMS", "-" + sResult);
                }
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
            // On success the inputs are cleared and the stage returns to index 0. sDate and
            // txtDate keep the last chosen date for the next entry.
            if (!sClientId.equals("")) {
                edFileNo1.setText("");
                edFileNo2.setText("");
                edTransaction.setText("");
                spnStage.setSelection(0, true);
                ToastMsg.mToastMsg(getApplicationContext(), "Successfully Updated", 1);
            } else {
                ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", 1);
            }
        }
    }

    /**
     * Looks up the stage Id for sFileNo through storeA_GetStageId and selects the matching spinner
     * entry, without a progress dialog. The spinner stays unchanged when no entry matches.
     */
    private class Data2AsynTask extends AsyncTask<Void, Void, Void> {
        String id = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                List NameValue = new ArrayList();
                NameValue.add(OB.SetData("FileNo", sFileNo));
                Log.e("File Result", "-" + NameValue.toString());
                String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", NameValue.toString(), "storeA_GetStageId");
                Log.e("File Result", "-" + Result);
                try {
                    JSONObject jObj = new JSONObject(Result);
                    if (jObj.has("ECOUNT")) {
                        JSONArray jar = jObj.getJSONArray("ECOUNT");
                        for (int m = 0; m < jar.length(); m++) {
                            JSONObject job = jar.getJSONObject(m);
                            // When more than one row is returned, the last row's Id wins.
                            id = job.getString("Id");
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
                for (int m = 0; m < StageArray.size(); m++) {
                    if (id.equals(StageArray.get(m).get(Key_Id))) {
                        spnStage.setSelection(m, true);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
