/*
 * Collects case-search filters on one screen, sends them to the server and lists the matching
 * cases. Each filter row opens a full-screen list dialog: a loader task fetches the list through
 * GetDataFromSVC.GetData, a filter task narrows it by case-insensitive substring as the user
 * types, and a tap stores the row's ID and name in this activity's fields; dates come from a
 * DatePickerDialog, while year and Through come from lists built in place. Save starts
 * SaveAsynTask, which tries a universal text search first, falls back to the filter search with
 * those fields, and shows SearchResultDialog, where a tap opens Search with the file id. The list
 * dialogs share isSearch, item_Adapter and ImgLoading, so that state belongs to whichever dialog
 * was opened last, and each dialog's onCreate sets its ListView and spinner before starting its
 * tasks. No AsyncTask instance is executed twice: each start builds a new one, and onStop cancels
 * most of them.
 */
package talrifen.associates.advocates;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.utils.GetDataFromSVC;
import com.utils.MySession;
import com.utils.OB;
import com.utils.ToastMsg;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaseSearch extends AppCompatActivity implements View.OnClickListener {

    /**
     * Key under which every row of every list given to Item_Adapter stores its display text, next
     * to the list's own name key; the filter tasks copy it into their result rows as well.
     */
    public static final String Key_Item = "Item";
    /**
     * Tappable rows of the form; each one is routed through onClick by its view id, and each list
     * row opens its own picker dialog.
     */
    LinearLayout layCaseType, layYear, layPaperFDate, layPaperTDate, layClient, layThrough, layReference;
    LinearLayout layCaseStatus, layFDate, layTDate, layInchargeAdvocate, layOppSideAdvocate, layDistrict, layCourt;
    LinearLayout laySave, layCancel;
    /**
     * These show the chosen name, year or date of each filter for display only; the search reads
     * the sm* and ms* fields, never the text of these views.
     */
    TextView txtCaseType, txtYear, txtPaperFDate, txtPaperTDate, txtClient, txtThrough, txtReference;
    TextView txtCaseStatus, txtFDate, txtTDate, txtInchargeAdvocate, txtOppSideAdvocate, txtDistrict, txtCourt;

    /**
     * Two checkboxes that decide the Type sent with both searches; SaveAsynTask.onPreExecute maps
     * their four combinations onto "", "p" and "r".
     */
    CheckBox chkP, chkR;

    /**
     * Pattern for each picked list: str* holds the text typed into that dialog's search box and is
     * what its filter task matches, sm*Name holds the picked row's name for display, and the sm*
     * ID (smCaseType here) is what the search sends.
     */
    String strCaseTypeName = "", smCaseTypeName = "";
    String smCaseType = "0";

    /**
     * Every ID starts at "0" and every name at empty; SaveAsynTask passes the IDs to GetDataSearch
     * as they are, so a filter the user never touches still goes out as "0".
     */
    String strClientName = "", smClientName = "", smClientID = "0";
    String strReferenceName = "", smReferenceName = "", smReferenceID = "0";
    String strCaseStatusName = "", smCaseStatusName = "", smCaseStatusID = "0";
    String strInchargeName = "", smInchargeName = "", smInchargeID = "0";
    String strOppName = "", smOppName = "", smOppID = "0";
    String strDistrictName = "", smDistrictName = "", smDistrictID = "0";

    /**
     * smYearName stays "0" until a year is picked and is sent like the IDs. smThrough starts at
     * "Advocate", is shown in txtThrough from onCreate, and is both sent with the search and used
     * as the Type of the reference list request.
     */
    String smYearName = "0", smThrough = "Advocate", strCourtName = "", smCourtName = "", smCourtID = "0";
    /**
     * Names the date field the next picker result belongs to; onClick sets it to "PRFDate",
     * "PRTDate", "FDate" or "TDate" just before showing the picker, and myDateListener routes the
     * result by it.
     */
    String DType = "";
    /**
     * Picked dates in the day-month-year form built by myDateListener; each stays empty until
     * picked and is then sent to GetDataSearch as an empty string.
     */
    String msPRFDate = "", msPRTDate = "", msFDate = "", msTDate = "";
    /**
     * Read from edUniversalSearch at the start of each search; when it holds text other than
     * "null", the universal search is tried before the filter search.
     */
    String strUniversalSearch = "";

    /**
     * Free-text inputs read once per search in SaveAsynTask.onPreExecute on the UI thread, so the
     * background work uses a snapshot and later typing does not change a running search.
     */
    EditText edSearchText, edFileNo, edCaseNo, edUniversalSearch;

    /**
     * Start date for the next picker; onClick resets all four to today before each picker, so the
     * picker always opens on today rather than on the last chosen date.
     */
    private Calendar calendar;
    private int year, month, day;

    /****************
     * Activity OnCreate *
     ****************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds the form, registers the row listeners and creates the task instances and empty
        // lists that the dialogs and onStop rely on; no network work starts here, since every list
        // loads only when its dialog opens.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.case_search);

        edFileNo = findViewById(R.id.edFileNo);
        edCaseNo = findViewById(R.id.edCaseNo);
        edUniversalSearch = findViewById(R.id.edUniversalSearch);

        // Adds this activity to TempData.Activity_Array, a list kept outside this class; nothing
        // in this class reads it back.
        TempData.Activity_Array.add(this);

        txtCaseType = findViewById(R.id.txtCaseType);
        txtYear = findViewById(R.id.txtYear);
        txtPaperFDate = findViewById(R.id.txtPaperFDate);
        txtPaperTDate = findViewById(R.id.txtPaperTDate);
        txtClient = findViewById(R.id.txtClient);
        txtThrough = findViewById(R.id.txtThrough);
        txtReference = findViewById(R.id.txtReference);
        txtCaseStatus = findViewById(R.id.txtCaseStatus);
        txtFDate = findViewById(R.id.txtFDate);
        txtTDate = findViewById(R.id.txtTDate);
        txtInchargeAdvocate = findViewById(R.id.txtInchargeAdvocate);
        txtOppSideAdvocate = findViewById(R.id.txtOppSideAdvocate);
        txtDistrict = findViewById(R.id.txtDistrict);
        txtCourt = findViewById(R.id.txtCourt);

        // Shows the default Through value so the row and smThrough agree before the user ever
        // opens the Through dialog.
        txtThrough.setText(smThrough);

        layCaseType = findViewById(R.id.layCaseType);
        layYear = findViewById(R.id.layYear);
        layPaperFDate = findViewById(R.id.layPaperFDate);
        layPaperTDate = findViewById(R.id.layPaperTDate);
        layClient = findViewById(R.id.layClient);
        layThrough = findViewById(R.id.layThrough);
        layReference = findViewById(R.id.layReference);
        layCaseStatus = findViewById(R.id.layCaseStatus);
        layFDate = findViewById(R.id.layFDate);
        layTDate = findViewById(R.id.layTDate);
        layInchargeAdvocate = findViewById(R.id.layInchargeAdvocate);
        layOppSideAdvocate = findViewById(R.id.layOppSideAdvocate);
        layDistrict = findViewById(R.id.layDistrict);
        layCourt = findViewById(R.id.layCourt);

        edSearchText = findViewById(R.id.edSearchText);

        chkP = findViewById(R.id.chkP);
        chkR = findViewById(R.id.chkR);

        laySave = findViewById(R.id.laySave);
        layCancel = findViewById(R.id.layCancel);

        // The activity handles all sixteen rows and buttons itself; onClick tells them apart by
        // view id.
        layCaseType.setOnClickListener(this);
        layYear.setOnClickListener(this);
        layPaperTDate.setOnClickListener(this);
        layPaperFDate.setOnClickListener(this);
        layClient.setOnClickListener(this);
        layThrough.setOnClickListener(this);
        layReference.setOnClickListener(this);
        layCaseStatus.setOnClickListener(this);
        layFDate.setOnClickListener(this);
        layTDate.setOnClickListener(this);
        layInchargeAdvocate.setOnClickListener(this);
        layOppSideAdvocate.setOnClickListener(this);
        layDistrict.setOnClickListener(this);
        layCourt.setOnClickListener(this);
        laySave.setOnClickListener(this);
        layCancel.setOnClickListener(this);

        // Each task field gets an instance up front so the isCancelled checks in the dialogs and
        // in onStop never meet null, even for a list the user never opened. These first instances
        // are never executed: every start builds a new one, because an AsyncTask runs only once
        // per instance.
        caseTypeAsynTask = new CaseTypeAsynTask();
        searchCaseTypeAsynTask = new SearchCaseTypeAsynTask();
        // Lists start empty because each loader fetches only while its list is empty; the first
        // open of a dialog therefore goes to the server and later opens reuse the rows. The
        // Search* name lists are built by the loaders, not here.
        CaseTypeArray = new ArrayList<HashMap<String, String>>();
        SearcchCaseTypeArray = new ArrayList<HashMap<String, String>>();

        clientAsynTask = new ClientAsynTask();
        searchClientAsynTask = new SearchClientAsynTask();
        // Clients have no separate filtered list: ClientArray itself receives each filter result,
        // and the raw server reply is kept in MySession instead.
        ClientArray = new ArrayList<HashMap<String, String>>();

        referenceAsynTask = new ReferenceAsynTask();
        searchReferenceAsynTask = new SearchReferenceAsynTask();
        ReferenceArray = new ArrayList<HashMap<String, String>>();
        SearcchReferenceArray = new ArrayList<HashMap<String, String>>();

        caseStatusAsynTask = new CaseStatusAsynTask();
        searchCaseStatusAsynTask = new SearchCaseStatusAsynTask();
        CaseStatusArray = new ArrayList<HashMap<String, String>>();
        SearcchCaseStatusArray = new ArrayList<HashMap<String, String>>();

        inchargeAsynTask = new InchargeAsynTask();
        searchInchargeAsynTask = new SearchInchargeAsynTask();
        InchargeArray = new ArrayList<HashMap<String, String>>();
        SearcchInchargeArray = new ArrayList<HashMap<String, String>>();

        oppAsynTask = new OppAsynTask();
        searchOppAsynTask = new SearchOppAsynTask();
        OppArray = new ArrayList<HashMap<String, String>>();
        SearcchOppArray = new ArrayList<HashMap<String, String>>();

        districtAsynTask = new DistrictAsynTask();
        searchDistrictAsynTask = new SearchDistrictAsynTask();
        DistrictArray = new ArrayList<HashMap<String, String>>();
        SearcchDistrictArray = new ArrayList<HashMap<String, String>>();

        courtAsynTask = new CourtAsynTask();
        searchCourtAsynTask = new SearchCourtAsynTask();
        CourtArray = new ArrayList<HashMap<String, String>>();
        SearcchCourtArray = new ArrayList<HashMap<String, String>>();

        saveAsynTask = new SaveAsynTask();

        // Seeds the picker date with today; onClick refreshes it again before each picker anyway.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /****************
     * Item Adapter *
     ****************/
    ArrayList<HashMap<String, String>> ThroughArray, YearArray;
    /**
     * ThroughArray and YearArray are rebuilt each time their dialog opens, and these ListViews
     * belong to the dialog opened last.
     */
    ListView ThroughList, YearList;
    /**
     * One adapter field shared by every list; each publish step replaces it with a new
     * Item_Adapter over the list being shown.
     */
    Item_Adapter item_Adapter;

    /********
     * Progress Dialog *
     ********/
    ProgressDialog proggressDialog;

    /*************
     * Save Asyn Task *
     *************/
    SaveAsynTask saveAsynTask;
    /**
     * Each Key_Result_* value names both a field read from every ECOUNT element of the search
     * reply and the key of that value in the row maps handed to Case_Search_Result_Adapter, so a
     * renamed server field has to change here.
     */
    public static final String Key_Result_CaseType = "CaseType";
    public static final String Key_Result_CaseYear = "CaseYear";
    public static final String Key_Result_Date = "Date";
    public static final String Key_Result_District = "District";
    public static final String Key_Result_FileId = "FileId";
    public static final String Key_Result_FileNo = "FileNo";
    public static final String Key_Result_MobileNo = "MobileNo";
    public static final String Key_Result_Name = "Name";
    public static final String Key_Result_StageName = "StageName";
    public static final String Key_Result_CaseNo = "CaseNo";

    /**
     * Rows of the last search; SaveAsynTask.onPreExecute gives it a new list per run,
     * doInBackground fills it, and SearchResultDialog and its item click read it by position.
     */
    ArrayList<HashMap<String, String>> ResultArray;
    /*************
     * Search List *
     *************/
    Case_Search_Result_Adapter case_Search_Result_Adapter;
    /**
     * Assigned in SearchResultDialog.onCreate; it lives in the activity so the row click and
     * adapter can be wired from the dialog.
     */
    ListView CaseSearchResultList;

    /**
     * Full-screen list of search results. It is created only after a search has filled
     * ResultArray, and its onCreate, which builds the adapter, runs on the first show.
     */
    public class SearchResultDialog extends Dialog implements View.OnClickListener {

        public Activity c;

        public SearchResultDialog(Activity c) {
            super(c, R.style.MYDIALOG);
            this.c = c;

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // requestWindowFeature has to come before setContentView, or the window rejects it;
            // every dialog below keeps the same order.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.case_search_result);
            CaseSearchResultList = (ListView) findViewById(R.id.CaseSearchResultList);

            // Dialog has no startActivity or getApplicationContext, so both calls in this handler
            // resolve to the enclosing CaseSearch; the result dialog is not dismissed, so it is
            // still showing when the user comes back from Search.
            CaseSearchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SuppressWarnings({"rawtypes", "unchecked"})
                @Override
                public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {

                    Intent intent = new Intent(getApplicationContext(), Search.class);

                    Bundle b = new Bundle();
                    // The row position matches ResultArray, because the adapter below is built on
                    // that same list. Only the FileId is passed on; "NO" is left empty.
                    b.putString("ID", ResultArray.get(myItemInt).get(Key_Result_FileId));
                    b.putString("NO", "");
                    intent.putExtras(b);

                    startActivity(intent);
                }
            });


            // The adapter is built over ResultArray as the finished search left it; the row click
            // above reads the same field by the same position, so the two stay in step.
            case_Search_Result_Adapter = new Case_Search_Result_Adapter(CaseSearch.this, ResultArray);
            case_Search_Result_Adapter.notifyDataSetChanged();
            CaseSearchResultList.setAdapter(case_Search_Result_Adapter);

        }

        /**
         * No view in the dialog is registered with this listener, so the method does nothing; the
         * same holds for the empty onClick in each picker dialog below.
         */
        @Override
        public void onClick(View v) {
        }

    }

    /**
     * Replaced by a new dialog after each search that returns rows.
     */
    SearchResultDialog searchResultDialog;

    /**
     * Runs one search: onPreExecute snapshots the form on the UI thread and shows a progress
     * dialog, doInBackground queries the server and fills ResultArray, and onPostExecute shows the
     * results or a toast. A new instance is built for every Save tap.
     */
    private class SaveAsynTask extends AsyncTask<Void, Void, Void> {
        String Result = "";
        /**
         * Turns true as soon as the reply's ECOUNT array has at least one element, and decides
         * between the result dialog and the No Data toast.
         */
        boolean isData = false;
        /**
         * Snapshots of the file number, case number, search text and party type, taken on the UI
         * thread; smType stays "" unless exactly one checkbox is ticked.
         */
        String smFineNo = "", smCaseNo = "", smSearchText = "", smType = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh list per run keeps rows of an earlier search out of this one; the progress
            // dialog ignores outside touches so a stray tap does not close it while the search
            // runs.
            ResultArray = new ArrayList<HashMap<String, String>>();
            proggressDialog = new ProgressDialog(CaseSearch.this);
            proggressDialog.setMessage("Searching...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();

            // The edit texts are read here on the UI thread because doInBackground must not touch
            // views.
            smFineNo = edFileNo.getText().toString();
            smCaseNo = edCaseNo.getText().toString();
            smSearchText = edSearchText.getText().toString();
            strUniversalSearch = edUniversalSearch.getText().toString();

            // Type mapping: both boxes ticked sends "", only P sends "p", only R sends "r", and
            // neither ticked also sends "" because each new task starts smType at "". So ticking
            // both or neither searches the same way.
            if (chkP.isChecked() && chkR.isChecked()) {
                smType = "";
            } else {
                if (chkP.isChecked()) {
                    smType = "p";
                }
                if (chkR.isChecked()) {
                    smType = "r";
                }
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // The universal search runs only for text that is neither empty nor the literal
                // string "null"; otherwise Result stays "" and control goes straight to the filter
                // search.
                if (!strUniversalSearch.equals("") && !strUniversalSearch.equals("null")) {
                    // The request is a list of OB.SetData pairs sent as the list's toString, the
                    // same request shape every list loader in this class uses.
                    List searchReq = new ArrayList<HashMap<String, String>>();
                    searchReq.add(OB.SetData("Searchtext", strUniversalSearch));
                    searchReq.add(OB.SetData("Type", smType));
                    Log.e("Search Para", " " + Result);
                    // storeUniversalCashSearch receives only the text and Type; none of the
                    // filters picked on the form are part of this request.
                    Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", searchReq.toString(), "storeUniversalCashSearch");
                    Log.e("Search Result", " " + Result);
                }

                // The filter search runs whenever Result lacks "CaseNo": with no universal text
                // Result is "", and a universal reply without that field falls through as well.
                // For example, universal text that matches nothing still ends in a GetDataSearch
                // call with every picked filter.
                if (!Result.contains("CaseNo")) {
                    // Arguments follow the order GetDataSearch declares: the paper from-date sits
                    // after the year while the paper to-date comes last, after smType. Unpicked
                    // filters go as their defaults, "0" for IDs and the year, "" for dates.
                    Result = GetDataFromSVC.GetDataSearch(getApplicationContext(), "SR", smFineNo, smCaseType, smCaseNo, smYearName, msPRFDate, smClientID, smThrough, smReferenceID, smCaseStatusID, msFDate, msTDate, smInchargeID, smOppID, smDistrictID, smCourtID, smSearchText, smType, msPRTDate);
                }

                // Whichever reply is in Result is parsed here. Text that is not a JSON object
                // throws into the catch below, leaving isData false, and a reply without ECOUNT
                // adds no rows; both end in the No Data toast.
                JSONObject jsonObj = new JSONObject(Result);
                if (jsonObj.has("ECOUNT")) {
                    JSONArray jsonArrayTemp = jsonObj.getJSONArray("ECOUNT");
                    for (int i = 0; i < jsonArrayTemp.length(); i++) {
                        JSONObject jsonData = jsonArrayTemp.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();

                        // Set before the fields are read, so an element that throws on a later
                        // getString still counts as data.
                        isData = true;

                        // getString throws when a field is absent, which ends the loop at that
                        // element through the outer catch; rows added before it stay in
                        // ResultArray.
                        map.put(Key_Result_CaseNo, jsonData.getString(Key_Result_CaseNo));
                        map.put(Key_Result_CaseType, jsonData.getString(Key_Result_CaseType));
                        map.put(Key_Result_CaseYear, jsonData.getString(Key_Result_CaseYear));
                        map.put(Key_Result_Date, jsonData.getString(Key_Result_Date));
                        map.put(Key_Result_District, jsonData.getString(Key_Result_District));
                        map.put(Key_Result_FileId, jsonData.getString(Key_Result_FileId));
                        map.put(Key_Result_FileNo, jsonData.getString(Key_Result_FileNo));
                        map.put(Key_Result_MobileNo, jsonData.getString(Key_Result_MobileNo));
                        map.put(Key_Result_Name, jsonData.getString(Key_Result_Name));
                        map.put(Key_Result_StageName, jsonData.getString(Key_Result_StageName));

                        ResultArray.add(map);

                    }
                }

            } catch (Exception e) {
                // Any failure, network or JSON, is only logged; onPostExecute then decides from
                // isData alone.
                Log.e("Error Opp", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The progress dialog is closed first in both outcomes.
            if (proggressDialog.isShowing()) {
                proggressDialog.dismiss();
            }
            if (isData) {
                // A new result dialog is made per search, full screen and not closed by outside
                // touches; its onCreate binds the list that doInBackground just filled.
                searchResultDialog = new CaseSearch.SearchResultDialog(CaseSearch.this);
                searchResultDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                searchResultDialog.setCanceledOnTouchOutside(false);
                searchResultDialog.show();
            } else {
                ToastMsg.mToastMsg(getApplicationContext(), "No Data Found Please Try Again.", 1);
            }
        }
    }

    /**
     * Runs or stops the loading spinner of the list dialog opened last, through the shared
     * ImgLoading field, so every caller needs that dialog's onCreate to have assigned ImgLoading
     * first.
     */
    public void RoatateImage(boolean isStart) {
        // One full turn, 0 to 360 degrees around the view's own center (0.5 of its width and
        // height), taking 1000 ms and repeated without end at constant speed because of the linear
        // interpolator.
        RotateAnimation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(1000);

        // Starting shows the image and runs the new animation on it.
        if (isStart) {
            ImgLoading.setVisibility(View.VISIBLE);
            ImgLoading.startAnimation(anim);
        } else {
            // Stopping clears the view's animation and hides it; that is what ends a spin started
            // by an earlier call, since each call builds its own animation object.
            anim.cancel();
            ImgLoading.setAnimation(null);
            ImgLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels every loader, filter and search task when the activity stops. cancel(true)
     * interrupts the worker thread, and a cancelled task's onPostExecute is not called, so no list
     * or dialog is updated afterwards; the search's progress dialog is closed here instead.
     * inchargeAsynTask and searchInchargeAsynTask are not among the tasks cancelled here.
     */
    @Override
    public void onStop() {
        // isCancelled is false for tasks that already finished or never started, so cancel runs on
        // those too; no harm follows because no start site reuses an instance, every one builds a
        // fresh task first.
        if (!caseTypeAsynTask.isCancelled()) {
            caseTypeAsynTask.cancel(true);
        }
        if (!searchCaseTypeAsynTask.isCancelled()) {
            searchCaseTypeAsynTask.cancel(true);
        }
        if (!clientAsynTask.isCancelled()) {
            clientAsynTask.cancel(true);
        }
        if (!searchClientAsynTask.isCancelled()) {
            searchClientAsynTask.cancel(true);
        }
        if (!referenceAsynTask.isCancelled()) {
            referenceAsynTask.cancel(true);
        }
        if (!searchReferenceAsynTask.isCancelled()) {
            searchReferenceAsynTask.cancel(true);
        }
        if (!caseStatusAsynTask.isCancelled()) {
            caseStatusAsynTask.cancel(true);
        }
        if (!searchCaseStatusAsynTask.isCancelled()) {
            searchCaseStatusAsynTask.cancel(true);
        }
        if (!oppAsynTask.isCancelled()) {
            oppAsynTask.cancel(true);
        }
        if (!searchOppAsynTask.isCancelled()) {
            searchOppAsynTask.cancel(true);
        }
        if (!districtAsynTask.isCancelled()) {
            districtAsynTask.cancel(true);
        }
        if (!searchDistrictAsynTask.isCancelled()) {
            searchDistrictAsynTask.cancel(true);
        }
        if (!courtAsynTask.isCancelled()) {
            courtAsynTask.cancel(true);
        }
        if (!searchCourtAsynTask.isCancelled()) {
            searchCourtAsynTask.cancel(true);
        }
        if (!saveAsynTask.isCancelled()) {
            saveAsynTask.cancel(true);
        }
        // A cancelled search never reaches onPostExecute, so its dialog is closed here.
        if (proggressDialog != null && proggressDialog.isShowing()) {
            proggressDialog.dismiss();
        }
        super.onStop();
    }

    /**
     * Routes each tap by view id: list rows open their dialog, date rows open a picker for the
     * field named in DType, Save starts a search and Cancel closes the activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layCaseType:
                // A new dialog is built on every tap and kept in the field, which the dialog's
                // item click uses to dismiss it. Its onCreate, which starts the loader, runs when
                // show is called.
                caseTypeDialog = new CaseSearch.CaseTypeDialog(CaseSearch.this, "Case Type");
                // The window is stretched to full screen before show, and outside touches are
                // ignored, so only a pick or the back key closes the picker.
                caseTypeDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                caseTypeDialog.setCanceledOnTouchOutside(false);
                caseTypeDialog.show();
                break;
            case R.id.layYear:
                yearDialog = new CaseSearch.YearDialog(CaseSearch.this, "Year");
                yearDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                yearDialog.setCanceledOnTouchOutside(false);
                yearDialog.show();
                break;
            // Each date row names its target in DType and resets the picker date to today; the
            // four date cases differ only in the DType value they set.
            case R.id.layPaperFDate:
                DType = "PRFDate";
                calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
                DateDialog(1).show();
                break;
            case R.id.layPaperTDate:
                DType = "PRTDate";
                calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
                DateDialog(1).show();
                break;
            case R.id.layClient:
                clientDialog = new CaseSearch.ClientDialog(CaseSearch.this, "Client");
                clientDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                clientDialog.setCanceledOnTouchOutside(false);
                clientDialog.show();
                break;
            case R.id.layThrough:
                throughDialog = new CaseSearch.ThroughDialog(CaseSearch.this, "Through");
                throughDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                throughDialog.setCanceledOnTouchOutside(false);
                throughDialog.show();
                break;
            case R.id.layReference:
                referenceDialog = new CaseSearch.ReferenceDialog(CaseSearch.this, "Reference");
                referenceDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                referenceDialog.setCanceledOnTouchOutside(false);
                referenceDialog.show();
                break;
            case R.id.layCaseStatus:
                caseStatusDialog = new CaseSearch.CaseStatusDialog(CaseSearch.this, "CaseStatus");
                caseStatusDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                caseStatusDialog.setCanceledOnTouchOutside(false);
                caseStatusDialog.show();
                break;
            case R.id.layFDate:
                DType = "FDate";
                calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
                DateDialog(1).show();
                break;
            case R.id.layTDate:
                DType = "TDate";
                calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
                DateDialog(1).show();
                break;
            case R.id.layInchargeAdvocate:
                inchargeDialog = new CaseSearch.InchargeDialog(CaseSearch.this, "Incharge Advocate");
                inchargeDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                inchargeDialog.setCanceledOnTouchOutside(false);
                inchargeDialog.show();
                break;
            case R.id.layOppSideAdvocate:
                oppDialog = new CaseSearch.OppDialog(CaseSearch.this, "Opp. Side Advocate");
                oppDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                oppDialog.setCanceledOnTouchOutside(false);
                oppDialog.show();
                break;
            case R.id.layDistrict:
                districtDialog = new CaseSearch.DistrictDialog(CaseSearch.this, "District");
                districtDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                districtDialog.setCanceledOnTouchOutside(false);
                districtDialog.show();
                break;
            case R.id.layCourt:
                courtDialog = new CaseSearch.CourtDialog(CaseSearch.this, "Court");
                courtDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                courtDialog.setCanceledOnTouchOutside(false);
                courtDialog.show();
                break;
            case R.id.laySave:
                // Any earlier search still running is cancelled, so its onPostExecute never shows
                // an older result, and a new task is built because an AsyncTask runs only once.
                if (!saveAsynTask.isCancelled()) {
                    saveAsynTask.cancel(true);
                }
                saveAsynTask = new SaveAsynTask();
                saveAsynTask.execute();
                break;
            case R.id.layCancel:
                // finish closes the form; the following onStop then cancels the running tasks.
                finish();
                break;
        }
    }

    /****************
     * Date Picker Dialog *
     ****************/
    private DatePickerDialog.OnDateSetListener myDateListener = new
            DatePickerDialog.OnDateSetListener() {
                // Receives the picked date: arg1 is the year, arg2 the zero-based month and arg3
                // the day of month, as DatePickerDialog reports them.
                @Override
                public void onDateSet(DatePicker arg0,
                                      int arg1, int arg2, int arg3) {

                    // Builds day-month-year without zero padding; the month gets 1 added because
                    // the picker counts from 0. For example, day 7 in month index 0 gives "7-1-"
                    // followed by the year.
                    String date = "" + arg3 + "-" + (arg2 + 1) + "-" + arg1;
                    // DType decides which display and which ms* field receive the date; each of
                    // the four values matches exactly one branch, and any other value leaves all
                    // four fields alone.
                    if (DType.equals("PRFDate")) {
                        txtPaperFDate.setText(date);
                        msPRFDate = date;
                    } else if (DType.equals("PRTDate")) {
                        txtPaperTDate.setText(date);
                        msPRTDate = date;
                    } else if (DType.equals("FDate")) {
                        txtFDate.setText(date);
                        msFDate = date;
                    }
                    if (DType.equals("TDate")) {
                        txtTDate.setText(date);
                        msTDate = date;
                    }
                }
            };

    /**
     * Builds a new DatePickerDialog opening on the year, month and day fields, which onClick has
     * just set to today; only id 1 is used, and any other id returns null.
     */
    @SuppressWarnings("deprecation")
    protected Dialog DateDialog(int id) {
        if (id == 1) {
            return new DatePickerDialog(this, myDateListener, year, month, day);
        }
        return null;
    }

    /****************
     * Case Type List *
     ****************/
    ArrayList<HashMap<String, String>> CaseTypeArray, SearcchCaseTypeArray;
    /**
     * CaseTypeArray is the full list, fetched once and kept for the activity's life;
     * SearcchCaseTypeArray is the last filter result. The item click picks between them with
     * isSearch.
     */
    ListView CaseTypeList;
    CaseTypeAsynTask caseTypeAsynTask;
    SearchCaseTypeAsynTask searchCaseTypeAsynTask;
    /**
     * Field names of each case-type element in the server reply, reused as map keys; the display
     * name is read from "Name1", while CaseType holds the value the search sends.
     */
    public static final String Key_CT_CaseType = "CaseType";
    public static final String Key_CT_CourtId = "CourtId";
    public static final String Key_CT_Name = "Name1";
    public static final String Key_CT_IsActive = "IsActive";
    public static final String Key_CT_CourtName = "CourtName";
    public static final String Key_CT_Type = "Type";
    public static final String Key_CT_Uid = "Uid";
    /**
     * Names in the same order as CaseTypeArray, so index i here and row i there describe the same
     * case type; the filter task relies on that pairing.
     */
    List<String> SearchListCaseType;
    /**
     * Full-screen picker for case type. onCreate points the shared list and spinner fields at this
     * dialog, starts the loader, filters on every edit of the search box, and on a tap stores
     * smCaseType and its name. The Reference, Case Status, Incharge, Opp, District and Court
     * dialogs follow the same steps.
     */
    public class CaseTypeDialog extends Dialog implements View.OnClickListener {
        public Activity c;
        String TL = "";
        TextView Title;
        public CaseTypeDialog(Activity c, String Title) {
            super(c, R.style.MYDIALOG);
            this.c = c;
            this.TL = Title;
        }

        /**
         * Search-box widgets; isSearchEnable records whether the box is showing in place of the
         * title.
         */
        ImageView MyIMGSeach;
        EditText edSearch;
        boolean isSearchEnable = false;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.item_dialog);

            // CaseTypeList and ImgLoading are activity fields, so assigning them here points the
            // tasks and RoatateImage at this dialog; this has to happen before the loader starts
            // below.
            edSearch = (EditText) findViewById(R.id.edSearchCus);
            CaseTypeList = (ListView) findViewById(R.id.listItem);
            MyIMGSeach = (ImageView) findViewById(R.id.myImgSearch);
            ImgLoading = (ImageView) findViewById(R.id.img_Loading);
            Title = (TextView) findViewById(R.id.Title);
            Title.setText(TL);

            // The search icon swaps the title for the search box and brings up the keyboard; the
            // other branch puts the title back and hides the box.
            MyIMGSeach.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSearchEnable) {
                        isSearchEnable = false;
                        edSearch.setVisibility(View.GONE);
                        Title.setVisibility(View.VISIBLE);
                        MyIMGSeach.setVisibility(View.VISIBLE);
                    } else {
                        isSearchEnable = true;
                        MyIMGSeach.setVisibility(View.GONE);
                        edSearch.setVisibility(View.VISIBLE);
                        Title.setVisibility(View.GONE);

                        // Making the box focusable in touch mode lets requestFocus succeed on a
                        // touch screen, and the box needs focus for showSoftInput to open the
                        // keyboard for it.
                        edSearch.setFocusable(true);
                        edSearch.setFocusableInTouchMode(true);
                        edSearch.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edSearch, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            });

            // A loader left from an earlier open is cancelled so its onPostExecute cannot write
            // into CaseTypeList, which now belongs to this dialog; a new loader is then started.
            if (!caseTypeAsynTask.isCancelled()) {
                caseTypeAsynTask.cancel(true);
            }
            caseTypeAsynTask = new CaseTypeAsynTask();
            caseTypeAsynTask.execute();

            // Every edit first cancels the pending filter, so a slower older filter cannot replace
            // the list after a newer one.
            edSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!searchCaseTypeAsynTask.isCancelled()) {
                        searchCaseTypeAsynTask.cancel(true);
                    }
                    // Non-empty text filters the kept list. Empty text reloads the full list
                    // instead, which resets isSearch to false; when CaseTypeArray already holds
                    // rows, that reload makes no network call.
                    if (!s.toString().equals("")) {
                        strCaseTypeName = s.toString();
                        searchCaseTypeAsynTask = new SearchCaseTypeAsynTask();
                        searchCaseTypeAsynTask.execute();
                    } else {
                        strCaseTypeName = "";
                        if (!caseTypeAsynTask.isCancelled()) {
                            caseTypeAsynTask.cancel(true);
                        }
                        caseTypeAsynTask = new CaseTypeAsynTask();
                        caseTypeAsynTask.execute();
                    }
                }
            });

            CaseTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SuppressWarnings({"rawtypes", "unchecked"})
                @Override
                public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
                    // isSearch tells which list the ListView currently shows, so the tapped
                    // position indexes the same list; the "" + prefix turns an absent value into
                    // the text "null" rather than a null reference.
                    if (isSearch) {
                        smCaseType = "" + SearcchCaseTypeArray.get(myItemInt).get(Key_CT_CaseType);
                        smCaseTypeName = "" + SearcchCaseTypeArray.get(myItemInt).get(Key_CT_Name);
                    } else {
                        smCaseType = "" + CaseTypeArray.get(myItemInt).get(Key_CT_CaseType);
                        smCaseTypeName = "" + CaseTypeArray.get(myItemInt).get(Key_CT_Name);
                    }
                    // The dialog is closed through the activity field, which holds this dialog
                    // because onClick stored it before show.
                    txtCaseType.setText(smCaseTypeName);
                    caseTypeDialog.dismiss();
                }
            });
        }

        @Override
        public void onClick(View v) {
        }
    }

    CaseTypeDialog caseTypeDialog;

    // true while a list shows filtered search results instead of the full list
    boolean isSearch;
    /*******************************************************
     * Background AsynTask to Get CaseType from Server *
     *******************************************************/
    private class CaseTypeAsynTask extends AsyncTask<Void, Void, Void> {

        /**
         * Raw reply text; the parse step below reads it.
         */
        String Result = "";

        /**
         * Runs on the UI thread: switches back to full-list mode, empties the ListView so stale
         * rows are not shown, and starts the spinner.
         */
        @Override
        protected void onPreExecute() {
            isSearch = false;
            CaseTypeList.setAdapter(null);
            RoatateImage(true);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The server is asked only while the list is empty, so reopening the dialog shows the
            // kept rows at once. A failed fetch leaves the list empty and the next open asks
            // again; rows added before a failure stay and are not fetched again.
            if (CaseTypeArray.size() == 0) {
                CaseTypeArray = new ArrayList<HashMap<String, String>>();
                SearchListCaseType = new ArrayList<String>();
                try {
                    // Requests the case-type list by its ListName through the storeGetData call
                    // that the other loaders use too.
                    List listReq = new ArrayList<HashMap<String, String>>();
                    listReq.add(OB.SetData("ListName", "casetype"));

                    Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", listReq.toString(), "storeGetData");

                    JSONObject jsonObj = new JSONObject(Result);
                    if (jsonObj.has("ECOUNT")) {
                        JSONArray jsonArrayTemp = jsonObj.getJSONArray("ECOUNT");
                        for (int i = 0; i < jsonArrayTemp.length(); i++) {
                            JSONObject jsonData = jsonArrayTemp.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(Key_CT_CaseType, jsonData.getString(Key_CT_CaseType));
                            map.put(Key_CT_CourtId, jsonData.getString(Key_CT_CourtId));
                            // The name is added to SearchListCaseType at the same step as the row,
                            // keeping the two lists index-aligned.
                            SearchListCaseType.add(jsonData.getString(Key_CT_Name));
                            map.put(Key_Item, jsonData.getString(Key_CT_Name));
                            map.put(Key_CT_Name, jsonData.getString(Key_CT_Name));
                            map.put(Key_CT_IsActive, jsonData.getString(Key_CT_IsActive));
                            map.put(Key_CT_CourtName, jsonData.getString(Key_CT_CourtName));
                            map.put(Key_CT_Type, jsonData.getString(Key_CT_Type));
                            map.put(Key_CT_Uid, jsonData.getString(Key_CT_Uid));
                            CaseTypeArray.add(map);
                        }
                    }
                } catch (Exception e) {
                    Log.e("Error", e.toString());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Publishes the full list on the UI thread and stops the spinner; the list is shown
            // even when it stayed empty after a failure.
            item_Adapter = new Item_Adapter(CaseSearch.this, CaseTypeArray);
            item_Adapter.notifyDataSetChanged();
            CaseTypeList.setAdapter(item_Adapter);
            CaseTypeList.setFastScrollEnabled(true);

            RoatateImage(false);

        }
    }

    /*******************************************************
     * Background AsynTask to Search Case Type *
     *******************************************************/
    private class SearchCaseTypeAsynTask extends AsyncTask<Void, Void, Void> {
        /**
         * This run's own result list; it replaces SearcchCaseTypeArray only in onPostExecute, so a
         * cancelled run never changes what the click handler indexes.
         */
        ArrayList<HashMap<String, String>> mCaseTypes;
        @Override
        protected void onPreExecute() {
            // Starts this run's own filtered copy and sets isSearch on the UI thread before the
            // filter runs. onPostExecute publishes the copy, and the click handler then reads it.
            mCaseTypes = new ArrayList<HashMap<String, String>>();
            isSearch = true;
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... v) {
            // Matching is case-insensitive: both the typed text and each name are lowercased. For
            // example, typing "CIV" keeps any name containing "civ" in any case.
            strCaseTypeName = strCaseTypeName.toLowerCase();
            // Walks the index-aligned name list and copies row i of CaseTypeArray for each match,
            // so the filtered list keeps the full list's order.
            for (int i = 0; i < SearchListCaseType.size(); i++) {
                if (SearchListCaseType.get(i).toLowerCase().contains(strCaseTypeName)) {
                    // A row that cannot be copied is skipped silently and the filter goes on with
                    // the next name.
                    try {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(Key_CT_CaseType, CaseTypeArray.get(i).get(Key_CT_CaseType));
                        map.put(Key_CT_CourtId, CaseTypeArray.get(i).get(Key_CT_CourtId));
                        map.put(Key_Item, CaseTypeArray.get(i).get(Key_CT_Name));
                        map.put(Key_CT_Name, CaseTypeArray.get(i).get(Key_CT_Name));
                        map.put(Key_CT_IsActive, CaseTypeArray.get(i).get(Key_CT_IsActive));
                        map.put(Key_CT_CourtName, CaseTypeArray.get(i).get(Key_CT_CourtName));
                        map.put(Key_CT_Type, CaseTypeArray.get(i).get(Key_CT_Type));
                        map.put(Key_CT_Uid, CaseTypeArray.get(i).get(Key_CT_Uid));
                        mCaseTypes.add(map);
                    } catch (Exception e) {
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Runs on the UI thread: the result becomes SearcchCaseTypeArray and the ListView
            // shows it. The spinner is not touched because filtering makes no network call.
            SearcchCaseTypeArray = mCaseTypes;
            item_Adapter = new Item_Adapter(CaseSearch.this, SearcchCaseTypeArray);
            item_Adapter.notifyDataSetChanged();
            CaseTypeList.setAdapter(item_Adapter);
            CaseTypeList.setFastScrollEnabled(true);
        }
    }

    /********************
     * Client List *
     ********************/
    ImageView ImgLoading;
    /**
     * Client picker state. Unlike the other lists, the server reply is kept in MySession across
     * opens, and ClientArray holds the rows currently shown, filtered or not.
     */
    ClientDialog clientDialog;
    ClientAsynTask clientAsynTask;
    SearchClientAsynTask searchClientAsynTask;
    /**
     * Replaced by each filter result; the item click always indexes this list, whatever isSearch
     * says.
     */
    ArrayList<HashMap<String, String>> ClientArray;
    ListView ClientList;
    /**
     * Field names in each client element, also used as row keys; Key_R_ClientId uses the same
     * field name for references.
     */
    public static final String Key_C_ClientId = "ClientId";
    public static final String Key_C_Name = "Name";

    /**
     * Full-screen client picker. It shows the clients stored in MySession at once, then refreshes
     * them from the server, and filters the stored reply on every edit of the search box.
     */
    public class ClientDialog extends Dialog implements View.OnClickListener {
        public Activity c;
        String TL = "";
        TextView Title;

        public ClientDialog(Activity c, String Title) {
            super(c, R.style.MYDIALOG);
            this.c = c;
            this.TL = Title;
        }

        ImageView MyIMGSeach;
        EditText edSearch;
        boolean isSearchEnable = false;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.item_dialog);

            edSearch = (EditText) findViewById(R.id.edSearchCus);
            ClientList = (ListView) findViewById(R.id.listItem);
            MyIMGSeach = (ImageView) findViewById(R.id.myImgSearch);
            ImgLoading = (ImageView) findViewById(R.id.img_Loading);
            Title = (TextView) findViewById(R.id.Title);
            Title.setText(TL);

            MyIMGSeach.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSearchEnable) {
                        isSearchEnable = false;
                        edSearch.setVisibility(View.GONE);
                        Title.setVisibility(View.VISIBLE);
                        MyIMGSeach.setVisibility(View.VISIBLE);
                    } else {
                        isSearchEnable = true;
                        MyIMGSeach.setVisibility(View.GONE);
                        edSearch.setVisibility(View.VISIBLE);
                        Title.setVisibility(View.GONE);

                        edSearch.setFocusable(true);
                        edSearch.setFocusableInTouchMode(true);
                        edSearch.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edSearch, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            });

            // The filter runs first with an empty name, which lists every stored client, and the
            // fetch is started after it; AsyncTask's execute runs tasks one after another, so the
            // stored list appears before the network call begins.
            try {
                clientAsynTask = new ClientAsynTask();
                searchClientAsynTask = new SearchClientAsynTask();

                if (!searchClientAsynTask.isCancelled()) {
                    searchClientAsynTask.cancel(true);
                }
                strClientName = "";
                searchClientAsynTask = new SearchClientAsynTask();
                searchClientAsynTask.execute();

                if (!clientAsynTask.isCancelled()) {
                    clientAsynTask.cancel(true);
                }
                clientAsynTask = new ClientAsynTask();
                clientAsynTask.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }

            edSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                    // Every edit, including clearing the box, re-filters the stored reply; an
                    // empty name matches every client, so clearing shows the full list without a
                    // separate reload.
                    if (!searchClientAsynTask.isCancelled()) {
                        searchClientAsynTask.cancel(true);
                    }
                    strClientName = s.toString();
                    searchClientAsynTask = new SearchClientAsynTask();
                    searchClientAsynTask.execute();

                }
            });

            ClientList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SuppressWarnings({"rawtypes", "unchecked"})
                @Override
                public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
                    // Reads ClientArray, which holds exactly the rows the ListView shows, so the
                    // tapped position points at the shown client.
                    smClientID = "" + ClientArray.get(myItemInt).get(Key_C_ClientId);
                    smClientName = "" + ClientArray.get(myItemInt).get(Key_C_Name);
                    txtClient.setText(smClientName);
                    clientDialog.dismiss();
                }
            });
        }

        @Override
        public void onClick(View v) {
        }
    }

    /****************************************************
     * Background Asyntask to Get Client from Server *
     ****************************************************/
    private class ClientAsynTask extends AsyncTask<Void, Void, Void> {

        /**
         * Raw reply; it is stored in MySession only when it looks like a client list.
         */
        String Result = "";

        /**
         * The spinner is stopped first and restarted only when MySession holds no client reply
         * yet; with a stored reply the user sees the stored list without a spinner while the
         * refresh runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                RoatateImage(false);

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (MySession.getClientResult(getApplicationContext()).equals("")) {
                RoatateImage(true);
            }
            isSearch = false;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The client list is requested on every open, unlike the other lists, which are
                // requested only while empty.
                List listReq = new ArrayList<HashMap<String, String>>();
                listReq.add(OB.SetData("ListName", "client"));
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", listReq.toString(), "storeGetData");
                Log.e("Client Result", "-" + Result);
                // Only a reply containing "ClientId" replaces the stored one, so an error or empty
                // reply keeps the last good list.
                if (Result.contains(Key_C_ClientId)) {
                    MySession.setClientResult(getApplicationContext(), Result);
                }
            } catch (Exception e) {
                Log.e("Error", e.toString());
            }
            return null;
        }

        /**
         * Stops the spinner and filters again with an empty name, so the list shows the refreshed
         * reply in full; text typed in the box during the fetch is not applied to this pass.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                RoatateImage(false);

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!searchClientAsynTask.isCancelled()) {
                searchClientAsynTask.cancel(true);
            }
            strClientName = "";
            searchClientAsynTask = new SearchClientAsynTask();
            searchClientAsynTask.execute();

        }
    }

    /*****************************************************
     * Background AsynTask to Search Client in the cached result *
     *****************************************************/
    private class SearchClientAsynTask extends AsyncTask<Void, Void, Void> {
        /**
         * Rows of this run; they reach ClientArray only in onPostExecute.
         */
        ArrayList<HashMap<String, String>> mClients;
        @Override
        protected void onPreExecute() {
            // The filter fills this run's own list. onPostExecute puts it in ClientArray, which
            // the click handler indexes.
            isSearch = true;
            super.onPreExecute();
            mClients = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... v) {

            try {
                // Parses the stored reply on each run. An empty store makes JSONObject throw, the
                // catch below leaves the result empty, and an empty list is shown.
                JSONObject jsonObj = new JSONObject(MySession.getClientResult(getApplicationContext()));
                if (jsonObj.has("ECOUNT")) {
                    JSONArray jsonArrayTemp = jsonObj.getJSONArray("ECOUNT");
                    strClientName = strClientName.toLowerCase();
                    for (int i = 0; i < jsonArrayTemp.length(); i++) {
                        JSONObject jsonData = jsonArrayTemp.getJSONObject(i);

                        String mName = jsonData.getString(Key_C_Name);
                        Log.e("mName", "-" + mName);
                        Log.e("strClientName", "-" + strClientName);
                        // Keeps a client whose name contains the lowercased text; the empty-name
                        // test lets every client pass when nothing is typed. For example, "ra"
                        // keeps any name containing "ra" in any case.
                        if (mName.toLowerCase().contains(strClientName) || strClientName.equals("")) {
                            try {
                                Log.e("strClientName 222", "-" + strClientName);
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put(Key_C_ClientId, jsonData.getString(Key_C_ClientId));
                                map.put(Key_C_Name, jsonData.getString(Key_C_Name));
                                map.put(Key_Item, jsonData.getString(Key_C_Name));
                                mClients.add(map);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Publishes the result as ClientArray on the UI thread; no spinner is involved because
            // the filter reads stored text.
            ClientArray = mClients;
            item_Adapter = new Item_Adapter(CaseSearch.this, ClientArray);
            item_Adapter.notifyDataSetChanged();
            ClientList.setAdapter(item_Adapter);
            ClientList.setFastScrollEnabled(true);
        }
    }

    /********************
     * Reference List   *
     ********************/
    ReferenceDialog referenceDialog;
    /**
     * Reference picker state; the list depends on the Through choice, which empties ReferenceArray
     * so the next open fetches it again.
     */
    ReferenceAsynTask referenceAsynTask;
    SearchReferenceAsynTask searchReferenceAsynTask;
    ArrayList<HashMap<String, String>> ReferenceArray, SearcchReferenceArray;
    ListView ReferenceList;
    /**
     * Key_R_ClientId holds the ID whether the reply named it ClientId or OtherId; the item click
     * and the search read only this key.
     */
    public static final String Key_R_ClientId = "ClientId";
    public static final String Key_R_Name = "Name";
    List<String> SearchListReference;

    /**
     * Full-screen reference picker; same steps as CaseTypeDialog, with the pick stored in
     * smReferenceID and smReferenceName.
     */
    public class ReferenceDialog extends Dialog implements View.OnClickListener {
        public Activity c;
        String TL = "";
        TextView Title;

        public ReferenceDialog(Activity c, String Title) {
            super(c, R.style.MYDIALOG);
            this.c = c;
            this.TL = Title;
        }

        ImageView MyIMGSeach;
        EditText edSearch;
        boolean isSearchEnable = false;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.item_dialog);

            edSearch = (EditText) findViewById(R.id.edSearchCus);
            ReferenceList = (ListView) findViewById(R.id.listItem);
            MyIMGSeach = (ImageView) findViewById(R.id.myImgSearch);
            ImgLoading = (ImageView) findViewById(R.id.img_Loading);
            Title = (TextView) findViewById(R.id.Title);
            Title.setText(TL);

            MyIMGSeach.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSearchEnable) {
                        isSearchEnable = false;
                        edSearch.setVisibility(View.GONE);
                        Title.setVisibility(View.VISIBLE);
                        MyIMGSeach.setVisibility(View.VISIBLE);
                    } else {
                        isSearchEnable = true;
                        MyIMGSeach.setVisibility(View.GONE);
                        edSearch.setVisibility(View.VISIBLE);
                        Title.setVisibility(View.GONE);

                        edSearch.setFocusable(true);
                        edSearch.setFocusableInTouchMode(true);
                        edSearch.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edSearch, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            });

            // A loader from an earlier open is cancelled so only this dialog's loader fills
            // ReferenceList.
            if (!referenceAsynTask.isCancelled()) {
                referenceAsynTask.cancel(true);
            }
            referenceAsynTask = new ReferenceAsynTask();
            referenceAsynTask.execute();

            edSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // Same rule as the case-type box: text filters, clearing reloads the full list,
                // without a fetch when rows are kept.
                @Override
                public void afterTextChanged(Editable s) {
                    if (!searchReferenceAsynTask.isCancelled()) {
                        searchReferenceAsynTask.cancel(true);
                    }
                    if (!s.toString().equals("")) {
                        strReferenceName = s.toString();
                        searchReferenceAsynTask = new SearchReferenceAsynTask();
                        searchReferenceAsynTask.execute();
                    } else {
                        strReferenceName = "";
                        if (!referenceAsynTask.isCancelled()) {
                            referenceAsynTask.cancel(true);
                        }
                        referenceAsynTask = new ReferenceAsynTask();
                        referenceAsynTask.execute();
                    }
                }
            });

            ReferenceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SuppressWarnings({"rawtypes", "unchecked"})
                @Override
                public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
                    // Indexes whichever list the ListView shows, chosen by isSearch, as in the
                    // case-type picker.
                    if (isSearch) {
                        smReferenceID = "" + SearcchReferenceArray.get(myItemInt).get(Key_R_ClientId);
                        smReferenceName = "" + SearcchReferenceArray.get(myItemInt).get(Key_R_Name);
                    } else {
                        smReferenceID = "" + ReferenceArray.get(myItemInt).get(Key_R_ClientId);
                        smReferenceName = "" + ReferenceArray.get(myItemInt).get(Key_R_Name);
                    }
                    txtReference.setText(smReferenceName);
                    referenceDialog.dismiss();
                }
            });
        }

        @Override
        public void onClick(View v) {
        }
    }

    /*******************************************************
     * Background AsynTask to Get Reference from Server *
     *******************************************************/
    private class ReferenceAsynTask extends AsyncTask<Void, Void, Void> {

        String Result = "";

        @Override
        protected void onPreExecute() {
            // Back to full-list mode with a blank ListView and a running spinner before the fetch.
            isSearch = false;
            ReferenceList.setAdapter(null);
            RoatateImage(true);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The reference list is fetched only while ReferenceArray is empty, which a Through
            // choice makes it, so the stored list is always the one for the current Type.
            if (ReferenceArray.size() == 0) {
                ReferenceArray = new ArrayList<HashMap<String, String>>();
                SearchListReference = new ArrayList<String>();
                try {
                    List listReq = new ArrayList<HashMap<String, String>>();
                    // The request carries smThrough as Type, so Advocate, Client and Other each
                    // get their own reference list.
                    listReq.add(OB.SetData("ListName", "ref"));
                    listReq.add(OB.SetData("Type", smThrough));

                    Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", listReq.toString(), "storeGetData");

                    JSONObject jsonObj = new JSONObject(Result);
                    if (jsonObj.has("ECOUNT")) {
                        JSONArray jsonArrayTemp = jsonObj.getJSONArray("ECOUNT");
                        for (int i = 0; i < jsonArrayTemp.length(); i++) {
                            JSONObject jsonData = jsonArrayTemp.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            // For Through "Other" the ID is read from the OtherId field; for the
                            // other two choices from ClientId. Both are stored under
                            // Key_R_ClientId.
                            if (smThrough.equals("Other")) {
                                map.put(Key_R_ClientId, jsonData.getString("OtherId"));
                            } else {
                                map.put(Key_R_ClientId, jsonData.getString(Key_R_ClientId));
                            }
                            map.put(Key_R_Name, jsonData.getString(Key_R_Name));
                            // The name goes into SearchListReference at the same index as the row,
                            // which the filter task depends on.
                            SearchListReference.add(jsonData.getString(Key_R_Name));
                            map.put(Key_Item, jsonData.getString(Key_R_Name));
                            ReferenceArray.add(map);
                        }
                    }
                } catch (Exception e) {
                    Log.e("Error Refrence", e.toString());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Publishes the full reference list and stops the spinner.
            item_Adapter = new Item_Adapter(CaseSearch.this, ReferenceArray);
            item_Adapter.notifyDataSetChanged();
            ReferenceList.setAdapter(item_Adapter);
            ReferenceList.setFastScrollEnabled(true);

            RoatateImage(false);
        }
    }

    /*******************************************************
     * Background AsynTask to Search Reference *
     *******************************************************/
    private class SearchReferenceAsynTask extends AsyncTask<Void, Void, Void> {
        /**
         * This run's result; it becomes SearcchReferenceArray only when the run is not cancelled.
         */
        ArrayList<HashMap<String, String>> mReferences;
        @Override
        protected void onPreExecute() {
            mReferences = new ArrayList<HashMap<String, String>>();
            isSearch = true;
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... v) {
            // Same case-insensitive substring match as the case-type filter, over the
            // index-aligned name list.
            strReferenceName = strReferenceName.toLowerCase();
            for (int i = 0; i < SearchListReference.size(); i++) {
                if (SearchListReference.get(i).toLowerCase().contains(strReferenceName)) {
                    try {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(Key_R_ClientId, ReferenceArray.get(i).get(Key_R_ClientId));
                        map.put(Key_R_Name, ReferenceArray.get(i).get(Key_R_Name));
                        map.put(Key_Item, ReferenceArray.get(i).get(Key_R_Name));
                        mReferences.add(map);
                    } catch (Exception e) {
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // The click handler reads SearcchReferenceArray while isSearch is true, so publishing
            // it here keeps positions and rows in step.
            SearcchReferenceArray = mReferences;
            item_Adapter = new Item_Adapter(CaseSearch.this, SearcchReferenceArray);
            item_Adapter.notifyDataSetChanged();
            ReferenceList.setAdapter(item_Adapter);
            ReferenceList.setFastScrollEnabled(true);
        }
    }

    /********************
     * Case Status List *
     ********************/
    CaseStatusDialog caseStatusDialog;
    /**
     * Case-status picker state; the full list holds two fixed rows followed by the server rows.
     */
    CaseStatusAsynTask caseStatusAsynTask;
    SearchCaseStatusAsynTask searchCaseStatusAsynTask;
    ArrayList<HashMap<String, String>> CaseStatusArray, SearcchCaseStatusArray;
    ListView CaseStatusList;
    /**
     * Field names of each status element, also used as row keys.
     */
    public static final String Key_CS_Id = "Id";
    public static final String Key_CS_Name = "Name";
    /**
     * Names in CaseStatusArray order, fixed rows included, for the filter.
     */
    List<String> SearchListCaseStatus;

    /**
     * Full-screen case-status picker; same steps as CaseTypeDialog, storing smCaseStatusID and
     * smCaseStatusName.
     */
    public class CaseStatusDialog extends Dialog implements View.OnClickListener {
        public Activity c;
        String TL = "";
        TextView Title;

        public CaseStatusDialog(Activity c, String Title) {
            super(c, R.style.MYDIALOG);
            this.c = c;
            this.TL = Title;
        }

        ImageView MyIMGSeach;
        EditText edSearch;
        boolean isSearchEnable = false;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.item_dialog);

            edSearch = (EditText) findViewById(R.id.edSearchCus);
            CaseStatusList = (ListView) findViewById(R.id.listItem);
            MyIMGSeach = (ImageView) findViewById(R.id.myImgSearch);
            ImgLoading = (ImageView) findViewById(R.id.img_Loading);
            Title = (TextView) findViewById(R.id.Title);
            Title.setText(TL);

            MyIMGSeach.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSearchEnable) {
                        isSearchEnable = false;
                        edSearch.setVisibility(View.GONE);
                        Title.setVisibility(View.VISIBLE);
                        MyIMGSeach.setVisibility(View.VISIBLE);
                    } else {
                        isSearchEnable = true;
                        MyIMGSeach.setVisibility(View.GONE);
                        edSearch.setVisibility(View.VISIBLE);
                        Title.setVisibility(View.GONE);

                        edSearch.setFocusable(true);
                        edSearch.setFocusableInTouchMode(true);
                        edSearch.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edSearch, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            });

            // Cancels any loader left from an earlier open and starts this dialog's own.
            if (!caseStatusAsynTask.isCancelled()) {
                caseStatusAsynTask.cancel(true);
            }
            caseStatusAsynTask = new CaseStatusAsynTask();
            caseStatusAsynTask.execute();

            edSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // Non-empty text filters the kept list; clearing the box reloads the full list.
                @Override
                public void afterTextChanged(Editable s) {
                    if (!searchCaseStatusAsynTask.isCancelled()) {
                        searchCaseStatusAsynTask.cancel(true);
                    }
                    if (!s.toString().equals("")) {
                        strCaseStatusName = s.toString();
                        searchCaseStatusAsynTask = new SearchCaseStatusAsynTask();
                        searchCaseStatusAsynTask.execute();
                    } else {
                        strCaseStatusName = "";
                        if (!caseStatusAsynTask.isCancelled()) {
                            caseStatusAsynTask.cancel(true);
                        }
                        caseStatusAsynTask = new CaseStatusAsynTask();
                        caseStatusAsynTask.execute();
                    }
                }
            });

            CaseStatusList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SuppressWarnings({"rawtypes", "unchecked"})
                @Override
                public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
                    // The position indexes the filtered or the full list according to isSearch.
                    if (isSearch) {
                        smCaseStatusID = "" + SearcchCaseStatusArray.get(myItemInt).get(Key_CS_Id);
                        smCaseStatusName = "" + SearcchCaseStatusArray.get(myItemInt).get(Key_CS_Name);
                    } else {
                        smCaseStatusID = "" + CaseStatusArray.get(myItemInt).get(Key_CS_Id);
                        smCaseStatusName = "" + CaseStatusArray.get(myItemInt).get(Key_CS_Name);
                    }
                    txtCaseStatus.setText(smCaseStatusName);
                    caseStatusDialog.dismiss();
                }
            });
        }

        @Override
        public void onClick(View v) {
        }
    }

    /*******************************************************
     * Background AsynTask to Get Case Status from Server *
     *******************************************************/
    private class CaseStatusAsynTask extends AsyncTask<Void, Void, Void> {

        String Result = "";

        @Override
        protected void onPreExecute() {
            // Back to full-list mode with an empty ListView and a running spinner.
            isSearch = false;
            CaseStatusList.setAdapter(null);
            RoatateImage(true);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Only an empty list triggers the build, so the fixed rows are added once and are not
            // duplicated on later opens.
            if (CaseStatusArray.size() == 0) {
                CaseStatusArray = new ArrayList<HashMap<String, String>>();
                SearchListCaseStatus = new ArrayList<String>();

                // First fixed row: ID "0", named None. "0" is also the starting value of
                // smCaseStatusID, so picking None sends the same value as picking nothing.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(Key_CS_Id, "0");
                map.put(Key_CS_Name, "None");
                SearchListCaseStatus.add("None");
                map.put(Key_Item, "None");
                CaseStatusArray.add(map);

                // Second fixed row: ID "1", named Disposed, at index 1 ahead of every server row.
                map = new HashMap<String, String>();
                map.put(Key_CS_Id, "1");
                map.put(Key_CS_Name, "Disposed");
                SearchListCaseStatus.add("Disposed");
                map.put(Key_Item, "Disposed");
                CaseStatusArray.add(map);

                // Server rows are appended from index 2 on. If this request fails the two fixed
                // rows remain, so the list is no longer empty and is not fetched again on the next
                // open.
                try {
                    List listReq = new ArrayList<HashMap<String, String>>();
                    listReq.add(OB.SetData("ListName", "casestatus"));

                    Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", listReq.toString(), "storeGetData");

                    JSONObject jsonObj = new JSONObject(Result);
                    if (jsonObj.has("ECOUNT")) {
                        JSONArray jsonArrayTemp = jsonObj.getJSONArray("ECOUNT");
                        for (int i = 0; i < jsonArrayTemp.length(); i++) {
                            JSONObject jsonData = jsonArrayTemp.getJSONObject(i);
                            map = new HashMap<String, String>();
                            map.put(Key_CS_Id, jsonData.getString(Key_CS_Id));
                            map.put(Key_CS_Name, jsonData.getString(Key_CS_Name));
                            SearchListCaseStatus.add(jsonData.getString(Key_CS_Name));
                            map.put(Key_Item, jsonData.getString(Key_CS_Name));
                            CaseStatusArray.add(map);
                        }
                    }
                } catch (Exception e) {
                    Log.e("Error Refrence", e.toString());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Publishes the full list, fixed rows first, and stops the spinner.
            item_Adapter = new Item_Adapter(CaseSearch.this, CaseStatusArray);
            item_Adapter.notifyDataSetChanged();
            CaseStatusList.setAdapter(item_Adapter);
            CaseStatusList.setFastScrollEnabled(true);

            RoatateImage(false);
        }
    }

    /*******************************************************
     * Background AsynTask to Search Case Status *
     *******************************************************/
    private class SearchCaseStatusAsynTask extends AsyncTask<Void, Void, Void> {
        ArrayList<HashMap<String, String>> mCaseStatuses;
        @Override
        protected void onPreExecute() {
            // Own result list per run, published only in onPostExecute.
            mCaseStatuses = new ArrayList<HashMap<String, String>>();
            isSearch = true;
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... v) {
            // The match covers the fixed rows too. For example, typing "dis" keeps Disposed from
            // index 1 of the full list with its ID "1", along with any server status containing
            // "dis".
            strCaseStatusName = strCaseStatusName.toLowerCase();
            for (int i = 0; i < SearchListCaseStatus.size(); i++) {
                if (SearchListCaseStatus.get(i).toLowerCase().contains(strCaseStatusName)) {
                    try {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(Key_CS_Id, CaseStatusArray.get(i).get(Key_CS_Id));
                        map.put(Key_CS_Name, CaseStatusArray.get(i).get(Key_CS_Name));
                        map.put(Key_Item, CaseStatusArray.get(i).get(Key_CS_Name));
                        mCaseStatuses.add(map);
                    } catch (Exception e) {
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // The filtered list becomes what the click handler reads while isSearch is true.
            SearcchCaseStatusArray = mCaseStatuses;
            item_Adapter = new Item_Adapter(CaseSearch.this, SearcchCaseStatusArray);
            item_Adapter.notifyDataSetChanged();
            CaseStatusList.setAdapter(item_Adapter);
            CaseStatusList.setFastScrollEnabled(true);
        }
    }

    /********************
     * Incharge List    *
     ********************/
    InchargeDialog inchargeDialog;
    /**
     * Incharge-advocate picker state, laid out like the case-status fields but with no fixed rows.
     */
    InchargeAsynTask inchargeAsynTask;
    SearchInchargeAsynTask searchInchargeAsynTask;
    ArrayList<HashMap<String, String>> InchargeArray, SearcchInchargeArray;
    ListView InchargeList;
    /**
     * Field names of each advocate element; the Opp list reads the same two names.
     */
    public static final String Key_I_AdvId = "AdvId";
    public static final String Key_I_Name = "Name";
    List<String> SearchListIncharge;

    /**
     * Full-screen incharge-advocate picker; same steps as CaseTypeDialog, storing smInchargeID and
     * smInchargeName.
     */
    public class InchargeDialog extends Dialog implements View.OnClickListener {
        public Activity c;
        String TL = "";
        TextView Title;

        public InchargeDialog(Activity c, String Title) {
            super(c, R.style.MYDIALOG);
            this.c = c;
            this.TL = Title;
        }

        ImageView MyIMGSeach;
        EditText edSearch;
        boolean isSearchEnable = false;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.item_dialog);

            edSearch = (EditText) findViewById(R.id.edSearchCus);
            InchargeList = (ListView) findViewById(R.id.listItem);
            MyIMGSeach = (ImageView) findViewById(R.id.myImgSearch);
            ImgLoading = (ImageView) findViewById(R.id.img_Loading);
            Title = (TextView) findViewById(R.id.Title);
            Title.setText(TL);

            MyIMGSeach.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSearchEnable) {
                        isSearchEnable = false;
                        edSearch.setVisibility(View.GONE);
                        Title.setVisibility(View.VISIBLE);
                        MyIMGSeach.setVisibility(View.VISIBLE);
                    } else {
                        isSearchEnable = true;
                        MyIMGSeach.setVisibility(View.GONE);
                        edSearch.setVisibility(View.VISIBLE);
                        Title.setVisibility(View.GONE);

                        edSearch.setFocusable(true);
                        edSearch.setFocusableInTouchMode(true);
                        edSearch.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edSearch, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            });

            // Cancels the loader of an earlier open before starting a new one, so only this
            // dialog's ListView is filled.
            if (!inchargeAsynTask.isCancelled()) {
                inchargeAsynTask.cancel(true);
            }
            inchargeAsynTask = new InchargeAsynTask();
            inchargeAsynTask.execute();

            edSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // Typing filters the kept advocates; clearing the box reloads the full list.
                @Override
                public void afterTextChanged(Editable s) {
                    if (!searchInchargeAsynTask.isCancelled()) {
                        searchInchargeAsynTask.cancel(true);
                    }
                    if (!s.toString().equals("")) {
                        strInchargeName = s.toString();
                        searchInchargeAsynTask = new SearchInchargeAsynTask();
                        searchInchargeAsynTask.execute();
                    } else {
                        strInchargeName = "";
                        if (!inchargeAsynTask.isCancelled()) {
                            inchargeAsynTask.cancel(true);
                        }
                        inchargeAsynTask = new InchargeAsynTask();
                        inchargeAsynTask.execute();
                    }
                }
            });

            InchargeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SuppressWarnings({"rawtypes", "unchecked"})
                @Override
                public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
                    // isSearch picks the list the ListView shows, so the position lines up with
                    // the tapped row.
                    if (isSearch) {
                        smInchargeID = "" + SearcchInchargeArray.get(myItemInt).get(Key_I_AdvId);
                        smInchargeName = "" + SearcchInchargeArray.get(myItemInt).get(Key_I_Name);
                    } else {
                        smInchargeID = "" + InchargeArray.get(myItemInt).get(Key_I_AdvId);
                        smInchargeName = "" + InchargeArray.get(myItemInt).get(Key_I_Name);
                    }
                    txtInchargeAdvocate.setText(smInchargeName);
                    inchargeDialog.dismiss();
                }
            });
        }

        @Override
        public void onClick(View v) {
        }
    }

    /*******************************************************
     * Background AsynTask to Get Incharge from Server *
     *******************************************************/
    private class InchargeAsynTask extends AsyncTask<Void, Void, Void> {

        String Result = "";

        @Override
        protected void onPreExecute() {
            // Full-list mode, empty ListView, spinner on.
            isSearch = false;
            InchargeList.setAdapter(null);
            RoatateImage(true);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Fetched once; later opens reuse InchargeArray, and an empty result is asked for
            // again.
            if (InchargeArray.size() == 0) {
                InchargeArray = new ArrayList<HashMap<String, String>>();
                SearchListIncharge = new ArrayList<String>();
                try {
                    List listReq = new ArrayList<HashMap<String, String>>();
                    // Requested as the inchargeadvocate list.
                    listReq.add(OB.SetData("ListName", "inchargeadvocate"));

                    Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", listReq.toString(), "storeGetData");

                    JSONObject jsonObj = new JSONObject(Result);
                    if (jsonObj.has("ECOUNT")) {
                        JSONArray jsonArrayTemp = jsonObj.getJSONArray("ECOUNT");
                        for (int i = 0; i < jsonArrayTemp.length(); i++) {
                            JSONObject jsonData = jsonArrayTemp.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(Key_I_AdvId, jsonData.getString(Key_I_AdvId));
                            map.put(Key_I_Name, jsonData.getString(Key_I_Name));
                            SearchListIncharge.add(jsonData.getString(Key_I_Name));
                            map.put(Key_Item, jsonData.getString(Key_I_Name));
                            InchargeArray.add(map);
                        }
                    }
                } catch (Exception e) {
                    Log.e("Error Incharge", e.toString());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Publishes the full list and stops the spinner.
            item_Adapter = new Item_Adapter(CaseSearch.this, InchargeArray);
            item_Adapter.notifyDataSetChanged();
            InchargeList.setAdapter(item_Adapter);
            InchargeList.setFastScrollEnabled(true);

            RoatateImage(false);
        }
    }

    /*******************************************************
     * Background AsynTask to Search Incharge *
     *******************************************************/
    private class SearchInchargeAsynTask extends AsyncTask<Void, Void, Void> {
        ArrayList<HashMap<String, String>> mIncharges;
        @Override
        protected void onPreExecute() {
            // Own result list per run.
            mIncharges = new ArrayList<HashMap<String, String>>();
            isSearch = true;
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... v) {
            // Case-insensitive substring match over SearchListIncharge, copying the InchargeArray
            // row at the same index.
            strInchargeName = strInchargeName.toLowerCase();
            for (int i = 0; i < SearchListIncharge.size(); i++) {
                if (SearchListIncharge.get(i).toLowerCase().contains(strInchargeName)) {
                    try {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(Key_I_AdvId, InchargeArray.get(i).get(Key_I_AdvId));
                        map.put(Key_I_Name, InchargeArray.get(i).get(Key_I_Name));
                        map.put(Key_Item, InchargeArray.get(i).get(Key_I_Name));
                        mIncharges.add(map);
                    } catch (Exception e) {
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Published for the click handler, which reads it while isSearch is true.
            SearcchInchargeArray = mIncharges;
            item_Adapter = new Item_Adapter(CaseSearch.this, SearcchInchargeArray);
            item_Adapter.notifyDataSetChanged();
            InchargeList.setAdapter(item_Adapter);
            InchargeList.setFastScrollEnabled(true);
        }
    }

    /*******************
     * Opp Side List   *
     *******************/
    OppDialog oppDialog;
    /**
     * Opp picker state; its lists, keys and tasks mirror the incharge-advocate ones.
     */
    OppAsynTask oppAsynTask;
    SearchOppAsynTask searchOppAsynTask;
    ArrayList<HashMap<String, String>> OppArray, SearcchOppArray;
    ListView OppList;
    /**
     * Same field names as the incharge list, AdvId and Name, used as row keys too.
     */
    public static final String Key_O_AdvId = "AdvId";
    public static final String Key_O_Name = "Name";
    List<String> SearchListOpp;

    /**
     * Full-screen Opp picker; same steps as CaseTypeDialog, storing smOppID and smOppName.
     */
    public class OppDialog extends Dialog implements View.OnClickListener {
        public Activity c;
        String TL = "";
        TextView Title;

        public OppDialog(Activity c, String Title) {
            super(c, R.style.MYDIALOG);
            this.c = c;
            this.TL = Title;
        }

        ImageView MyIMGSeach;
        EditText edSearch;
        boolean isSearchEnable = false;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.item_dialog);

            edSearch = (EditText) findViewById(R.id.edSearchCus);
            OppList = (ListView) findViewById(R.id.listItem);
            MyIMGSeach = (ImageView) findViewById(R.id.myImgSearch);
            ImgLoading = (ImageView) findViewById(R.id.img_Loading);
            Title = (TextView) findViewById(R.id.Title);
            Title.setText(TL);

            MyIMGSeach.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSearchEnable) {
                        isSearchEnable = false;
                        edSearch.setVisibility(View.GONE);
                        Title.setVisibility(View.VISIBLE);
                        MyIMGSeach.setVisibility(View.VISIBLE);
                    } else {
                        isSearchEnable = true;
                        MyIMGSeach.setVisibility(View.GONE);
                        edSearch.setVisibility(View.VISIBLE);
                        Title.setVisibility(View.GONE);

                        edSearch.setFocusable(true);
                        edSearch.setFocusableInTouchMode(true);
                        edSearch.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edSearch, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            });

            // Cancels a loader left from an earlier open so only this dialog's OppList is filled.
            if (!oppAsynTask.isCancelled()) {
                oppAsynTask.cancel(true);
            }
            oppAsynTask = new OppAsynTask();
            oppAsynTask.execute();

            edSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // Typing filters the kept rows; clearing the box reloads the full list without a
                // fetch when rows are kept.
                @Override
                public void afterTextChanged(Editable s) {
                    if (!searchOppAsynTask.isCancelled()) {
                        searchOppAsynTask.cancel(true);
                    }
                    if (!s.toString().equals("")) {
                        strOppName = s.toString();
                        searchOppAsynTask = new SearchOppAsynTask();
                        searchOppAsynTask.execute();
                    } else {
                        strOppName = "";
                        if (!oppAsynTask.isCancelled()) {
                            oppAsynTask.cancel(true);
                        }
                        oppAsynTask = new OppAsynTask();
                        oppAsynTask.execute();
                    }
                }
            });

            // isSearch selects the list whose position was tapped.
            OppList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SuppressWarnings({"rawtypes", "unchecked"})
                @Override
                public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
                    if (isSearch) {
                        smOppID = "" + SearcchOppArray.get(myItemInt).get(Key_O_AdvId);
                        smOppName = "" + SearcchOppArray.get(myItemInt).get(Key_O_Name);
                    } else {
                        smOppID = "" + OppArray.get(myItemInt).get(Key_O_AdvId);
                        smOppName = "" + OppArray.get(myItemInt).get(Key_O_Name);
                    }
                    txtOppSideAdvocate.setText(smOppName);
                    oppDialog.dismiss();
                }
            });
        }

        @Override
        public void onClick(View v) {
        }
    }

    /*******************************************************
     * Background AsynTask to Get Opp from Server *
     *******************************************************/
    private class OppAsynTask extends AsyncTask<Void, Void, Void> {

        String Result = "";

        @Override
        protected void onPreExecute() {
            // Full-list mode, blank ListView, spinner on before the fetch.
            isSearch = false;
            OppList.setAdapter(null);
            RoatateImage(true);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Fetched only while OppArray is empty, so a second open shows the kept rows.
            if (OppArray.size() == 0) {
                OppArray = new ArrayList<HashMap<String, String>>();
                SearchListOpp = new ArrayList<String>();
                try {
                    List listReq = new ArrayList<HashMap<String, String>>();
                    // Requested as the oppadvocate list.
                    listReq.add(OB.SetData("ListName", "oppadvocate"));

                    Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", listReq.toString(), "storeGetData");

                    JSONObject jsonObj = new JSONObject(Result);
                    if (jsonObj.has("ECOUNT")) {
                        JSONArray jsonArrayTemp = jsonObj.getJSONArray("ECOUNT");
                        for (int i = 0; i < jsonArrayTemp.length(); i++) {
                            JSONObject jsonData = jsonArrayTemp.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(Key_O_AdvId, jsonData.getString(Key_O_AdvId));
                            map.put(Key_O_Name, jsonData.getString(Key_O_Name));
                            SearchListOpp.add(jsonData.getString(Key_O_Name));
                            map.put(Key_Item, jsonData.getString(Key_O_Name));
                            OppArray.add(map);
                        }
                    }
                } catch (Exception e) {
                    Log.e("Error Opp", e.toString());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Publishes the full list and stops the spinner.
            item_Adapter = new Item_Adapter(CaseSearch.this, OppArray);
            item_Adapter.notifyDataSetChanged();
            OppList.setAdapter(item_Adapter);
            OppList.setFastScrollEnabled(true);

            RoatateImage(false);
        }
    }

    /*******************************************************
     * Background AsynTask to Search Opp *
     *******************************************************/
    private class SearchOppAsynTask extends AsyncTask<Void, Void, Void> {
        ArrayList<HashMap<String, String>> mOpps;
        @Override
        protected void onPreExecute() {
            // Own result list per run, published only if the run is not cancelled.
            mOpps = new ArrayList<HashMap<String, String>>();
            isSearch = true;
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... v) {
            // Lowercases the typed text and keeps each name containing it, copying the OppArray
            // row at the same index.
            strOppName = strOppName.toLowerCase();
            for (int i = 0; i < SearchListOpp.size(); i++) {
                if (SearchListOpp.get(i).toLowerCase().contains(strOppName)) {
                    try {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(Key_O_AdvId, OppArray.get(i).get(Key_O_AdvId));
                        map.put(Key_O_Name, OppArray.get(i).get(Key_O_Name));
                        map.put(Key_Item, OppArray.get(i).get(Key_O_Name));
                        mOpps.add(map);
                    } catch (Exception e) {
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Becomes the list the click handler reads while isSearch is true.
            SearcchOppArray = mOpps;
            item_Adapter = new Item_Adapter(CaseSearch.this, SearcchOppArray);
            item_Adapter.notifyDataSetChanged();
            OppList.setAdapter(item_Adapter);
            OppList.setFastScrollEnabled(true);
        }
    }

    /*******************
     * District    List   *
     *******************/
    DistrictDialog districtDialog;
    /**
     * District picker state, built the same way as the other fetched lists.
     */
    DistrictAsynTask districtAsynTask;
    SearchDistrictAsynTask searchDistrictAsynTask;
    ArrayList<HashMap<String, String>> DistrictArray, SearcchDistrictArray;
    ListView DistrictList;
    /**
     * Field names of each district element, also used as row keys.
     */
    public static final String Key_D_Id = "Id";
    public static final String Key_D_Name = "Name";
    List<String> SearchListDistrict;

    /**
     * Full-screen district picker; same steps as CaseTypeDialog, storing smDistrictID and
     * smDistrictName.
     */
    public class DistrictDialog extends Dialog implements View.OnClickListener {
        public Activity c;
        String TL = "";
        TextView Title;

        public DistrictDialog(Activity c, String Title) {
            super(c, R.style.MYDIALOG);
            this.c = c;
            this.TL = Title;
        }

        ImageView MyIMGSeach;
        EditText edSearch;
        boolean isSearchEnable = false;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.item_dialog);

            edSearch = (EditText) findViewById(R.id.edSearchCus);
            DistrictList = (ListView) findViewById(R.id.listItem);
            MyIMGSeach = (ImageView) findViewById(R.id.myImgSearch);
            ImgLoading = (ImageView) findViewById(R.id.img_Loading);
            Title = (TextView) findViewById(R.id.Title);
            Title.setText(TL);

            MyIMGSeach.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSearchEnable) {
                        isSearchEnable = false;
                        edSearch.setVisibility(View.GONE);
                        Title.setVisibility(View.VISIBLE);
                        MyIMGSeach.setVisibility(View.VISIBLE);
                    } else {
                        isSearchEnable = true;
                        MyIMGSeach.setVisibility(View.GONE);
                        edSearch.setVisibility(View.VISIBLE);
                        Title.setVisibility(View.GONE);

                        edSearch.setFocusable(true);
                        edSearch.setFocusableInTouchMode(true);
                        edSearch.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edSearch, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            });

            // Cancels any earlier loader so it cannot fill DistrictList for this dialog a second
            // time, then starts a new one.
            if (!districtAsynTask.isCancelled()) {
                districtAsynTask.cancel(true);
            }
            districtAsynTask = new DistrictAsynTask();
            districtAsynTask.execute();

            edSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // Typing filters the kept districts; clearing reloads the full list and resets
                // isSearch.
                @Override
                public void afterTextChanged(Editable s) {
                    if (!searchDistrictAsynTask.isCancelled()) {
                        searchDistrictAsynTask.cancel(true);
                    }
                    if (!s.toString().equals("")) {
                        strDistrictName = s.toString();
                        searchDistrictAsynTask = new SearchDistrictAsynTask();
                        searchDistrictAsynTask.execute();
                    } else {
                        strDistrictName = "";
                        if (!districtAsynTask.isCancelled()) {
                            districtAsynTask.cancel(true);
                        }
                        districtAsynTask = new DistrictAsynTask();
                        districtAsynTask.execute();
                    }
                }
            });

            // isSearch selects the filtered or the full list, matching what the ListView shows.
            DistrictList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SuppressWarnings({"rawtypes", "unchecked"})
                @Override
                public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
                    if (isSearch) {
                        smDistrictID = "" + SearcchDistrictArray.get(myItemInt).get(Key_D_Id);
                        smDistrictName = "" + SearcchDistrictArray.get(myItemInt).get(Key_D_Name);
                    } else {
                        smDistrictID = "" + DistrictArray.get(myItemInt).get(Key_D_Id);
                        smDistrictName = "" + DistrictArray.get(myItemInt).get(Key_D_Name);
                    }
                    txtDistrict.setText(smDistrictName);
                    districtDialog.dismiss();
                }
            });
        }

        @Override
        public void onClick(View v) {
        }
    }

    /*******************************************************
     * Background AsynTask to Get District from Server *
     *******************************************************/
    private class DistrictAsynTask extends AsyncTask<Void, Void, Void> {

        String Result = "";

        @Override
        protected void onPreExecute() {
            // Full-list mode, empty ListView, spinner on.
            isSearch = false;
            DistrictList.setAdapter(null);
            RoatateImage(true);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Fetched once per activity; an empty result is asked for again on the next open.
            if (DistrictArray.size() == 0) {
                DistrictArray = new ArrayList<HashMap<String, String>>();
                SearchListDistrict = new ArrayList<String>();
                try {
                    List listReq = new ArrayList<HashMap<String, String>>();
                    // Requested as the district list.
                    listReq.add(OB.SetData("ListName", "district"));

                    Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", listReq.toString(), "storeGetData");

                    JSONObject jsonObj = new JSONObject(Result);
                    if (jsonObj.has("ECOUNT")) {
                        JSONArray jsonArrayTemp = jsonObj.getJSONArray("ECOUNT");
                        for (int i = 0; i < jsonArrayTemp.length(); i++) {
                            JSONObject jsonData = jsonArrayTemp.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(Key_D_Id, jsonData.getString(Key_D_Id));
                            map.put(Key_D_Name, jsonData.getString(Key_D_Name));
                            SearchListDistrict.add(jsonData.getString(Key_D_Name));
                            map.put(Key_Item, jsonData.getString(Key_D_Name));
                            DistrictArray.add(map);
                        }
                    }
                } catch (Exception e) {
                    Log.e("Error Opp", e.toString());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Publishes the full list and stops the spinner.
            item_Adapter = new Item_Adapter(CaseSearch.this, DistrictArray);
            item_Adapter.notifyDataSetChanged();
            DistrictList.setAdapter(item_Adapter);
            DistrictList.setFastScrollEnabled(true);

            RoatateImage(false);
        }
    }

    /*******************************************************
     * Background AsynTask to Search District *
     *******************************************************/
    private class SearchDistrictAsynTask extends AsyncTask<Void, Void, Void> {
        ArrayList<HashMap<String, String>> mDistricts;
        @Override
        protected void onPreExecute() {
            // Own result list per run.
            mDistricts = new ArrayList<HashMap<String, String>>();
            isSearch = true;
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... v) {
            // Case-insensitive substring match over SearchListDistrict, copying the DistrictArray
            // row at the same index.
            strDistrictName = strDistrictName.toLowerCase();
            for (int i = 0; i < SearchListDistrict.size(); i++) {
                if (SearchListDistrict.get(i).toLowerCase().contains(strDistrictName)) {
                    try {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(Key_D_Id, DistrictArray.get(i).get(Key_D_Id));
                        map.put(Key_D_Name, DistrictArray.get(i).get(Key_D_Name));
                        map.put(Key_Item, DistrictArray.get(i).get(Key_D_Name));
                        mDistricts.add(map);
                    } catch (Exception e) {
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            SearcchDistrictArray = mDistricts;
            item_Adapter = new Item_Adapter(CaseSearch.this, SearcchDistrictArray);
            item_Adapter.notifyDataSetChanged();
            DistrictList.setAdapter(item_Adapter);
            DistrictList.setFastScrollEnabled(true);
        }
    }

    /*******************
     * Court  List   *
     *******************/
    CourtDialog courtDialog;
    /**
     * Court picker state, built the same way as the other fetched lists.
     */
    CourtAsynTask courtAsynTask;
    SearchCourtAsynTask searchCourtAsynTask;
    ArrayList<HashMap<String, String>> CourtArray, SearcchCourtArray;
    ListView CourtList;
    /**
     * Field names of each court element, also used as row keys.
     */
    public static final String Key_CO_Id = "Id";
    public static final String Key_CO_Name = "Name";
    List<String> SearchListCourt;

    /**
     * Full-screen court picker; same steps as CaseTypeDialog, storing smCourtID and smCourtName.
     */
    public class CourtDialog extends Dialog implements View.OnClickListener {
        public Activity c;
        String TL = "";
        TextView Title;

        public CourtDialog(Activity c, String Title) {
            super(c, R.style.MYDIALOG);
            this.c = c;
            this.TL = Title;
        }

        ImageView MyIMGSeach;
        EditText edSearch;
        boolean isSearchEnable = false;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.item_dialog);

            edSearch = (EditText) findViewById(R.id.edSearchCus);
            CourtList = (ListView) findViewById(R.id.listItem);
            MyIMGSeach = (ImageView) findViewById(R.id.myImgSearch);
            ImgLoading = (ImageView) findViewById(R.id.img_Loading);
            Title = (TextView) findViewById(R.id.Title);
            Title.setText(TL);

            MyIMGSeach.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSearchEnable) {
                        isSearchEnable = false;
                        edSearch.setVisibility(View.GONE);
                        Title.setVisibility(View.VISIBLE);
                        MyIMGSeach.setVisibility(View.VISIBLE);
                    } else {
                        isSearchEnable = true;
                        MyIMGSeach.setVisibility(View.GONE);
                        edSearch.setVisibility(View.VISIBLE);
                        Title.setVisibility(View.GONE);

                        edSearch.setFocusable(true);
                        edSearch.setFocusableInTouchMode(true);
                        edSearch.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edSearch, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            });

            // Cancels any earlier loader before starting this dialog's own.
            if (!courtAsynTask.isCancelled()) {
                courtAsynTask.cancel(true);
            }
            courtAsynTask = new CourtAsynTask();
            courtAsynTask.execute();

            edSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // Typing filters the kept courts; clearing reloads the full list.
                @Override
                public void afterTextChanged(Editable s) {
                    if (!searchCourtAsynTask.isCancelled()) {
                        searchCourtAsynTask.cancel(true);
                    }
                    if (!s.toString().equals("")) {
                        strCourtName = s.toString();
                        searchCourtAsynTask = new SearchCourtAsynTask();
                        searchCourtAsynTask.execute();
                    } else {
                        strCourtName = "";
                        if (!courtAsynTask.isCancelled()) {
                            courtAsynTask.cancel(true);
                        }
                        courtAsynTask = new CourtAsynTask();
                        courtAsynTask.execute();
                    }
                }
            });

            // isSearch selects the list whose position was tapped.
            CourtList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SuppressWarnings({"rawtypes", "unchecked"})
                @Override
                public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
                    if (isSearch) {
                        smCourtID = "" + SearcchCourtArray.get(myItemInt).get(Key_CO_Id);
                        smCourtName = "" + SearcchCourtArray.get(myItemInt).get(Key_CO_Name);
                    } else {
                        smCourtID = "" + CourtArray.get(myItemInt).get(Key_CO_Id);
                        smCourtName = "" + CourtArray.get(myItemInt).get(Key_CO_Name);
                    }
                    txtCourt.setText(smCourtName);
                    courtDialog.dismiss();
                }
            });
        }

        @Override
        public void onClick(View v) {
        }
    }

    /*******************************************************
     * Background AsynTask to Get Court from Server *
     *******************************************************/
    private class CourtAsynTask extends AsyncTask<Void, Void, Void> {

        String Result = "";

        @Override
        protected void onPreExecute() {
            // Full-list mode, blank ListView, spinner on.
            isSearch = false;
            CourtList.setAdapter(null);
            RoatateImage(true);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Fetched only while CourtArray is empty, so later opens reuse the rows.
            if (CourtArray.size() == 0) {
                CourtArray = new ArrayList<HashMap<String, String>>();
                SearchListCourt = new ArrayList<String>();
                try {
                    List listReq = new ArrayList<HashMap<String, String>>();
                    // Requested as the court list through storeGetData.
                    listReq.add(OB.SetData("ListName", "court"));
                    Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", listReq.toString(), "storeGetData");

                    JSONObject jsonObj = new JSONObject(Result);
                    if (jsonObj.has("ECOUNT")) {
                        JSONArray jsonArrayTemp = jsonObj.getJSONArray("ECOUNT");
                        for (int i = 0; i < jsonArrayTemp.length(); i++) {
                            JSONObject jsonData = jsonArrayTemp.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(Key_CO_Id, jsonData.getString(Key_CO_Id));
                            map.put(Key_CO_Name, jsonData.getString(Key_CO_Name));
                            SearchListCourt.add(jsonData.getString(Key_CO_Name));
                            map.put(Key_Item, jsonData.getString(Key_CO_Name));
                            CourtArray.add(map);
                        }
                    }
                } catch (Exception e) {
                    Log.e("Error Opp", e.toString());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Publishes the full list and stops the spinner.
            item_Adapter = new Item_Adapter(CaseSearch.this, CourtArray);
            item_Adapter.notifyDataSetChanged();
            CourtList.setAdapter(item_Adapter);
            CourtList.setFastScrollEnabled(true);

            RoatateImage(false);
        }
    }

    /*******************************************************
     * Background AsynTask to Search Court *
     *******************************************************/
    private class SearchCourtAsynTask extends AsyncTask<Void, Void, Void> {
        ArrayList<HashMap<String, String>> mCourts;
        @Override
        protected void onPreExecute() {
            // Own result list per run.
            mCourts = new ArrayList<HashMap<String, String>>();
            isSearch = true;
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... v) {
            // Lowercases the typed text and keeps each court name containing it, copying the
            // CourtArray row at the same index.
            strCourtName = strCourtName.toLowerCase();
            for (int i = 0; i < SearchListCourt.size(); i++) {
                if (SearchListCourt.get(i).toLowerCase().contains(strCourtName)) {
                    try {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(Key_CO_Id, CourtArray.get(i).get(Key_CO_Id));
                        map.put(Key_CO_Name, CourtArray.get(i).get(Key_CO_Name));
                        map.put(Key_Item, CourtArray.get(i).get(Key_CO_Name));
                        mCourts.add(map);
                    } catch (Exception e) {
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Becomes the list the click handler reads while isSearch is true.
            SearcchCourtArray = mCourts;
            item_Adapter = new Item_Adapter(CaseSearch.this, SearcchCourtArray);
            item_Adapter.notifyDataSetChanged();
            CourtList.setAdapter(item_Adapter);
            CourtList.setFastScrollEnabled(true);
        }
    }

    /************************
     * Through  List   *
     ************************/
    ThroughDialog throughDialog;
    /**
     * Equals the "Name" key written into ThroughArray, the same key the item click reads.
     */
    public static final String Key_TH_Name = "Name";

    /**
     * Picker for the three fixed Through choices; it has no loader, no spinner and no search.
     */
    public class ThroughDialog extends Dialog implements View.OnClickListener {
        public Activity c;
        String TL = "";
        TextView Title;

        public ThroughDialog(Activity c, String Title) {
            super(c, R.style.MYDIALOG);
            this.c = c;
            this.TL = Title;
        }

        ImageView MyIMGSeach;
        EditText edSearch;
        boolean isSearchEnable = false;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.item_dialog);

            edSearch = (EditText) findViewById(R.id.edSearchCus);
            ThroughList = (ListView) findViewById(R.id.listItem);
            MyIMGSeach = (ImageView) findViewById(R.id.myImgSearch);
            ImgLoading = (ImageView) findViewById(R.id.img_Loading);
            // No task runs for this list, so the spinner is hidden at once instead of through
            // RoatateImage.
            ImgLoading.setVisibility(View.GONE);
            Title = (TextView) findViewById(R.id.Title);
            Title.setText(TL);
            // Hiding the search icon leaves no way to open the search box, so the three rows are
            // never filtered.
            MyIMGSeach.setVisibility(View.GONE);

            ThroughList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SuppressWarnings({"rawtypes", "unchecked"})
                @Override
                public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
                    // The Through choice feeds both the Type of the reference list request and
                    // which id field that list reads, so the stored list is dropped and fetched
                    // again for the new choice.
                    smThrough = "" + ThroughArray.get(myItemInt).get("Name");
                    // Emptying ReferenceArray is what makes ReferenceAsynTask fetch again, with
                    // the new Type, on the next Reference open.
                    ReferenceArray = new ArrayList<HashMap<String, String>>();
                    txtThrough.setText(smThrough);
                    throughDialog.dismiss();
                }
            });

            // Built in place on every open: index 0 Advocate, 1 Client, 2 Other; picking Other
            // switches the reference list to its OtherId field.
            ThroughArray = new ArrayList<HashMap<String, String>>();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Name", "Advocate");
            map.put(Key_Item, "Advocate");
            ThroughArray.add(map);
            map = new HashMap<String, String>();
            map.put("Name", "Client");
            map.put(Key_Item, "Client");
            ThroughArray.add(map);
            map = new HashMap<String, String>();
            map.put("Name", "Other");
            map.put(Key_Item, "Other");
            ThroughArray.add(map);

            // Shown through the shared adapter field like the fetched lists.
            item_Adapter = new Item_Adapter(CaseSearch.this, ThroughArray);
            item_Adapter.notifyDataSetChanged();
            ThroughList.setAdapter(item_Adapter);
            ThroughList.setFastScrollEnabled(true);
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**********************
     * Year   List   *
     **********************/
    YearDialog yearDialog;
    /**
     * Key of the year text in each YearArray row.
     */
    public static final String Key_Y_Name = "Name";

    /**
     * Picker for the case year, listing years from the current one down to 1960; it has no loader
     * and no search.
     */
    public class YearDialog extends Dialog implements View.OnClickListener {
        public Activity c;
        String TL = "";
        TextView Title;

        public YearDialog(Activity c, String Title) {
            super(c, R.style.MYDIALOG);
            this.c = c;
            this.TL = Title;
        }

        ImageView MyIMGSeach;
        EditText edSearch;
        boolean isSearchEnable = false;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.item_dialog);

            edSearch = (EditText) findViewById(R.id.edSearchCus);
            YearList = (ListView) findViewById(R.id.listItem);
            MyIMGSeach = (ImageView) findViewById(R.id.myImgSearch);
            ImgLoading = (ImageView) findViewById(R.id.img_Loading);
            // The spinner is hidden at once because the year list is built right here on the UI
            // thread.
            ImgLoading.setVisibility(View.GONE);
            Title = (TextView) findViewById(R.id.Title);
            Title.setText(TL);
            MyIMGSeach.setVisibility(View.GONE);

            YearList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SuppressWarnings({"rawtypes", "unchecked"})
                @Override
                public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
                    // The year goes into smYearName as text and is sent with the search; until a
                    // pick it stays "0".
                    smYearName = "" + YearArray.get(myItemInt).get(Key_Y_Name);
                    txtYear.setText(smYearName);
                    yearDialog.dismiss();
                }
            });

            // years from the current one back to 1960
            YearArray = new ArrayList<HashMap<String, String>>();
            // Counts down from the current year, adding each year before the check, so 1960 itself
            // is listed. For example, in 1965 the list would be 1965, 1964 and so on down to 1960:
            // six rows. The 200 cap ends the loop if 1960 is never reached.
            int cYear = Calendar.getInstance().get(Calendar.YEAR);
            for (int i = 0; i < 200; i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(Key_Y_Name, "" + cYear);
                map.put(Key_Item, "" + cYear);
                YearArray.add(map);
                if (cYear == 1960) {
                    break;
                }
                cYear--;
            }
            // Shown through the shared adapter field; the item click reads YearArray by the same
            // position.
            item_Adapter = new Item_Adapter(CaseSearch.this, YearArray);
            item_Adapter.notifyDataSetChanged();
            YearList.setAdapter(item_Adapter);
            YearList.setFastScrollEnabled(true);
        }

        @Override
        public void onClick(View v) {
        }
    }

}
