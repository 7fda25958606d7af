/*
 * Shows one case file and lets the user read and edit its parts. The file is looked up by an id
 * passed in the intent, or by a file number typed into the header and normalized first.
 * CaseDetailsAsynTask fetches the file row, fills the header views and the shared fields (FileID,
 * UniqGuid, mFileNo, the s... strings), refreshes the cached court and district lists and every
 * permission object, and builds tabArray, whose labels become the grid tiles. Tapping a tile opens
 * a full-screen dialog or another activity. Each list dialog starts its own AsyncTask that loads
 * rows for FileID into a shared list field and binds an adapter, and its add or edit actions open
 * an edit dialog whose SaveAsynTask posts the form. Saves of remarks, matter, advocate and main
 * details rerun CaseDetailsAsynTask, so the header and the shared fields show the stored values
 * again.
 */
package talrifen.associates.advocates;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.material.textfield.TextInputEditText;
import com.kbeanie.multipicker.api.FilePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.FilePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenFile;
import com.utils.ConvertDate;
import com.utils.ExpandableHeightListView;
import com.utils.GetDataFromSVC;
import com.utils.GetDetails;
import com.utils.MyGridview;
import com.utils.MySession;
import com.utils.OB;
import com.utils.ToastMsg;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Search screen: looks up a file by its number and opens the detail
 * dialogs and lists for the file that was found.
 */
@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
public class Search extends AppCompatActivity implements OnClickListener {
	// File Details
	public static final String Key_Id = "Id";
	// Scan Document
	public static final String Key_SDocName = "DocName";
	// Keys of the scan document rows. EditScanDialog reads the same literal names ("Id", "Date",
	// "DocName", "Link") straight from the row map, so changing a value here does not change what
	// that dialog reads.
	public static final String Key_SDate = "Date";
	public static final String Key_SLink = "Link";
	public static final String Key_SId = "Id";
	// Order Document
	public static final String Key_ODocName = "DocName";
	// Order document rows use the same field names as scan rows, which is why EditOrdersDialog and
	// EditScanDialog read identical map keys and send identical parameter names.
	public static final String Key_ODate = "Date";
	public static final String Key_OLink = "Link";
	public static final String Key_OId = "Id";
	// Expense
	public static final String Key_EDate = "Date";
	// Expense row keys. Key_EExpId holds "Id", the row id, while the expense type id travels as
	// "ExpId". EditExpenseDialog reads "ExpId" and "ExpName" by their literal names and sends them
	// back under the same names.
	public static final String Key_EDesc = "Desc";
	public static final String Key_EAmount = "Amount";
	public static final String Key_EBillCreated = "BillCreated";
	public static final String Key_EExpId = "Id";
	public static final String Key_EExpName = "ExpName";
	// Interim
	public static final String Key_IId = "Id";
	// Key_IYear is "_Year", the exact name that EditInterimDialog reads from a row and sends again
	// on save. The leading underscore is part of the name.
	public static final String Key_INo = "INo";
	public static final String Key_IDate = "IDate";
	public static final String Key_IYear = "_Year";
	public static final String Key_IStageName = "StageName";
	public static final String Key_InterimPurpose = "InterimPurpose";
	// Autorites
	public static final String Key_AId = "Id";
	// Authority rows carry Year, Volume, JounralName and Page. EditAuthoritiesDialog fills its
	// form from these names and also reads "JounralId", which has no constant here.
	public static final String Key_AYear = "Year";
	public static final String Key_AVolume = "Volume";
	public static final String Key_AJounralName = "JounralName";
	public static final String Key_APage = "Page";
	// Grid
	public static final String Key_GridName = "GridName";
	// Interim Purpose
	public static final String Key_InterimPurposeId = "InterimPurposeId";
	// Key_PRNumber matches the "PRNumber" key that FileDetailsAsynTask writes into each petitioner
	// and respondent map and that EditPRNumberDialog reads and sends.
	public static final String Key_PRNumber = "PRNumber";
	// CaseType
	public static final String Key_CaseTypeID = "Id";
	public static final String Key_CaseTypeName = "Name";
	// Court
	public static final String Key_CourtID = "Id";
	public static final String Key_CourtName = "Name";
	// Court Complex
	public static final String Key_CourtComplexId = "Id";
	public static final String Key_CourtComplex = "Name";
	// District
	public static final String Key_DistrictId = "Id";
	public static final String Key_DistrictName = "Name";
	// Year
	public static final String Key_Year_Id = "Id";
	public static final String Key_Year_Name = "Name";
	// District
	public static final String Key_District_Id = "Id";
	public static final String Key_District_Name = "Name";
	// Header views of the activity layout. CaseDetailsAsynTask.onPostExecute writes them only when
	// a lookup ends with a non-empty FileID, so a failed search leaves the previous file's text in
	// place.
	TextView txtFileNo, txtPaperDate, txtCaseNo, txtCourtComplex, txtYear,
			txtPreviousDate, txtNextDate, txtNextDateShow, txtCourt, txtCaseType,
			txtClient, txtContactPerson, txtMobile, txtThrough, txtReference,
			txtMobile2,txtTitle;
	// layNextDate opens the date picker and layUpdate sends the chosen date. Both sit inside
	// layDTUpdate, whose visibility onCreate sets from the login role.
	LinearLayout layNextDate,layUpdate,layDTUpdate;

	// Row holding the reference mobile number. It is hidden when the loaded value is null, empty
	// or the text "null".
	LinearLayout RefMobile;
	// Static, so every Search instance shares them. onCreate gives them fresh Permission objects
	// so they are never null, and each run of CaseDetailsAsynTask replaces them with the result of
	// Permission.check.
	public static Permission p_previousdate, p_transaction;
	// Next Date Update Dialog
	private Calendar calendar;
	// The date at onCreate, used only as the initial selection of the next-date picker. month is
	// zero-based as Calendar returns it, and myDateListener does not update these fields.
	private int day, month, year;
	 ImageView imgEdit,imgSearch,imgCaseSearch;
	LinearLayout layGoSearch;
	// Tracks which header state is showing: the title, or the search field with its go button.
	boolean isSearch=false;
	 EditText edSearch;
	ClientDetailsDialog clientDetailsDialog;
	MyGridview gridview;
	Grid_List_Adapter grid_List_Adapter;

	MatterDetailsDialog matterDetailsDialog;
	AdvocateDetailsDialog advocateDetailsDialog;
	FileDetailsDialog fileDetailsDialog;
	// Assigned only in CaseDetailsAsynTask.doInBackground. The dialogs read IsView, IsAdd and
	// IsEdit from them, and grid tiles exist only after that task has bound the grid, so no dialog
	// opens before these are set.
	Permission p_casemaindetails, p_interimentry, p_authorities, p_orders,
			p_scandocument, p_expanse,p_petitioner,p_respondent;
	// Client and file detail strings from the last loaded row. The detail dialogs copy them into
	// their views in onCreate, so a dialog opened after a reload shows the new values.
	String sCName,sCAddress,sCMobile,sCMobile2,sCEMail;
	String sDisposalDate,sInchargeAdvocate,sOppositeAdvocate,sDateOfFiling,sPapersReturnedDate,sBriefFor;
	String sRemarks2,sNumber2,sYear2,sCaseType2,sCourtComplexID2,sCourtComplex2,sCourt2,sDistrict2;
	// Holds the row's "NumberFor" field. It is shown in FileDetailsDialog and passed to
	// EditFileMainDetailsDialog, not the case number.
	String sNumber;
	// One field per kind of background load. Each is replaced with a new instance before every
	// run, because an AsyncTask can execute only once, and onDestroy cancels whichever instance is
	// current.
	InterimAsynTask interimAsynTask;
	FileDetailsAsynTask fileDetailsAsynTask;
	OrderDocumentAsynTask orderDocumentAsynTask;
	ScanDocumentAsynTask scanDocumentAsynTask;
	ExpenseAsynTask expenseAsynTask;
	AuthoritiesAsynTask authoritiesAsynTask;
	CaseDetailsAsynTask caseDetailsAsynTask;
	NextDateAsynTask nextDateAsynTask;
	// FilePicker Library
	FilePicker filePicker;
	// Intialize Adapter
	List_Adapter list_Adapter;

	// Each view is assigned by the dialog that owns its layout, inside that dialog's onCreate. The
	// loading tasks bind adapters to whatever view the field holds when they finish, so each
	// dialog assigns its list before starting its task.
	ExpandableHeightListView
			PetitionerList,
			RespondentsList,
			authoritiesList,
			InsterimList,
			ExpenseList,
			ScanDocumentList,
			OrderDocumentList;
	Expense_Adapter expense_Adapter;
	ScanDocument_List_Adapter scanDocument_List_Adapter;
	Authorities_List_Adapter authorities_List_Adapter;
	Interim_List_Adapter interim_List_Adapter;
	// Row lists behind the dialogs' lists, replaced wholesale on each load. Item clicks and
	// editOrder or editScan index them by position, so they must match the adapter currently
	// shown.
	ArrayList<HashMap<String, String>> GridArrayList,
			ScanDocumentArrayList,
			ExpenseArrayList,
			AuthoritiesrrayList,
			InterimArrayList,
			OrderDocumentArrayList;
	// The latest list dialogs of each kind. editOrder and editScan dismiss orderDocumentDialog and
	// scanDocumentDialog through these fields before opening an edit form.
	OrderDocumentDialog orderDocumentDialog;
	OrderDocument_List_Adapter orderDocument_List_Adapter;
	ScanDocumentDialog scanDocumentDialog;
	ExpenseDialog expenseDialog;
	InsterimDialog insterimDialog;
	AuthoritiesDialog authoritiesDialog;
	// File Details List
	String FileNo = "", FileID = "", UniqGuid = "";
	// Replaced by FileDetailsAsynTask only in onPostExecute. Row position i of PetitionerList or
	// RespondentsList opens the map at index i.
	ArrayList<HashMap<String, String>> PetitionerArrayList = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> RespondentArrayList = new ArrayList<HashMap<String, String>>();

	// Court and district lookups parsed from the MySession cache. CaseDetailsAsynTask refills them
	// only when they are empty, so they hold the first non-empty load of this activity.
	ArrayList<HashMap<String, String>> CourtArrayList = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> DistrictArrayList = new ArrayList<HashMap<String, String>>();
	// Tile labels in display order, rebuilt by every CaseDetailsAsynTask run from the current
	// permissions. Grid position i shows tabArray.get(i).
	ArrayList<String> tabArray = new ArrayList<String>();
	// Values of the last loaded row. The dialog headers show mFileNo and mCaseNo, upload paths are
	// built from mFileNo, and MatterDetailsDialog passes mCourtID and mCaseTypeID to
	// EditMatterDialog.
	String mFileNo = "", mCaseNo = "", mYear = "", mCaseTypeID = "",
			mCourtID = "";
	// NextDate is the yyyy-MM-dd text that NextDateAsynTask sends. s mirrors the search box, kept
	// in sync by the text watcher in onCreate.
	String  NextDate = "",s="";
	// Link of the case scanned file from the last row. It is cleared when every lookup starts, so
	// a lookup that finds nothing leaves no stale link.
	String  FileLink="";
	// True when the activity was opened with extras. A lookup that finds no file then closes the
	// screen instead of leaving it empty.
	boolean isClose=false;


	// Calls MenuData.GetMenu each time the activity becomes visible, including when the user
	// returns from another screen.
	@Override
	public void onStart() {
		super.onStart();
		MenuData.GetMenu(Search.this);
	}

	// The order in onCreate matters: views are bound and every task field is created before the
	// closing execute(), so the listeners, onDestroy and the first lookup never see a null task.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		txtTitle=(TextView)findViewById(R.id.txtTitle);
		edSearch=(EditText) findViewById(R.id.edSearch);
		imgSearch=(ImageView) findViewById(R.id.ImgSearch);
		imgCaseSearch=(ImageView) findViewById(R.id.ImgCaseSearch);
		layGoSearch=(LinearLayout) findViewById(R.id.layGoSearch);
		layDTUpdate=(LinearLayout) findViewById(R.id.layDTUpdate);
		gridview = (MyGridview) findViewById(R.id.grid);

		RefMobile = (LinearLayout) findViewById(R.id.RefMobile);
		imgEdit = (ImageView) findViewById(R.id.imgEdit);
		imgEdit.setVisibility(View.GONE);
		// Registers this instance in TempData.Activity_Array, a list shared across screens.
		TempData.Activity_Array.add(Search.this);

		// Non-null placeholders for the static permission fields until CaseDetailsAsynTask assigns
		// the checked ones.
		p_previousdate = new Permission();
		p_transaction = new Permission();


		imgSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In search mode imgSearch is hidden and the go button shows. Otherwise the title
				// and the search icon show.
				if (isSearch)
				{
					isSearch = false;
					txtTitle.setVisibility(View.VISIBLE);
					edSearch.setVisibility(View.GONE);
					imgSearch.setVisibility(View.VISIBLE);
					layGoSearch.setVisibility(View.GONE);

				} else {

					isSearch = true;
					txtTitle.setVisibility(View.GONE);
					edSearch.setVisibility(View.VISIBLE);
					imgSearch.setVisibility(View.GONE);
					layGoSearch.setVisibility(View.VISIBLE);

				}
			}
		});

		// Opens the CaseSearch screen. Nothing is passed to it and no result is awaited.
		imgCaseSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), CaseSearch.class);
				startActivity(intent);
			}
		});

		// Reset before the extras check, so a screen opened without extras never closes itself on
		// a failed lookup.
		isClose=false;
		// Extras mean another screen asked for a specific file. FileID and FileNo come from "ID"
		// and "NO", and the lookup at the end of onCreate uses them.
		Bundle bundle1 = getIntent().getExtras();
		if (bundle1 != null)
		{
			FileID = bundle1.getString("ID");
			FileNo = bundle1.getString("NO");
			isClose=true;
		}

		// Go button. It starts a lookup by the typed file number.
		layGoSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The raw text check rejects only an empty box. The field s, which the watcher
				// keeps in step with the box, is then normalized.
				if(!edSearch.getText().toString().equals(""))
				{

					// The keyboard is hidden before the lookup so the progress dialog and the
					// loaded details are not covered.
					hideKeyboard();
					// Example of the normalization: "a 12-3" becomes "A 12-3", then "A12-3", then
					// "A123", and the split below gives "A-123". A box holding only spaces or
					// hyphens reduces to "" and is refused here.
					s = s.toUpperCase();
					s= s.replaceAll(" ","");
					s= s.replaceAll("-","");
					if (s.equals(""))
					{
						ToastMsg.mToastMsg(getApplicationContext(),"Please Enter File Name", 1);
						return;
					}
					// The first character becomes the prefix and exactly one hyphen is inserted
					// after it, so a hyphen the user typed anywhere else is moved to this
					// position.
					String sa=s.substring(0,1);
					String sb=s.substring(1,s.length());
					s=sa+"-"+sb;
					// FileID is cleared so CaseDetailsAsynTask searches by FileNo, not by the id
					// of the file shown before.
					FileID="";
					FileNo=s;
					// A lookup still running is cancelled, and a fresh task is created because a
					// used AsyncTask instance cannot be executed again.
					if (!caseDetailsAsynTask.isCancelled())
						caseDetailsAsynTask.cancel(true);

					caseDetailsAsynTask = new CaseDetailsAsynTask();
					caseDetailsAsynTask.execute();
				}
				else
				{
					ToastMsg.mToastMsg(getApplicationContext(),"Please Enter File Name", 1);
				}

			}
		});

		// Only afterTextChanged acts. The other two callbacks are required by TextWatcher and left
		// empty.
		edSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The parameter s shadows the field s, hence Search.this.s. The "" prefix makes
				// the stored value a plain String copy of the Editable's text.
				Search.this.s =""+s.toString();
				// after the first letter the rest of the file number is numeric
			    if(Search.this.s.length()==1)
				{
					// setInputType(TYPE_CLASS_PHONE) is followed by
					// setRawInputType(TYPE_CLASS_NUMBER), which switches the keyboard class
					// without resetting the field's text transformation. Both calls run on every
					// change that leaves exactly one character.
					edSearch.setInputType(InputType.TYPE_CLASS_PHONE);
					edSearch.setRawInputType(InputType.TYPE_CLASS_NUMBER);

				}
				else if(Search.this.s.equals(""))
				{
					// An empty box restores text input so a new prefix letter can be typed.
					// Lengths above one leave the input type as it is.
					edSearch.setInputType(InputType.TYPE_CLASS_TEXT);
					edSearch.setRawInputType(InputType.TYPE_CLASS_TEXT);
				}
			}

		});


		// Header views that CaseDetailsAsynTask.onPostExecute fills. They must be bound before the
		// lookup at the end of onCreate starts.
		txtFileNo = (TextView) findViewById(R.id.txtFileNo);
		txtPaperDate = (TextView) findViewById(R.id.txtPaperDate);
		txtCaseNo = (TextView) findViewById(R.id.txtCaseNo);
		txtCourtComplex = (TextView) findViewById(R.id.txtCourtComplex);
		txtYear = (TextView) findViewById(R.id.txtYear);
		txtPreviousDate = (TextView) findViewById(R.id.txtPreviousDate);
        txtNextDateShow = (TextView) findViewById(R.id.txtNextDateShow);
		txtCourt = (TextView) findViewById(R.id.txtCourt);
		txtCaseType = (TextView) findViewById(R.id.txtCaseType);
		txtClient = (TextView) findViewById(R.id.txtClient);
		txtContactPerson = (TextView) findViewById(R.id.txtContactPerson);
		txtMobile = (TextView) findViewById(R.id.txtMobile);
		txtThrough= (TextView) findViewById(R.id.txtThrough);
		txtReference= (TextView) findViewById(R.id.txtReference);
		txtMobile2 = (TextView) findViewById(R.id.txtMobile2);
		txtNextDate = (TextView) findViewById(R.id.txtNextDate);
		layNextDate = (LinearLayout) findViewById(R.id.layNextDate);
		layUpdate=(LinearLayout)findViewById(R.id.layUpdate);

		// Both rows route to the activity's own onClick, which switches on the view id.
		layNextDate.setOnClickListener(this);
		layUpdate.setOnClickListener(this);
		// RoleName comes from the login session. Any role whose name contains "admin"
		// (case-sensitive) sees the next-date update row, and all other roles do not.
		String sRole=MySession.getLogin(getApplicationContext(), "RoleName");
		if (sRole.contains("admin"))
		{
			layDTUpdate.setVisibility(View.VISIBLE);

		}
		else
		{
			layDTUpdate.setVisibility(View.GONE);
		}




		// Every task field gets an instance here so that later isCancelled() and cancel() calls,
		// including those in onDestroy and in the listeners above, never see null. The listeners
		// can only fire after onCreate returns.
		orderDocumentAsynTask = new OrderDocumentAsynTask();
		scanDocumentAsynTask = new ScanDocumentAsynTask();
		expenseAsynTask = new ExpenseAsynTask();
		interimAsynTask = new InterimAsynTask();
		authoritiesAsynTask = new AuthoritiesAsynTask();
		fileDetailsAsynTask = new FileDetailsAsynTask();
		caseDetailsAsynTask = new CaseDetailsAsynTask();

		// Tiles are matched by label text, not position, because tabArray holds only the labels
		// the user's permissions allow, so positions shift between users.
		gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {

				// A label added in CaseDetailsAsynTask needs a branch here with exactly the same
				// text, or tapping its tile does nothing.
				if (tabArray.get(position).equals("File Details"))
				{
					// Each tap builds a new dialog, so its onCreate runs again and reloads its
					// data from the current FileID.
					fileDetailsDialog = new FileDetailsDialog(Search.this);

					// Setting the window layout before show() makes the dialog fill the screen.
					// Touching outside does not close it.
					fileDetailsDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					fileDetailsDialog.setCanceledOnTouchOutside(false);
					fileDetailsDialog.show();
				} else if (tabArray.get(position).equals("Advocate Details")) {

					advocateDetailsDialog = new AdvocateDetailsDialog(Search.this);

					advocateDetailsDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					advocateDetailsDialog.setCanceledOnTouchOutside(false);
					advocateDetailsDialog.show();
				} else if (tabArray.get(position).equals("Matter Details")) {

					matterDetailsDialog = new MatterDetailsDialog(Search.this);

					matterDetailsDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					matterDetailsDialog.setCanceledOnTouchOutside(false);
					matterDetailsDialog.show();
				} else if (tabArray.get(position).equals("Client Details")) {

					clientDetailsDialog = new ClientDetailsDialog(Search.this);

					clientDetailsDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					clientDetailsDialog.setCanceledOnTouchOutside(false);
					clientDetailsDialog.show();
				}
				else if (tabArray.get(position).equals("Interim Details")) {

					insterimDialog = new InsterimDialog(Search.this);

					insterimDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					insterimDialog.setCanceledOnTouchOutside(false);
					insterimDialog.show();
				}
				else if (tabArray.get(position).equals("Authorities")) {

					authoritiesDialog = new AuthoritiesDialog(Search.this);

					authoritiesDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					authoritiesDialog.setCanceledOnTouchOutside(false);
					authoritiesDialog.show();
				}

				else if (tabArray.get(position).equals("Orders")) {

					orderDocumentDialog = new OrderDocumentDialog(Search.this);

					orderDocumentDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					orderDocumentDialog.setCanceledOnTouchOutside(false);
					orderDocumentDialog.show();
				}
				else if (tabArray.get(position).equals("Scan/Document")) {

					scanDocumentDialog = new ScanDocumentDialog(Search.this);

					scanDocumentDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					scanDocumentDialog.setCanceledOnTouchOutside(false);
					scanDocumentDialog.show();
				}
				else if (tabArray.get(position).equals("Expense")) {

					expenseDialog = new ExpenseDialog(Search.this);

					expenseDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					expenseDialog.setCanceledOnTouchOutside(false);
					expenseDialog.show();
				}


				else if (tabArray.get(position).equals("Previous Date"))
				{
					// Previous dates and transactions are shown by separate activities, which
					// receive the file's id under "ID" and its UniqGuid under "UID".
					Intent intent = new Intent(Search.this, PreviousDateList.class);
					Bundle bundle1 = new Bundle();
					bundle1.putString("ID", FileID);
					bundle1.putString("UID", UniqGuid);
					intent.putExtras(bundle1);
					startActivity(intent);
				}
				else if (tabArray.get(position).equals("Transaction")) {
					Intent intent = new Intent(Search.this, TransactionList.class);
					Bundle bundle1 = new Bundle();
					bundle1.putString("ID", FileID);
					bundle1.putString("UID", UniqGuid);
					intent.putExtras(bundle1);
					startActivity(intent);
				}
				else if (tabArray.get(position).equals("Case Scanned File")) {
					// FileLink comes from the last loaded row. The empty string and the text
					// "null" in any letter case both count as no file.
					Log.e("FileLink","-"+FileLink);
                    if(FileLink.equals("")||FileLink.toLowerCase().equals("null"))
					{
						ToastMsg.mToastMsg(getApplicationContext(), "No file found", 1);
					}
					else
					{
						if (!FileLink.startsWith("http://") && !FileLink.startsWith("https://"))
							FileLink = "http://" + FileLink;
						Uri uri = Uri.parse(FileLink);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
					}
				else if (tabArray.get(position).equals("Remarks")) {

					// RemarkDialog shows sRemarks2 and, with edit rights, leads to
					// EditRemarkDialog.
					RemarkDialog remarkDialog=new RemarkDialog(Search.this);

					remarkDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					remarkDialog.setCanceledOnTouchOutside(false);
					remarkDialog.show();
				}
			}
		});

		// Created here so the first tap on the update row and onDestroy always find an instance.
		nextDateAsynTask=new NextDateAsynTask();
		// The next-date label starts at today's date. Calendar months are zero-based, hence
		// month+1: January, index 0, is written as 1.
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		// This local s shadows the field s that mirrors the search box, and the field is not
		// changed. Day and month are unpadded, so day 5 of month index 2 gives "5-3-" followed by
		// the year.
		String s=""+day+"-"+(month+1)+"-"+year;
		txtNextDate.setText(s);
		// The label text is parsed as dd-MM-yyyy and formatted as yyyy-MM-dd for the server. The
		// parser accepts the unpadded parts, so day 5 and month 3 become "05" and "03" in
		// NextDate.
		SimpleDateFormat dateFormatDD = new SimpleDateFormat("dd-MM-yyyy");
		SimpleDateFormat dateFormatYY = new SimpleDateFormat("yyyy-MM-dd");
		try {
			NextDate =dateFormatYY.format(dateFormatDD.parse(s));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The first lookup uses whatever FileID and FileNo the extras provided. With no extras
		// both are empty, so the request carries an empty FileNo and the screen reports that no
		// file was found.
		caseDetailsAsynTask.execute();
	}

	// Wraps each tab label in a row map under Key_GridName for Grid_List_Adapter and binds a new
	// adapter, so grid position i shows tabArray.get(i), which the click handler relies on.
	public void setTabData()
	{
		GridArrayList = new ArrayList<HashMap<String, String>>();
		for(int i=0;i<tabArray.size();i++)
		{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(Key_GridName,tabArray.get(i));
			GridArrayList.add(map);
		}
		grid_List_Adapter  = new Grid_List_Adapter(this,
				GridArrayList);
		grid_List_Adapter.notifyDataSetChanged();
		gridview.setAdapter(grid_List_Adapter);
		gridview.setFastScrollEnabled(true);
		gridview.setExpanded(true);
	}

	// Back navigation goes ahead only when MenuData.isBack() returns true. Otherwise the press is
	// consumed.
	@Override
	public void onBackPressed() {
		if(MenuData.isBack())
			super.onBackPressed();
	}

	// Cancels every task so that none posts results to the views of a destroyed activity. After
	// cancel, AsyncTask calls onCancelled instead of onPostExecute, and cancel(true) also
	// interrupts a task still in doInBackground.
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (!caseDetailsAsynTask.isCancelled())
			caseDetailsAsynTask.cancel(true);

		if (!fileDetailsAsynTask.isCancelled())
			fileDetailsAsynTask.cancel(true);

		if (!interimAsynTask.isCancelled())
			interimAsynTask.cancel(true);

		if (!orderDocumentAsynTask.isCancelled())
			orderDocumentAsynTask.cancel(true);

		if (!authoritiesAsynTask.isCancelled())
			authoritiesAsynTask.cancel(true);

		if (!scanDocumentAsynTask.isCancelled())
			scanDocumentAsynTask.cancel(true);

		if (!expenseAsynTask.isCancelled())
			expenseAsynTask.cancel(true);

		if (!nextDateAsynTask.isCancelled())
			nextDateAsynTask.cancel(true);



	}

	// Handles the two next-date rows registered in onCreate. Other ids fall through the switch
	// without effect.
	@Override
	public void onClick(View v) {


		switch (v.getId()) {
			case R.id.layNextDate:
				// DateDialog builds a picker only for id 1, so this call must keep passing 1.
				DateDialog(1).show();
				break;
			case R.id.layUpdate:
				// A pending update is cancelled and a new task created. It sends NextDate, which
				// holds the last picked date or, if nothing was picked, today's date from
				// onCreate.
				if (!nextDateAsynTask.isCancelled())
					nextDateAsynTask.cancel(true);
				nextDateAsynTask=new NextDateAsynTask();
				nextDateAsynTask.execute();
				break;


		}
	}

	// Receives the picked date and turns it into the label text and the NextDate value.
	private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(
				DatePicker picker, int selectedYear, int selectedMonth, int selectedDay) {
			// Builds the same unpadded day-month-year text as onCreate. Picker months are
			// zero-based, so month index 11 is written as 12.
			String s=""+selectedDay+"-"+(selectedMonth+1)+"-"+selectedYear;
			SimpleDateFormat dateFormatDD = new SimpleDateFormat("dd-MM-yyyy");
			SimpleDateFormat dateFormatYY = new SimpleDateFormat("yyyy-MM-dd");
			 // NextDate and the label change together only when the parse succeeds, because both
			 // assignments sit inside the try. A failure keeps the previous pair.
			 try {
				NextDate =dateFormatYY.format(dateFormatDD.parse(s));
				txtNextDate.setText(s);
			} catch (Exception e) {
				// an unparsable date leaves the previous selection in place
			}

		}
	};

        // Loads the scan document rows of FileID and binds them to ScanDocumentList.
        // ScanDocumentDialog assigns that view before starting this task.
        private class ScanDocumentAsynTask extends AsyncTask<Void, Void, Void> {
        String Result = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list is reset on the main thread before the request, so the dialog never indexes
            // rows from an earlier file while the load runs.
            ScanDocumentArrayList = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {

            List pair = new ArrayList<>();
            // PageName is the only parameter that differs between the list loads of this screen.
            // The loads use "sdoc", "odoc", "expense", "authorities", "interim", "pno" and "rno",
            // each with the same FileId.
            pair.add(OB.SetData("PageName", "sdoc"));
            pair.add(OB.SetData("FileId", FileID));
            // The reply is kept in Result for the log only. The rows come from GetJsonData.getData
            // under the ECOUNT key.
            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", pair.toString(), "storeGetListItem");
            ScanDocumentArrayList = GetJsonData.getData(Result, "ECOUNT");
            Log.e("File Result", " " + Result);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A new adapter replaces the old one on each load and receives the rows,
            // p_scandocument and FileID.
            scanDocument_List_Adapter = new ScanDocument_List_Adapter(Search.this, ScanDocumentArrayList,p_scandocument,FileID);
            scanDocument_List_Adapter.notifyDataSetChanged();
            ScanDocumentList.setAdapter(scanDocument_List_Adapter);
            ScanDocumentList.setFastScrollEnabled(true);
            ScanDocumentList.setExpanded(true);

        }
    }

    // Replaces the order list dialog with an edit form for row position of OrderDocumentArrayList.
    // The position must index the list last loaded by OrderDocumentAsynTask.
    public void editOrder(int position) {
        // The dismiss is wrapped because orderDocumentDialog may be null or already closed. Either
        // case is logged and the edit form still opens.
        try {
            orderDocumentDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // false selects edit mode. The row map supplies Id, Date, DocName and Link.
        EditOrdersDialog dialog = new EditOrdersDialog(Search.this, false, OrderDocumentArrayList.get(position));
        // A transparent window background lets the layout's own shape show. Touching outside or
        // pressing back cancels the form.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.show();
    }

    // Same flow as editOrder for a scan row. The position indexes ScanDocumentArrayList, and
    // EditScanDialog opens in edit mode.
    public void editScan(int position) {
        try {
            scanDocumentDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        EditScanDialog dialog = new EditScanDialog(Search.this, false, ScanDocumentArrayList.get(position));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.show();
    }

    // Returns a picker for id 1 seeded with the year, month and day fields. Those fields are set
    // once in onCreate and never updated, so the picker always opens on that date. Any other id
    // yields null.
    protected Dialog DateDialog(int id) {
        if (id == 1) {
            return new DatePickerDialog(this, myDateListener, year, month, day);
        }
        return null;
    }

    // Does nothing when no view has focus, since the window token comes from the focused view.
    private void hideKeyboard() {
        // Hide the keyboard only if a view has focus
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS hides the keyboard unless it was forced open.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // Loads the expense rows of FileID and binds them to ExpenseList, which ExpenseDialog assigns
    // before starting this task.
    private class ExpenseAsynTask extends AsyncTask<Void, Void, Void> {
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The rows are reset before the request, so a click during loading cannot reach an
            // earlier file's rows.
            ExpenseArrayList = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {

            List pair = new ArrayList<>();
            // "expense" is the PageName that picks this list in the shared storeGetListItem call.
            pair.add(OB.SetData("PageName", "expense"));
            pair.add(OB.SetData("FileId", FileID));
            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", pair.toString(), "storeGetListItem");
            ExpenseArrayList = GetJsonData.getData(Result, "ECOUNT");
            Log.e("File Result", " " + Result);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Each load creates a new adapter with the rows, p_expanse and FileID.
            expense_Adapter = new Expense_Adapter(Search.this, ExpenseArrayList,p_expanse,FileID);
            expense_Adapter.notifyDataSetChanged();
            ExpenseList.setAdapter(expense_Adapter);
            ExpenseList.setFastScrollEnabled(true);
            ExpenseList.setExpanded(true);

        }
    }

    // Full-screen list of the file's expenses with an add icon. Opening it always starts a fresh
    // ExpenseAsynTask for the current FileID.
    public class ExpenseDialog extends Dialog {
        public Activity c;
        ImageView imgDAdd;

        public ExpenseDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.expense_tab);
            // ExpenseList must be assigned before the task starts, because
            // ExpenseAsynTask.onPostExecute binds its adapter to whatever view this field holds.
            ExpenseList = findViewById(R.id.ExpenseList);
            TextView txtFileNo = findViewById(R.id.txtmFileNo);
            imgDAdd = findViewById(R.id.imgDAdd);
            // The header repeats the file number, case number and year from the last case load.
            txtFileNo.setText("FileNo: " + mFileNo + "   CaseNo: " + mCaseNo + "   Year: " + sYear2);

            // The task shared with the activity is cancelled and replaced, so only this dialog's
            // load binds ExpenseList.
            if (!expenseAsynTask.isCancelled()) {
                expenseAsynTask.cancel(true);
            }
            expenseAsynTask = new ExpenseAsynTask();
            expenseAsynTask.execute();

            ExpenseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Without edit rights taps do nothing. With them the list closes and row
                    // position opens in EditExpenseDialog.
                    if(p_expanse.IsEdit)
                    {
                        // The list dialog is closed first. Nothing reopens it after the edit form
                        // closes, so the user taps the tile again to see updated rows.
                        dismiss();
                        EditExpenseDialog dialog = new EditExpenseDialog(Search.this, false,ExpenseArrayList.get(position));
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setCancelable(true);
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        dialog.show();
                    }
                }
            });

            imgDAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Add needs IsAdd. The form starts from an empty map, so it reads no row
                    // values.
                    if(p_expanse.IsAdd) {
                        dismiss();
                        // true selects add mode, in which the form sends Id "0".
                        EditExpenseDialog dialog = new EditExpenseDialog(Search.this, true, new HashMap<String, String>());
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setCancelable(true);
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        dialog.show();
                    }
                }
            });
        }
    }

    // Add or edit form for one expense. isAdd picks the mode and map supplies the row when
    // editing. DataAsynTask fills the expense-type spinner, and SaveAsynTask posts the form.
    public class EditExpenseDialog extends Dialog {

        public Activity c;
        boolean isAdd;
        HashMap<String, String> map;
        LinearLayout layCancel, laySave;
        TextView txtDTitle;
        TextInputEditText edDate, edAmount, edParticulars;
        Spinner spnExpense;
        /**
         * Form state. The m... values are refreshed from the views and the spinner when Save is
         * tapped, and seeded from map in edit mode.
         */
        String mId = "", mDate = "", mParticulars = "", mAmount = "", mExpenseId = "", mExpenseName = "";
        ArrayList<HashMap<String, String>> ExpenseTypeArray = new ArrayList<>();
        ArrayList<String> ExpenseTypeArray_Name = new ArrayList<>();

        /**
         * Field names of the expense-type lookup rows. The name field is "ExpanseName" here, while
         * the expense row and the save parameters call it "ExpName".
         */
        public static final String Key_Id = "ExpId";
        public static final String Key_Name = "ExpanseName";


        public EditExpenseDialog(Activity a, boolean isAdd, HashMap<String, String> map) {
            super(a, R.style.MYDIALOG);
            this.c = a;
            this.isAdd = isAdd;
            this.map = map;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.edit_expense_dialog);

            txtDTitle =  findViewById(R.id.txtDTitle);
            edDate = findViewById(R.id.edDate);
            edAmount =  findViewById(R.id.edAmount);
            edParticulars =  findViewById(R.id.edParticulars);
            spnExpense =  findViewById(R.id.spnExpense);
            layCancel =  findViewById(R.id.layCancel);
            laySave = findViewById(R.id.laySave);

            // The date field opens a picker instead of taking typed text.
            edDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myDatePicker(edDate);
                }
            });
            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            laySave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The views are read when Save is tapped, so edits made after the dialog
                    // opened are included.
                    mDate = edDate.getText().toString();
                    mAmount = edAmount.getText().toString();
                    mParticulars = edParticulars.getText().toString();
                    // Position -1 means the spinner is empty, for example when the type list
                    // failed to load. A type is required because ExpenseTypeArray is indexed by
                    // this position.
                    if (spnExpense.getSelectedItemPosition() < 0) {
                        ToastMsg.mToastMsg(getApplicationContext(),"Please Select Expense Type.",1);
                        return;
                    }
                    // The type's id and name are both taken from the lookup row and sent on save.
                    mExpenseId = ExpenseTypeArray.get(spnExpense.getSelectedItemPosition()).get(Key_Id);
                    mExpenseName= ExpenseTypeArray.get(spnExpense.getSelectedItemPosition()).get(Key_Name);


                    // Validation runs in the order type, date, amount and stops at the first
                    // failure. An empty date shows a toast, while an empty amount marks the field
                    // itself.
                    if(mDate.equals(""))
                    {
                        ToastMsg.mToastMsg(getApplicationContext(),"Please Select Date.",1);
                        return;
                    }
                    // The date is converted only after the empty check. The form shows one format
                    // and the server receives the one that ConvertDate.ddTOyy2 produces.
                    mDate= ConvertDate.ddTOyy2(mDate);

                    // Only emptiness is checked. Any typed text is sent as the amount.
                    if(mAmount.equals(""))
                    {
                        edAmount.setError("Please Enter Amount");
                        edAmount.requestFocus();
                        return;
                    }

                    // A new SaveAsynTask is created per tap. Tapping again while one runs starts a
                    // second request.
                    new SaveAsynTask().execute();

                }
            });

            // Add mode sends Id "0". Edit mode sends the row's own Id so the same record is
            // written.
            if (isAdd) {
                txtDTitle.setText("Add Expense");
                mId="0";
            } else {
                txtDTitle.setText("Edit Expense");
                // In edit mode the row seeds every m... field, including mExpenseId, which
                // DataAsynTask uses to preselect the type.
                mId = map.get("Id");
                mDate = map.get("Date");
                mExpenseId = map.get("ExpId");
                mExpenseName = map.get("ExpName");
                mAmount = map.get("Amount");
                mParticulars = map.get("Desc");

                // The stored date is shown through ConvertDate.yyTOdd2. Saving applies
                // ConvertDate.ddTOyy2 to whatever the field then holds.
                edDate.setText(ConvertDate.yyTOdd2(mDate));
                edAmount.setText(mAmount);
                edParticulars.setText(mParticulars);

            }
            // Runs in both modes. In edit mode its onPostExecute also selects the row's current
            // expense type.
            new DataAsynTask().execute();
        }

        /**
         * Posts the form and closes the dialog only on a reply containing "success".
         */
        private class SaveAsynTask extends AsyncTask<Void, Void, Void> {
            String Result = "";
            ProgressDialog proggressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The progress dialog belongs to the activity and is dismissed in onPostExecute
                // whatever the reply.
                proggressDialog = new ProgressDialog(Search.this);
                proggressDialog.setMessage("Please Wait...");
                proggressDialog.setCanceledOnTouchOutside(false);
                proggressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                List pair = new ArrayList<>();

                // Parameters sent to storeSaveFileExpanse: the row id, type id and name, converted
                // date, amount, description, FileId and UniqGuid of the current file, and a fixed
                // "0" under Result.
                pair.add(OB.SetData("Id", mId));
                pair.add(OB.SetData("ExpId", mExpenseId));
                pair.add(OB.SetData("ExpName", mExpenseName));
                pair.add(OB.SetData("Date", mDate));
                pair.add(OB.SetData("Amount", mAmount));
                pair.add(OB.SetData("Desc", mParticulars));
                pair.add(OB.SetData("FileId", FileID));
                pair.add(OB.SetData("UniqGuid", UniqGuid));
                pair.add(OB.SetData("Result", "0"));

                Log.e("Expanse Para", "-" + pair.toString());
                // Runs off the main thread, so m... and the shared FileID are read as they were
                // when the task started.
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", pair.toString(), "storeSaveFileExpanse");
                Log.e("SaveResult", "-" + Result);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The progress dialog is dismissed before the reply is checked, so it never stays
                // open after a failure.
                if (proggressDialog != null && proggressDialog.isShowing()) {
                    proggressDialog.dismiss();
                }
                // A reply containing "success" in any letter case closes the form with a toast.
                // Any other reply leaves the form open with its values and shows no message.
                if (Result.toLowerCase().contains("success")) {
                    if (isAdd) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Successfully Added", 1);
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "Successfully Edited", 1);
                    }
                    dismiss();
                }
            }
        }

        /**
         * Loads the expense types into ExpenseTypeArray and the names for the spinner into
         * ExpenseTypeArray_Name.
         */
        private class DataAsynTask extends AsyncTask<Void, Void, Void> {
            String Result = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // The type list request carries no parameters.
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", "", "storeA_GetExpense");
                Log.e("Expense Result", "-" + Result);

                try {
                    // Text that is not a JSON object throws JSONException, which is logged and
                    // leaves both lists empty. The spinner then has no entries and Save refuses
                    // with "Please Select Expense Type."
                    JSONObject data = new JSONObject(Result);
                    // A row without ExpId or ExpanseName throws, which ends the loop at that row.
                    // Rows added before it stay.
                    if (data.has("ECOUNT")) {
                        JSONArray e_count = data.getJSONArray("ECOUNT");

                        for (int i = 0; i < e_count.length(); i++) {
                            JSONObject ecount = e_count.getJSONObject(i);

                            HashMap<String, String> maps = new HashMap<>();
                            maps.put("ExpId", ecount.getString("ExpId"));
                            maps.put("ExpanseName", ecount.getString("ExpanseName"));
                            // Names and row maps are appended together in the same iteration, so
                            // spinner position i always matches ExpenseTypeArray.get(i).
                            ExpenseTypeArray_Name.add(ecount.getString("ExpanseName"));

                            ExpenseTypeArray.add(maps);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("Error", e.toString());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The adapter is built on the main thread after both lists are complete.
                ArrayAdapter adapter = new ArrayAdapter<String>(Search.this, R.layout.spinner_text, ExpenseTypeArray_Name);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnExpense.setAdapter(adapter);

                // In edit mode the stored type id is searched for. A match selects that row, and
                // no match leaves the spinner on its first entry.
                if (!isAdd) {
                    for (int i = 0; i < ExpenseTypeArray.size(); i++) {
                        HashMap<String, String> type = ExpenseTypeArray.get(i);

                        if (mExpenseId.equals(type.get(Key_Id))) {
                            mExpenseId = type.get(Key_Id);
                            mExpenseName = type.get(Key_Name);
                            spnExpense.setSelection(i);
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Shows a DatePicker in an AlertDialog and writes the picked date into ed only when Ok is
         * tapped.
         */
        public void myDatePicker(EditText ed) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(Search.this);
            final DatePicker datePicker = new DatePicker(Search.this);

            builder.setTitle("Set Date");
            builder.setView(datePicker);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    int year = datePicker.getYear();
                    int month = datePicker.getMonth();
                    int day = datePicker.getDayOfMonth();
                    // Picker months are zero-based, hence the +1. The unpadded day-month-year text
                    // passes through ConvertDate.sameDMY before it is shown.
                    month = month + 1;
                    String date64 = day + "-" + month + "-" + year;
                    ed.setText(ConvertDate.sameDMY(date64));
                }
            });

            builder.show();
        }
    }

    // Forwards file picker results to filePicker. Other request codes only reach the superclass.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("AcResult", "-1");

        // Only results for request code Picker.PICK_FILE reach filePicker, and only when the user completed
        // the pick. Cancelled picks are ignored.
        if (requestCode == Picker.PICK_FILE) {
            if (resultCode == RESULT_OK) {
                Log.e("AcResult", "-2");
                // filePicker is whichever FilePicker the most recently created scan or order edit
                // dialog installed, so the chosen file reaches that dialog's getFile through its
                // callback.
                filePicker.submit(data);
            }
        }
    }
    // Sends NextDate for FileID and reports the outcome in a toast. No list or view is reloaded
    // afterwards.
    private class NextDateAsynTask extends AsyncTask<Void, Void, Void> {
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AuthoritiesrrayList = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {

            List pair = new ArrayList<>();
            // The update applies to the file currently identified by FileID, so it acts on the
            // file shown in the header.
            pair.add(OB.SetData("FileId", FileID));
            pair.add(OB.SetData("NextDate", NextDate));

            Log.e("Update Para", "-" + pair.toString());
            // The reply is parsed below, and Result is overwritten only when the reply has ECOUNT
            // rows.
            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", pair.toString(), "storeA_UpdateNextDateOnly");
            Log.e("NextDate Result", " " + Result);

            try {
                JSONObject data = new JSONObject(Result);
                // Any ECOUNT row counts as success: the loop sets Result to "success" once per
                // row. An empty array, a missing key or text that is not JSON leaves the raw
                // reply, which shows the success toast only if it contains "success".
                if (data.has("ECOUNT")) {
                    JSONArray e_count = data.getJSONArray("ECOUNT");

                    for (int i = 0; i < e_count.length(); i++) {
                        Result = "success";
                    }
                }
            } catch (JSONException e) {
                Log.e("Error", e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Only the toast depends on the reply, and exceptions while showing it are swallowed.
            try {
                if (Result.toLowerCase().contains("success")) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Next Date Updated Successfuly", 1);
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", 1);

                }
            } catch (Exception e) {

            }
        }
    }

    // Add or edit form for a scan document: a date, a name and a file that is uploaded during
    // save. Picking a file goes through the shared filePicker and getFile, which checks size and
    // type, encodes the file and proposes a storage path in edFile from mFileNo and the naming
    // spinner.
    public class EditScanDialog extends Dialog {
        public Activity c;
        TextInputEditText edDate, edDocName, edFile;
        LinearLayout laySave, layCancel;
        Spinner spnFile;
        TextView txtDTitle;
        RelativeLayout layFile;
        boolean isAdd;
        HashMap<String, String> map;
        /**
         * mFinalPath ends up as the Link that is sent. The s... fields describe the last accepted
         * file and stay empty until getFile accepts one.
         */
        String mId = "", mDate = "", mDocName = "", mFinalPath = "";
        String sFileEncoded = "", sFilePath = "", sFileExtension = "";


        public EditScanDialog(Activity a, boolean isAdd, HashMap<String, String> map) {
            super(a, R.style.MYDIALOG);
            this.c = a;
            this.isAdd = isAdd;
            this.map = map;

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.edit_scan_dialog);

            txtDTitle = (TextView) findViewById(R.id.txtDTitle);
            edDate = (TextInputEditText) findViewById(R.id.edDate);
            edDocName = (TextInputEditText) findViewById(R.id.edDocName);
            edFile = (TextInputEditText) findViewById(R.id.edFile);
            spnFile = (Spinner) findViewById(R.id.spnFile);
            layCancel = (LinearLayout) findViewById(R.id.layCancel);
            laySave = (LinearLayout) findViewById(R.id.laySave);
            layFile = (RelativeLayout) findViewById(R.id.layFile);

            // The file row stays hidden until getFile accepts a file, and it is hidden again when
            // a pick is refused as an image.
            layFile.setVisibility(View.GONE);

            // Position 0 keeps the picked file's own base name. Position 1 uses a fixed base name
            // under the same folder. The listener and getFile below depend on these two positions.
            List<String> OldNewNameList = new ArrayList<String>();
            OldNewNameList.add("none");
            OldNewNameList.add("northwind");
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(Search.this,
                    R.layout.spinner_text, OldNewNameList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnFile.setAdapter(dataAdapter);
            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            edDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDatePicker(edDate);
                }
            });
            // Tapping the file field starts the picker. Its result comes back through
            // onActivityResult and the callback set below.
            edFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filePicker.pickFile();
                }
            });
            spnFile.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // The proposed path is rebuilt only after a file was accepted, so with no file
                    // the option has no effect. Example: a pick of "docs/brief.pdf" with mFileNo
                    // "A-123" gives "/brief" and ".pdf", and option 0 yields
                    // "CommonDocument/A-123/brief.pdf".
                    if (!sFilePath.equals("")) {
                        // The slice runs from the last "/" to the last ".", so it keeps its
                        // leading slash, which supplies the separator after mFileNo.
                        String s = sFilePath.substring(sFilePath.lastIndexOf("/"), sFilePath.lastIndexOf("."));
                        Log.e("s", "-" + s);
                        if (spnFile.getSelectedItemPosition() == 0) {
                            String mFilePath = "CommonDocument/" + mFileNo + s + sFileExtension;
                            edFile.setText(mFilePath);

                        } else if (spnFile.getSelectedItemPosition() == 1) {
                            String mFilePath = "CommonDocument/" + mFileNo + "/Northwind" + sFileExtension;
                            edFile.setText(mFilePath);
                        }

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            // Each scan or order edit dialog installs its own FilePicker here and replaces the
            // activity-wide one, so only the most recently created dialog receives picked files.
            filePicker = new FilePicker(Search.this);
            filePicker.setFilePickerCallback(new FilePickerCallback() {
                @Override
                public void onFilesChosen(List<ChosenFile> files) {

                    // Only the first chosen file is used.
                    Log.e("Picker", "-" + files.get(0).getOriginalPath());
                    getFile(files.get(0).getOriginalPath());

                }

                // Picker errors are ignored, so the form keeps its previous file state.
                @Override
                public void onError(String s) {
                }
            });

            laySave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // All three values are read when Save is tapped. mFinalPath is the proposed
                    // path or, in edit mode without a new file, the stored link.
                    mDocName = edDocName.getText().toString();
                    mFinalPath = edFile.getText().toString();
                    mDate = edDate.getText().toString();
                    Log.e("sFileEncoded", "-" + sFileEncoded);
                    Log.e("mFinalPath", "-" + mFinalPath);
                    Log.e("sFileExtension", "-" + sFileExtension);
                    // Validation runs in the order date, name, file and stops at the first
                    // failure.
                    if (mDate.equals("")) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please select date.", 1);
                        return;
                    } else {
                        // The date is converted only after the empty check, and the form text
                        // itself is left unchanged.
                        mDate = ConvertDate.ddTOyy2(edDate.getText().toString());
                    }
                    if (mDocName.equals("")) {
                        edDocName.setError("Please enter document name.");
                        edDocName.requestFocus();
                        return;
                    }
                    // In add mode edFile is empty until a file is accepted, so a document must be
                    // picked. In edit mode it already holds the stored link, so saving without a
                    // new file keeps it.
                    if (mFinalPath.equals("")) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please select documents.", 1);
                        return;
                    }

                    new SaveAsynTask().execute();
                }
            });
            // In edit mode edFile shows the stored Link and sFileEncoded stays empty, so
            // SaveAsynTask skips the upload and sends that link again.
            if (isAdd) {
                txtDTitle.setText("Add Scan/Doc.");
                mId = "0";
            } else {
                txtDTitle.setText("Edit Scan/Doc.");
                // Id, Date, DocName and Link are read by their literal names. Add mode sends Id
                // "0" instead.
                mId = map.get("Id");
                mDate = map.get("Date");
                mDocName = map.get("DocName");
                mFinalPath = map.get("Link");

                edFile.setText(mFinalPath);
                edDate.setText(ConvertDate.yyTOdd2(mDate));
                edDocName.setText(mDocName);
            }

        }

        /**
         * Same picker as the other forms. It writes the sameDMY form of the unpadded
         * day-month-year text into ed.
         */
        public void myDatePicker(EditText ed) {
            AlertDialog.Builder myDatePicker = new AlertDialog.Builder(Search.this);
            final DatePicker datePicker = new DatePicker(Search.this);

            myDatePicker.setTitle("Set Date");
            myDatePicker.setView(datePicker);
            myDatePicker.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    int year = datePicker.getYear();
                    int month = datePicker.getMonth();
                    int day = datePicker.getDayOfMonth();
                    // Month index 0 from the picker is written as 1.
                    String sDate = day + "-" + (month + 1) + "-" + year;
                    ed.setText(ConvertDate.sameDMY(sDate));
                }
            });
            myDatePicker.show();
        }

        /**
         * Accepts a picked file if it is small enough and not an image, encodes it, and proposes
         * its storage path. Every failure inside is caught and only logged.
         */
        public void getFile(String sFilePath) {
            try {
                File file = new File(sFilePath);
                // Integer division truncates at each step, so the limit admits anything under 11
                // MiB: 11,000,000 bytes gives 10742 KiB and then 10, which passes, while
                // 11,534,336 bytes gives exactly 11 and is refused.
                long f = file.length() / 1024 / 1024;
                if (f <= 10) {
                    this.sFilePath = sFilePath;
                    // The extension keeps its dot, for example ".pdf". A path without a dot makes
                    // lastIndexOf return -1 and substring throw, which the catch below logs.
                    sFileExtension = sFilePath.substring(sFilePath.lastIndexOf("."));
                    // Images are refused by a case-insensitive substring test on the extension.
                    // The refusal also clears any file accepted earlier and hides layFile.
                    if (sFileExtension.toLowerCase().contains("jpg") || sFileExtension.toLowerCase().contains("jpeg") || sFileExtension.toLowerCase().contains("png")) {
                        sFileEncoded = "";
                        this.sFilePath = "";
                        sFileExtension = "";
                        edFile.setText("");
                        layFile.setVisibility(View.GONE);
                        ToastMsg.mToastMsg(getApplicationContext(), "can not allow image file.", 1);
                    } else {
                        // The base name slice keeps its leading "/", for example "/brief" from
                        // "docs/brief.pdf".
                        String s = sFilePath.substring(sFilePath.lastIndexOf("/"), sFilePath.lastIndexOf("."));
                        Log.e("s", "-" + s);
                        Log.e("sFileExtension", "-" + sFileExtension);
                        // The encoded content stays in sFileEncoded until SaveAsynTask uploads it.
                        // Nothing is sent at pick time.
                        sFileEncoded = EncodeImage.encodeFile(sFilePath);
                        // Same naming rule as the spinner listener, so the proposed path follows
                        // the option selected when the file is picked.
                        if (spnFile.getSelectedItemPosition() == 0) {
                            String mFilePath = "CommonDocument/" + mFileNo + s + sFileExtension;
                            edFile.setText(mFilePath);

                        } else if (spnFile.getSelectedItemPosition() == 1) {
                            String mFilePath = "CommonDocument/" + mFileNo + "/Northwind" + sFileExtension;
                            edFile.setText(mFilePath);
                        }
                        layFile.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A file over the limit leaves the earlier accepted file, if any, untouched.
                    ToastMsg.mToastMsg(getApplicationContext(), "File Size too large, only allow maximum 10 MB.", 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Uploads a newly picked file, if any, then saves the record with the resulting link.
         */
        private class SaveAsynTask extends AsyncTask<Void, Void, Void> {

            String Result = "";
            ProgressDialog proggressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                proggressDialog = new ProgressDialog(Search.this);
                proggressDialog.setMessage("Please Wait...");
                proggressDialog.setCanceledOnTouchOutside(false);
                proggressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... arg0) {

                // A length above 5 stands for "a new file was encoded". Edits that kept the stored
                // link send it unchanged.
                if (sFileEncoded.length() > 5) {
                    // The extension is removed from the proposed path and passed separately.
                    // replace removes every occurrence of that text, so
                    // "CommonDocument/A-123/brief.pdf" becomes "CommonDocument/A-123/brief".
                    String mFinalURL = mFinalPath.replace(sFileExtension, "");
                    Log.e("sFileEncoded", "-" + sFileEncoded);
                    Log.e("mFinalURL", "-" + mFinalURL);
                    Log.e("sFileExtension", "-" + sFileExtension);
                    // Runs on the worker thread before the record save, so the record always uses
                    // the path returned by this call.
                    String Path = GetDataFromSVC.UploadData(getApplicationContext(), sFileEncoded, sFileExtension, mFinalURL);
                    Log.e("Path", "-" + Path);
                    // The returned path replaces the proposed one and is what the Link field
                    // stores.
                    mFinalPath = Path;
                }

                // Parameters for storeA_SaveScanDocMst: row id ("0" in add mode), converted date,
                // name, link, and FileId and UniqGuid of the current file.
                List rowlist = new ArrayList<>();
                rowlist.add(OB.SetData("Id", mId));
                rowlist.add(OB.SetData("Date", mDate));
                rowlist.add(OB.SetData("DocName", mDocName));
                rowlist.add(OB.SetData("Link", mFinalPath));
                rowlist.add(OB.SetData("FileId", FileID));
                rowlist.add(OB.SetData("UniqGuid", UniqGuid));
                Log.e("Scan Para", "-" + rowlist.toString());

                // The reply is checked only for the text "success" in onPostExecute.
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", rowlist.toString(), "storeA_SaveScanDocMst");
                Log.e("SaveResult", "-" + Result);

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (proggressDialog != null && proggressDialog.isShowing()) {
                    proggressDialog.dismiss();
                }

                // Success closes the form with a toast naming the mode. Any other reply leaves it
                // open silently.
                if (Result.toLowerCase().contains("success")) {
                    if (isAdd)
                        ToastMsg.mToastMsg(getApplicationContext(), "Successfully Added", 1);
                    else
                        ToastMsg.mToastMsg(getApplicationContext(), "Successfully Edited", 1);

                    dismiss();
                }
            }
        }
    }

    // Full-screen list of scanned documents with an add icon. Tapping a row opens its link in a
    // viewer.
    public class ScanDocumentDialog extends Dialog {
        public Activity c;
        ImageView imgDAdd;

        public ScanDocumentDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.scandocument_tab);

            //Linking ListView...............................................................................//
            ScanDocumentList = (ExpandableHeightListView) findViewById(R.id.ScanDocumentList);
            TextView txtmFileNo = (TextView) findViewById(R.id.txtmFileNo);
            imgDAdd = (ImageView) findViewById(R.id.imgDAdd);
            // The header repeats the file number, case number and year of the last case load.
            txtmFileNo.setText("FileNo: "+mFileNo+"   CaseNo: "+mCaseNo+"   Year: "+sYear2);

            // The shared task is restarted after ScanDocumentList is assigned, so its adapter
            // lands in this dialog's list.
            if (!scanDocumentAsynTask.isCancelled())
                scanDocumentAsynTask.cancel(true);
            scanDocumentAsynTask = new ScanDocumentAsynTask();
            scanDocumentAsynTask.execute();

            imgDAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Add needs IsAdd. The list dialog closes and an empty add form opens.
                    if (p_scandocument.IsAdd) {
                        dismiss();
                        EditScanDialog dd = new EditScanDialog(Search.this, true, new HashMap<String, String>());
                        dd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dd.setCanceledOnTouchOutside(true);
                        dd.setCancelable(true);
                        dd.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        dd.show();
                    }
                }
            });
            ScanDocumentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // The "" prefix turns a missing Link into the text "null", so rows without a
                    // link do nothing on tap.
                    String Url = "" + ScanDocumentArrayList.get(pos).get("Link");
                    // Both the empty string and the text "null" count as no link.
                    if (!Url.equals("") && !Url.equals("null")) {
                        // The stored relative link is appended to the server address that
                        // URLString.server returns for the session's CompanyUrl.
                        String url = com.utils.URLString.server("http://www." + MySession.getLogin(getApplicationContext(), "CompanyUrl")) + "/" + Url;
                        Intent appInfo = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        Bundle newWinBundle = new Bundle();
                        newWinBundle.putBoolean("new_window", true);
                        // The intent carries a "new_window" flag of true in its extras.
                        appInfo.putExtras(newWinBundle);
                        startActivity(appInfo);
                    }
                }
            });
        }
    }

    // Loads the order document rows of FileID and binds them to OrderDocumentList, which
    // OrderDocumentDialog assigns before starting this task.
    private class OrderDocumentAsynTask extends AsyncTask<Void, Void, Void> {
        String Result = "";

        @Override
        protected void onPreExecute() {
            // The rows are reset before the superclass call and the request, so editOrder never
            // reaches an earlier file's rows during the load.
            OrderDocumentArrayList = new ArrayList<>();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            List rowlist = new ArrayList<>();
            // "odoc" is the PageName that picks the order list in the shared storeGetListItem
            // call.
            rowlist.add(OB.SetData("PageName", "odoc"));
            rowlist.add(OB.SetData("FileId", FileID));

            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", rowlist.toString(), "storeGetListItem");
            OrderDocumentArrayList = GetJsonData.getData(Result, "ECOUNT");
            Log.e("File Result", " " + Result);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Each load creates a new adapter with the rows, p_orders and FileID.
            orderDocument_List_Adapter = new OrderDocument_List_Adapter(Search.this, OrderDocumentArrayList, p_orders, FileID);
            orderDocument_List_Adapter.notifyDataSetChanged();
            OrderDocumentList.setAdapter(orderDocument_List_Adapter);
            OrderDocumentList.setFastScrollEnabled(true);
            OrderDocumentList.setExpanded(true);
        }
    }

    // Loads the authority rows of FileID and binds them to authoritiesList, which
    // AuthoritiesDialog assigns before starting this task.
    private class AuthoritiesAsynTask extends AsyncTask<Void, Void, Void> {
        String Result = "";

        @Override
        protected void onPreExecute() {
            AuthoritiesrrayList = new ArrayList<>();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            List<String> nameValuePairs = new ArrayList<>();
            // "authorities" is the PageName that picks this list in storeGetListItem.
            nameValuePairs.add(OB.SetData("PageName", "authorities"));
            nameValuePairs.add(OB.SetData("FileId", FileID));
            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", nameValuePairs.toString(), "storeGetListItem");

            // Row position i in authoritiesList is later opened as AuthoritiesrrayList.get(i), so
            // the list must not be reordered after binding.
            AuthoritiesrrayList = GetJsonData.getData(Result, "ECOUNT");

            Log.e("File Result", " " + Result);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A new adapter receives the rows, p_authorities and FileID on every load.
            authorities_List_Adapter = new Authorities_List_Adapter(Search.this, AuthoritiesrrayList,
                    p_authorities, FileID);
            authorities_List_Adapter.notifyDataSetChanged();
            authoritiesList.setAdapter(authorities_List_Adapter);
            authoritiesList.setFastScrollEnabled(true);
            authoritiesList.setExpanded(true);
        }
    }

    // Same flow as EditScanDialog for order documents. It differs in the fixed base name of its
    // second naming option and in saving through storeA_SaveODDocMst.
    public class EditOrdersDialog extends Dialog {

        public Activity c;
        TextInputEditText edDate, edDocName, edFile;
        boolean isAdd;
        TextView txtDTitle;
        HashMap<String, String> map;
        LinearLayout layCancel, laySave;
        Spinner spnFile;
        RelativeLayout layFile;
        /**
         * Form state. mFinalPath becomes the sent Link, and the s... fields hold the last accepted
         * file.
         */
        String mId = "", mDate = "", mDocName = "", mFinalPath = "";
        String sFileEncoded = "", sFilePath = "", sFileExtension = "";

        public EditOrdersDialog(Activity c, boolean isAdd, HashMap<String, String> map) {
            super(c, R.style.MYDIALOG);
            this.c = c;
            this.isAdd = isAdd;
            this.map = map;
        }

        @Override
        protected void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.edit_order_dialog);

            txtDTitle = (TextView) findViewById(R.id.txtDTitle);
            edDate = (TextInputEditText) findViewById(R.id.edDate);
            edDocName = (TextInputEditText) findViewById(R.id.edDocName);
            edFile = (TextInputEditText) findViewById(R.id.edFile);
            spnFile = (Spinner) findViewById(R.id.spnFile);
            layCancel = (LinearLayout) findViewById(R.id.layCancel);
            laySave = (LinearLayout) findViewById(R.id.laySave);
            layFile = (RelativeLayout) findViewById(R.id.layFile);

            // The file row stays hidden until getFile accepts a file.
            layFile.setVisibility(View.GONE);

            // Position 0 keeps the picked file's base name. Position 1 uses a fixed base name
            // under the same folder.
            final List<String> list = new ArrayList<String>();
            list.add("none");
            list.add("acme");
            final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(Search.this, R.layout.spinner_text, list);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnFile.setAdapter(dataAdapter);

            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            edDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDatePicker(edDate);
                }
            });

            // Tapping the file field starts the shared picker that this dialog installs below.
            edFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filePicker.pickFile();
                }
            });

            // Rebuild the target upload path when the naming option changes
            spnFile.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    if (!sFilePath.equals("")) {
                        // String.valueOf returns the same text here. The slice from the last "/"
                        // to the last "." is the base name with its leading slash.
                        String s = String.valueOf(sFilePath).substring(sFilePath
                                .lastIndexOf("/"), sFilePath.lastIndexOf("."));
                        Log.e("s", "-" + s);

                        if (spnFile.getSelectedItemPosition() == 0) {
                            String path = "CommonDocument/" + mFileNo + s + sFileExtension;
                            edFile.setText(path);
                        } else if (spnFile.getSelectedItemPosition() == 1) {
                            String path = "CommonDocument/" + mFileNo + "/Acme" + sFileExtension;
                            edFile.setText(path);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });


            // Installing a new FilePicker replaces the activity-wide one, so picks go to this
            // dialog until another scan or order form is created.
            filePicker = new FilePicker(Search.this);
            filePicker.setFilePickerCallback(new FilePickerCallback() {
                @Override
                public void onFilesChosen(List<ChosenFile> list) {
                    // Only the first chosen file is used.
                    Log.e("Picker", "-" + list.get(0).getOriginalPath());
                    getFile(list.get(0).getOriginalPath());
                }

                @Override
                public void onError(String s) {

                }
            });

            laySave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Values are read when Save is tapped. In edit mode mFinalPath is the stored
                    // link unless a new file was accepted.
                    mDocName = edDocName.getText().toString();
                    mFinalPath = edFile.getText().toString();
                    mDate = edDate.getText().toString();

                    Log.e("sFileEncoded", "-" + sFileEncoded);
                    Log.e("mFinalPath", "-" + mFinalPath);
                    Log.e("sFileExtension", "-" + sFileExtension);

                    if (mDate.equals("")) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please select date.", 1);
                        return;
                    }

                    // The date is converted after the empty check. Name and file are then checked
                    // in that order.
                    mDate = ConvertDate.ddTOyy2(edDate.getText().toString());

                    if (mDocName.equals("")) {
                        edDocName.setError("Please enter document name.");
                        edDocName.requestFocus();
                        return;
                    }

                    // Add mode needs a picked file, while edit mode already has the stored link in
                    // edFile.
                    if (mFinalPath.equals("")) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please select documents.", 1);
                        return;
                    }


                    SaveAsynTask saveAsynTask = new SaveAsynTask();
                    saveAsynTask.execute();
                }
            });

            // Add mode sends Id "0". Edit mode fills the form from the row's Id, Date, DocName and
            // Link.
            if (isAdd) {
                txtDTitle.setText("Add Order Doc.");
                mId = "0";
            } else {
                txtDTitle.setText("Edit Order Doc.");
                // The row keys are the same literals that EditScanDialog reads.
                mId = map.get("Id");
                mDate = map.get("Date");
                mDocName = map.get("DocName");
                mFinalPath = map.get("Link");

                edFile.setText(mFinalPath);
                edDate.setText(ConvertDate.yyTOdd2(mDate));
                edDocName.setText(mDocName);
            }
        }

        /**
         * Picker months are zero-based, so the +1 writes month index 0 as 1 before
         * ConvertDate.sameDMY formats the text.
         */
        public void myDatePicker(final EditText ed) {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(Search.this);

            final DatePicker datePicker = new DatePicker(Search.this);

            mBuilder.setTitle("Set Date")
                    .setView(datePicker)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            int mYear = datePicker.getYear();
                            int mMonth = datePicker.getMonth();
                            int mDay = datePicker.getDayOfMonth();

                            String strDate = mDay + "-" + (mMonth + 1) + "-" + mYear;
                            ed.setText(ConvertDate.sameDMY(strDate));
                        }
                    });

            mBuilder.show();
        }

        /**
         * Same rules as EditScanDialog.getFile: size limit first, then the image test, then
         * encoding and the proposed path.
         */
        public void getFile(String path) {
            try {
                File file = new File(path);
                long fileSizeInBytes = file.length();

                // Each division truncates, so 11,000,000 bytes becomes 10742 KiB and then 10 MiB,
                // which passes. Only sizes of 11 MiB and more are refused.
                long fileSizeInKB = fileSizeInBytes / 1024;

                long fileSizeInMB = fileSizeInKB / 1024;

                // A path without a dot throws at the extension slice, and the catch below only
                // logs it.
                if (fileSizeInMB <= 10) {
                    sFilePath = path;
                    sFileExtension = path.substring(path.lastIndexOf("."));

                    // Here the non-image branch comes first. The outcome matches
                    // EditScanDialog.getFile.
                    if (!(sFileExtension.toLowerCase().contains("jpg") ||
                            sFileExtension.toLowerCase().contains("jpeg") ||
                            sFileExtension.toLowerCase().contains("png"))) {
                        String s = String.valueOf(path).substring(path
                                .lastIndexOf("/"), path.lastIndexOf("."));

                        Log.e("s", "-" + s);
                        Log.e("sFileExtension", "-" + sFileExtension);

                        // The encoded content is kept until SaveAsynTask uploads it.
                        sFileEncoded = EncodeImage.encodeFile(path);

                        if (spnFile.getSelectedItemPosition() == 0) {
                            String path1 = "CommonDocument/" + mFileNo + s + sFileExtension;
                            edFile.setText(path1);
                        } else if (spnFile.getSelectedItemPosition() == 1) {
                            String path1 = "CommonDocument/" + mFileNo + "/Acme" + sFileExtension;
                            edFile.setText(path1);
                        }

                        // Shown only after a file has been accepted and its path proposed.
                        layFile.setVisibility(View.VISIBLE);
                    } else {
                        // A refused image clears any earlier accepted file, so Save needs a new
                        // pick in add mode.
                        sFileEncoded = "";
                        sFilePath = "";
                        sFileExtension = "";
                        edFile.setText("");
                        layFile.setVisibility(View.GONE);
                        ToastMsg.mToastMsg(getApplicationContext(), "can not allow image file.", 1);
                    }
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "File Size too large, only allow maximum 10 MB.", 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Uploads a newly picked file, if any, then saves the order record with the resulting
         * link.
         */
        private class SaveAsynTask extends AsyncTask<Void, Void, Void> {
            String Result = "";

            ProgressDialog proggressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                proggressDialog = new ProgressDialog(Search.this);
                proggressDialog.setMessage("Please Wait...");
                proggressDialog.setCanceledOnTouchOutside(false);
                proggressDialog.show();

            }

            @Override
            protected Void doInBackground(Void... arg0) {

                // Only a newly encoded file is uploaded. Edits without a new pick send the stored
                // link unchanged.
                if (sFileEncoded.length() > 5) {
                    // Every occurrence of the extension text is removed, so ".pdf" leaves
                    // "CommonDocument/A-123/brief" from the proposed path.
                    String mFinalURL = mFinalPath.replace(sFileExtension, "");
                    Log.e("sFileEncoded", "-" + sFileEncoded);
                    Log.e("mFinalURL", "-" + mFinalURL);
                    Log.e("sFileExtension", "-" + sFileExtension);

                    // The returned path replaces mFinalPath before the record parameters are built
                    // below.
                    String Path = GetDataFromSVC.UploadData(getApplicationContext(), sFileEncoded, sFileExtension, mFinalURL);
                    Log.e("Path", "-" + Path);

                    mFinalPath = Path;
                }

                // Parameters for storeA_SaveODDocMst, identical in names to the scan save.
                List<String> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(OB.SetData("Id", mId));
                nameValuePairs.add(OB.SetData("Date", mDate));
                nameValuePairs.add(OB.SetData("DocName", mDocName));
                nameValuePairs.add(OB.SetData("Link", mFinalPath));
                nameValuePairs.add(OB.SetData("FileId", FileID));
                nameValuePairs.add(OB.SetData("UniqGuid", UniqGuid));

                Log.e("Order Para", "-" + nameValuePairs.toString());

                // Only the presence of "success" in the reply is checked afterwards.
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", nameValuePairs.toString(), "storeA_SaveODDocMst");

                Log.e("SaveResult", "-" + Result);

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                if (proggressDialog != null && proggressDialog.isShowing()) {
                    proggressDialog.dismiss();
                }

                // Success closes the form with a toast naming the mode. Other replies leave it
                // open with no message.
                if (Result.toLowerCase().contains("success")) {

                    if (isAdd) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Successfully Added", 1);
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "Successfully Edited", 1);
                    }

                    dismiss();
                }
            }
        }
    }

    // Full-screen list of order documents with an add icon. Tapping a row opens its link.
    public class OrderDocumentDialog extends Dialog {

        public Activity c;
        ImageView imgDAdd;

        public OrderDocumentDialog(Activity c) {
            super(c, R.style.MYDIALOG);
            this.c = c;

        }

        @Override
        protected void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.orderdocument_tab);

            OrderDocumentList = (ExpandableHeightListView) findViewById(R.id.OrderDocumentList);
            TextView txtmFileNo = (TextView) findViewById(R.id.txtmFileNo);
            imgDAdd = (ImageView) findViewById(R.id.imgDAdd);

            // The header repeats the file number, case number and year of the last case load.
            txtmFileNo.setText("FileNo: " + mFileNo + "   CaseNo: " + mCaseNo + "   Year: " + sYear2);

            // The shared task is restarted after OrderDocumentList is assigned, so the adapter
            // lands in this dialog's list.
            if (!orderDocumentAsynTask.isCancelled()) {
                orderDocumentAsynTask.cancel(true);
            }
            orderDocumentAsynTask = new OrderDocumentAsynTask();
            orderDocumentAsynTask.execute();

            imgDAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Add needs IsAdd. This list binds no row-edit handler, while editOrder takes
                    // a row position.
                    if (p_orders.IsAdd) {
                        dismiss();

                        EditOrdersDialog cdd = new EditOrdersDialog(Search.this, true,
                                new HashMap<String, String>());
                        cdd.getWindow().setBackgroundDrawable(
                                new ColorDrawable(Color.TRANSPARENT));
                        cdd.setCanceledOnTouchOutside(true);
                        cdd.setCancelable(true);
                        cdd.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        cdd.show();
                    }
                }
            });

            OrderDocumentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The "" prefix turns a missing Link into "null", and both "" and "null" are
                    // ignored.
                    String mFinalPath = "" + OrderDocumentArrayList.get(position).get("Link");

                    // The relative link is appended to the server address from URLString.server
                    // for the session's CompanyUrl, with a "new_window" flag in the extras.
                    if (!mFinalPath.equals("") && !mFinalPath.equals("null")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(com.utils.URLString.server("http://www." + MySession.getLogin(getApplicationContext(),
                                        "CompanyUrl")) + "/" + mFinalPath));
                        Bundle b = new Bundle();
                        b.putBoolean("new_window", true);
                        intent.putExtras(b);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    // Full-screen list of the file's authorities. Tapping a row edits it with edit rights, and the
    // add icon needs add rights.
    public class AuthoritiesDialog extends Dialog {
        public Activity c;
        ImageView imgDAdd;


        public AuthoritiesDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.authorities_tab);
            authoritiesList = (ExpandableHeightListView) findViewById(R.id.authoritiesList);
            TextView txtmFileNo = (TextView) findViewById(R.id.txtmFileNo);
            imgDAdd = (ImageView) findViewById(R.id.imgDAdd);
            // The header repeats the file number, case number and year of the last case load.
            txtmFileNo.setText("FileNo: " + mFileNo + "   CaseNo: " + mCaseNo + "   Year: " + sYear2);
            authoritiesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Without IsEdit taps do nothing. With it row position opens in edit mode.
                    if (p_authorities.IsEdit) {
                        dismiss();
                        // The position indexes AuthoritiesrrayList, the rows bound by the last
                        // AuthoritiesAsynTask.
                        EditAuthoritiesDialog aad = new EditAuthoritiesDialog(Search.this, false, AuthoritiesrrayList.get(position));
                        aad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        aad.setCanceledOnTouchOutside(true);
                        aad.setCancelable(true);
                        aad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        aad.show();
                    }
                }
            });
            imgDAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Add opens an empty form, which sends Id "0".
                    if (p_authorities.IsAdd) {
                        dismiss();
                        EditAuthoritiesDialog aad = new EditAuthoritiesDialog(Search.this, true, new HashMap<String, String>());
                        aad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        aad.setCanceledOnTouchOutside(true);
                        aad.setCancelable(true);
                        aad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        aad.show();
                    }
                }
            });
            // Restart the authorities loading, stopping a running one first
            if (!authoritiesAsynTask.isCancelled()) {
                authoritiesAsynTask.cancel(true);
            }
            authoritiesAsynTask = new AuthoritiesAsynTask();
            authoritiesAsynTask.execute();
        }
    }

    // Add or edit form for one authority (year, volume, page and journal). DataAsynTask fills the
    // journal spinner, and SaveAsynTask posts the form.
    public class EditAuthoritiesDialog extends Dialog {
        public Activity c;
        TextView txtDTitle;
        EditText edYear, edPage, edVolume;
        Spinner spnJounral;
        LinearLayout laySave, layCancel;
        String mId = "";
        String mYear = "";
        String mVolume = "";
        String mPage = "";
        String mJounralId = "";
        String mJounralName = "";
        /**
         * Field names of the journal lookup rows. Key_Id also reads the authority row's own "Id"
         * in edit mode.
         */
        public final static String Key_Id = "Id";
        public final static String Key_Name = "Name";
        /**
         * Filled together by DataAsynTask, so spinner position i matches JounralTypeArray.get(i).
         */
        ArrayList<HashMap<String, String>> JounralTypeArray = new ArrayList<>();
        ArrayList<String> JounralTypeArray_Name = new ArrayList<>();
        HashMap<String, String> map;
        boolean isAdd;

        public EditAuthoritiesDialog(Activity a, boolean isAdd, HashMap<String, String> map) {
            super(a, R.style.MYDIALOG);
            this.c = a;
            this.isAdd = isAdd;
            this.map = map;
        }


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.edit_authorites_dialog);
            txtDTitle = (TextView) findViewById(R.id.txtDTitle);
            edYear = (EditText) findViewById(R.id.edYear);
            edPage = (EditText) findViewById(R.id.edPage);
            edVolume = (EditText) findViewById(R.id.edVolume);
            spnJounral = (Spinner) findViewById(R.id.spnJounral);
            layCancel = (LinearLayout) findViewById(R.id.layCancel);
            laySave = (LinearLayout) findViewById(R.id.laySave);


            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            laySave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Values are read when Save is tapped, so edits after opening count.
                    mYear = edYear.getText().toString();
                    mPage = edPage.getText().toString();
                    mVolume = edVolume.getText().toString();
                    // Indexes JounralTypeArray by the spinner position, so at least one journal
                    // must have loaded. With an empty spinner the position is -1 and Save is refused.
                    if (spnJounral.getSelectedItemPosition() < 0) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Select Journal.", 1);
                        return;
                    }
                    // The journal's id and name both come from the selected lookup row and are
                    // sent on save.
                    mJounralId = JounralTypeArray.get(spnJounral.getSelectedItemPosition()).get(Key_Id);
                    mJounralName = JounralTypeArray.get(spnJounral.getSelectedItemPosition()).get(Key_Name);
                    // The year needs at least four characters, and volume and page only need to be
                    // non-empty. The checks run in this order and stop at the first failure.
                    if (mYear.length() < 4) {
                        edYear.setError("Please Enter Valid Year");
                        edYear.requestFocus();
                    } else if (mVolume.equals("")) {
                        edVolume.setError("Please Enter Volume");
                        edVolume.requestFocus();
                    } else if (mPage.equals("")) {
                        edPage.setError("Please Enter Page");
                        edPage.requestFocus();
                    } else {
                        new SaveAsynTask().execute();
                    }
                }
            });

            // Add mode sends Id "0". Edit mode fills the form from the row.
            if (isAdd) {
                txtDTitle.setText("Add Authorities");
                mId = "0";
            } else {
                txtDTitle.setText("Edit Authorities");
                // Key_Id is "Id", so this reads the row's own id.
                mId = map.get(Key_Id);
                mYear = map.get("Year");
                mPage = map.get("Page");
                mVolume = map.get("Volume");
                // The stored journal id, under "JounralId", drives the spinner preselection in
                // DataAsynTask.
                mJounralId = map.get("JounralId");
                mJounralName = map.get("JounralName");
                edYear.setText(mYear);
                edVolume.setText(mVolume);
                edPage.setText(mPage);
            }
            // Runs in both modes. Only edit mode uses its preselection step.
            new DataAsynTask().execute();
        }

        /**
         * Posts the authority to storeA_SaveAuthorityMst and closes the form on a reply containing
         * "success".
         */
        private class SaveAsynTask extends AsyncTask<Void, Void, Void> {
            String Result = "";

            ProgressDialog proggressDialog;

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
                List pair = new ArrayList<>();

                // Parameters: row id, year, volume, page, journal id and name, and FileId and
                // UniqGuid of the current file.
                pair.add(OB.SetData("Id", mId));
                pair.add(OB.SetData("Year", mYear));
                pair.add(OB.SetData("Volume", mVolume));
                pair.add(OB.SetData("Page", mPage));
                pair.add(OB.SetData("JounralId", mJounralId));
                pair.add(OB.SetData("JounralName", mJounralName));
                pair.add(OB.SetData("FileId", FileID));
                pair.add(OB.SetData("UniqGuid", UniqGuid));
                Log.e("Aotu Para", "-" + pair.toString());
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", pair.toString(), "storeA_SaveAuthorityMst");
                Log.e("SaveResult", "-" + Result);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (proggressDialog != null && proggressDialog.isShowing()) {
                    proggressDialog.dismiss();
                }
                // Toast.LENGTH_LONG is passed where the other dialogs pass 1. Both are the same
                // value.
                if (Result.toLowerCase().contains("success")) {
                    if (isAdd) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Successfully Added", Toast.LENGTH_LONG);
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "Successfully Edited", Toast.LENGTH_LONG);
                    }

                    dismiss();
                }
            }
        }

        /**
         * Loads the journal list and, in edit mode, preselects the row's journal.
         */
        private class DataAsynTask extends AsyncTask<Void, Void, Void> {
            String Result = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {

                List pair = new ArrayList<>();
                // The journal list comes from storeA_GetInterimStage with Type "Journal", the same
                // call EditInterimDialog makes with Type "InterimStage".
                pair.add(OB.SetData("Type", "Journal"));


                // A reply that is not JSON throws JSONException, which is logged. Both lists then
                // stay empty and Save refuses with "Please Select Journal."
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", pair.toString(), "storeA_GetInterimStage");
                Log.e("Journal Result", "-" + Result);
                try {
                    JSONObject jsonObject = new JSONObject(Result);
                    if (jsonObject.has("ECOUNT")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");
                        // A row without Id or Name throws and ends the loop, and rows before it
                        // are kept.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            HashMap<String, String> getHash = new HashMap<>();
                            getHash.put(Key_Id, jsonObject1.getString(Key_Id));
                            getHash.put(Key_Name, jsonObject1.getString(Key_Name));
                            // The name is appended just before the map in the same iteration, so
                            // both lists always have equal length.
                            JounralTypeArray_Name.add(jsonObject1.getString(Key_Name));
                            JounralTypeArray.add(getHash);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("Error", e.toString());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The adapter is built on the main thread after the lists are complete.
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(Search.this, R.layout.spinner_text, JounralTypeArray_Name);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnJounral.setAdapter(dataAdapter);
                // In edit mode the stored journal id is searched for. No match leaves the first
                // entry selected.
                if (!isAdd) {
                    for (int i = 0; i < JounralTypeArray.size(); i++) {
                        HashMap<String, String> map1 = JounralTypeArray.get(i);
                        if (mJounralId.equals(map1.get(Key_Id))) {
                            mJounralId = map1.get(Key_Id);
                            mJounralName = map1.get(Key_Name);
                            spnJounral.setSelection(i);
                            break;
                        }
                    }
                }
            }
        }
    }


    // Loads the interim rows of FileID and binds them to InsterimList, which InsterimDialog
    // assigns before starting this task.
    private class InterimAsynTask extends AsyncTask<Void, Void, Void> {
        String Result = "";

        @Override
        protected void onPreExecute() {
            // The rows are reset before the request, so a click during loading cannot reach an
            // earlier file's rows.
            InterimArrayList = new ArrayList<>();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            List pair = new ArrayList<>();
            pair.add(OB.SetData("PageName", "interim"));
            pair.add(OB.SetData("FileId", FileID));

            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", pair.toString(), "storeGetListItem");
            Log.e("Interim Result", "-" + Result);
            // Unlike the sibling loads, parsing here is inside a try, so an exception from
            // GetJsonData.getData leaves the empty list set in onPreExecute.
            try {
                InterimArrayList = GetJsonData.getData(Result, "ECOUNT");

            } catch (Exception e) {
                Log.e("Error", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // A new adapter receives the rows, p_interimentry and FileID on every load.
            interim_List_Adapter = new Interim_List_Adapter(Search.this, InterimArrayList, p_interimentry, FileID);
            interim_List_Adapter.notifyDataSetChanged();
            InsterimList.setAdapter(interim_List_Adapter);
            InsterimList.setFastScrollEnabled(true);
            InsterimList.setExpanded(true);
        }
    }

    // Edits the file's remark text and saves it through storeA_UpdateFileDetails with Type
    // "remarks".
    public class EditRemarkDialog extends Dialog {
        public Activity c;
        TextView txtDTitle;
        LinearLayout layCancel, laySave;
        TextInputEditText edRemark;
        String sRemark = "";

        /**
         * sRemark is the current remark and prefills the field in onCreate.
         */
        public EditRemarkDialog(Activity a, String sRemark) {
            super(a, R.style.MYDIALOG);
            // -1 is MATCH_PARENT, so the window fills the screen in both directions. It is set in
            // the constructor, before show().
            getWindow().setLayout(-1, -1);
            setCanceledOnTouchOutside(false);
            this.c = a;
            this.sRemark = sRemark;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.edit_remark_dialog);
            txtDTitle = (TextView) findViewById(R.id.txtDTitle);
            edRemark = (TextInputEditText) findViewById(R.id.edRemark);
            laySave = (LinearLayout) findViewById(R.id.laySave);
            layCancel = (LinearLayout) findViewById(R.id.layCancel);

            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            // The field is read when Save is tapped, and an empty remark is refused.
            laySave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sRemark = edRemark.getText().toString();
                    // Only emptiness is checked, so whitespace-only text is sent as the remark.
                    if (sRemark.equals("")) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Enter Remark.", 1);
                    } else {
                        new SaveAsynTask().execute();
                    }
                }
            });
            // Prefilled after the listeners are set, from the text passed by RemarkDialog.
            edRemark.setText(sRemark);
        }

        /**
         * Sends the remark and, on success, reloads the case details.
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
            protected Void doInBackground(Void... arg0) {
                List nameValuePairs = new ArrayList<>();
                // The key text "Id " with its trailing space is used by every
                // storeA_UpdateFileDetails call in this screen, and the value is FileID.
                nameValuePairs.add(OB.SetData("Id ", FileID));
                // Type is what differs between the update calls here: "remarks", "matter",
                // "advocate", "mainfiledetails" and "main".
                nameValuePairs.add(OB.SetData("Type", "remarks"));
                // SystemId is the device's Android id from GetDetails, prefixed with "Android_".
                // UID is the logged-in user's "Uid" from the session.
                nameValuePairs.add(OB.SetData("SystemId", "Android_" + GetDetails.getAndroidId(getApplicationContext())));
                nameValuePairs.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(),"Uid")));
                nameValuePairs.add(OB.SetData("Remarks", sRemark));
                Log.e("UpdateFile Para", " " + nameValuePairs.toString());
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED",
                        nameValuePairs.toString(), "storeA_UpdateFileDetails");
                Log.e("UpdateFile Result", " " + Result);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                try {
                    if (proggressDialog != null) {
                        if (proggressDialog.isShowing()) {
                            proggressDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A reply containing "success" or "fileno" in any letter case counts as saved.
                // Other replies keep the dialog open without a message.
                if (Result.toLowerCase().contains("success") || Result.toLowerCase().contains("fileno")) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully edited", 1);
                    dismiss();
                    // Reload the case details so the new remark shows up
                    if (!caseDetailsAsynTask.isCancelled()) {
                        caseDetailsAsynTask.cancel(true);
                    }
                    caseDetailsAsynTask = new CaseDetailsAsynTask();
                    caseDetailsAsynTask.execute();
                }
            }
        }
    }
    // Full-screen list of the file's interim entries, with edit on row tap and an add icon, both
    // gated by p_interimentry.
    public class InsterimDialog extends Dialog {
        public Activity c;
        ImageView imgDAdd;
        public InsterimDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.insterim_details_tab);
            InsterimList = (ExpandableHeightListView) findViewById(R.id.InsterimList);
            TextView txtmFileNo = (TextView) findViewById(R.id.txtmFileNo);
            imgDAdd = (ImageView) findViewById(R.id.imgDAdd);
            // The header repeats the file number, case number and year of the last case load.
            txtmFileNo.setText("FileNo: " + mFileNo + "   CaseNo: " + mCaseNo + "   Year: "+sYear2);
            InsterimList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Row i opens InterimArrayList.get(i), the rows bound by the last
                    // InterimAsynTask.
                    if (p_interimentry.IsEdit) {
                        InsterimDialog.this.dismiss();
                        EditInterimDialog cdd = new EditInterimDialog(Search.this, false, InterimArrayList.get(i));
                        cdd.getWindow().setBackgroundDrawable(
                                new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        cdd.setCanceledOnTouchOutside(true);
                        cdd.setCancelable(true);
                        cdd.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        cdd.show();
                    }
                }
            });

            imgDAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Add opens an empty form. Its Id is sent as "".
                    if (p_interimentry.IsAdd) {
                        InsterimDialog.this.dismiss();
                        EditInterimDialog cdd = new EditInterimDialog(Search.this, true, new HashMap<String, String>());
                        cdd.getWindow().setBackgroundDrawable(
                                new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        cdd.setCanceledOnTouchOutside(true);
                        cdd.setCancelable(true);
                        cdd.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        cdd.show();
                    }
                }
            });

            // The task is restarted after InsterimList is assigned and the listeners are set, so
            // the adapter lands in this dialog's list.
            if (!interimAsynTask.isCancelled()) {
                interimAsynTask.cancel(true);
            }
            interimAsynTask = new InterimAsynTask();
            interimAsynTask.execute();
        }
    }
    // Add or edit form for one interim entry. Its stage and purpose spinners are filled by
    // DataAsynTask, and SaveAsynTask posts the form with FileID and UniqGuid.
    public class EditInterimDialog extends Dialog {
        public static final String Key_Id = "Id";
        public static final String Key_Name = "Name";
        public Activity c;
        /**
         * Form state. mStageId and mPurposeId are seeded from the row in edit mode and replaced
         * from the spinners when Save is tapped.
         */
        String mId = "", mFileID = "", mInterimNumber = "", mInterimDate = "",  mYear = "",mDisposedDate="", mStageName = "", mStageId = "",mPurposeId="";
        ;
        boolean isAdd;
        Spinner spnStage, spnInterimPurpose;
        TextInputEditText edInterimNumber, edInterimDate, edDisposedDate, edYear;
        TextView txtDTitle;
        ArrayList<HashMap<String, String>> InterimTypeArray = new ArrayList<HashMap<String, String>>();
        ArrayList<String> InterimTypeArray_Name = new ArrayList<String>();
        ArrayList<HashMap<String, String>> InterimPurposeArray = new ArrayList<HashMap<String, String>>();
        ArrayList<String> InterimPurposeArray_Name = new ArrayList<String>();
        LinearLayout layCancel, laySave;
        HashMap<String, String> map;

        /**
         * The map is logged as soon as the dialog is built, so it must not be null. Add mode
         * passes an empty map.
         */
        public EditInterimDialog(Activity a, boolean isAdd, HashMap<String, String> data) {
            super(a, R.style.MYDIALOG);
            this.c = a;
            this.isAdd = isAdd;
            map = data;
            // Logging the map here means a null map fails at construction, before any view exists.
            Log.e("Map", "=" + map.toString());
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.edit_interim_dialog);
            txtDTitle = (TextView) findViewById(R.id.txtDTitle);
            edInterimNumber = (TextInputEditText) findViewById(R.id.edInterimNumber);
            edInterimDate = (TextInputEditText) findViewById(R.id.edInterimDate);
            edYear = (TextInputEditText) findViewById(R.id.edYear);
            edDisposedDate = (TextInputEditText) findViewById(R.id.edDisposedDate);
            spnStage = (Spinner) findViewById(R.id.spnStage);
            spnInterimPurpose = (Spinner) findViewById(R.id.spnInterimPurpose);
            layCancel = (LinearLayout) findViewById(R.id.layCancel);
            laySave = (LinearLayout) findViewById(R.id.laySave);
            // Both date fields open the shared picker. Only the interim date is required.
            edInterimDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myDatePicker(edInterimDate);
                }
            });
            edDisposedDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myDatePicker(edDisposedDate);
                }
            });
            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            laySave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Values are read when Save is tapped, before validation.
                    mInterimDate = edInterimDate.getText().toString();
                    mDisposedDate = edDisposedDate.getText().toString();
                    mInterimNumber = edInterimNumber.getText().toString();
                    mYear = edYear.getText().toString();
                    // The spinner positions index the lookup lists directly, so both lists must
                    // have loaded and have a selection before Save is tapped.
                    mStageId = InterimTypeArray.get(spnStage.getSelectedItemPosition()).get(Key_Id);
                    mStageName = InterimTypeArray.get(spnStage.getSelectedItemPosition()).get(Key_Name);
                    // Only the purpose id is kept. The purpose name is not sent.
                    mPurposeId = InterimPurposeArray.get(spnInterimPurpose.getSelectedItemPosition()).get(Key_Id);
                    // The checks run in the order number, date, year and stop at the first
                    // failure. The year needs at least four characters.
                    if (mInterimNumber.equals("")) {
                        edInterimNumber.setError("Please Enter Interim Number");
                        edInterimNumber.requestFocus();
                    } else if (mInterimDate.equals("")) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Select Interim Date", 1);

                    } else if (mYear.length() < 4) {
                        edYear.setError("Please enter valid year");
                        edYear.requestFocus();
                    } else {
                        // Dates are converted only after validation passes, so a failed check
                        // leaves the form text unchanged.
                        mInterimDate = ConvertDate.ddTOyy2(mInterimDate);
                        // The disposed date is optional: an empty value is sent as "", and only a
                        // filled one is converted.
                        if (!mDisposedDate.equals("")) {
                            mDisposedDate = ConvertDate.ddTOyy2(mDisposedDate);
                        }
                        new SaveAsynTask().execute();
                    }
                }
            });


            // mFileID copies FileID, while the save sends FileID directly.
            mFileID = FileID;
            if (isAdd) {
                txtDTitle.setText("Add Interim");
                // Add mode sends an empty Id here, not the "0" the other edit dialogs send.
                mId = "";
            } else {
                txtDTitle.setText("Edit Interim");
                // Row keys read here ("Id", "IDate", "DisposedDate", "INo", "IStageId",
                // "StageName", "InterimPurposeId", "_Year") are the parameter names sent back on
                // save.
                mId = map.get("Id");
                mInterimDate = map.get("IDate");
                mDisposedDate = map.get("DisposedDate");
                mInterimNumber = map.get("INo");
                mStageId = map.get("IStageId");
                mStageName = map.get("StageName");
                mPurposeId = map.get("InterimPurposeId");
                mYear = map.get("_Year");
                Log.e("mInterimDate", "-" + mInterimDate);
                Log.e("mDisposedDate", "-" + mDisposedDate);
                // Stored dates are shown through ConvertDate.yyTOdd2, and saving converts them
                // again with ddTOyy2.
                edInterimDate.setText(ConvertDate.yyTOdd2(mInterimDate));
                edInterimNumber.setText(mInterimNumber);
                edDisposedDate.setText(ConvertDate.yyTOdd2(mDisposedDate));
                edYear.setText(mYear);
            }
            // Runs in both modes. In edit mode its onPostExecute also selects the stored stage and
            // purpose.
            new DataAsynTask().execute();
        }

        /**
         * Shows a DatePicker in an AlertDialog and writes the sameDMY form of the picked date into
         * ed on Ok.
         */
        public void myDatePicker(final EditText ed) {

            final AlertDialog.Builder mydate = new AlertDialog.Builder(Search.this);
            final DatePicker datePicker = new DatePicker(Search.this);
            mydate.setTitle("Set Date");
            mydate.setView(datePicker);
            mydate.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    int month = datePicker.getMonth();
                    int year = datePicker.getYear();
                    // Month index 0 from the picker is written as 1.
                    int actualmonth = month + 1;
                    String datestr = datePicker.getDayOfMonth() + "-" + actualmonth + "-" + year;
                    String finalDate = ConvertDate.sameDMY(datestr);
                    ed.setText(finalDate);
                }
            });
            mydate.show();
        }

        /**
         * Fills the stage and purpose lists in two independent requests.
         */
        private class DataAsynTask extends AsyncTask<Void, Void, Void> {


            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected Void doInBackground(Void... arg0) {
                // Each request has its own try, so a failed stage load still lets the purpose list
                // load.
                try {
                    List nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(OB.SetData("Type", "InterimStage"));
                    String InterimResult = GetDataFromSVC.GetData(getApplicationContext(), "ED",
                            nameValuePairs.toString(), "storeA_GetInterimStage");
                    Log.e("Interim Result", "-" + InterimResult);
                    JSONObject objcount = new JSONObject(InterimResult);
                    if (objcount.has("ECOUNT")) {
                        JSONArray InterimStageJArray = objcount.getJSONArray("ECOUNT");
                        for (int i = 0; i < InterimStageJArray.length(); i++) {
                            JSONObject c = InterimStageJArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(Key_Id, c.getString("Id"));
                            map.put(Key_Name, c.getString("Name"));
                            InterimTypeArray_Name.add(c.getString("Name"));
                            InterimTypeArray.add(map);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("Error", e.toString());
                }
                // The purpose list comes from storeGetData with ListName "InterimPurpose". Its
                // rows use the same "Id" and "Name" fields as the stages.
                try {
                    List nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(OB.SetData("ListName", "InterimPurpose"));
                    String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED",
                            nameValuePairs.toString(), "storeGetData");
                    Log.e("InterimPurpose Result", "InterimPurpose" + " -" + Result);
                    JSONObject objcount = new JSONObject(Result);
                    if (objcount.has("ECOUNT")) {
                        JSONArray InterimStageJArray = objcount.getJSONArray("ECOUNT");
                        for (int i = 0; i < InterimStageJArray.length(); i++) {
                            JSONObject c = InterimStageJArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(Key_Id, c.getString("Id"));
                            map.put(Key_Name, c.getString("Name"));
                            InterimPurposeArray_Name.add(c.getString("Name"));
                            InterimPurposeArray.add(map);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("Error", e.toString());
                }
                return null;
            }


            @Override
            protected void onPostExecute(Void result) {
                // Both adapters are built on the main thread after the lists are complete. Their
                // names were appended alongside the maps, so positions line up.
                ArrayAdapter<String> adp1 = new ArrayAdapter<String>(Search.this, R.layout.spinner_text,
                        InterimTypeArray_Name);
                adp1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnStage.setAdapter(adp1);
                ArrayAdapter<String> adp2 = new ArrayAdapter<String>(Search.this, R.layout.spinner_text,
                        InterimPurposeArray_Name);
                adp2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnInterimPurpose.setAdapter(adp2);
                // Preselect the stored stage and purpose when editing
                if (!isAdd) {
                    for (int i = 0; i < InterimTypeArray.size(); i++) {
                        HashMap<String, String> InterimTypeAt = InterimTypeArray.get(i);
                        if (mStageId.equals(InterimTypeAt.get(Key_Id))) {
                            mStageId = InterimTypeAt.get(Key_Id);
                            mStageName = InterimTypeAt.get(Key_Name);
                            spnStage.setSelection(i);
                            break;
                        }
                    }
                    // Only the purpose id is matched and kept. A stored id that is not in the list
                    // leaves the first purpose selected.
                    for (int i = 0; i < InterimPurposeArray.size(); i++) {
                        HashMap<String, String> InterimPurpose = InterimPurposeArray.get(i);
                        if (mPurposeId.equals(InterimPurpose.get(Key_Id))) {
                            mPurposeId = InterimPurpose.get(Key_Id);
                            spnInterimPurpose.setSelection(i);
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Posts the interim entry to storeA_SaveInterimMst and closes the form on a reply
         * containing "success".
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
            protected Void doInBackground(Void... arg0) {
                List nameValuePairs = new ArrayList<>();
                // Parameter names match the row keys read in edit mode, so an edited row keeps the
                // same field names.
                nameValuePairs.add(OB.SetData("Id", mId));
                nameValuePairs.add(OB.SetData("IDate", mInterimDate));
                nameValuePairs.add(OB.SetData("INo", mInterimNumber));
                nameValuePairs.add(OB.SetData("IStageId", mStageId));
                nameValuePairs.add(OB.SetData("FileId", FileID));
                nameValuePairs.add(OB.SetData("UniqGuid", UniqGuid));
                nameValuePairs.add(OB.SetData("_Year", mYear));
                // An empty disposed date is sent as "".
                nameValuePairs.add(OB.SetData("DisposedDate", mDisposedDate));
                nameValuePairs.add(OB.SetData("InterimPurposeId", mPurposeId));
                Log.e("Interim Para", "-" + nameValuePairs.toString());
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED",
                        nameValuePairs.toString(), "storeA_SaveInterimMst");
                Log.e("SaveResult", "-" + Result);


                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (proggressDialog != null) {
                    if (proggressDialog.isShowing()) {
                        proggressDialog.dismiss();
                    }
                }
                // Success closes the form with a toast naming the mode. Other replies leave it
                // open silently.
                if (Result.toLowerCase().contains("success")) {
                    if (isAdd) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Successfully Added", 1);
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "Successfully Edited", 1);
                    }
                    dismiss();
                }
            }
        }
    }
    // Read-only view of the client fields from the last case load. The onClick required by the
    // interface does nothing.
    public class ClientDetailsDialog extends Dialog implements View.OnClickListener {
        public Activity c;
        TextView txtCName, txtCAddress, txtCMobile, txtCMobile2, txtCEMail, txtRemarks;

        public ClientDetailsDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.client_details_tab);
            txtCName = (TextView) findViewById(R.id.txtCName);
            txtCAddress = (TextView) findViewById(R.id.txtCAddress);
            txtCMobile = (TextView) findViewById(R.id.txtCMobile);
            txtCMobile2 = (TextView) findViewById(R.id.txtCMobile2);
            txtCEMail = (TextView) findViewById(R.id.txtCEMail);
            TextView txtmFileNo = (TextView) findViewById(R.id.txtmFileNo);
            // The header repeats the file number, case number and year of the last case load.
            txtmFileNo.setText("FileNo: " + mFileNo + "   CaseNo: " + mCaseNo + "   Year: "+sYear2);
            txtCName.setText(sCName);
            // sCAddress holds the three address lines joined with newlines by CaseDetailsAsynTask.
            txtCAddress.setText(sCAddress);
            txtCMobile.setText(sCMobile);
            txtCMobile2.setText(sCMobile2);
            txtCEMail.setText(sCEMail);
        }

        @Override
        public void onClick(View view) {

        }
    }

    // Shows sRemarks2 and, with IsEdit on p_casemaindetails, an icon that opens EditRemarkDialog.
    public class RemarkDialog extends Dialog implements android.view.View.OnClickListener {

        public Activity c;
        TextView txtRemarks;
        ImageView imgEditRemark;

        public RemarkDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            this.c = a;

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.remark_details_tab);
            txtRemarks = findViewById(R.id.txtRemarks);
            imgEditRemark = findViewById(R.id.imgEditRemark);
            // The text is copied once in onCreate. A later reload does not change an open dialog.
            txtRemarks.setText(sRemarks2);
            // The edit icon follows p_casemaindetails, the same right that guards the other detail
            // edits.
            if (p_casemaindetails.IsEdit)
                imgEditRemark.setVisibility(View.VISIBLE);
            else
                imgEditRemark.setVisibility(View.GONE);
            imgEditRemark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The remark dialog closes before the edit form opens. After a successful save
                    // the case details reload, and reopening the tile shows the new text.
                    dismiss();
                    EditRemarkDialog dialog = new EditRemarkDialog(Search.this, sRemarks2);
                    dialog.show();
                }
            });

        }

        @Override
        public void onClick(View v) {

        }


    }

    // Read-only view of the matter fields (number, year, court, complex, district, case type) with
    // an edit icon gated by p_casemaindetails.
    public class MatterDetailsDialog extends Dialog implements android.view.View.OnClickListener {

        public Activity c;
        TextView txtNumber, txtYear, txtCourt, txtCourtComplex2, txtDistrict, txtCaseType;
        ImageView imgEditMatter;

        public MatterDetailsDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            this.c = a;

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.matter_details_tab);
            txtNumber = findViewById(R.id.txtNumber);
            txtYear = findViewById(R.id.txtYear);
            txtCourt = findViewById(R.id.txtCourt);
            txtCourtComplex2 = findViewById(R.id.txtCourtComplex);
            txtDistrict = findViewById(R.id.txtDistrict);
            txtCaseType = findViewById(R.id.txtCaseType);
            imgEditMatter = findViewById(R.id.imgEditMatter);
            TextView txtMatterTitle = findViewById(R.id.txtmFileNo);
            // The header repeats the file number, case number and year of the last case load.
            String mTitle = "FileNo: " + mFileNo + "   CaseNo: " + mCaseNo + "   Year: " + sYear2;
            txtMatterTitle.setText(mTitle);
            txtNumber.setText(sNumber2);
            txtYear.setText(sYear2);
            txtCourt.setText(sCourt2);
            txtCourtComplex2.setText(sCourtComplex2);
            txtDistrict.setText(sDistrict2);
            txtCaseType.setText(sCaseType2);
            // The edit icon appears only with IsEdit on p_casemaindetails.
            if (p_casemaindetails.IsEdit)
                imgEditMatter.setVisibility(View.VISIBLE);
            else
                imgEditMatter.setVisibility(View.GONE);
            imgEditMatter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    // EditMatterDialog gets the year and district by name and the court, case type
                    // and court complex by id. Its CaseTypeAsynTask later resolves the names to
                    // ids.
                    new EditMatterDialog(Search.this, sYear2, sNumber2, mCourtID, mCaseTypeID, sDistrict2, sCourtComplexID2).show();
                }
            });
        }

        @Override
        public void onClick(View v) {

        }
    }

    // Edits the matter fields. Court, year and district come from pickers over the loaded lists.
    // Case type and court complex come from spinners filled by CaseTypeAsynTask, which also turns
    // the year and district names passed in into ids.
    public class EditMatterDialog extends Dialog {

        public Activity c;
        TextView txtDTitle;
        TextInputEditText edYear, edCourt, edNumber, edDistrict;
        Spinner spnCaseType, spnCourtComplex;

        /**
         * yearId and districtId start empty and are filled only by CaseTypeAsynTask's name lookup
         * or by a picker choice. Save refuses while either is empty.
         */
        String sNumber = "", yearId = "", yearName = "", districtId = "", districtName = "";
        String courtId = "", courtName = "", caseTypeId = "", caseTypeName = "";
        /**
         * An empty court complex id skips the complex load, so its spinner stays empty and the
         * empty id is sent on save.
         */
        String mCourtComplexId = "";
        LinearLayout laySave, layCancel;

        ArrayList<HashMap<String, String>> CaseTypeArray = new ArrayList<>();
        ArrayList<HashMap<String, String>> CourtComplexArray = new ArrayList<>();
        ArrayList<HashMap<String, String>> DistrictArray = new ArrayList<>();
        ArrayList<HashMap<String, String>> YearArray = new ArrayList<>();
        ArrayList<String> CaseTypeArrayName = new ArrayList<>();
        ArrayList<String> CourtComplexArrayName = new ArrayList<>();

        /**
         * The window is set to fill the screen and outside touches are ignored. These calls run in
         * the constructor, before show().
         */
        public EditMatterDialog(Activity a, String year, String number, String CourtID, String caseTypeID, String district, String ccId) {
            super(a, R.style.MYDIALOG);
            this.c = a;
            this.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            setCanceledOnTouchOutside(false);
            // The year and district arrive as names, while the court, case type and complex arrive
            // as ids.
            this.yearName = year;
            this.sNumber = number;
            this.courtId = CourtID;
            this.caseTypeId = caseTypeID;
            this.districtName = district;
            this.mCourtComplexId = ccId;
        }


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.edit_matter_dialog);

            txtDTitle = findViewById(R.id.txtDTitle);
            edYear = findViewById(R.id.edYear);
            edCourt = findViewById(R.id.edCourt);
            edNumber = findViewById(R.id.edNumber);
            spnCaseType = findViewById(R.id.spnCaseType);
            spnCourtComplex = findViewById(R.id.spnCourtComplex);
            edDistrict = findViewById(R.id.edDistrict);
            laySave = findViewById(R.id.laySave);
            layCancel = findViewById(R.id.layCancel);

            edCourt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picker is given CourtArrayList and the "Name" key. A choice sets the
                    // court and reloads the case types, and the complexes too when a complex id
                    // exists.
                    new DynamicListDialog(Search.this, "Court", CourtArrayList, "Name", "", new DynamicListDialog.onSelectListener() {
                        @Override
                        public void onSelect(HashMap<String, String> hashMap) {
                            courtId = hashMap.get("Id");
                            courtName = hashMap.get("Name");
                            edCourt.setText(courtName);
                            // The reload also reruns the district and year steps, which skip their
                            // requests once those lists are filled.
                            new CaseTypeAsynTask().execute();
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show();
                }
            });
            edYear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The year picker works on YearArray, which stays empty until CaseTypeAsynTask
                    // has loaded it.
                    new DynamicListDialog(Search.this, "Year", YearArray, "Name", "", new DynamicListDialog.onSelectListener() {
                        @Override
                        public void onSelect(HashMap<String, String> hashMap) {
                            yearId = hashMap.get("Id");
                            yearName = hashMap.get("Name");
                            edYear.setText(yearName);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show();
                }
            });
            edDistrict.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The district picker works on DistrictArray, filled by CaseTypeAsynTask on
                    // its first run.
                    new DynamicListDialog(Search.this, "District", DistrictArray, "Name", "", new DynamicListDialog.onSelectListener() {
                        @Override
                        public void onSelect(HashMap<String, String> hashMap) {
                            districtId = hashMap.get("Id");
                            districtName = hashMap.get("Name");
                            edDistrict.setText(districtName);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show();
                }
            });

            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            // Save reads the number and the spinners, validates, and starts SaveAsynTask.
            laySave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The number is read when Save is tapped. The constructor's value only
                    // prefills the field.
                    sNumber = edNumber.getText().toString();
                    // Case type and court complex are read from the spinners only when their lists
                    // have rows. Otherwise the ids passed to the constructor are kept.
                    if (CaseTypeArray.size() > 0)
                        caseTypeId = CaseTypeArray.get(spnCaseType.getSelectedItemPosition()).get("Id");

                    if (CourtComplexArray.size() > 0)
                        mCourtComplexId = CourtComplexArray.get(spnCourtComplex.getSelectedItemPosition()).get("Id");

                    // Checks run in the order court, case type, year, number, district and stop at
                    // the first failure, which shows a toast.
                    if (courtId.equals("")) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Select Court.", 1);
                    } else if (caseTypeId == null || caseTypeId.equals("")) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Select Case Type.", 1);
                    } else if (yearId.equals("")) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Select Year.", 1);
                    } else if (sNumber.equals("")) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Enter Number.", 1);
                    } else if (districtId.equals("")) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Select District.", 1);
                    } else
                        new SaveAsynTask().execute();
                }
            });

            // Prefills the number passed in, which is the row's "Number" field.
            edNumber.setText(this.sNumber);
            // The placeholder shows until CaseTypeAsynTask replaces the adapter. It has no row in
            // CaseTypeArray.
            CaseTypeArrayName.add("Select Case Type");

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(Search.this, R.layout.spinner_text, CaseTypeArrayName);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnCaseType.setAdapter(adapter);
            // The task runs exactly once here either way. When the court is found in
            // CourtArrayList its name is shown first, and otherwise the task still loads the
            // district and year lists and resolves their ids.
            boolean temp = true;
            for (int i = 0; i < CourtArrayList.size(); i++) {
                if (courtId.equals(CourtArrayList.get(i).get("Id"))) {
                    courtId = CourtArrayList.get(i).get("Id");
                    courtName = CourtArrayList.get(i).get("Name");
                    edCourt.setText(courtName);
                    temp = false;
                    new CaseTypeAsynTask().execute();
                    break;
                }
            }
            if (temp) {
                new CaseTypeAsynTask().execute();
            }
        }

        /**
         * Sends the matter fields with Type "matter" and, on success, reloads the case details.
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
            protected Void doInBackground(Void... params) {
                List<String> para = new ArrayList<String>();
                // The "Id " key with its trailing space matches the other storeA_UpdateFileDetails
                // calls. Its value is FileID.
                para.add(OB.SetData("Id ", FileID));
                para.add(OB.SetData("Type", "matter"));
                para.add(OB.SetData("SystemId", "Android_" + GetDetails.getAndroidId(getApplicationContext())));
                para.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), "Uid")));
                // Year and district are sent as ids from the lookup lists, the district under the
                // key "DistricId".
                para.add(OB.SetData("Year", yearId));
                para.add(OB.SetData("Number", sNumber));
                para.add(OB.SetData("CaseTypeId", caseTypeId));
                para.add(OB.SetData("CourtId", courtId));
                // The court complex id is the spinner's row id when that list loaded, or the id
                // passed in.
                para.add(OB.SetData("DistricId", districtId));
                para.add(OB.SetData("CourtComplexId", mCourtComplexId));

                Log.e("Matter Para", " " + para.toString());
                Result = GetDataFromSVC.GetData(getApplicationContext(),
                        "ED", para.toString(), "storeA_UpdateFileDetails");
                Log.e("Matter Result", " " + Result);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                try {
                    if (proggressDialog != null) {
                        if (proggressDialog.isShowing())
                            proggressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A reply containing "success" or "fileno" closes the form and reloads the case
                // details, which refreshes sNumber2, sYear2 and the other matter fields.
                if (Result.toLowerCase().contains("success") || Result.toLowerCase().contains("fileno")) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully edited", 1);
                    dismiss();
                    if (!caseDetailsAsynTask.isCancelled())
                        caseDetailsAsynTask.cancel(true);
                    caseDetailsAsynTask = new CaseDetailsAsynTask();
                    caseDetailsAsynTask.execute();
                }
            }
        }

        // Loads the case types and court complexes for the selected court, and the district
        // and year lists when not yet loaded, then fills the dialog's fields and spinners.
        private class CaseTypeAsynTask extends AsyncTask<Void, Void, Void> {
            ProgressDialog proggressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                proggressDialog = new ProgressDialog(Search.this);
                proggressDialog.setMessage("Please Wait...");
                proggressDialog.setCanceledOnTouchOutside(false);
                proggressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Case types are fetched only when a court is set. The name list is rebuilt in the
                // same loop, so position i names CaseTypeArray.get(i).
                if (!courtId.equals("")) {
                    String Result = "";
                    // New lists are assigned on the worker thread, while onPostExecute reads them
                    // on the main thread afterwards.
                    CaseTypeArray = new ArrayList<>();
                    CaseTypeArrayName = new ArrayList<>();
                    try {
                        List<String> para = new ArrayList<>();
                        para.add(OB.SetData("CourtId", courtId));

                        Result = GetDataFromSVC.GetData(getApplicationContext(),
                                "ED", para.toString(), "storeA_GetCaseType");
                        Log.e("CaseType Result", " " + Result);
                        CaseTypeArray = GetJsonData.getData(Result, "ECOUNT");
                        for (int i = 0; i < CaseTypeArray.size(); i++) {
                            CaseTypeArrayName.add(CaseTypeArray.get(i).get("Name"));

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Court complexes are fetched only when a complex id exists, using the court id as
                // the filter.
                if (!mCourtComplexId.equals("")) {
                    String Result = "";
                    CourtComplexArray = new ArrayList<>();
                    CourtComplexArrayName = new ArrayList<>();
                    try {
                        List<String> para = new ArrayList<String>();
                        // The complex request filters by courtId, so a court changed in the picker
                        // loads that court's complexes.
                        para.add(OB.SetData("CourtId", courtId));

                        Result = GetDataFromSVC.GetData(getApplicationContext(),
                                "ED", para.toString(), "storeA_GetCourtComplex");
                        Log.e("CourtComplex Result", " " + Result);
                        ArrayList<HashMap<String, String>> array = new ArrayList<>();
                        array = GetJsonData.getData(Result, "ECOUNT");
                        for (int i = 0; i < array.size(); i++) {
                            CourtComplexArray.add(array.get(i));
                            CourtComplexArrayName.add(array.get(i).get("Name"));

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The district and year lists are fetched once per dialog. Later runs triggered by
                // a court change skip these requests.
                if (DistrictArray.size() == 0) {
                    String Result = "";
                    try {
                        List<String> para = new ArrayList<>();
                        para.add(OB.SetData("ListName", "district"));

                        Result = GetDataFromSVC.GetData(getApplicationContext(),
                                "ED", para.toString(), "storeGetData");
                        DistrictArray = GetJsonData.getData(Result, "ECOUNT");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The year list request carries no parameters.
                if (YearArray.size() == 0) {
                    String Result = "";
                    try {
                        Result = GetDataFromSVC.GetData(getApplicationContext(),
                                "ED", "", "storeA_GetYearList");
                        Log.e("Year Result", "-" + Result);
                        YearArray = GetJsonData.getData(Result, "ECOUNT");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                try {
                    if (proggressDialog != null) {
                        if (proggressDialog.isShowing())
                            proggressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // The year id is resolved by exact name match against YearArray, but only while no
                // id has been picked. A name not in the list leaves yearId empty and Save asks for
                // a year.
                if (yearId.equals("")) {
                    for (int i = 0; i < YearArray.size(); i++) {
                        if (yearName.equals(YearArray.get(i).get("Name"))) {
                            yearId = YearArray.get(i).get("Id");
                            yearName = YearArray.get(i).get("Name");
                            edYear.setText(yearName);
                            break;
                        }
                    }
                }
                // The district id is resolved the same way, by exact name match on DistrictArray.
                if (districtId.equals("")) {
                    for (int i = 0; i < DistrictArray.size(); i++) {
                        if (districtName.equals(DistrictArray.get(i).get("Name"))) {
                            districtId = DistrictArray.get(i).get("Id");
                            districtName = DistrictArray.get(i).get("Name");
                            edDistrict.setText(districtName);
                            break;
                        }
                    }
                }
                // The case-type adapter is replaced only when a court is set, so the placeholder
                // stays until then.
                if (!courtId.equals("")) {
                    ArrayAdapter<String> a = new ArrayAdapter<String>(Search.this,
                            R.layout.spinner_text, CaseTypeArrayName);
                    a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spnCaseType.setAdapter(a);
                    for (int i = 0; i < CaseTypeArray.size(); i++) {
                        if (caseTypeId.equals(CaseTypeArray.get(i).get("Id"))) {
                            // setSelection(i, true) animates to the stored case type when it is in
                            // the new list. Otherwise the first case type shows.
                            spnCaseType.setSelection(i, true);
                            break;
                        }
                    }
                }
                // The complex spinner is filled only when a complex id was known, and it selects
                // that id's row if present.
                if (!mCourtComplexId.equals("")) {
                    ArrayAdapter<String> a = new ArrayAdapter<String>(Search.this,
                            R.layout.spinner_text, CourtComplexArrayName);
                    a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spnCourtComplex.setAdapter(a);
                    for (int i = 0; i < CourtComplexArray.size(); i++) {
                        if (mCourtComplexId.equals(CourtComplexArray.get(i).get("Id"))) {
                            spnCourtComplex.setSelection(i, true);
                            break;
                        }
                    }
                }
            }
        }

    }

    // Read-only view of the incharge and opposite advocates, with an edit icon gated by
    // p_casemaindetails.
    public class AdvocateDetailsDialog extends Dialog implements View.OnClickListener{
        public Activity c;
        TextView txtInchargeAdvocate,txtOppositeAdvocate;
        ImageView imgEditAdvocate;
        public AdvocateDetailsDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.advocate_details_tab);
            txtInchargeAdvocate=findViewById(R.id.txtInchargeAdvocate);
            txtOppositeAdvocate=findViewById(R.id.txtOppositeAdvocate);
            imgEditAdvocate=findViewById(R.id.imgEditAdvocate);

            TextView txtmFileNo=findViewById(R.id.txtmFileNo);
            // The header repeats the file number, case number and year of the last case load.
            txtmFileNo.setText("FileNo: "+mFileNo+"   CaseNo: "+mCaseNo+"   Year: "+sYear2);
            txtInchargeAdvocate.setText(sInchargeAdvocate);
            txtOppositeAdvocate.setText(sOppositeAdvocate);

            // Only IsEdit on p_casemaindetails shows the edit icon.
            if(p_casemaindetails.IsEdit){
                imgEditAdvocate.setVisibility(View.VISIBLE);
            }else {
                imgEditAdvocate.setVisibility(View.GONE);
            }
            imgEditAdvocate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AdvocateDetailsDialog.this.dismiss();
                    // The current names are passed. EditAdvocateDialog looks up their ids after
                    // loading the advocate lists.
                    EditAdvocateDialog editAdvocateDialog=new EditAdvocateDialog(Search.this,sInchargeAdvocate,sOppositeAdvocate);
                    editAdvocateDialog.show();
                }
            });
        }

        @Override
        public void onClick(View view) {

        }
    }

    // Edits the incharge and opposite advocates. Each is chosen from a list loaded by
    // AdvocateDataAsynTask, which also turns the names passed in into ids.
    public class EditAdvocateDialog extends Dialog {
        /**
         * Both advocate lists use the same field names, "AdvId" and "Name", so the incharge and
         * opposite keys hold equal values.
         */
        public static final String Key_InchargeID = "AdvId";
        public static final String Key_InchargeName = "Name";
        public static final String Key_OppositeID = "AdvId";
        public static final String Key_OppositeName = "Name";

        public Activity c;
        TextView txtDTitle;
        LinearLayout laySave,layCancel;
        TextInputEditText edInchargeAdvocate,edOppositeAdvocate;
        Spinner spnCaseType;
        /**
         * The ids start empty and stay so until a name match or a picker choice fills them, and
         * Save refuses while either is empty.
         */
        String sInchargeAdvocateID="",sInchargeAdvocateName="";
        String sOppositeAdvocateID="",sOppositeAdvocateName="";

        ArrayList<HashMap<String, String>> InchargeArray = new ArrayList<>();
        ArrayList<HashMap<String, String>> OppositeArray = new ArrayList<>();

        /**
         * The window fills the screen and ignores outside touches. Both are set in the
         * constructor, before show().
         */
        public EditAdvocateDialog(Activity activity, String sInchargeAdvocateName,String sOppositeAdvocateName) {
            super(activity, R.style.MYDIALOG);
            this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.setCanceledOnTouchOutside(false);
            this.c = activity;

            // The names seed the fields and are the keys for the id lookup in
            // AdvocateDataAsynTask.
            this.sInchargeAdvocateName = sInchargeAdvocateName;
            this.sOppositeAdvocateName = sOppositeAdvocateName;

        }

        @Override
        protected void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.edit_advocate_dialog);
            txtDTitle = findViewById(R.id.txtDTitle);
            edInchargeAdvocate = findViewById(R.id.edInchargeAdvocate);
            edOppositeAdvocate = findViewById(R.id.edOppositeAdvocate);

            laySave = findViewById(R.id.laySave);
            layCancel = findViewById(R.id.layCancel);

            edInchargeAdvocate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The picker shows InchargeArray by Key_InchargeName. A choice sets both the
                    // id and the shown name.
                    DynamicListDialog dynamicListDialog = new DynamicListDialog(Search.this, "Incharge Advocate", InchargeArray, Key_InchargeName, "", new DynamicListDialog.onSelectListener() {
                        @Override
                        public void onSelect(HashMap<String, String> map) {
                            sInchargeAdvocateID = map.get(Key_InchargeID);
                            sInchargeAdvocateName = map.get(Key_InchargeName);
                            edInchargeAdvocate.setText(sInchargeAdvocateName);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dynamicListDialog.show();
                }
            });

            edOppositeAdvocate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Same picker over OppositeArray for the opposite advocate.
                    DynamicListDialog dynamicListDialog = new DynamicListDialog(Search.this, "Opposite Advocate", OppositeArray, Key_OppositeName, "", new DynamicListDialog.onSelectListener() {
                        @Override
                        public void onSelect(HashMap<String, String> map) {
                            sOppositeAdvocateID = map.get(Key_OppositeID);
                            sOppositeAdvocateName = map.get(Key_OppositeName);
                            edOppositeAdvocate.setText(sOppositeAdvocateName);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dynamicListDialog.show();
                }
            });

            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vv) {
                    dismiss();
                }
            });


            laySave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vv) {
                    // Save needs both ids. A stored name that is in its list resolves
                    // automatically, and any other name needs a choice from the list.
                    if(sInchargeAdvocateID.equals("")){
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Select Incharge Advocate.", 1);

                    } else if(sOppositeAdvocateID.equals("")){
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Select Opposite Advocate.", 1);
                    }  else {
                        new SaveAsynTask().execute();
                    }
                }
            });

            // Loads both advocate lists as soon as the form opens, so the pickers have rows.
            new AdvocateDataAsynTask().execute();
        }

        /**
         * Sends both advocates with Type "advocate" and, on success, reloads the case details.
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
            protected Void doInBackground(Void... params) {

                List data = new ArrayList<>();

                // The "Id " key with its trailing space matches the other storeA_UpdateFileDetails
                // calls.
                data.add(OB.SetData("Id ", FileID));
                data.add(OB.SetData("Type", "advocate"));
                data.add(OB.SetData("SystemId", "Android_" + GetDetails.getAndroidId(getApplicationContext())));
                data.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), "Uid")));

                // Each advocate is sent as both id and name, under "InAdId", "IncharegeAdvocate",
                // "OppAdvId" and "OppSideAdvocate".
                data.add(OB.SetData("InAdId", sInchargeAdvocateID));
                data.add(OB.SetData("IncharegeAdvocate", sInchargeAdvocateName));
                data.add(OB.SetData("OppAdvId", sOppositeAdvocateID));
                data.add(OB.SetData("OppSideAdvocate", sOppositeAdvocateName));

                Log.e("UpdateFile Para", " " + data.toString());
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", data.toString(), "storeA_UpdateFileDetails");

                Log.e("UpdateFile Result", " " + Result);
                return null;
            }

            @Override
            protected void onPostExecute(final Void unused) {
                try {
                    if (proggressDialog != null && proggressDialog.isShowing()) {
                        proggressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A reply containing "success" or "fileno" closes the form and reloads the case
                // details, which refreshes sInchargeAdvocate and sOppositeAdvocate.
                if (Result.toLowerCase().contains("success") || Result.toLowerCase().contains("fileno")) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully edited", 1);
                    dismiss();

                    if (!caseDetailsAsynTask.isCancelled()) {
                        caseDetailsAsynTask.cancel(true);
                    }
                    caseDetailsAsynTask = new CaseDetailsAsynTask();
                    caseDetailsAsynTask.execute();
                }
            }
        }

        /**
         * Loads the incharge ("inadv") and opposite ("oppadv") advocate lists and resolves the
         * passed names to ids.
         */
        private class AdvocateDataAsynTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            proggressDialog = new ProgressDialog(Search.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();

            // The lists are reset on the main thread before the worker fills them, so the pickers
            // show nothing while loading.
            InchargeArray = new ArrayList<>();
            OppositeArray = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Each list is loaded in its own try, so a failed incharge load still lets the
            // opposite list load.
            try{
                List data = new ArrayList<>();
                data.add(OB.SetData("Type", "inadv"));
                String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", data.toString(), "storeA_GetAdvocate");
                Log.e("Incharge Result", " " + Result);
                InchargeArray = GetJsonData.getData(Result, "ECOUNT");
            }catch (Exception e){
                e.printStackTrace();
            }

            // Both requests use storeA_GetAdvocate and differ only in the Type value.
            try{
                List data = new ArrayList<>();
                data.add(OB.SetData("Type", "oppadv"));
                String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", data.toString(), "storeA_GetAdvocate");
                Log.e("oppadv Result", " " + Result);
                OppositeArray = GetJsonData.getData(Result, "ECOUNT");
            }catch (Exception e){
                e.printStackTrace();
            }

            // Look up the IDs of the advocates that were passed in by name
            for (int i = 0; i < InchargeArray.size(); i++) {
                // Matching is exact and case-sensitive. A stored name not in the list leaves its
                // id empty, and Save then refuses until the user picks one.
                if (sInchargeAdvocateName.equals(InchargeArray.get(i).get(Key_InchargeName))) {
                    sInchargeAdvocateID = InchargeArray.get(i).get(Key_InchargeID);
                    sInchargeAdvocateName = InchargeArray.get(i).get(Key_InchargeName);
                    break;
                }
            }
            for (int i = 0; i < OppositeArray.size(); i++) {
                if (sOppositeAdvocateName.equals(OppositeArray.get(i).get(Key_OppositeName))) {
                    sOppositeAdvocateID = OppositeArray.get(i).get(Key_OppositeID);
                    sOppositeAdvocateName = OppositeArray.get(i).get(Key_OppositeName);
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void unused) {
            try {
                if (proggressDialog != null && proggressDialog.isShowing()) {
                    proggressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The fields show the matched names, or the original names when no match was found.
            edInchargeAdvocate.setText(sInchargeAdvocateName);
            edOppositeAdvocate.setText(sOppositeAdvocateName);

        }
    }
    }



    /**
     * Loads petitioners ("pno") into PetitionerArrayList and respondents ("rno") into RespondentArrayList for
     * FileID, each gated by its own view permission.
     */
    private class FileDetailsAsynTask extends AsyncTask<Void, Void, Void> {

        String Result="";
        /**
         * Results collect in these task-local lists and replace the shared ones only in
         * onPostExecute, so a row click never indexes a half-filled list.
         */
        ArrayList<HashMap<String, String>> mPetitioners, mRespondents;
        @Override
        protected void onPreExecute() {
            mPetitioners = new ArrayList<>();
            mRespondents = new ArrayList<>();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Petitioners are requested with PageName "pno" and respondents with "rno", both for
            // the current FileID.
            List data=new ArrayList<>();
            data.add(OB.SetData("PageName", "pno"));
            data.add(OB.SetData("FileId",FileID));
            // Without view rights no request is sent. Result stays "", and parsing it throws
            // JSONException, which is logged and leaves PetitionerArrayList empty.
            if(p_petitioner.IsView) {
                 // With IsView the reply replaces the initial "". A reply that is not JSON is
                 // logged by the catch below and leaves the list empty.
                 Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", data.toString(), "storeGetListItem");
            }
            Log.e("File Result", "-" + Result);

            // A row missing any of the read fields throws and ends the loop, and rows added before
            // it are kept.
            try {
                JSONObject jsonObject = new JSONObject(Result);
                if(jsonObject.has("ECOUNT")){
                    JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject pObject = jsonArray.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        // Each map holds PRNumber, FileId, UniqGuid, Id, Type and IsOppo, the keys
                        // EditPRNumberDialog reads in edit mode.
                        map.put("PRNumber", pObject.getString("PRNumber"));
                        map.put("FileId", pObject.getString("FileId"));
                        map.put("UniqGuid", pObject.getString("UniqGuid"));
                        map.put("Id", pObject.getString("Id"));
                        map.put("PRNumber", pObject.getString("PRNumber"));
                        map.put("Type", pObject.getString("Type"));
                        map.put("IsOppo", pObject.getString("IsOppo"));
                        mPetitioners.add(map);
                    }
                }

            } catch (JSONException e) {
                Log.e("Error", "" + e.toString());
            }

            List data2=new ArrayList<>();
            data2.add(OB.SetData("PageName", "rno"));
            data2.add(OB.SetData("FileId",FileID));
            // Result is reset so that, without respondent view rights, the respondent parse never
            // reuses the petitioner reply.
            Result = "";
            // Without IsView on p_respondent no request is sent. Parsing "" throws JSONException,
            // which is logged and leaves the respondent list empty.
            if(p_respondent.IsView) {
                 Result = GetDataFromSVC.GetData(getApplicationContext(),"ED",data2.toString(),"storeGetListItem");
            }
            Log.e("File Result2"," "+Result);

                try{

                    JSONObject jsonObject = new JSONObject(Result);
                    if(jsonObject.has("ECOUNT")){
                        JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject pObject = jsonArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("PRNumber", pObject.getString("PRNumber"));
                            map.put("FileId", pObject.getString("FileId"));
                            map.put("UniqGuid", pObject.getString("UniqGuid"));
                            map.put("Id", pObject.getString("Id"));
                            map.put("PRNumber", pObject.getString("PRNumber"));
                            map.put("Type", pObject.getString("Type"));
                            map.put("IsOppo", pObject.getString("IsOppo"));
                            mRespondents.add(map);
                        }
                    }

                } catch (JSONException e) {
                    Log.e("Error", "" + e.toString());
                }

            return null;
        }


        @Override
        protected void onPostExecute(final Void unused) {

                // The shared lists are swapped on the main thread, then bound, so row i in each
                // list view maps to index i of its list.
                PetitionerArrayList = mPetitioners;
                RespondentArrayList = mRespondents;
                // true marks the petitioner adapter and false the respondent adapter. Each gets
                // its own permission object.
                list_Adapter = new List_Adapter(Search.this, PetitionerArrayList, true,p_petitioner,FileID);
                list_Adapter.notifyDataSetChanged();
                PetitionerList.setAdapter(list_Adapter);
                PetitionerList.setFastScrollEnabled(true);
                PetitionerList.setExpanded(true);

                // list_Adapter is reused, so after this line it refers to the respondent adapter.
                list_Adapter = new List_Adapter(Search.this, RespondentArrayList,false,p_respondent,FileID);
                list_Adapter.notifyDataSetChanged();
                RespondentsList.setAdapter(list_Adapter);
                RespondentsList.setFastScrollEnabled(true);
                RespondentsList.setExpanded(true);

        }
    }
	
	// Add or edit form for one petitioner or respondent number. isPetitioner picks the title and
	// the Type sent ("p" or "r"). isAdd picks between the current FileID and UniqGuid and the
	// row's own values.
	public class EditPRNumberDialog extends Dialog {
		public Activity c;
		/**
		 * Both flags are fixed at construction and read in onCreate and in the save callback.
		 */
		boolean isPetitioner = false, isAdd = false;
		String mFileId = "", mUniqGuid = "", mId = "", mPRNumber = "", mType = "", mIsOppo = "";
		HashMap<String, String> map;
		CheckBox chkIsOppo;
		TextInputEditText edPRNumber;
		
		/**
		 * In add mode the map is empty and only the current file's FileID and UniqGuid are used.
		 */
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
			
			// The view fields are declared further down in the class body. Java allows fields to
			// be declared after the methods that use them.
			txtDTitle = findViewById(R.id.txtDTitle);
			edPRNumber = findViewById(R.id.edPRNumber);
			chkIsOppo = findViewById(R.id.chkIsOppo);
			laySave = findViewById(R.id.laySave);
			layCancel = findViewById(R.id.layCancel);
			
			// The title combines the two flags into one of four texts.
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
			
			// Save reads the number and the checkbox, and refuses an empty number.
			laySave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					
					mPRNumber = edPRNumber.getText().toString();
					// The checkbox is sent as "1" or "0", whatever form the row stored.
					if (chkIsOppo.isChecked()) {
						mIsOppo = "1";
					} else {
						mIsOppo = "0";
					}
					
					// Only emptiness is checked, so whitespace is sent as the number.
					if (mPRNumber.equals("")) {
						edPRNumber.setError("Please Enter PR Number");
						edPRNumber.requestFocus();
					} else {
						new SaveAsynTask().execute();
					}
					
				}
			});
			
			
			// Type is "p" for petitioners and "r" for respondents, and it is sent on save.
			if (isPetitioner) {
				mType = "p";
			} else {
				mType = "r";
			}
			// Add mode sends Id "0". IsOppo starts as "" but Save always replaces it with "1" or
			// "0".
			if (isAdd) {
				mFileId = FileID;
				mUniqGuid = UniqGuid;
				mId = "0";
				mPRNumber = "";
				mIsOppo = "";
			} else {
				// Edit mode keeps the row's own FileId and UniqGuid rather than the activity's.
				mFileId = map.get("FileId");
				mUniqGuid = map.get("UniqGuid");
				mId = map.get("Id");
				mIsOppo = map.get("IsOppo");
				mPRNumber = map.get("PRNumber");
				edPRNumber.setText(mPRNumber);
				// "1", or "true" in any letter case, checks the box. Anything else leaves it
				// unchecked.
				if (mIsOppo.equals("1") || mIsOppo.toLowerCase().equals("true")) {
					chkIsOppo.setChecked(true);
				} else {
					chkIsOppo.setChecked(false);
				}
			}
		}
		
		TextView txtDTitle;
		LinearLayout layCancel, laySave;
		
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
				// Parameters for storeA_PRNumber: row id, number, type, file id, UniqGuid and the
				// opposite flag.
				para.add(OB.SetData("Id", mId));
				para.add(OB.SetData("PRNumber", mPRNumber));
				para.add(OB.SetData("Type", mType));
				para.add(OB.SetData("FileId", mFileId));
				para.add(OB.SetData("UniqGuid", mUniqGuid));
				para.add(OB.SetData("IsOppo", mIsOppo));
				
				
				// The reply is checked only for the text "success".
				Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", para.toString(), "storeA_PRNumber");
				Log.e("SavePRNo Result", " " + Result);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void aVoid) {
				
				try {
					if (proggressDialog != null && proggressDialog.isShowing()) {
						proggressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Success closes the form with a toast. The file details are not reloaded here, so
				// reopening the File Details tile shows the change.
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
	
	// Edits brief-for, number and three dates. Brief-for is chosen from a list loaded by
	// BreifForDataAsynTask, which also resolves the current name to its id.
	public class EditFileMainDetailsDialog extends Dialog {
		public Activity c;
		TextInputEditText edBriefFor, edNumberFor, edDateOfFiling, edDisposalDate, edReturnDate;
		public static final String Key_BreifForId = "Id";
		public static final String Key_BreifForName = "BriefName";
		TextView txtDTitle;
		LinearLayout layCancel, laySave;
		/**
		 * sBreifForID starts empty and is set only by the name match or a picker choice. Save
		 * refuses while it is empty.
		 */
		String sBreifForID = "", sBreifForName = "", sNumberFor = "", sDateOfFiling = "", sDisposalDate = "", sReturnDate = "";
		ArrayList<HashMap<String, String>> BreifForArray = new ArrayList<>();
		
		/**
		 * The dates arrive in stored form and are shown converted in onCreate. The window fills
		 * the screen and outside touches are ignored.
		 */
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
			
			// The picker shows BreifForArray by "BriefName". A choice sets both the id and the
			// shown name.
			edBriefFor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DynamicListDialog listDialog = new DynamicListDialog(Search.this, "BriefFor",
							BreifForArray, Key_BreifForName, "", new DynamicListDialog.onSelectListener() {
						@Override
						public void onSelect(HashMap<String, String> map) {
							// Key_BreifForId is "Id", so the id comes from the row's "Id" field.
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
			
			
			// All three date fields open the shared picker, which writes the sameDMY form of the
			// chosen date.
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
			
			// Save reads the typed values, validates them and converts each date just after its
			// own check.
			laySave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					sNumberFor = edNumberFor.getText().toString();
					sDateOfFiling = edDateOfFiling.getText().toString();
					sDisposalDate = edDisposalDate.getText().toString();
					sReturnDate = edReturnDate.getText().toString();
					// All five values are required. The checks run in the order brief-for, number,
					// filing, disposal, return and stop at the first failure.
					if (sBreifForID.equals("")) {
						ToastMsg.mToastMsg(getApplicationContext(), "Please Select BreifFor.", 1);
					} else if (sNumberFor.equals("")) {
						ToastMsg.mToastMsg(getApplicationContext(), "Please Enter NumberFor.", 1);
					} else if (sDateOfFiling.equals("")) {
						ToastMsg.mToastMsg(getApplicationContext(), "Please Select Date Of Filing.", 1);
					} else {
						// The filing date is converted before the disposal check, so a later
						// failure leaves sDateOfFiling converted while the field still shows the
						// typed text. The next Save reads the field again.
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
			
			
			// The stored dates are shown through ConvertDate.yyTOdd2, and Save converts the typed
			// text with ddTOyy2.
			edNumberFor.setText(sNumberFor);
			edDateOfFiling.setText(ConvertDate.yyTOdd2(sDateOfFiling));
			edDisposalDate.setText(ConvertDate.yyTOdd2(sDisposalDate));
			edReturnDate.setText(ConvertDate.yyTOdd2(sReturnDate));
			
			// Loads the brief-for list and resolves the stored name, which is then shown in
			// edBriefFor.
			new BreifForDataAsynTask().execute();
		}
		
		/**
		 * Picker months are zero-based, so month index 0 is written as 1 before
		 * ConvertDate.sameDMY formats the text.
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
					String setDate = day + "-" + (month + 1) + "-" + year;
					ed.setText(ConvertDate.sameDMY(setDate));
				}
			});
			alert.show();
		}
		
		
		/**
		 * Loads the brief-for list and turns the stored name into its id.
		 */
		private class BreifForDataAsynTask extends AsyncTask<Void, Void, Void> {
			ProgressDialog proggressDialog;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				proggressDialog = new ProgressDialog(Search.this);
				proggressDialog.setMessage("Please Wait...");
				proggressDialog.setCanceledOnTouchOutside(false);
				proggressDialog.show();
				// The list is reset on the main thread. If the load fails it stays empty, and the
				// picker shows nothing.
				BreifForArray = new ArrayList<HashMap<String, String>>();
			}
			
			@Override
			protected Void doInBackground(Void... voids) {
				try {
					List list = new ArrayList<>();
					// The request carries no parameters. The reply is parsed by
					// GetJsonData.getData under ECOUNT.
					String sData = GetDataFromSVC.GetData(getApplicationContext(), "ED", "",
							"storeA_GetBriefFor");
					Log.e("BreifFor Result", " " + sData);
					BreifForArray = GetJsonData.getData(sData, "ECOUNT");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The match is exact and case-sensitive. No match leaves sBreifForID empty, and
				// Save asks for a brief-for.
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
					if (proggressDialog != null && proggressDialog.isShowing()) {
						proggressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Shows the matched name, or the name passed in when nothing matched.
				edBriefFor.setText(sBreifForName);
			}
		}
		
		/**
		 * Sends the main file details with Type "mainfiledetails" and, on success, reloads the
		 * case details.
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
				// The "Id " key with its trailing space matches the other storeA_UpdateFileDetails
				// calls.
				para.add(OB.SetData("Id ", FileID));
				para.add(OB.SetData("Type", "mainfiledetails"));
				para.add(OB.SetData("SystemId", "Android_" + GetDetails.getAndroidId(getApplicationContext())));
				para.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), "Uid")));
				// The filing date is sent as "Date" and the return date as "PReturnDate", the
				// names CaseDetailsAsynTask reads from the file row.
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
					if (proggressDialog != null && proggressDialog.isShowing()) {
						proggressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// A reply containing "success" or "fileno" closes the form and reloads the case
				// details, which refreshes sBriefFor, sNumber and the dates.
				if (Result.toLowerCase().contains("success") || Result.toLowerCase().contains("fileno")) {
					ToastMsg.mToastMsg(getApplicationContext(), "Successfully edited", 1);
					EditFileMainDetailsDialog.this.dismiss();
					if (!caseDetailsAsynTask.isCancelled()) {
						caseDetailsAsynTask.cancel(true);
					}
					caseDetailsAsynTask = new CaseDetailsAsynTask();
					caseDetailsAsynTask.execute();
				}
			}
		}
	}

    // Shows the main file details and the petitioner and respondent lists, with add and edit
    // actions gated by their own permissions. Opening it always starts a fresh
    // FileDetailsAsynTask.
    public class FileDetailsDialog extends Dialog implements android.view.View.OnClickListener {

        ImageView imgPetitioner, imgRespondents, imgEditMainDetail;
        TextView txtBriefFor, txtNumber, txtDateOfFiling, txtDisposalDate, txtPapersReturnedDate;
        public Activity c;
        /**
         * Field names of the petitioner and respondent maps built by FileDetailsAsynTask.
         */
        public static final String Key_UniqGuid = "UniqGuid";
        public static final String Key_IsOppo = "IsOppo";
        public static final String Key_Type = "Type";
        public static final String Key_Id = "Id";
        public static final String Key_PRNumber = "PRNumber";

        public static final String Key_FileId = "FileId";

        public FileDetailsDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.file_details_tab);

            imgRespondents = findViewById(R.id.imgRespondents);
            imgPetitioner = findViewById(R.id.imgPetitioner);
            imgEditMainDetail = findViewById(R.id.imgEditMainDetail);

            txtBriefFor = findViewById(R.id.txtBriefFor);
            txtNumber = findViewById(R.id.txtNumber);
            txtDateOfFiling = findViewById(R.id.txtDateOfFiling);
            txtDisposalDate = findViewById(R.id.txtDisposalDate);
            txtPapersReturnedDate = findViewById(R.id.txtPapersReturnedDate);

            PetitionerList = findViewById(R.id.PetitionerList);
            RespondentsList = findViewById(R.id.RespondentsList);

            TextView txtmFileNo = findViewById(R.id.txtmFileNo);
            // This header shows only the file number, unlike the other dialogs, which add the case
            // number and year.
            txtmFileNo.setText("FileNo: " + mFileNo);
            txtBriefFor.setText(sBriefFor);
            txtNumber.setText(sNumber);
            txtDateOfFiling.setText(ConvertDate.yyTOdd2(sDateOfFiling));
            txtDisposalDate.setText(ConvertDate.yyTOdd2(sDisposalDate));
            txtPapersReturnedDate.setText(ConvertDate.yyTOdd2(sPapersReturnedDate));

            // The main-details edit icon follows p_casemaindetails.IsEdit.
            if (p_casemaindetails.IsEdit) {
                imgEditMainDetail.setVisibility(View.VISIBLE);
            } else {
                imgEditMainDetail.setVisibility(View.GONE);
            }
            imgEditMainDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileDetailsDialog.this.dismiss();
                    // The current stored values are passed. EditFileMainDetailsDialog converts the
                    // dates for display itself.
                    new EditFileMainDetailsDialog(Search.this, sBriefFor, sNumber, sDateOfFiling, sDisposalDate, sPapersReturnedDate).show();
                }
            });

            imgPetitioner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Adding a petitioner needs p_petitioner.IsAdd. The form gets an empty map and
                    // uses the current FileID and UniqGuid.
                    if (p_petitioner.IsAdd) {
                        FileDetailsDialog.this.dismiss();
                        HashMap<String, String> map = new HashMap<>();
                        // The flags are isAdd true and isPetitioner true, so the title reads "Add
                        // Petitioner" and Type "p" is sent.
                        EditPRNumberDialog dialog = new EditPRNumberDialog(Search.this, true, true, map);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setCancelable(true);
                        dialog.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        dialog.show();
                    }
                }
            });
            imgRespondents.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adding a respondent needs p_respondent.IsAdd. The form sends Type "r".
                    if (p_respondent.IsAdd) {
                        FileDetailsDialog.this.dismiss();
                        HashMap<String, String> map = new HashMap<>();
                        EditPRNumberDialog dialog = new EditPRNumberDialog(Search.this, true, false, map);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setCancelable(true);
                        dialog.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        dialog.show();
                    }
                }
            });

            PetitionerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> av, View view, int i, long l) {
                    // Without IsEdit taps do nothing. The dialog closes before the edit form
                    // opens.
                    if (p_petitioner.IsEdit) {
                        FileDetailsDialog.this.dismiss();

                        // Row i of PetitionerList is taken as PetitionerArrayList.get(i), so PetitionerArrayList
                        // must stay in the same order as that list's rows.
                        EditPRNumberDialog dialog = new EditPRNumberDialog(Search.this, false, true, PetitionerArrayList.get(i));
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setCancelable(true);
                        dialog.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        dialog.show();
                    }
                }
            });
            RespondentsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> av, View view, int i, long l) {
                    if (p_respondent.IsEdit) {
                        FileDetailsDialog.this.dismiss();

                        // Row i of RespondentsList is taken as RespondentArrayList.get(i), so RespondentArrayList
                        // must stay in the same order as that list's rows.
                        EditPRNumberDialog dialog = new EditPRNumberDialog(Search.this, false, false, RespondentArrayList.get(i));
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setCancelable(true);
                        dialog.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        dialog.show();
                    }
                }
            });
            // PetitionerList and RespondentsList are assigned above, so the task binds its
            // adapters to this dialog's lists.
            if (!fileDetailsAsynTask.isCancelled())
                fileDetailsAsynTask.cancel(true);
            fileDetailsAsynTask = new FileDetailsAsynTask();
            fileDetailsAsynTask.execute();
        }

        @Override
        public void onClick(View view) {
        }
    }

    // Edits the court and case type of the file. The court is picked from CourtArrayList, and the
    // case types for it are loaded into the spinner.
    public class EditFileDetailsDialog extends Dialog {
        TextView txtDTitle;
        EditText edCourt;
        Spinner spnCaseType;
        LinearLayout laySave, layCancel;
        public Activity c;
        /**
         * courtId and caseTypeId start from the constructor and change with the picker and the
         * spinner. courtName is filled when the court is found or picked.
         */
        String courtId = "", courtName = "", caseTypeId = "", caseTypeName = "";
        ArrayList<HashMap<String, String>> CaseTypeArray = new ArrayList<>();
        ArrayList<String> CaseTypeArrayName = new ArrayList<>();

        /**
         * listTitle is accepted but not read. The window fills the screen and outside touches are
         * ignored.
         */
        public EditFileDetailsDialog(Activity a, String courtId, String caseTypeId, String listTitle) {
            super(a, R.style.MYDIALOG);
            getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            setCanceledOnTouchOutside(false);

            this.c = a;

            this.courtId = courtId;
            this.caseTypeId = caseTypeId;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.edit_file_details_dialog);

            txtDTitle = findViewById(R.id.txtDTitle);
            edCourt = findViewById(R.id.edCourt);
            spnCaseType = findViewById(R.id.spnCaseType);
            laySave = (LinearLayout) findViewById(R.id.laySave);
            layCancel = (LinearLayout) findViewById(R.id.layCancel);

            // The court picker reloads the case types for the chosen court.
            edCourt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DynamicListDialog dialog = new DynamicListDialog(Search.this, "Court",
                            CourtArrayList, "Name", "", new DynamicListDialog.onSelectListener() {
                        @Override
                        public void onSelect(HashMap<String, String> map) {
                            courtId = map.get("Id");
                            courtName = map.get("Name");
                            edCourt.setText(courtName);
                            // Each choice starts a new CaseTypeAsynTask, which resets both lists
                            // before loading.
                            new CaseTypeAsynTask().execute();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    dialog.show();
                }
            });
            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            laySave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the spinner may still hold only the placeholder entry
                    int position = spnCaseType.getSelectedItemPosition();
                    // With only the placeholder loaded CaseTypeArray is empty, so any position
                    // maps to "" and Save asks for a case type.
                    caseTypeId = position >= 0 && position < CaseTypeArray.size()
                            ? CaseTypeArray.get(position).get("Id") : "";
                    // Court is checked first, then case type.
                    if (courtId.equals("")) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Select Court.", 1);
                    } else if (caseTypeId == null || caseTypeId.equals("")) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Select Case Type.", 1);
                    } else {
                        new SaveAsynTask().execute();
                    }
                }
            });
            // The placeholder shows until CaseTypeAsynTask binds the real names. It has no row in
            // CaseTypeArray.
            CaseTypeArrayName.add("Select Case Type");
            ArrayAdapter<String> aa = new ArrayAdapter<String>(Search.this, R.layout.spinner_text, CaseTypeArrayName);
            aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnCaseType.setAdapter(aa);
            // The case-type task runs only when the passed court id is in CourtArrayList.
            // Otherwise the user picks a court first.
            for (int i = 0; i < CourtArrayList.size(); i++) {
                if (courtId.equals(CourtArrayList.get(i).get("Id"))) {
                    courtId = CourtArrayList.get(i).get("Id");
                    courtName = CourtArrayList.get(i).get("Name");
                    edCourt.setText(courtName);
                    new CaseTypeAsynTask().execute();
                    break;
                }
            }
        }

        /**
         * Loads the case types of courtId and selects caseTypeId if present.
         */
        private class CaseTypeAsynTask extends AsyncTask<Void, Void, Void> {
            ProgressDialog proggressDialog;
            String Result = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                proggressDialog = new ProgressDialog(Search.this);
                proggressDialog.setMessage("Please Wait...");
                proggressDialog.setCanceledOnTouchOutside(false);
                proggressDialog.show();

                // Both lists are replaced on the main thread before the request, so a Save during
                // loading sees an empty CaseTypeArray and asks for a case type.
                CaseTypeArray = new ArrayList<>();
                CaseTypeArrayName = new ArrayList<>();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // The court id is the only parameter.
                List<Object> parameters = new ArrayList<>();
                parameters.add(OB.SetData("CourtId", courtId));
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", parameters.toString(), "storeA_GetCaseType");
                Log.e("CaseType Result", " " + Result);
                CaseTypeArray = GetJsonData.getData(Result, "ECOUNT");
                for (int i = 0; i < CaseTypeArray.size(); i++) {
                    CaseTypeArrayName.add(CaseTypeArray.get(i).get("Name"));
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                try {
                    if (proggressDialog != null && proggressDialog.isShowing()) {
                        proggressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ArrayAdapter<String> aa = new ArrayAdapter<String>(Search.this,
                        R.layout.spinner_text, CaseTypeArrayName);
                aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnCaseType.setAdapter(aa);
                // No match leaves the first case type selected, and that one is what Save then
                // sends.
                for (int i = 0; i < CaseTypeArray.size(); i++) {
                    if (caseTypeId.equals(CaseTypeArray.get(i).get("Id"))) {
                        spnCaseType.setSelection(i, true);
                        break;
                    }
                }
            }
        }

        /**
         * Sends the court and case type with Type "main" and, on success, reloads the case
         * details.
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
                List<Object> parameters = new ArrayList<>();
                // The "Id " key with its trailing space matches the other storeA_UpdateFileDetails
                // calls.
                parameters.add(OB.SetData("Id ", FileID));
                parameters.add(OB.SetData("Type", "main"));
                parameters.add(OB.SetData("SystemId", "Android_" + GetDetails.getAndroidId(getApplicationContext())));
                parameters.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), "Uid")));
                parameters.add(OB.SetData("CaseTypeId", caseTypeId));
                parameters.add(OB.SetData("CourtId", courtId));
                Log.e("UpdateFile Para", " " + parameters.toString());
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", parameters.toString(), "storeA_UpdateFileDetails");
                Log.e("UpdateFile Result", " " + Result);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                try {
                    if (proggressDialog != null && proggressDialog.isShowing()) {
                        proggressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A reply containing "success" or "fileno" closes the form and reloads the case
                // details.
                if (Result.toLowerCase().contains("success") || Result.toLowerCase().contains("fileno")) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully edited", 1);
                    EditFileDetailsDialog.this.dismiss();
                    if (!caseDetailsAsynTask.isCancelled())
                        caseDetailsAsynTask.cancel(true);
                    caseDetailsAsynTask = new CaseDetailsAsynTask();
                    caseDetailsAsynTask.execute();
                }
            }
        }
    }

    // Fetches the file row by FileID or FileNo and copies its fields into the header values and
    // the shared fields. It then refreshes the cached lookups and the permissions and rebuilds
    // tabArray. onPostExecute fills the header and the grid, or reports a missing file.
    private class CaseDetailsAsynTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;

        String Result = "";

        /**
         * Header values held until onPostExecute writes them on the main thread.
         */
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

        /**
         * Previous and next dates, trimmed at the first space before display.
         */
        String strPriviousDate;
        String strNextDate;
        /**
         * Set true only after a row's paper date has been read, so a row that fails earlier leaves
         * it false.
         */
        boolean isData = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // FileLink is cleared when each lookup starts, so a failed lookup leaves no link from
            // the previous file behind the "Case Scanned File" tile.
            FileLink = "";
            proggressDialog = new ProgressDialog(Search.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The court and district lists come from the MySession cache and are filled only when
            // empty, here and again at the end, after the cache refresh below.
            if (CourtArrayList.size() == 0) {
                CourtArrayList = GetJsonData.getData(MySession.get(getApplicationContext(), "CourtResult"), "ECOUNT");
            }

            if (DistrictArrayList.size() == 0) {
                DistrictArrayList = GetJsonData.getData(MySession.get(getApplicationContext(), "DistrictResult"), "ECOUNT");
            }

            try {
                List objOBdata = new ArrayList<>();

                // A known FileID takes priority. FileNo is sent only when FileID is empty, as
                // after a typed search.
                if (!FileID.equals("")) {
                    objOBdata.add(OB.SetData("FileId", FileID));
                } else {
                    objOBdata.add(OB.SetData("FileNo", FileNo));
                    Log.e("Fileno", " " + FileNo);
                    Log.e("FileID", " " + FileID);
                }

                Log.e("Case Para", "-" + objOBdata.toString());

                // Any exception from the request or the parse is caught by the outer handler, and
                // the rest of the task still runs.
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", objOBdata.toString(), "storeGetFileDetail");
                Log.e("Case Details", " " + Result);

                try {
                    JSONObject jsonObj = new JSONObject(Result);
                    if (jsonObj.has("ECOUNT")) {
                        // FileID is cleared as soon as the response has ECOUNT and is set again
                        // only from a row. An empty array therefore leaves it empty, and
                        // onPostExecute then shows "File not found" and, if isClose is set, closes the screen. Without
                        // ECOUNT, FileID keeps the value that was sent.
                        FileID = "";
                        JSONArray jsonArray = jsonObj.getJSONArray("ECOUNT");

                        // Each row overwrites the same fields, so with several rows the last one
                        // wins.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject c = jsonArray.getJSONObject(i);

                            // mFileNo feeds the dialog headers and the upload paths built by the
                            // scan and order forms.
                            strFileNo = c.getString("FileNo");
                            mFileNo = strFileNo;
                            FileID = c.getString("FileId");
                            try {
                                // A row without UniqGuid gets "", so the record saves still send
                                // the key.
                                UniqGuid = c.getString("UniqGuid");
                            } catch (JSONException e) {
                                UniqGuid="";
                            }
                            strPaperDate = "" + c.getString("PReceivedDate");

                            // A value with a time part after a space keeps only the text before
                            // the first space. With no space, indexOf returns -1, substring
                            // throws, and the catch keeps the whole value.
                            try {
                                strPaperDate = strPaperDate.substring(0, strPaperDate.indexOf(" "));
                            } catch (Exception ex) {
                                strPaperDate = c.getString("PReceivedDate");
                            }

                            // Set only after the paper date is read, so onPostExecute can tell a
                            // fully parsed row from a reply that kept FileID without one.
                            isData = true;
                            strCaseNo = c.getString("CaseNo");
                            mCaseNo = strCaseNo;

                            strYear = c.getString("CaseYear");
                            strCourt = c.getString("CourtName");
                            strCourtComplex = c.getString("CourtComplex");
                            // mCourtID and mCaseTypeID keep the ids for EditMatterDialog, while
                            // strCourt and strCaseType are the display names.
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

                            // The previous and next dates are trimmed like the paper date, to the
                            // text before the first space.
                            strPriviousDate = c.getString("PriviousDate");
                            strNextDate = c.getString("NextDate");
                            FileLink = c.getString("FileLink");



                            // Same trim, with the untrimmed value kept when the value has no
                            // space.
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


                            // The filing, disposal and return dates use the same trim before they
                            // are stored in the s... fields.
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

                            // The matter fields come from the row's own Number, Year, CourtName,
                            // CourtComplex, CourtComplexId, DistrictName and CaseType fields,
                            // separate from the header's CaseNo and CaseYear.
                            sNumber2 = c.getString("Number");
                            sYear2 = c.getString("Year");
                            sCourt2 = c.getString("CourtName");
                            sCourtComplex2 = c.getString("CourtComplex");
                            sCourtComplexID2 = c.getString("CourtComplexId");
                            sDistrict2 = c.getString("DistrictName");
                            sCaseType2 = c.getString("CaseType");
                            // sRemarks2 is what RemarkDialog shows and passes to EditRemarkDialog.
                            sRemarks2 = c.getString("Remarks");

                            sCName = c.getString("ClientName");

                            // The three address fields are read separately and joined with
                            // newlines for ClientDetailsDialog.
                            String Address1 = c.getString("CAddress1");
                            String Address2 = c.getString("CAddress2");
                            String Address3 = c.getString("CAddress3");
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
                // The district and court lists are fetched on every lookup and stored raw in
                // MySession under "DistrictResult" and "CourtResult". An exception skips the store
                // and leaves the previous cached value.
                String ResultDistrict = GetDataFromSVC.GetData(getApplicationContext(), "ED", "", "storeA_GetDistrict");
                Log.e("ResultDistrict", "=" + ResultDistrict);
                MySession.set(getApplicationContext(), ResultDistrict, "DistrictResult");
            } catch (Exception ex) {
            }


            // The court list refresh follows the same pattern as the district one. Exceptions are
            // swallowed.
            try {
                // Court Details
                String ResultCourt = GetDataFromSVC.GetData(getApplicationContext(), "ED", "", "storeA_GetCourt");
                Log.e("CourtResult", "=" + ResultCourt);
                MySession.set(getApplicationContext(), ResultCourt, "CourtResult");
            } catch (Exception ex) {
            }

            // The permissions are refreshed on every lookup, before tabArray is built, so the
            // tiles reflect the current rights.
            p_respondent = Permission.check(getApplicationContext(), Permission.p_respondent);
            p_petitioner = Permission.check(getApplicationContext(), Permission.p_petitioner);

            // p_previousdate and p_transaction are static, so these assignments also change the
            // values seen by any other Search instance.
            p_expanse = Permission.check(getApplicationContext(), Permission.p_expenses);
            p_previousdate = Permission.check(getApplicationContext(), Permission.p_previousdate);
            p_transaction = Permission.check(getApplicationContext(), Permission.p_filetransaction);

            // p_casemaindetails gates six tiles and the edit icons of the detail dialogs.
            p_casemaindetails = Permission.check(getApplicationContext(), Permission.p_casemaindetails);
            p_scandocument = Permission.check(getApplicationContext(), Permission.p_scandocument);

            p_orders = Permission.check(getApplicationContext(), Permission.p_orders);

            p_authorities = Permission.check(getApplicationContext(), Permission.p_authorities);

            p_interimentry = Permission.check(getApplicationContext(), Permission.p_interimentry);

            // tabArray is rebuilt from scratch in a fixed order, and the grid shows the labels in
            // this order.
            tabArray = new ArrayList<>();

            // Main-detail rights add the four detail tiles here and, at the end of the list, "Case
            // Scanned File" and "Remarks".
            if (p_casemaindetails.IsView) {
                tabArray.add("File Details");
                tabArray.add("Advocate Details");
                tabArray.add("Matter Details");
                tabArray.add("Client Details");
            }

            // Each of the following tiles needs only the view right of its own permission object.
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

            // Appended last, so these two tiles always follow "Transaction" when both sets are
            // allowed.
            if (p_casemaindetails.IsView) {
                tabArray.add("Case Scanned File");
                tabArray.add("Remarks");
            }

            // Checked again so that a first run with an empty cache can use the lists stored just
            // above.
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
            // The progress dialog is dismissed before any other work, whatever the outcome.
            if (proggressDialog != null && proggressDialog.isShowing()) {
                proggressDialog.dismiss();
            }

            // A non-empty FileID means the reply had no ECOUNT (the id sent is kept) or a row
            // supplied an id. Only then does the header change.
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

                // The reference mobile row is hidden for null, "" or the text "null" in any letter
                // case.
                if (strMobile2 == null || strMobile2.equals("") || strMobile2.toLowerCase().equals("null")) {
                    RefMobile.setVisibility(View.GONE);
                } else {
                    RefMobile.setVisibility(View.VISIBLE);
                }

                // The dates are shown through ConvertDate.yyTOdd2 after being trimmed at the first
                // space.
                txtPreviousDate.setText(ConvertDate.yyTOdd2(strPriviousDate));
                txtNextDateShow.setText(ConvertDate.yyTOdd2(strNextDate));

                // isData is set only after a row's paper date was read. This branch therefore
                // covers a reply without ECOUNT, where FileID kept the id that was sent, or a row
                // that failed before that point.
                if (!isData) {
                    ToastMsg.mToastMsg(getApplicationContext(), "No Data Found", 1);
                    if(isClose)
                    {
                        finish();
                        overridePendingTransition(0, 0);
                    }
                } else {
                    // The tiles are built only when a row was parsed, so the grid shows the labels
                    // of this run's permissions.
                    setTabData();
                }
            } else {
                // Without an id the header keeps its previous text. If this screen was opened for
                // a specific file, it closes.
                ToastMsg.mToastMsg(getApplicationContext(), "File not found", 1);
                if (isClose)
                    finish();
            }
        }
    }

}
