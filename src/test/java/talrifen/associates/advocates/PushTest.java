package talrifen.associates.advocates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.utils.MySession;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import talrifen.associates.FCM.MyFirebaseMessagingService2;

public class PushTest extends ScreenTestBase {

    private MyFirebaseMessagingService2 service;

    @Before
    public void createService() {
        // Sets up the default FirebaseApp before the service is created, so that
        // FirebaseApp.getInstance() in the token test has an app to return.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        service = Robolectric.setupService(MyFirebaseMessagingService2.class);
    }

    /**
     * Builds a data-only message; a null receiverId leaves the receiverid key out entirely, so the
     * service sees no receiver at all rather than an empty one.
     */
    private void deliver(String type, String title, String message, String receiverId) {
        RemoteMessage.Builder b = new RemoteMessage.Builder("office@push")
                .addData("type", type).addData("title", title).addData("message", message);
        if (receiverId != null) {
            b.addData("receiverid", receiverId);
        }
        service.onMessageReceived(b.build());
    }

    /**
     * Each test reads entry 0 right after a delivery and expects it to be the message just
     * delivered, as the final test's text check shows.
     */
    private List<Notification> posted() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    /**
     * Counts every broadcast with this action sent so far in the test, not just those from the
     * latest delivery.
     */
    private int chatBroadcasts() {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            n += "com.discussboard.msg".equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void newTokenSubscribesAndIsSentAtTheNextLogin() {
        service.onNewToken("token-42");
        // The new token must lead to a queued subscription to the All topic, which shows up in
        // Firebase's own preferences file.
        waitUntil(() -> FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                .getString("topic_operation_queue", "").contains("All"));

        // A fresh MainActivity shows the login dialog, which the test fills in as a user would.
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.edUserName)).setText("admin");
        ((EditText) login.findViewById(R.id.edPassword)).setText("admin123");
        login.findViewById(R.id.btn_Login_Ok).performClick();
        waitUntil(() -> !server.rows("Devices").isEmpty());
        // The token given to onNewToken before anyone logged in reaches the server's Devices table
        // only once the login goes through.
        assertEquals("token-42", server.rows("Devices").get(0).get("Registration"));
    }

    @Test
    public void messageOpensTheScreenOfItsType() throws Exception {
        loggedInAs("admin");
        // With no chat screen marked active, chat-type messages are notified instead of refreshing
        // an open conversation, as the test below shows.
        Internal_Chat.isActive = false;
        // Each pair is a message type and the activity its notification must open; for example,
        // types 2, 5 and 6 all land on Calender_All.
        String[][] routes = {{"2", "Calender_All"}, {"5", "Calender_All"}, {"6", "Calender_All"},
                {"3", "Internal_Chat"}, {"4", "ClientList_Chat"}, {"7", "TaskList"}, {"8", "FollowUp"},
                {"0", "chat"}, {"9", "Calender_All_Details_Home"}};
        for (String[] route : routes) {
            deliver(route[0], "Title " + route[0], "Text " + route[0], "2");
            Notification n = posted().get(0);
            assertEquals("SAA_03", n.getChannelId());
            assertEquals("Title " + route[0], n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Text " + route[0], n.extras.getString(Notification.EXTRA_TEXT));
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            // The short class name of an activity in the app's package begins with a dot, so
            // removing dots leaves the bare class name to compare.
            assertEquals(route[1], tap.getComponent().getShortClassName().replace(".", ""));
        }
        // Across all nine deliveries, exactly three send the chat refresh broadcast.
        assertEquals(3, chatBroadcasts());
        // The service copies the receiverid "2" into the selected user, so a tap opens the right
        // conversation.
        assertEquals("2", TempData.selectedMap.get("UID"));
    }

    @Test
    public void mutedCategoryOrNoLoginPostsNothing() throws Exception {
        deliver("7", "Task", "No user logged in", null);
        assertTrue(posted().isEmpty());

        loggedInAs("admin");
        // Mutes only the Task category; a follow-up (type 8) is still posted next, so muting is
        // per category.
        MySession.setIsMuteNotification(app, "1", "Task");
        deliver("7", "Task", "Muted", null);
        assertTrue(posted().isEmpty());
        deliver("8", "Follow up", "Not muted", null);
        assertEquals(1, posted().size());
    }

    @Test
    @Config(qualifiers = "w360dp-h1400dp")
    public void chatMessageOfTheOpenConversationRefreshesItWithoutNotification() throws Exception {
        loggedInAs("admin");
        // Marks user 2 as the open conversation, which matches the receiverid "2" delivered below.
        TempData.selectedMap = new HashMap<>(Map.of("UID", "2", "UserName", "clerk", "Name", "Office Clerk"));
        Internal_Chat conversation = Robolectric.buildActivity(Internal_Chat.class).setup().get();
        ListView list = ChatTest.shown(conversation);
        int before = list.getAdapter().getCount();
        // Adds a copy of the first chat row under a new id and text, so reloading the conversation
        // yields one more message.
        Map<String, String> sent = new LinkedHashMap<>(server.rows("InternalChats").get(0));
        sent.put("ChId", "9");
        sent.put("Message", "Hearing moved to Monday");
        server.rows("InternalChats").add(sent);

        deliver("3", "clerk", "Hearing moved to Monday", "2");
        // A message for the conversation on screen posts no notification and instead makes the
        // list grow by exactly one.
        assertTrue(posted().isEmpty());
        waitUntil(() -> list.getAdapter().getCount() == before + 1);
    }

    @Test
    public void messageWithoutPictureAfterOneWithPictureShowsNoPicture() throws Exception {
        loggedInAs("admin");
        service.onMessageReceived(new RemoteMessage.Builder("office@push").addData("type", "7").addData("title", "Task")
                .addData("message", "Site photo").addData("image", server.url() + "/Uploads/office.png").build());
        assertNotNull(posted().get(0).extras.get(Notification.EXTRA_PICTURE));
        // The picture from the previous message must not carry over to a message that has none.
        deliver("7", "Task", "No photo", null);
        assertEquals("No photo", posted().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertNull(posted().get(0).extras.get(Notification.EXTRA_PICTURE));
    }
}
