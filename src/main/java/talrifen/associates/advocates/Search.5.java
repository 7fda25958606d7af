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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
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
    String sYear2;
    String FileID = "",UniqGuid="";
    String mFileNo = "", mCaseNo = "", mYear = "";
    ExpandableHeightListView InsterimList;
    ArrayList<HashMap<String, String>> InterimArrayList;
    Interim_List_Adapter interim_List_Adapter;
    Permission p_interimentry;
    ExpandableHeightListView authoritiesList;
    ArrayList<HashMap<String, String>> AuthoritiesrrayList;
    AuthoritiesAsynTask authoritiesAsynTask;
    Permission p_authorities;

    /**
     * Shows the authorities for the current file and opens the editor for a tapped row or for a
     * new entry, each only if p_authorities allows it.
     */
    public class AuthoritiesDialog extends Dialog {
        public Activity c;
        ImageView imgDAdd;


        public AuthoritiesDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.authorities_tab);
            authoritiesList = (ExpandableHeightListView) findViewById(R.id.authoritiesList);
            TextView txtmFileNo = (TextView) findViewById(R.id.txtmFileNo);
            imgDAdd = (ImageView) findViewById(R.id.imgDAdd);
            txtmFileNo.setText("FileNo: " + mFileNo + "   CaseNo: " + mCaseNo + "   Year: " + sYear2);
            authoritiesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Without edit permission a tap does nothing and the list stays open.
                    if (p_authorities.IsEdit) {
                        // The list dialog closes before the editor opens, so only one of them is
                        // visible at a time.
                        dismiss();
                        EditAuthoritiesDialog aad = new EditAuthoritiesDialog(Search.this, false, AuthoritiesrrayList.get(position));
                        aad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        aad.setCanceledOnTouchOutside(true);
                        aad.setCancelable(true);
                        aad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        aad.show();
                    }
                }
            });
            imgDAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (p_authorities.IsAdd) {
                        dismiss();
                        EditAuthoritiesDialog aad = new EditAuthoritiesDialog(Search.this, true, new HashMap<String, String>());
                        aad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        aad.setCanceledOnTouchOutside(true);
                        aad.setCancelable(true);
                        aad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        aad.show();
                    }
                }
            });
            // Restart the authorities loading, stopping a running one first
            if (!authoritiesAsynTask.isCancelled()) {
                authoritiesAsynTask.cancel(true);
            }
            authoritiesAsynTask = new AuthoritiesAsynTask();
            authoritiesAsynTask.execute();
        }
    }

    /**
     * Add/edit form for one authority. isAdd selects between an empty form and one filled from
     * map, whose keys are Id, Year, Page, Volume, JounralId and JounralName.
     */
    public class EditAuthoritiesDialog extends Dialog {
        public Activity c;
        TextView txtDTitle;
        EditText edYear, edPage, edVolume;
        Spinner spnJounral;
        LinearLayout laySave, layCancel;
        String mId = "";
        String mYear = "";
        String mVolume = "";
        String mPage = "";
        String mJounralId = "";
        String mJounralName = "";
        public final static String Key_Id = "Id";
        public final static String Key_Name = "Name";
        ArrayList<HashMap<String, String>> JounralTypeArray = new ArrayList<>();
        ArrayList<String> JounralTypeArray_Name = new ArrayList<>();
        HashMap<String, String> map;
        boolean isAdd;

        public EditAuthoritiesDialog(Activity a, boolean isAdd, HashMap<String, String> map) {
            super(a, R.style.MYDIALOG);
            this.c = a;
            this.isAdd = isAdd;
            this.map = map;
        }


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.edit_authorites_dialog);
            txtDTitle = (TextView) findViewById(R.id.txtDTitle);
            edYear = (EditText) findViewById(R.id.edYear);
            edPage = (EditText) findViewById(R.id.edPage);
            edVolume = (EditText) findViewById(R.id.edVolume);
            spnJounral = (Spinner) findViewById(R.id.spnJounral);
            layCancel = (LinearLayout) findViewById(R.id.layCancel);
            laySave = (LinearLayout) findViewById(R.id.laySave);


            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            laySave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Values are read from the fields at click time, replacing those preloaded
                    // from map in edit mode.
                    mYear = edYear.getText().toString();
                    mPage = edPage.getText().toString();
                    mVolume = edVolume.getText().toString();
                    // Indexes JounralTypeArray by the spinner position, so at least one journal
                    // must have loaded. With an empty spinner the position is -1 and get throws.
                    mJounralId = JounralTypeArray.get(spnJounral.getSelectedItemPosition()).get(Key_Id);
                    mJounralName = JounralTypeArray.get(spnJounral.getSelectedItemPosition()).get(Key_Name);
                    // Only the length is checked, so any four or more characters pass.
                    if (mYear.length() < 4) {
                        edYear.setError("Please Enter Valid Year");
                        edYear.requestFocus();
                    } else if (mVolume.equals("")) {
                        edVolume.setError("Please Enter Volume");
                        edVolume.requestFocus();
                    } else if (mPage.equals("")) {
                        edPage.setError("Please Enter Page");
                        edPage.requestFocus();
                    } else {
                        new SaveAsynTask().execute();
                    }
                }
            });

            if (isAdd) {
                txtDTitle.setText("Add Authorities");
                // Id "0" is sent for a new entry; edits send the Id taken from the list row.
                mId = "0";
            } else {
                txtDTitle.setText("Edit Authorities");
                mId = map.get(Key_Id);
                mYear = map.get("Year");
                mPage = map.get("Page");
                mVolume = map.get("Volume");
                mJounralId = map.get("JounralId");
                mJounralName = map.get("JounralName");
                edYear.setText(mYear);
                edVolume.setText(mVolume);
                edPage.setText(mPage);
            }
            new DataAsynTask().execute();
        }

        /**
         * Posts the form values with the current FileID and UniqGuid, and closes the editor only
         * on success.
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
            protected Void doInBackground(Void... voids) {
                List<OB> pair = new ArrayList<>();

                pair.add(OB.SetData("Id", mId));
                pair.add(OB.SetData("Year", mYear));
                pair.add(OB.SetData("Volume", mVolume));
                pair.add(OB.SetData("Page", mPage));
                pair.add(OB.SetData("JounralId", mJounralId));
                pair.add(OB.SetData("JouralName", mJounralName));
                pair.add(OB.SetData("FileId", FileID));
                pair.add(OB.SetData("UniqGuid", UniqGuid));
                Log.e("Aotu Para", "-" + pair.toString());
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", pair.toString(), "storeA_SaveAuthorityMst");
                Log.e("SaveResult", "-" + Result);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (proggressDialog != null && proggressDialog.isShowing()) {
                    proggressDialog.dismiss();
                }
                // Success is a case-insensitive substring match on the raw response. Any other
                // reply leaves the editor open with no message, so the user can try again.
                if (Result.toLowerCase().contains("success")) {
                    if (isAdd) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Successfully Added", Toast.LENGTH_LONG);
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "Successfully Edited", Toast.LENGTH_LONG);
                    }

                    // Dismissed only on success, so a failed save keeps the entered values.
                    dismiss();
                }
            }
        }

        /**
         * Loads the journal choices into both lists, then binds the spinner on the UI thread. Each
         * editor instance loads them once.
         */
        private class DataAsynTask extends AsyncTask<Void, Void, Void> {
            String Result = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {

                List<OB> pair = new ArrayList<>();
                pair.add(OB.SetData("Type", "Journal"));


                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", pair.toString(), "storeA_GetInterimStage");
                Log.e("Journal Result", "-" + Result);
                try {
                    JSONObject jsonObject = new JSONObject(Result);
                    // A response without ECOUNT leaves both lists empty.
                    if (jsonObject.has("ECOUNT")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");
                        // Both lists are appended in the same order, so spinner position i always
                        // matches JounralTypeArray entry i. The save handler depends on that
                        // alignment.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            HashMap<String, String> getHash = new HashMap<>();
                            getHash.put(Key_Id, jsonObject1.getString(Key_Id));
                            getHash.put(Key_Name, jsonObject1.getString(Key_Name));
                            JounralTypeArray_Name.add(jsonObject1.getString(Key_Name));
                            JounralTypeArray.add(getHash);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("Error", e.toString());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(Search.this, R.layout.spinner_text, JounralTypeArray_Name);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnJounral.setAdapter(dataAdapter);
                // In edit mode, preselects the stored journal. If no Id matches, the spinner stays
                // at position 0, and saving will send that journal instead.
                if (!isAdd) {
                    for (int i = 0; i < JounralTypeArray.size(); i++) {
                        HashMap<String, String> map1 = JounralTypeArray.get(i);
                        if (mJounralId.equals(map1.get(Key_Id))) {
                            mJounralId = map1.get(Key_Id);
                            mJounralName = map1.get(Key_Name);
                            spnJounral.setSelection(i);
                            break;
                        }
                    }
                }
            }
        }
    }


    /**
     * Loads the interim entries for FileID and binds them with the interim permissions.
     */
    private class InterimAsynTask extends AsyncTask<Void, Void, Void> {
        String Result = "";

        @Override
        protected void onPreExecute() {
            // Reset on the UI thread before loading. If getData throws, the adapter receives this
            // empty list rather than null.
            InterimArrayList = new ArrayList<>();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            List<OB> pair = new ArrayList<>();
            pair.add(OB.SetData("PageName", "interim"));
            pair.add(OB.SetData("FileId", FileID));

            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", pair.toString(), "storeGetListItem");
            Log.e("Interim Result", "-" + Result);
            try {
                InterimArrayList = GetJsonData.getData(Result, "ECOUNT");

            } catch (Exception e) {
                Log.e("Error", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // A new adapter is built on every run rather than updating the old one.
            interim_List_Adapter = new Interim_List_Adapter(Search.this, InterimArrayList, p_interimentry, FileID);
            interim_List_Adapter.notifyDataSetChanged();
            InsterimList.setAdapter(interim_List_Adapter);
            InsterimList.setFastScrollEnabled(true);
            InsterimList.setExpanded(true);
        }
    }
}
