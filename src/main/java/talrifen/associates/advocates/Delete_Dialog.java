/*
 * Confirms and performs a server-side delete of one item, then reports the result through
 * onSelectListener. The constructor stores the page name, file ID and item ID. Tapping Delete
 * starts DeleteAsynTask, which shows a progress dialog and sends those IDs with device and login
 * identifiers to the service off the main thread. Back on the main thread it calls onDone or
 * onCancel and dismisses. The Cancel button calls onCancel directly.
 */
package talrifen.associates.advocates;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.utils.GetDataFromSVC;
import com.utils.GetDetails;
import com.utils.MySession;
import com.utils.OB;
import com.utils.ToastMsg;

import java.util.ArrayList;
import java.util.List;

public class Delete_Dialog extends Dialog {
	public Activity mActivity;
	private onSelectListener onSelectListener;
	String sDeletePageName = "";
	String sFileID = "";
	String sDeleteItemID = "";
	LinearLayout layDelete, layCancel;

	public Delete_Dialog(Activity activity, String DeletePageName, String FileID,
			String sDeleteItemID, onSelectListener onselectlistener) {
		super(activity, R.style.MYDIALOG);
		this.mActivity = activity;
		this.sDeletePageName = DeletePageName;
		this.sFileID = FileID;
		this.sDeleteItemID = sDeleteItemID;
		this.onSelectListener = onselectlistener;
		getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		// Tapping outside or pressing back closes the dialog without calling either listener
		// method, so a caller cannot rely on onCancel for every close.
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_dialog);

		layDelete = (LinearLayout) findViewById(R.id.layDelete);
		layCancel = (LinearLayout) findViewById(R.id.layCancel);

		layDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new DeleteAsynTask().execute();
			}
		});

		layCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onSelectListener.onCancel();
				dismiss();
			}
		});

	}

	private class DeleteAsynTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog proggressDialog;
		String Result = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The spinner cannot be closed by an outside tap, so the user waits for the request to
			// finish.
			proggressDialog = new ProgressDialog(mActivity);
			proggressDialog.setMessage("Please Wait...");
			proggressDialog.setCanceledOnTouchOutside(false);
			proggressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... unused) {
			// The service gets this list's toString text, with entries in the order PageName,
			// FileId, Id, SystemId, UID.
			List params;
			params = new ArrayList<>();
			params.add(OB.SetData("PageName", sDeletePageName));
			params.add(OB.SetData("FileId", sFileID));
			params.add(OB.SetData("Id", sDeleteItemID));
			params.add(OB.SetData("SystemId", "Android_"+ GetDetails.getAndroidId(mActivity)));
			params.add(OB.SetData("UID", MySession.getLogin(mActivity, "Uid")));

			Result = GetDataFromSVC.GetData(mActivity, "ED", params.toString(),
					"storeA_DeleteFileData");
			Log.e("Delete", "+" + Result);
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			// The spinner is closed before either outcome is handled.
			if (proggressDialog != null && proggressDialog.isShowing()) {
				proggressDialog.dismiss();
			}

			// Success is any response that contains "success" in any case, so "Deleted
			// Successfully" counts. Any other text, including "", is failure: the listener gets
			// onCancel and an error toast is shown.
			if (Result.toLowerCase().contains("success")) {

				onSelectListener.onDone();
				dismiss();
			} else {
				onSelectListener.onCancel();
				dismiss();
				ToastMsg.mToastMsg(mActivity,"!Oops something went wrong please try again.", 1);
			}
		}
	}

	public interface onSelectListener {
		public void onDone();

		public void onCancel();
	}
}
