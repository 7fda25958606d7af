/*
 * Builds a shared side-drawer menu and notification header for whichever activity calls GetMenu,
 * and keeps every view it finds in static fields so later calls can refresh them. GetMenu looks up
 * the views in the activity's decor view and wires click listeners that close the drawer and start
 * screens, some gated by a Permission check or by the stored role name. It then shows cached
 * counts through setCounter and starts DataAsynTask, which fetches fresh counts, stores them in
 * MySession and calls setCounter again on the UI thread. Because all state is static, the activity
 * that most recently called GetMenu owns the fields.
 */
package talrifen.associates.advocates;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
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

public class MenuData {

    /**
     * Activity passed to the latest GetMenu call; every listener and DataAsynTask use it to start
     * screens and read the session, so each new call redirects them.
     */
    static Activity activity;
    static ArrayList<HashMap<String, String>> MenuDataArray;
    /**
     * Application context taken in GetMenu; setCounter reads the stored counts through it, so
     * GetMenu must run before setCounter.
     */
    static Context context;
    /**
     * Drawer menu rows, each reassigned on every GetMenu call from the current activity's layout.
     */
    public static LinearLayout layLogsM, layTaskM, layFollowUpM, layProfileM, layContactsM, layCalendarM, layInternalchatM, layAccountRegisterM, laySettingsM, layShowNoti;
    public static LinearLayout layClientChatM, layBlogsM, layFirmBookletM, layLogoutM, layCauseListM, layNextDateUpdateM, layToUpdateM, layOrderM, layPreparationM;

    public static final String Key_CT_CategoryId = "CategoryId";
    public static final String Key_CT_CategoryName = "CategoryName";
    /**
     * Drawer found in GetMenu; close, isBack and the menu-icon listener all dereference it, so
     * they rely on GetMenu having run first.
     */
    static DrawerLayout mDrawerLayout;

    /**
     * Header icons; the shortcut listeners on them are registered in setCounter rather than in
     * GetMenu, so each refresh registers them again.
     */
    public static ImageView imgHome, imgTask, imgLog, imgBlog, imgAppointment, imgFollowUp, imgNotification, imgClientChatNoti, imgInternalChatNoti;
    /**
     * Count badges whose text and visibility setCounter rewrites from the counts stored in
     * MySession.
     */
    public static TextView txtTaskCount, txtLogCount, txtBlogCount, txtAppointmentCount, txtFollowUpCount, txtClientChatCount, txtInternalChatCount, txtNotificationCount;
    /**
     * Icon-list permission cached once per GetMenu; setCounter reads it again to decide whether
     * the total badge may be shown.
     */
    public static Permission permissioniconlist;

