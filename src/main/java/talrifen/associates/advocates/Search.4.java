package talrifen.associates.advocates;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.kbeanie.multipicker.api.FilePicker;
import com.kbeanie.multipicker.api.callbacks.FilePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenFile;
import com.utils.ConvertDate;
import com.utils.ExpandableHeightListView;
import com.utils.GetDataFromSVC;
import com.utils.MySession;
import com.utils.OB;
import com.utils.ToastMsg;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Search extends AppCompatActivity implements View.OnClickListener {

    Permission p_authorities;
    ExpandableHeightListView authoritiesList, OrderDocumentList;
    Authorities_List_Adapter authorities_List_Adapter;
    ArrayList<HashMap<String, String>> AuthoritiesrrayList, OrderDocumentArrayList;
    OrderDocumentAsynTask orderDocumentAsynTask;
    private int year;
    private int month;
    FilePicker filePicker;
    String FileNo = "", sYear2;
    String FileID = "";
    String UniqGuid = "";
    String mFileNo = "", mCaseNo = "";
    String s = "";
    Permission p_orders;

    /**
     * Loads the authorities for FileID and binds them to authoritiesList once the request
     * finishes.
     */
    private class AuthoritiesAsynTask extends AsyncTask<Void, Void, Void> {
        String Result = "";

        @Override
        protected void onPreExecute() {
            AuthoritiesrrayList = new ArrayList<>();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            List<String> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(OB.SetData("PageName", "authorities"));
            nameValuePairs.add(OB.SetData("FileId", FileID));
            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", nameValuePairs.toString(), "storeGetListItem");

            // The list is replaced on the background thread and read by the adapter only in
            // onPostExecute.
            AuthoritiesrrayList = GetJsonData.getData(Result, "ECOUNT");

            Log.e("File Result", " " + Result);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            authorities_List_Adapter = new Authorities_List_Adapter(Search.this, AuthoritiesrrayList,
                    p_authorities, FileID);
            authorities_List_Adapter.notifyDataSetChanged();
            authoritiesList.setAdapter(authorities_List_Adapter);
            authoritiesList.setFastScrollEnabled(true);
            authoritiesList.setExpanded(true);
        }
    }

    /**
     * Dialog for adding (isAdd true, empty map) or editing one order document of the current file.
     */
    public class EditOrdersDialog extends Dialog {

        public Activity c;
        TextInputEditText edDate, edDocName, edFile;
        boolean isAdd;
        TextView txtDTitle;
        HashMap<String, String> map;
        LinearLayout layCancel, laySave;
        Spinner spnFile;
        RelativeLayout layFile;
        String mId = "", mDate = "", mDocName = "", mFinalPath = "";
        String sFileEncoded = "", sFilePath = "", sFileExtension = "";

        public EditOrdersDialog(Activity c, boolean isAdd, HashMap<String, String> map) {
            super(c, R.style.MYDIALOG);
            this.c = c;
            this.isAdd = isAdd;
            this.map = map;
        }

        @Override
        protected void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.edit_order_dialog);

            txtDTitle = (TextView) findViewById(R.id.txtDTitle);
            edDate = (TextInputEditText) findViewById(R.id.edDate);
            edDocName = (TextInputEditText) findViewById(R.id.edDocName);
            edFile = (TextInputEditText) findViewById(R.id.edFile);
            spnFile = (Spinner) findViewById(R.id.spnFile);
            layCancel = (LinearLayout) findViewById(R.id.layCancel);
            laySave = (LinearLayout) findViewById(R.id.laySave);
            layFile = (RelativeLayout) findViewById(R.id.layFile);

            // The file row stays hidden until a non-image file is accepted.
            layFile.setVisibility(View.GONE);

            final List<String> list = new ArrayList<String>();
            list.add("none");
            list.add("acme");
            final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(Search.this, R.layout.spinner_text, list);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnFile.setAdapter(dataAdapter);

            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            edDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDatePicker(edDate);
                }
            });

            edFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filePicker.pickFile();
                }
            });

            // Rebuild the target upload path when the naming option changes
            spnFile.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Spinners report an initial selection when laid out. This guard keeps that
                    // call from overwriting the stored link in edit mode, where no file has been
                    // picked.
                    if (!sFilePath.equals("")) {
                        // This takes the text from the last "/" (inclusive) to the last "."
                        // (exclusive). For "/sdcard/x/order.pdf" that is "/order", giving
                        // "CommonDocument/12/order.pdf" under option 0.
                        String s = String.valueOf(sFilePath).substring(sFilePath
                                .lastIndexOf("/"), sFilePath.lastIndexOf("."));
                        Log.e("s", "-" + s);

                        // Positions must match the order of the list above. 0 keeps the picked
                        // file's own name and 1 uses the fixed name "Acme".
                        if (spnFile.getSelectedItemPosition() == 0) {
                            String path = "CommonDocument/" + FileNo + s + sFileExtension;
                            edFile.setText(path);
                        } else if (spnFile.getSelectedItemPosition() == 1) {
                            String path = "CommonDocument/" + FileNo + "/Acme" + sFileExtension;
                            edFile.setText(path);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });


            // filePicker is an activity field, so each new dialog replaces it and its callback
            // points to this dialog's getFile.
            filePicker = new FilePicker(Search.this);
            filePicker.setFilePickerCallback(new FilePickerCallback() {
                @Override
                public void onFilesChosen(List<ChosenFile> list) {
                    // Only the first chosen file is used.
                    Log.e("Picker", "-" + list.get(0).getOriginalPath());
                    getFile(list.get(0).getOriginalPath());
                }

                @Override
                public void onError(String s) {

                }
            });

            laySave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mDocName = edDocName.getText().toString();
                    mFinalPath = edFile.getText().toString();
                    mDate = edDate.getText().toString();

                    Log.e("sFileEncoded", "-" + sFileEncoded);
                    Log.e("mFinalPath", "-" + mFinalPath);
                    Log.e("sFileExtension", "-" + sFileExtension);

                    // Validation order is date, then name, then file, and the first failure stops
                    // the save.
                    if (mDate.equals("")) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please select date.", 1);
                        return;
                    }

                    // The date is converted to the stored format only after the empty check. Edit
                    // mode converts it back for display at setup.
                    mDate = ConvertDate.ddTOyy2(edDate.getText().toString());

                    if (mDocName.equals("")) {
                        edDocName.setError("Please enter document name.");
                        edDocName.requestFocus();
                        return;
                    }

                    if (mFinalPath.equals("")) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please select documents.", 1);
                        return;
                    }


                    SaveAsynTask saveAsynTask = new SaveAsynTask();
                    saveAsynTask.execute();
                }
            });

            if (isAdd) {
                txtDTitle.setText("Add Order Doc.");
                // An Id of "0" marks a new record for the save call.
                mId = "0";
            } else {
                txtDTitle.setText("Edit Order Doc.");
                // Edit mode expects the map to hold the keys Id, Date, DocName and Link.
                mId = map.get("Id");
                mDate = map.get("Date");
                mDocName = map.get("DocName");
                mFinalPath = map.get("Link");

                edFile.setText(mFinalPath);
                edDate.setText(ConvertDate.yyTOdd2(mDate));
                edDocName.setText(mDocName);
            }
        }

        public void myDatePicker(final EditText ed) {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(Search.this);

            final DatePicker datePicker = new DatePicker(Search.this);

            mBuilder.setTitle("Set Date")
                    .setView(datePicker)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            int mYear = datePicker.getYear();
                            int mMonth = datePicker.getMonth();
                            int mDay = datePicker.getDayOfMonth();

                            // DatePicker months are zero-based, so March (2) becomes "3".
                            String strDate = mDay + "-" + (mMonth + 1) + "-" + mYear;
                            ed.setText(ConvertDate.sameDMY(strDate));
                        }
                    });

            mBuilder.show();
        }

        public void getFile(String path) {
            try {
                File file = new File(path);
                long fileSizeInBytes = file.length();

                // Integer division truncates at each step. 11,400,000 bytes gives 11132 KB, which
                // gives 10 MB and passes, so anything under 11 MB is accepted.
                long fileSizeInKB = fileSizeInBytes / 1024;

                long fileSizeInMB = fileSizeInKB / 1024;

                if (fileSizeInMB <= 10) {
                    sFilePath = path;
                    // The extension includes the dot, e.g. ".pdf". The checks below use contains
                    // on it, so ".JPG" or ".jpeg" are both rejected.
                    sFileExtension = path.substring(path.lastIndexOf("."));

                    if (!(sFileExtension.toLowerCase().contains("jpg") ||
                            sFileExtension.toLowerCase().contains("jpeg") ||
                            sFileExtension.toLowerCase().contains("png"))) {
                        String s = String.valueOf(path).substring(path
                                .lastIndexOf("/"), path.lastIndexOf("."));

                        Log.e("s", "-" + s);
                        Log.e("sFileExtension", "-" + sFileExtension);

                        // The encoded content is kept here until save, where its presence decides
                        // whether to upload.
                        sFileEncoded = com.utils.EncodeImage.encodeFile(path);

                        if (spnFile.getSelectedItemPosition() == 0) {
                            String path1 = "CommonDocument/" + FileNo + s + sFileExtension;
                            edFile.setText(path1);
                        } else if (spnFile.getSelectedItemPosition() == 1) {
                            String path1 = "CommonDocument/" + FileNo + "/Acme" + sFileExtension;
                            edFile.setText(path1);
                        }

                        layFile.setVisibility(View.VISIBLE);
                    } else {
                        // Clears all picked-file state so a later save cannot upload a previously
                        // accepted file.
                        sFileEncoded = "";
                        sFilePath = "";
                        sFileExtension = "";
                        edFile.setText("");
                        layFile.setVisibility(View.GONE);
                        ToastMsg.mToastMsg(getApplicationContext(), "can not allow image file.", 1);
                    }
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "File Size too large, only allow maximum 10 MB.", 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Uploads the picked file if there is one, then saves the record with the resulting link.
         */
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
            protected Void doInBackground(Void... arg0) {

                // Only a freshly picked file is uploaded, because sFileEncoded stays empty until
                // getFile accepts one. Otherwise the Link sent is whatever edFile holds, so an
                // edit keeps its existing link.
                if (sFileEncoded.length() > 5) {
                    // The server takes the extension as a separate argument, so it is stripped
                    // from the target path: "CommonDocument/12/Acme.pdf" becomes
                    // "CommonDocument/12/Acme". replace removes every occurrence of the extension,
                    // not only the last one.
                    String mFinalURL = mFinalPath.replace(sFileExtension, "");
                    Log.e("sFileEncoded", "-" + sFileEncoded);
                    Log.e("mFinalURL", "-" + mFinalURL);
                    Log.e("sFileExtension", "-" + sFileExtension);

                    String Path = GetDataFromSVC.UploadData(getApplicationContext(), sFileEncoded, sFileExtension, mFinalURL);
                    Log.e("Path", "-" + Path);

                    // The path returned by the upload, not the locally built one, is what gets
                    // stored as Link.
                    mFinalPath = Path;
                }

                List<String> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(OB.SetData("Id", mId));
                nameValuePairs.add(OB.SetData("Date", mDate));
                nameValuePairs.add(OB.SetData("DocName", mDocName));
                nameValuePairs.add(OB.SetData("Link", mFinalPath));
                nameValuePairs.add(OB.SetData("FileId", FileID));
                nameValuePairs.add(OB.SetData("UniqGuid", UniqGuid));

                Log.e("Order Para", "-" + nameValuePairs.toString());

                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", nameValuePairs.toString(), "storeA_SaveODDocMst");

                Log.e("SaveResult", "-" + Result);

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                // The progress dialog is closed before any toast or dismiss.
                if (proggressDialog != null && proggressDialog.isShowing()) {
                    proggressDialog.dismiss();
                }

                // Success is a case-insensitive substring match on the response. On any other
                // result the dialog stays open with no message.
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
     * Lists the order documents for the current file and opens the add dialog or a document link.
     */
    public class OrderDocumentDialog extends Dialog {

        public Activity c;
        ImageView imgDAdd;

        public OrderDocumentDialog(Activity c) {
            super(c, R.style.MYDIALOG);
            this.c = c;

        }

        @Override
        protected void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.orderdocument_tab);

            OrderDocumentList = (ExpandableHeightListView) findViewById(R.id.OrderDocumentList);
            TextView txtmFileNo = (TextView) findViewById(R.id.txtmFileNo);
            imgDAdd = (ImageView) findViewById(R.id.imgDAdd);

            txtmFileNo.setText("FileNo: " + mFileNo + "   CaseNo: " + mCaseNo + "   Year: " + sYear2);

            // The field must already hold a task when this dialog is created. Any earlier fetch is
            // cancelled so that only one fills the list.
            if (!orderDocumentAsynTask.isCancelled()) {
                orderDocumentAsynTask.cancel(true);
            }
            orderDocumentAsynTask = new OrderDocumentAsynTask();
            orderDocumentAsynTask.execute();

            imgDAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adding needs the IsAdd permission. The list dialog closes before the edit
                    // dialog opens.
                    if (p_orders.IsAdd) {
                        dismiss();

                        EditOrdersDialog cdd = new EditOrdersDialog(Search.this, true,
                                new HashMap<String, String>());
                        cdd.getWindow().setBackgroundDrawable(
                                new ColorDrawable(Color.TRANSPARENT));
                        cdd.setCanceledOnTouchOutside(true);
                        cdd.setCancelable(true);
                        cdd.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        cdd.show();
                    }
                }
            });

            OrderDocumentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Prefixing "" turns a missing Link into "null", which is why that string is
                    // checked along with empty.
                    String mFinalPath = "" + OrderDocumentArrayList.get(position).get("Link");

                    if (!mFinalPath.equals("") && !mFinalPath.equals("null")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://www." + MySession.getLogin(getApplicationContext(),
                                        "CompanyUrl") + "/" + mFinalPath));
                        Bundle b = new Bundle();
                        b.putBoolean("new_window", true);
                        intent.putExtras(b);
                        startActivity(intent);
                    }
                }
            });
        }
    }
}
