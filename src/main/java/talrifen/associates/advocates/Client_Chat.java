/*
 * Runs one client's chat screen: it loads the client's messages, sends text and file messages,
 * deletes messages, and downloads and opens attachments. Every server call runs in its own
 * AsyncTask and is started through a callX method, which cancels the previous task of that kind
 * and starts a new one. All tasks share ChatList_array, the list shown in listView, and receive
 * their inputs through fields set just before the call: strMsg and sAttachment for sending, ChId
 * and poss for deleting, SelectedFile for uploading. A file upload finishes by calling callSend
 * with the returned server path, so an attachment is always sent as an ordinary message. A
 * broadcast on the message action reloads the whole list, and a download-complete broadcast opens
 * the file of the last selected row.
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
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kbeanie.multipicker.api.FilePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.FilePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenFile;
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
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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

public class Client_Chat extends AppCompatActivity {

    /**
     * The message box. Sending reads its text, and a successful send or upload clears it.
     */
    EditText edMsg;
    ImageView imgAttach;
    ImageView imgSend;
    /**
     * These names are used both as JSON keys in server replies and as keys in each row map of
     * ChatList_array, so the adapter and the JSON must agree on them.
     */
    public static final String Key_RID = "RID";
    public static final String Key_ChId = "ChId";
    public static final String Key_SID = "SID";
    public static final String Key_IsActive = "IsActive";
    public static final String Key_ChatMessage = "ChatMessage";
    public static final String Key_Attachment = "Attachment";
    public static final String Key_PostDate = "PostDate";
    public static final String Key_LastTime = "LastTime";
    public static final String Key_UserName = "UserName";
    public static final String Key_IsRead = "IsRead";

    /**
     * Created in onCreate after the first load starts. The attach button only uses it when tapped,
     * so it is set by then.
     */
    FilePicker filePicker;
    String s = "";
    TextView txtTitle;
    ListView listView;

    /**
     * Text of the message that SendAsyncTask posts. It is read on the background thread, so it
     * must be set before callSend runs.
     */
    String strMsg = "";
    /**
     * Server path of an uploaded file. It is sent with the next message and reset to empty after a
     * successful send, so a later plain text message carries no attachment.
     */
    String sAttachment = "";

    /**
     * Chat id of the row being deleted, copied from ChatList_array by callDelete before
     * DeleteAsyncTask starts.
     */
    String ChId = "";

    /**
     * Holds the chosen path, then the return value of EncodeImage.encodeFile. The upload itself
     * reads SelectedFile.
     */
    String sFileEncoded = "";
    /**
     * Body of the upload reply. A value other than null, empty or "null" is used as the attachment
     * path.
     */
    String sFilePath = "";
    String sFileExtension = "";

    boolean isSending = false;
    /**
     * Rows shown in listView, oldest first after a load. GetDataAsyncTask replaces this field with
     * a new list, SendAsyncTask appends to it and DeleteAsyncTask removes from it.
     */
    ArrayList<HashMap<String, String>> ChatList_array= new ArrayList<HashMap<String, String>>();

    /**
     * Built anew by every finished load. Send and delete only notify it, so it must exist before
     * those tasks finish.
     */
    Clients_Chat_List_Adapter clients_chat_list_adapter;

    /**
     * Each task field holds the latest instance. An AsyncTask can be executed only once, so every
     * call builds a new one.
     */
    SendAsyncTask sendAsyncTask;
    GetDataAsyncTask getDataAsyncTask;
    DeleteAsyncTask deleteAsyncTask;
    UploadAsyncTask uploadAsyncTask;

    /**
     * Index of the row being deleted, and the index DeleteAsyncTask removes once the server
     * reports success.
     */
    int poss = 0;

    /**
     * Set true when a load starts and false one second after it finishes.
     */
    boolean isLoad = true;
    /**
     * Incremented at each load start and reset to 0 by the refresh broadcast.
     */
    int page = 0;
    /**
     * Set true at the start of each fetch and false once at least one row has been parsed.
     */
    boolean isEmpty = false;

    /**
     * Controls whether GetDataAsyncTask shows a progress dialog. It is true for the first load in
     * onCreate and false for broadcast refreshes.
     */
    boolean isShow = true;
    /**
     * Local path of the picked file. UploadAsyncTask builds its multipart FileBody from it.
     */
    String SelectedFile = "";


    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        // Reloads the chat from scratch when the message broadcast arrives. A load prepends the
        // fetched rows to the rows already held, so the list has to be emptied first or every row
        // would appear twice.
        @Override
        public void onReceive(Context context, Intent intentt) {
            try
            {
                ChatList_array = new ArrayList<HashMap<String, String>>();
                poss = 0;
                isLoad = true;
                page = 0;
                isEmpty = false;
                // Refreshes run without the blocking progress dialog.
                isShow = false;
                callGetData();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Registers the download-complete receiver for the whole visible period, so a download
     * finishing while the screen is shown opens the file. A failed registration is only logged.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Runs the shared menu setup for this activity on each start.
        MenuData.GetMenu(this);

        try {
            registerReceiver(receiver, filter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unregisters the download receiver. Unregistering a receiver that is not registered throws,
     * which the catch absorbs.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            unregisterReceiver(receiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Binds the views and wires the send and attach buttons. It then creates the task fields
     * before the first callGetData, because each callX method calls isCancelled on the previous
     * task and would throw on a null field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clients_chat);
        txtTitle=findViewById(R.id.txtTitle);
        listView= findViewById(R.id.listView);
        edMsg=findViewById(R.id.edMsg);
        imgSend=findViewById(R.id.imgSend);
        imgAttach=findViewById(R.id.imgAttach);
        // Adds this activity to the shared activity list.
        TempData.Activity_Array.add(this);
        imgSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An empty box only shows an error on the field. Nothing is sent, and strMsg keeps
                // its last value.
                if(!edMsg.getText().toString().equals(""))
                {
                    strMsg=edMsg.getText().toString();
                    callSend();
                }
                else
                    {
                    edMsg.setError("Please Enter Your Message");
                    edMsg.requestFocus();
                }
            }
        });
        getDataAsyncTask =new GetDataAsyncTask();
        sendAsyncTask =new SendAsyncTask();
        deleteAsyncTask =new DeleteAsyncTask();

        // Opens the picker. The chosen file comes back through onActivityResult, filePicker.submit
        // and then onFilesChosen.
        imgAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filePicker.pickFile();
            }
        });


        // A dummy upload task, so that the first callUpload has a non-null instance to cancel.
        uploadAsyncTask = new UploadAsyncTask(Client_Chat.this);

        isShow = true;
        callGetData();


        filePicker = new FilePicker(this);

        filePicker.setFilePickerCallback(new FilePickerCallback() {

            // Only the first chosen file is used. Its original path goes to getFile for the size
            // check and the upload.
            @Override
            public void onFilesChosen(List<ChosenFile> list) {
                // List of files picked
                Log.e("Picker", "-" + list.get(0).getOriginalPath());
                getFile(list.get(0).getOriginalPath());
            }

            // A failed pick is ignored, and nothing is uploaded.
            @Override
            public void onError(String message) {
                // Picking file failed with reason in message
            }
        });
    }

    /**
     * Checks that the file exists and its size, records its path and extension, then starts the
     * upload. Each failure shows a toast or is only logged, and no upload happens. A path without
     * a dot makes lastIndexOf return -1, so substring throws, the catch logs it and the upload is
     * skipped.
     */
    public void getFile(final String sPath) {
        try {
            File myFile = new File(sPath);
            if (myFile.exists()) {

                Log.e("sPath","-"+sPath);
                long length = myFile.length();
                // Both divisions truncate. A file of 11,000,000 bytes gives 10742 KB and then 10
                // MB, so it passes. Only files of 11 MiB (11,534,336 bytes) or more are refused.
                long fileSizeInKB = length / 1024;
                long fileSizeInMB = fileSizeInKB / 1024;
                if (fileSizeInMB <= 10) {

                    sFileEncoded = sPath;
                    SelectedFile = sPath;
                    // The extension keeps its dot, e.g. ".pdf" for "/sdcard/a/b.pdf".
                    sFileExtension = sPath.substring(sPath.lastIndexOf("."));
                    Log.e("sFileExtension","-"+sFileExtension);
                    sFileEncoded = EncodeImage.encodeFile(sFileEncoded);
                    // The upload reads SelectedFile, which is already set above.
                    callUpload();


                } else {

                    ToastMsg.mToastMsg(getApplicationContext(), "File Size too large, only allow Maximum 4 MB.", 1);
                }

            } else {
                ToastMsg.mToastMsg(getApplicationContext(), "File not available.", 1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides the soft keyboard only when some view has focus, so the call is skipped when nothing
     * is focused.
     */
    private void hideKeyboard() {

        try {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no null check. With no focused view, getWindowToken throws a NullPointerException, which
     * the empty catch swallows, so the call does nothing.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            View view = activity.getCurrentFocus();

            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {

        }
    }


    /**
     * Asks for the keyboard on the focused view. A missing focus throws and is swallowed, just
     * like hideKeyboard(Activity).
     */
    private static void showKeyboard(Activity activity) {
        try {
            View view = activity.getCurrentFocus();

            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);

        } catch (Exception e) {

        }
    }

    /**
     * Forwards only a successful file-pick result to the FilePicker. Submitting the data is what
     * triggers onFilesChosen, and any other request or a cancelled pick is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("AcResult", "-1");
        if (requestCode == Picker.PICK_FILE && resultCode == RESULT_OK) {
            Log.e("AcResult", "-2");
            filePicker.submit(data);
        }
    }

    /**
     * Cancels any upload still running and starts a new one. A cancelled AsyncTask never runs
     * onPostExecute, so a replaced upload never sends a message.
     */
    public void callUpload()
    {
        if(!uploadAsyncTask.isCancelled())
            uploadAsyncTask.cancel(true);

        uploadAsyncTask =new UploadAsyncTask(Client_Chat.this);
        uploadAsyncTask.execute();
    }


    /**
     * Posts SelectedFile as a multipart "file" part and shows upload progress in a horizontal,
     * non-cancelable dialog. On success the reply body is the server path of the file, and
     * onPostExecute sends it as a chat message.
     */
    private class UploadAsyncTask extends AsyncTask<Void, Integer, String> {
        private ProgressDialog progressDialog;
        private Context context;
        private Exception exception;
        /**
         * Each task has its own client, and the finally block shuts down that client's connection
         * manager after its single request.
         */
        HttpClient httpClient = new DefaultHttpClient();
        private UploadAsyncTask(Context context) {
            this.context = context;
        }

        protected String doInBackground(Void... urls) {

            try {

                String sLast = "";
                // The empty prefix turns a null session value into the text "null", which the next
                // check treats like an empty one and replaces with the default host.
                sLast = sLast + MySession.getLogin(getApplicationContext(),"CompanyUrl");
                String sUrl="https://www.";
                if(sLast.equals("")||sLast.toLowerCase().equals("null"))
                    sLast="lawfirm.example";

                sUrl=URLString.server(sUrl+sLast)+"/UploadFile.ashx";

                Log.e("URL", "-" + sUrl);
                HttpPost httppost = new HttpPost(sUrl);
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                FileBody fileBody = new FileBody(new File(SelectedFile));
                builder.addPart("file", fileBody);
                // Each progress value from MyHttpEntity is cast to int, dropping any fraction, and
                // published to onProgressUpdate on the main thread.
                MyHttpEntity.ProgressListener pl = new MyHttpEntity.ProgressListener() {
                    @Override
                    public void transferred(float num) {
                        publishProgress((int) (num));
                    }
                };
                MyHttpEntity myEntity = new MyHttpEntity(builder.build(), pl);

                httppost.setEntity(myEntity);
                // Runs on the background thread. The call blocks until the whole body has been
                // sent and the status line has arrived.
                HttpResponse response = httpClient.execute(httppost);
                HttpEntity resEntity = response.getEntity();
                int statusCode = response.getStatusLine().getStatusCode();

                // Only a 200 reply returns the server body. Another status, like an IOException,
                // returns null.
                if (statusCode == 200) {
                    return EntityUtils.toString(resEntity);
                } else {
                    // The body of a failed reply is read and discarded before returning.
                    if (resEntity != null)
                        resEntity.consumeContent();
                    Log.e("UPLOAD", "Error occurred! Http Status Code: " + statusCode);
                    return null;
                }

            } catch (UnsupportedEncodingException | ClientProtocolException e) {
                // These exceptions are logged and saved in the exception field. An IOException is
                // only printed, and both fall through to return null.
                e.printStackTrace();
                Log.e("UPLOAD", e.getMessage());
                this.exception = e;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including the return inside the try.
                httpClient.getConnectionManager().shutdown();
            }
            return null;
        }

        /**
         * The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {

            progressDialog = new ProgressDialog(Client_Chat.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Treats null, empty or "null" (in any case) as a failed upload. Otherwise the reply
         * becomes sAttachment, and callSend posts it together with whatever text is in the message
         * box at that moment.
         */
        @Override
        protected void onPostExecute(String result)
        {
            progressDialog.dismiss();
            sFilePath=result;

            if(sFilePath!=null&&!sFilePath.equals("")&&!sFilePath.toLowerCase().equals("null"))
            {
                isSending=true;
                // The typed text is captured before the box is cleared, so it goes out as the
                // caption of the attachment.
                strMsg=edMsg.getText().toString();
                hideKeyboard(Client_Chat.this);
                edMsg.setText("");
                sAttachment=sFilePath;
                callSend();
            }
            else
                {
                ToastMsg.mToastMsg(getApplicationContext(),"!Oops something went wrong please try again",1);
            }

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Drives the horizontal bar. ProgressDialog uses a maximum of 100 unless another is
            // set.
            progressDialog.setProgress(progress[0]);
        }


    }








    /**
     * Cancels any send still running and starts a new one. Callers must set strMsg and, for
     * attachments, sAttachment first.
     */
    public void callSend()
    {
        if(!sendAsyncTask.isCancelled())
            sendAsyncTask.cancel(true);
        sendAsyncTask =new SendAsyncTask();
        sendAsyncTask.execute();
    }


    /**
     * Posts the user id, the client id held in TempData.selectedMap, strMsg and sAttachment to the
     * service, then appends the stored rows from the reply to the list on screen.
     */
    private class SendAsyncTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;
        String Result="";
        /**
         * Written on the background thread and read in onPostExecute. AsyncTask makes writes in
         * doInBackground visible to onPostExecute.
         */
        boolean isAdd=false;
        /**
         * Rows parsed from the reply, kept separate until onPostExecute, so that ChatList_array is
         * only changed on the main thread.
         */
        ArrayList<HashMap<String, String>> Added_array=new ArrayList<>();

        @Override
        protected void onPreExecute() {
            proggressDialog=new ProgressDialog(Client_Chat.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {


            // Parameters are name and value pairs built by OB.SetData. The service receives them
            // as the list's toString text.
            List data=new ArrayList<OB>();

            data.add(OB.SetData("UID",MySession.getLogin(getApplicationContext(),"Uid")));

            data.add(OB.SetData("ClientId", TempData.selectedMap.get("ClientId")));

            data.add(OB.SetData("ChatMessage",strMsg));

            data.add(OB.SetData("Attachment",sAttachment));

            // Blocking call on the background thread. Its first argument is the application
            // context, so it does not hold the activity.
            Result = GetDataFromSVC.GetData(getApplicationContext(),"ED",data.toString(),"storeA_AddClientChatSyncMessage");

            Log.e("Chat Add Result", " " + Result);

            try
            {
                // A reply that is not a JSON object throws here. That is caught below, and the
                // send then counts as failed.
                JSONObject jsonObject1=new JSONObject(Result);

                // Rows under "ECOUNT" are appended at the end of the list on the main thread. isAdd turns true only
                // when at least one row is parsed, and that alone decides success.
                if(jsonObject1.has("ECOUNT"))
                {
                    JSONArray jsonArray=jsonObject1.getJSONArray("ECOUNT");
                    for(int i=0;i<jsonArray.length();i++)
                    {
                        JSONObject jsonObject=jsonArray.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(Key_RID,jsonObject.getString(Key_RID));
                        map.put(Key_ChId,jsonObject.getString(Key_ChId));
                        map.put(Key_SID,jsonObject.getString(Key_SID));
                        map.put(Key_IsActive,jsonObject.getString(Key_IsActive));
                        map.put(Key_ChatMessage,jsonObject.getString(Key_ChatMessage));
                        map.put(Key_Attachment,jsonObject.getString(Key_Attachment));
                        map.put(Key_PostDate,jsonObject.getString(Key_PostDate));
                        // LastTime is optional and becomes "" when absent. Any other missing key
                        // throws and ends the loop, but rows parsed before it are kept.
                        try
                        {
                            map.put(Key_LastTime,jsonObject.getString(Key_LastTime));
                        }catch (JSONException e)
                        {
                            map.put(Key_LastTime,"");
                        }

                        map.put(Key_UserName,jsonObject.getString(Key_UserName));
                        map.put(Key_IsRead,jsonObject.getString(Key_IsRead));
                        Added_array.add(map);
                        isAdd=true;
                    }
                }
            }
            catch (JSONException e)
            {
                Log.e("Error",e.toString());
            }

            return null;
        }

        /**
         * Runs on the main thread. On success the new rows go to the end of the list, and the list
         * scrolls to the last row.
         */
        @Override
        protected void onPostExecute(Void result)
        {
            proggressDialog.dismiss();

            if(isAdd)
            {
                // Relies on clients_chat_list_adapter, which only a finished GetDataAsyncTask
                // creates.
                ChatList_array.addAll(Added_array);
                clients_chat_list_adapter.notifyDataSetChanged();
                // The Handler is bound to the main thread's looper, since onPostExecute runs
                // there. The scroll therefore runs on the UI thread half a second later.
                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        listView.setSelection(ChatList_array.size()-1);
                    }
                },500);

                ToastMsg.mToastMsg(getApplicationContext(),"Message sent Successfully",1);
                edMsg.setText("");
                // Clearing the attachment here keeps it from being sent again with the next text
                // message.
                sAttachment="";
            }
            else
            {
                // On failure the text box and sAttachment are left as they were, so the user can
                // try again.
                ToastMsg.mToastMsg(getApplicationContext(),"!Oops something went wrong please try again.",1);
            }


        }
    }




    /**
     * Cancels any load still running and starts a new one. A cancelled task skips onPostExecute,
     * so its rows are never merged into the list.
     */
    public void callGetData()
    {
        if(!getDataAsyncTask.isCancelled())
            getDataAsyncTask.cancel(true);
        getDataAsyncTask =new GetDataAsyncTask();
        getDataAsyncTask.execute();
    }


    /**
     * Fetches every stored message for the selected client, puts the fetched rows in front of the
     * ones already held, and rebuilds the adapter and the list position.
     */
    private class GetDataAsyncTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;
        String Result="";
        /**
         * Number of rows held before this load, used to keep the scroll position on the first of
         * them.
         */
        int ArraySize=0;
        /**
         * Rows parsed on the background thread. They are merged on the main thread in
         * onPostExecute.
         */
        ArrayList<HashMap<String, String>> tmpHashMapArrayList1= new ArrayList<HashMap<String, String>>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog field stays null when isShow is false. onPostExecute checks the same flag
            // before dismissing it.
            if(isShow)
            {
                proggressDialog=new ProgressDialog(Client_Chat.this);
                proggressDialog.setMessage("Please Wait...");
                proggressDialog.setCanceledOnTouchOutside(false);
                proggressDialog.show();
            }

            isLoad=true;
            page++;
        }

        @Override
        protected Void doInBackground(Void... params) {

            isEmpty=true;
            // Fresh rows are collected here. The rows held before this load are read on the main
            // thread in onPostExecute and appended behind them, so the list becomes the newly
            // fetched rows first, then everything already shown.

            List data=new ArrayList<OB>();
            data.add(OB.SetData("ClientId", TempData.selectedMap.get("ClientId")));
            // Blocking call on the background thread with only the client id as a parameter.
            Result = GetDataFromSVC.GetData(getApplicationContext(),"ED",data.toString(),"storeA_GetClientChatSyncMessage");
            Log.e("Client Chat Result", " " + Result);
            try
            {
                JSONObject jsonObject1=new JSONObject(Result);

                if(jsonObject1.has("ECOUNT"))
                {
                    JSONArray jsonArray=jsonObject1.getJSONArray("ECOUNT");
                    for(int i=0;i<jsonArray.length();i++)
                    {
                        JSONObject jsonObject=jsonArray.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(Key_RID,jsonObject.getString(Key_RID));
                        map.put(Key_ChId,jsonObject.getString(Key_ChId));
                        map.put(Key_SID,jsonObject.getString(Key_SID));
                        map.put(Key_IsActive,jsonObject.getString(Key_IsActive));
                        map.put(Key_ChatMessage,jsonObject.getString(Key_ChatMessage));
                        map.put(Key_Attachment,jsonObject.getString(Key_Attachment));
                        map.put(Key_PostDate,jsonObject.getString(Key_PostDate));
                        try
                        {
                            // A missing LastTime becomes "". Any other missing key throws, ends
                            // the loop and keeps the rows parsed so far.
                            map.put(Key_LastTime,jsonObject.getString(Key_LastTime));
                        }catch (JSONException e)
                        {
                            map.put(Key_LastTime,"");
                        }
                        map.put(Key_UserName,jsonObject.getString(Key_UserName));
                        map.put(Key_IsRead,jsonObject.getString(Key_IsRead));
                        tmpHashMapArrayList1.add(map);
                        isEmpty=false;
                    }
                }

            }catch (JSONException e)
            {
                Log.e("Error",e.toString());
            }



            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // The try also absorbs a null dialog if isShow was false when the task started and
            // true by the time it finishes.
            try
            {
                if(isShow)
                    proggressDialog.dismiss();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Snapshot of the rows held before this load, taken on the main thread.
            ArrayList<HashMap<String, String>> tmpHashMapArrayList= new ArrayList<HashMap<String, String>>();

            // ArraySize is the old count, measured before the list is rebuilt.
            ArraySize=ChatList_array.size();
            for(int i=0;i<ChatList_array.size();i++)
            {
                tmpHashMapArrayList.add(ChatList_array.get(i));
            }

            // The field is replaced with a new list here, on the main thread. The adapter on
            // screen keeps the old list until a new adapter is built below.
            ChatList_array=new ArrayList<HashMap<String, String>>();
            for (int i=0;i<tmpHashMapArrayList1.size();i++)
            {
                ChatList_array.add(tmpHashMapArrayList1.get(i));
            }


            for (int i=0;i<tmpHashMapArrayList.size();i++)
            {
                ChatList_array.add(tmpHashMapArrayList.get(i));
            }

            // A new adapter over the new list object is needed, because the field now points to a
            // different list than the old adapter held.
            clients_chat_list_adapter=new Clients_Chat_List_Adapter(Client_Chat.this,ChatList_array,MySession.getLogin(getApplicationContext(),"Uid"),MySession.getLogin(getApplicationContext(),"RoleName"));
            clients_chat_list_adapter.notifyDataSetChanged();
            listView.setAdapter(clients_chat_list_adapter);

            // On the first load the list jumps to the last row. Otherwise it moves to the first
            // row that was already shown. With 10 old rows and 5 fetched, the total is 15, and
            // setSelection(15 - 10) selects index 5, the first old row.
            if(ArraySize==0)
            {
                listView.setSelection(ChatList_array.size()-1);
            }
            else
                {
                listView.setSelection(ChatList_array.size() -ArraySize);
            }

            // isLoad turns false one second after the list is shown.
            Handler handler1=new Handler();
            handler1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isLoad=false;
                }
            },1000);
        }
    }



    /**
     * Records the index and chat id of the row to delete, then starts the delete. An index outside
     * ChatList_array throws here, before any request is made.
     */
    public void callDelete(int sPoss)
    {
        poss=sPoss;
        ChId=ChatList_array.get(poss).get(Key_ChId);

        if(!deleteAsyncTask.isCancelled())
            deleteAsyncTask.cancel(true);
        deleteAsyncTask =new DeleteAsyncTask();
        deleteAsyncTask.execute();
    }

    /**
     * Asks the service to delete the message ChId. Only a reply whose text contains "success", in
     * any case, removes the row locally.
     */
    private class DeleteAsyncTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;
        String Result="";

        @Override
        protected void onPreExecute() {
            proggressDialog=new ProgressDialog(Client_Chat.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // Only the chat id is sent. Its value was captured in callDelete before this task
            // started.
            List data=new ArrayList<OB>();
            data.add(OB.SetData("ChId", ChId));
            Result = GetDataFromSVC.GetData(getApplicationContext(),"ED",data.toString(),"storeA_DeleteClientChatMessage");
            Log.e("Chat Del Result", " " + Result);
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            proggressDialog.dismiss();
            // Any other reply leaves the list unchanged and shows no message.
            if(Result.toLowerCase().contains("success"))
            {
                // Removes the row at poss, the index recorded by callDelete.
                ChatList_array.remove(poss);
                clients_chat_list_adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Leaves the screen only when MenuData.isBack returns true. Otherwise the back press is
     * consumed.
     */
    @Override
    public void onBackPressed() {
        if(MenuData.isBack())
            super.onBackPressed();
    }

    /**
     * Cancels all four tasks so that none is left running for a destroyed activity. Each was
     * created in onCreate, so none is null here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(!uploadAsyncTask.isCancelled())
            uploadAsyncTask.cancel(true);
        if(!getDataAsyncTask.isCancelled())
            getDataAsyncTask.cancel(true);
        if(!sendAsyncTask.isCancelled())
            sendAsyncTask.cancel(true);
        if(!deleteAsyncTask.isCancelled())
            deleteAsyncTask.cancel(true);
    }

    /**
     * The message receiver is active only while the screen is in the foreground. Refreshes
     * broadcast at other times are missed.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // Listens for the "com.discussboard.msg" action, which triggers a full reload.
        registerReceiver(broadcastReceiver, new IntentFilter("com.discussboard.msg"));
    }

    /**
     * Every onResume registers and every onPause unregisters, so the two calls stay paired.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(broadcastReceiver);
    }

    public void callDownload(int pos) {
        callDownloadConfirm(pos);
    }


    /**
     * Path of the file expected on disk for the current request. The scan callbacks compare
     * against it, so only the most recent request opens a file.
     */
    String strDownloadedFile = "";

    /**
     * Builds the download URL and the local path for a row's attachment. A file already on disk is
     * scanned and opened at once. Otherwise the user is asked to confirm, and the file is queued
     * with DownloadManager, whose completion broadcast then calls callOpen.
     */
    public void callDownloadConfirm(int poss) {
        selectedPoss = poss;
        // Attachment is a server-relative path appended to a fixed host. For "/Uploads/My
        // File.pdf", sName becomes "/My_File.pdf" and keeps its leading slash. sDownloadTitle keeps "/My
        // File.pdf" for the notification title, and the URL ends in "My%20File.pdf".
        strAttach1 = URLString.server("https://www.lawfirm.example")+ChatList_array.get(poss).get(Key_Attachment);
        // substring from lastIndexOf("/") keeps the slash, so sName can be appended straight after
        // the folder path.
        sName=strAttach1.substring(strAttach1.lastIndexOf("/"), strAttach1.length());
        sDownloadTitle=sName;
        sName=sName.replaceAll(" ","_");
        strAttach1=strAttach1.replaceAll(" ","%20");
        // From KitKat on, the file goes to the public Documents folder. Older versions use the
        // folder in URLString.strDownload2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            sPathh=Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOCUMENTS.toString() + sName;
        } else {
            sPathh=URLString.strDownload2+sName;
        }

        Log.e("sPathh", "sPathh " + sPathh);

        // The existence check decides between opening the file and downloading it.
        File myFile = new File(sPathh);
        strDownloadedFile=sPathh;
        if (myFile.exists())
        {
            // Replaces the process's VM policy with one that has no checks enabled, before the
            // file is handed to another app.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            android.os.StrictMode.setVmPolicy(builder.build());

            // Tell the media scanner about the new file so that it is
            // immediately available to the user.
            MediaScannerConnection.scanFile(Client_Chat.this,  new String[] { sPathh }, null, new MediaScannerConnection.OnScanCompletedListener() {

                        // Called when the scan ends. The path must still match strDownloadedFile,
                        // so a later request that changed the field stops this one from opening a
                        // file.
                        @Override
                        public void onScanCompleted(final String path, final Uri uri) {
                            Log.e("ExternalStorage", "Scanned " + path + ":");
                            Log.e("strDownloadedFile", "--" + strDownloadedFile);
                            Log.e("ExternalStorage", "-> uri=" + uri);

                            if (path.equals(strDownloadedFile))
                            {
                                String fileName2 = strDownloadedFile;
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                // The first matching test wins, and each test matches anywhere in
                                // the path. So "notes.doc.txt" opens as a Word file, ".docx" falls
                                // under ".doc", ".mp3" gets "audio/x-wav" and ".png" gets
                                // "image/jpeg".
                                if (fileName2.toString().contains(".doc") || fileName2.toString().contains(".docx")) {
                                    // Word document
                                    intent.setDataAndType(uri, "application/msword");
                                } else if (fileName2.toString().contains(".pdf")) {
                                    // PDF file
                                    intent.setDataAndType(uri, "application/pdf");
                                } else if (fileName2.toString().contains(".ppt") || fileName2.toString().contains(".pptx")) {
                                    // Powerpoint file
                                    intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
                                } else if (fileName2.toString().contains(".xls") || fileName2.toString().contains(".xlsx")) {
                                    // Excel file
                                    intent.setDataAndType(uri, "application/vnd.ms-excel");
                                } else if (fileName2.toString().contains(".zip") || fileName2.toString().contains(".rar")) {
                                    // Archive file
                                    intent.setDataAndType(uri, fileName2.toString().contains(".zip") ? "application/zip" : "application/x-rar-compressed");
                                } else if (fileName2.toString().contains(".rtf")) {
                                    // RTF file
                                    intent.setDataAndType(uri, "application/rtf");
                                } else if (fileName2.toString().contains(".wav") || fileName2.toString().contains(".mp3")) {
                                    // WAV audio file
                                    intent.setDataAndType(uri, "audio/x-wav");
                                } else if (fileName2.toString().contains(".gif")) {
                                    // GIF file
                                    intent.setDataAndType(uri, "image/gif");
                                } else if (fileName2.toString().contains(".jpg") || fileName2.toString().contains(".jpeg") || fileName2.toString().contains(".png")) {
                                    // JPG/PNG image
                                    intent.setDataAndType(uri, "image/jpeg");
                                } else if (fileName2.toString().contains(".txt")) {
                                    // Text file
                                    intent.setDataAndType(uri, "text/plain");
                                } else if (fileName2.toString().contains(".3gp") || fileName2.toString().contains(".mpg")
                                        || fileName2.toString().contains(".mpeg") || fileName2.toString().contains(".mpe")
                                        || fileName2.toString().contains(".mp4") || fileName2.toString().contains(".avi")) {
                                    // Video files
                                    intent.setDataAndType(uri, "video/*");
                                } else {
                                    // Unknown extension: Android offers every installed app that can open it
                                    intent.setDataAndType(uri, "*/*");
                                }

                                try {
                                    // setFlags replaces all flags on the intent with the read and
                                    // write grants for the scanned uri.
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                // startActivity is called even if no app handles the chosen type.
                                Client_Chat.this.startActivity(intent);


                            }


                        }
                    });

        }
        else
        {
            // Shown only when the file is not on disk yet. "No" just closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure  do you want to download?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    Log.e("sName", "My:" + sName);
                    Log.e("Download", "My:=== " + strAttach1);
                    // The request downloads the %20-encoded URL.
                    DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    Uri Download_Uri = Uri.parse(strAttach1);
                    // sDownloadTitle, with its spaces intact, is the notification title. The request itself
                    // uses the %20-encoded URL.
                    DownloadManager.Request request = new DownloadManager.Request(Download_Uri).setTitle(sDownloadTitle);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);


                    // Uses the same folder choice as the path check above, so the finished file
                    // lands where callOpen and the next existence check look.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOCUMENTS, sName);
                    } else {
                        // Before KitKat the folder is created first if needed, and the path is
                        // then passed as the public directory.
                        File folder = new File(URLString.strDownload2);
                        if (!folder.exists())
                            folder.mkdirs();
                        request.setDestinationInExternalPublicDir(URLString.strDownload2, sName);
                    }
                    // Only queues the download. Opening happens later, when the download-complete
                    // receiver calls callOpen.
                    downloadManager.enqueue(request);

                    // The toast shows the computed local path, not a path reported by
                    // DownloadManager.
                    ToastMsg.mToastMsg(getApplicationContext(), "File Store To: " + sPathh, 2);

                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            AlertDialog alert11 = builder.create();
            alert11.show();
        }
    }

    /**
     * Row whose attachment was last requested. The download receiver opens this row's file.
     */
    int selectedPoss = 0;
    String sName = "",strAttach1 = "";
    String sPathh = "";
    String sDownloadTitle = "";

    /**
     * Matches the system broadcast sent when any DownloadManager download finishes.
     */
    IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

    /**
     * Opens the file of the last selected row whenever a download finishes.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The download id is read but not compared, so every completed download while
            // registered leads to callOpen for selectedPoss.
            intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            callOpen(selectedPoss);
        }
    };

    /**
     * Opens a downloaded attachment once its file exists at the expected path. Unlike
     * callDownloadConfirm, it sets no StrictMode policy and no URI permission flags.
     */
    public void callOpen(int poss) {
        selectedPoss = poss;
        // Builds the same file name as callDownloadConfirm: the last path segment with its leading
        // slash, spaces turned to underscores. It looks for it where callDownloadConfirm had it
        // downloaded, and nothing happens if no file is there.
        String sAttachmentUrl = "https://www.lawfirm.example"+ChatList_array.get(selectedPoss).get(Key_Attachment);

        // Only the text from the last slash onward is kept, so the fixed host prefix does not
        // change the file name.
        String sFileName = sAttachmentUrl.substring(sAttachmentUrl.lastIndexOf("/"), sAttachmentUrl.length());
        sFileName = sFileName.replaceAll(" ", "_");

        // Same folder choice as in callDownloadConfirm, so the path matches the download
        // destination.
        String sFullPath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + Environment.DIRECTORY_DOCUMENTS.toString() + sFileName : URLString.strDownload2 + sFileName;
        strDownloadedFile = sFullPath;
        File myFile1 = new File(strDownloadedFile);
        // A missing file is simply skipped, with no message to the user.
        if (myFile1.exists()) {

            // Tell the media scanner about the new file so that it is
            // immediately available to the user.
            MediaScannerConnection.scanFile(Client_Chat.this,  new String[] { sFullPath }, null, new MediaScannerConnection.OnScanCompletedListener() {

                        // Runs when the scan ends and opens the file only if the path still
                        // matches strDownloadedFile. A later callOpen or callDownloadConfirm
                        // changes the field and suppresses this one.
                        @Override
                        public void onScanCompleted(final String path, final Uri uri) {
                            Log.e("ExternalStorage", "Scanned " + path + ":");
                            Log.e("strDownloadedFile", "--" + strDownloadedFile);
                            Log.e("ExternalStorage", "-> uri=" + uri);

                            if (path.equals(strDownloadedFile))
                            {
                                String fileName2 = strDownloadedFile;
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                if (fileName2.toString().contains(".doc") || fileName2.toString().contains(".docx")) {
                                    // Word document
                                    intent.setDataAndType(uri, "application/msword");
                                } else if (fileName2.toString().contains(".pdf")) {
                                    // PDF file
                                    intent.setDataAndType(uri, "application/pdf");
                                } else if (fileName2.toString().contains(".ppt") || fileName2.toString().contains(".pptx")) {
                                    // Powerpoint file
                                    intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
                                } else if (fileName2.toString().contains(".xls") || fileName2.toString().contains(".xlsx")) {
                                    // Excel file
                                    intent.setDataAndType(uri, "application/vnd.ms-excel");
                                } else if (fileName2.toString().contains(".zip") || fileName2.toString().contains(".rar")) {
                                    // Archive file
                                    intent.setDataAndType(uri, fileName2.toString().contains(".zip") ? "application/zip" : "application/x-rar-compressed");
                                } else if (fileName2.toString().contains(".rtf")) {
                                    // RTF file
                                    intent.setDataAndType(uri, "application/rtf");
                                } else if (fileName2.toString().contains(".wav") || fileName2.toString().contains(".mp3")) {
                                    // WAV audio file
                                    intent.setDataAndType(uri, "audio/x-wav");
                                } else if (fileName2.toString().contains(".gif")) {
                                    // GIF file
                                    intent.setDataAndType(uri, "image/gif");
                                } else if (fileName2.toString().contains(".jpg") || fileName2.toString().contains(".jpeg") || fileName2.toString().contains(".png")) {
                                    // JPG/PNG image
                                    intent.setDataAndType(uri, "image/jpeg");
                                } else if (fileName2.toString().contains(".txt")) {
                                    // Text file
                                    intent.setDataAndType(uri, "text/plain");
                                } else if (fileName2.toString().contains(".3gp") || fileName2.toString().contains(".mpg")
                                        || fileName2.toString().contains(".mpeg") || fileName2.toString().contains(".mpe")
                                        || fileName2.toString().contains(".mp4") || fileName2.toString().contains(".avi")) {
                                    // Video files
                                    intent.setDataAndType(uri, "video/*");
                                } else {
                                    // Unknown extension: Android offers every installed app that can open it
                                    intent.setDataAndType(uri, "*/*");
                                }

                                // Starts the viewer with no flags set on the intent.
                                Client_Chat.this.startActivity(intent);


                            }

                        }
                    });
        }

    }


}
