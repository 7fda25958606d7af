package talrifen.associates.advocates;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.kbeanie.multipicker.api.FilePicker;
import com.utils.ExpandableHeightListView;
import com.utils.MyGridview;
import com.utils.MySession;
import com.utils.ToastMsg;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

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
	// Keys in different sections share values such as "Id", "Date" and "Name", so a single map
	// that mixed two sections would have one value overwrite the other.
	public static final String Key_SDate = "Date";
	public static final String Key_SLink = "Link";
	public static final String Key_SId = "Id";
	// Order Document
	public static final String Key_ODocName = "DocName";
	public static final String Key_ODate = "Date";
	public static final String Key_OLink = "Link";
	public static final String Key_OId = "Id";
	// Expense
	public static final String Key_EDate = "Date";
	public static final String Key_EDesc = "Desc";
	public static final String Key_EAmount = "Amount";
	public static final String Key_EBillCreated = "BillCreated";
	public static final String Key_EExpId = "Id";
	public static final String Key_EExpName = "ExpName";
	// Interim
	public static final String Key_IId = "Id";
	public static final String Key_INo = "INo";
	public static final String Key_IDate = "IDate";
	public static final String Key_IYear = "_Year";
	public static final String Key_IStageName = "StageName";
	public static final String Key_InterimPurpose = "InterimPurpose";
	// Autorites
	public static final String Key_AId = "Id";
	public static final String Key_AYear = "Year";
	public static final String Key_AVolume = "Volume";
	public static final String Key_AJounralName = "JounralName";
	public static final String Key_APage = "Page";
	// Grid
	public static final String Key_GridName = "GridName";
	// Interim Purpose
	public static final String Key_InterimPurposeId = "InterimPurposeId";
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
	TextView txtFileNo, txtPaperDate, txtCaseNo, txtCourtComplex, txtYear,
			txtPreviousDate, txtNextDate, txtNextDateShow, txtCourt, txtCaseType,
			txtClient, txtContactPerson, txtMobile, txtThrough, txtReference,
			txtMobile2,txtTitle;
	LinearLayout layNextDate,layUpdate,layDTUpdate;

	LinearLayout RefMobile;
	public static Permission p_previousdate, p_transaction;
	// Next Date Update Dialog
	private Calendar calendar;
	private int day, month, year;
	 ImageView imgEdit,imgSearch,imgCaseSearch;
	LinearLayout layGoSearch;
	boolean isSearch=false;
	 EditText edSearch;
	ClientDetailsDialog clientDetailsDialog;
	MyGridview gridview;
	Grid_List_Adapter grid_List_Adapter;

	MatterDetailsDialog matterDetailsDialog;
	AdvocateDetailsDialog advocateDetailsDialog;
	FileDetailsDialog fileDetailsDialog;
	Permission p_casemaindetails, p_interimentry, p_authorities, p_orders,
			p_scandocument, p_expanse,p_petitioner,p_respondent;
	String sCName,sCAddress,sCMobile,sCMobile2,sCEMail;
	String sDisposalDate,sInchargeAdvocate,sOppositeAdvocate,sDateOfFiling,sPapersReturnedDate,sBriefFor;
	String sRemarks2,sNumber2,sYear2,sCaseType2,sCourtComplexID2,sCourtComplex2,sCourt2,sDistrict2;
	String sNumber;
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
	ArrayList<HashMap<String, String>> GridArrayList,
			ScanDocumentArrayList,
			ExpenseArrayList,
			AuthoritiesrrayList,
			InterimArrayList,
			OrderDocumentArrayList;
	OrderDocumentDialog orderDocumentDialog;
	OrderDocument_List_Adapter orderDocument_List_Adapter;
	ScanDocumentDialog scanDocumentDialog;
	ExpenseDialog expenseDialog;
	InsterimDialog insterimDialog;
	AuthoritiesDialog authoritiesDialog;
	// File Details List
	String FileNo = "", FileID = "", UniqGuid = "";
	ArrayList<HashMap<String, String>> ArrayList1 = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> ArrayList2 = new ArrayList<HashMap<String, String>>();

	ArrayList<HashMap<String, String>> CourtArrayList = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> DistrictArrayList = new ArrayList<HashMap<String, String>>();
	ArrayList<String> tabArray = new ArrayList<String>();
	String mFileNo = "", mCaseNo = "", mYear = "", mCaseTypeID = "",
			mCourtID = "";
	String  NextDate = "",s="";
	String  FileLink="";
	boolean isClose=false;


	@Override
	public void onStart() {
		super.onStart();
		MenuData.GetMenu(Search.this);
	}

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
		TempData.Activity_Array.add(Search.this);

		// These permissions are static, shared by every Search instance and replaced on each
		// onCreate.
		p_previousdate = new Permission();
		p_transaction = new Permission();


		imgSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between the title bar and the search field: the search state shows the
				// edit box and go button, and hides the title and search icon.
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

		imgCaseSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), CaseSearch.class);
				startActivity(intent);
			}
		});

		isClose=false;
		Bundle bundle1 = getIntent().getExtras();
		if (bundle1 != null)
		{
			FileID = bundle1.getString("ID");
			FileNo = bundle1.getString("NO");
			// Records that the screen was opened with a file already chosen by the caller.
			isClose=true;
		}

		layGoSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!edSearch.getText().toString().equals(""))
				{

					hideKeyboard();
					// The typed number is normalised to a letter, a dash and the rest: upper case,
					// spaces and dashes removed, then one dash after the first character. For
					// example "a 12-3" becomes "A123" and then "A-123". The text comes from field
					// s, which afterTextChanged keeps in step with the box.
					s = s.toUpperCase();
					s= s.replaceAll(" ","");
					s= s.replaceAll("-","");
					String sa=s.substring(0,1);
					String sb=s.substring(1,s.length());
					s=sa+"-"+sb;
					// Any id from the launching intent or a previous search is dropped, so this
					// lookup carries only the typed file number.
					FileID="";
					FileNo=s;
					// An AsyncTask instance can execute only once, so any earlier lookup is
					// cancelled and a fresh instance is started. Replacing the field also means
					// onDestroy cancels this latest task.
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
				// The parameter s hides the field of the same name, so the field is written
				// through Search.this.
				Search.this.s =""+s.toString();
				// after the first letter the rest of the file number is numeric
			    if(Search.this.s.length()==1)
				{
					// After the first character (the letter prefix) is typed, the keyboard
					// switches to numbers for the rest of the file number.
					edSearch.setInputType(InputType.TYPE_CLASS_PHONE);
					edSearch.setRawInputType(InputType.TYPE_CLASS_NUMBER);

				}
				else if(Search.this.s.equals(""))
				{
					// Clearing the box restores the text keyboard, so a letter can be typed first
					// again.
					edSearch.setInputType(InputType.TYPE_CLASS_TEXT);
					edSearch.setRawInputType(InputType.TYPE_CLASS_TEXT);
				}
			}

		});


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

		layNextDate.setOnClickListener(this);
		layUpdate.setOnClickListener(this);
		String sRole=MySession.getLogin(getApplicationContext(), "RoleName");
		// The test is a case-sensitive substring check, so any role name containing "admin" shows
		// the date update area.
		if (sRole.contains("admin"))
		{
			layDTUpdate.setVisibility(View.VISIBLE);

		}
		else
		{
			layDTUpdate.setVisibility(View.GONE);
		}




		// Every task is created here before any runs, so onDestroy and the search button can call
		// isCancelled and cancel on them without null checks.
		orderDocumentAsynTask = new OrderDocumentAsynTask();
		scanDocumentAsynTask = new ScanDocumentAsynTask();
		expenseAsynTask = new ExpenseAsynTask();
		interimAsynTask = new InterimAsynTask();
		authoritiesAsynTask = new AuthoritiesAsynTask();
		fileDetailsAsynTask = new FileDetailsAsynTask();
		caseDetailsAsynTask = new CaseDetailsAsynTask();

		gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {

				// Tabs are matched by their label text, so these strings must equal the entries in
				// tabArray exactly. The position indexes tabArray directly, because setTabData
				// builds the grid from that same list in the same order.
				if (tabArray.get(position).equals("File Details"))
				{
					fileDetailsDialog = new FileDetailsDialog(Search.this);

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
					// Both lists receive the current FileID and UniqGuid, which are empty until a
					// lookup has filled them.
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
					Log.e("FileLink","-"+FileLink);
                    // An empty link, or the text "null" in any case, counts as no file.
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

					RemarkDialog remarkDialog=new RemarkDialog(Search.this);

					remarkDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					remarkDialog.setCanceledOnTouchOutside(false);
					remarkDialog.show();
				}
			}
		});

		nextDateAsynTask=new NextDateAsynTask();
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar months start at 0, hence the +1. The string is not zero padded: day 5 in month
		// index 2 gives "5-3-" plus the year. The dd-MM-yyyy parse accepts this, and NextDate then
		// holds the padded year-first form, year plus "-03-05".
		String s=""+day+"-"+(month+1)+"-"+year;
		txtNextDate.setText(s);
		SimpleDateFormat dateFormatDD = new SimpleDateFormat("dd-MM-yyyy");
		SimpleDateFormat dateFormatYY = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// If parsing fails, NextDate keeps its empty starting value while the label still
			// shows the date.
			NextDate =dateFormatYY.format(dateFormatDD.parse(s));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The first lookup uses FileID and FileNo from the intent, or empty strings when the
		// screen was opened without extras.
		caseDetailsAsynTask.execute();
	}

	// Rebuilds the grid from tabArray, one map per tab with only the GridName key. It must run
	// again whenever tabArray changes, or the labels and click positions drift apart.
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

	@Override
	public void onBackPressed() {
		// Back leaves the screen only when MenuData.isBack() allows it; otherwise the press is
		// ignored here.
		if(MenuData.isBack())
			super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel(true) may interrupt work still running. Tasks that were created but never
		// executed are simply marked cancelled.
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

	@Override
	public void onClick(View v) {


		switch (v.getId()) {
			case R.id.layNextDate:
				DateDialog(1).show();
				break;
			// Each update press cancels any running update and starts a new instance, because a
			// task cannot run twice.
			case R.id.layUpdate:
				if (!nextDateAsynTask.isCancelled())
					nextDateAsynTask.cancel(true);
				nextDateAsynTask=new NextDateAsynTask();
				nextDateAsynTask.execute();
				break;


		}
	}

	private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(
				DatePicker picker, int selectedYear, int selectedMonth, int selectedDay) {
			// Builds the same unpadded day-month-year text as onCreate, with the zero-based month
			// shifted by one.
			String s=""+selectedDay+"-"+(selectedMonth+1)+"-"+selectedYear;
			SimpleDateFormat dateFormatDD = new SimpleDateFormat("dd-MM-yyyy");
			SimpleDateFormat dateFormatYY = new SimpleDateFormat("yyyy-MM-dd");
			 try {
				// NextDate and the label change together, only after a successful parse.
				NextDate =dateFormatYY.format(dateFormatDD.parse(s));
				txtNextDate.setText(s);
			} catch (Exception e) {
				// an unparsable date leaves the previous selection in place
			}

		}
	};

}
