/*
 * Shows a firm booklet document inside a WebView. On creation the activity fetches company setup
 * data in a background task through GetDataFromSVC and pulls a "Booklet" value out of the "ECOUNT"
 * array of the JSON reply. If a value is found, it is appended to the session's "CompanyUrl" and
 * the result is loaded through the Google Docs viewer. A dialog owned by the task covers the
 * fetch, and a second dialog, created only once a booklet is found, covers the page load.
 */
package talrifen.associates.advocates;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.utils.GetDataFromSVC;
import com.utils.MyAsync;
import com.utils.MySession;
import com.utils.ToastMsg;

import org.json.JSONArray;
import org.json.JSONObject;

public class Firm_Booklet_Activity extends AppCompatActivity {

    WebView webview;

    /**
     * Holds the latest task. callData replaces it and onDestroy reads it, so it must be set before
     * either runs.
     */
    DataAsync dataAsync;

    /**
     * Stays null until init runs from onPostExecute, and the WebViewClient callbacks use it.
     */
    ProgressDialog pDialog;

    @Override
    public void onStart() {
        super.onStart();
        MenuData.GetMenu(Firm_Booklet_Activity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firm_booklet_activity);

        webview = (WebView) findViewById(R.id.webview);

        // Registers this instance in the shared TempData list.
        TempData.Activity_Array.add(Firm_Booklet_Activity.this);

        webview.getSettings().setJavaScriptEnabled(true);

        // Assigned first so that callData and onDestroy never find dataAsync null. callData
        // cancels this instance before it is ever executed.
        dataAsync = new DataAsync();
        callData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once a task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, so the
        // result code never touches the WebView of a destroyed activity.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        // pd is still null if the task never reached onPreExecute.
        if (dataAsync.pd != null && dataAsync.pd.isShowing()) {
            dataAsync.pd.dismiss();
        }
    }

    /**
     * Cancels any earlier task and starts a fresh one, because an AsyncTask instance can be
     * executed only once.
     */
    public void callData() {

        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }

        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    @Override
    public void onBackPressed() {
        // Back navigation is passed on only when MenuData.isBack returns true; otherwise the press
        // is ignored.
        if (MenuData.isBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Must run before listener and before loadUrl, because the page callbacks show and dismiss
     * pDialog.
     */
    private void init() {
        webview.getSettings().setJavaScriptEnabled(true);

        pDialog = new ProgressDialog(Firm_Booklet_Activity.this);
        pDialog.setTitle("Firm Booklet");
        pDialog.setMessage("Loading...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
    }

    private void listener() {

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                try {
                    // show can throw, for example when the window is already gone, and such a
                    // failure is only printed.
                    pDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    pDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private class DataAsync extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd;
        String Result = "";

        String Booklet = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Firm_Booklet_Activity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Runs off the main thread. Any failure, whether a bad reply, a missing key or
                // malformed JSON, leaves Booklet at "", which onPostExecute reports as no booklet.
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", "", "storeA_GetCompanySetup");
                Log.e("FirmBooklet Result", "-" + Result);

                try {
                    JSONObject jsonObject = new JSONObject(Result);

                    if (jsonObject.has("ECOUNT")) {
                        JSONArray job_det = jsonObject.getJSONArray("ECOUNT");

                        // Each element overwrites Booklet, so the last entry of ECOUNT wins, and
                        // an empty array keeps "".
                        for (int i = 0; i < job_det.length(); i++) {
                            JSONObject jObj = job_det.getJSONObject(i);

                            Booklet = jObj.getString("Booklet") + "";
                        }
                    }
                } catch (Exception e) {
                    Log.e("Error", e.toString());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            if (pd.isShowing()) {
                pd.dismiss();
            }

            // The "null" test catches a JSON null, which getString returns as the text "null".
            if (Booklet.equals("") || Booklet.toLowerCase().equals("null")) {
                ToastMsg.mToastMsg(getApplicationContext(), "No Firm Booklet Available.", 1);
            } else {
                // For example, a CompanyUrl value X and a Booklet of "b.pdf" give X + "b.pdf".
                // That whole string is then encoded as the viewer's url parameter.
                String CompUrl = MySession.getLogin(getApplicationContext(), "CompanyUrl") + Booklet;

                init();
                listener();

                webview.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(CompUrl));
            }

        }
    }
}
