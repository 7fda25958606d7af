/*
 * Shows one blog entry taken from TempData.selectedMap: its name, its detail and short detail
 * rendered from HTML, an image that opens a zoom dialog when tapped, and a download row for its
 * PDF. Image and PDF paths from the map are joined to the server address, with spaces turned into
 * %20, before use. The activity adds itself to TempData.Activity_Array and consults MenuData on
 * start and when back is pressed.
 */
package talrifen.associates.advocates;

import android.app.DownloadManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;
import com.utils.ImageZoom_Dialog;
import com.utils.MyIntent;
import com.utils.ToastMsg;

public class BlogDetails extends AppCompatActivity
{
	TextView txtTitle2, txtDetails, txtShortDetails;
	ImageView img;
	LinearLayout layDownload;
	String sImage = "";

	@Override
	public void onStart()
	{
		super.onStart();
		MenuData.GetMenu(this);
	}



	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_details);
		layDownload = (LinearLayout) findViewById(R.id.layDownload);

		TempData.Activity_Array.add(this);
		img = (ImageView) findViewById(R.id.img);

		txtTitle2 = (TextView) findViewById(R.id.txtTitle2);
		txtDetails = (TextView) findViewById(R.id.txtDetails);
		txtShortDetails = (TextView) findViewById(R.id.txtShortDetails);

		// TempData.selectedMap must be set before this activity starts, since every value here is
		// read straight from it.
		txtTitle2.setText(TempData.selectedMap.get("Name"));
		txtDetails.setText(Html.fromHtml("<html>"+ TempData.selectedMap.get("Detail")+"</html>"));
		txtShortDetails.setText(Html.fromHtml("<html>"+TempData.selectedMap.get("ShortDetail")+"</html>"));


		// Prefixing with "" turns a missing ImagePath into "null", so both an empty value and
		// "null" hide the image.
		String imagePath = "" + TempData.selectedMap.get("ImagePath");
		Log.e("ImagePath","+"+imagePath);
		if (!imagePath.equals("") && !imagePath.toLowerCase().equals("null"))
		{
			img.setVisibility(View.VISIBLE);

			{
				sImage = com.utils.URLString.server("https://www.lawfirm.example") + imagePath;
				// Only spaces are escaped: "/Uploads/My Pic.jpg" becomes "/Uploads/My%20Pic.jpg",
				// and other characters pass through unchanged.
				sImage=sImage.replace(" ", "%20");
				Log.e("sImage","+"+sImage);

				Picasso.get().load(sImage).into(img);
				img.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						ImageZoom_Dialog imageZoom = new ImageZoom_Dialog(BlogDetails.this, sImage);
						imageZoom.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						imageZoom.setCanceledOnTouchOutside(true);
						imageZoom.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
						imageZoom.show();
					}
				});
			}
		}
		else
		{
			img.setVisibility(View.GONE);
		}

		final String sPdfPath="" + TempData.selectedMap.get("PdfPath");
		if (sPdfPath.equals("") || sPdfPath.toLowerCase().equals("null"))
		{
			layDownload.setVisibility(View.GONE);
		}
		else  {
			layDownload.setVisibility(View.VISIBLE);
			layDownload.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// The PDF viewer reads its address from a static field, so the field is set
					// just before the viewer is opened.
					PdfView_Activity.sFileURL=(com.utils.URLString.server("https://www.lawfirm.example")+sPdfPath).replaceAll(" ","%20");
					MyIntent.Goto(BlogDetails.this,PdfView_Activity.class);
				}
			});
		}
	}


	@Override
	public void onBackPressed()
	{
		// Back navigation happens only when MenuData.isBack() returns true; otherwise the press
		// does nothing here.
		if (MenuData.isBack())
		{
			super.onBackPressed();
		}
	}

	/**
	 * Queues the escaped file address with the system DownloadManager, which shows a notification
	 * during the download and after it completes. The toast appears right after queueing, before
	 * any data has arrived.
	 */
	public void callDownload(String imgPdf)
	{
		String sPdfPath = (com.utils.URLString.server("https://www.lawfirm.example") + imgPdf).replaceAll(" ", "%20");
		Log.e("Download", "My: " + sPdfPath);

		DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		Uri Download_Uri = Uri.parse(sPdfPath);
		DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		Long reference = downloadManager.enqueue(request);
		ToastMsg.mToastMsg(getApplicationContext(), "Downloading Start...", 1);

	}
}
