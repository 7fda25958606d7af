/*
 * Detail screen for the news entry picked on the News list, read from TempData.selectedMap using
 * the keys News defines, so that map must be set before this activity starts. The title is shown
 * as plain text and the detail is rendered as HTML. When an image path is present, the image is
 * loaded from the server base plus that path and tapping it opens a zoom dialog. When a PDF path
 * is present, the download icon appears and hands the path to callDownload, which queues a
 * DownloadManager download.
 */
package talrifen.associates.advocates;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;
import com.utils.ImageZoom_Dialog;
import com.utils.ToastMsg;

public class NewsDetails extends AppCompatActivity {

    TextView txtTitle2, txtDetails;
    ImageView img, imgDownload;
    String sImage = "";

    @Override
    public void onStart() {
        super.onStart();
        MenuData.GetMenu(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_details);

        TempData.Activity_Array.add(NewsDetails.this);

        imgDownload = findViewById(R.id.imgDownload);

        TempData.Activity_Array.add(NewsDetails.this);
        img = findViewById(R.id.img);
        txtTitle2 = findViewById(R.id.txtTitle2);
        txtDetails = findViewById(R.id.txtDetails);

        txtTitle2.setText(TempData.selectedMap.get(News.Key_Title));
        // Wrapping the text in html tags lets Html.fromHtml render markup such as bold text or
        // line breaks inside the detail.
        txtDetails.setText(Html.fromHtml("<html>" + TempData.selectedMap.get(News.Key_Detail) + "</html>"));

        String sImagePath = "";
        // Concatenating with "" turns a null map value into "null", which the check below catches
        // along with JSON nulls.
        sImagePath = "" + TempData.selectedMap.get(News.Key_ImagePath);
        Log.e("ImagePath", "+" + sImagePath);

        // The comparison ignores case, so "NULL" hides the image as well.
        if (sImagePath.equals("") || sImagePath.toLowerCase().equals("null")) {
            img.setVisibility(View.GONE);
        } else {
            img.setVisibility(View.VISIBLE);
            sImagePath = com.utils.URLString.server("https://www.lawoffice.example") + sImagePath;
            // For example, "img/a b.jpg" becomes the base followed by "img/a%20b.jpg"; the escaped
            // URL is kept in sImage for the zoom listener.
            sImage = sImagePath.replace(" ", "%20");
            Log.e("sImage", "+" + sImage);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageZoom_Dialog dialog = new ImageZoom_Dialog(NewsDetails.this, sImage);
                    // A transparent window background leaves only the zoomed image visible, and
                    // the soft keyboard stays hidden while the dialog is open.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    dialog.show();
                }
            });

            // Picasso loads the image in the background and sets it on the view when it arrives.
            Picasso.get().load(sImage).into(img);
        }

        // It is final so the click listener below can capture it.
        final String sPdfPath = "" + TempData.selectedMap.get(News.Key_PdfPath);
        // An empty string or a missing key, which arrives as "null", hides the icon.
        if (sPdfPath.equals("") || sPdfPath.toLowerCase().equals("null")) {
            imgDownload.setVisibility(View.GONE);
        } else {
            imgDownload.setVisibility(View.VISIBLE);

            imgDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callDownload(sPdfPath);
                }
            });
        }

    }

    @Override
    public void onBackPressed() {
        if (MenuData.isBack()) {
            super.onBackPressed();
        }
    }

    /**
     * sPath is relative; like News.callDownload, it gets the server base prefixed and spaces
     * encoded as %20, but here the path comes straight from the selected map rather than from a
     * row position.
     */
    public void callDownload(String sPath) {

        sPath = com.utils.URLString.server("https://www.lawoffice.example") + sPath;
        sPath = sPath.replaceAll(" ", "%20");

        Log.e("Download", "My: " + sPath);

        //start downloading
        DownloadManager downloadmanager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(sPath);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        Long reference = downloadmanager.enqueue(request);

        ToastMsg.mToastMsg(getApplicationContext(), "Downloading Start...", 1);

    }
}
