/*
 * Keeps login details and cached session data as strings in two private SharedPreferences files,
 * Login and Session, and answers page permission checks from a cached JSON permission list. Every
 * method takes a Context, reopens the file it needs and stores that file and the Context in the
 * public static fields, so those fields hold whatever the last call used. Setters write with
 * apply, which updates memory at once and saves to disk in the background. Getters return "" for
 * keys never stored, or "0" for counts. logout empties only the Login file.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySession {
    /**
     * Login holds the fields written by setLogin; Session holds the token, cached results,
     * counters and flags.
     */
    public static final String PREFERENCES_Login = "Login";
    public static final String PREFERENCES_Session = "Session";

    /**
     * The stored key text differs from some constant names: Key_L_UserName is saved as CompanyName
     * and Key_L_URL as CompanyUrl.
     */
    public static final String Key_L_UserName = "CompanyName";
    public static final String Key_L_URL = "CompanyUrl";
    public static final String Key_L_UID = "Uid";
    public static final String Key_L_RID = "RID";
    public static final String Key_L_Email = "Email";
    public static final String Key_L_Mobile = "Mobile";
    public static final String Key_L_RoleName = "RoleName";

    public static final String Key_N_Followup = "Followup";
    public static final String Key_N_Reminders = "Reminders";
    public static final String Key_N_Appointment = "Appointment";
    public static final String Key_N_Blog = "Blog";
    public static final String Key_N_Task = "Task";
    public static final String Key_N_Log = "Log";
    public static final String Key_N_InternalChat = "InternalChat";
    public static final String Key_N_ClientChat = "ClientChat";


    /**
     * setCount accepts any key and getCount reads any key, returning "0" when the key is absent.
     */
    public static final String Count_TaskCount = "TaskCount";
    public static final String Count_ReminderCount = "ReminderCount";
    public static final String Count_AppointCount = "AppointCount";
    public static final String Count_BlogCount = "BlogCount";
    public static final String Count_InternalChat = "InternalChatCount";
    public static final String Count_ClientChat = "ClientChatCount";

    public static final String Count_ChatCount = "ChatCount";

    /**
     * Share_DistrictResult and Share_CourtResult have no dedicated accessors here; they can only
     * be reached through the generic set and get.
     */
    public static final String Share_AccessToken = "AccessToken";
    public static final String Share_ContactResult = "ContactResult";
    public static final String Share_CalItemResult = "CalItemResult";
    public static final String Share_CalReminderResult = "CalReminderResult";
    public static final String Share_ClientResult = "ClientResult";
    public static final String Share_ClientResultNew = "ClientResultNew";
    public static final String Share_DistrictResult = "DistrictResult";
    public static final String Share_CourtResult = "CourtResult";
    public static final String Share_UserResult = "UserResult";
    public static final String Share_Permission = "Permission";
    public static final String Share_IsRemamber = "IsRemamber";

    /**
     * Reassigned by every method before use; no method reads a value left by an earlier call.
     */
    public static SharedPreferences sharedpreferencesLogin = null;
    public static SharedPreferences sharedpreferences_Session = null;
    public static Context mContext = null;
    /**
     * Access types for Permission; each value picks one flag of a page entry: 1 IsReport, 2
     * IsDelete, 3 IsEdit, 4 IsAdd, 5 IsView, 6 IsEnable. They are not final, so reassigning one
     * changes which type number maps to which flag.
     */
    public static int isReport = 1;
    public static int isAdd = 4;
    public static int isDelete = 2;
    public static int isEdit = 3;
    public static int isEnable = 6;
    public static int isView = 5;

    /**
     * Clears every key in the Login file only. The access token, cached results, counts and the
     * remember flag in Session are left as they are.
     */
    public static void logout(Context c) {
        mContext = c;
        sharedpreferencesLogin = mContext.getSharedPreferences(PREFERENCES_Login,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedpreferencesLogin.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * The parameters share the constants' names. The body therefore qualifies the keys as
     * MySession.Key_L_..., which writes each argument under the constant key rather than under the
     * argument's own value.
     */
    public static void setLogin(Context c, String Key_L_UserName, String Key_L_URL, String Key_L_UID, String Key_L_RID,
                                String Key_L_Email, String Key_L_Mobile, String Key_L_RoleName) {
        mContext = c;
        sharedpreferencesLogin = mContext.getSharedPreferences(PREFERENCES_Login,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedpreferencesLogin.edit();
        editor.putString(MySession.Key_L_UserName, Key_L_UserName);
        editor.putString(MySession.Key_L_URL, Key_L_URL);
        editor.putString(MySession.Key_L_UID, Key_L_UID);
        editor.putString(MySession.Key_L_RID, Key_L_RID);
        editor.putString(MySession.Key_L_Email, Key_L_Email);
        editor.putString(MySession.Key_L_Mobile, Key_L_Mobile);
        editor.putString(MySession.Key_L_RoleName, Key_L_RoleName);
        editor.apply();
    }


    /**
     * Each fixed-key setter below writes one string to Session, replacing any earlier value under
     * that key.
     */
    public static void setAccessToken(Context c, String Value) {
        mContext = c;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_AccessToken, Value);
        editor.apply();
    }

    public static void setContactResult(Context c, String Value) {
        mContext = c;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_ContactResult, Value);
        editor.apply();
    }

    public static void setCalItemResult(Context c, String Value) {
        mContext = c;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_CalItemResult, Value);
        editor.apply();
    }

    public static void setCalReminderResult(Context c, String Value) {
        mContext = c;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_CalReminderResult, Value);
        editor.apply();
    }

    /**
     * Stores Value under whatever key the caller gives. Counts are therefore kept as text, and
     * readers must parse them.
     */
    public static void setCount(Context c, String Value, String Key) {
        mContext = c;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Key, Value);
        editor.apply();

    }


    public static void setUserResults(Context c, String Value) {
        mContext = c;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_UserResult, Value);
        editor.apply();
    }


    /**
     * Each fixed-key getter checks contains first and returns "" when the key was never written.
     */
    public static String getAccessToken(Context c) {
        String Value = "";
        mContext = c;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session,
                Context.MODE_PRIVATE);

        if (sharedpreferences_Session.contains(Share_AccessToken)) {
            Value = sharedpreferences_Session.getString(Share_AccessToken, "");
        }

        return Value;
    }

    public static String getContactResult(Context c) {
        String Value = "";
        mContext = c;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session,
                Context.MODE_PRIVATE);

        if (sharedpreferences_Session.contains(Share_ContactResult)) {
            Value = sharedpreferences_Session.getString(Share_ContactResult, "");
        }

        return Value;
    }

    public static String getCalItemResult(Context c) {
        String Value = "";
        mContext = c;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session,
                Context.MODE_PRIVATE);

        if (sharedpreferences_Session.contains(Share_CalItemResult)) {
            Value = sharedpreferences_Session.getString(Share_CalItemResult, "");
        }

        return Value;
    }

    public static String getCalReminderResult(Context c) {
        String Value = "";
        mContext = c;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session,
                Context.MODE_PRIVATE);

        if (sharedpreferences_Session.contains(Share_CalReminderResult)) {
            Value = sharedpreferences_Session.getString(Share_CalReminderResult, "");
        }

        return Value;
    }


    /**
     * Reads any key from the Login file. GetDataFromSVC uses it with Key_L_URL to build the
     * service address, so that value must be set before any service call.
     */
    public static String getLogin(Context c, String key) {
        String Value = "";
        mContext = c;
        sharedpreferencesLogin = mContext.getSharedPreferences(PREFERENCES_Login,
                Context.MODE_PRIVATE);

        if (sharedpreferencesLogin.contains(key)) {
            Value = sharedpreferencesLogin.getString(key, "");
        }

        return Value;

    }

    /**
     * Both the absent-key path and the getString fallback give "0", so parsing the result as a
     * number yields 0 for an unset counter.
     */
    public static String getCount(Context c, String key) {
        String Value = "0";
        mContext = c;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session,
                Context.MODE_PRIVATE);

        if (sharedpreferences_Session.contains(key)) {
            Value = sharedpreferences_Session.getString(key, "0");
        }

        return Value;
    }


    /**
     * Accepts any text, but getIsMuteNotification treats only the exact string "1" as muted.
     */
    public static void setIsMuteNotification(Context c, String Value, String Key) {
        mContext = c;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Key, Value);
        editor.apply();
    }


    public static void setIsRemamber(Context c, String Value) {
        mContext = c;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_IsRemamber, Value);
        editor.apply();
    }

    /**
     * Returns true only when the stored value is exactly "1"; "true", "0" or a missing key all
     * give false.
     */
    public static boolean getIsMuteNotification(Context c, String Key) {
        boolean IsMute = false;
        String Value = "";
        mContext = c;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session,
                Context.MODE_PRIVATE);

        if (sharedpreferences_Session.contains(Key)) {
            Value = sharedpreferences_Session.getString(Key, "");
        }

        if (Value.equals("1")) {
            IsMute = true;
        }

        return IsMute;
    }

    /**
     * Same rule as getIsMuteNotification: only a stored "1" counts as remembered.
     */
    public static boolean getIsRemamber(Context c) {
        boolean IsRemamber = false;
        String Value = "";
        mContext = c;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session,
                Context.MODE_PRIVATE);

        if (sharedpreferences_Session.contains(Share_IsRemamber)) {
            Value = sharedpreferences_Session.getString(Share_IsRemamber, "");
        }

        if (Value.equals("1")) {
            IsRemamber = true;
        }

        return IsRemamber;
    }

    public static void setClientResult(Context c, String Value) {
        mContext = c;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_ClientResult, Value);
        editor.apply();
    }

    /**
     * Generic setter on the Session file, used for keys without a dedicated method.
     */
    public static void set(Context c, String Value,String key) {
        mContext = c;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(key, Value);
        editor.apply();
    }

    /**
     * Generic getter; returns "" when the key is missing, like the fixed-key getters.
     */
    public static String get(Context c,String key) {
        mContext = c;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session,
                Context.MODE_PRIVATE);

        if(sharedpreferences_Session.contains(key))
        {
            return  sharedpreferences_Session.getString(key,"");
        }
        else
        {
            return "";
        }
    }

    public static String getClientResult(Context c) {
        mContext = c;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session,
                Context.MODE_PRIVATE);

        if(sharedpreferences_Session.contains(Share_ClientResult))
        {
            return  sharedpreferences_Session.getString(Share_ClientResult,"");
        }
        else
        {
            return "";
        }
    }

    public static void setPermission(Context c, String Permission) {
        mContext = c;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_Permission, Permission);
        editor.apply();
    }
    public static String getPermission(Context c) {
        mContext = c;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session,
                Context.MODE_PRIVATE);

        if(sharedpreferences_Session.contains(Share_Permission))
        {
            return  sharedpreferences_Session.getString(Share_Permission,"");
        }
        else
        {
            return "";
        }
    }
    /**
     * Answers whether the cached permission list grants access type type on page PageName. It
     * parses the stored text as a JSON object and scans its ECOUNT array for the page. Then it
     * reads the flag field that type selects.
     */
    public static boolean Permission(Context Cx, String PageName, int type) {
        boolean result = false;
        try {

            // If no permission text was stored, the empty string fails to parse and the method
            // ends with false.
            JSONObject jsonObject = new JSONObject(MySession.getPermission(Cx));
            if (jsonObject.has("ECOUNT")) {
                JSONArray mJsonArray = jsonObject.getJSONArray("ECOUNT");
                // Entries are scanned in order, and the first one whose PageName matches
                // regardless of letter case decides the answer. Later entries for the same page
                // are never consulted.
                for (int i = 0; i < mJsonArray.length(); i++) {

                    JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                    String mPageName = mJsonObject.getString("PageName");

                    if (mPageName.toLowerCase().equals(PageName.toLowerCase())) {
                        String isPass = "";
                        // A type matching none of the constants, or a flag field missing from the
                        // entry, leaves isPass empty, which gives false.
                        try {
                            if (type == isReport) {
                                isPass = "" + mJsonObject.getString("IsReport");
                            } else if (type == isAdd) {
                                isPass = "" + mJsonObject.getString("IsAdd");
                            } else if (type == isEdit) {
                                isPass = "" + mJsonObject.getString("IsEdit");
                            } else if (type == isView) {
                                isPass = "" + mJsonObject.getString("IsView");
                            } else if (type == isDelete) {
                                isPass = "" + mJsonObject.getString("IsDelete");
                            } else if (type == isEnable) {
                                isPass = "" + mJsonObject.getString("IsEnable");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        // Example: with {"ECOUNT":[{"PageName":"Client","IsAdd":"1"}]} stored,
                        // Permission(c, "client", isAdd) returns true. "True" would also pass, but
                        // "0" or "yes" would not.
                        if (isPass.toLowerCase().equals("true") || isPass.equals("1")) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("Error", "" + e.toString());
        }

        // Reached when there is no ECOUNT array, when no page name matches, or when parsing fails;
        // all three give false.
        return result;
    }

    /**
     * Uses a key separate from setClientResult, so both cached client lists can be stored at the
     * same time.
     */
    public static void setClientResultNew(Context c, String Value) {
        mContext = c;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_ClientResultNew, Value);
        editor.apply();
    }
    public static String getClientResultNew(Context c) {
        mContext = c;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session,
                Context.MODE_PRIVATE);

        if(sharedpreferences_Session.contains(Share_ClientResultNew))
        {
            return  sharedpreferences_Session.getString(Share_ClientResultNew,"");
        }
        else
        {
            return "";
        }
    }

    public static String getUserResult(Context c) {
        mContext = c;
        sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session,
                Context.MODE_PRIVATE);

        if(sharedpreferences_Session.contains(Share_UserResult))
        {
            return  sharedpreferences_Session.getString(Share_UserResult,"");
        }
        else
        {
            return "";
        }
    }

}
