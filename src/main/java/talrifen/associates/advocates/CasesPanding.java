/*
 * Shows a list of cases fetched from a remote service and lets the user open one, search by file
 * number, or go to a case search screen. onCreate wires the views and starts CasesPandingAsynTask,
 * which shows a progress dialog, calls GetDataFromSVC with "storeGetNextUpCaseOrder" in the
 * background, turns each "ECOUNT" element into a HashMap keyed by the Key_CP_ constants, and binds
 * the list to a Case_panding_Adapter. onStop cancels a load still in progress and onStart starts a
 * fresh one if the previous task was cancelled. Both the search action and a list tap open Search,
 * passing either a normalized file number under "NO" or a FileId under "ID".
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.utils.GetDataFromSVC;
import com.utils.ToastMsg;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CasesPanding extends AppCompatActivity {

    TextView txtTitle;
    ImageView imgSearch;
    /**
     * Tracks which header is showing: false shows the title and search icon, true shows the edit
     * field and the go-search layout.
     */
    boolean isSearch = false;
    LinearLayout layGoSearch;
    ImageView imgCaseSearch;
    EditText edSearch;
    /**
     * Kept equal to the edit field's text by afterTextChanged, then rewritten in place when a
     * search is launched.
     */
    String searchText = "";
    ListView listPanding;
    /**
     * Replaced with a new list at the start of every load; list positions index straight into it,
     * since the same list is handed to the adapter.
     */
    ArrayList<HashMap<String, String>> CasesPandingArrayList;
    ProgressDialog proggressDialog;
    CasesPandingAsynTask casesPandingAsynTask;
    Case_panding_Adapter case_panding_Adapter;

    /**
     * Each string is both the JSON field name read from the service rows and the key stored in
     * each row map.
     */
    public static final String Key_CP_ID = "FileId";
    public static final String Key_CP_Client = "Name1";
    public static final String Key_CP_CaseNo = "CaseNo";
    public static final String Key_CP_CaseType = "CaseType";
    public static final String Key_CP_FileNo = "FileNo";
    public static final String Key_CP_NextDate = "NextDate";
    public static final String Key_CP_PriviousDate = "PriviousDate";
    public static final String Key_CP_Year = "CaseYear";


    @Override
    public void onStart() {
        super.onStart();
        MenuData.GetMenu(CasesPanding.this);
        // onCreate has already assigned the task, so this only restarts a load that onStop
        // cancelled; a finished task is left alone and its list is kept.
        if (casesPandingAsynTask.isCancelled()) {
            casesPandingAsynTask = new CasesPandingAsynTask();
            casesPandingAsynTask.execute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cases_panding);
        listPanding = findViewById(R.id.listPanding);
        // Adds this activity to the shared TempData list, which other classes can reach.
        TempData.Activity_Array.add(CasesPanding.this);

        txtTitle = findViewById(R.id.txtTitle);
        edSearch = findViewById(R.id.edSearch);
        imgSearch = findViewById(R.id.ImgSearch);
        layGoSearch = findViewById(R.id.layGoSearch);
        imgCaseSearch = findViewById(R.id.ImgCaseSearch);


        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips isSearch and swaps which pair of header views is visible.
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
                // When the search permission's IsView flag is false, no search is started and only
                // a toast is shown.
                if (TempData.permissionSearch.IsView) {
                    // Spaces and hyphens are stripped before the emptiness test, so input such as
                    // " - " counts as empty. A non-empty result also guarantees at least one
                    // character remains for the substring(0, 1) below.
                    if (!edSearch.getText().toString().replaceAll(" ", "").replaceAll("-", "").equals("")) {
                        // Normalize to "<first char>-<rest>" file number format
                        searchText = searchText.toUpperCase();
                        searchText = searchText.replaceAll(" ", "");
                        searchText = searchText.replaceAll("-", "");
                        // Example: "ab 12" becomes "AB 12", then "AB12", then "A" + "-" + "B12" =
                        // "A-B12"; a single character "k" becomes "K-".
                        String str1 = searchText.substring(0, 1);
                        String str2 = searchText.substring(1, searchText.length());
                        searchText = str1 + "-" + str2;

                        Intent intent = new Intent(getApplicationContext(), Search.class);
                        Bundle bundle = new Bundle();
                        // The search path sends an empty ID and the file number, while a list tap
                        // sends an ID and an empty NO, so Search receives exactly one of the two.
                        bundle.putString("ID", "");
                        bundle.putString("NO", searchText);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Enter File Name", Toast.LENGTH_LONG);
                    }
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "You have no permission for search.", Toast.LENGTH_LONG);
                }
            }
        });

        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Concatenating with "" turns the Editable into a plain String for the checks
                // below.
                searchText = "" + s.toString();
                // After the first character switch to a numeric keypad; back to text when cleared
                if (searchText.length() == 1) {
                    edSearch.setInputType(InputType.TYPE_CLASS_PHONE);
                    edSearch.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (searchText.equals("")) {
                    edSearch.setInputType(InputType.TYPE_CLASS_TEXT);
                    edSearch.setRawInputType(InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        imgCaseSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CaseSearch.class);
                startActivity(intent);
            }
        });

        listPanding.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(getApplicationContext(), Search.class);
                Bundle bundle = new Bundle();
                // Opens the tapped case by its FileId taken from the row map at the same position.
                bundle.putString("ID", CasesPandingArrayList.get(position).get(Key_CP_ID));
                bundle.putString("NO", "");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // First load; onStart runs after this and finds the task not cancelled, so it does not
        // start a second one.
        casesPandingAsynTask = new CasesPandingAsynTask();
        casesPandingAsynTask.execute();
    }

    @Override
    public void onStop() {
        // Cancels only a task that is still pending or running. After cancel, AsyncTask skips
        // onPostExecute, so the dialog must be dismissed here or it would stay on screen.
        if (casesPandingAsynTask.getStatus() != AsyncTask.Status.FINISHED && !casesPandingAsynTask.isCancelled()) {
            casesPandingAsynTask.cancel(true);
            if (proggressDialog != null && proggressDialog.isShowing()) {
                proggressDialog.dismiss();
            }
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Navigates back only when MenuData.isBack() returns true; otherwise the back press is
        // ignored.
        if (MenuData.isBack())
            super.onBackPressed();
    }

    /**
     * Loads rows on a background thread. onPreExecute and onPostExecute run on the UI thread
     * around doInBackground.
     */
    private class CasesPandingAsynTask extends AsyncTask<Void, Void, Void> {

        String Result = "";

        @Override
        protected void onPreExecute() {

            // A new list is created for each run, so a reload never appends to rows from an
            // earlier load.
            CasesPandingArrayList = new ArrayList<>();
            proggressDialog = new ProgressDialog(CasesPanding.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", "", "storeGetNextUpCaseOrder");
            try {
                JSONObject jsonObject = new JSONObject(Result);
                // A response without "ECOUNT" leaves the list empty, and the screen shows no rows.
                if (jsonObject.has("ECOUNT")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();

                        // getString throws JSONException when a field is missing, which ends the
                        // loop. Rows added before that point stay in the list.
                        map.put(Key_CP_ID, jsonObject1.getString(Key_CP_ID));
                        map.put(Key_CP_Client, jsonObject1.getString(Key_CP_Client));
                        map.put(Key_CP_CaseNo, jsonObject1.getString(Key_CP_CaseNo));
                        map.put(Key_CP_CaseType, jsonObject1.getString(Key_CP_CaseType));
                        map.put(Key_CP_FileNo, jsonObject1.getString(Key_CP_FileNo));

                        String str1 = "" + jsonObject1.getString(Key_CP_NextDate);
                        try {
                            // Keeps the text before the first space, e.g. "dd/mm/yyyy 00:00"
                            // becomes "dd/mm/yyyy". With no space, indexOf gives -1, substring
                            // throws, and the catch keeps the whole value.
                            str1 = str1.substring(0, str1.indexOf(" "));
                        } catch (Exception e) {
                            str1 = jsonObject1.getString(Key_CP_NextDate);
                        }
                        map.put(Key_CP_NextDate, str1);

                        String str2 = "" + jsonObject1.getString(Key_CP_PriviousDate);
                        try {
                            str2 = str2.substring(0, str2.indexOf(" "));
                        } catch (Exception e) {
                            str2 = jsonObject1.getString(Key_CP_PriviousDate);
                        }
                        map.put(Key_CP_PriviousDate, str2);

                        map.put(Key_CP_Year, jsonObject1.getString(Key_CP_Year));

                        CasesPandingArrayList.add(map);
                    }
                }
            } catch (JSONException e) {
                // Parse errors are only logged; onPostExecute still runs and binds whatever rows
                // were collected.
                Log.e("Error", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A new adapter is built over the freshly filled list on each load, replacing any
            // adapter from an earlier run.
            case_panding_Adapter = new Case_panding_Adapter(CasesPanding.this, CasesPandingArrayList);
            case_panding_Adapter.notifyDataSetChanged();
            listPanding.setAdapter(case_panding_Adapter);
            listPanding.setFastScrollEnabled(true);
            if (proggressDialog.isShowing()) {
                proggressDialog.dismiss();
            }
        }
    }
}
