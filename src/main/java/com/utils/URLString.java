/*
 * Holds fixed storage paths, server procedure names, and small builders for request URLs and SQL
 * statement text. getRootPath chooses a base folder and creates a CaseDeskFiles subfolder under
 * it. getImagePath and getImageHidePath each take that result and add and create their own
 * subfolder. The URL builders pass the caller's address through server(), so a set system property
 * replaces that base. The SQL builders only return text, and running it is left to the caller.
 */
package com.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URLString {

    public static final String WebURL = "https://www.lawdesk.example";
    /**
     * These two paths are computed once, when the class is first loaded, from the external storage
     * directory at that moment; nothing here creates the folders they name.
     */
    public static final String strInternalDBPath = Environment.getExternalStorageDirectory() + "/CaseDeskApp/DATABASE/.Intenal";
    public static final String strDownload2 = Environment.getExternalStorageDirectory() + "/CaseDeskApp/Download";

    // The address setting: when the system property advocates.server is set, it is the base of
    // every server address; otherwise the code's own base is kept.
    public static String server(String base) {
        return System.getProperty("advocates.server", base);
    }

    /**
     * The result is never null because every assignment concatenates onto "". It is "" when no
     * folder could be resolved, so callers test for "" and the literal "null" before appending
     * subfolders.
     */
    public static String getRootPath(Context context) {
        String strRootParth = "";
        // This first block creates the shared-storage CaseDeskFiles folder on every API level. An
        // exception is printed and ignored, so the second block still runs.
        try {
            strRootParth = "" + Environment.getExternalStorageDirectory().getAbsolutePath();
            strRootParth += "/CaseDeskFiles";
            File folder = new File(strRootParth);
            if (!folder.exists()) folder.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {


            // API 28 and below uses the shared external storage root. Newer levels use the
            // app-specific Downloads folder from getExternalFilesDir, which returns null when that
            // storage is not available.
            if (Build.VERSION.SDK_INT <= 28) {
                strRootParth = "" + Environment.getExternalStorageDirectory().getAbsolutePath();
            } else {
                File folder1 = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (folder1 != null)
                    strRootParth = "" + folder1.getAbsolutePath();
            }
            // Fallbacks run in order: the internal cache directory, then the external cache
            // directory. Each is tried only while the path is still "" or the text "null", which
            // is what concatenating a null would produce.
            if (strRootParth.equals("") || strRootParth.toLowerCase().equals("null")) {
                File folder2 = context.getCacheDir();
                if (folder2 != null)
                    strRootParth = "" + folder2.getAbsolutePath();
            }
            if (strRootParth.equals("") || strRootParth.toLowerCase().equals("null")) {
                File folder3 = context.getExternalCacheDir();
                if (folder3 != null)
                    strRootParth = "" + folder3.getAbsolutePath();
            }
            // The suffix is appended only to a usable path. For example, an app Downloads folder D
            // becomes "D/CaseDeskFiles", and that folder is created if it is absent.
            if (!strRootParth.equals("") && !strRootParth.toLowerCase().equals("null")) {
                strRootParth += "/CaseDeskFiles";
                File folder = new File(strRootParth);
                if (!folder.exists()) folder.mkdirs();
            }
        } catch (Exception e) {
            // An exception anywhere in the second block ends it early, and the path is returned as
            // it stood at that moment, possibly without the suffix.
            e.printStackTrace();
        }

        return strRootParth;

    }

    /**
     * Appends "/.Image" to the root and creates that folder; the leading dot hides it from
     * ordinary directory listings. An empty or "null" root is returned as it is, with no subfolder
     * created.
     */
    public static String getImageHidePath(Context context) {
        String strImagePath = getRootPath(context);
        if (!strImagePath.equals("") && !strImagePath.toLowerCase().equals("null")) {
            strImagePath += "/.Image";
            File folder = new File(strImagePath);
            if (!folder.exists()) folder.mkdirs();
        }
        return strImagePath;
    }

    /**
     * This is the visible counterpart of getImageHidePath: it appends "/Image" under the same
     * root, and the same empty and "null" rules apply.
     */
    public static String getImagePath(Context context) {
        String strImagePath = getRootPath(context);

        if (!strImagePath.equals("") && !strImagePath.toLowerCase().equals("null")) {
            strImagePath += "/Image";
            File folder1 = new File(strImagePath);
            if (!folder1.exists()) folder1.mkdirs();
        }
        return strImagePath;
    }

    /**
     * The string values, not the field names, are the procedure names the server receives. Some
     * fields share a value: strGetData and strDropDown are both "storeGetData", and
     * strGetFileDetail and strCaseSearch are both "storeGetFileDetail".
     */
    public static final String strUpdateProfile =  "storeA_UpdateProfile";
    public static final String strSaveTransaction =  "storeA_SaveTransaction";
    public static final String strAcLedgerHorizontal =  "storeAcLedgerHorizontal";
    public static final String strLogin =  "storeA_Login";
    public static final String strGetNews =  "storeA_GetProfile";
    public static final String strGetData =  "storeGetData";
    public static final String strGetCaseType =  "storeA_GetCaseType";
    public static final String strGetCompanySetup =  "storeA_GetCompanySetup";
    public static final String strGetDistrict =  "storeA_GetDistrict";
    public static final String strGetBriefFor =  "storeA_GetBriefFor";
    public static final String strUserReg =  "storeA_UserReg";
    public static final String strGetUserList =  "storeA_GetUserList";
    public static final String strGetStageList =  "storeA_GetStageList";
    public static final String strGetCourt =  "storeA_GetCourt";
    public static final String strGetCourtComplex =  "storeA_GetCourtComplex";
    public static final String strGetYearList =  "storeA_GetYearList";
    public static final String strPRNumber =  "storeA_PRNumber";
    public static final String strSaveScanDocMst =  "storeA_SaveScanDocMst";
    public static final String strSaveInterimMst =  "storeA_SaveInterimMst";
    public static final String strInterimStage =  "storeA_GetInterimStage";
    public static final String strGetStageId =  "storeA_GetStageId";
    public static final String strSaveFilePreviousDateMst =  "storeA_SaveFilePreviousDateMst";
    public static final String strGetUserPageOperation =  "storeA_GetUserPageOperation";
    public static final String strGetNextDate =  "storeA_GetNextDate";
    public static final String strGetFileDetail =  "storeGetFileDetail";
    public static final String strSaveAuthorityMst =  "storeA_SaveAuthorityMst";
    public static final String strSaveODDocMst =  "storeA_SaveODDocMst";
    public static final String strUpdateFileDetails =  "storeA_UpdateFileDetails";
    public static final String strUpdateNextDate =  "storeA_UpdateNextDate";
    public static final String strDeleteFileData =  "storeA_DeleteFileData";
    public static final String strAddChat =  "storeA_AddChatMessage";
    public static final String strDeleteChat =  "storeA_DeleteChatMessage";
    public static final String strGetChat =  "storeA_GetChatMessage";
    public static final String strGetChatUser =  "storeA_GetChatUser";
    public static final String strGetChatSyncMessage =  "storeA_GetChatSyncMessage";
    public static final String strAddTask =  "storeA_AddTask";
    public static final String strGetTask =  "storeA_GetTask";
    public static final String strGetReminder =  "storeA_GetReminder";
    public static final String strUpdateNextDateOnly =  "storeA_UpdateNextDateOnly";
    public static final String strAddReminder =  "storeA_AddReminder";
    public static final String strAddReminderMst =  "storeA_AddReminderMst";
    public static final String strGetReminderEdit =  "storeA_GetReminderEdit";
    public static final String strGetFollowUpEdit =  "storeA_GetFollowUpEdit";
    public static final String strGetCalenderItems =  "storeA_GetCalenderItems";
    public static final String strAddAppointment =  "storeA_AddAppointment";
    public static final String strGetAppointmentM =  "storeA_GetAppointmentM";
    public static final String strGetAppointmentType =  "storeA_GetAppointmentType";
    public static final String strGetAppointmentRefM =  "storeA_GetAppointmentRefM";
    public static final String strGetAppointmentEdit =  "storeA_GetAppointmentEdit";
    public static final String strAddClientChatSyncMessage =  "storeA_AddClientChatSyncMessage";
    public static final String strDeleteClientChat =  "storeA_DeleteClientChatMessage";
    public static final String strGetClientChatSyncMessage =  "storeA_GetClientChatSyncMessage";
    public static final String strSendInternalChatMessage =  "storeA_SendInternalChatMessage";
    public static final String strGetInternalChatMessage =  "storeA_GetInternalChatMessage";
    public static final String strGetAdvocate =  "storeA_GetAdvocate";
    public static final String strGetExpense =  "storeA_GetExpense";
    public static final String strGetContact =  "storeA_GetContact";
    public static final String strSaveBlog =  "storeA_SaveBlog";
    public static final String strDeleteBlog =  "storeA_DeleteBlog";
    public static final String strGetBlog =  "storeA_GetBlog";
    public static final String strGetNotificationUserWise =  "storeA_GetNotificationUserWise";
    public static final String strGetNotificationUserWiseCount =  "storeA_GetNotificationUserWiseCount";
    public static final String strDropDown =  "storeGetData";
    public static final String strSaveFileExpanse =  "storeSaveFileExpanse";
    public static final String strListItem =  "storeGetListItem";
    public static final String strFollowUp =  "storeGetReminderGeneral";
    public static final String strFollowUp2 =  "storeGetReminderClient";
    public static final String strSaveAppointMent =  "storeSaveAppointMent";
    public static final String strGetAccounts =  "storeGetAccounts";
    public static final String strCasePading =  "storeGetNextUpCase";
    public static final String strCaseSearch =  "storeGetFileDetail";
    public static final String strCaseRequested =  "storeGetNextUpCaseLast";
    public static final String strGetAllClient =  "storeGetAllClient";
    public static final String strGetCaseList =  "storeGetCaseUpToLD";
    public static final String strInternalChatSearch =  "storeInternalChatSearch";
    public static final String strUniversalCashSerach =  "storeUniversalCashSearch";
    public static final String strGetNextUpCaseOrder =  "storeGetNextUpCaseOrder";
    public static final String strGetNextUpCasePrep =  "storeGetNextUpCasePrep";


    public static String notiFire(String strIP,String Msg,String UID){
        String strURL="";
        try {
            // URLEncoder uses form encoding, so a space in Msg becomes "+" and the later space
            // replacement never touches it. For example, "Hi there" is sent as "Hi+there". If
            // encoding throws, the raw text is kept.
            Msg= URLEncoder.encode(Msg, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // strIP is passed to server() as given, with no scheme added, unlike NextDateSMS.
        strURL = server(strIP)+"/SendDailyMail.aspx?msg=NOTIFY_KEY_PLACEHOLDER&message="+Msg+"&id="+UID;
        // replaceAll treats its first argument as a regular expression, and " " matches a literal
        // space. Every space still present, which can only come from the address or UID, becomes
        // %20.
        strURL=strURL.replaceAll(" ","%20");
        return strURL;
    }

    /**
     * Only tr is URL-encoded. UID, FileID, NDate and PDate go into the query as given, except that
     * their spaces become %20 at the end; for example, a date "a b" is sent as "a%20b".
     */
    public static String NextDateSMS(String strIP,String UID,String FileID,String NDate,String PDate,String tr){
        String strURL="";
        try {
            tr= URLEncoder.encode(tr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if(!strIP.contains("http")){
            strURL = server("https://"+strIP)+"/SendDailyMail.aspx?msg=NEXTDATE_KEY_PLACEHOLDER&id="+UID+"&fid="+FileID+"&ndate="+NDate+"&pdate="+PDate+"&trtext="+tr;
        }else {
            strURL = server(strIP)+"/SendDailyMail.aspx?msg=NEXTDATE_KEY_PLACEHOLDER&id="+UID+"&fid="+FileID+"&ndate="+NDate+"&pdate="+PDate+"&trtext="+tr;
        }

        strURL=strURL.replaceAll(" ","%20");
        // The complete URL, with all its parameters, is written to the log at error level on every
        // call.
        Log.e("URL","-"+strURL);
        return strURL;
    }

    /**
     * Builds a query that joins Login to RoleMst on RID = RoleId, so each matching login row also
     * carries its RoleName. A null argument is concatenated as the text null, so the filter then
     * compares against the string 'null'.
     */
    public static String Login1(String UName,String Pass){
        // Double single quotes so the values cannot break out of the SQL string literals
        String safeUName = UName == null ? null : UName.replace("'", "''");
        String safePass = Pass == null ? null : Pass.replace("'", "''");
        String strURL="select Login.*,RoleMst.RoleName from Login LEFT OUTER JOIN RoleMst ON Login.RID = RoleMst.RoleId Where Login.UserName = '"+safeUName+"' and Login.Password = '"+safePass+"'";
        return strURL;
    }

    /**
     * Builds an update that sets NextDate and also writes 'false' into IsUpdateReq for the
     * matching FileId. Null arguments become the quoted text 'null', as in Login1.
     */
    public static String NextDate(String nextDate,String fileId){
        // Double single quotes so the values cannot break out of the SQL string literals
        String safeNextDate = nextDate == null ? null : nextDate.replace("'", "''");
        String safeFileId = fileId == null ? null : fileId.replace("'", "''");
        String strURL="Update FileMst Set NextDate ='"+safeNextDate+"', IsUpdateReq = 'false' where FileId ='"+safeFileId+"'";
        return strURL;
    }

}
