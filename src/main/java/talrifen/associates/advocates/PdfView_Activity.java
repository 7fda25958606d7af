package talrifen.associates.advocates;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.utils.MyAsync;
import com.utils.ToastMsg;
import com.utils.URLString;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PdfView_Activity extends AppCompatActivity {

    /**
     * Remote address of the PDF, read in onCreate. Being static, one value is shared by every
     * instance of this activity and stays set between them.
     */
    public static String sFileURL = "";

    PDFView pdfView;

    /**
     * filePath is what the share button sends and starts empty. sLocalPath is the cache file the
     * task writes and the viewer reads.
     */
    String filePath = "", sLocalPath = "";

    ImageView imgDownload, imgShare;

    FloatingActionButton btnDownload;
    /**
     * The running or most recent loader task. callData replaces it and onDestroy cancels it.
     */
    DataAsync dataAsync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_view_activity);

        ((ImageView) findViewById(R.id.imgIcon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dataAsync = new DataAsync();

        TempData.Activity_Array.add(this);

        pdfView = findViewById(R.id.pdfView);

        imgDownload = findViewById(R.id.imgDownload);
        btnDownload = findViewById(R.id.btnDownload);
        imgShare = findViewById(R.id.imgShare);

        String fileName = sFileURL.substring(sFileURL.lastIndexOf("/"));
        // The last segment keeps its leading slash. For a URL ending in /docs/a.pdf the path is
        // the root path, then "/", then "/a.pdf". A URL with no "/" makes lastIndexOf return -1,
        // and substring then throws.
        sLocalPath = URLString.getRootPath(getApplicationContext()) + "/" + sFileURL.substring(sFileURL.lastIndexOf("/"), sFileURL.length());

        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callDownload();
            }
        });

        // The share button starts hidden.
        imgShare.setVisibility(View.GONE);
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!filePath.equals("")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                            m.invoke(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Intent share = new Intent(Intent.ACTION_SEND);
                    File mFile = new File(filePath);

                    // If filePath is set but the file no longer exists, nothing happens, not even
                    // a toast.
                    if (mFile.exists()) {
                        share.setType("application/pdf");
                        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filePath));
                        share.putExtra(Intent.EXTRA_SUBJECT, "");
                        share.putExtra(Intent.EXTRA_TEXT, "");
                        startActivity(Intent.createChooser(share, "Share File"));
                    }
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "No File For Share", 1);
                }
            }
        });

        callData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) also interrupts the background thread. The dialog is dismissed so it does
        // not outlive the window it belongs to. pd is still null if onPreExecute never ran.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        if (dataAsync.pd != null && dataAsync.pd.isShowing()) {
            dataAsync.pd.dismiss();
        }
    }

    public void callData() {
        // An AsyncTask instance can be executed only once, so every load needs a fresh one. The
        // old task is cancelled first so it stops writing at its next chunk check.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }

        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    public void callDownload() {
        // Works apart from the in-app copy: the system fetches the URL with a visible progress
        // notification. The returned download id is not kept.
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Uri Download_Uri = Uri.parse(sFileURL);
        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        Long reference = downloadManager.enqueue(request);
        ToastMsg.mToastMsg(getApplicationContext(), "Downloading Start...", 1);
    }

    private class DataAsync extends AsyncTask<Void, Void, Void> {
        /**
         * Non-cancelable dialog shown from onPreExecute until onPostExecute or onDestroy.
         */
        ProgressDialog pd;

        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(PdfView_Activity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        protected Void doInBackground(Void... arg0) {
            Log.e("SebPath", "=" + sFileURL);
            Log.e("sLocalPath", "=" + sLocalPath);

            // A file already at sLocalPath is used as it is, without contacting the server.
            if (!new File(sLocalPath).exists()) {

                try {
                    // Only spaces are percent-encoded; all other characters pass through
                    // unchanged.
                    URL url = new URL(sFileURL.replaceAll(" ", "%20"));


                    HttpURLConnection c;

                    long downloadId = 0;
                    long downloadedData = 0;


                    c = (HttpURLConnection) url.openConnection();


                    File downloadFile = new File(sLocalPath);

                    // Resume request: an existing 5000-byte file sends "Range: bytes=5000-".
                    if (downloadFile.exists()) {
                        c.setAllowUserInteraction(true);
                        downloadId = downloadFile.length();
                        c.setRequestProperty("Range", "bytes=" + downloadId + "-");
                    }


                    // Both values are in milliseconds: 14 s to connect and 20 s of silence between
                    // reads.
                    c.setConnectTimeout(14000);
                    c.setReadTimeout(20000);
                    c.connect();


                    String connectionField = c.getHeaderField("content-range");

                    if (connectionField != null) {
                        // Skipping six characters suits a header such as "bytes 5000-9999/10000".
                        // The rest splits on "-", and its first part, "5000", becomes the write
                        // offset. If that part holds other characters, the catch keeps only its
                        // digits, and if no digits remain the outer catch handles the error.
                        String[] connectionRanges = connectionField.substring("bytes=".length()).split("-");
                        try {
                            downloadedData = Long.valueOf(connectionRanges[0]);
                        } catch (NumberFormatException e) {
                            Log.e("Download Error 1", e.toString());
                            downloadedData = Long.valueOf(connectionRanges[0].replaceAll("[^0-9]", ""));
                        }
                    }


                    // Without Content-Range the reply carries the whole file. Any existing copy is
                    // therefore removed, and writing starts at offset 0.
                    if (connectionField == null && downloadFile.exists())
                        downloadFile.delete();


                    InputStream inputStream;
                    // Status 400 and above carries no PDF, so nothing is written and the next open
                    // asks again.
                    if (c.getResponseCode() >= 400) {
                        throw new IOException("HTTP " + c.getResponseCode());
                    } else {
                        inputStream = c.getInputStream();
                    }


                    int totalBytes = c.getContentLength();

                    // create a buffer...
                    BufferedInputStream bis = new BufferedInputStream(inputStream);

                    // Mode "rw" creates the file if it is absent. Seeking to the offset lets a
                    // ranged reply continue after the bytes already on disk.
                    RandomAccessFile randomAccessFile = new RandomAccessFile(downloadFile, "rw");
                    randomAccessFile.seek(downloadedData);
                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;
                    while ((bufferLength = bis.read(buffer, 0, 1024)) != -1) {
                        // Checked once per 1024-byte chunk. A cancelled copy's partial file is
                        // removed below, so a later open downloads it again.
                        if (isCancelled()) {
                            break;
                        }
                        randomAccessFile.write(buffer, 0, bufferLength);
                    }
                    randomAccessFile.close();
                    bis.close();
                    if (isCancelled()) {
                        downloadFile.delete();
                    }
                } catch (final MalformedURLException e) {
                    Log.e("Url Error", e.toString());
                } catch (final Exception e) {
                    Log.e("Download Error 2", e.toString());
                    // A copy broken off midway, e.g. by a read timeout, leaves no partial file.
                    new File(sLocalPath).delete();
                }

            }
            return null;
        }

        protected void onPostExecute(Void result) {
            // Runs on the main thread after doInBackground returns, unless the task was cancelled.
            // It runs whether or not a file was written. Any exception thrown while opening the
            // file in the viewer is printed, and the screen stays as it is.
            if (pd.isShowing()) {
                pd.dismiss();
            }

            try {
                pdfView.fromFile(new File(sLocalPath)).enableSwipe(true).load();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
}
