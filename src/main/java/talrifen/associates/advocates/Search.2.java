package talrifen.associates.advocates;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import com.kbeanie.multipicker.api.FilePicker;
import com.utils.ConvertDate;
import com.utils.ExpandableHeightListView;
import com.utils.GetDataFromSVC;
import com.utils.OB;
import com.utils.ToastMsg;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search extends AppCompatActivity implements View.OnClickListener {

    ScanDocumentDialog scanDocumentDialog;
    ArrayList<HashMap<String, String>> ScanDocumentArrayList;
    ExpandableHeightListView ScanDocumentList;
    ScanDocument_List_Adapter scanDocument_List_Adapter;
    Permission p_scandocument;

        /**
         * Loads the scanned-document rows for FileID using PageName "sdoc". The rows come from the
         * ECOUNT array of the response.
         */
        private class ScanDocumentAsynTask extends AsyncTask<Void, Void, Void> {
        String Result = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new list is assigned on the UI thread before the background call. The adapter is
            // built only in onPostExecute, from the list the background step produced.
            ScanDocumentArrayList = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {

            List pair = new ArrayList<>();
            pair.add(OB.SetData("PageName", "sdoc"));
            pair.add(OB.SetData("FileId", FileID));
            // The request body is pair.toString(), so the payload depends on the order of the
            // entries added above.
            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", pair.toString(), "storeGetListItem");
            ScanDocumentArrayList = GetJsonData.getData(Result, "ECOUNT");
            Log.e("File Result", " " + Result);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            scanDocument_List_Adapter = new ScanDocument_List_Adapter(Search.this, ScanDocumentArrayList,p_scandocument,FileID);
            scanDocument_List_Adapter.notifyDataSetChanged();
            ScanDocumentList.setAdapter(scanDocument_List_Adapter);
            ScanDocumentList.setFastScrollEnabled(true);
            ScanDocumentList.setExpanded(true);

        }
    }

    OrderDocumentDialog orderDocumentDialog;
    ArrayList<HashMap<String, String>> OrderDocumentArrayList;
    FilePicker filePicker;

    public void editOrder(int position) {
        try {
            // Any failure to dismiss the list dialog is only logged, so the editor still opens.
            orderDocumentDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        EditOrdersDialog dialog = new EditOrdersDialog(Search.this, false, OrderDocumentArrayList.get(position));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.show();
    }

    public void editScan(int position) {
        try {
            scanDocumentDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The position must index the list the current adapter was built from. A reload replaces
        // ScanDocumentArrayList.
        EditScanDialog dialog = new EditScanDialog(Search.this, false, ScanDocumentArrayList.get(position));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.show();
    }

    ExpandableHeightListView  ExpenseList;
    ExpenseAsynTask expenseAsynTask;
    ArrayList<HashMap<String, String>> ExpenseArrayList;
    Permission p_expanse;

    /**
     * Only id 1 produces a dialog, a DatePickerDialog seeded from the year, month and day fields.
     * Every other id returns null.
     */
    protected Dialog DateDialog(int id) {
        if (id == 1) {
            return new DatePickerDialog(this, myDateListener, year, month, day);
        }
        return null;
    }

    private void hideKeyboard() {
        // Hide the keyboard only if a view has focus
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown explicitly rather than
            // implicitly.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    Expense_Adapter expense_Adapter;

    /**
     * Loads the expense rows for FileID in the same way as the scan list, using PageName
     * "expense".
     */
    private class ExpenseAsynTask extends AsyncTask<Void, Void, Void> {
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ExpenseArrayList = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {

            List pair = new ArrayList<>();
            pair.add(OB.SetData("PageName", "expense"));
            pair.add(OB.SetData("FileId", FileID));
            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", pair.toString(), "storeGetListItem");
            ExpenseArrayList = GetJsonData.getData(Result, "ECOUNT");
            Log.e("File Result", " " + Result);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            expense_Adapter = new Expense_Adapter(Search.this, ExpenseArrayList,p_expanse,FileID);
            expense_Adapter.notifyDataSetChanged();
            ExpenseList.setAdapter(expense_Adapter);
            ExpenseList.setFastScrollEnabled(true);
            ExpenseList.setExpanded(true);

        }
    }

    public class ExpenseDialog extends Dialog {
        public Activity c;
        ImageView imgDAdd;

        public ExpenseDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.expense_tab);
            ExpenseList = findViewById(R.id.ExpenseList);
            TextView txtFileNo = findViewById(R.id.txtmFileNo);
            imgDAdd = findViewById(R.id.imgDAdd);
            txtFileNo.setText("FileNo: " + mFileNo + "   CaseNo: " + mCaseNo + "   Year: " + sYear2);

            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so an older load
            // cannot later replace the adapter. An AsyncTask instance can execute only once, so a
            // fresh task is created each time the dialog opens.
            if (!expenseAsynTask.isCancelled()) {
                expenseAsynTask.cancel(true);
            }
            expenseAsynTask = new ExpenseAsynTask();
            expenseAsynTask.execute();

            ExpenseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Without edit permission a tap does nothing. With permission, the list dialog
                    // is closed before the editor opens, so only one dialog is on screen.
                    if(p_expanse.IsEdit)
                    {
                        dismiss();
                        EditExpenseDialog dialog = new EditExpenseDialog(Search.this, false,ExpenseArrayList.get(position));
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setCancelable(true);
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        dialog.show();
                    }
                }
            });

            imgDAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Add opens the same editor with isAdd true and an empty map, so no existing
                    // values are loaded into the fields.
                    if(p_expanse.IsAdd) {
                        dismiss();
                        EditExpenseDialog dialog = new EditExpenseDialog(Search.this, true, new HashMap<String, String>());
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setCancelable(true);
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        dialog.show();
                    }
                }
            });
        }
    }

    /**
     * Adds an expense when isAdd is true, otherwise edits the row given in map. Both cases save
     * through storeSaveFileExpanse with the same keys.
     */
    public class EditExpenseDialog extends Dialog {

        public Activity c;
        boolean isAdd;
        HashMap<String, String> map;
        LinearLayout layCancel, laySave;
        TextView txtDTitle;
        TextInputEditText edDate, edAmount, edParticulars;
        Spinner spnExpense;
        String mId = "", mDate = "", mParticulars = "", mAmount = "", mExpenseId = "", mExpenseName = "";
        ArrayList<HashMap<String, String>> ExpenseTypeArray = new ArrayList<>();
        ArrayList<String> ExpenseTypeArray_Name = new ArrayList<>();

        public static final String Key_Id = "ExpId";
        public static final String Key_Name = "ExpanseName";


        public EditExpenseDialog(Activity a, boolean isAdd, HashMap<String, String> map) {
            super(a, R.style.MYDIALOG);
            this.c = a;
            this.isAdd = isAdd;
            this.map = map;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.edit_expense_dialog);

            txtDTitle =  findViewById(R.id.txtDTitle);
            edDate = findViewById(R.id.edDate);
            edAmount =  findViewById(R.id.edAmount);
            edParticulars =  findViewById(R.id.edParticulars);
            spnExpense =  findViewById(R.id.spnExpense);
            layCancel =  findViewById(R.id.layCancel);
            laySave = findViewById(R.id.laySave);

            edDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myDatePicker(edDate);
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
                    mDate = edDate.getText().toString();
                    mAmount = edAmount.getText().toString();
                    mParticulars = edParticulars.getText().toString();
                    // The spinner position indexes ExpenseTypeArray directly. This works because
                    // DataAsynTask fills ExpenseTypeArray and ExpenseTypeArray_Name in the same
                    // loop, so row i of the spinner and map i describe the same expense type. On
                    // save, the spinner's current choice replaces whatever ExpId the row was
                    // loaded with.
                    mExpenseId = ExpenseTypeArray.get(spnExpense.getSelectedItemPosition()).get(Key_Id);
                    mExpenseName= ExpenseTypeArray.get(spnExpense.getSelectedItemPosition()).get(Key_Name);


                    // The date is checked before the amount, so when both are empty only the date
                    // message appears. The amount error is shown on the field itself.
                    if(mDate.equals(""))
                    {
                        ToastMsg.mToastMsg(getApplicationContext(),"Please Select Date.",1);
                        return;
                    }
                    mDate= ConvertDate.ddTOyy2(mDate);

                    if(mAmount.equals(""))
                    {
                        edAmount.setError("Please Enter Amount");
                        edAmount.requestFocus();
                        return;
                    }

                    new SaveAsynTask().execute();

                }
            });

            if (isAdd) {
                txtDTitle.setText("Add Expense");
                // Id "0" is what the save call receives for a new expense. In edit mode, the
                // server's Id from the row map is sent instead.
                mId="0";
            } else {
                txtDTitle.setText("Edit Expense");
                mId = map.get("Id");
                mDate = map.get("Date");
                mExpenseId = map.get("ExpId");
                mExpenseName = map.get("ExpName");
                mAmount = map.get("Amount");
                mParticulars = map.get("Desc");

                edDate.setText(ConvertDate.yyTOdd2(mDate));
                edAmount.setText(mAmount);
                edParticulars.setText(mParticulars);

            }
            // This starts after mExpenseId has been set from the map in edit mode, because
            // onPostExecute uses that id to preselect the matching spinner row.
            new DataAsynTask().execute();
        }

        private class SaveAsynTask extends AsyncTask<Void, Void, Void> {
            String Result = "";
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
                List pair = new ArrayList<>();

                pair.add(OB.SetData("Id", mId));
                pair.add(OB.SetData("ExpId", mExpenseId));
                pair.add(OB.SetData("ExpName", mExpenseName));
                pair.add(OB.SetData("Date", mDate));
                pair.add(OB.SetData("Amount", mAmount));
                pair.add(OB.SetData("Desc", mParticulars));
                pair.add(OB.SetData("FileId", FileID));
                pair.add(OB.SetData("UniqGuid", UniqGuid));
                pair.add(OB.SetData("Result", "0"));

                Log.e("Expanse Para", "-" + pair.toString());
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", pair.toString(), "storeSaveFileExpanse");
                Log.e("SaveResult", "-" + Result);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The progress dialog is closed before the result is checked, so it goes away on
                // both success and failure.
                if (proggressDialog != null && proggressDialog.isShowing()) {
                    proggressDialog.dismiss();
                }
                // The match is a case-insensitive substring check on the raw response. On any
                // other reply the dialog stays open with its fields intact and no message is
                // shown, so Save can be pressed again.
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

        private class DataAsynTask extends AsyncTask<Void, Void, Void> {
            String Result = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", "", "storeA_GetExpense");
                Log.e("Expense Result", "-" + Result);

                try {
                    JSONObject data = new JSONObject(Result);
                    if (data.has("ECOUNT")) {
                        JSONArray e_count = data.getJSONArray("ECOUNT");

                        for (int i = 0; i < e_count.length(); i++) {
                            JSONObject ecount = e_count.getJSONObject(i);

                            HashMap<String, String> maps = new HashMap<>();
                            maps.put("ExpId", ecount.getString("ExpId"));
                            maps.put("ExpanseName", ecount.getString("ExpanseName"));
                            // The name list and the map list must grow together, one entry each
                            // per ECOUNT element. If either add is skipped or reordered, the
                            // spinner will show one type while a different ExpId is saved.
                            ExpenseTypeArray_Name.add(ecount.getString("ExpanseName"));

                            ExpenseTypeArray.add(maps);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("Error", e.toString());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // This runs on the UI thread after doInBackground has finished, so both lists are
                // complete when the adapter reads them.
                ArrayAdapter adapter = new ArrayAdapter<String>(Search.this, R.layout.spinner_text, ExpenseTypeArray_Name);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnExpense.setAdapter(adapter);

                if (!isAdd) {
                    for (int i = 0; i < ExpenseTypeArray.size(); i++) {
                        HashMap<String, String> type = ExpenseTypeArray.get(i);

                        // If no type matches the row's ExpId, the spinner stays on its first
                        // entry, and that entry is what Save will send.
                        if (mExpenseId.equals(type.get(Key_Id))) {
                            mExpenseId = type.get(Key_Id);
                            mExpenseName = type.get(Key_Name);
                            spnExpense.setSelection(i);
                            break;
                        }
                    }
                }
            }
        }

        /**
         * The chosen date is written to the field only on "Ok". Dismissing the dialog any other
         * way leaves the field unchanged.
         */
        public void myDatePicker(EditText ed) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(Search.this);
            final DatePicker datePicker = new DatePicker(Search.this);

            builder.setTitle("Set Date");
            builder.setView(datePicker);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    int year = datePicker.getYear();
                    int month = datePicker.getMonth();
                    int day = datePicker.getDayOfMonth();
                    // DatePicker.getMonth() is zero-based. For example, day 5 with month index 2
                    // becomes "5-3-" plus the year before sameDMY formats it.
                    month = month + 1;
                    String date64 = day + "-" + month + "-" + year;
                    ed.setText(ConvertDate.sameDMY(date64));
                }
            });

            builder.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("AcResult", "-1");

        // Only results for request code 7555 reach filePicker, and only when the user completed
        // the pick. Cancelled picks are ignored.
        if (requestCode == 7555) {
            if (resultCode == RESULT_OK) {
                Log.e("AcResult", "-2");
                filePicker.submit(data);
            }
        }
    }



    String FileID = "", UniqGuid = "", mFileNo = "", mCaseNo = "", sYear2;
    private int year, month, day;
    String NextDate = "";
    String s = "";
    ArrayList<HashMap<String, String>> AuthoritiesrrayList;
    /**
     * Sends only FileId and NextDate, and reports the outcome with a toast.
     */
    private class NextDateAsynTask extends AsyncTask<Void, Void, Void> {
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AuthoritiesrrayList = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {

            List pair = new ArrayList<>();
            pair.add(OB.SetData("FileId", FileID));
            pair.add(OB.SetData("NextDate", NextDate));

            Log.e("Update Para", "-" + pair.toString());
            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", pair.toString(), "storeA_UpdateNextDateOnly");
            Log.e("NextDate Result", " " + Result);

            try {
                JSONObject data = new JSONObject(Result);
                if (data.has("ECOUNT")) {
                    JSONArray e_count = data.getJSONArray("ECOUNT");

                    // Any non-empty ECOUNT array turns Result into "success". With a missing key,
                    // an empty array or unparsable JSON, the raw response text stays in Result,
                    // and onPostExecute searches that text for "success" instead.
                    for (int i = 0; i < e_count.length(); i++) {
                        Result = "success";
                    }
                }
            } catch (JSONException e) {
                Log.e("Error", e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                if (Result.toLowerCase().contains("success")) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Next Date Updated Successfuly", 1);
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", 1);

                }
            } catch (Exception e) {

            }
        }
    }
}
