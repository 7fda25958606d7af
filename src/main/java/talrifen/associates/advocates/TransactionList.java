/*
 * Shows the transactions of one file in a list and lets the user add or edit them through a
 * dialog. DateAsynTask fetches the list from the service for fileID, parses the reply into
 * TransactionArray and binds a fresh Transaction_List_Adapter to it. The nested
 * EditTransactionDialog collects a date and text, and its SaveAsynTask posts them and, on a
 * success reply, calls callData to reload the list. The fileID and uniqId read in onCreate are
 * shared by both tasks, and Search.p_transaction decides whether the add and edit actions open a
 * dialog at all.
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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.utils.ConvertDate;
import com.utils.GetDataFromSVC;
import com.utils.GetDetails;
import com.utils.MySession;
import com.utils.OB;
import com.utils.ToastMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TransactionList extends AppCompatActivity {

    /**
     * The same strings serve as keys for reading fields out of each parsed row map and as
     * parameter names when a row is saved.
     */
    public static final String Key_Id = "Id";
    public static final String Key_TransactionDate = "TransactionDate";
    public static final String Key_TransactionText = "TransactionText";

    /**
     * Rows of the current list, one map per transaction. The adapter is given this same list
     * object, so a row it deletes also leaves this list and tapped positions still match.
     */
    ArrayList<HashMap<String, String>> TransactionArray = new ArrayList<>();
    /**
     * Task for the current list load; it is replaced on each reload and cancelled in onDestroy.
     */
    DateAsynTask dateAsynTask;
    ListView listView;
    ImageView imgDAdd;
    String s = "", fileID = "", uniqId = "";

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transaction_list);
        TempData.Activity_Array.add(this);
        // The file id and unique id come from the launching intent; without extras both stay empty
        // strings.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fileID = "" + extras.getString("ID");
            uniqId = "" + extras.getString("UID");
        }
        listView = findViewById(R.id.listView);
        imgDAdd = findViewById(R.id.imgDAdd);

        // Created here but not executed, so callData and onDestroy always have a task to check;
        // callData then runs a fresh one.
        dateAsynTask = new DateAsynTask();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Editing opens only when the current permissions allow it; the tapped position
                // indexes TransactionArray, which is the list the adapter shows.
                if (Search.p_transaction.IsEdit) {
                    HashMap<String, String> map = TransactionArray.get(position);
                    EditTransactionDialog dialog = new EditTransactionDialog(TransactionList.this, false, map);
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
            public void onClick(View v) {
                // An empty map with isAdd true makes the dialog start blank and save with id 0.
                if (Search.p_transaction.IsAdd) {
                    HashMap<String, String> map = new HashMap<>();
                    EditTransactionDialog dialog = new EditTransactionDialog(TransactionList.this, true, map);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                    dialog.show();
                }
            }
        });

        callData();

    }

    /*Getting data from server using asynctask class*/
    public void callData() {
        // An AsyncTask can run only once, so a reload stops any running load and starts a new task
        // instead of re-executing the old one.
        if (!dateAsynTask.isCancelled()) {
            dateAsynTask.cancel(true);
        }
        dateAsynTask = new DateAsynTask();
        dateAsynTask.execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending load and closes its progress dialog so the dialog does not outlive the
        // activity window.
        if (!dateAsynTask.isCancelled()) {
            dateAsynTask.cancel(true);
        }
        if (dateAsynTask.proggressDialog != null && dateAsynTask.proggressDialog.isShowing()) {
            dateAsynTask.proggressDialog.dismiss();
        }

    }

    /**
     * Add or edit form for one transaction. onCreate fills the fields from the map in edit mode,
     * and the save button validates them and hands mId, mDate and mTransaction to SaveAsynTask.
     */
    public class EditTransactionDialog extends Dialog {
        public Activity c;
        TextView txtDTitle;
        LinearLayout layCancel, laySave;
        boolean isAdd;
        HashMap<String, String> map;
        EditText edTransactionDate, edTransaction;

        /**
         * Values that SaveAsynTask sends; mId is 0 for a new transaction and the row's Id when
         * editing.
         */
        String mId = "", mDate = "", mTransaction = "";

        View vDate;

        public EditTransactionDialog(Activity a, boolean _isAdd, HashMap<String, String> _map) {
            super(a, R.style.MYDIALOG);
            this.c = a;
            isAdd = _isAdd;
            map = _map;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.edit_transaction_dialog);

            txtDTitle = findViewById(R.id.txtDTitle);
            edTransactionDate = findViewById(R.id.edTransactionDate);
            edTransaction = findViewById(R.id.edTransaction);
            vDate = findViewById(R.id.vDate);

            layCancel = (LinearLayout) findViewById(R.id.layCancel);
            laySave = (LinearLayout) findViewById(R.id.laySave);

            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            vDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDatePicker(edTransactionDate);
                }
            });

            laySave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDate = edTransactionDate.getText().toString();
                    mTransaction = edTransaction.getText().toString();
                    // An empty date stops the save with a toast; otherwise mDate is replaced by
                    // the field text converted with ConvertDate.ddTOyy2 before it is sent.
                    if (mDate.equals("")) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please select Transaction date.", 1);
                        return;
                    } else {
                        mDate = ConvertDate.ddTOyy2(edTransactionDate.getText().toString());
                    }

                    // Empty text is flagged on the field itself and also stops the save, so no
                    // request is made.
                    if (mTransaction.equals("")) {
                        edTransaction.setError("Please enter transaction text.");
                        edTransaction.requestFocus();
                        return;
                    }
                    new SaveAsynTask().execute();
                }
            });

            // Edit mode reads Id, date and text from the row map and shows the date through
            // ConvertDate.yyTOdd2.
            if (isAdd) {
                txtDTitle.setText("Add Transaction");
                this.mId = "0";
            } else {
                txtDTitle.setText("Edit Transaction");
                mId = map.get(Key_Id);
                mDate = map.get(Key_TransactionDate);
                mTransaction = map.get(Key_TransactionText);
                edTransactionDate.setText(ConvertDate.yyTOdd2(mDate));
                edTransaction.setText(mTransaction);
            }
        }

        /**
         * Shows a date picker in an alert and writes the chosen day into ed when Ok is pressed;
         * closing the alert any other way leaves ed unchanged.
         */
        public void myDatePicker(final EditText ed) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(TransactionList.this);
            final DatePicker datePicker = new DatePicker(TransactionList.this);
            alertDialog.setTitle("Set Date");
            alertDialog.setView(datePicker);
            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    int year = datePicker.getYear();
                    int month = datePicker.getMonth();
                    int day = datePicker.getDayOfMonth();
                    // DatePicker months count from 0, so January comes back as 0 and becomes 1.
                    // The day-month-year string is then passed through ConvertDate.sameDMY before
                    // it fills the field.
                    month = month + 1;
                    String _date = day + "-" + month + "-" + year;
                    ed.setText(ConvertDate.sameDMY(_date));
                }
            });
            alertDialog.show();
        }

        /**
         * Posts the form values to the storeA_SaveTransaction service call off the main thread
         * while a progress dialog blocks outside taps.
         */
        private class SaveAsynTask extends AsyncTask<Void, Void, Void> {
            String Result = "";
            ProgressDialog proggressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                proggressDialog = new ProgressDialog(TransactionList.this);
                proggressDialog.setMessage("Please Wait...");
                proggressDialog.setCanceledOnTouchOutside(false);
                proggressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Parameters include the file and unique ids from the activity, the device's
                // Android id and the logged-in Uid from the session; the list's toString form is
                // what gets sent.
                List getStr = new ArrayList<>();
                getStr.add(OB.SetData(Key_Id, mId));
                getStr.add(OB.SetData(Key_TransactionDate, mDate));
                getStr.add(OB.SetData(Key_TransactionText, mTransaction));
                getStr.add(OB.SetData("FileId", fileID));
                getStr.add(OB.SetData("UniqGuid", uniqId));
                getStr.add(OB.SetData("SystemId", GetDetails.getAndroidId(getApplicationContext())));
                getStr.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), "Uid")));
                getStr.add(OB.SetData("Result ", "0"));
                Log.e("Transaction Para", "-" + getStr.toString());
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", getStr.toString(), "storeA_SaveTransaction");
                Log.e("Transaction Result", "-" + Result);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (proggressDialog != null && proggressDialog.isShowing()) {
                    proggressDialog.dismiss();
                }
                // A reply counts as success when it contains "success" in any letter case; then
                // the dialog closes and the list reloads. Any other reply only removes the
                // progress dialog, which leaves the form open with its values.
                if (Result.toLowerCase().contains("success")) {
                    if (isAdd) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Successfully Added", 1);
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "Successfully Edited", 1);
                    }
                    dismiss();
                    callData();
                }
            }
        }
    }

    /*Asynctask class to get transaction list*/
    private class DateAsynTask extends AsyncTask<Void, Void, Void> {
        /**
         * Result holds the raw service reply for this load, and proggressDialog is read by
         * onDestroy to close it if the activity goes away first.
         */
        String Result = "";
        ProgressDialog proggressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            proggressDialog = new ProgressDialog(TransactionList.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();
            // A new list object is started before loading, so the adapter bound earlier keeps its
            // old list while this one is filled.
            TransactionArray = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Asks the storeGetListItem call for the filetransaction page of this file, then
            // parses the reply under ECOUNT with GetJsonData.getData into row maps.
            List getStr = new ArrayList<>();
            getStr.add(OB.SetData("PageName", "filetransaction"));
            getStr.add(OB.SetData("FileId", fileID));
            Log.e("Transaction Para", "-" + getStr.toString());
            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", getStr.toString(), "storeGetListItem");
            Log.e("Transaction", "-" + Result);
            TransactionArray = GetJsonData.getData(Result, "ECOUNT");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (proggressDialog != null && proggressDialog.isShowing()) {
                proggressDialog.dismiss();
            }
            //Adding items to listview
            Transaction_List_Adapter fAdapter = new Transaction_List_Adapter(TransactionList.this, TransactionArray, Search.p_transaction, fileID);
            fAdapter.notifyDataSetChanged();

            // A new adapter is bound on every load, carrying the current permission set and the
            // file id for its delete action.
            listView.setAdapter(fAdapter);
        }
    }
}
