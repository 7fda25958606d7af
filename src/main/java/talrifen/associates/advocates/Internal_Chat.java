/*
 * Runs a chat screen with the user held in TempData.selectedMap, or a group chat when that user's
 * UID is "0". It loads history in pages and fetches newer rows when a broadcast arrives, both
 * through the same remote procedure via GetDataFromSVC. It sends typed text or an uploaded file's
 * server path, searches the loaded messages, and downloads or opens attachments. Every AsyncTask
 * reads or rebuilds the shared ChatList_array, and each call* method cancels the previous task of
 * its kind before running a new one, because an AsyncTask instance can execute only once. The
 * flags isLoading and isSending stop page loads and sends from overlapping, and an upload ends by
 * calling callSend with sAttachment set.
 */
package talrifen.associates.advocates;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kbeanie.multipicker.api.FilePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.FilePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenFile;
import com.utils.ConvertDate;
import com.utils.GetDataFromSVC;
import com.utils.MyHttpEntity;
import com.utils.MySession;
import com.utils.OB;
import com.utils.ToastMsg;
import com.utils.URLString;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Key_ constants serve both as JSON field names read from each server row and as the HashMap
 * keys those rows are stored under, so renaming one changes the parsing and every reader of
 * ChatList_array at once.
 */
public class Internal_Chat extends AppCompatActivity {
	public static final String Key_ChId = "ChId";
	public static final String Key_RID = "RID";
	public static final String Key_SID = "SID";
	public static final String Key_Message = "Message";
	public static final String Key_PostDate = "PostDate";
	public static final String Key_LastTime = "LastTime";
	public static final String Key_ReceiverUserName = "ReceiverUserName";
	public static final String Key_SenderUserName = "SenderUserName";
	public static final String Key_Attachment = "Attachment";
	
	/**
	 * These fields are given instances in onCreate before any task runs, so the isCancelled checks
	 * in the call* methods and onDestroy always have an object to test.
	 */
	GetDataAsyncTask getDataAsyncTask;
	SendAsyncTask sendAsyncTask;
	NewDataAsyncTask newDataAsyncTask;
	UploadAsyncTask uploadAsyncTask;
	SearchAsyncTask searchAsyncTask;
	
	TextView txtTitle;
	/**
	 * Public and static, so it can be read without an instance; it is set true only in onStart and
	 * cleared in onPause, onStop and onDestroy.
	 */
	public static boolean isActive;
	ImageView imgSend, imgAttach;
	ListView listView;
	EditText edMsg;

	String s = "";
	
	/**
	 * Copied from the selected map in onCreate.
	 */
	public static String RUID = "";

	/**
	 * strMsg keeps the text being sent so a failed send can put it back into edMsg; sAttachment is
	 * empty for plain text and holds the server path returned by an upload.
	 */
	String strMsg = "", sAttachment = "";
	
	User_Chat_List_Adapter user_chat_list_adapter;
	ArrayList<HashMap<String, String>> ChatList_array = new ArrayList<>();
	/**
	 * isLoading lasts from a page load's onPreExecute until one second after its onPostExecute;
	 * lastItemLoad is the list size at which the last top-of-list load was started or finished, so
	 * scrolling to the top loads again only after the size changes.
	 */
	boolean isLoading = false, isSending = false;
	int lastItemLoad = 0;

