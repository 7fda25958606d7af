package talrifen.associates.advocates;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.utils.ConvertDate;
import com.utils.GetDataFromSVC;
import com.utils.GetDetails;
import com.utils.MySession;
import com.utils.OB;
import com.utils.ToastMsg;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Search extends AppCompatActivity implements View.OnClickListener {
	
	private int year, month;
	String sDateOfFiling, sDisposalDate;
	String FileID = "", UniqGuid = "";
	String s = "";
	CaseDetailsAsynTask caseDetailsAsynTask;
	
	/**
	 * Dialog to add or edit one petitioner or respondent PR number for the current file. The map
	 * is read only when editing.
	 */
	public class EditPRNumberDialog extends Dialog {
		public Activity c;
		boolean isPetitioner = false, isAdd = false;
		String mFileId = "", mUniqGuid = "", mId = "", mPRNumber = "", mType = "", mIsOppo = "";
		HashMap<String, String> map;
		CheckBox chkIsOppo;
		TextInputEditText edPRNumber;
		
		public EditPRNumberDialog(Activity c, boolean isAdd, boolean isPetitioner, HashMap<String, String> map) {
			super(c, R.style.MYDIALOG);
			this.c = c;
			this.map = map;
			this.isAdd = isAdd;
			this.isPetitioner = isPetitioner;
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.edit_prnumber_dialog);
			
			txtDTitle = findViewById(R.id.txtDTitle);
			edPRNumber = findViewById(R.id.edPRNumber);
			chkIsOppo = findViewById(R.id.chkIsOppo);
			laySave = findViewById(R.id.laySave);
			layCancel = findViewById(R.id.layCancel);
			
			if (isPetitioner) {
				if (isAdd) {
					txtDTitle.setText("Add Petitioner");
				} else {
					txtDTitle.setText("Edit Petitioner");
				}
			} else {
				if (isAdd) {
					txtDTitle.setText("Add Respondents");
				} else {
					txtDTitle.setText("Edit Respondents");
				}
			}
			
			layCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					EditPRNumberDialog.this.dismiss();
					
				}
			});
			
			laySave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					
					mPRNumber = edPRNumber.getText().toString();
					if (chkIsOppo.isChecked()) {
						mIsOppo = "1";
					} else {
						mIsOppo = "0";
					}
					
					// Only an exactly empty string is rejected. Whitespace is sent as is.
					if (mPRNumber.equals("")) {
						edPRNumber.setError("Please Enter PR Number");
						edPRNumber.requestFocus();
					} else {
						new SaveAsynTask().execute();
					}
					
				}
			});
			
			
			// The Type sent to the server is "p" for petitioners and "r" for respondents.
			if (isPetitioner) {
				mType = "p";
			} else {
				mType = "r";
			}
			// In add mode the record keys come from the activity's current FileID and UniqGuid,
			// and Id "0" is sent.
			if (isAdd) {
				mFileId = FileID;
				mUniqGuid = UniqGuid;
				mId = "0";
				mPRNumber = "";
				// This blank is always replaced by "0" or "1" when Save is pressed.
				mIsOppo = "";
			} else {
				mFileId = map.get("FileId");
				mUniqGuid = map.get("UniqGuid");
				mId = map.get("Id");
				mIsOppo = map.get("IsOppo");
				mPRNumber = map.get("PRNumber");
				edPRNumber.setText(mPRNumber);
				// In edit mode the map must hold "IsOppo". The server may send either "1" or
				// "true" in any case, and both tick the box.
				if (mIsOppo.equals("1") || mIsOppo.toLowerCase().equals("true")) {
					chkIsOppo.setChecked(true);
				} else {
					chkIsOppo.setChecked(false);
				}
			}
		}
		
		TextView txtDTitle;
		LinearLayout layCancel, laySave;
		
		/**
		 * Sends the PR number record to "storeA_PRNumber" and closes the dialog only when the
		 * reply reports success.
		 */
		private class SaveAsynTask extends AsyncTask<Void, Void, Void> {
			ProgressDialog proggressDialog;
			String Result = "";
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				proggressDialog = new ProgressDialog(Search.this);
				proggressDialog.setMessage("Please Wait...");
				proggressDialog.setCanceledOnTouchOutside(false);
				proggressDialog.show();
			}
			
			@Override
			protected Void doInBackground(Void... voids) {
				List para = new ArrayList<>();
				para.add(OB.SetData("Id", mId));
				para.add(OB.SetData("PRNumber", mPRNumber));
				para.add(OB.SetData("Type", mType));
				para.add(OB.SetData("FileId", mFileId));
				para.add(OB.SetData("UniqGuid", mUniqGuid));
				para.add(OB.SetData("IsOppo", mIsOppo));
				
				
				Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", para.toString(), "storeA_PRNumber");
				Log.e("SavePRNo Result", " " + Result);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void aVoid) {
				
				try {
					// Dismissing is wrapped because the window may already be gone by the time the
					// task finishes.
					if (proggressDialog != null && proggressDialog.isShowing()) {
						proggressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Success is detected only by the substring "success", ignoring case. On anything
				// else the dialog stays open and nothing is shown.
				if (Result.toLowerCase().contains("success")) {
					if (isAdd) {
						ToastMsg.mToastMsg(getApplicationContext(), "Successfully Add", 1);
					} else {
						ToastMsg.mToastMsg(getApplicationContext(), "Successfully edited", 1);
					}
					EditPRNumberDialog.this.dismiss();
				}
			}
		}
	}
	
	/**
	 * Full-screen dialog for editing a file's brief-for, number-for, filing, disposal and return
	 * dates. It cannot be dismissed by touching outside.
	 */
	public class EditFileMainDetailsDialog extends Dialog {
		public Activity c;
		TextInputEditText edBriefFor, edNumberFor, edDateOfFiling, edDisposalDate, edReturnDate;
		public static final String Key_BreifForId = "Id";
		public static final String Key_BreifForName = "BriefName";
		TextView txtDTitle;
		LinearLayout layCancel, laySave;
		String sBreifForID = "", sBreifForName = "", sNumberFor = "", sDateOfFiling = "", sDisposalDate = "", sReturnDate = "";
		ArrayList<HashMap<String, String>> BreifForArray = new ArrayList<>();
		
		public EditFileMainDetailsDialog(Activity a, String BreifForName, String NumberFor, String DateOfFiling,
										 String DisposalDate, String ReturnDate) {
			super(a, R.style.MYDIALOG);
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			this.setCanceledOnTouchOutside(false);
			c = a;
			sBreifForName = BreifForName;
			sNumberFor = NumberFor;
			sDateOfFiling = DateOfFiling;
			sDisposalDate = DisposalDate;
			sReturnDate = ReturnDate;
			
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.edit_main_file_dialog);
			
			txtDTitle = findViewById(R.id.txtDTitle);
			edBriefFor = findViewById(R.id.edBriefFor);
			edNumberFor = findViewById(R.id.edNumberFor);
			edDateOfFiling = findViewById(R.id.edDateOfFiling);
			edDisposalDate = findViewById(R.id.edDisposalDate);
			edReturnDate = findViewById(R.id.edReturnDate);
			
			laySave = findViewById(R.id.laySave);
			layCancel = findViewById(R.id.layCancel);
			
			edBriefFor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DynamicListDialog listDialog = new DynamicListDialog(Search.this, "BriefFor",
							BreifForArray, Key_BreifForName, "", new DynamicListDialog.onSelectListener() {
						@Override
						public void onSelect(HashMap<String, String> map) {
							// Picking from the list sets the ID and the name together, so the pair
							// always matches.
							sBreifForID = map.get(Key_BreifForId);
							sBreifForName = map.get(Key_BreifForName);
							edBriefFor.setText(sBreifForName);
						}
						
						@Override
						public void onCancel() {
						
						}
					});
					listDialog.show();
				}
			});
			
			
			edDateOfFiling.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					myDatePicker(edDateOfFiling);
				}
			});
			edDisposalDate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					myDatePicker(edDisposalDate);
				}
			});
			edReturnDate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					myDatePicker(edReturnDate);
				}
			});
			layCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					EditFileMainDetailsDialog.this.dismiss();
					
				}
			});
			
			laySave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					sNumberFor = edNumberFor.getText().toString();
					sDateOfFiling = edDateOfFiling.getText().toString();
					sDisposalDate = edDisposalDate.getText().toString();
					sReturnDate = edReturnDate.getText().toString();
					// The checks run in field order, and only the first missing field is reported.
					if (sBreifForID.equals("")) {
						ToastMsg.mToastMsg(getApplicationContext(), "Please Select BreifFor.", 1);
					} else if (sNumberFor.equals("")) {
						ToastMsg.mToastMsg(getApplicationContext(), "Please Enter NumberFor.", 1);
					} else if (sDateOfFiling.equals("")) {
						ToastMsg.mToastMsg(getApplicationContext(), "Please Select Date Of Filing.", 1);
					} else {
						// Each date is converted only after its own emptiness check, and all
						// fields are re-read from the inputs on every click. A rejected attempt
						// therefore never leaves a value converted twice.
						sDateOfFiling = ConvertDate.ddTOyy2(sDateOfFiling);
						if (sDisposalDate.equals("")) {
							ToastMsg.mToastMsg(getApplicationContext(), "Please Select Disposal Date.", 1);
						} else {
							sDisposalDate = ConvertDate.ddTOyy2(sDisposalDate);
							if (sReturnDate.equals("")) {
								ToastMsg.mToastMsg(getApplicationContext(), "Please Select Return Date.", 1);
							} else {
								sReturnDate = ConvertDate.ddTOyy2(sReturnDate);
								new SaveAsynTask().execute();
							}
						}
					}
				}
			});
			
			
			edNumberFor.setText(sNumberFor);
			// Values arrive in the storage format and are shown in display form. Save converts
			// them back with ddTOyy2.
			edDateOfFiling.setText(ConvertDate.yyTOdd2(sDateOfFiling));
			edDisposalDate.setText(ConvertDate.yyTOdd2(sDisposalDate));
			edReturnDate.setText(ConvertDate.yyTOdd2(sReturnDate));
			
			// The brief-for list is fetched on every open, and its result fills in the ID for the
			// name passed in.
			new BreifForDataAsynTask().execute();
		}
		
		/**
		 * The picker opens on the platform's default date, not on the field's current value. It
		 * writes to the field only when Ok is pressed.
		 */
		public void myDatePicker(final EditText ed) {
			AlertDialog.Builder alert = new AlertDialog.Builder(Search.this);
			final DatePicker datePicker = new DatePicker(Search.this);
			alert.setTitle("Set Date");
			alert.setView(datePicker);
			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					int year = datePicker.getYear();
					int month = datePicker.getMonth();
					int day = datePicker.getDayOfMonth();
					// DatePicker months are zero-based, so one is added. For example, day 5 with
					// month index 2 gives "5-3-" followed by the year, before sameDMY reformats
					// it.
					String setDate = day + "-" + (month + 1) + "-" + year;
					ed.setText(ConvertDate.sameDMY(setDate));
				}
			});
			alert.show();
		}
		
		
		private class BreifForDataAsynTask extends AsyncTask<Void, Void, Void> {
			ProgressDialog proggressDialog;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				proggressDialog = new ProgressDialog(Search.this);
				proggressDialog.setMessage("Please Wait...");
				proggressDialog.setCanceledOnTouchOutside(false);
				proggressDialog.show();
				// Reset before the fetch so that if the request throws, the array stays empty and
				// the matching loop runs zero times.
				BreifForArray = new ArrayList<HashMap<String, String>>();
			}
			
			@Override
			protected Void doInBackground(Void... voids) {
				try {
					List list = new ArrayList<>();
					String sData = GetDataFromSVC.GetData(getApplicationContext(), "ED", "",
							"storeA_GetBriefFor");
					Log.e("BreifFor Result", " " + sData);
					BreifForArray = GetJsonData.getData(sData, "ECOUNT");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The constructor receives only the brief name, so the ID is found by exact name
				// match in the fetched list. With no match, sBreifForID stays "" and Save is
				// refused with "Please Select BreifFor." until the user picks from the list.
				for (int i = 0; i < BreifForArray.size(); i++) {
					if (sBreifForName.equals(BreifForArray.get(i).get(Key_BreifForName))) {
						sBreifForID = BreifForArray.get(i).get(Key_BreifForId);
						sBreifForName = BreifForArray.get(i).get(Key_BreifForName);
						break;
					}
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void aVoid) {
				try {
					// Dismissing is wrapped because the window may already be gone by the time the
					// task finishes.
					if (proggressDialog != null && proggressDialog.isShowing()) {
						proggressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				edBriefFor.setText(sBreifForName);
			}
		}
		
		/**
		 * Sends the edited main file details to "storeA_UpdateFileDetails" and refreshes the case
		 * details after success.
		 */
		private class SaveAsynTask extends AsyncTask<Void, Void, Void> {
			ProgressDialog proggressDialog;
			String Result = "";
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				proggressDialog = new ProgressDialog(Search.this);
				proggressDialog.setMessage("Please Wait...");
				proggressDialog.setCanceledOnTouchOutside(false);
				proggressDialog.show();
			}
			
			@Override
			protected Void doInBackground(Void... voids) {
				List para = new ArrayList<>();
				para.add(OB.SetData("Id ", FileID));
				para.add(OB.SetData("Type", "mainfiledetails"));
				para.add(OB.SetData("SystemId", "Android_" + GetDetails.getAndroidId(getApplicationContext())));
				para.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), "Uid")));
				para.add(OB.SetData("BriefForId", sBreifForID));
				para.add(OB.SetData("BriefFor", sBreifForName));
				para.add(OB.SetData("NumberFor", sNumberFor));
				para.add(OB.SetData("Date", sDateOfFiling));
				para.add(OB.SetData("DisposalDate", sDisposalDate));
				para.add(OB.SetData("PReturnDate", sReturnDate));
				
				Log.e("MainDetails Para", " " + para.toString());
				Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", para.toString(),
						"storeA_UpdateFileDetails");
				Log.e("MainDetails Result", " " + Result);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void aVoid) {
				try {
					// Dismissing is wrapped because the window may already be gone by the time the
					// task finishes.
					if (proggressDialog != null && proggressDialog.isShowing()) {
						proggressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// A save counts as done if the reply contains "success" or "fileno", ignoring
				// case. Any other reply leaves the dialog open with no message.
				if (Result.toLowerCase().contains("success") || Result.toLowerCase().contains("fileno")) {
					ToastMsg.mToastMsg(getApplicationContext(), "Successfully edited", 1);
					EditFileMainDetailsDialog.this.dismiss();
					// A finished AsyncTask cannot be executed again, so a fresh instance replaces
					// the old one to reload the case details. caseDetailsAsynTask must already be
					// assigned before any save here succeeds.
					if (!caseDetailsAsynTask.isCancelled()) {
						caseDetailsAsynTask.cancel(true);
					}
					caseDetailsAsynTask = new CaseDetailsAsynTask();
					caseDetailsAsynTask.execute();
				}
			}
		}
	}
	
	
}
