/*
 * Shows the proceedings (previous dates) of one file in a list, lets the user add, edit or delete
 * them, and can open a file-number or case search. onCreate reads the ID and UID extras, wires the
 * views and starts DateAsynTask through callData. That task fetches the rows from the service and
 * binds a new PreviousDate_List_Adapter on the UI thread. Row taps and the add button open
 * EditPreviousDialog, whose SaveAsynTask posts the row and, on a success reply, calls callData
 * again so the list reloads. Search.p_previousdate gates editing and adding, and
 * TempData.permissionSearch gates file-number search.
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
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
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
import com.utils.OB;
import com.utils.ToastMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PreviousDateList extends AppCompatActivity {

    ListView listView;
    ImageView imgSearch,imgCaseSearch,imgDAdd;

    /**
     * True while the search field replaces the title; only the imgSearch click handler flips it.
     */
    boolean isSearch = false;
    LinearLayout layGoSearch;
    EditText edSearch;
    TextView txtTitle;
    /**
     * Latest text of edSearch, copied in afterTextChanged; the search button reads and reformats
     * this field rather than the EditText.
     */
    String s="";

    /**
     * Current list loader; callData replaces it and onDestroy cancels it, so after onCreate it is
     * not null.
     */
    DateAsynTask dateAsynTask;
    /**
     * Row map keys shared with PreviousDate_List_Adapter, which reads each row by the same names.
     */
    public static final String Key_PreviousId = "Id";
    public static final String Key_PreviousDate = "PreviousDate";
    public static final String Key_TransactionText = "TransactionText";

    /**
     * Rows shown by the list; the adapter holds this same list object, so its deletes also shrink
     * this list and row positions stay aligned.
     */
    ArrayList<HashMap<String, String>> PreviousDateArrayList;
    /**
     * Both stay empty when the intent has no extras, and become the text "null" when extras exist
     * without that key, because of the string concatenation.
     */
    String fileID = "",uniqId="";
    @Override
    public void onStart() {
        // Calls MenuData.GetMenu on every start, not only on the first create.
        super.onStart();
        MenuData.GetMenu(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.previous_date_list);
        TempData.Activity_Array.add(PreviousDateList.this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fileID = "" + extras.getString("ID");
            uniqId = "" + extras.getString("UID");

        }


        txtTitle=(TextView)findViewById(R.id.txtTitle);
        edSearch=(EditText)findViewById(R.id.edSearch);
        imgSearch=(ImageView)findViewById(R.id.ImgSearch);
        layGoSearch=(LinearLayout)findViewById(R.id.layGoSearch);
        imgCaseSearch=(ImageView)findViewById(R.id.ImgCaseSearch);
        listView=(ListView)findViewById(R.id.listView);
        imgDAdd=(ImageView)findViewById(R.id.imgDAdd);

        // Created here so callData and onDestroy can query it even before the first load has
        // started.
        dateAsynTask=new DateAsynTask();



       imgSearch.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Switches between title mode and search mode by swapping which views are visible.
               if (isSearch){
                   isSearch = false;
                   txtTitle.setVisibility(View.VISIBLE);
                   edSearch.setVisibility(View.GONE);
                   imgSearch.setVisibility(View.VISIBLE);
                   layGoSearch.setVisibility(View.GONE);
               }else {
                   isSearch = true;
                   txtTitle.setVisibility(View.GONE);
                   edSearch.setVisibility(View.VISIBLE);
                   imgSearch.setVisibility(View.GONE);
                   layGoSearch.setVisibility(View.VISIBLE);
               }

           }
       });

listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only users whose previous-date permission has IsEdit get the edit dialog; the tapped
        // position indexes PreviousDateArrayList directly.
        if (Search.p_previousdate.IsEdit){
           HashMap<String, String> map = PreviousDateArrayList.get(position);
            EditPreviousDialog mDialog = new EditPreviousDialog(PreviousDateList.this,false,map);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // transparent window background
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // to hide keyboard while dialog show
            mDialog.show();

        }
       }
});

        imgDAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add mode gets an empty map, so the dialog uses Id 0 and blank fields.
                if (Search.p_previousdate.IsAdd){
                    HashMap<String, String> map = new HashMap<>();
                    EditPreviousDialog mDialog = new EditPreviousDialog(PreviousDateList.this,true,map);
                    mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // transparent window background
                    mDialog.setCanceledOnTouchOutside(true);
                    mDialog.setCancelable(true);
                    mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // to hide keyboard while dialog show
                    mDialog.show();
                }

            }
        });

        layGoSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searching needs the view permission and non-empty text, and something must
                // remain after upper-casing and removing spaces and hyphens.
                if (TempData.permissionSearch.IsView){
                    if (!edSearch.getText().toString().equals("")) {

                        s = s.toUpperCase();
                        s = s.replaceAll(" ", "");
                        s = s.replaceAll("-", "");
                        if (s.equals("")) {
                            ToastMsg.mToastMsg(getApplicationContext(), "Please Enter File Name", 1);
                            return;
                        }

                        // file number is sent as "<first char>-<rest>"
                        String s1 = s.substring(0, 1);
                        String s2 = s.substring(1, s.length());
                        // For example, typed "ab 12-3" becomes "AB123" and is sent to Search as
                        // "A-B123" with an empty ID.
                        s = s1 + "-" + s2;

                        Intent intent = new Intent(getApplicationContext(), Search.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("ID", "");
                        bundle.putString("NO", s);
                        intent.putExtras(bundle);
                        startActivity(intent);


                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Enter File Name", 1);
                    }
                }else
                    ToastMsg.mToastMsg(getApplicationContext(), "You have no permission for search." , 1);

            }
        });
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s1) {
                // Mirror the text into the shared field s for the search button.
                s = "" + s1.toString();
                // after the first character switch to a numeric keyboard, back to text when cleared
                if (s.length() == 1){
                    edSearch.setInputType(InputType.TYPE_CLASS_PHONE);
                    edSearch.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                }else if (s.equals("")){
                    edSearch.setInputType(InputType.TYPE_CLASS_TEXT);
                    edSearch.setRawInputType(InputType.TYPE_CLASS_TEXT);
                }

            }
        });

        imgCaseSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), CaseSearch.class);
                startActivity(intent);

            }
        });

        // Starts the first load once every listener is in place.
        callData();
    }
    /**
     * Cancels the earlier loader if it is not already cancelled and starts a fresh one, since an
     * AsyncTask instance runs only once. Called at the end of onCreate and after each successful
     * save.
     */
    public void callData(){


        if (!dateAsynTask.isCancelled()){
            dateAsynTask.cancel(true);
        }
        dateAsynTask=new DateAsynTask();
        dateAsynTask.execute();

    }
    private class DateAsynTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Shown from onPreExecute to onPostExecute; onDestroy also dismisses it.
         */
        ProgressDialog proggressDialog;
        String Result="";
        /**
         * Built off the UI thread and assigned to PreviousDateArrayList only in onPostExecute.
         */
        ArrayList<HashMap<String, String>> loadedList;
        @Override
        protected void onPreExecute() {
            proggressDialog = new ProgressDialog(PreviousDateList.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();
            // The list keeps the rows the adapter shows until the new load is bound, so a row tap
            // during loading reads the same rows as the adapter.
            if (PreviousDateArrayList == null)
                PreviousDateArrayList = new ArrayList<>();

            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // The request asks the service call storeGetListItem for page predate of this file;
            // the list of OB.SetData entries is sent as its toString text.
            List paramList=new ArrayList<>();
            paramList.add(OB.SetData("PageName","predate"));
            paramList.add(OB.SetData("FileId",fileID));
            Result = GetDataFromSVC.GetData(getApplicationContext(),"ED",paramList.toString(),"storeGetListItem");

            Log.e("PreDtae","-"+Result);

            String Key_title = "ECOUNT";
            // The reply text is turned into rows by GetJsonData.getData, with ECOUNT as the key.
            loadedList = GetJsonData.getData(Result, Key_title);
            return null;
        }
        @Override
        protected void onPostExecute(Void result)
        {
            if (proggressDialog.isShowing())
            {
                proggressDialog.dismiss();
            }
            PreviousDateArrayList = loadedList;
            // A new adapter is made on each load so it holds the freshly loaded list, the current
            // previous-date permission and this file ID.
            PreviousDate_List_Adapter adapter = new PreviousDate_List_Adapter(PreviousDateList.this,PreviousDateArrayList,Search.p_previousdate,fileID);
                                    adapter.notifyDataSetChanged();
                                    listView.setAdapter(adapter);
                                    listView.setFastScrollEnabled(true);

        }
    }
    /**
     * Add/edit form for one proceeding row. The constructor only stores the mode and row map;
     * onCreate fills the fields, and Save validates them and runs SaveAsynTask, which sends mId,
     * mDate and mTransaction for this file.
     */
    public class EditPreviousDialog extends Dialog {

        public Activity c;
        EditText edPreviousDate,edTransaction;
        LinearLayout laySave,layCancel;
        TextView txtDTitle;
        View vDate;
        /**
         * Id 0 marks a new row; in edit mode it is the row's Id from the map.
         */
        String mId="";
        String mDate="";
        String mTransaction="";
        boolean isAdd = false;
        HashMap<String, String> map;

        public EditPreviousDialog(Activity a,boolean isAdd,HashMap<String, String> map) {
            super(a, R.style.MYDIALOG);

            this.c = a;
            this.isAdd = isAdd;
            this.map = map;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.edit_previouse_dialog);

            txtDTitle = (TextView) findViewById(R.id.txtDTitle);
            edPreviousDate = (EditText) findViewById(R.id.edPreviousDate);
            edTransaction = (EditText) findViewById(R.id.edTransaction);
            vDate = findViewById(R.id.vDate);
            layCancel = (LinearLayout) findViewById(R.id.layCancel);
            laySave=(LinearLayout)findViewById(R.id.laySave);


            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            vDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDatePicker(edPreviousDate);
                }
            });

            laySave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDate = edPreviousDate.getText().toString();
                    mTransaction = edTransaction.getText().toString();

                    if (mDate.equals("")){
                        ToastMsg.mToastMsg(getApplicationContext(),"Please select Previous date.",1);
                    }else {
                        // The date is converted from its shown form with ConvertDate.ddTOyy2, the
                        // reverse of the yyTOdd2 used when filling the field; a blank transaction
                        // then blocks saving with a field error.
                        mDate = ConvertDate.ddTOyy2(edPreviousDate.getText().toString());
                        if (mTransaction.equals("")){
                            edTransaction.setError("Please enter transaction text.");
                            edTransaction.requestFocus();
                        }else {
                            SaveAsynTask asynTask=new SaveAsynTask();
                            asynTask.execute();


                        }

                    }

                }
            });

            // In edit mode the stored date is shown through ConvertDate.yyTOdd2, so Save must
            // convert it back before sending.
            if (isAdd){
                txtDTitle.setText("Add Proceedings");
                mId = "0";
            }else {
                txtDTitle.setText("Edit Proceedings");
                mId =map.get(Key_PreviousId);
                mDate = map.get(Key_PreviousDate);
                mTransaction = map.get(Key_TransactionText);
                edPreviousDate.setText(ConvertDate.yyTOdd2(mDate));
                edTransaction.setText(mTransaction);
            }


        }

        private class SaveAsynTask extends AsyncTask<Void, Void, Void>
        {
            ProgressDialog proggressDialog;
            String Result="";
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                proggressDialog = new ProgressDialog(PreviousDateList.this);
                proggressDialog.setMessage("Please Wait...");
                proggressDialog.setCanceledOnTouchOutside(false);
                proggressDialog.show();

            }
            @Override
            protected Void doInBackground(Void... voids) {

                List paramList=new ArrayList<>();
                // FileId and UniqGuid come from the activity's intent extras, so every save is
                // tied to the file the list shows.
                paramList.add(OB.SetData("Id",mId));
                paramList.add(OB.SetData("PreviousDate",mDate));
                paramList.add(OB.SetData("TransactionText",mTransaction));
                paramList.add(OB.SetData("FileId",fileID));
                paramList.add(OB.SetData("UniqGuid",uniqId));

                Log.e("Previous Para","-"+paramList.toString());

                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED",paramList.toString(), "storeA_SaveFilePreviousDateMst");
                Log.e("SaveResult","-"+Result);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (proggressDialog != null && proggressDialog.isShowing()){
                    proggressDialog.dismiss();
                }
                // Success is any reply containing "success" in any letter case; otherwise the
                // progress dialog closes but the form stays open with its input.
                if (Result.toLowerCase().contains("success")){
                    if (isAdd)
                    ToastMsg.mToastMsg(getApplicationContext(),"Successfully Added",1);
                    else
                        ToastMsg.mToastMsg(getApplicationContext(),"Successfully Edited",1);

                    dismiss();
                    // Reloading through callData shows the saved row as the server returns it.
                    callData();
                }
            }
        }

        /**
         * DatePicker months run from 0, so 1 is added: day 5 at month index 2 is built as
         * "5-3-<year>" before ConvertDate.sameDMY formats it into ed.
         */
        public void myDatePicker(EditText ed){
            AlertDialog.Builder builder = new AlertDialog.Builder(PreviousDateList.this);
            final DatePicker datePicker = new DatePicker(PreviousDateList.this);
            builder.setTitle("Set Date");
            builder.setView(datePicker);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    int year = datePicker.getYear();
                    int month = datePicker.getMonth();

                    String mDate = datePicker.getDayOfMonth()+"-"+(month+1)+"-"+year;
                    ed.setText(ConvertDate.sameDMY(mDate));

                }

            });
            builder.show();

        }

    }

    @Override
    public void onBackPressed() {
        // Back navigation happens only when MenuData.isBack returns true.
        if (MenuData.isBack())
            super.onBackPressed();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The progress dialog is dismissed so it does not outlive the activity window, then the
        // loader is cancelled.
        if (dateAsynTask.proggressDialog != null && dateAsynTask.proggressDialog.isShowing()){
            dateAsynTask.proggressDialog.dismiss();
        }
        if (!dateAsynTask.isCancelled()){
            dateAsynTask.cancel(true);
        }
    }
}
