/*
 * Turns the per-page access rights stored in MySession into six boolean flags. check parses the
 * stored data with GetJsonData.getData under the "ECOUNT" key. It then finds the first row whose
 * PageName equals the requested page and copies that row's IsAdd, IsEdit, IsView, IsDelete,
 * IsEnable and IsReport values into a new Permission. The static p_ strings hold page names for
 * callers to pass to check. A page with no matching row yields every flag false.
 */
package talrifen.associates.advocates;

import android.content.Context;

import com.utils.MySession;

import java.util.ArrayList;
import java.util.HashMap;

public class Permission {

    /**
     * Each flag stays false unless check finds a matching row whose value reads as granted. The
     * flags are public and mutable, so callers read and can change them directly.
     */
    public boolean IsAdd = false;
    public boolean IsEdit = false;
    public boolean IsView = false;
    public boolean IsDelete = false;
    public boolean IsEnable = false;
    public boolean IsReport = false;


    /**
     * Page names, compared exactly and with case against each row's PageName. They are public and
     * not final, so any code can reassign them, and a changed value changes what check matches.
     */
    public static String p_smstemplatemaster = "smstemplatemaster";
    public static String p_advfeeentry = "advfeeentry";
    public static String p_advfeeregisterreport = "advfeeregisterreport";
    public static String p_advocatemaster = "advocatemaster";
    public static String p_authorities = "authorities";
    public static String p_bankmaster = "bankmaster";
    public static String p_briefmaster = "briefmaster";
    public static String p_calenderentry = "calenderentry";
    public static String p_caseentry = "caseentry";
    public static String p_cashccountreport = "cashccountreport";
    public static String p_casemaindetails = "casemaindetails";
    public static String p_causelist = "causelist";
    public static String p_causeliststatus = "causeliststatus";
    public static String p_citymaster = "citymaster";
    public static String p_clientmaster = "clientmaster";
    public static String p_courtmaster = "courtmaster";
    public static String p_createuser = "createuser";
    public static String p_currencymaster = "currencymaster";
    public static String p_districtmaster = "districtmaster";
    public static String p_expensemaster = "expensemaster";
    public static String p_expenses = "expenses";
    public static String p_expenseregisterreport = "expenseregisterreport";
    public static String p_fileadvocate = "fileadvocate";
    public static String p_fileinoutentry = "fileinoutentry";
    public static String p_filelinking = "filelinking";
    public static String p_filetransaction = "filetransaction";
    public static String p_generalcontacts = "generalcontacts";
    public static String p_inadvmaster = "inadvmaster";
    public static String p_interimentry = "interimentry";
    public static String p_interimstagemaster = "interimstagemaster";
    public static String p_journalmaster = "journalmaster";
    public static String p_miscexpensebillreport = "miscexpensebillreport";
    public static String p_miscexpensesbillentry = "miscexpensesbillentry";
    public static String p_natureofcasemaster = "natureofcasemaster";
    public static String p_oppadvmaster = "oppadvmaster";
    public static String p_oppclientmaster = "oppclientmaster";
    public static String p_orders = "orders";
    public static String p_otherrefmaster = "otherrefmaster";
    public static String p_partyaccountreport = "partyaccountreport";
    public static String p_previousdate = "previousdate";
    public static String p_profbillentry = "profbillentry";
    public static String p_profbillregisterreport = "profbillregisterreport";
    public static String p_receiptentry = "receiptentry";
    public static String p_receivableaccountreport = "receivableaccountreport";
    public static String p_rolemaster = "rolemaster";
    public static String p_rpadentry = "rpadentry";
    public static String p_sendmail = "sendmail";
    public static String p_smssetup = "smssetup";
    public static String p_toupdate = "toupdate";
    public static String p_typeofcasemaster = "typeofcasemaster";
    public static String p_userrightmaster = "userrightmaster";
    public static String p_casestage = "casestage";
    public static String p_filenextdateupdate = "filenextdateupdate";
    public static String p_followupmaster = "followupmaster";
    public static String p_filenamemaster = "filenamemaster";
    public static String p_appchat = "appchat";
    public static String p_calendarview = "calendarview";
    public static String p_companysetup = "companysetup";
    public static String p_remindermst = "remindermst";
    public static String p_casesearch = "casesearch";
    public static String p_order_prep="order_prep";
    public static String p_respondent = "respondent";
    public static String p_petitioner = "petitioner";
    public static String p_casecrno = "casecrno";
    public static String p_internalchat = "internalchat";
    public static String p_stagemaster = "stagemaster";
    public static String p_quotationbillentry = "quotationbillentry";
    public static String p_smsloghistory = "smsloghistory";
    public static String p_receiptregisterreport = "receiptregisterreport";
    public static String p_bookmaster = "bookmaster";
    public static String p_pettycashentry = "pettycashentry";
    public static String p_scandocument = "scandocument";
    public static String p_bookinoutentry = "bookinoutentry";
    public static String p_iconlist = "iconlist";
    public static String p_fileloghistory = "fileloghistory";
    public static String p_letterhead = "letterhead";
    public static String p_addnews = "addnews";
    public static String p_bank = "bank";
    public static String p_proffeemaster = "proffeemaster";
    public static String p_labelprint = "labelprint";
    public static String p_jobpost = "jobpost";
    public static String p_notification = "notification";
    public static String p_fileconvert = "fileconvert";
    public static String p_publicnotice = "publicnotice";
    public static String p_bilregisterreport = "bilregisterreport";
    public static String p_appadvocatemaster = "appadvocatemaster";
    public static String p_appclientmaster = "appclientmaster";
    public static String p_addquotes = "addquotes";
    public static String p_addteam = "addteam";
    public static String p_addassociates = "addassociates";
    public static String p_appointmententry = "appointmententry";
    public static String p_appointtypemaster = "appointtypemaster";
    public static String p_addblog = "addblog";
    public static String p_accountledger = "accountledger";
    public static String p_deletedcharreport = "deletedcharreport";
    public static String p_quatationbillregisterreport = "quatationbillregisterreport";
    public static String p_allaccountreport = "allaccountreport";
    public static String p_chatmaster = "chatmaster";
    public static String p_addexpense = "addexpense";
    public static String p_sendbillmail = "sendbillmail";
    public static String p_sendsms = "sendsms";
    public static String p_taskmaster = "taskmaster";

