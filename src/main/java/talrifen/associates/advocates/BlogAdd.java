/*
 * Lets the user write a blog entry with a title, short details, an active switch and an optional
 * image and PDF, then saves it to the server. Both pickers pass the chosen path to getFile, which
 * checks existence, size and extension and fills the image or PDF slot. Submitting needs a title
 * and starts AddAsyncTask. The task uploads each selected file by multipart POST, takes each
 * response body as that file's web path, then sends all fields through the storeA_SaveBlog call.
 * The activity closes only when the save result contains "success".
 */
package talrifen.associates.advocates;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputEditText;
import com.kbeanie.multipicker.api.FilePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.FilePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenFile;
import com.squareup.picasso.Picasso;
import com.utils.GetDataFromSVC;
import com.utils.GetDetails;
import com.utils.MyHttpEntity;
import com.utils.MySession;
import com.utils.OB;
import com.utils.ToastMsg;
import com.utils.URLString;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class BlogAdd extends AppCompatActivity
{
	LinearLayout layAddImage,layAddPdf;
	TextInputEditText edTitle,edShortDetails;
	ImageView imgAttachImage,imgAttachPdf;
	CardView crdSubmit;

	TextView txtRemoveImage,txtRemovePdf;


	FilePicker filePickerImage,filePickerPdf;

	/**
	 * An empty string means nothing is selected. The remove links reset these to empty, and the
	 * upload step skips any slot that is empty.
	 */
	String SelectedFileImage = "";
	String SelectedFilePDF = "";
	String sIsActive = "false", sTitle = "", sShortDetails = "";
	Switch swtIsActive;
	/**
	 * Records which picker was launched, so onActivityResult hands the result back to that same
	 * picker.
	 */
	boolean isImage=true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_add);

		ImageView imgIcon = (ImageView) findViewById(R.id.imgIcon);
		imgIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		layAddImage=(LinearLayout)findViewById(R.id.layAddImage);
		layAddPdf=(LinearLayout)findViewById(R.id.layAddPdf);
		edTitle = (TextInputEditText) findViewById(R.id.edTitle);
		edShortDetails = (TextInputEditText) findViewById(R.id.edShortDetails);
		swtIsActive = (Switch) findViewById(R.id.swtIsActive);

		imgAttachImage=(ImageView)findViewById(R.id.imgAttachImage);
		imgAttachPdf=(ImageView)findViewById(R.id.imgAttachPdf);
		crdSubmit=(CardView)findViewById(R.id.crdSubmit);
		txtRemoveImage=(TextView)findViewById(R.id.txtRemoveImage);
		txtRemovePdf=(TextView)findViewById(R.id.txtRemovePdf);

		imgAttachImage.setVisibility(View.GONE);
		imgAttachPdf.setVisibility(View.GONE);
		txtRemoveImage.setVisibility(View.GONE);
		txtRemovePdf.setVisibility(View.GONE);

		txtRemoveImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				SelectedFileImage ="";
				txtRemoveImage.setVisibility(View.GONE);
				imgAttachImage.setVisibility(View.GONE);
			}
		});


		txtRemovePdf.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				SelectedFilePDF ="";
				txtRemovePdf.setVisibility(View.GONE);
				imgAttachPdf.setVisibility(View.GONE);
			}
		});

		crdSubmit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				sTitle = edTitle.getText().toString();
				sShortDetails=edShortDetails.getText().toString();

				if (swtIsActive.isChecked())
				{
					sIsActive = "true";
				}
				else
				{
					sIsActive = "false";
				}

				// Only the title is checked, and only for being empty: a title of spaces passes,
				// and empty short details or no attachments still go to callAdd.
				if (sTitle.equals("")){
					edTitle.setError("Please enter title");
					edTitle.requestFocus();
				}else {
					callAdd();
				}
			}
		});

		filePickerImage = new FilePicker(this);
		filePickerPdf = new FilePicker(this);

		filePickerImage.setFilePickerCallback(new FilePickerCallback()
		{
			@Override
			public void onFilesChosen(List<ChosenFile> files)
			{
				// Both callbacks do the same thing and pass only the first chosen file to getFile.
				Log.e("Picker","-"+files.get(0).getOriginalPath());
				getFile(files.get(0).getOriginalPath());
			}

			@Override
			public void onError(String s)
			{

			}
		});

		filePickerPdf.setFilePickerCallback(new FilePickerCallback()
		{
			@Override
			public void onFilesChosen(List<ChosenFile> files)
			{
				Log.e("Picker","-"+files.get(0).getOriginalPath());
				getFile(files.get(0).getOriginalPath());
			}

			@Override
			public void onError(String s)
			{

			}
		});

		layAddImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				isImage=true;
				filePickerImage.pickFile();
			}
		});

		layAddPdf.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				isImage=false;
				filePickerPdf.pickFile();
			}
		});



		// Creating a task here means callAdd and onDestroy never see a null field; this first
		// instance is never executed.
		addAsyncTask=new AddAsyncTask();

	}


	public void getFile(String path)
	{
		try
		{
			boolean isFileAllow=false;


			File file = new File(path);
			if (file.exists())
			{
				Log.e("sPath","-"+path);
				long fileSizeInBytes = file.length();
				// Integer division floors, so the limit is really just under 11 MB. For example,
				// 11,534,335 bytes gives 11263 KB and then 10 MB, which is accepted, while
				// 11,534,336 bytes gives exactly 11 MB, which is rejected.
				long fileSize = fileSizeInBytes / 1024;
				long fileSizeInMB = fileSize / 1024;

				if (!(fileSizeInMB > 10))
				{
					// The extension is everything from the last dot, so "scan.PNG" gives ".PNG". A
					// path with no dot makes substring(-1) throw; the outer catch only prints it,
					// so nothing is attached and no message shows.
					String sFileExtension =path.substring(path.lastIndexOf("."));
					Log.e("sFileExtension","-"+sFileExtension);

					// Matching uses contains on the lower-cased extension, so ".jpeg" has no "jpg"
					// in it and is refused.
					if (sFileExtension.toLowerCase().contains("jpg") || sFileExtension.toLowerCase().contains("png"))
					{
						isFileAllow = true;
					}else if (sFileExtension.toLowerCase().contains("pdf")){
						isFileAllow = true;
					}
					else
					{
						isFileAllow = false;
					}

					if (isFileAllow)
					{
						if(new File(path).exists())
						{
							// The file type decides the slot, not the picker that was used
							if (sFileExtension.toLowerCase().contains("jpg") || sFileExtension.toLowerCase().contains("png")){
								SelectedFileImage=path;
								imgAttachImage.setVisibility(View.VISIBLE);
								txtRemoveImage.setVisibility(View.VISIBLE);

								// The shrunk copy, named with the current time in milliseconds, is
								// written only for the preview. SelectedFileImage keeps the
								// original path, and that original file is what gets uploaded.
								Date dt=new Date();
								String sPath=URLString.getImagePath(getApplicationContext())+"/Image_"+dt.getTime()+".jpg";
								Bitmap mBitmap= EncodeImage.ShrinkBitmap(SelectedFileImage, 300);
								saveBitmapFile(sPath,mBitmap);

								Picasso.get().load(new File(sPath)).into(imgAttachImage);
							}else {
								SelectedFilePDF=path;
								imgAttachPdf.setVisibility(View.VISIBLE);
								txtRemovePdf.setVisibility(View.VISIBLE);

								Picasso.get().load(R.drawable.pdf_icon).into(imgAttachPdf);
							}

						}
					}else {
						ToastMsg.mToastMsg(getApplicationContext(),"Only Allow Image and PDF files", 1);
					}
				}else {
					ToastMsg.mToastMsg(getApplicationContext(),"File Size too large, only allow Maximum 10 MB.", 1);
				}
			}else {
				ToastMsg.mToastMsg(getApplicationContext(),"File not available.", 1);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes the bitmap as JPEG at quality 90; the stream is closed in finally even if compress or
	 * flush throws.
	 */
	public static void saveBitmapFile(String sPath, Bitmap bitmap) throws IOException {
		File file = new File(sPath);
		FileOutputStream fos = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
		} finally {
			fos.close();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes and non-OK result codes are ignored, so a cancelled pick leaves the
		// current selection as it was.
		if (requestCode == Picker.PICK_FILE)
		{
			if (resultCode == RESULT_OK)
			{
				if (isImage){
					filePickerImage.submit(data);
				}else {
					filePickerPdf.submit(data);
				}

			}
		}
	}

	AddAsyncTask addAsyncTask;

	public void callAdd()
	{
		// Cancel is called on any task not already cancelled, including one that has finished. An
		// AsyncTask instance can run only once, so each submit builds a new one.
		if (!addAsyncTask.isCancelled())
		{
			addAsyncTask.cancel(true);
		}

		addAsyncTask=new AddAsyncTask();
		addAsyncTask.execute();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stops a save still running when the activity is destroyed; for a finished task the
		// cancel has no effect.
		if (!addAsyncTask.isCancelled())
		{
			addAsyncTask.cancel(true);
		}
	}


	private class AddAsyncTask extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog proggressDialog;
		/**
		 * These web paths stay empty when no file is selected, the upload throws or the server
		 * answers with a status other than 200. The save still runs in those cases and sends an
		 * empty path.
		 */
		String sWebPathImage = "";
		String sWebPathPdf = "";
		String Result = "";

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			proggressDialog = new ProgressDialog(BlogAdd.this);
			proggressDialog.setMessage("Please Wait...");
			proggressDialog.setCanceledOnTouchOutside(false);
			proggressDialog.show();

		}

		@Override
		protected Void doInBackground(Void... params)
		{

			if (!SelectedFileImage.equals("")){
				try
				{
					// Prefixing with "" turns a missing session value into the text "null", which
					// is why that string is checked along with empty before the default host is
					// used.
					String companyUrl = "" + MySession.getLogin(getApplicationContext(), "CompanyUrl");
					if (companyUrl.equals("") || companyUrl.toLowerCase().equals("null"))
					{
						companyUrl = "lawfirm.example";
					}
					String uploadUrl = URLString.server("https://www." + companyUrl) + "/UploadFile.ashx";

					Log.e("URL", "-" + uploadUrl);
					HttpPost vHttppost = new HttpPost(uploadUrl);

					MultipartEntityBuilder builder = MultipartEntityBuilder.create();
					FileBody fileBody = new FileBody(new File(SelectedFileImage));

					builder.addPart("file", fileBody);

					MyHttpEntity.ProgressListener pl = new MyHttpEntity.ProgressListener()
					{
						@Override
						public void transferred(float progress)
						{
						}
					};

					MyHttpEntity myEntity = new MyHttpEntity(builder.build(), pl);
					vHttppost.setEntity(myEntity);

					DefaultHttpClient client = new DefaultHttpClient();
					try {
					HttpResponse response = client.execute(vHttppost);
					HttpEntity entity = response.getEntity();

					int status = response.getStatusLine().getStatusCode();

					if (status == 200)
					{
						sWebPathImage = EntityUtils.toString(entity);
					}
					else
					{
						String errorMsg = "Error occurred! Http Status Code: " + status;
					}
					} finally {
						// The connection manager is shut down whether the request succeeds or
						// throws, so each upload opens and releases its own client.
						client.getConnectionManager().shutdown();
					}

				}
				catch (UnsupportedEncodingException | ClientProtocolException e)
				{
					e.printStackTrace();
					Log.e("UPLOAD", e.getMessage());
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			Log.e("SelectedFilePDF ","==1 "+SelectedFilePDF);
			// Runs after the image upload, in sequence and with its own client, following the same
			// steps; its response body becomes the PdfPath sent in the save.
			if (!SelectedFilePDF.equals("")){
				try
				{
					String companyUrl = "" + MySession.getLogin(getApplicationContext(), "CompanyUrl");
					if (companyUrl.equals("") || companyUrl.toLowerCase().equals("null"))
					{
						companyUrl = "lawfirm.example";
					}
					String uploadUrl = URLString.server("https://www." + companyUrl) + "/UploadFile.ashx";

					Log.e("SelectedFilePDF ","==2 "+uploadUrl);

					Log.e("URL", "-" + uploadUrl);
					HttpPost vHttppost = new HttpPost(uploadUrl);

					MultipartEntityBuilder builder = MultipartEntityBuilder.create();
					FileBody fileBody = new FileBody(new File(SelectedFilePDF));

					builder.addPart("file", fileBody);

					MyHttpEntity.ProgressListener pl = new MyHttpEntity.ProgressListener()
					{
						@Override
						public void transferred(float progress)
						{
						}
					};

					Log.e("SelectedFilePDF ","==3 "+uploadUrl);

					MyHttpEntity myEntity = new MyHttpEntity(builder.build(), pl);
					vHttppost.setEntity(myEntity);

					DefaultHttpClient client = new DefaultHttpClient();
					try {
					HttpResponse response = client.execute(vHttppost);
					HttpEntity entity = response.getEntity();

					int status = response.getStatusLine().getStatusCode();

					Log.e("SelectedFilePDF ","==4 "+uploadUrl);

					if (status == 200)
					{
						sWebPathPdf = EntityUtils.toString(entity);
					}
					else
					{
						String errorMsg = "Error occurred! Http Status Code: " + status;
					}
					} finally {
						client.getConnectionManager().shutdown();
					}

					Log.e("SelectedFilePDF ","==5 "+uploadUrl);

				}
				catch (UnsupportedEncodingException | ClientProtocolException e)
				{
					e.printStackTrace();
					Log.e("UPLOAD", e.getMessage());
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			try
			{
				List listData = new ArrayList();
				// BlogId is always sent as 0. The list of OB entries is turned into text with
				// toString and passed to GetDataFromSVC under the storeA_SaveBlog name.
				listData.add(OB.SetData("BlogId", "0"));
				listData.add(OB.SetData("Name", sTitle));
				listData.add(OB.SetData("IsActive", sIsActive));
				listData.add(OB.SetData("ShortDetail", sShortDetails));


				// An upload body of "null" is treated the same as no path.
				if (!sWebPathImage.equals("") && !sWebPathImage.equals("null")){
					listData.add(OB.SetData("ImagePath", sWebPathImage));
				}else {
					listData.add(OB.SetData("ImagePath", ""));
				}

				if (!sWebPathPdf.equals("") && !sWebPathPdf.equals("null")){
					listData.add(OB.SetData("PdfPath", sWebPathPdf));
				}else {
					listData.add(OB.SetData("PdfPath", ""));
				}

				// The device's Android id and the logged-in user's Uid are sent with each save.
				listData.add(OB.SetData("SystemId", GetDetails.getAndroidId(getApplicationContext())));
				listData.add(OB.SetData("UID", MySession.getLogin(getApplicationContext(), "Uid")));
				listData.add(OB.SetData("Result ", "0"));

				Result = GetDataFromSVC.GetData(getApplicationContext(), "ED",
												listData.toString(), "storeA_SaveBlog");

				Log.e("BlogAdd Result", "-" + Result);

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			try
			{
				// The dialog is dismissed before the result is checked, so it closes whether or
				// not the save worked.
				if (proggressDialog.isShowing())
				{
					proggressDialog.dismiss();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// Success is detected by a case-insensitive contains on the raw result. Any other
			// answer, including an empty one after an exception, leaves the form open with no
			// message.
			if (Result.toLowerCase().contains("success"))
			{
				ToastMsg.mToastMsg(getApplicationContext(), "successfully added", 1);
				finish();
			}
		}
	}

	/**
	 * Hides the soft keyboard for the focused view. With no focused view the null reference
	 * throws, and the empty catch drops it, so the call does nothing.
	 */
	public static void hideKeyboard(Activity activity) {
		try
		{
			View view = activity.getCurrentFocus();
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Asks for the soft keyboard on the focused view, with the same silent handling when nothing
	 * has focus.
	 */
	private static void showKeyboard(Activity activity) {
		try
		{
			View view = activity.getCurrentFocus();
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view,
					InputMethodManager.SHOW_IMPLICIT);
		}
		catch (Exception e)
		{
		}
	}

}
