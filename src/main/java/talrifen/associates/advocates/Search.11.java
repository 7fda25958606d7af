package talrifen.associates.advocates;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.utils.ConvertDate;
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

public class Search extends AppCompatActivity implements View.OnClickListener {

    TextView txtFileNo;
    TextView txtPaperDate;
    TextView txtCaseNo;
    TextView txtYear;
    TextView txtCourt;
    TextView txtCourtComplex;
    TextView txtCaseType;
    TextView txtClient;
    TextView txtContactPerson;
    TextView txtMobile;
    TextView txtMobile2;
    TextView txtThrough;
    TextView txtReference;
    TextView txtPreviousDate;
    TextView txtNextDateShow;

    LinearLayout RefMobile;
    String FileNo = "";
    String FileID = "";
    String UniqGuid = "";
    ArrayList<HashMap<String, String>> CourtArrayList = new ArrayList<>();
    ArrayList<HashMap<String, String>> DistrictArrayList = new ArrayList<>();
    ArrayList<String> tabArray = new ArrayList<>();
    String mFileNo = "";
    String mCaseNo = "";
    String mCaseTypeID = "";
    String mCourtID = "";

    String s = "";
    String FileLink = "";

    Permission p_interimentry;
    Permission p_orders;
    Permission p_authorities;
    Permission p_casemaindetails;
    Permission p_scandocument;
    Permission p_expanse;
    /**
     * These are static, so the last loaded values are shared by every instance of this screen.
     */
    public static Permission p_previousdate;
    public static Permission p_transaction; // File Transaction
    Permission p_respondent;
    Permission p_petitioner;

    String sInchargeAdvocate;
    String sOppositeAdvocate;
    String sDateOfFiling;
    String sDisposalDate;
    String sPapersReturnedDate;
    String sNumber;
    String sYear2;
    String sCourt2;
    String sCourtComplex2;
    String sCourtComplexID2;
    String sDistrict2;
    String sCaseType2;
    String sRemarks2;

    String sCName;
    String sCAddress;
    String sCMobile;
    String sCMobile2;
    String sCEMail;

    String sNumber2;

    String sBriefFor;

    boolean isClose=false;
    private class CaseDetailsAsynTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;

        String Result = "";

        String strFileNo;
        String strPaperDate;

        String strCaseNo;
        String strYear;
        String strCourt;
        String strCourtComplex;
        String strCaseType;
        String strClient;
        String strContactPerson;
        String strMobile;
        String strThrough;
        String strReference;
        String strMobile2;

