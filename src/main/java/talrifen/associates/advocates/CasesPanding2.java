/*
 * Shows a second list of cases, loaded through the service call "storeGetNextUpCasePrep" into a
 * Case_panding_Adapter2 with the cases_panding2 layout. Header search, case search and list taps
 * all open the same screens with the same bundle keys. onCreate starts CasesPandingAsynTask:
 * onPreExecute points the shared list field at the task's own rows list and shows a progress
 * dialog. doInBackground parses the "ECOUNT" array into HashMaps keyed by the Key_CP_ constants,
 * and onPostExecute binds them. onStop cancels an unfinished task and onStart restarts a cancelled
 * one.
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

public class CasesPanding2 extends AppCompatActivity {

    TextView txtTitle;
    ImageView imgSearch;
    /**
     * False means the title and search icon are showing; true means the edit field and go-search
     * layout are showing.
     */
    boolean isSearch = false;
    LinearLayout layGoSearch;
    ImageView imgCaseSearch;
    EditText edSearch;
    /**
     * Updated by the text watcher on every edit and normalized in place just before a search
     * starts.
     */
    String searchText = "";
    ListView listPanding;
    /**
     * Points at the current task's rows list from onPreExecute onward; item clicks read it by list
     * position.
     */
    ArrayList<HashMap<String, String>> CasesPandingArrayList;
    ProgressDialog proggressDialog;
    CasesPandingAsynTask casesPandingAsynTask;
    Case_panding_Adapter2 case_panding_Adapter2;

    /**
     * Each string is used both to read a field from a JSON row and as the key of that value in the
     * row map.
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
        MenuData.GetMenu(CasesPanding2.this);
        // Starts a fresh load only when onStop cancelled the earlier one; a completed task keeps
        // its rows on screen.
        if (casesPandingAsynTask.isCancelled()) {
            casesPandingAsynTask = new CasesPandingAsynTask();
            casesPandingAsynTask.execute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cases_panding2);
        listPanding = findViewById(R.id.listPanding);
        // Adds this activity to TempData's shared list, where other classes can reach it.
        TempData.Activity_Array.add(CasesPanding2.this);

        txtTitle = findViewById(R.id.txtTitle);
        edSearch = findViewById(R.id.edSearch);
        imgSearch = findViewById(R.id.ImgSearch);
        layGoSearch = findViewById(R.id.layGoSearch);
        imgCaseSearch = findViewById(R.id.ImgCaseSearch);


        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles isSearch and shows the matching pair of header views, hiding the other
                // pair.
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
                // Without view permission for search, a toast is shown and nothing is launched.
                if (TempData.permissionSearch.IsView) {
                    // After removing spaces and hyphens, the text must still have at least one
                    // character, which keeps substring(0, 1) below in range.
                    if (!edSearch.getText().toString().replaceAll(" ", "").replaceAll("-", "").equals("")) {
                        // Normalize to "<first char>-<rest>" file number format
                        searchText = searchText.toUpperCase();
                        searchText = searchText.replaceAll(" ", "");
                        searchText = searchText.replaceAll("-", "");
                        // Example: "c-45 6" becomes "C-45 6", then "C456", then "C-456"; input
                        // that reduces to one character, like "m", becomes "M-".
                        String str1 = searchText.substring(0, 1);
                        String str2 = searchText.substring(1, searchText.length());
                        searchText = str1 + "-" + str2;

                        Intent intent = new Intent(getApplicationContext(), Search.class);
                        Bundle bundle = new Bundle();
                        // An empty ID with a filled NO tells Search to look up by file number;
                        // list taps use the reverse.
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
                // The leading "" makes searchText a String copy of the Editable's content.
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
                // Passes the FileId stored in the tapped row map, with an empty NO.
                bundle.putString("ID", CasesPandingArrayList.get(position).get(Key_CP_ID));
                bundle.putString("NO", "");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Initial load; the isCancelled check in onStart is false for this task, so it is not
        // executed twice.
        casesPandingAsynTask = new CasesPandingAsynTask();
        casesPandingAsynTask.execute();
    }

    @Override
    public void onStop() {
        // A task that is neither finished nor already cancelled is cancelled, and its dialog is
        // closed here because onPostExecute will not run for it.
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
        // The back press is handled only when MenuData.isBack() allows it.
        if (MenuData.isBack())
            super.onBackPressed();
    }

    /**
     * Runs the fetch off the UI thread, with the dialog shown before doInBackground and closed
     * after it.
     */
    private class CasesPandingAsynTask extends AsyncTask<Void, Void, Void> {

        String Result = "";
        /**
         * Each task owns its own list, filled on the background thread and published to the field
         * in onPreExecute. A restarted task therefore starts from an empty list.
         */
        final ArrayList<HashMap<String, String>> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {

            // From here on, the field and rows are the same list, so the adds in doInBackground
            // are what the adapter and item clicks see.
            CasesPandingArrayList = rows;
            proggressDialog = new ProgressDialog(CasesPanding2.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", "", "storeGetNextUpCasePrep");
            try {
                JSONObject jsonObject = new JSONObject(Result);
                // When the response has no "ECOUNT" key, rows stays empty and an empty list is
                // bound.
                if (jsonObject.has("ECOUNT")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();

                        // A missing field makes getString throw JSONException, skipping the rest
                        // of the array but keeping rows already added.
                        map.put(Key_CP_ID, jsonObject1.getString(Key_CP_ID));
                        map.put(Key_CP_Client, jsonObject1.getString(Key_CP_Client));
                        map.put(Key_CP_CaseNo, jsonObject1.getString(Key_CP_CaseNo));
                        map.put(Key_CP_CaseType, jsonObject1.getString(Key_CP_CaseType));
                        map.put(Key_CP_FileNo, jsonObject1.getString(Key_CP_FileNo));

                        String str1 = "" + jsonObject1.getString(Key_CP_NextDate);
                        try {
                            // Cuts the value at its first space, e.g. "dd/mm/yyyy 00:00" becomes
                            // "dd/mm/yyyy". A value without a space makes substring(0, -1) throw,
                            // and the catch stores it unchanged.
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

                        rows.add(map);
                    }
                }
            } catch (JSONException e) {
                // Logs only; the task still finishes normally, so onPostExecute binds the rows
                // gathered before the error.
                Log.e("Error", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Builds a new adapter for each completed load over the list the field now points to.
            case_panding_Adapter2 = new Case_panding_Adapter2(CasesPanding2.this, CasesPandingArrayList);
            case_panding_Adapter2.notifyDataSetChanged();
            listPanding.setAdapter(case_panding_Adapter2);
            listPanding.setFastScrollEnabled(true);
            // The dialog is dismissed only if still showing, since onStop may already have closed
            // it.
            if (proggressDialog.isShowing()) {
                proggressDialog.dismiss();
            }
        }
    }
}
