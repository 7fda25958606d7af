/*
 * Lists accounts of one type, chosen from a spinner whose entries depend on report permissions,
 * and opens the statement of a tapped account. Each spinner choice starts a DataAsync task. Its
 * onPreExecute turns the chosen label into a type code, doInBackground sends that code to the
 * storeGetAccounts call and parses the reply into DataArray, and onPostExecute binds DataArray to
 * the list through Account_Register_List_Adapter. A tapped row's map is stored in the static
 * selectedMap, which Acccount_Statement reads for the account's name, closing balance and
 * ClientId. If no report permission is granted, the activity shows a message and finishes.
 */
package talrifen.associates.advocates;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.utils.GetDataFromSVC;
import com.utils.MyAsync;
import com.utils.MyIntent;
import com.utils.OB;
import com.utils.ToastMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Acccount_Register extends AppCompatActivity {

    /**
     * Rows from the last fetch; each row maps the Key_ names below to text values from the reply.
     * List positions match indexes here because the adapter is built from this same list.
     */
    ArrayList<HashMap<String, String>> DataArray = new ArrayList<HashMap<String, String>>();
    DataAsync dataAsync;
    ListView listView;
    /**
     * Static so Acccount_Statement can read it after the activity switch. A row tap must fill it
     * before that screen opens, since until then it is the empty initial map.
     */
    public static HashMap<String,String> selectedMap=new HashMap<String,String>();
    public static final String Key_ClientId = "ClientId";
    public static final String Key_Name = "Name";
    /**
     * The Key_ constants name the reply fields read by Account_Register_List_Adapter, where each
     * CrDb value decides whether its amount is followed by Cr or Db.
     */
    public static final String Key_OpenignCrDb = "OpenignCrDb";
    public static final String Key_Opening = "Opening";
    public static final String Key_TranscationCrDb = "TranscationCrDb";
    public static final String Key_Transcation = "Transcation";
    public static final String Key_ClosingCrDb = "ClosingCrDb";
    public static final String Key_Closing = "Closing";

    Spinner spnType;
    /**
     * Spinner labels in display order; DataAsync.onPreExecute uses the selected position as an
     * index into this list.
     */
    ArrayList<String> typeArray=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acccount_register);
        TempData.Activity_Array.add(Acccount_Register.this);

        dataAsync = new DataAsync();
        listView = (ListView) findViewById(R.id.listView);
        spnType = (Spinner) findViewById(R.id.spnType);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedMap=DataArray.get(position);
                MyIntent.Goto(Acccount_Register.this, Acccount_Statement.class);
            }
        });

        // Fetching is driven only by selection. Each choice calls callData, including the first
        // one the spinner reports once it has items, so onCreate starts no fetch itself.
        spnType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                callData();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // A label is added only when its report permission allows it, so positions shift with the
        // rights granted. For example, with only the party and cash rights the list is Party
        // Account, Cash Account, and position 1 means cash.
        typeArray=new ArrayList<>();
        if(Permission.check(Acccount_Register.this,Permission.p_allaccountreport).IsReport){
            typeArray.add("All Account");
        }
        if(Permission.check(Acccount_Register.this,Permission.p_partyaccountreport).IsReport){
            typeArray.add("Party Account");
        }
        if(Permission.check(Acccount_Register.this,Permission.p_receivableaccountreport).IsReport){
            typeArray.add("Receivable Account");
        }
        if(Permission.check(Acccount_Register.this,Permission.p_cashccountreport).IsReport){
            typeArray.add("Cash Account");
        }

        ArrayAdapter typeAdapter = new ArrayAdapter(Acccount_Register.this, R.layout.spinner_text, typeArray);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnType.setAdapter(typeAdapter);

        // With no allowed type the screen has nothing to show, so it closes after the message.
        if(typeArray.size()==0){
            ToastMsg.mToastMsg(getApplicationContext(), "You have no right to open this." , Toast.LENGTH_LONG);
            Acccount_Register.this.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the progress dialog from outliving the activity whose window it
        // belongs to; the task is then cancelled.
        if (dataAsync.pd != null && dataAsync.pd.isShowing()) {
            dataAsync.pd.dismiss();
        }
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
    }

    /**
     * Cancels the earlier task before starting a fresh one, because an AsyncTask instance can run
     * only once. A cancelled task does not reach onPostExecute, so the adapter is set by the
     * newest task.
     */
    public void callData()
    {
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    private class DataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String Result = "";
        boolean failed = false;
        /**
         * Defaults to all; onPreExecute replaces it from the spinner before doInBackground reads
         * it.
         */
        String sType="all";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Acccount_Register.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            // map the selected spinner label to the type code sent to the service
            if(typeArray.size()>0){
                // The equals chain below must match the labels added in onCreate exactly; a label
                // with no branch would be sent unchanged.
                sType = typeArray.get(spnType.getSelectedItemPosition());
            }
            if(sType.equals("All Account")){
                sType="all";
            }
            else if(sType.equals("Party Account")){
                sType="party";
            }
            else if(sType.equals("Receivable Account")){
                sType="receivable";
            }
            else if(sType.equals("Cash Account")){
                sType="cash";
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                List parameters;
                parameters = new ArrayList<OB>();

                parameters.add(OB.SetData("Type",sType));

                Log.e("Account Para", "-" + parameters.toString());
                // GetData returns the reply string directly on this background thread, and the
                // string is then parsed under ECOUNT.
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", parameters.toString(), "storeGetAccounts");
                Log.e("Account Result", "-" + Result);

                // DataArray is replaced as a whole. If the request or parse throws, the list is
                // emptied and a message is shown.
                DataArray = GetJsonData.getData(Result, "ECOUNT");

            } catch (Exception e) {
                e.printStackTrace();
                DataArray = new ArrayList<HashMap<String, String>>();
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog is dismissed and the adapter set on every completion, so a failed fetch
            // shows an empty list along with the toast.
            if (pd.isShowing()) {
                pd.dismiss();
            }
            if (failed) {
                ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong", 1);
            }
            Log.e("DataArray size", "-" + DataArray.size());
            // A new adapter is built for each fetch, over DataArray as it stands when this task
            // finishes.
            Account_Register_List_Adapter adapter = new Account_Register_List_Adapter(Acccount_Register.this, DataArray);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only when MenuData.isBack allows it.
        if(MenuData.isBack()){
            super.onBackPressed();
        }
    }
    @Override
    public void onStart() {
        // MenuData.GetMenu runs on every start, including a return from the statement screen.
        super.onStart();
        MenuData.GetMenu(this);
    }
}