	@Override
	public void onStart() {
		super.onStart();
		isActive = true;

		MenuData.GetMenu(this);

		try {
			// Paired with the unregister in onStop, so DownloadManager completions are handled
			// only while the screen is started; a failed registration is only logged.
			registerReceiver(receiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	ProgressBar progress;
	ImageView imgUp, imgDown;
	EditText edSearch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.internal_chat);

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		imgAttach = (ImageView) findViewById(R.id.imgAttach);
		listView = (ListView) findViewById(R.id.listView);
		edMsg = (EditText) findViewById(R.id.edMsg);
		imgSend = (ImageView) findViewById(R.id.imgSend);
		
		imgUp = (ImageView) findViewById(R.id.imgUp);
		imgDown = (ImageView) findViewById(R.id.imgDown);
		progress = (ProgressBar) findViewById(R.id.progress);
		edSearch = (EditText) findViewById(R.id.edSearch);
		
		progress.setVisibility(View.GONE);
		imgUp.setVisibility(View.GONE);
		imgDown.setVisibility(View.GONE);

		TempData.Activity_Array.add(this);
		// Concatenating with "" turns a missing value into the text "null", which is why both
		// empty and "null" are rejected; a value that passes becomes the search run after the
		// first page loads.
		String s = TempData.selectedMap.get("Message") + "";
		if(!s.equals("") && !s.toLowerCase().equals("null")){
			sSearch = s;
		}
		Log.e("sSearch", "-" + sSearch);
		
		
		RUID = TempData.selectedMap.get("UID");
		
		imgSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While a send is in flight further taps only show a toast; the text is copied
				// into strMsg before the field is cleared, and sAttachment is reset so a typed
				// message never carries an earlier file path.
				if (!isSending) {
					if (!edMsg.getText().toString().equals("")) {
						isSending = true;
						strMsg = edMsg.getText().toString();
						hideKeyboard(Internal_Chat.this);
						edMsg.setText("");
						sAttachment = "";
						callSend();
					} else {
						edMsg.setError("Please Enter Your Message");
						edMsg.requestFocus();
					}
				} else {
					ToastMsg.mToastMsg(getApplicationContext(), "Msg Sending Please wait...", 1);
				}
			}
		});

		// Walks the matches from last to first: it finds the entry equal to selectedPoss, then
		// takes the next one in that walk, which is the previous match in the list. With matches
		// [3, 8, 15] and selectedPoss 8, the walk reaches 8 at i = 1 and selects 3. If the first
		// match is already selected, or selectedPoss is not a match, nothing moves. The int to
		// Integer comparison unboxes, so it compares values.
		imgUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isFinding) {
					hideKeyboard();
					isFinding = true;
					boolean isSelect = false;
					for (int i = Poss_array.size() - 1; i >= 0; i--) {
						if (!isSelect) {
							if (selectedPoss == Poss_array.get(i)) {
								isSelect = true;
							}
						} else {
							selectedPoss = Poss_array.get(i);
							listView.setSelection(selectedPoss);
							user_chat_list_adapter.anim(selectedPoss);
							break;
						}
					}
					isFinding = false;
				}
			}

		});
		// Mirrors the up arrow in list order: with matches [3, 8, 15] and selectedPoss 8 it
		// selects 15, and at 15 it stays put.
		imgDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isFinding) {
					hideKeyboard();
					
					isFinding = true;
					
					boolean isSelect = false;
					for (int i = 0; i < Poss_array.size(); i++) {
						if (!isSelect) {
							if (selectedPoss == Poss_array.get(i)) {
								isSelect = true;
							}
						} else {
							selectedPoss = Poss_array.get(i);
							listView.setSelection(selectedPoss);
							user_chat_list_adapter.anim(selectedPoss);
							break;
						}
					}
					isFinding = false;
				}
			}
		});
		edSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each keystroke that leaves text starts a new search, cancelling the one before.
				// Clearing the field only scrolls to the last message; it leaves Poss_array and
				// the arrows as they were.
				sSearch = edSearch.getText().toString();
				if (sSearch.equals("")) {
					if (ChatList_array.size() > 0) {
						listView.setSelection(ChatList_array.size() - 1);
					}
				} else {
					callSearch();
				}
			}
		});

		imgAttach.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The chosen file comes back through onActivityResult, then filePicker.submit,
				// then onFilesChosen.
				filePicker.pickFile();
			}
		});

		// The tasks are built but not executed here, so the cancel checks have instances; only
		// callGetData below starts work.
		uploadAsyncTask = new UploadAsyncTask(this);

		getDataAsyncTask = new GetDataAsyncTask();
		sendAsyncTask = new SendAsyncTask();
		newDataAsyncTask = new NewDataAsyncTask();
		searchAsyncTask = new SearchAsyncTask();


		filePicker = new FilePicker(this);
		filePicker.setFilePickerCallback(new FilePickerCallback() {
			@Override
			public void onFilesChosen(List<ChosenFile> list) {
				// Only the first chosen file's original path is passed to getFile.
				Log.e("Picker", "-" + list.get(0).getOriginalPath());
				getFile(list.get(0).getOriginalPath());
			}

			@Override
			public void onError(String s) {

			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// With nothing loaded yet, scrolling never starts a load, so the load from
				// onCreate is the only one until rows arrive.
				if (ChatList_array.size() == 0) {
					return;
				}
				// Load older messages when the list is scrolled to the top
				if (!isLoading) {
					// Example: once 40 rows are shown and the page that brought them held fewer
					// than 1001 rows, lastItemLoad is already 40, so reaching the top does nothing
					// until a send or new messages change the size.
					if (lastItemLoad != ChatList_array.size()) {
						if (firstVisibleItem == 0) {
							lastItemLoad = ChatList_array.size();
							callGetData();
						}
					}
				}
			}
		});

		// First page load; its onPostExecute scrolls to the end because StartNo is 1.
		callGetData();
	}

	FilePicker filePicker;

	/**
	 * Checks that the file exists and is at most 10 whole megabytes, records its path and
	 * extension, then starts the upload. SelectedFile is the path the upload task sends.
	 */
	public void getFile(String sPath) {
		try {
			File f = new File(sPath);
			if (f.exists()) {
				Log.e("sPath", "-" + sPath);
				// Integer division truncates, so 11,010,048 bytes gives 10 and passes, while
				// 11,534,336 bytes gives 11 and is refused.
				long fileSizeInMB = f.length() / 1024 / 1024;
				long maxFileSize = 10;
				if (fileSizeInMB <= maxFileSize) {
					sFileEncoded = sPath;
					SelectedFile = sPath;
					// A path with no dot has no extension, so sFileExtension is left empty.
					int pos = sFileEncoded.lastIndexOf(".");
					sFileExtension = pos >= 0 ? sFileEncoded.substring(pos) : "";
					Log.e("sFileExtension", "-" + sFileExtension);
					sFileEncoded = EncodeImage.encodeFile(sFileEncoded);
					callUpload();
				} else {
					ToastMsg.mToastMsg(getApplicationContext(), "File Size too large, only allow Maximum 4 MB.", 1);
				}
			} else {
				ToastMsg.mToastMsg(getApplicationContext(), "File not available.", 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	String sFileEncoded = "", sFilePath = "", sFileExtension = "";

	/**
	 * Used by the search arrows; it does nothing when no view has focus.
	 */
	private void hideKeyboard() {
		try {
			View view = this.getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * There is no null check on the focused view here; with nothing focused, the
	 * NullPointerException is swallowed by the empty catch and the keyboard stays as it is.
	 */
	public static void hideKeyboard(Activity activity) {
		try {
			View view = activity.getCurrentFocus();
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}

	private static void showKeyboard(Activity activity) {
		try {
			View view = activity.getCurrentFocus();
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("AcResult", "-1");
		// Only a successful file pick is forwarded; filePicker.submit then reports the result
		// through onFilesChosen.
		if (requestCode == Picker.PICK_FILE && resultCode == Activity.RESULT_OK) {
			Log.e("AcResult", "-2");
			filePicker.submit(data);
		}
	}

	/**
	 * A task that has already finished is not cancelled, so cancel(true) on it has no effect; a
	 * new task replaces it because a finished AsyncTask cannot run again.
	 */
	public void callUpload() {
		if (!uploadAsyncTask.isCancelled()) {
			uploadAsyncTask.cancel(true);
		}
		uploadAsyncTask = new UploadAsyncTask(this);
		uploadAsyncTask.execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isActive = false;
		// Cancelling stops pending results from reaching onPostExecute, because AsyncTask calls
		// onCancelled instead, so no task updates views after the activity is destroyed.
		if (!getDataAsyncTask.isCancelled()) {
			getDataAsyncTask.cancel(true);
		}
		if (!sendAsyncTask.isCancelled()) {
			sendAsyncTask.cancel(true);
		}
		if (!newDataAsyncTask.isCancelled()) {
			newDataAsyncTask.cancel(true);
		}
		if (!uploadAsyncTask.isCancelled()) {
			uploadAsyncTask.cancel(true);
		}
		if (!searchAsyncTask.isCancelled()) {
			searchAsyncTask.cancel(true);
		}
	}

	/**
	 * Loads a page of older messages and puts it before the rows already shown.
	 */
	private class GetDataAsyncTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog proggressDialog;
		String Result = "";
		int StartNo = 0;
		boolean isChange = false;
		String ChId = "";
		/**
		 * Page size: with an empty list StartNo is 1 and EndNo is 1001.
		 */
		int noOfRecords = 1000;
		int lastSelected = 0;
		ArrayList<HashMap<String, String>> Page_array = new ArrayList<>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			if (ChatList_array == null) {
				ChatList_array = new ArrayList<HashMap<String, String>>();
			}

			// The first load blocks the screen with a dialog, while later loads show only the
			// inline progress bar.
			if (ChatList_array.size() == 0) {
				proggressDialog = new ProgressDialog(Internal_Chat.this);
				proggressDialog.setMessage("Please Wait...");
				proggressDialog.setCanceledOnTouchOutside(false);
				proggressDialog.show();
				progress.setVisibility(View.GONE);
			} else {
				progress.setVisibility(View.VISIBLE);
			}

			// One-based position just past the rows held: with 40 rows, StartNo is 41.
			StartNo = ChatList_array.size() + 1;

			if (ChatList_array.size() > 0) {
				// The ChId of the last row in the list goes with the request; it stays empty when
				// the list is empty.
				ChId = ChatList_array.get(ChatList_array.size() - 1).get(Key_ChId);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			int EndNo = StartNo + noOfRecords;
			ArrayList<HashMap<String, String>> TempChatList_array = new ArrayList<>();

			List r_nameValuePairs = new ArrayList<>();
			r_nameValuePairs.add(OB.SetData("StartNo", StartNo + ""));
			r_nameValuePairs.add(OB.SetData("EndNo", EndNo + ""));
			r_nameValuePairs.add(OB.SetData("Uid", TempData.selectedMap.get("UID")));
			r_nameValuePairs.add(OB.SetData("SUID", MySession.getLogin(getApplicationContext(), "Uid")));
			r_nameValuePairs.add(OB.SetData("ChId", ChId));
			// The same procedure serves NewDataAsyncTask, which sends "true" here instead.
			r_nameValuePairs.add(OB.SetData("IsNew", "false"));

			Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", r_nameValuePairs.toString(),
					"storeA_GetInternalChatMessage");

			Log.e("Internal Chat Result", " " + Result);
			try {
				// The reply must be a JSON object whose "ECOUNT" array holds the rows. Without
				// that key, isChange stays false. A JSONException part-way through keeps the rows
				// parsed so far, because Page_array is assigned after the catch.
				JSONObject C_obj = new JSONObject(Result);
				if (C_obj.has("ECOUNT")) {
					JSONArray C_jarr = C_obj.getJSONArray("ECOUNT");
					for (int i = 0; i < C_jarr.length(); i++) {
						JSONObject c1 = C_jarr.getJSONObject(i);

						HashMap<String, String> map = new HashMap<>();

						map.put(Key_RID, c1.getString(Key_RID));
						map.put(Key_ChId, c1.getString(Key_ChId));
						map.put(Key_SID, c1.getString(Key_SID));
						map.put(Key_Message, c1.getString(Key_Message));
						map.put(Key_Attachment, c1.getString(Key_Attachment));
						map.put(Key_PostDate, c1.getString(Key_PostDate));
						// LastTime is optional and defaults to an empty string; every other field
						// is required, and one missing field throws and ends parsing of the
						// remaining rows.
						try {
							map.put(Key_LastTime, c1.getString(Key_LastTime));
						} catch (JSONException e1) {
							map.put(Key_LastTime, "");
						}
						map.put(Key_ReceiverUserName, c1.getString(Key_ReceiverUserName));
						map.put(Key_SenderUserName, c1.getString(Key_SenderUserName));

						TempChatList_array.add(map);
						isChange = true;
					}
				}
			} catch (JSONException e) {
				Log.e("Error", e.toString());
			}

			Page_array = TempChatList_array;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (isChange) {

				// After prepending, the previously first row sits at index Page_array.size(): with
				// 40 shown and a page of 25, it moves to index 25, so selecting it keeps the
				// reader's place.
				lastSelected = Page_array.size();
				ArrayList<HashMap<String, String>> shownRows = ChatList_array;

				// Older messages go before the ones already loaded
				ChatList_array = new ArrayList<>();
				// The page is copied last-to-first, so the last row the server returned is shown
				// first.
				for (int i = Page_array.size() - 1; i >= 0; i--) {
					ChatList_array.add(Page_array.get(i));
				}

				for (int j = 0; j < shownRows.size(); j++) {
					ChatList_array.add(shownRows.get(j));
				}
				// Only a page of exactly 1001 rows leaves lastItemLoad at the size set when
				// scrolling, so the next arrival at the top can load again. Any shorter page
				// records the new size and stops further top-of-list loads.
				if (Page_array.size() - 1 != noOfRecords) {
					lastItemLoad = ChatList_array.size();
				}
			} else {
				// An empty page also records the size, so reaching the top does not repeat an
				// empty request.
				lastItemLoad = ChatList_array.size();
			}

			try {
				progress.setVisibility(View.GONE);
				if (proggressDialog != null && proggressDialog.isShowing()) {
					proggressDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (isChange) {
				// ChatList_array now refers to a new list object, so a new adapter is built around
				// it instead of notifying the old one.
				user_chat_list_adapter = new User_Chat_List_Adapter(Internal_Chat.this, ChatList_array,
						MySession.getLogin(getApplicationContext(), "Uid"));
				user_chat_list_adapter.notifyDataSetChanged();
				listView.setAdapter(user_chat_list_adapter);
				// On the first load the list jumps to the newest message; later loads keep the row
				// the reader was on.
				if (StartNo <= 1) {
					listView.setSelection(ChatList_array.size());
				} else {
					listView.setSelection(lastSelected);
				}
			}

			try {
				// isLoading stays true for one more second, so scrolling caused by the new adapter
				// and selection cannot start another load. Prepending rows shifts every index, so
				// an active search is run again to rebuild Poss_array for the new list, once here
				// and again after two seconds.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isLoading = false;
						if(!sSearch.equals("")){
							callSearch();
							Log.e("sSearch", "2-" + sSearch);
						}
					}
				}, 1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if(!sSearch.equals("")){
							callSearch();
							Log.e("sSearch", "2-" + sSearch);
						}
					}
				}, 2000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends strMsg, with sAttachment when set, as a new message from the logged-in user to the
	 * selected UID, and appends the rows the server returns.
	 */
	private class SendAsyncTask extends AsyncTask<Void, Void, Void> {

		String Result = "";
		boolean isAdd = false;
		ArrayList<HashMap<String, String>> Added_array = new ArrayList<>();

		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressWarnings({ "unchecked" })
		@Override
		protected Void doInBackground(Void... arg0) {

			List a_nameValuePairs = new ArrayList<>();
			a_nameValuePairs.add(OB.SetData("ChId", "0"));
			a_nameValuePairs.add(OB.SetData("RID", TempData.selectedMap.get("UID")));
			a_nameValuePairs.add(OB.SetData("SID", MySession.getLogin(getApplicationContext(), "Uid")));
			a_nameValuePairs.add(OB.SetData("Message", strMsg));
			// The post date comes from the device clock, formatted by ConvertDate.
			a_nameValuePairs.add(OB.SetData("PostDate", ConvertDate.getDateToYMD(new Date())));
			a_nameValuePairs.add(OB.SetData("IsActive", "true"));
			a_nameValuePairs.add(OB.SetData("IsRead", "false"));
			a_nameValuePairs.add(OB.SetData("Result", "1"));
			a_nameValuePairs.add(OB.SetData("Attachment", sAttachment));
			// selectedMap must hold a UID here, since a null would throw on the background thread;
			// "0" marks the message as a group message.
			if (TempData.selectedMap.get("UID").equals("0")) {
				a_nameValuePairs.add(OB.SetData("IsGroup", "true"));
			} else {
				a_nameValuePairs.add(OB.SetData("IsGroup", "false"));
			}
			
			Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", a_nameValuePairs.toString(),
					"storeA_SendInternalChatMessage");

			Log.e("Chat Add Result", " " + Result);
			try {
				JSONObject C_obj = new JSONObject(Result);
				if (C_obj.has("ECOUNT")) {
					JSONArray C_jarr = C_obj.getJSONArray("ECOUNT");
					for (int i = 0; i < C_jarr.length(); i++) {
						JSONObject c1 = C_jarr.getJSONObject(i);

						HashMap<String, String> map = new HashMap<>();

						map.put(Key_RID, c1.getString(Key_RID));
						map.put(Key_ChId, c1.getString(Key_ChId));
						map.put(Key_SID, c1.getString(Key_SID));
						map.put(Key_Message, c1.getString(Key_Message));
						map.put(Key_Attachment, c1.getString(Key_Attachment));
						map.put(Key_PostDate, c1.getString(Key_PostDate));
						try {
							map.put(Key_LastTime, c1.getString(Key_LastTime));
						} catch (JSONException e1) {
							map.put(Key_LastTime, "");
						}
						map.put(Key_ReceiverUserName, c1.getString(Key_ReceiverUserName));
						map.put(Key_SenderUserName, c1.getString(Key_SenderUserName));

						// Returned rows are appended, on the main thread, to the list the current
						// adapter already holds, so notifying it is enough.
						Added_array.add(map);
						isAdd = true;
					}
				}
			} catch (JSONException e) {
				Log.e("Error", e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (isAdd) {
				// Runs on the main thread, so the adapter's list grows only where the ListView
				// reads it.
				ChatList_array.addAll(Added_array);
				try {
					if (user_chat_list_adapter != null) {
						user_chat_list_adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// isSending stays true until the delayed scroll to the last row, so another send
				// is blocked for half a second after success. A failure restores the text and
				// clears the flag at once.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.setSelection(ChatList_array.size() - 1);
						isSending = false;
					}
				}, 500);
				edMsg.setText("");
			} else {

				edMsg.setText(strMsg);
				ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", 1);
				isSending = false;
			}
		}
	}

	/**
	 * Fetches up to 10 rows newer than the last one shown, is started by the message broadcast,
	 * and appends them after the rows already shown. It neither checks nor sets isLoading.
	 */
	private class NewDataAsyncTask extends AsyncTask<Void, Void, Void> {

		String Result = "";
		int StartNo = 0;
		boolean isChange = false;
		String ChId = "";
		int noOfRecords = 10;
		int lastSelected = 0;
		ArrayList<HashMap<String, String>> Page_array = new ArrayList<>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (ChatList_array == null) {
				ChatList_array = new ArrayList<HashMap<String, String>>();
			}
			// With 40 rows shown, StartNo is 41 and EndNo is 51.
			StartNo = ChatList_array.size() + 1;

			if (ChatList_array.size() > 0) {
				ChId = ChatList_array.get(ChatList_array.size() - 1).get(Key_ChId);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			int EndNo = StartNo + noOfRecords;
			ArrayList<HashMap<String, String>> TempChatList_array = new ArrayList<>();

			List r_nameValuePairs = new ArrayList<>();
			r_nameValuePairs.add(OB.SetData("StartNo", StartNo + ""));
			r_nameValuePairs.add(OB.SetData("EndNo", EndNo + ""));
			r_nameValuePairs.add(OB.SetData("Uid", TempData.selectedMap.get("UID")));
			r_nameValuePairs.add(OB.SetData("SUID", MySession.getLogin(getApplicationContext(), "Uid")));
			r_nameValuePairs.add(OB.SetData("ChId", ChId));
			r_nameValuePairs.add(OB.SetData("IsNew", "true"));

			Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", r_nameValuePairs.toString(),
					"storeA_GetInternalChatMessage");

			Log.e("Internal Chat Result", " " + Result);
			try {
				JSONObject C_obj = new JSONObject(Result);
				if (C_obj.has("ECOUNT")) {
					JSONArray C_jarr = C_obj.getJSONArray("ECOUNT");
					for (int i = 0; i < C_jarr.length(); i++) {
						JSONObject c1 = C_jarr.getJSONObject(i);

						HashMap<String, String> map = new HashMap<>();

						map.put(Key_RID, c1.getString(Key_RID));
						map.put(Key_ChId, c1.getString(Key_ChId));
						map.put(Key_SID, c1.getString(Key_SID));
						map.put(Key_Message, c1.getString(Key_Message));
						map.put(Key_Attachment, c1.getString(Key_Attachment));
						map.put(Key_PostDate, c1.getString(Key_PostDate));
						try {
							map.put(Key_LastTime, c1.getString(Key_LastTime));
						} catch (JSONException e1) {
							map.put(Key_LastTime, "");
						}
						map.put(Key_ReceiverUserName, c1.getString(Key_ReceiverUserName));
						map.put(Key_SenderUserName, c1.getString(Key_SenderUserName));

						TempChatList_array.add(map);
						isChange = true;
					}
				}
			} catch (JSONException e) {
				Log.e("Error", e.toString());
			}

			Page_array = TempChatList_array;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (isChange) {
				lastSelected = Page_array.size();

				ArrayList<HashMap<String, String>> shownRows = ChatList_array;

				// New messages go after the ones already loaded
				ChatList_array = new ArrayList<>();
				for (int j = 0; j < shownRows.size(); j++) {
					ChatList_array.add(shownRows.get(j));
				}

				// Reversed like a history page, so the last row returned is the first of the new
				// rows shown.
				for (int i = Page_array.size() - 1; i >= 0; i--) {
					ChatList_array.add(Page_array.get(i));
				}
			}
			if (isChange) {
				user_chat_list_adapter = new User_Chat_List_Adapter(Internal_Chat.this, ChatList_array,
						MySession.getLogin(getApplicationContext(), "Uid"));
				user_chat_list_adapter.notifyDataSetChanged();
				listView.setAdapter(user_chat_list_adapter);
				// Scrolls to the end so the new messages are in view.
				listView.setSelection(ChatList_array.size());
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back navigation happens only when MenuData.isBack() returns true.
		if (MenuData.isBack()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only while the screen is resumed, so message broadcasts that arrive while it
		// is paused do not trigger a fetch.
		registerReceiver(broadcastReceiver, new IntentFilter("com.discussboard.msg"));
	}

	@Override
	public void onPause() {
		super.onPause();
		isActive = false;
		unregisterReceiver(broadcastReceiver);
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				callNew();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Skipped while a page load is running, so the scroll listener and the initial call cannot
	 * start two loads at once.
	 */
	public void callGetData() {
		if (!isLoading) {
			if (!getDataAsyncTask.isCancelled()) {
				getDataAsyncTask.cancel(true);
			}
			getDataAsyncTask = new GetDataAsyncTask();
			getDataAsyncTask.execute();
		}
	}

	public void callNew() {
		if (!newDataAsyncTask.isCancelled()) {
			newDataAsyncTask.cancel(true);
		}
		newDataAsyncTask = new NewDataAsyncTask();
		newDataAsyncTask.execute();
	}

	public void callSend() {
		if (!sendAsyncTask.isCancelled()) {
			sendAsyncTask.cancel(true);
		}
		sendAsyncTask = new SendAsyncTask();
		sendAsyncTask.execute();
	}

	String SelectedFile = "";

	/**
	 * Posts SelectedFile as the multipart part "file" to UploadFile.ashx on the company host
	 * stored in the session, and reports progress to a dialog. A 200 response body is returned as
	 * the file's server path; every other outcome returns null.
	 */
	private class UploadAsyncTask extends AsyncTask<Void, Integer, String> {

		private Exception exception;
		private ProgressDialog progressDialog;
		private Context context;
		/**
		 * The connection manager is shut down in doInBackground's finally block, so each client
		 * serves one upload and each upload needs a new task.
		 */
		HttpClient httpClient = new DefaultHttpClient();

		private UploadAsyncTask(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				String CompanyUrl = "" + MySession.getLogin(getApplicationContext(), "CompanyUrl");
				// An empty value, or one that became "null" through string concatenation, falls
				// back to the default host.
				if (CompanyUrl.equals("") || CompanyUrl.toLowerCase().equals("null")) {
					CompanyUrl = "lawoffice.example";
				}
				String pUrl = URLString.server("https://www." + CompanyUrl) + "/UploadFile.ashx";
				Log.e("URL", "-" + pUrl);
				HttpPost postRequest = new HttpPost(pUrl);

				MultipartEntityBuilder builder = MultipartEntityBuilder.create();
				FileBody fileBody = new FileBody(new File(SelectedFile));
				builder.addPart("file", fileBody);

				MyHttpEntity.ProgressListener pl = new MyHttpEntity.ProgressListener() {
					@Override
					public void transferred(float progress) {
						// The float is truncated for the dialog: 42.7 becomes 42.
						publishProgress((int) progress);
					}

				};

				MyHttpEntity reqEntity = new MyHttpEntity(builder.build(), pl);
				postRequest.setEntity(reqEntity);

				HttpResponse response = httpClient.execute(postRequest);

				HttpEntity resEntity = response.getEntity();

				final int status = response.getStatusLine().getStatusCode();

				if (status == HttpStatus.SC_OK) {
					return EntityUtils.toString(resEntity);
				} else {
					// The body of an error response is consumed before returning null.
					if (resEntity != null) {
						resEntity.consumeContent();
					}
					Log.e("UPLOAD", "Error occurred! Http Status Code: " + status);
					return null;
				}
			} catch (UnsupportedEncodingException | ClientProtocolException e) {
				e.printStackTrace();
				Log.e("UPLOAD", e.getMessage());
				this.exception = e;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(Internal_Chat.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			// Any non-empty body other than "null" counts as success. The current text in edMsg
			// becomes the message, and the body is sent as its attachment path.
			progressDialog.dismiss();
			sFilePath = result;
			if (sFilePath != null && !sFilePath.equals("") && !sFilePath.toLowerCase().equals("null")) {
				isSending = true;
				strMsg = edMsg.getText().toString();
				hideKeyboard(Internal_Chat.this);
				edMsg.setText("");
				sAttachment = sFilePath;
				callSend();
			} else {
				ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again", 1);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			progressDialog.setProgress(progress[0]);

		}
	}

	/**
	 * Case-insensitive substring search over the Message of every loaded row, collecting matching
	 * indices in ascending list order.
	 */
	private class SearchAsyncTask extends AsyncTask<Void, Void, Void> {
		ArrayList<Integer> mPoss;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each search builds its own match list, which replaces the old one in onPostExecute,
			// so the arrows work from the newest result.
			mPoss = new ArrayList<>();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			for (int p = 0; p < ChatList_array.size(); p++) {
				HashMap<String, String> map = ChatList_array.get(p);
				String sMessage = map.get(Key_Message);
				// Example: the message "Hello there" matches the search "HEL", because both sides
				// are lowercased.
				if (sMessage.toLowerCase().contains(sSearch.toLowerCase())) {
					mPoss.add(p);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Poss_array = mPoss;
			Log.e("Poss_array", "-" + Poss_array.size());
			// The first match is scrolled to, highlighted and selected, so the arrows step from it.
			// The arrows appear only when there are two or more matches.
			if (Poss_array.size() > 0) {
				selectedPoss = Poss_array.get(0);
				listView.setSelection(Poss_array.get(0));
				user_chat_list_adapter.anim(Poss_array.get(0));
			}
			if (Poss_array.size() > 1) {
				imgUp.setVisibility(View.VISIBLE);
				imgDown.setVisibility(View.VISIBLE);
			} else {
				imgUp.setVisibility(View.GONE);
				imgDown.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * sSearch is written by the search field and the initial selected message, and read by the
	 * search task and the delayed reruns after a page load. Poss_array holds indices into the
	 * current ChatList_array, and selectedPoss is the match the arrows step from.
	 */
	String sSearch = "";
	ArrayList<Integer> Poss_array = new ArrayList<>();
	boolean isFinding = false;

	public void callSearch() {
		if (!searchAsyncTask.isCancelled()) {
			searchAsyncTask.cancel(true);
		}
		searchAsyncTask = new SearchAsyncTask();
		searchAsyncTask.execute();
	}

	@Override
	public void onStop() {
		// Undoes the registration made in onStart; a failure, such as the receiver not being
		// registered, is only logged.
		super.onStop();
		isActive = false;
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void callDownload(int pos) {
		callDownloadConfirm(pos);
	}

	/**
	 * Shared with the dialog's click listener and the scan callback, which run later and read
	 * these fields, not local copies.
	 */
	int selectedPoss = 0;
	String sName = "", strAttach1 = "", sPathh = "", sDownloadTitle = "";

	public void callDownloadConfirm(final int p) {
		selectedPoss = p;
		// The name is taken from the last "/" onward, slash included. For "/files/My Doc.pdf" that
		// gives "/My Doc.pdf", which becomes "/My_Doc.pdf" on disk, while the URL's spaces become
		// "%20". The local path then ends in "Documents/My_Doc.pdf".
		strAttach1 = URLString.server("https://www.lawoffice.example") + ChatList_array.get(p).get(Key_Attachment);
		sName = strAttach1.substring(strAttach1.lastIndexOf("/"), strAttach1.length());
		// sDownloadTitle keeps the unmodified name, spaces and leading slash included, and is used as the
		// download notification title.
		sDownloadTitle = sName;
		sName = sName.replaceAll(" ", "_");
		strAttach1 = strAttach1.replaceAll(" ", "%20");
		// Environment.DIRECTORY_DOCUMENTS exists only from KitKat, so older versions use the
		// folder in URLString.strDownload2.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			sPathh = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
					+ Environment.DIRECTORY_DOCUMENTS.toString() + sName;
		} else {
			sPathh = URLString.strDownload2 + sName;
		}
		Log.e("sPathh", "sPathh " + sPathh);

		strDownloadedFile = sPathh;
		File file = new File(sPathh);
		// A file already on disk is scanned and opened; otherwise the user is asked to confirm a
		// download.
		if (file.exists()) {
			// Replaces the process's VM policy with one that has no checks enabled.
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
			MediaScannerConnection.scanFile(Internal_Chat.this, new String[] { sPathh }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {
							Log.e("ExternalStorage", "Scanned " + path + ":");
							Log.e("strDownloadedFile", "--" + strDownloadedFile);
							Log.e("ExternalStorage", "-> uri=" + uri);
							// Opens only the file just requested; strDownloadedFile is a field, so
							// a later callDownloadConfirm or callOpen can change what this
							// comparison expects.
							if (path.equals(strDownloadedFile)) {
								String url = strDownloadedFile;
								Intent intent = new Intent();
								intent.setAction(android.content.Intent.ACTION_VIEW);
								// The type is chosen by substring, and the first test that matches
								// wins. A ".docx" path matches ".doc", ".xlsx" matches ".xls", and
								// "report.pdf.txt" is opened as a PDF because ".pdf" is tested
								// before ".txt".
								if (url.toString().contains(".doc") || url.toString().contains(".docx")) {
									// Word document
									intent.setDataAndType(uri, "application/msword");
								} else if (url.toString().contains(".pdf")) {
									// PDF file
									intent.setDataAndType(uri, "application/pdf");
								} else if (url.toString().contains(".ppt") || url.toString().contains(".pptx")) {
									// Powerpoint file
									intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
								} else if (url.toString().contains(".xls") || url.toString().contains(".xlsx")) {
									// Excel file
									intent.setDataAndType(uri, "application/vnd.ms-excel");
								} else if (url.toString().contains(".zip") || url.toString().contains(".rar")) {
									intent.setDataAndType(uri, url.toString().contains(".zip") ? "application/zip"
											: "application/x-rar-compressed");
								} else if (url.toString().contains(".rtf")) {
									// RTF file
									intent.setDataAndType(uri, "application/rtf");
								} else if (url.toString().contains(".wav") || url.toString().contains(".mp3")) {
									// WAV audio file
									intent.setDataAndType(uri, "audio/x-wav");
								} else if (url.toString().contains(".gif")) {
									// GIF file
									intent.setDataAndType(uri, "image/gif");
								} else if (url.toString().contains(".jpg") || url.toString().contains(".jpeg")
										|| url.toString().contains(".png")) {
									// JPG file
									intent.setDataAndType(uri, "image/jpeg");
								} else if (url.toString().contains(".txt")) {
									// Text file
									intent.setDataAndType(uri, "text/plain");
								} else if (url.toString().contains(".3gp") || url.toString().contains(".mpg")
										|| url.toString().contains(".mpeg") || url.toString().contains(".mpe")
										|| url.toString().contains(".mp4") || url.toString().contains(".avi")) {
									// Video files

									intent.setDataAndType(uri, "video/*");
								} else {
									intent.setDataAndType(uri, "*/*");
								}

								try {
									// The grant flags let the viewer opened by this intent access
									// the content URI the scan returned.
									intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
											| Intent.FLAG_GRANT_READ_URI_PERMISSION);
								} catch (Exception e) {
									e.printStackTrace();
								}
								startActivity(intent);
							}
						}
					});
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(Internal_Chat.this);
			builder.setMessage("Are you sure  do you want to download?");
			// Queues the download with its title and a completion notification, then stores the id
			// and row so the completion receiver can open this attachment.
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					Log.e("sName", "My:" + sName);
					Log.e("Download", "My:=== " + strAttach1);

					DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
					Uri Download_Uri = Uri.parse(strAttach1);
					DownloadManager.Request request = new DownloadManager.Request(Download_Uri).setTitle(sDownloadTitle);
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						// sName still starts with "/", and it is passed as the file name inside
						// the public Documents folder.
						request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOCUMENTS, sName);
					} else {
						String folderName = URLString.strDownload2;
						File file = new File(folderName);
						if (!file.exists()) {
							file.mkdirs();
						}
						request.setDestinationInExternalPublicDir(folderName, sName);
					}
					// The id returned here is the one the completion receiver compares against.
					downloadId = downloadManager.enqueue(request);
					downloadPoss = p;
					ToastMsg.mToastMsg(getApplicationContext(), "File Store To: " + sPathh, 2);
				}
			});
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			builder.create().show();
		}
	}

	/**
	 * Rebuilds the same local path as callDownloadConfirm from the row's attachment, then scans
	 * and opens the file if it exists; when it does not, nothing happens.
	 */
	public void callOpen(int p) {
		selectedPoss = p;
		String strAttach = "https://www.lawoffice.example" + ChatList_array.get(p).get(Key_Attachment);
		String sNamee = strAttach.substring(strAttach.lastIndexOf("/"), strAttach.length());
		String sPathh = "";
		sNamee = sNamee.replaceAll(" ", "_");
		strAttach = strAttach.replaceAll(" ", "%20");
		// The path the download was given in callDownloadConfirm.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			sPathh = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
					+ Environment.DIRECTORY_DOCUMENTS.toString() + sNamee;
		} else {
			sPathh = URLString.strDownload2 + sNamee;
		}
		strDownloadedFile = sPathh;
		File file = new File(sPathh);
		if (file.exists()) {
			MediaScannerConnection.scanFile(Internal_Chat.this, new String[] { sPathh }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {
							Log.e("ExternalStorage", "Scanned " + path + ":");
							Log.e("strDownloadedFile", "--" + strDownloadedFile);
							Log.e("ExternalStorage", "-> uri=" + uri);
							if (path.equals(strDownloadedFile)) {
								String url = strDownloadedFile;
								Intent intent = new Intent();
								intent.setAction(android.content.Intent.ACTION_VIEW);
								if (url.toString().contains(".doc") || url.toString().contains(".docx")) {
									// Word document
									intent.setDataAndType(uri, "application/msword");
								} else if (url.toString().contains(".pdf")) {
									// PDF file
									intent.setDataAndType(uri, "application/pdf");
								} else if (url.toString().contains(".ppt") || url.toString().contains(".pptx")) {
									// Powerpoint file
									intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
								} else if (url.toString().contains(".xls") || url.toString().contains(".xlsx")) {
									// Excel file
									intent.setDataAndType(uri, "application/vnd.ms-excel");
								} else if (url.toString().contains(".zip") || url.toString().contains(".rar")) {
									intent.setDataAndType(uri, url.toString().contains(".zip") ? "application/zip"
											: "application/x-rar-compressed");
								} else if (url.toString().contains(".rtf")) {
									// RTF file
									intent.setDataAndType(uri, "application/rtf");
								} else if (url.toString().contains(".wav") || url.toString().contains(".mp3")) {
									// WAV audio file
									intent.setDataAndType(uri, "audio/x-wav");
								} else if (url.toString().contains(".gif")) {
									// GIF file
									intent.setDataAndType(uri, "image/gif");
								} else if (url.toString().contains(".jpg") || url.toString().contains(".jpeg")
										|| url.toString().contains(".png")) {
									// JPG file
									intent.setDataAndType(uri, "image/jpeg");
								} else if (url.toString().contains(".txt")) {
									// Text file
									intent.setDataAndType(uri, "text/plain");
								} else if (url.toString().contains(".3gp") || url.toString().contains(".mpg")
										|| url.toString().contains(".mpeg") || url.toString().contains(".mpe")
										|| url.toString().contains(".mp4") || url.toString().contains(".avi")) {
									// Video files

									intent.setDataAndType(uri, "video/*");
								} else {
									intent.setDataAndType(uri, "*/*");
								}
								startActivity(intent);
							}
						}
					});
		}
	}

	/**
	 * Matches every DownloadManager completion on the device, so the receiver filters by
	 * downloadId.
	 */
	IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context ctxt, Intent intent) {
			// Only the download started from this screen reopens the attachment it was started for.
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if (id != -1 && id == downloadId) {
				callOpen(downloadPoss);
			}
		}
	};
	String strDownloadedFile = "";
	/**
	 * -1 means no download has been started from this screen; the receiver also rejects a
	 * broadcast without an id, which reads as -1.
	 */
	long downloadId = -1;
	int downloadPoss = 0;
}
