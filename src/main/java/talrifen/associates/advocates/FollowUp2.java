/*
 * Shows the follow-up reminder rows from a service call in a ListView, and hosts a toggleable
 * search box that turns typed text into a file number for the Search screen. onStart reloads
 * through callFollow only while isRefresh is set. The add button and row clicks set it again
 * before opening AddReminder, so coming back reloads. Each load runs a fresh FollowAsynTask: it
 * shows the progress dialog, then fetches and parses rows into a private list off the main thread.
 * onPostExecute swaps that list into FoolowUpArrayList and binds a new adapter. A row click hands
 * its map to TempData.selectedMap by its position in that same list.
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
import com.utils.MySession;
import com.utils.OB;
import com.utils.ToastMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowUp2 extends AppCompatActivity {
    ProgressDialog proggressDialog;
    FollowUP2_List_Adapter followUP2_list_adapter;
    FollowAsynTask followAsynTask;
    ListView listFollow;
    /**
     * Each Key_F_ constant is used twice: as the field name read from every ECOUNT element, and as
     * the key under which doInBackground stores that value in the row map.
     */
    public static final String Key_F_Subject = "Subject";
    public static final String Key_F_Message = "Messages";
    public static final String Key_F_ID = "Id";
    public static final String Key_F_NextDate = "NextDate";
    public static final String Key_F_FUDate = "FUDate";
    public static final String Key_F_Client = "Name1";
    public static final String Key_F_FileNo = "FileNo";
    public static final String Key_F_UserName = "Username";
    public static final String Key_F_RUsername = "RUserName";
    public static final String Key_F_FileReadStatus = "FileReadStatus";
    public static final String Key_F_Priority = "Priority";
    ImageView imgAdd, imgSearch, imgCaseSearch;

    TextView txtIntro;

    EditText edSearch;

    TextView txtTitle;
    LinearLayout laySwitch, layGoSearch;

    @Override
    public void onStart() {
        super.onStart();
        MenuData.GetMenu(FollowUp2.this);
        if (isRefresh) {
            isRefresh = false;
            callFollow();
        }
    }

    /**
     * Rows currently shown. onPostExecute replaces the whole list rather than editing it, and the
     * item click handler indexes it by list position.
     */
    ArrayList<HashMap<String, String>> FoolowUpArrayList = new ArrayList<HashMap<String, String>>();


    boolean isSearch = false;
    /**
     * Mirrors the search box text, written by afterTextChanged. The go button rewrites it in place
     * to the normalised form, which is stable if clicked again: "A-1234" strips back to "A1234"
     * and becomes "A-1234" once more.
     */
    String s = "";
    /**
     * Starts true so the first onStart loads. It is set again before leaving for AddReminder, and
     * when onStop dismisses a running load.
     */
    boolean isRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.follow_up2);

        listFollow = (ListView) findViewById(R.id.listFollowUp);
        txtIntro = (TextView) findViewById(R.id.txtIntro);
        followAsynTask = new FollowAsynTask();

        txtTitle = (TextView) findViewById(R.id.txtTitle);

        edSearch = (EditText) findViewById(R.id.edSearch);
        imgSearch = (ImageView) findViewById(R.id.ImgSearch);
        layGoSearch = (LinearLayout) findViewById(R.id.layGoSearch);
        laySwitch = (LinearLayout) findViewById(R.id.laySwitch);

        imgCaseSearch = (ImageView) findViewById(R.id.ImgCaseSearch);


        imgAdd = (ImageView) findViewById(R.id.imgAdd);
        imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before leaving so onStart reloads the list when this screen is shown again.
                isRefresh = true;

                TempData.isEdit = false;
                TempData.isLegal = true;

                Intent i = new Intent(FollowUp2.this, AddReminder.class);
                startActivity(i);
            }
        });
        listFollow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                isRefresh = true;

                TempData.isEdit = true;
                TempData.isLegal = true;
                // The adapter was built over this same list, so the clicked position picks the
                // matching row map.
                TempData.selectedMap = FoolowUpArrayList.get(i);

                Intent in = new Intent(FollowUp2.this, AddReminder.class);
                startActivity(in);

            }
        });

        laySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces this screen with FollowUp rather than stacking it on top. Passing 0, 0
                // turns off the transition animation, so the switch looks in place.
                Intent i = new Intent(FollowUp2.this, FollowUp.class);
                startActivity(i);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                if (TempData.permissionSearch.IsView) {
                    // The emptiness test reads the box text, but the normalised value comes from
                    // s, which afterTextChanged keeps equal to that text.
                    if (!edSearch.getText().toString().equals("")) {
                        // Normalise the file number to "<letter>-<rest>"
                        s = s.toUpperCase();
                        s = s.replaceAll(" ", "");
                        s = s.replaceAll("-", "");
                        // Text made only of spaces and hyphens passes the first test but is empty
                        // after stripping, so the same prompt shows here.
                        if (s.equals("")) {
                            ToastMsg.mToastMsg(getApplicationContext(),
                                    "Please Enter File Name", 1);
                            return;
                        }
                        // s has at least one character here. For example, "a 12-34" becomes
                        // "A1234", then f = "A" and sCase = "1234", giving "A-1234". A single
                        // letter "b" gives "B-".
                        String f = s.substring(0, 1);
                        String sCase = s.substring(1, s.length());

                        s = f + "-" + sCase;

                        Intent intent = new Intent(getApplicationContext(), Search.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("ID", "");
                        bundle.putString("NO", s);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(),
                                "Please Enter File Name", 1);
                    }

                } else {
                    ToastMsg.mToastMsg(getApplicationContext(),
                            "You have no permission for search.", 1);
                }

            }
        });

        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                s = "" + editable.toString();
                // After the leading letter switch to a numeric keyboard; back to text when cleared
                if (s.length() == 1) {
                    edSearch.setInputType(InputType.TYPE_CLASS_PHONE);
                    edSearch.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (s.equals("")) {
                    edSearch.setInputType(InputType.TYPE_CLASS_TEXT);
                    edSearch.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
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

        followAsynTask = new FollowAsynTask();
    }

    public void callFollow() {
        // Any earlier load is cancelled first, so it does not post its rows after the newer one. A
        // new instance is needed because an AsyncTask can be executed only once.
        if (!followAsynTask.isCancelled()) {
            followAsynTask.cancel(true);
        }
        followAsynTask = new FollowAsynTask();
        followAsynTask.execute();
    }


    @Override
    public void onStop() {
        // Cancelling skips onPostExecute, so a load cut short by leaving the screen does not bind
        // rows or touch views afterwards.
        if (!followAsynTask.isCancelled()) {
            followAsynTask.cancel(true);
        }
        // A cancelled load never reaches onPostExecute, so close its dialog here and reload on return.
        if (proggressDialog != null && proggressDialog.isShowing()) {
            proggressDialog.dismiss();
            isRefresh = true;
        }

        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back only closes the screen when MenuData.isBack() returns true; otherwise the press is
        // consumed.
        if (MenuData.isBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Loads the reminder rows for the session's role and user. It shares proggressDialog with the
     * activity so onStop can close it, and hands its results over only on the main thread.
     */
    private class FollowAsynTask extends AsyncTask<Void, Void, Void> {
        String Result = "";
        /**
         * Filled on the background thread and not attached to the list until onPostExecute, so the
         * list bound to the view is not changed off the main thread.
         */
        ArrayList<HashMap<String, String>> rows;

        @Override
        protected void onPreExecute() {
            proggressDialog = new ProgressDialog(FollowUp2.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();
            rows = new ArrayList<HashMap<String, String>>();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            List listValue = new ArrayList<>();

            listValue.add(OB.SetData("RoleName", MySession.getLogin(getApplicationContext(), "RoleName")));
            listValue.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), "Uid")));

            // A blocking call, which is why it runs in doInBackground. The string it returns is
            // parsed as JSON below.
            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", listValue.toString(), "storeGetReminderClient");
            Log.e("Follow Up2", "-" + Result);
            try {
                JSONObject jsonObject = new JSONObject(Result);
                // A response without ECOUNT leaves rows empty, which onPostExecute shows as the
                // intro text.
                if (jsonObject.has("ECOUNT")) {

                    JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj;
                        obj = jsonArray.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();

                        // getString throws JSONException when a field is missing. The catch sits
                        // outside the loop, so rows parsed before the bad element are kept and the
                        // rest are dropped.
                        map.put(Key_F_ID, obj.getString(Key_F_ID));
                        map.put(Key_F_Client, obj.getString(Key_F_Client));
                        map.put(Key_F_Message, obj.getString(Key_F_Message));
                        map.put(Key_F_Subject, obj.getString(Key_F_Subject));

                        String sNextDate = "" + obj.getString(Key_F_NextDate);
                        String sFuDate = "" + obj.getString(Key_F_FUDate);
                        // Keeps the text before the first space, so "d t" becomes "d". With no
                        // space, indexOf returns -1 and substring throws, so the catch restores
                        // the whole value.
                        try {
                            sNextDate = sNextDate.substring(0, sNextDate.indexOf(" "));
                        } catch (Exception e) {
                            sNextDate = obj.getString(Key_F_NextDate);
                        }

                        try {
                            sFuDate = sFuDate.substring(0, sFuDate.indexOf(" "));
                        } catch (Exception e) {
                            sFuDate = obj.getString(Key_F_FUDate);
                        }

                        map.put(Key_F_NextDate, sNextDate);
                        map.put(Key_F_FUDate, sFuDate);

                        map.put(Key_F_UserName, obj.getString(Key_F_UserName));
                        map.put(Key_F_RUsername, obj.getString(Key_F_RUsername));
                        map.put(Key_F_FileNo, obj.getString(Key_F_FileNo));

                        Log.e("FileNo", "-" + obj.getString(Key_F_FileNo));

                        map.put(Key_F_FileReadStatus, obj.getString(Key_F_FileReadStatus));

                        map.put(Key_F_Priority, obj.getString(Key_F_Priority));

                        rows.add(map);
                    }
                }
            } catch (JSONException e) {
                Log.e("Error", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            FoolowUpArrayList = rows;
            followUP2_list_adapter = new FollowUP2_List_Adapter(FollowUp2.this, FoolowUpArrayList);
            followUP2_list_adapter.notifyDataSetChanged();
            listFollow.setAdapter(followUP2_list_adapter);
            listFollow.setFastScrollEnabled(true);

            if (proggressDialog.isShowing()) {
                proggressDialog.dismiss();
            }

            // An empty result, including a parse that failed before the first row, shows the intro
            // text instead of a blank list.
            if (FoolowUpArrayList.size() == 0) {
                txtIntro.setVisibility(View.VISIBLE);
            } else {
                txtIntro.setVisibility(View.GONE);
            }

        }
    }
}
