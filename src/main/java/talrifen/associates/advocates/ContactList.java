/*
 * Shows a searchable contact list that is first filled from a contact result cached in the session
 * and then refreshed from the service. On creation a search runs against the cached result; when
 * that first search finishes it starts a fetch that stores the service's raw result in the
 * session. If no contacts had been parsed yet, the fetch then triggers a new search that parses
 * the result. Each edit of the search box reruns the filter, with at most one search task running
 * and requests made meanwhile folded into one rerun. Tapping a row opens a detail dialog, and each
 * row's call icon opens the dialer.
 */
package talrifen.associates.advocates;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.utils.GetDataFromSVC;
import com.utils.MySession;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactList extends AppCompatActivity {

    ListView listView;
    TextView txtTitle;
    EditText edSearchContact;


    /**
     * UserList_array is what the adapter shows and what row taps and ClickCall index into;
     * Temp_array holds every parsed contact and is filled by the search task only while it is
     * empty.
     */
    ArrayList<HashMap<String, String>> UserList_array = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> Temp_array = new ArrayList<HashMap<String, String>>();
    GetDataAsyncTask getDataAsyncTask;
    SearchAsyncTask searchAsyncTask;
    Contact_List_Adapter contact_list_adapter;

    HashMap<String, String> selectedMap = new HashMap<String, String>();

    String strSearch = "";
    /**
     * isFirst makes the service fetch start only after the first search; isSearching and isPending
     * are read and written only from callSearch and the search task's onPostExecute, both on the
     * main thread.
     */
    boolean isFirst = true;
    boolean isPending = false;
    boolean isSearching = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_list);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        listView = (ListView) findViewById(R.id.listView);
        edSearchContact = (EditText) findViewById(R.id.edSearchContact);

        txtTitle.setText("Contact List");

        TempData.Activity_Array.add(ContactList.this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes UserList_array, the current filtered list, and the dialog
                // reads the chosen entry through selectedMap when it is created.
                selectedMap = UserList_array.get(position);
                DetailsDialog detailsDialog = new DetailsDialog(ContactList.this);
                detailsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                detailsDialog.setCanceledOnTouchOutside(true);
                detailsDialog.show();
            }
        });

        edSearchContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit updates the query and requests a search; typing while a search runs
                // only sets isPending, so a single extra search follows with the latest text.
                strSearch = edSearchContact.getText().toString();
                callSearch();
            }
        });

        getDataAsyncTask = new GetDataAsyncTask();
        searchAsyncTask = new SearchAsyncTask();
        callSearch();
    }

    @Override
    public void onStart() {
        super.onStart();
        MenuData.GetMenu(ContactList.this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The progress dialog exists only if the fetch started while no contacts were parsed, so
        // it is checked before dismissing, keeping its window from outliving the activity.
        if (getDataAsyncTask.proggressDialog != null && getDataAsyncTask.proggressDialog.isShowing()) {
            getDataAsyncTask.proggressDialog.dismiss();
        }
        if (!getDataAsyncTask.isCancelled()) {
            getDataAsyncTask.cancel(true);
        }
        if (!searchAsyncTask.isCancelled()) {
            searchAsyncTask.cancel(true);
        }
    }

    public void callGetData() {
        // Any earlier fetch is cancelled and replaced with a new instance, since an AsyncTask
        // instance can execute only once.
        if (!getDataAsyncTask.isCancelled()) {
            getDataAsyncTask.cancel(true);
        }
        getDataAsyncTask = new GetDataAsyncTask();
        getDataAsyncTask.execute();
    }

    // Runs one search at a time; a request made meanwhile is repeated once the current one ends
    public void callSearch() {
        if (!isSearching) {
            isPending = false;
            isSearching = true;
            if (!searchAsyncTask.isCancelled()) {
                searchAsyncTask.cancel(true);
            }
            searchAsyncTask = new SearchAsyncTask();
            searchAsyncTask.execute();
        } else {
            isPending = true;
        }

    }

    @Override
    public void onBackPressed() {
        if (MenuData.isBack()) {
            super.onBackPressed();
        }
    }

    private class GetDataAsyncTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog proggressDialog;

        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The blocking progress dialog appears only when no contacts have been parsed yet;
            // when cached contacts are already listed, the refresh runs without it.
            if (Temp_array.size() == 0) {
                proggressDialog = new ProgressDialog(ContactList.this);
                proggressDialog.setMessage("Please Wait...");
                proggressDialog.setCanceledOnTouchOutside(false);
                proggressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ArrayList<HashMap<String, String>> Temp_array = new ArrayList<HashMap<String, String>>();

            Log.e("Contact Call", "--");
            // Runs off the main thread; the raw result goes into the session, and any search that
            // finds Temp_array empty parses it from there.
            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", "", "storeA_GetContact");
            MySession.setContactResult(getApplicationContext(), Result);
            Log.e("Contact Result", " " + Result);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Only when nothing had been parsed is the dialog dismissed and a search rerun to
            // parse the fresh result; otherwise the new data waits in the session until a later
            // search finds Temp_array empty.
            if (Temp_array.size() == 0) {
                try {
                    proggressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callSearch();
            }
        }
    }

    private class SearchAsyncTask extends AsyncTask<Void, Void, Void> {

        String Result = "";
        ArrayList<HashMap<String, String>> searchList;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            searchList = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Temp_array is parsed from the session's cached result with the "ECOUNT" argument
            // only while it is empty; later searches filter the same parsed list.
            if (Temp_array.size() == 0) {
                Temp_array = GetJsonData.getData(MySession.getContactResult(getApplicationContext()), "ECOUNT");
            }
            for (int i = 0; i < Temp_array.size(); i++) {
                HashMap<String, String> map = Temp_array.get(i);

                // Matching is a case-insensitive substring test against the map's whole string
                // form, so a query can hit any field; for example "98" keeps every contact with
                // those digits in any value, and an empty query keeps all.
                String stringData = map.toString().toLowerCase();

                if (strSearch.equals("") || stringData.contains(strSearch.toLowerCase())) {
                    searchList.add(map);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A fresh adapter is set on each result so the list shows the new filtered array;
            // isSearching is cleared before the pending check so the rerun can start rather than
            // being queued again.
            UserList_array = searchList;
            contact_list_adapter = new Contact_List_Adapter(ContactList.this, UserList_array);
            contact_list_adapter.notifyDataSetChanged();
            listView.setAdapter(contact_list_adapter);
            isSearching = false;
            if (isPending) {
                callSearch();
            }

            Log.e("Contact Call", "1");

            // The service fetch starts once, after the first search has listed whatever cached
            // contacts exist.
            if (isFirst) {
                isFirst = false;
                callGetData();
                Log.e("Contact Call", "2");
            }
        }
    }

    /**
     * Reads selectedMap in onCreate, which runs on the first show, so the text reflects the row
     * tapped just before this dialog was built.
     */
    public class DetailsDialog extends Dialog {
        public Activity c;
        TextView txt;
        LinearLayout laySave;

        public DetailsDialog(Activity c) {
            super(c);
            this.c = c;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            setContentView(R.layout.contact_dialog);

            laySave = (LinearLayout) findViewById(R.id.laySave);
            txt = (TextView) findViewById(R.id.txt);

            laySave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            Log.e("selectedMap", "-" + selectedMap.toString());

            String strName = selectedMap.get(Key_Name);
            String strCompany = selectedMap.get(Key_Company);
            String strMobile = "" + selectedMap.get(Key_Mobile);
            String strBMobile = "" + selectedMap.get(Key_BMobile);
            String strEmail = selectedMap.get(Key_Email);
            String strAddress1 = "" + selectedMap.get(Key_Address1);
            String strAddress2 = "" + selectedMap.get(Key_Address2);
            String strAddress3 = "" + selectedMap.get(Key_Address3);
            String strCityName = "" + selectedMap.get(Key_CityName);
            String strDistrictName = "" + selectedMap.get(Key_DistrictName);
            String strPinCode = selectedMap.get(Key_PinCode);

            if (!strAddress2.equals("") && !strAddress2.toLowerCase().equals("null")) {
                strAddress1 += " " + strAddress2;
            }
            if (!strAddress3.equals("") && !strAddress3.toLowerCase().equals("null")) {
                strAddress1 += " " + strAddress3;
            }

            if (strMobile.toLowerCase().equals("null")) {
                strMobile = "";
            }
            if (strBMobile.toLowerCase().equals("null")) {
                strBMobile = "";
            }

            // Both numbers give "M, B", only one gives that number alone, and neither leaves the
            // Mobile line empty after its label.
            String strShowMobile = "";
            if (!strMobile.equals("") && !strBMobile.equals("")) {
                strShowMobile = strMobile + ", " + strBMobile;
            } else if (!strMobile.equals("")) {
                strShowMobile = strMobile;
            } else if (!strBMobile.equals("")) {
                strShowMobile = strBMobile;
            }

            String s = "Name: " + strName;
            s += "\n\nCompany: " + strCompany;
            s += "\n\nMobile: " + strShowMobile;
            s += "\n\nEmail: " + strEmail;
            s += "\n\nAddress: " + strAddress1;
            s += "\n\nCity: " + strCityName;
            s += "\n\nDistrict: " + strDistrictName;
            s += "\n\nPincode: " + strPinCode;

            txt.setText(s);
        }
    }

    /**
     * Called by a row's call icon with the row position, which indexes the filtered
     * UserList_array; ACTION_DIAL only opens the dialer with the number filled in, and a failure
     * to start it, such as no dialer app, is caught and logged.
     */
    public void ClickCall(int index) {
        String strMobile = "" + UserList_array.get(index).get(Key_Mobile);
        if (!strMobile.equals("") && !strMobile.toLowerCase().equals("null")) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + strMobile));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keys into each contact map; Contact_List_Adapter reads the same Name, Mobile and Email keys
     * as literals.
     */
    public static final String Key_Name = "Name";
    public static final String Key_Company = "Company";
    public static final String Key_Mobile = "Mobile";
    public static final String Key_BMobile = "BMobile";
    public static final String Key_Email = "Email";
    public static final String Key_Address1 = "Address1";
    public static final String Key_Address2 = "Address2";
    public static final String Key_Address3 = "Address3";
    public static final String Key_CityName = "CityName";
    public static final String Key_DistrictName = "DistrictName";
    public static final String Key_PinCode = "PinCode";

}