    /**
     * Builds a new object on every call from the session data at that moment. A change to the
     * stored permissions therefore takes effect on the next call, and no result is cached.
     */
    public static Permission check(Context context, String pageName) {
        // Each row maps a column name to its string value.
        ArrayList<HashMap<String, String>> Array_user = GetJsonData.getData(MySession.getPermission(context), "ECOUNT");

        // Every right starts denied, so an empty list or an unknown page grants nothing.
        Permission permission = new Permission(false, false, false, false, false, false);

        // Rows are scanned in order until the page is found, so the cost grows with the number of
        // rows.
        for (int i = 0; i < Array_user.size(); i++) {

            // A row without PageName gives null here, and the equals call below then throws
            // NullPointerException out of check.
            String page = Array_user.get(i).get("PageName");


            // The match is exact and case-sensitive: "CaseEntry" does not select the row for
            // "caseentry".
            if (!page.equals(pageName)) {
                continue;
            }

            // Each column is read in its own try block. A failure on one column leaves only that
            // flag false, and the remaining columns are still read.
            String add = "";
            try {
                // String concatenation turns a missing key into "null", which passes neither test
                // below, so an absent column reads as false.
                add = "" + Array_user.get(i).get("IsAdd");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A value grants the right if it is "true" in any letter case or exactly "1". For
            // example, "True", "TRUE" and "1" grant it, while "yes", "01", " 1" and "0" do not.
            if (add.toLowerCase().equals("true") || add.equals("1")) {
                permission.IsAdd = true;
            }

            String edit = "";
            try {
                edit = "" + Array_user.get(i).get("IsEdit");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (edit.toLowerCase().equals("true") || edit.equals("1")) {
                permission.IsEdit = true;

            }

            String view = "";
            try {
                view = "" + Array_user.get(i).get("IsView");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (view.toLowerCase().equals("true") || view.equals("1")) {
                permission.IsView = true;

            }

            String delte = "";
            try {
                delte = "" + Array_user.get(i).get("IsDelete");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (delte.toLowerCase().equals("true") || delte.equals("1")) {
                permission.IsDelete = true;
            }

            String enable = "";
            try {
                enable = "" + Array_user.get(i).get("IsEnable");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (enable.toLowerCase().equals("true") || enable.equals("1")) {
                permission.IsEnable = true;
            }

            String report = "";
            try {
                report = "" + Array_user.get(i).get("IsReport");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (report.toLowerCase().equals("true") || report.equals("1")) {
                permission.IsReport = true;
            }

            // Only the first matching row is used. A later duplicate row for the same page is
            // ignored, even if it grants more.
            break;
        }

        return permission;
    }

    /**
     * Leaves all six flags at their false defaults, the same result as the six-argument form with
     * every argument false.
     */
    public Permission() {

    }

    /**
     * Sets each flag from the argument in the same position. check uses this form with all six
     * false as its starting point.
     */
    public Permission(boolean IsAdd, boolean IsEdit, boolean IsView, boolean IsDelete, boolean IsEnable, boolean IsReport) {
        this.IsAdd = IsAdd;
        this.IsEdit = IsEdit;
        this.IsView = IsView;
        this.IsDelete = IsDelete;
        this.IsEnable = IsEnable;
        this.IsReport = IsReport;
    }

}
