/*
 * Shows the ledger of the account last tapped in Acccount_Register, which it reads through that
 * class's static selectedMap. onCreate fills the header with the account name and closing balance
 * from that map, then calls callData once. The DataAsync task sends the map's ClientId to the
 * storeAcLedgerHorizontal call, parses the reply into DataArray and binds it through
 * Account_Statement_List_Adapter. Acccount_Register must set selectedMap before this screen
 * starts.
 */
package talrifen.associates.advocates;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.utils.GetDataFromSVC;
import com.utils.MyAsync;
import com.utils.OB;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Acccount_Statement extends AppCompatActivity {

    ArrayList<HashMap<String, String>> DataArray = new ArrayList<HashMap<String, String>>();
    DataAsync dataAsync;
    ListView listView;
    TextView txtAccountName, txtClosingBalMain;

    /**
     * Field names of a ledger row in the reply. Account_Statement_List_Adapter reads them, and
     * AcClCrDb picks the Cr or Db suffix of the running balance.
     */
    public static final String Key_RowNo = "RowNo";
    public static final String Key_AccountId = "AccountId";
    public static final String Key_AccountName = "AccountName";
    public static final String Key_AcClBl = "AcClBl";
    public static final String Key_Vch_date = "Vch_date";
    public static final String Key_Vch_no = "Vch_no";
    public static final String Key_Voucher = "Voucher";
    public static final String Key_OppAccountId = "OppAccountId";
    public static final String Key_OppAccountName = "OppAccountName";
    public static final String Key_Cramt = "Cramt";
    public static final String Key_Dbamt = "Dbamt";
    public static final String Key_Narration = "Narration";
    public static final String Key_Docno = "Docno";
    public static final String Key_FileNo = "FileNo";
    public static final String Key_Docdate = "Docdate";
    public static final String Key_SrNo = "SrNo";
    public static final String Key_Ref = "Ref";
    public static final String Key_Crdb = "Crdb";
    public static final String Key_AcClCrDb = "AcClCrDb";

    /**
     * At most two decimal places and no grouping, so 1234.567 shows as 1234.57 and 12.0 as 12.
     */
    DecimalFormat decimalFormat=new DecimalFormat("##.##");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acccount_statement);
        TempData.Activity_Array.add(Acccount_Statement.this);

        dataAsync = new DataAsync();
        listView = (ListView) findViewById(R.id.listView);
        txtAccountName = (TextView) findViewById(R.id.txtAccountName);
        txtClosingBalMain = (TextView) findViewById(R.id.txtClosingBalMain);

        // The literal keys used here equal Acccount_Register's Key_Name, Key_ClosingCrDb and
        // Key_Closing.
        txtAccountName.setText(Acccount_Register.selectedMap.get("Name"));

        String ClosingCrDb=""+Acccount_Register.selectedMap.get("ClosingCrDb");
        // Any text that contains cr in any case gives Cr. Everything else gives Db, including a
        // missing value, which concatenation turns into the text null.
        String sC=ClosingCrDb.toLowerCase().contains("cr")?"Cr":"Db";

        // The header comes from the register row, not from the ledger reply, so it is shown before
        // the fetch completes.
        txtClosingBalMain.setText("Closing Bal.\n" +getFloat(Acccount_Register.selectedMap.get("Closing"))+" "+sC);
        callData();
    }

    /**
     * Text that Double cannot parse is shown as "0" rather than failing the screen.
     */
    public String getFloat(String s){
        double f=0d;
        // A null argument from a missing map key lands in the NullPointerException branch and is
        // formatted like any other zero.
        try { f = Double.parseDouble(s);
        } catch (NumberFormatException | NullPointerException e)
        {
            e.printStackTrace();
            f=0d;
        }
        return decimalFormat.format(f);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps the task from binding a list to a destroyed screen, since a cancelled
        // AsyncTask skips onPostExecute.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
    }

    /**
     * Uses the same cancel-then-recreate order as Acccount_Register, because an AsyncTask instance
     * runs only once; here it is called only from onCreate.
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

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Acccount_Statement.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                List parameters;
                parameters = new ArrayList<OB>();

                // ClientId is the only parameter. It comes from the same register row as the
                // header, so the ledger matches the account named above.
                parameters.add(OB.SetData("ClientId",Acccount_Register.selectedMap.get("ClientId")));

                Log.e("Statement Para", "-" + parameters.toString());
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", parameters.toString(), "storeAcLedgerHorizontal");
                Log.e("Statement Result", "-" + Result);

                DataArray = GetJsonData.getData(Result, "ECOUNT");

            } catch (Exception e) {
                // On failure DataArray keeps its earlier contents, which is the initial empty list
                // on the first load. No message is shown, and onPostExecute still binds the list.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            Log.e("DataArray size", "-" + DataArray.size());
            // A fresh adapter is made per fetch, and rows keep the order of the parsed reply.
            Account_Statement_List_Adapter adapter = new Account_Statement_List_Adapter(Acccount_Statement.this, DataArray);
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
        super.onStart();
        MenuData.GetMenu(this);
    }
}
