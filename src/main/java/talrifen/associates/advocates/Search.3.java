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

    ExpandableHeightListView ScanDocumentList;
    ArrayList<HashMap<String, String>> ScanDocumentArrayList;
    ExpandableHeightListView OrderDocumentList;
    ArrayList<HashMap<String, String>> OrderDocumentArrayList;
    OrderDocument_List_Adapter orderDocument_List_Adapter;
    ScanDocumentAsynTask scanDocumentAsynTask;
    FilePicker filePicker;
    /**
     * These start empty, and an empty FileNo yields paths such as "CommonDocument//report.pdf".
     */
    String FileNo = "",FileID = "",UniqGuid = "";
    private int year,month;
    String sYear2;
    Permission p_orders, p_scandocument;

    String mFileNo = "", mCaseNo = "";
    String s = "";

    /**
     * Dialog that adds a scan document (isAdd true, empty map) or edits one using the map keys Id,
     * Date, DocName and Link.
     */
    public class EditScanDialog extends Dialog {
        public Activity c;
        TextInputEditText edDate, edDocName, edFile;
        LinearLayout laySave, layCancel;
        Spinner spnFile;
        TextView txtDTitle;
        RelativeLayout layFile;
        boolean isAdd;
        HashMap<String, String> map;
        String mId = "", mDate = "", mDocName = "", mFinalPath = "";
        String sFileEncoded = "", sFilePath = "", sFileExtension = "";


        public EditScanDialog(Activity a, boolean isAdd, HashMap<String, String> map) {
            super(a, R.style.MYDIALOG);
            this.c = a;
            this.isAdd = isAdd;
            this.map = map;

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.edit_scan_dialog);

            txtDTitle = (TextView) findViewById(R.id.txtDTitle);
            edDate = (TextInputEditText) findViewById(R.id.edDate);
            edDocName = (TextInputEditText) findViewById(R.id.edDocName);
            edFile = (TextInputEditText) findViewById(R.id.edFile);
            spnFile = (Spinner) findViewById(R.id.spnFile);
            layCancel = (LinearLayout) findViewById(R.id.layCancel);
            laySave = (LinearLayout) findViewById(R.id.laySave);
            layFile = (RelativeLayout) findViewById(R.id.layFile);

            // Hidden until a non-image file has been picked and encoded.
            layFile.setVisibility(View.GONE);

            List<String> OldNewNameList = new ArrayList<String>();
            // Spinner position 0 keeps the picked file's own name, and position 1 uses the fixed
            // name "/Northwind"; both listeners depend on this order.
            OldNewNameList.add("none");
            OldNewNameList.add("northwind");
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(Search.this,
                    R.layout.spinner_text, OldNewNameList);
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
            spnFile.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // The path is rebuilt only after a file has been picked in this dialog; when
                    // editing without a new file, the stored link is left as it is.
                    if (!sFilePath.equals("")) {
                        // Takes the text from the last "/" up to the last ".", keeping the leading
                        // slash and dropping the extension, so "/sdcard/docs/report.pdf" gives
                        // "/report".
                        String s = sFilePath.substring(sFilePath.lastIndexOf("/"), sFilePath.lastIndexOf("."));
                        Log.e("s", "-" + s);
                        if (spnFile.getSelectedItemPosition() == 0) {
                            String mFilePath = "CommonDocument/" + FileNo + s + sFileExtension;
                            edFile.setText(mFilePath);

                        } else if (spnFile.getSelectedItemPosition() == 1) {
                            String mFilePath = "CommonDocument/" + FileNo + "/Northwind" + sFileExtension;
                            edFile.setText(mFilePath);
                        }

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            // The picker is rebuilt each time a dialog is created, so results go to the getFile of
            // the dialog created most recently.
            filePicker = new FilePicker(Search.this);
            filePicker.setFilePickerCallback(new FilePickerCallback() {
                @Override
                public void onFilesChosen(List<ChosenFile> files) {

                    // Only the first chosen file is used.
                    Log.e("Picker", "-" + files.get(0).getOriginalPath());
                    getFile(files.get(0).getOriginalPath());

                }

                @Override
                public void onError(String s) {
                }
            });

            laySave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDocName = edDocName.getText().toString();
                    mFinalPath = edFile.getText().toString();
                    mDate = edDate.getText().toString();
                    Log.e("sFileEncoded", "-" + sFileEncoded);
                    Log.e("mFinalPath", "-" + mFinalPath);
                    Log.e("sFileExtension", "-" + sFileExtension);
                    if (mDate.equals("")) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please select date.", 1);
                        return;
                    } else {
                        // mDate is converted only after the empty check, so the server receives
                        // the converted form while the field keeps the displayed form.
                        mDate = ConvertDate.ddTOyy2(edDate.getText().toString());
                    }
                    if (mDocName.equals("")) {
                        edDocName.setError("Please enter document name.");
                        edDocName.requestFocus();
                        return;
                    }
                    if (mFinalPath.equals("")) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please select documents.", 1);
                        return;
                    }

                    new SaveAsynTask().execute();
                }
            });
            if (isAdd) {
                txtDTitle.setText("Add Scan/Doc.");
                // An id of "0" marks a new record; edits send the id taken from the row map.
                mId = "0";
            } else {
                txtDTitle.setText("Edit Scan/Doc.");
                mId = map.get("Id");
                mDate = map.get("Date");
                mDocName = map.get("DocName");
                mFinalPath = map.get("Link");

                edFile.setText(mFinalPath);
                edDate.setText(ConvertDate.yyTOdd2(mDate));
                edDocName.setText(mDocName);
            }

        }

        public void myDatePicker(EditText ed) {
            AlertDialog.Builder myDatePicker = new AlertDialog.Builder(Search.this);
            final DatePicker datePicker = new DatePicker(Search.this);

            myDatePicker.setTitle("Set Date");
            myDatePicker.setView(datePicker);
            myDatePicker.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    int year = datePicker.getYear();
                    int month = datePicker.getMonth();
                    int day = datePicker.getDayOfMonth();
                    // DatePicker months are zero-based, so month index 2 is written as 3.
                    String sDate = day + "-" + (month + 1) + "-" + year;
                    ed.setText(ConvertDate.sameDMY(sDate));
                }
            });
            myDatePicker.show();
        }

        public void getFile(String sFilePath) {
            try {
                File file = new File(sFilePath);
                // Integer division truncates to whole megabytes, so a 10.9 MB file gives 10 and is
                // accepted, while anything from 11 MB up is rejected.
                long f = file.length() / 1024 / 1024;
                if (f <= 10) {
                    this.sFilePath = sFilePath;
                    // The extension keeps its leading dot, for example ".pdf", which the built
                    // paths and the upload rely on.
                    sFileExtension = sFilePath.substring(sFilePath.lastIndexOf("."));
                    // The case-insensitive check rejects jpg, jpeg and png files and clears all
                    // picked-file state, so a rejected image can never be uploaded.
                    if (sFileExtension.toLowerCase().contains("jpg") || sFileExtension.toLowerCase().contains("jpeg") || sFileExtension.toLowerCase().contains("png")) {
                        sFileEncoded = "";
                        this.sFilePath = "";
                        sFileExtension = "";
                        edFile.setText("");
                        layFile.setVisibility(View.GONE);
                        ToastMsg.mToastMsg(getApplicationContext(), "can not allow image file.", 1);
                    } else {
                        String s = sFilePath.substring(sFilePath.lastIndexOf("/"), sFilePath.lastIndexOf("."));
                        Log.e("s", "-" + s);
                        Log.e("sFileExtension", "-" + sFileExtension);
                        sFileEncoded = com.utils.EncodeImage.encodeFile(sFilePath);
                        if (spnFile.getSelectedItemPosition() == 0) {
                            String mFilePath = "CommonDocument/" + FileNo + s + sFileExtension;
                            edFile.setText(mFilePath);

                        } else if (spnFile.getSelectedItemPosition() == 1) {
                            String mFilePath = "CommonDocument/" + FileNo + "/Northwind" + sFileExtension;
                            edFile.setText(mFilePath);
                        }
                        layFile.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "File Size too large, only allow maximum 10 MB.", 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Uploads the newly picked file if there is one, then saves the record with the resulting
         * link.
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

                // Uploads only when a new file was encoded; an edit with no new file skips this
                // and saves the existing link unchanged.
                if (sFileEncoded.length() > 5) {
                    // Strips the extension text before upload, so "CommonDocument/42/report.pdf"
                    // becomes "CommonDocument/42/report"; replace removes every occurrence of that
                    // text, not just the trailing one.
                    String mFinalURL = mFinalPath.replace(sFileExtension, "");
                    Log.e("sFileEncoded", "-" + sFileEncoded);
                    Log.e("mFinalURL", "-" + mFinalURL);
                    Log.e("sFileExtension", "-" + sFileExtension);
                    String Path = GetDataFromSVC.UploadData(getApplicationContext(), sFileEncoded, sFileExtension, mFinalURL);
                    Log.e("Path", "-" + Path);
                    // The link saved below is whatever path the upload call returns, not the path
                    // typed in the dialog.
                    mFinalPath = Path;
                }

                List rowlist = new ArrayList<>();
                rowlist.add(OB.SetData("Id", mId));
                rowlist.add(OB.SetData("Date", mDate));
                rowlist.add(OB.SetData("DocName", mDocName));
                rowlist.add(OB.SetData("Link", mFinalPath));
                rowlist.add(OB.SetData("FileId", FileID));
                rowlist.add(OB.SetData("UniqGuid", UniqGuid));
                Log.e("Scan Para", "-" + rowlist.toString());

                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", rowlist.toString(), "storeA_SaveScanDocMst");
                Log.e("SaveResult", "-" + Result);

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (proggressDialog != null && proggressDialog.isShowing()) {
                    proggressDialog.dismiss();
                }

                // Success is detected by a case-insensitive "success" substring; any other reply
                // leaves the dialog open with no message.
                if (Result.toLowerCase().contains("success")) {
                    if (isAdd)
                        ToastMsg.mToastMsg(getApplicationContext(), "Successfully Added", 1);
                    else
                        ToastMsg.mToastMsg(getApplicationContext(), "Successfully Edited", 1);

                    dismiss();
                }
            }
        }
    }

    /**
     * Shows the scan documents for the current file and reloads them each time it is created.
     */
    public class ScanDocumentDialog extends Dialog {
        public Activity c;
        ImageView imgDAdd;

        public ScanDocumentDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.scandocument_tab);

            //Linking ListView...............................................................................//
            ScanDocumentList = (ExpandableHeightListView) findViewById(R.id.ScanDocumentList);
            TextView txtmFileNo = (TextView) findViewById(R.id.txtmFileNo);
            imgDAdd = (ImageView) findViewById(R.id.imgDAdd);
            txtmFileNo.setText("FileNo: "+mFileNo+"   CaseNo: "+mCaseNo+"   Year: "+sYear2);

            // scanDocumentAsynTask is dereferenced here, so it must already be assigned before
            // this dialog is created; the previous fetch is cancelled before a new one starts.
            if (!scanDocumentAsynTask.isCancelled())
                scanDocumentAsynTask.cancel(true);
            scanDocumentAsynTask = new ScanDocumentAsynTask();
            scanDocumentAsynTask.execute();

            imgDAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without add permission, the tap does nothing and shows no message.
                    if (p_scandocument.IsAdd) {
                        // The list dialog is closed before the edit dialog opens.
                        dismiss();
                        EditScanDialog dd = new EditScanDialog(Search.this, true, new HashMap<String, String>());
                        dd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dd.setCanceledOnTouchOutside(true);
                        dd.setCancelable(true);
                        dd.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        dd.show();
                    }
                }
            });
            ScanDocumentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // Concatenating with "" turns a missing link into the text "null", which is
                    // why the next check compares against "null" as well as "".
                    String Url = "" + ScanDocumentArrayList.get(pos).get("Link");
                    if (!Url.equals("") && !Url.equals("null")) {
                        // Stored links are relative, so the viewer URL is built from the session's
                        // CompanyUrl.
                        String url = "http://www." + MySession.getLogin(getApplicationContext(), "CompanyUrl") + "/" + Url;
                        Intent appInfo = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        Bundle newWinBundle = new Bundle();
                        newWinBundle.putBoolean("new_window", true);
                        appInfo.putExtras(newWinBundle);
                        startActivity(appInfo);
                    }
                }
            });
        }
    }

    /**
     * Fetches the order documents for FileID and binds them to OrderDocumentList.
     */
    private class OrderDocumentAsynTask extends AsyncTask<Void, Void, Void> {
        String Result = "";

        @Override
        protected void onPreExecute() {
            // Starts from a fresh list so earlier results are not shown while the fetch runs.
            OrderDocumentArrayList = new ArrayList<>();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            List rowlist = new ArrayList<>();
            rowlist.add(OB.SetData("PageName", "odoc"));
            rowlist.add(OB.SetData("FileId", FileID));

            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", rowlist.toString(), "storeGetListItem");
            OrderDocumentArrayList = GetJsonData.getData(Result, "ECOUNT");
            Log.e("File Result", " " + Result);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A new adapter is built on each run instead of refreshing the old one.
            orderDocument_List_Adapter = new OrderDocument_List_Adapter(Search.this, OrderDocumentArrayList, p_orders, FileID);
            orderDocument_List_Adapter.notifyDataSetChanged();
            OrderDocumentList.setAdapter(orderDocument_List_Adapter);
            OrderDocumentList.setFastScrollEnabled(true);
            // Lets the list size itself to its content.
            OrderDocumentList.setExpanded(true);
        }
    }

}
