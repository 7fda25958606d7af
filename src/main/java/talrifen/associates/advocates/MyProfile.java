/*
 * Shows the logged-in user's profile and lets them edit personal phone, personal email and date of
 * birth. callData replaces any running DataAsync. DataAsync fetches the profile for the session's
 * Uid, copies it into the s* fields, then fills the text views and loads the photo with Picasso.
 * The edit area opens EditDialog, prefilled from those fields. On save, AddAsynTask sends the
 * stored fields plus the edited ones, and on success it closes the dialog and calls callData to
 * reload. Lifecycle and back handling defer to MenuData.
 */
package talrifen.associates.advocates;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;
import com.utils.ConvertDate;
import com.utils.GetDataFromSVC;
import com.utils.MyAsync;
import com.utils.MySession;
import com.utils.OB;
import com.utils.ToastMsg;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyProfile extends AppCompatActivity {





    /**
     * JSON keys read from each ECOUNT record in DataAsync.doInBackground.
     */
    public static final String

            Key_Uid="Uid",
            Key_Username="Username",
            Key_Email="Email",
            Key_Mobile="Mobile",
            Key_ImagePath="ImagePath",
            Key_RoleName="RoleName",
            Key_PersonalNo="PersonalNo",
            Key_PersonalEmail="PersonalEmail",
            Key_DateOfBirth="DateOfBirth";

    ImageView imgProfile;
    TextView txtUserName,txtEmail,txtMobile,txtPersonalNo,txtPersonalEmail,txtDateOfBirth;
    LinearLayout layEdit;


    DataAsync dataAsync;

    /**
     * Hold the last loaded profile and stay empty strings until the first load completes.
     * EditDialog prefills from them, and AddAsynTask resends the fields the dialog does not edit,
     * so a save carries whatever was last loaded.
     */
    String sUid="",
            sUsername="",
            sEmail="",
            sMobile="",
            sImagePath="",
            sRoleName="",
            sPersonalNo="",
            sPersonalEmail="",
            sDateOfBirth="";


    @Override
    public void onStart() {
        super.onStart();
        // The activity is about to become visible.
        MenuData.GetMenu(MyProfile.this);
    }


    @Override
    public void onBackPressed()
    {
        // Back is honoured only when MenuData.isBack() returns true; otherwise the press is
        // consumed.
        if( MenuData.isBack()) {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profile);
        TempData.Activity_Array.add(this);


        // A placeholder instance, so callData and onDestroy can call isCancelled before any real
        // load has run.
        dataAsync = new DataAsync();

        imgProfile = (ImageView) findViewById(R.id.imgProfile);
        txtUserName = (TextView) findViewById(R.id.txtUserName);
        txtEmail = (TextView) findViewById(R.id.txtEmail);
        txtMobile = (TextView) findViewById(R.id.txtMobile);
        txtPersonalNo = (TextView) findViewById(R.id.txtPersonalNo);
        txtPersonalEmail = (TextView) findViewById(R.id.txtPersonalEmail);
        txtDateOfBirth = (TextView) findViewById(R.id.txtDateOfBirth);

        layEdit = (LinearLayout) findViewById(R.id.layEdit);






        layEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values are captured at click time, so the dialog shows whatever the latest
                // completed load stored.
                String strPersonalNo = sPersonalNo;
                String strEmail = sPersonalEmail;
                String strDateOfBirth = sDateOfBirth;

                EditDialog dialog = new EditDialog(MyProfile.this, strPersonalNo, strEmail, strDateOfBirth);

                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Touching outside closes the dialog without saving; edits made in it are dropped.
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();

            }
        });



        callData();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A progress dialog still showing on a destroyed activity would leak its window, so it is
        // dismissed here as well as cancelled.
        if (!dataAsync.isCancelled())
            dataAsync.cancel(true);
        if (dataAsync.pd != null && dataAsync.pd.isShowing())
            dataAsync.pd.dismiss();
    }

    public void callData() {
        // An AsyncTask executes only once, so any running load is cancelled and a new instance is
        // started for every reload.
        if (!dataAsync.isCancelled())
            dataAsync.cancel(true);

        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }


    public class EditDialog extends Dialog {

        public Activity c;
        EditText edPersonalNo, edPersonalEmail;
        LinearLayout laySave;

        RelativeLayout layDOBDate;
        TextView txtDOB;
        /**
         * mSelectedDate holds the date in the form ConvertDate.getDateToYMD returns. It is what
         * gets validated and sent, while txtDOB only shows a display form.
         */
        String strPhoneNo = "", strEmail = "", mSelectedDate = "";



        public EditDialog(Activity a,

                          String strPhoneNo,

                          String strEmail,
                          String mSelectedDate) {
            super(a);
            this.c = a;
            this.mSelectedDate = mSelectedDate;
            this.strPhoneNo = strPhoneNo;
            this.strEmail = strEmail;
        }

        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.profile_edit_dialog);




            edPersonalNo = (EditText) findViewById(R.id.edPersonalNo);
            edPersonalEmail = (EditText) findViewById(R.id.edPersonalEmail);

            laySave = (LinearLayout) findViewById(R.id.laySave);

            layDOBDate = (RelativeLayout) findViewById(R.id.layDOBDate);
            txtDOB = (TextView) findViewById(R.id.txtDOB);

            // An empty stored date shows a prompt; otherwise the stored value is converted for
            // display with yyTOdd2.
            if (mSelectedDate.equals("")) {
                txtDOB.setText("Select Date Of Birth");
            } else {

                txtDOB.setText(ConvertDate.yyTOdd2(mSelectedDate));
            }

            edPersonalNo.setText(strPhoneNo);

            edPersonalEmail.setText(strEmail);

            layDOBDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDatePicker(txtDOB);
                }
            });

            laySave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    strPhoneNo = edPersonalNo.getText().toString();
                    strEmail = edPersonalEmail.getText().toString();


                    // Checks run in order: phone, email, then date. Only the first missing one is
                    // reported, through setError and focus for text fields or a toast for the
                    // date.
                    if (!strPhoneNo.equals("")) {
                        if (!strEmail.equals("")) {

                            if (!mSelectedDate.equals("")) {


                                // A new task per save, since an AsyncTask instance cannot be
                                // executed twice.
                                new AddAsynTask().execute();

                            } else {

                                ToastMsg.mToastMsg(
                                        getApplicationContext(),
                                        "Please Select Date Of Birth",
                                        1);
                            }

                        } else {
                            edPersonalEmail.setError("Please Enter Personal Email.");
                            edPersonalEmail.requestFocus();
                        }
                    } else {
                        edPersonalNo.setError("Please Enter Personal No.");
                        edPersonalNo.requestFocus();
                    }

                }
            });

        }

        /* Date Picker */
        public void myDatePicker(final TextView txt) {

            AlertDialog.Builder builder = new AlertDialog.Builder(MyProfile.this);
            DatePicker datePicker = new DatePicker(MyProfile.this);

            builder.setTitle("Set Date");
            builder.setView(datePicker);

            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    int year = datePicker.getYear();
                    // getMonth is zero-based, hence the +1 below. For example, 5 March 2001 gives
                    // month 2 and the string "5-3-2001".
                    int month = datePicker.getMonth();
                    int day = datePicker.getDayOfMonth();

                    String date = "" + day + "-" + (month + 1) + "-" + year;
                    // The string is parsed back into a Date. It is then formatted twice:
                    // day-month-year for the label and year-month-day for the value sent to the
                    // server.
                    Date d = ConvertDate.getDateFromDMY(date);

                    txt.setText(ConvertDate.getDateToDMY(d));
                    mSelectedDate = ConvertDate.getDateToYMD(d);
                }
            });

            builder.show();
        }

        private class AddAsynTask extends AsyncTask<Void, Void, Void> {
            ProgressDialog proggressDialog;
            String Result = "";

            protected void onPreExecute() {
                super.onPreExecute();

                proggressDialog = new ProgressDialog(MyProfile.this);
                proggressDialog.setMessage("Please Wait...");
                proggressDialog.setCanceledOnTouchOutside(false);
                proggressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    List pairs = new ArrayList<>();
                    // The whole profile is sent. Uid, name, work email, mobile and image path come
                    // from the last load; phone, email and date come from the dialog.
                    pairs.add(OB.SetData("Uid", sUid));
                    pairs.add(OB.SetData("Username", sUsername));
                    pairs.add(OB.SetData("Email", sEmail));
                    pairs.add(OB.SetData("Mobile", sMobile));
                    pairs.add(OB.SetData("ImagePath", sImagePath));
                    pairs.add(OB.SetData("PersonalNo", strPhoneNo));
                    pairs.add(OB.SetData("PersonalEmail", strEmail));
                    pairs.add(OB.SetData("DateOfBirth", mSelectedDate));

                    Result = GetDataFromSVC.GetData((getApplicationContext()), "ED",
                            pairs.toString(), "storeA_UpdateProfile");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                try {
                    // Wrapped in try because dismissing can throw if the dialog's window is
                    // already gone.
                    if (proggressDialog.isShowing())
                        proggressDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Success is judged by a case-insensitive substring match on the raw reply.
                // "Success" or "SUCCESS" anywhere in it counts.
                if (Result.toLowerCase().contains("success")) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully Edited",
                            1);

                    // The dialog is closed and data reloaded only while the activity is still
                    // alive, so no views of a finished screen are touched.
                    if (!MyProfile.this.isFinishing() && !MyProfile.this.isDestroyed()) {
                        dismiss();

                        callData();
                    }
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong",
                            1);
                }
            }
        }
    }



    private class DataAsync extends AsyncTask<Void, Void, Void> {

        String Result = "";
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(MyProfile.this);
            pd.setMessage("Please Wait...");
            // The load blocks the screen; it cannot be dismissed by the user and goes away only in
            // onPostExecute or onCancelled.
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {


            try {


                List pairs = new ArrayList<>();
                // The Uid comes from the saved login, not from sUid, so the first load works
                // before any profile data exists.
                pairs.add(OB.SetData("Uid", MySession.getLogin(getApplicationContext(), "Uid")));


                Result = GetDataFromSVC.GetData(
                        getApplicationContext(), "ED", pairs.toString(), "storeA_GetProfile");


                try {
                    JSONObject jOb = new JSONObject(Result);

                    if (jOb.has("ECOUNT")) {
                        JSONArray jArray = jOb.getJSONArray("ECOUNT");

                        // Each record overwrites the same fields, so with several records the last
                        // one wins.
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject object = jArray.getJSONObject(i);

                            sUid = object.getString(Key_Uid);
                            sUsername = object.getString(Key_Username);
                            sEmail = object.getString(Key_Email);
                            sMobile = object.getString(Key_Mobile);
                            sImagePath = object.getString(Key_ImagePath);
                            sRoleName = object.getString(Key_RoleName);

                            sPersonalNo = object.getString(Key_PersonalNo);
                            sPersonalEmail = object.getString(Key_PersonalEmail);
                            sDateOfBirth = object.getString(Key_DateOfBirth);

                        }


                    }

                } catch (Exception e) {
                    // A parse failure is only logged, and the fields keep their earlier values, or
                    // empty strings on the first load.
                    Log.e("Error", e.toString());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute when cancelled, so the views are not refreshed.
            if (pd != null && pd.isShowing())
                pd.dismiss();
        }

        @Override
        protected void onPostExecute(Void result) {
            if (pd.isShowing())
                pd.dismiss();

            txtUserName.setText(sUsername);
            txtEmail.setText(sEmail);
            txtMobile.setText(sMobile);
            txtPersonalNo.setText(sPersonalNo);
            txtPersonalEmail.setText(sPersonalEmail);
            txtDateOfBirth.setText(ConvertDate.yyTOdd2(sDateOfBirth));

            String sImage = (MySession.getLogin(getApplicationContext(), "CompanyUrl") + sImagePath);

            if (!sImage.contains("http")) {
                sImage = com.utils.URLString.server("https://www." + MySession.getLogin(getApplicationContext(), "CompanyUrl")) + sImagePath;
            }

            // Spaces are percent-encoded, so a path like "a b.jpg" becomes "a%20b.jpg" before
            // Picasso loads it.
            sImage = sImage.replaceAll(" ", "%20");
            Log.e("sImage", "-" + sImage);
            // mprofile is shown while the image loads and also when loading fails, including for
            // an empty image path.
            Picasso.get()
                    .load(sImage)
                    .placeholder(R.drawable.mprofile)
                    .error(R.drawable.mprofile)
                    .into(imgProfile);

        }
    }



}
