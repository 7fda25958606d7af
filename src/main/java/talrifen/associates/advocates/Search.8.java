package talrifen.associates.advocates;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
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

public class Search extends AppCompatActivity implements View.OnClickListener {

    ExpandableHeightListView PetitionerList;
    ExpandableHeightListView RespondentsList;
    CaseDetailsAsynTask caseDetailsAsynTask;
    List_Adapter list_Adapter;
    Permission p_casemaindetails;
    Permission p_petitioner;
    Permission p_respondent;
    String sInchargeAdvocate;
    String sOppositeAdvocate;
    String sYear2;
    String FileID = "";
    ArrayList<HashMap<String, String>> ArrayList1 = new ArrayList<>();
    ArrayList<HashMap<String, String>> ArrayList2 = new ArrayList<>();
    String mFileNo = "";
    String mCaseNo = "";
    String s = "";

    /**
     * Read-only view of the case's two advocates, with an edit entry point for users who have edit
     * rights.
     */
    public class AdvocateDetailsDialog extends Dialog implements View.OnClickListener{
        public Activity c;
        TextView txtInchargeAdvocate,txtOppositeAdvocate;
        ImageView imgEditAdvocate;
        public AdvocateDetailsDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.advocate_details_tab);
            txtInchargeAdvocate=findViewById(R.id.txtInchargeAdvocate);
            txtOppositeAdvocate=findViewById(R.id.txtOppositeAdvocate);
            imgEditAdvocate=findViewById(R.id.imgEditAdvocate);

            TextView txtmFileNo=findViewById(R.id.txtmFileNo);
            // With mFileNo "12", mCaseNo "5" and sYear2 "7", the header reads "FileNo: 12
            // CaseNo: 5   Year: 7".
            txtmFileNo.setText("FileNo: "+mFileNo+"   CaseNo: "+mCaseNo+"   Year: "+sYear2);
            txtInchargeAdvocate.setText(sInchargeAdvocate);
            txtOppositeAdvocate.setText(sOppositeAdvocate);

