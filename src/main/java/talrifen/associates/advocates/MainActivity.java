/*
 * Shows a login dialog on start unless a stored user id exists and the remember flag is set, in
 * which case it opens UserList_Chat at once. The dialog checks that both fields are filled, saves
 * the remember flag, copies the input into USERNAME and PASSWORD, and starts a fresh
 * LoginAsynTask. The task posts the credentials to the service and reads the first ECOUNT record.
 * When IsActive is "true" or "1", it also fetches page permissions and registers the device. Back
 * on the UI thread it saves the session and opens the chat list. onStop cancels whichever task is
 * current.
 */
package talrifen.associates.advocates;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.utils.GetDataFromSVC;
import com.utils.GetDetails;
import com.utils.MySession;
import com.utils.OB;
import com.utils.ToastMsg;
import com.utils.URLString;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {


	public static final String Key_URL = "URL";
	public static final String Key_CompanyID = "_ID";
	public static final String Key_CompanyName = "Name";
	public static final String Key_DBUniqID = "DBUniqID";
	public static final String Key_UserName = "UN";
	public static final String Key_Password = "Pass";

	/**
	 * Company values are fixed in onCreate; only strC_URL reaches the saved session, and strC_UN
	 * is read when the dialog is built.
	 */
	String strC_Name = "", strC_URL = "", strC_UniqID = "", strC_ID = "", strC_UN = "",
			strC_Pass = "";
	ProgressDialog proggressDialog;
	LoginDialog loginDialog;
	LoginAsynTask loginAsynTask;

	ArrayList<HashMap<String, String>> CompanyArrayList;
	/**
	 * Written by the dialog's OK handler just before the task starts, then read by doInBackground
	 * on the worker thread.
	 */
	String PASSWORD="",USERNAME="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);





		setContentView(R.layout.activity_main);






		Log.e("Start","-");



		TempData.Activity_Array.add(this);

		/* Folder Create */
		File internalDir = new File(URLString.strInternalDBPath);
		if (!internalDir.exists())
			internalDir.mkdirs();




		loginDialog = new LoginDialog(this);
		// An instance exists from the start, so onStop and the OK handler can call isCancelled
		// without a null check.
		loginAsynTask = new LoginAsynTask();


		strC_ID = "1";
		strC_Name = "talrifen";
		strC_URL = "talrifen.in";
		strC_UN = "";
		strC_Pass = "";
		strC_UniqID = "";

		/* First Time Login Check */
		if (MySession.getLogin(getApplicationContext(), "Uid").equals("")) {
			loginDialog = new LoginDialog(this);
			loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// The dialog cannot be closed by an outside touch or by Back. The only exits are
			// Cancel, which finishes the activity, or a successful login.
			loginDialog.setCanceledOnTouchOutside(false);
			loginDialog.setCancelable(false);
			loginDialog.show();

		} else {
			if (MySession.getIsRemamber(getApplicationContext())) {
				// The search permission is computed here just as after a fresh login, so the chat
				// screens see the same flag on both paths.
				TempData.permissionSearch = Permission.check(getApplicationContext(), Permission.p_casesearch);
				Intent memmain = new Intent(getApplicationContext(), UserList_Chat.class);
				startActivity(memmain);
				finish();
			}

			else {
				loginDialog = new LoginDialog(this);
				loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				loginDialog.setCanceledOnTouchOutside(false);
				loginDialog.setCancelable(false);
				loginDialog.show();
			}

		}



	}

	public class LoginDialog extends Dialog implements View.OnClickListener {
		public Activity c;
		public RelativeLayout btnOk, btnCancel;

		CheckBox chkRem;

		EditText edUseName, edPassword;
		boolean isOnLogin = false;

		public LoginDialog(Activity a) {
			super(a);
			this.c = a;
		}

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.login_dialog);

			edUseName = (EditText) findViewById(R.id.edUserName);
			edPassword = (EditText) findViewById(R.id.edPassword);

			chkRem = (CheckBox) findViewById(R.id.chkRemember);

			btnCancel = (RelativeLayout) findViewById(R.id.btn_Login_Cancel);
			btnOk = (RelativeLayout) findViewById(R.id.btn_Login_Ok);
			chkRem.setChecked(false);
			btnCancel.setOnClickListener(this);
			btnOk.setOnClickListener(this);



			// The remember box is forced on and hidden, which overrides the earlier
			// setChecked(false). Every submitted login therefore stores the remember flag as "1".
			chkRem.setChecked(true);

			chkRem.setVisibility(View.GONE);


			if(strC_UN.equals("")||strC_UN.equals("null")) { }
			else{
				chkRem.setChecked(true);}

		}



		public void onClick(View v) {
			switch (v.getId()) {


				case R.id.btn_Login_Cancel:

					// Cancel closes the dialog and finishes the activity, since the dialog is this
					// screen's only content.
					loginDialog.dismiss();
					finish();

					break;

				case R.id.btn_Login_Ok:

					USERNAME=""+edUseName.getText().toString();
					PASSWORD=""+edPassword.getText().toString();

					// Username is checked before password, so only the first empty field gets a
					// toast.
					if (!USERNAME.equals("")) {
						if (!edPassword.getText().toString().equals("")) {

							if (chkRem.isChecked()) {
								MySession.setIsRemamber(getApplicationContext(), "1");

							} else {
								MySession.setIsRemamber(getApplicationContext(), "0");
							}


							// An AsyncTask runs only once, so any earlier attempt is cancelled and
							// a new instance replaces it.
							if (!loginAsynTask.isCancelled()) {
								loginAsynTask.cancel(true);
							}
							loginAsynTask = new LoginAsynTask();
							loginAsynTask.execute();

						} else {


							ToastMsg.mToastMsg(getApplicationContext(), "Please Enter Password", 1);
						}
					} else {


						ToastMsg.mToastMsg(getApplicationContext(), "Please Enter UserName", 1);
					}

					break;
				default:
					break;
			}
		}

	}

	private class LoginAsynTask extends AsyncTask<Void, Void, Void> {

		String Result = "", UserName = "", Uid = "", IsActive = "", RID = "", Email = "", Mobile = "",
				RoleName = "";

		@Override
		protected void onPreExecute() {
			proggressDialog = new ProgressDialog(MainActivity.this);
			proggressDialog.setMessage("Login...");
			proggressDialog.setCanceledOnTouchOutside(false);
			proggressDialog.show();

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			List pairs = new ArrayList<>();

			pairs.add(OB.SetData("UserName", USERNAME));
			pairs.add(OB.SetData("Password", PASSWORD));

			Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", pairs.toString(),
					"storeA_Login");

			try {
				// A missing ECOUNT key or an empty array leaves IsActive as "". That fails both
				// checks below, so nothing more is sent. JSON errors are only logged.
				JSONObject object = new JSONObject(Result);
				if (object.has("ECOUNT")) {
					JSONArray OArray = object.getJSONArray("ECOUNT");

					if (OArray.length() > 0) {
						JSONObject jsonObject = OArray.getJSONObject(0);
						// Only the first record of ECOUNT is read; any further ones are ignored.
						UserName = (jsonObject.getString("Username"));
						Uid = (jsonObject.getString("Uid"));
						Uid = (jsonObject.getString("Uid"));
						IsActive = ((jsonObject.getString("IsActive")));
						RID = (jsonObject.getString("RID"));
						Email = (jsonObject.getString("Email"));
						Mobile = (jsonObject.getString("Mobile"));
						RoleName = (jsonObject.getString("RoleName"));
					}
				}
			} catch (JSONException e) {
				Log.e("Error", e.toString());
			}

			if (IsActive.toLowerCase().equals("true") || IsActive.toLowerCase().equals("1")) {
				try {
					List pairsP = new ArrayList<>();
					pairsP.add(OB.SetData("UID", Uid));
					String pResult = GetDataFromSVC.GetData(getApplicationContext(), "ED",
							pairsP.toString(), "storeA_GetUserPageOperation");
					// Permissions are stored only when the raw reply contains "PageName";
					// otherwise the saved permissions stay unchanged.
					if (pResult.contains("PageName")) {
						MySession.setPermission(getApplicationContext(), (pResult));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}


			if (IsActive.toLowerCase().equals("true") || IsActive.toLowerCase().equals("1")) {


				// Fall back to the MAC address when no usable IMEI is available
				String imei = GetDetails.getIMEI(getApplicationContext());
				if (imei.contains("00.00.00") || imei.equals("")) {
					imei = GetDetails.getMacAddress(getApplicationContext());
				}
				List pairs1 = new ArrayList<>();
				pairs1.add(OB.SetData("UID", Uid));
				// Registration sends the user id, the stored access token and the device id chosen
				// just above.
				pairs1.add(OB.SetData("Registration", MySession.getAccessToken(getApplicationContext())));
				pairs1.add(OB.SetData("IMEI", imei));


				String result1 = GetDataFromSVC.GetData(getApplicationContext(), "ED",
						pairs1.toString(), "storeA_UserReg");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			proggressDialog.dismiss();

			// The session is saved and the chat list opened only when IsActive is "true" in any case
			// or "1"; any other value leaves the login dialog up for another try.
			if (IsActive.toLowerCase().equals("true") || IsActive.toLowerCase().equals("1")) {

				// strC_URL is the fixed value from onCreate, saved as the session's company URL.
				MySession.setLogin(getApplicationContext(), UserName, strC_URL, Uid, RID, Email, Mobile,
						RoleName);

				loginDialog.dismiss();
				TempData.permissionSearch = Permission.check(getApplicationContext(), Permission.p_casesearch);
				Intent memmain = new Intent(getApplicationContext(), UserList_Chat.class);
				startActivity(memmain);
				finish();

			}

		}

		@Override
		protected void onCancelled() {
			try {
				// After a retry, loginAsynTask already points at the new task. An old task's late
				// onCancelled therefore leaves the shared proggressDialog, now shown by the new
				// task, alone.
				if (loginAsynTask == this && proggressDialog != null) {
					proggressDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onStop() {
		// cancel(true) also interrupts the worker thread. A cancelled task runs onCancelled
		// instead of onPostExecute, so it never opens the chat list.
		if (!loginAsynTask.isCancelled()) {
			loginAsynTask.cancel(true);
		}
		super.onStop();
	}

}
