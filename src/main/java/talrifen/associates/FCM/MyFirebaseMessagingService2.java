/*
 * Receives Firebase Cloud Messaging data messages and reads the title, message, image URL, type,
 * time and receiver id from the data map. It shows a system notification only when the session
 * holds a non-empty Uid. The type string chooses which activity the notification opens, and for
 * the chat types it also broadcasts BROADCAST_ACTION. Per-category mute settings stored in
 * MySession can then suppress the notification. onNewToken stores each refreshed token and
 * subscribes to the "All" topic. The bitmap, builder, manager and broadcast intent are instance
 * fields that each incoming message overwrites.
 */
package talrifen.associates.FCM;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.utils.MySession;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import talrifen.associates.advocates.Calender_All;
import talrifen.associates.advocates.Calender_All_Details_Home;
import talrifen.associates.advocates.ClientList_Chat;
import talrifen.associates.advocates.FollowUp;
import talrifen.associates.advocates.Internal_Chat;
import talrifen.associates.advocates.R;
import talrifen.associates.advocates.TaskList;
import talrifen.associates.advocates.TempData;
import talrifen.associates.advocates.chat;

public class MyFirebaseMessagingService2 extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    NotificationCompat.Builder notificationBuilder;
    NotificationManager notificationManager;
    /**
     * Holds the bitmap downloaded for the current message; it is reassigned on every message and
     * set to null when the message has no usable image URL.
     */
    Bitmap image;
    Intent intentChat;
    /**
     * The same id is used to create the channel and by both builders. On Android 8 and later, a
     * notification only appears if it names an existing channel.
     */
    String NOTIFICATION_CHANNEL_ID = "SAA_03";

    /**
     * These keys are looked up in the FCM data payload; a missing key yields null from the map.
     */
    public static final String Key_message = "message";
    public static final String Key_title = "title";
    public static final String Key_image = "image";
    public static final String Key_type = "type";
    public static final String Key_time = "time";
    public static final String Key_receiverid = "receiverid";
    /**
     * The action of intentChat, which is sent with no extras so that receivers only learn that a
     * chat message arrived.
     */
    public static final String BROADCAST_ACTION = "com.discussboard.msg";

    @Override
    public void onNewToken(@NonNull String newToken) {
        super.onNewToken(newToken);
        Log.e("NEW_TOKEN", newToken);
        Log.e(TAG, "Refreshed token: " + newToken);
        // The topic subscription is repeated on every token refresh so that it follows the current
        // token.
        FirebaseMessaging.getInstance().subscribeToTopic("All");

        // Stores the new token in the session, replacing any earlier one.
        MySession.setAccessToken(getApplicationContext(), newToken);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Log.e(TAG, "From: " + remoteMessage.getFrom());
            Log.e(TAG, "FCM Data: " + remoteMessage.getData());
        } catch (Exception e) {
            e.printStackTrace();
        }
        intentChat = new Intent(BROADCAST_ACTION);
        String message = "";
        String title = "";
        String image = "";
        String type = "";
        String time = "";
        String rID = "";
        try {
            // Each field is read in its own try block, so one failed read leaves the other
            // defaults in place.
            image = remoteMessage.getData().get(Key_image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (image == null)
            image = "";
        try {
            message = remoteMessage.getData().get(Key_message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (message == null)
            message = "";
        try {
            title = remoteMessage.getData().get(Key_title);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            type = remoteMessage.getData().get(Key_type);
            // Concatenating with "" turns a missing value into the text "null". For type, the next
            // check maps that back to "". time is not mapped back, so a missing time travels on as
            // "null".
            type = "" + type;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            time = remoteMessage.getData().get(Key_time);
            time = "" + time;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (type.toLowerCase().equals("null"))
            type = "";
        Log.e(TAG, "type: " + type);
        // The receiver id is read only when the type is exactly "3". The chat branch later runs
        // for any type containing "3" that lacks a "2", so a type "13" reaches it with an empty
        // rID.
        if (type != null && type.equals("3")) {
            try {
                rID = remoteMessage.getData().get(Key_receiverid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (title == null)
            title = "";
        // The image is downloaded synchronously on the thread handling the message. A failed
        // download leaves this.image null, so the text-only style is used.
        if (!image.equals("") && !image.equals("null"))
            this.image = getBitmapFromURL(image);
        else
            this.image = null;

        ArrayList<Map<String, String>> notificationRows;
        String timeTemp = System.currentTimeMillis() + "";
        notificationRows = new ArrayList<Map<String, String>>();
        Map<String, String> notificationRow = new HashMap<String, String>();
        notificationRow.put("NotificationTitle", title);
        notificationRow.put("Notification", message);
        notificationRow.put("Time", timeTemp);
        notificationRow.put("NotificationImage", image);
        notificationRow.put("IsRead", "0");
        notificationRows.add(notificationRow);

        // Nothing is shown unless a user id is stored under "Uid".
        if (!MySession.getLogin(getApplicationContext(), "Uid").equals("")) {
            sendNotificationNoti(title, message, this.image, image, type, rID, time);
        }
    }


    /**
     * The branches test contains in a fixed order: 2, 3, 4, 5, 6, 7, 8, then 0, and the first
     * match wins. For example, "32" opens Calender_All, and a type matching none of these, such as
     * "", opens Calender_All_Details_Home.
     */
    private void sendNotificationNoti(String title, String message, Bitmap image, String img, String stype, String rID, String time) {
        String mtitle = title;
        String mmessage = message;
        Intent intent;

        boolean blCallNotification = false;
        if (stype.contains("2")) {
            intent = new Intent(this, Calender_All.class);

            blCallNotification = true;
        } else if (stype.contains("3")) {
            intent = new Intent(this, Internal_Chat.class);
            HashMap<String, String> hm = new HashMap<String, String>();
            hm.put("UID", rID);
            hm.put("Counter", "");
            hm.put("UserName", "");
            hm.put("Name", "");
            hm.put("ImagePath", "");
            // The map is passed through TempData so Internal_Chat opens on this sender. The other
            // fields are left blank for that screen to fill in.
            TempData.selectedMap = hm;
            sendBroadcast(intentChat);
            // Skip the notification when the chat with this sender is already open
            try {
                // If Internal_Chat.RUID is null, the equals call throws, and the catch falls back
                // to showing the notification.
                if (Internal_Chat.isActive) {
                    if (!Internal_Chat.RUID.equals(rID)) {
                        blCallNotification = true;
                    }
                } else {
                    blCallNotification = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                blCallNotification = true;
            }

        } else if (stype.contains("4")) {
            intent = new Intent(this, ClientList_Chat.class);
            blCallNotification = true;
            sendBroadcast(intentChat);
        } else if (stype.contains("5")) {
            intent = new Intent(this, Calender_All.class);
            blCallNotification = true;
        } else if (stype.contains("6")) {
            intent = new Intent(this, Calender_All.class);
            blCallNotification = true;
        } else if (stype.contains("7")) {
            intent = new Intent(this, TaskList.class);
            blCallNotification = true;
        } else if (stype.contains("8")) {
            intent = new Intent(this, FollowUp.class);
            blCallNotification = true;
        } else if (stype.contains("0")) {
            intent = new Intent(this, chat.class);
            blCallNotification = true;
            sendBroadcast(intentChat);
        } else {
            intent = new Intent(this, Calender_All_Details_Home.class);
            blCallNotification = true;
        }

        // Respect the user's per-category mute settings
        if (
                (MySession.getIsMuteNotification(getApplicationContext(), "Blog") && stype.contains("2"))
                        || (MySession.getIsMuteNotification(getApplicationContext(), "InternalChat") && stype.contains("3"))
                        || (MySession.getIsMuteNotification(getApplicationContext(), "ClientChat") && stype.contains("4"))
                        || (MySession.getIsMuteNotification(getApplicationContext(), "Appointment") && stype.contains("5"))
                        || (MySession.getIsMuteNotification(getApplicationContext(), "Reminders") && stype.contains("6"))
                        || (MySession.getIsMuteNotification(getApplicationContext(), "Task") && stype.contains("7"))
                        || (MySession.getIsMuteNotification(getApplicationContext(), "Followup") && stype.contains("8"))
                        || (MySession.getIsMuteNotification(getApplicationContext(), "Log") && stype.contains("0"))

        ) {
            blCallNotification = false;
        }

        // The extras and the PendingIntent are built even when the notification ends up
        // suppressed.
        Bundle args = new Bundle();
        args.putString("Notification", message);
        args.putString("NotificationTitle", title);
        args.putString("NotificationImage", img);
        args.putString("time", time);
        intent.putExtras(args);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes a new notification's extras replace those
        // of an earlier pending intent for the same activity. FLAG_ONE_SHOT lets it fire once, and
        // FLAG_IMMUTABLE declares mutability, which Android 12 and later require.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (blCallNotification) {


            // An empty title, or one that arrived as the text "null", falls back to the app name.
            if (title.equals("") || title.toLowerCase().equals("null"))
                mtitle = getApplicationContext().getResources().getString(R.string.app_name);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // A fixed id of 0 means each new notification replaces the one shown before it.
            int notificationId = 0;
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel must exist before notify on Android 8 and later. Creating a channel
            // whose id already exists keeps the user's changed settings for it.
            createNotificationChannelForAndroidO();

            long[] pattern = {500, 500, 500, 500, 500};
            // Only with an image and below Android 8, line breaks are removed from the text. The
            // image builder uses mmessage, while the text builder uses the unaltered message.
            if (image != null)
                mmessage = (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) ? message.replaceAll("[\n\r]", "").replaceAll("\r", "") : mmessage;
            if (image == null) {
                // Only the last setStyle takes effect, so the expanded view shows the message
                // text.
                notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_home_logo)
                        .setContentTitle(mtitle)
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(mtitle))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri).setLights(Color.BLUE, 1, 1).setVibrate(pattern)
                        .setContentIntent(pendingIntent);
            } else {

                // The downloaded bitmap is shown in the expanded view, and mmessage is the
                // collapsed text.
                notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_home_logo)
                        .setContentTitle(mtitle)
                        .setContentText(mmessage)
                        .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri).setLights(Color.BLUE, 1, 1).setVibrate(pattern)
                        .setContentIntent(pendingIntent);
            }

            notificationManager.notify(notificationId, notificationBuilder.build());

        }
    }

    /**
     * This does nothing below Android 8 or when notificationManager is null. sendNotificationNoti
     * assigns the manager just before calling it.
     */
    private void createNotificationChannelForAndroidO() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            if (notificationManager != null) {
                CharSequence name = "SAA Notification.";
                String description = "SAA Notification.";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
                mChannel.setDescription(description);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                // Lights, vibration and importance are fixed when the channel is first created.
                // Changing these values later does not alter an existing channel with the same id.
                mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                mChannel.enableVibration(true);
                mChannel.setShowBadge(true);
                notificationManager.createNotificationChannel(mChannel);
            }
        }
    }


    /**
     * Permits everything in the calling thread's StrictMode policy, so the blocking network read
     * that follows is not flagged. It returns null for an IOException, which also covers a
     * malformed URL. BitmapFactory returns null when the data cannot be decoded.
     */
    public static Bitmap getBitmapFromURL(String strURL) {
        try {
            if (android.os.Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        URL url;
        try {
            url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            InputStream input = null;
            try {
                connection.setDoInput(true);
                connection.connect();
                input = connection.getInputStream();
                return BitmapFactory.decodeStream(input);
            } finally {
                // The finally block runs even after the return inside the try. It disconnects and
                // then closes the stream, and a close failure is caught by the outer handler,
                // which returns null.
                connection.disconnect();
                if (input != null)
                    input.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

}