            // The edit icon is shown only with edit rights on the case main details.
            if(p_casemaindetails.IsEdit){
                imgEditAdvocate.setVisibility(View.VISIBLE);
            }else {
                imgEditAdvocate.setVisibility(View.GONE);
            }
            imgEditAdvocate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The view dialog closes before the edit dialog opens, so only one is on
                    // screen. The edit dialog gets the names as they are at this moment.
                    AdvocateDetailsDialog.this.dismiss();
                    EditAdvocateDialog editAdvocateDialog=new EditAdvocateDialog(Search.this,sInchargeAdvocate,sOppositeAdvocate);
                    editAdvocateDialog.show();
                }
            });
        }

        @Override
        public void onClick(View view) {

        }
    }

    /**
     * Picks incharge and opposite advocates from server lists and saves both for the current
     * FileID.
     */
    public class EditAdvocateDialog extends Dialog {
        /**
         * Incharge and opposite entries use the same field names, so both lists are read with
         * "AdvId" and "Name".
         */
        public static final String Key_InchargeID = "AdvId";
        public static final String Key_InchargeName = "Name";
        public static final String Key_OppositeID = "AdvId";
        public static final String Key_OppositeName = "Name";

        public Activity c;
        TextView txtDTitle;
        LinearLayout laySave,layCancel;
        TextInputEditText edInchargeAdvocate,edOppositeAdvocate;
        Spinner spnCaseType;
        String sInchargeAdvocateID="",sInchargeAdvocateName="";
        String sOppositeAdvocateID="",sOppositeAdvocateName="";

        ArrayList<HashMap<String, String>> InchargeArray = new ArrayList<>();
        ArrayList<HashMap<String, String>> OppositeArray = new ArrayList<>();

        public EditAdvocateDialog(Activity activity, String sInchargeAdvocateName,String sOppositeAdvocateName) {
            super(activity, R.style.MYDIALOG);
            // The dialog fills the screen, and outside taps do not close it.
            this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.setCanceledOnTouchOutside(false);
            this.c = activity;

            // Only names come in. The IDs stay empty until AdvocateDataAsynTask finds these names
            // in the loaded lists.
            this.sInchargeAdvocateName = sInchargeAdvocateName;
            this.sOppositeAdvocateName = sOppositeAdvocateName;

        }

        @Override
        protected void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.edit_advocate_dialog);
            txtDTitle = findViewById(R.id.txtDTitle);
            edInchargeAdvocate = findViewById(R.id.edInchargeAdvocate);
            edOppositeAdvocate = findViewById(R.id.edOppositeAdvocate);

            laySave = findViewById(R.id.laySave);
            layCancel = findViewById(R.id.layCancel);

            edInchargeAdvocate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The picker gets the InchargeArray that exists at click time. A click before
                    // loading finishes shows the empty list set in onPreExecute.
                    DynamicListDialog dynamicListDialog = new DynamicListDialog(Search.this, "Incharge Advocate", InchargeArray, Key_InchargeName, "", new DynamicListDialog.onSelectListener() {
                        @Override
                        public void onSelect(HashMap<String, String> map) {
                            sInchargeAdvocateID = map.get(Key_InchargeID);
                            sInchargeAdvocateName = map.get(Key_InchargeName);
                            edInchargeAdvocate.setText(sInchargeAdvocateName);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dynamicListDialog.show();
                }
            });

            edOppositeAdvocate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    DynamicListDialog dynamicListDialog = new DynamicListDialog(Search.this, "Opposite Advocate", OppositeArray, Key_OppositeName, "", new DynamicListDialog.onSelectListener() {
                        @Override
                        public void onSelect(HashMap<String, String> map) {
                            sOppositeAdvocateID = map.get(Key_OppositeID);
                            sOppositeAdvocateName = map.get(Key_OppositeName);
                            edOppositeAdvocate.setText(sOppositeAdvocateName);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dynamicListDialog.show();
                }
            });

            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vv) {
                    dismiss();
                }
            });


            laySave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vv) {
                    // Both IDs are required. They are filled only by a pick from a list or by the
                    // name match in AdvocateDataAsynTask, so a passed-in name that matched no
                    // entry keeps its ID empty and blocks saving.
                    if(sInchargeAdvocateID.equals("")){
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Select Incharge Advocate.", 1);

                    } else if(sOppositeAdvocateID.equals("")){
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Select Opposite Advocate.", 1);
                    }  else {
                        new SaveAsynTask().execute();
                    }
                }
            });

            // Loading starts last, after the views and listeners exist, because onPostExecute
            // writes into the edit fields.
            new AdvocateDataAsynTask().execute();
        }

        /**
         * Sends the file ID, type "advocate", device and user IDs, and both advocates' IDs and
         * names. The case details reload only after a successful reply.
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

                List<OB> data = new ArrayList<>();

                data.add(OB.SetData("Id ", FileID));
                data.add(OB.SetData("Type", "advocate"));
                // SystemId is "Android_" followed by the device's Android ID, e.g. "abc" gives
                // "Android_abc".
                data.add(OB.SetData("SystemId", "Android_" + GetDetails.getAndroidId(getApplicationContext())));
                data.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), "Uid")));

                data.add(OB.SetData("InAdId", sInchargeAdvocateID));
                data.add(OB.SetData("IncharegeAdvocate", sInchargeAdvocateName));
                data.add(OB.SetData("OppAdvId", sOppositeAdvocateID));
                data.add(OB.SetData("OppSideAdvocate", sOppositeAdvocateName));

                Log.e("UpdateFile Para", " " + data.toString());
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", data.toString(), "storeA_UpdateFileDetails");

                Log.e("UpdateFile Result", " " + Result);
                return null;
            }

            @Override
            protected void onPostExecute(final Void unused) {
                try {
                    // The dismiss call is guarded because the progress window may no longer be
                    // attached. Any exception is only printed, so the result handling below still
                    // runs.
                    if (proggressDialog != null && proggressDialog.isShowing()) {
                        proggressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Save counts as done only when the reply contains "success" or "fileno", ignoring
                // case. Any other reply, including an empty one, leaves the dialog open with no
                // message.
                if (Result.toLowerCase().contains("success") || Result.toLowerCase().contains("fileno")) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully edited", 1);
                    dismiss();

                    // A running case-details load is cancelled before a new one starts. A
                    // cancelled AsyncTask skips onPostExecute, so an older load cannot overwrite
                    // the refreshed screen.
                    if (!caseDetailsAsynTask.isCancelled()) {
                        caseDetailsAsynTask.cancel(true);
                    }
                    caseDetailsAsynTask = new CaseDetailsAsynTask();
                    caseDetailsAsynTask.execute();
                }
            }
        }

        /**
         * Loads both advocate lists, then turns the names passed in into IDs so an unchanged save
         * still has them.
         */
        private class AdvocateDataAsynTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            proggressDialog = new ProgressDialog(Search.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();

            // The lists are reset first, so a failed request leaves an empty list rather than an
            // old one. A failure in one request is only printed, and the other request still runs.
            InchargeArray = new ArrayList<>();
            OppositeArray = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try{
                List<OB> data = new ArrayList<>();
                data.add(OB.SetData("Type", "inadv"));
                String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", data.toString(), "storeA_GetAdvocate");
                Log.e("Incharge Result", " " + Result);
                InchargeArray = GetJsonData.getData(Result, "ECOUNT");
            }catch (Exception e){
                e.printStackTrace();
            }

            try{
                List<OB> data = new ArrayList<>();
                data.add(OB.SetData("Type", "oppadv"));
                String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", data.toString(), "storeA_GetAdvocate");
                Log.e("oppadv Result", " " + Result);
                OppositeArray = GetJsonData.getData(Result, "ECOUNT");
            }catch (Exception e){
                e.printStackTrace();
            }

            // Look up the IDs of the advocates that were passed in by name
            for (int i = 0; i < InchargeArray.size(); i++) {
                // The match is exact and case-sensitive, and the first match wins. If a name
                // appears twice, the earlier entry's ID is used.
                if (sInchargeAdvocateName.equals(InchargeArray.get(i).get(Key_InchargeName))) {
                    sInchargeAdvocateID = InchargeArray.get(i).get(Key_InchargeID);
                    sInchargeAdvocateName = InchargeArray.get(i).get(Key_InchargeName);
                    break;
                }
            }
            for (int i = 0; i < OppositeArray.size(); i++) {
                if (sOppositeAdvocateName.equals(OppositeArray.get(i).get(Key_OppositeName))) {
                    sOppositeAdvocateID = OppositeArray.get(i).get(Key_OppositeID);
                    sOppositeAdvocateName = OppositeArray.get(i).get(Key_OppositeName);
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void unused) {
            try {
                if (proggressDialog != null && proggressDialog.isShowing()) {
                    proggressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            edInchargeAdvocate.setText(sInchargeAdvocateName);
            edOppositeAdvocate.setText(sOppositeAdvocateName);

        }
    }
    }



    /**
     * Loads petitioners ("pno") into ArrayList1 and respondents ("rno") into ArrayList2 for
     * FileID, each gated by its own view permission.
     */
    private class FileDetailsAsynTask extends AsyncTask<Void, Void, Void> {

        String Result="";
        @Override
        protected void onPreExecute() {
            // The lists are replaced, not cleared, so adapters from an earlier run keep their own
            // lists.
            ArrayList1 = new ArrayList<>();
            ArrayList2 = new ArrayList<>();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            List<OB> data=new ArrayList<>();
            data.add(OB.SetData("PageName", "pno"));
            data.add(OB.SetData("FileId",FileID));
            // Without view rights no request is sent. Result stays "", and parsing it throws
            // JSONException, which is logged and leaves ArrayList1 empty.
            if(p_petitioner.IsView) {
                 Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", data.toString(), "storeGetListItem");
            }
            Log.e("File Result", "-" + Result);

            try {
                JSONObject jsonObject = new JSONObject(Result);
                // A reply without "ECOUNT" gives an empty list. A row missing any field throws and
                // ends the loop, and rows added before it are kept.
                if(jsonObject.has("ECOUNT")){
                    JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject pObject = jsonArray.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("PRNumber", pObject.getString("PRNumber"));
                        map.put("FileId", pObject.getString("FileId"));
                        map.put("UniqGuid", pObject.getString("UniqGuid"));
                        map.put("Id", pObject.getString("Id"));
                        map.put("PRNumber", pObject.getString("PRNumber"));
                        map.put("Type", pObject.getString("Type"));
                        map.put("IsOppo", pObject.getString("IsOppo"));
                        ArrayList1.add(map);
                    }
                }

            } catch (JSONException e) {
                Log.e("Error", "" + e.toString());
            }

            List<OB> data2=new ArrayList<>();
            data2.add(OB.SetData("PageName", "rno"));
            data2.add(OB.SetData("FileId",FileID));
            // Result is reset so that, without respondent view rights, the petitioner reply is not
            // parsed a second time as respondents.
            Result = "";
            if(p_respondent.IsView) {
                 Result = GetDataFromSVC.GetData(getApplicationContext(),"ED",data2.toString(),"storeGetListItem");
            }
            Log.e("File Result2"," "+Result);

                try{

                    JSONObject jsonObject = new JSONObject(Result);
                    if(jsonObject.has("ECOUNT")){
                        JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject pObject = jsonArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("PRNumber", pObject.getString("PRNumber"));
                            map.put("FileId", pObject.getString("FileId"));
                            map.put("UniqGuid", pObject.getString("UniqGuid"));
                            map.put("Id", pObject.getString("Id"));
                            map.put("PRNumber", pObject.getString("PRNumber"));
                            map.put("Type", pObject.getString("Type"));
                            map.put("IsOppo", pObject.getString("IsOppo"));
                            ArrayList2.add(map);
                        }
                    }

                } catch (JSONException e) {
                    Log.e("Error", "" + e.toString());
                }

            return null;
        }


        @Override
        protected void onPostExecute(final Void unused) {

                // Each list view gets its own adapter: true with petitioner rights, false with
                // respondent rights. Afterwards list_Adapter holds the respondent adapter.
                list_Adapter = new List_Adapter(Search.this, ArrayList1, true,p_petitioner,FileID);
                list_Adapter.notifyDataSetChanged();
                PetitionerList.setAdapter(list_Adapter);
                PetitionerList.setFastScrollEnabled(true);
                PetitionerList.setExpanded(true);

                list_Adapter = new List_Adapter(Search.this, ArrayList2,false,p_respondent,FileID);
                list_Adapter.notifyDataSetChanged();
                RespondentsList.setAdapter(list_Adapter);
                RespondentsList.setFastScrollEnabled(true);
                RespondentsList.setExpanded(true);

        }
    }

}