        String strPriviousDate;
        String strNextDate;
        boolean isData = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This is reset before each load so a link from an earlier file is not kept when the
            // new response has no row.
            FileLink = "";
            proggressDialog = new ProgressDialog(Search.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The cached lists are filled from the session only while empty, so a later run does
            // not re-parse them. On the very first run the session may hold nothing yet, which is
            // why the same check is repeated after the refresh below.
            if (CourtArrayList.size() == 0) {
                CourtArrayList = GetJsonData.getData(MySession.get(getApplicationContext(), "CourtResult"), "ECOUNT");
            }

            if (DistrictArrayList.size() == 0) {
                DistrictArrayList = GetJsonData.getData(MySession.get(getApplicationContext(), "DistrictResult"), "ECOUNT");
            }

            try {
                List<OB> objOBdata = new ArrayList<>();

                // FileId takes priority; FileNo is sent only when no id is known, so exactly one
                // key goes in the request.
                if (!FileID.equals("")) {
                    objOBdata.add(OB.SetData("FileId", FileID));
                } else {
                    objOBdata.add(OB.SetData("FileNo", FileNo));
                    Log.e("Fileno", " " + FileNo);
                    Log.e("FileID", " " + FileID);
                }

                Log.e("Case Para", "-" + objOBdata.toString());

                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", objOBdata.toString(), "storeGetFileDetail");
                Log.e("Case Details", " " + Result);

                try {
                    JSONObject jsonObj = new JSONObject(Result);
                    if (jsonObj.has("ECOUNT")) {
                        // FileID is cleared as soon as the response has ECOUNT and is set again
                        // only from a row. An empty array therefore leaves it empty, and
                        // onPostExecute then shows "File not found" and closes the screen. Without
                        // ECOUNT, FileID keeps the value that was sent.
                        FileID = "";
                        JSONArray jsonArray = jsonObj.getJSONArray("ECOUNT");

                        // Every row overwrites the same fields, so when the array has several rows
                        // only the last one is shown.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject c = jsonArray.getJSONObject(i);

                            strFileNo = c.getString("FileNo");
                            mFileNo = strFileNo;
                            FileID = c.getString("FileId");
                            // UniqGuid is optional in the response; a missing key gives an empty
                            // string instead of aborting the row.
                            try {
                                UniqGuid = c.getString("UniqGuid");
                            } catch (JSONException e) {
                                UniqGuid="";
                            }
                            strPaperDate = "" + c.getString("PReceivedDate");

                            // This keeps the text before the first space, e.g. "X 10:30" becomes
                            // "X". With no space, indexOf gives -1 and substring throws, so the
                            // catch puts back the full value. The same pattern is used for the
                            // other dates below.
                            try {
                                strPaperDate = strPaperDate.substring(0, strPaperDate.indexOf(" "));
                            } catch (Exception ex) {
                                strPaperDate = c.getString("PReceivedDate");
                            }

                            // Any getString on a missing key throws JSONException and stops
                            // reading the rest of the row. isData is only reached once FileNo,
                            // FileId and PReceivedDate were all read.
                            isData = true;
                            strCaseNo = c.getString("CaseNo");
                            mCaseNo = strCaseNo;

                            strYear = c.getString("CaseYear");
                            strCourt = c.getString("CourtName");
                            strCourtComplex = c.getString("CourtComplex");
                            mCourtID = c.getString("CourtId");
                            mCaseTypeID = c.getString("CaseTypeId");
                            strCaseType = c.getString("CaseType");
                            strClient = c.getString("ClientName");
                            strContactPerson = c.getString("ContactPerson");

                            strMobile = c.getString("MobileNo");
                            strThrough = c.getString("ThType");
                            strReference = c.getString("RefName");
                            strMobile2 = c.getString("RefMobile");
                            sBriefFor = c.getString("BriefFor");
                            sNumber = c.getString("NumberFor");

                            strPriviousDate = c.getString("PriviousDate");
                            strNextDate = c.getString("NextDate");
                            FileLink = c.getString("FileLink");



                            try {
                                strPriviousDate = strPriviousDate.substring(0, strPriviousDate.indexOf(" "));
                            } catch (Exception ex) {
                                strPriviousDate = c.getString("PriviousDate");
                            }

                            try {
                                strNextDate = strNextDate.substring(0, strNextDate.indexOf(" "));
                            } catch (Exception ex) {
                                strNextDate = c.getString("NextDate");
                            }


                            String Date = "" + c.getString("Date");
                            try {
                                Date = Date.substring(0, Date.indexOf(" "));
                            } catch (Exception ex) {
                                Date = c.getString("Date");
                            }
                            sDateOfFiling = Date;


                            Date = "" + c.getString("DisposalDate");
                            try {
                                Date = Date.substring(0, Date.indexOf(" "));

                            } catch (Exception ex) {
                                Date = c.getString("DisposalDate");
                            }
                            sDisposalDate = Date;


                            Date = "" + c.getString("PReturnDate");
                            try {
                                Date = Date.substring(0, Date.indexOf(" "));

                            } catch (Exception ex) {
                                Date = c.getString("PReturnDate");
                            }
                            sPapersReturnedDate = Date;

                            sInchargeAdvocate = c.getString("IncharegeAdvocate");
                            sOppositeAdvocate = c.getString("OppSideAdvocate");

                            sNumber2 = c.getString("Number");
                            sYear2 = c.getString("Year");
                            sCourt2 = c.getString("CourtName");
                            sCourtComplex2 = c.getString("CourtComplex");
                            sCourtComplexID2 = c.getString("CourtComplexId");
                            sDistrict2 = c.getString("DistrictName");
                            sCaseType2 = c.getString("CaseType");
                            sRemarks2 = c.getString("Remarks");

                            sCName = c.getString("ClientName");

                            String Address1 = c.getString("CAddress1");
                            String Address2 = c.getString("CAddress2");
                            String Address3 = c.getString("CAddress3");
                            // This always produces three lines, even when some address parts are
                            // empty.
                            sCAddress = Address1 + "\n" + Address2 + "\n" + Address3;
                            sCMobile = c.getString("CMobile");
                            sCMobile2 = c.getString("CMobile2");
                            sCEMail = c.getString("CEmail");
                        }
                    }
                } catch (JSONException e) {
                    Log.e("Error", e.toString());
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                String ResultDistrict = GetDataFromSVC.GetData(getApplicationContext(), "ED", "", "storeA_GetDistrict");
                Log.e("ResultDistrict", "=" + ResultDistrict);
                // Note the argument order: value first, then key, unlike MySession.get where the
                // key is second. A failed request is ignored and leaves the previous session value
                // in place.
                MySession.set(getApplicationContext(), ResultDistrict, "DistrictResult");
            } catch (Exception ex) {
            }


            try {
                // Court Details
                String ResultCourt = GetDataFromSVC.GetData(getApplicationContext(), "ED", "", "storeA_GetCourt");
                Log.e("CourtResult", "=" + ResultCourt);
                MySession.set(getApplicationContext(), ResultCourt, "CourtResult");
            } catch (Exception ex) {
            }

            p_respondent = Permission.check(getApplicationContext(), Permission.p_respondent);
            p_petitioner = Permission.check(getApplicationContext(), Permission.p_expenses);

            p_expanse = Permission.check(getApplicationContext(), Permission.p_expenses);
            p_previousdate = Permission.check(getApplicationContext(), Permission.p_previousdate);
            p_transaction = Permission.check(getApplicationContext(), Permission.p_filetransaction);

            p_casemaindetails = Permission.check(getApplicationContext(), Permission.p_casemaindetails);
            p_scandocument = Permission.check(getApplicationContext(), Permission.p_scandocument);

            p_orders = Permission.check(getApplicationContext(), Permission.p_orders);

            p_authorities = Permission.check(getApplicationContext(), Permission.p_authorities);

            p_interimentry = Permission.check(getApplicationContext(), Permission.p_interimentry);

            // The list is rebuilt on every run so repeated loads do not duplicate tabs. The order
            // of the adds is the tab order. Case main details grants six tabs: four at the start
            // and two at the end.
            tabArray = new ArrayList<>();

            if (p_casemaindetails.IsView) {
                tabArray.add("File Details");
                tabArray.add("Advocate Details");
                tabArray.add("Matter Details");
                tabArray.add("Client Details");
            }

            if (p_interimentry.IsView) {
                tabArray.add("Interim Details");
            }

            if (p_authorities.IsView) {
                tabArray.add("Authorities");
            }

            if (p_orders.IsView) {
                tabArray.add("Orders");
            }

            if (p_scandocument.IsView) {
                tabArray.add("Scan/Document");
            }

            if (p_expanse.IsView) {
                tabArray.add("Expense");
            }

            if (p_previousdate.IsView) {
                tabArray.add("Previous Date");
            }

            if (p_transaction.IsView) {
                tabArray.add("Transaction");
            }

            if (p_casemaindetails.IsView) {
                tabArray.add("Case Scanned File");
                tabArray.add("Remarks");
            }

            // This is a second attempt, after the district and court lists were fetched and stored
            // above. It fills the lists on a run where the session was still empty at the start.
            if (CourtArrayList.size() == 0) {
                CourtArrayList = GetJsonData.getData(MySession.get(getApplicationContext(), "CourtResult"), "ECOUNT");
            }

            if (DistrictArrayList.size() == 0) {
                DistrictArrayList = GetJsonData.getData(MySession.get(getApplicationContext(), "DistrictResult"), "ECOUNT");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The dialog is dismissed only if it is still showing.
            if (proggressDialog != null && proggressDialog.isShowing()) {
                proggressDialog.dismiss();
            }

            if (!FileID.equals("")) {
                txtFileNo.setText(strFileNo);
                txtPaperDate.setText(ConvertDate.yyTOdd2(strPaperDate));

                txtCaseNo.setText(strCaseNo);
                txtYear.setText(strYear);
                txtCourt.setText(strCourt);
                txtCourtComplex.setText(strCourtComplex);
                txtCaseType.setText(strCaseType);

                txtClient.setText(strClient);
                txtContactPerson.setText(strContactPerson);
                txtMobile.setText(strMobile);

                txtThrough.setText(strThrough);
                txtReference.setText(strReference);
                txtMobile2.setText(strMobile2);

                // JSONObject.getString returns the text "null" for a JSON null, so that value is
                // treated as empty too.
                if (strMobile2 == null || strMobile2.equals("") || strMobile2.toLowerCase().equals("null")) {
                    RefMobile.setVisibility(View.GONE);
                } else {
                    RefMobile.setVisibility(View.VISIBLE);
                }

                txtPreviousDate.setText(ConvertDate.yyTOdd2(strPriviousDate));
                txtNextDateShow.setText(ConvertDate.yyTOdd2(strNextDate));

                // This is reached only when FileID came back non-empty but no row was read, for
                // example when the response had no ECOUNT. The screen is then closed only if
                // isClose is set.
                if (!isData) {
                    ToastMsg.mToastMsg(getApplicationContext(), "No Data Found", 1);
                    if(isClose)
                    {
                        finish();
                        // Passing 0, 0 turns off the closing animation.
                        overridePendingTransition(0, 0);
                    }
                } else {
                    setTabData();
                }
            } else {
                ToastMsg.mToastMsg(getApplicationContext(), "File not found", 1);
                finish();
            }
        }
    }


}