    /**
     * Expects the activity's layout to contain every id looked up below, because several of the
     * found views are used without a null check; only the menu icon is optional.
     */
    public static void GetMenu(final Activity mactivity) {
        View mview = mactivity.getWindow().getDecorView();
        context = mactivity.getApplicationContext();
        activity = mactivity;

        // The listener reads mDrawerLayout only when clicked, so it can be attached before the
        // drawer field is assigned a few lines below.
        ImageView imgIcon = (ImageView) mview.findViewById(R.id.imgIcon);
        if (imgIcon!=null){
            imgIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                    } else {
                        mDrawerLayout.openDrawer(Gravity.LEFT);
                    }
                }
            });
        }

        // Assigned from the current window each call, so the drawer toggled by the icon and by
        // close() is always the latest caller's drawer.
        mDrawerLayout = (DrawerLayout) mview.findViewById(R.id.drawer_layout);

        imgTask = (ImageView) mview.findViewById(R.id.imgTask);
        imgLog = (ImageView) mview.findViewById(R.id.imgLog);
        imgBlog = (ImageView) mview.findViewById(R.id.imgBlog);
        imgAppointment = (ImageView) mview.findViewById(R.id.imgAppointment);
        imgFollowUp = (ImageView) mview.findViewById(R.id.imgFollowUp);

        imgNotification = (ImageView) mview.findViewById(R.id.imgNotification);
        imgClientChatNoti = (ImageView) mview.findViewById(R.id.imgClientChatNoti);
        imgInternalChatNoti = (ImageView) mview.findViewById(R.id.imgInternalChatNoti);
        layShowNoti = (LinearLayout) mview.findViewById(R.id.layShowNoti);


        imgHome = (ImageView) mview.findViewById(R.id.imgHome);

        txtTaskCount = (TextView) mview.findViewById(R.id.txtTaskCount);
        txtLogCount = (TextView) mview.findViewById(R.id.txtLogCount);
        txtBlogCount = (TextView) mview.findViewById(R.id.txtBlogCount);
        txtAppointmentCount = (TextView) mview.findViewById(R.id.txtAppointmentCount);
        txtFollowUpCount = (TextView) mview.findViewById(R.id.txtFollowUpCount);
        txtClientChatCount = (TextView) mview.findViewById(R.id.txtClientChatCount);
        txtInternalChatCount = (TextView) mview.findViewById(R.id.txtInternalChatCount);
        txtNotificationCount = (TextView) mview.findViewById(R.id.txtNotificationCount);

        // The notification panel starts hidden on every GetMenu call; only the notification icon's
        // listener shows it again.
        layShowNoti.setVisibility(View.GONE);

        layProfileM = (LinearLayout) mview.findViewById(R.id.layProfileM);
        layCalendarM = (LinearLayout) mview.findViewById(R.id.layCalendarM);
        layInternalchatM = (LinearLayout) mview.findViewById(R.id.layInternalchatM);
        layCauseListM = (LinearLayout) mview.findViewById(R.id.layCauseListM);
        layNextDateUpdateM = (LinearLayout) mview.findViewById(R.id.layNextDateUpdateM);
        layLogsM = (LinearLayout) mview.findViewById(R.id.layLogsM);
        layTaskM = (LinearLayout) mview.findViewById(R.id.layTaskM);
        layFollowUpM = (LinearLayout) mview.findViewById(R.id.layFollowUpM);
        layContactsM = (LinearLayout) mview.findViewById(R.id.layContactsM);
        layToUpdateM = (LinearLayout) mview.findViewById(R.id.layToUpdateM);
        layOrderM = (LinearLayout) mview.findViewById(R.id.layOrderM);
        layPreparationM = (LinearLayout) mview.findViewById(R.id.layPreparationM);
        layClientChatM = (LinearLayout) mview.findViewById(R.id.layClientChatM);
        layBlogsM = (LinearLayout) mview.findViewById(R.id.layBlogsM);
        layFirmBookletM = (LinearLayout) mview.findViewById(R.id.layFirmBookletM);
        layAccountRegisterM = (LinearLayout) mview.findViewById(R.id.layAccountRegisterM);
        laySettingsM = (LinearLayout) mview.findViewById(R.id.laySettingsM);
        layLogoutM = (LinearLayout) mview.findViewById(R.id.layLogoutM);

        // The version label is built from the versionName of this app's own package, queried with
        // flags 0.
        TextView txtVersion = (TextView) mview.findViewById(R.id.txtVersion);
        PackageInfo pInfo = null;
        try {
            pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        txtVersion.setText("App Version: " + pInfo.versionName);
        
        // Checked once here; the result drives the icon and total badge now and is reused by every
        // later setCounter call.
        permissioniconlist = Permission.check(mactivity, Permission.p_iconlist);
        
        if (permissioniconlist.IsView) {
            imgNotification.setVisibility(View.VISIBLE);
            txtNotificationCount.setVisibility(View.VISIBLE);
        } else {
            imgNotification.setVisibility(View.GONE);
            txtNotificationCount.setVisibility(View.GONE);
        }
        
        // Plays a short shake on the icon, then toggles the panel: when hiding, GONE is applied
        // only when the take-off animation ends so the motion stays visible; when showing, VISIBLE
        // is applied at animation start so the bounce is seen. isShown also tests ancestor
        // visibility, so a panel inside a hidden parent counts as hidden and the show branch runs.
        imgNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.Tada)
                        .duration(700)
                        .repeat(1)
                        .playOn(imgNotification);


                if (layShowNoti.isShown()) {
                    YoYo.with(Techniques.TakingOff)
                            .duration(700)
                            .onEnd(new YoYo.AnimatorCallback(){

                                @Override
                                public void call(Animator animator) {
                                    layShowNoti.setVisibility(View.GONE);
                                }
                            })
                            .playOn(layShowNoti);
                } else {
                    YoYo.with(Techniques.BounceInDown)
                            .duration(700)
                            .onStart(new YoYo.AnimatorCallback(){

                                @Override
                                public void call(Animator animator) {
                                    layShowNoti.setVisibility(View.VISIBLE);
                                }
                            })
                            .playOn(layShowNoti);
                }
            }
        });


        // Plain menu rows call close() first so the drawer is shut when the user returns; the
        // boolean it returns is ignored here.
        layProfileM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                Intent intent = new Intent(activity, MyProfile.class);
                activity.startActivity(intent);
            }
        });

        layCalendarM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                Intent intent = new Intent(activity, Calender_All.class);
                activity.startActivity(intent);
            }
        });

        // Permission is checked at click time rather than cached, so a denied user sees a toast
        // and the drawer stays as it is, since close() runs only on success.
        layInternalchatM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Permission p = Permission.check(mactivity, Permission.p_internalchat);
                if (p.IsView) {

                    close();
                    Intent intent = new Intent(activity, UserList_Chat.class);
                    activity.startActivity(intent);
                } else {
                    ToastMsg.mToastMsg(mactivity, "You are not authorized", 1);
                }
            }
        });

        layCauseListM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Permission p = Permission.check(mactivity, Permission.p_causelist);
                if (p.IsView) {
                    close();
                    Intent intent = new Intent(activity, CasesList.class);
                    activity.startActivity(intent);
                } else {
                    ToastMsg.mToastMsg(mactivity, "You are not authorized", 1);
                }
            }
        });


        // Unlike the neighbouring rows, this one requires the edit flag of its permission, not the
        // view flag.
        layNextDateUpdateM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Permission p = Permission.check(mactivity, Permission.p_filenextdateupdate);
                if (p.IsEdit) {
                    close();
                    Intent intent = new Intent(activity, NextDateUpdate.class);
                    activity.startActivity(intent);
                } else {
                    ToastMsg.mToastMsg(mactivity, "You are not authorized", 1);
                }
            }
        });

        layLogsM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                Intent intent = new Intent(activity, chat.class);
                activity.startActivity(intent);
            }
        });

        layTaskM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Permission p = Permission.check(mactivity, Permission.p_taskmaster);
                if (p.IsView) {
                    close();
                    Intent intent = new Intent(activity, TaskList.class);
                    activity.startActivity(intent);
                } else {
                    ToastMsg.mToastMsg(mactivity, "You are not authorized", 1);
                }
            }
        });

        layFollowUpM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Permission p = Permission.check(mactivity, Permission.p_followupmaster);
                if (p.IsView) {
                    close();
                    Intent intent = new Intent(activity, FollowUp.class);
                    activity.startActivity(intent);
                } else {
                    ToastMsg.mToastMsg(mactivity, "You are not authorized", 1);
                }

            }
        });

        layContactsM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Permission p = Permission.check(mactivity, Permission.p_generalcontacts);
                if (p.IsView) {
                    close();
                    Intent intent = new Intent(activity, ContactList.class);
                    activity.startActivity(intent);
                } else {
                    ToastMsg.mToastMsg(mactivity, "You are not authorized", 1);
                }
            }
        });

        layAccountRegisterM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                Intent intent = new Intent(activity, Acccount_Register.class);
                activity.startActivity(intent);
            }
        });

        layToUpdateM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Permission p = Permission.check(mactivity, Permission.p_toupdate);
                if (p.IsView) {
                    close();
                    Intent intent = new Intent(activity, CasesRequired.class);
                    activity.startActivity(intent);
                } else {
                    ToastMsg.mToastMsg(mactivity, "You are not authorized", 1);
                }
            }
        });


        // Order and preparation rows share the same permission key but open different screens.
        layOrderM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Permission p = Permission.check(mactivity, Permission.p_order_prep);
                if (p.IsView) {
                    close();
                    Intent intent = new Intent(activity, CasesPanding.class);
                    activity.startActivity(intent);
                } else {
                    ToastMsg.mToastMsg(mactivity, "You are not authorized", 1);
                }
            }
        });

        layPreparationM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Permission p = Permission.check(mactivity, Permission.p_order_prep);
                if (p.IsView) {
                    close();
                    Intent intent = new Intent(activity, CasesPanding2.class);
                    activity.startActivity(intent);
                } else {
                    ToastMsg.mToastMsg(mactivity, "You are not authorized", 1);
                }
            }
        });

        // close() runs before the role test, so the drawer shuts even when access is refused. The
        // role match is a lowercase substring test: a stored role of "Senior Admin" passes because
        // it contains "admin".
        layClientChatM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                close();
                String role = MySession.getLogin(activity, "RoleName");
                if (role.toLowerCase().contains("legal coordinator") || role.toLowerCase().contains("admin")) {


                    Intent intent = new Intent(activity, ClientList_Chat.class);
                    activity.startActivity(intent);
                } else {
                    ToastMsg.mToastMsg(activity, "you are not authorized", 1);
                }

            }
        });

        layBlogsM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                Intent intent = new Intent(activity, Blog_Activity.class);
                activity.startActivity(intent);
            }
        });

        layFirmBookletM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                Intent intent = new Intent(activity, Firm_Booklet_Activity.class);
                activity.startActivity(intent);
            }
        });

        laySettingsM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                Intent intent = new Intent(activity, Settings_Activity.class);
                activity.startActivity(intent);
            }
        });

        // Logout order: shut the drawer, finish every tracked activity, clear the session, then
        // start MainActivity with NEW_TASK, CLEAR_TOP and CLEAR_TASK so it becomes the only task
        // content. Errors while finishing activities are only printed so the session is still
        // cleared.
        layLogoutM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                try {
                    closeActivity("", true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                MySession.logout(activity);
                Intent intent = new Intent(activity, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            }
        });
        // Shows the counts already stored in the session at once, then starts a background refresh
        // that calls setCounter again when it completes.
        setCounter();
        DataAsynTask task = new DataAsynTask();
        task.execute();
    }

    /**
     * Returns false after closing an open left drawer and true when it was already closed, so the
     * result tells the caller whether a drawer was dismissed.
     */
    public static boolean close() {
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same logic as close(): true means the drawer was already shut and nothing was consumed.
     */
    public static boolean isBack() {
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Copies seven stored counts into their badges, sums them for the total badge, then shows or
     * hides each badge by its text.
     */
    public static void setCounter() {
        txtAppointmentCount.setText(MySession.getCount(context, "AppointCount"));
        txtBlogCount.setText(MySession.getCount(context, "BlogCount"));
        txtFollowUpCount.setText(MySession.getCount(context, "ReminderCount"));
        txtLogCount.setText(MySession.getCount(context, "ChatCount"));
        txtTaskCount.setText(MySession.getCount(context, "TaskCount"));
        txtInternalChatCount.setText(MySession.getCount(context, "InternalChatCount"));
        txtClientChatCount.setText(MySession.getCount(context, "ClientChatCount"));

        // Each count is parsed in its own try, so a value that is not a number adds nothing and
        // the others still count. Prefixing with "" turns a null value into the text "null", which
        // fails to parse and is skipped. Example: stored values "3", "", "120" and four zeros give
        // temp 123.
        int temp = 0;
        try {
            temp = temp + Integer.parseInt("" + MySession.getCount(context, "AppointCount"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            temp = temp + Integer.parseInt("" + MySession.getCount(context, "BlogCount"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            temp = temp + Integer.parseInt("" + MySession.getCount(context, "ReminderCount"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            temp = temp + Integer.parseInt("" + MySession.getCount(context, "ChatCount"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            temp = temp + Integer.parseInt("" + MySession.getCount(context, "TaskCount"));
        } catch (NumberFormatException e) {
            e.printStackTrace();

        }
        try {
            temp = temp + Integer.parseInt("" + MySession.getCount(context, "InternalChatCount"));
        } catch (NumberFormatException e) {
            e.printStackTrace();

        }
        try {
            temp = temp + Integer.parseInt("" + MySession.getCount(context, "ClientChatCount"));
        } catch (NumberFormatException e) {
            e.printStackTrace();

        }

        // Zero clears the total text, totals above 99 show "99", anything else shows the number;
        // so 123 shows "99" and 5 shows "5".
        if (temp == 0) {
            txtNotificationCount.setText("");
        } else {
            if (temp > 99) {
                txtNotificationCount.setText("99");
            } else {
                txtNotificationCount.setText("" + temp);
            }
        }


        // A badge is hidden when its text is "0" or empty; the total badge additionally needs the
        // icon-list view permission cached in GetMenu.
        if (txtNotificationCount.getText().toString().equals("0") || txtNotificationCount.getText().toString().equals("")) {
            txtNotificationCount.setVisibility(View.GONE);
        } else {
            if (permissioniconlist.IsView) {
                txtNotificationCount.setVisibility(View.VISIBLE);
            } else {
                txtNotificationCount.setVisibility(View.GONE);
            }
        }
        // Per-category badges hide only on exactly "0" or empty, so any other stored text, numeric
        // or not, stays visible.
        if (txtAppointmentCount.getText().toString().equals("0") || txtAppointmentCount.getText().toString().equals("")) {
            txtAppointmentCount.setVisibility(View.GONE);
        } else {
            txtAppointmentCount.setVisibility(View.VISIBLE);
        }
        if (txtBlogCount.getText().toString().equals("0") || txtBlogCount.getText().toString().equals("")) {
            txtBlogCount.setVisibility(View.GONE);
        } else {
            txtBlogCount.setVisibility(View.VISIBLE);
        }
        if (txtFollowUpCount.getText().toString().equals("0") || txtFollowUpCount.getText().toString().equals("")) {
            txtFollowUpCount.setVisibility(View.GONE);
        } else {
            txtFollowUpCount.setVisibility(View.VISIBLE);
        }
        if (txtLogCount.getText().toString().equals("0") || txtLogCount.getText().toString().equals("")) {
            txtLogCount.setVisibility(View.GONE);
        } else {
            txtLogCount.setVisibility(View.VISIBLE);
        }
        if (txtTaskCount.getText().toString().equals("0") || txtTaskCount.getText().toString().equals("")) {
            txtTaskCount.setVisibility(View.GONE);
        } else {
            txtTaskCount.setVisibility(View.VISIBLE);
        }

        if (txtInternalChatCount.getText().toString().equals("0") || txtInternalChatCount.getText().toString().equals("")) {
            txtInternalChatCount.setVisibility(View.GONE);
        } else {
            txtInternalChatCount.setVisibility(View.VISIBLE);
        }
        if (txtClientChatCount.getText().toString().equals("0") || txtClientChatCount.getText().toString().equals("")) {
            txtClientChatCount.setVisibility(View.GONE);
        } else {
            txtClientChatCount.setVisibility(View.VISIBLE);
        }

        // Header shortcuts pass ISD="1" and add CLEAR_TOP, so if that screen is already in the
        // task the activities above it are finished instead of stacking a duplicate.
        // setOnClickListener replaces any earlier listener, so repeated setCounter calls leave one
        // listener per icon.
        imgAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, Appointment_List.class);
                Bundle bundle = new Bundle();
                bundle.putString("ISD", "1");
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
        });
        imgFollowUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, FollowUp.class);
                Bundle bundle = new Bundle();
                bundle.putString("ISD", "1");
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
        });
        imgTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, TaskList.class);
                Bundle bundle = new Bundle();
                bundle.putString("ISD", "1");
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
        });
        imgLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, chat.class);
                Bundle bundle = new Bundle();
                bundle.putString("ISD", "1");
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
        });
        imgBlog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, Blog_Activity.class);
                Bundle bundle = new Bundle();
                bundle.putString("ISD", "1");
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
        });
        imgInternalChatNoti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, UserList_Chat.class);
                Bundle bundle = new Bundle();
                bundle.putString("ISD", "1");
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
        });
        // Same lowercase substring role test as the drawer row, but without closing the drawer
        // first.
        imgClientChatNoti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String role = MySession.getLogin(activity, "RoleName");
                if (role.toLowerCase().contains("legal coordinator") || role.toLowerCase().contains("admin")) {
                    Intent intent = new Intent(activity, ClientList_Chat.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("ISD", "1");
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                } else {
                    ToastMsg.mToastMsg(activity, "you are not authorized", 1);
                }
            }
        });
        // Finishes every tracked activity and resets the tracking list before starting the home
        // screen, so the home screen starts with nothing tracked above it.
        imgHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity("", true);
                Intent intent = new Intent(activity, Calender_All_Details_Home.class);
                Bundle bundle = new Bundle();
                bundle.putString("ISD", "1");
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * With isAll each tracked activity is finished with no exit animation; otherwise only those
     * whose local class name contains acname are finished. The match is a substring test, so
     * "Cases" finishes CasesList, CasesRequired and CasesPanding alike, and an empty acname
     * matches every class.
     */
    public static void closeActivity(String acname, boolean isAll) {

        for (int i = 0; i < TempData.Activity_Array.size(); i++) {
            Activity a = TempData.Activity_Array.get(i);
            if (isAll) {
                try {
                    a.finish();
                    a.overridePendingTransition(0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Log.e("Class 1", "-" + acname);
                    Log.e("Class 2", "-" + a.getLocalClassName());

                    // getLocalClassName gives the class name relative to the app package, so
                    // acname is compared against names such as "TaskList", not full class names.
                    if (a.getLocalClassName().contains(acname)) {
                        a.finish();
                        a.overridePendingTransition(0, 0);
                        Log.e("Class 3", "-" + a.getLocalClassName());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Only the finish-all path replaces the list; in selective mode the finished activities
        // stay in TempData.Activity_Array.
        if (isAll) {
            TempData.Activity_Array = new ArrayList<>();
        }
    }

    // Loads the notification counts for the logged-in user into the session, then refreshes the badges.
    public static class DataAsynTask extends AsyncTask<Void, Void, Void> {

        /**
         * Raw service response, kept as a field so it stays available after doInBackground
         * returns.
         */
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the UI thread: sends the stored user id and stores each count from the reply in
         * MySession, without touching any view.
         */
        @Override
        protected Void doInBackground(Void... voids) {

            // The parameter list's toString form is what is sent to the service, so its text
            // format is whatever OB.SetData entries print.
            List nameValuePairs = new ArrayList<>();

            nameValuePairs.add(OB.SetData("UID", MySession.getLogin(activity, "Uid")));
            // Calls the named stored procedure through GetDataFromSVC with the "ED" argument; the
            // reply is expected to be a JSON object.
            Result = GetDataFromSVC.GetData(activity, "ED", nameValuePairs.toString(), "storeA_GetNotificationUserWiseCount");

            Log.e("Counter Result", "-" + Result);

            try {
                // A reply that is not valid JSON, or is empty, throws JSONException here and
                // leaves the stored counts unchanged.
                JSONObject jsonObject = new JSONObject(Result);
                // Without an ECOUNT array nothing is written, so the badges keep the previously
                // stored values.
                if (jsonObject.has("ECOUNT")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");

                    // Every element overwrites the same seven session keys, so with several
                    // elements the last one wins.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);

                        // getString throws on a missing key; counts written before the missing one
                        // keep their new values and the rest keep their old ones.
                        MySession.setCount(activity, object.getString("AppointCount"), "AppointCount");
                        MySession.setCount(activity, object.getString("BlogCount"), "BlogCount");
                        MySession.setCount(activity, object.getString("ChatCount"), "ChatCount");
                        MySession.setCount(activity, object.getString("ReminderCount"), "ReminderCount");
                        MySession.setCount(activity, object.getString("TaskCount"), "TaskCount");
                        MySession.setCount(activity, object.getString("InternalChatCount"), "InternalChatCount");
                        MySession.setCount(activity, object.getString("ClientChatCount"), "ClientChatCount");
                    }

                }
            } catch (JSONException ex) {
                Log.e("Error", ex.toString());
            }
            return null;
        }

        /**
         * Runs on the UI thread after the fetch, whether or not parsing succeeded, so setCounter
         * can update the views and at worst redraws the cached counts.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            setCounter();
        }
    }
}
