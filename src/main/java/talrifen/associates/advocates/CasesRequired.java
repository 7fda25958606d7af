/*
 * Shows a list of upcoming cases fetched from a service call, and gives two ways to open a case in
 * Search. CasesRequiredAsynTask calls the service on a background thread, turns each entry of the
 * JSON "ECOUNT" array into a map keyed by the Key_CR_ constants, and trims the two date fields to
 * the text before the first space. On the UI thread it then hands the list to
 * Case_Reuired_Adapter. Tapping a row opens Search with that row's FileId as "ID". The header
 * search box instead normalises the typed file number and passes it as "NO". The task starts in
 * onCreate, onStop cancels it, and onStart makes a new one only if it was cancelled before any
 * adapter was set.
 */
package talrifen.associates.advocates;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.utils.GetDataFromSVC;
import com.utils.ToastMsg;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CasesRequired extends AppCompatActivity {

    ListView listRequired;
    Case_Reuired_Adapter case_Reuired_Adapter;
    /**
     * Each key is both the field name read from the JSON entry and the key under which the value
     * is stored in the row map.
     */
    public static final String Key_CR_Client = "Name1";
    public static final String Key_CR_CaseNo = "CaseNo";
    public static final String Key_CR_CaseType = "CaseType";
    public static final String Key_CR_NextDate = "NextDate";
    public static final String Key_CR_ID = "FileId";
    public static final String Key_CR_Year = "CaseYear";
    public static final String Key_CR_FileNo = "FileNo";
    public static final String Key_CR_PriviousDate = "PriviousDate";
    /**
     * Replaced as a whole by each finished task, and the row click indexes into it. It stays null
     * until the first onPostExecute, which is also when the list first gets an adapter.
     */
    ArrayList<HashMap<String, String>> CasesRequiredArrayList;
    ProgressDialog proggressDialog;
    CasesRequiredAsynTask casesRequiredAsynTask;
    EditText edSearch;
    ImageView imgSearch, imgCaseSearch;
    TextView txtTitle;
    LinearLayout layGoSearch;

    /**
     * True while the search box and its go button are shown in place of the title and the search
     * icon.
     */
    boolean isSearch = false;
    /**
     * Latest text of the search box, copied in by afterTextChanged. The go button works on this
     * copy, and overwrites it with the normalised form.
     */
    String s = "";

    @Override
    public void onStart() {
        super.onStart();
        MenuData.GetMenu(this);
        // Reload when onStop cancelled the task before the list was shown.
        if (casesRequiredAsynTask.isCancelled() && case_Reuired_Adapter == null) {
            // An AsyncTask instance can be executed only once, so a fresh instance is needed to
            // run the load again.
            casesRequiredAsynTask = new CasesRequiredAsynTask();
            casesRequiredAsynTask.execute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cases_required);
        listRequired = (ListView) findViewById(R.id.listRequired);
        TempData.Activity_Array.add(this);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        edSearch = (EditText) findViewById(R.id.edSearch);
        imgSearch = (ImageView) findViewById(R.id.ImgSearch);
        layGoSearch = (LinearLayout) findViewById(R.id.layGoSearch);
        imgCaseSearch = (ImageView) findViewById(R.id.ImgCaseSearch);

        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches between two header states. Each branch sets all four views, so the
                // header never mixes title and search box.
                if (isSearch) {
                    isSearch = false;
                    txtTitle.setVisibility(View.VISIBLE);
                    edSearch.setVisibility(View.GONE);
                    imgSearch.setVisibility(View.VISIBLE);
                    layGoSearch.setVisibility(View.GONE);
                } else {
                    isSearch = true;
                    txtTitle.setVisibility(View.GONE);
                    edSearch.setVisibility(View.VISIBLE);
                    imgSearch.setVisibility(View.GONE);
                    layGoSearch.setVisibility(View.VISIBLE);
                }
            }
        });
        layGoSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The permission is checked before any input is read, so without it nothing is
                // normalised or opened.
                if (TempData.permissionSearch.IsView) {
                    if (!edSearch.getText().toString().equals("")) {
                        // normalise the file number to the form "X-rest"
                        s = s.toUpperCase();
                        s = s.replaceAll(" ", "");
                        s = s.replaceAll("-", "");
                        // Text made only of spaces or hyphens passes the non-empty check above but
                        // is empty here, so it is rejected before substring(0, 1) could throw.
                        if (s.isEmpty()) {
                            ToastMsg.mToastMsg(getApplicationContext(), "Please Enter File Name", 1);
                            return;
                        }
                        // Example: " ab-12 3" becomes " AB-12 3", then "AB-123", then "AB123". It
                        // splits into "A" and "B123" and ends as "A-B123".
                        String part1 = s.substring(0, 1);
                        String part2 = s.substring(1, s.length());
                        s = part1 + "-" + part2;

                        Intent inR = new Intent(getApplicationContext(), Search.class);
                        Bundle mBundle = new Bundle();
                        // "ID" stays empty and "NO" carries the file number. The row click does
                        // the reverse, so Search gets one of the two.
                        mBundle.putString("ID", "");
                        mBundle.putString("NO", s);
                        inR.putExtras(mBundle);
                        startActivity(inR);
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Enter File Name", 1);
                    }
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "You have no permission for search.", 1);
                }
            }
        });

        edSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stored in the activity field, because the parameter named s hides it inside this
                // method.
                CasesRequired.this.s = s + "";
                // after the first character switch to a numeric keypad, back to text when cleared
                if (CasesRequired.this.s.length() == 1) {
                    edSearch.setInputType(InputType.TYPE_CLASS_PHONE);
                    edSearch.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (CasesRequired.this.s.equals("")) {
                    edSearch.setInputType(InputType.TYPE_CLASS_TEXT);
                    edSearch.setRawInputType(InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        imgCaseSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(getApplicationContext(), CaseSearch.class);
                startActivity(in);
            }
        });

        listRequired.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent in = new Intent(getApplicationContext(), Search.class);
                Bundle mBundle = new Bundle();
                // Position i indexes CasesRequiredArrayList, the same list the adapter was built
                // from, so the FileId matches the row tapped.
                mBundle.putString("ID", CasesRequiredArrayList.get(i).get(Key_CR_ID));
                mBundle.putString("NO", "");
                in.putExtras(mBundle);
                startActivity(in);
            }
        });
        // Started in onCreate. onStop cancels it and onStart restarts it if the list was never shown.
        casesRequiredAsynTask = new CasesRequiredAsynTask();
        casesRequiredAsynTask.execute();
    }

    @Override
    public void onStop() {
        // A cancelled task runs onCancelled instead of onPostExecute. The adapter setup there is
        // then skipped, so the dialog is dismissed here.
        if(!casesRequiredAsynTask.isCancelled()) {
            // cancel(true) also interrupts the background thread if doInBackground is still
            // running.
            casesRequiredAsynTask.cancel(true);
        }
        if (proggressDialog != null && proggressDialog.isShowing()) {
            proggressDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The press is passed on only when MenuData.isBack() returns true. Otherwise it is ignored
        // here.
        if(MenuData.isBack()){
            super.onBackPressed();
        }
    }

    private class CasesRequiredAsynTask extends AsyncTask<Void, Void, Void> {
        /**
         * Raw response text from the service, parsed in the same call.
         */
        String Result = "";
        /**
         * Built on the background thread and handed to the activity only in onPostExecute, so the
         * adapter's list is never changed while shown.
         */
        ArrayList<HashMap<String, String>> mCases;

        @Override
        protected void onPreExecute() {
            // Each run fills a new list of its own, so it starts from an empty list. onPostExecute
            // then puts it in CasesRequiredArrayList.
            mCases = new ArrayList<HashMap<String, String>>();
            proggressDialog = new ProgressDialog(CasesRequired.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread. The first argument is the application context, so the call
            // does not hold the activity.
            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", "", "storeGetNextUpCaseLast");
            try {
                // If the response is not a JSON object, the JSONException is logged and the list
                // stays as it is, which is empty at this point.
                JSONObject jsonObj = new JSONObject(Result);
                // Without an "ECOUNT" key no rows are added, and the list shows empty.
                if (jsonObj.has("ECOUNT")) {
                    JSONArray jsonArray = jsonObj.getJSONArray("ECOUNT");
                    for (int loop = 0; loop < jsonArray.length(); loop++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(loop);
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        // getString throws JSONException for a missing field. The loop then stops,
                        // and rows added before the failing entry stay in the list.
                        hashMap.put(Key_CR_ID, jsonObject.getString(Key_CR_ID));
                        hashMap.put(Key_CR_Client, jsonObject.getString(Key_CR_Client));
                        hashMap.put(Key_CR_CaseNo, jsonObject.getString(Key_CR_CaseNo));
                        hashMap.put(Key_CR_CaseType, jsonObject.getString(Key_CR_CaseType));
                        hashMap.put(Key_CR_FileNo, jsonObject.getString(Key_CR_FileNo));
                        String next = "" + jsonObject.getString(Key_CR_NextDate);
                        String nextD = "";
                        try {
                            // Keeps the text before the first space: "A B" gives "A". With no
                            // space, indexOf returns -1 and substring throws, so the catch stores
                            // the whole value unchanged.
                            nextD = next.substring(0, next.indexOf(" "));
                        } catch (Exception ex) {
                            nextD = jsonObject.getString(Key_CR_NextDate);
                        }
                        hashMap.put(Key_CR_NextDate, nextD);
                        String privious = "" + jsonObject.getString(Key_CR_PriviousDate);
                        String privD = "";
                        try {
                            // Same trimming as the next date: the text before the first space, or
                            // the full value when there is no space.
                            privD = privious.substring(0, privious.indexOf(" "));
                        } catch (Exception ex) {
                            privD = jsonObject.getString(Key_CR_PriviousDate);
                        }
                        hashMap.put(Key_CR_PriviousDate, privD);
                        hashMap.put(Key_CR_Year, jsonObject.getString(Key_CR_Year));
                        mCases.add(hashMap);
                    }
                }
            } catch (JSONException e) {
                Log.e("Error", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread, so the activity fields can be set here. A cancelled task
            // skips this method entirely.
            CasesRequiredArrayList = mCases;
            case_Reuired_Adapter = new Case_Reuired_Adapter(CasesRequired.this, CasesRequiredArrayList);
            case_Reuired_Adapter.notifyDataSetChanged();
            listRequired.setAdapter(case_Reuired_Adapter);
            listRequired.setFastScrollEnabled(true);
            // The dialog from onPreExecute is dismissed only after the list has its adapter.
            if (proggressDialog.isShowing()) {
                proggressDialog.dismiss();
            }
        }
    }
}
