/*
 * Exercises the internal chat: the user list a login opens, message search from it, a conversation
 * with one user, and attachment downloads, with the client chat's attachment row checked too. The
 * static helpers shown, text, today, last and pick are shared with the client chat tests. shown
 * waits until every adapter row is a laid-out child, which the tall screen qualifier makes
 * possible, so child indexes equal row positions. openUsers stores the list activity in users, and
 * openConversationWithClerk reads the started intent through it; conversation screens are built
 * from that intent so they get its extras.
 */
package talrifen.associates.advocates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.utils.MySession;

import officeserver.OfficeServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The internal chat: the chat users after login, message search, a conversation, and opening attachments. */
@Config(qualifiers = "w360dp-h1400dp")
public class ChatTest extends ScreenTestBase {

    /**
     * Set by openUsers; the started-activity reads on the list go through it, so openUsers runs
     * first in each test that uses it.
     */
    private UserList_Chat users;

    /** The screen a login opens, once its rows show; the badge clearing it starts is awaited first. */
    private ListView openUsers() throws Exception {
        loggedInAs("admin");
        ActivityController<UserList_Chat> c = Robolectric.buildActivity(UserList_Chat.class,
                new Intent(app, UserList_Chat.class)).create();
        waitUntil(() -> MySession.getCount(app, "InternalChatCount").equals("0"));
        // postCreate(null) and visible() finish the lifecycle that setup() would run in one call,
        // split so the wait above fits between create and start.
        users = c.start().postCreate(null).resume().visible().get();
        return shown(users);
    }

    /** The screen's list once the rows of its adapter are laid out. */
    static ListView shown(Activity a) {
        ListView lv = a.findViewById(R.id.listView);
        // The child count equals the adapter count only when all rows fit on screen; the
        // w360dp-h1400dp config sizes the screen for that, and a longer list would not satisfy
        // this condition.
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0
                && lv.getChildCount() == lv.getAdapter().getCount());
        return lv;
    }

    static String text(ListView lv, int row, int id) {
        // Indexes laid-out children, which match adapter positions only because shown waited for
        // every row with no scrolling.
        return ((TextView) lv.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Today as the chat rows show a date. */
    static String today() {
        // Formatted in the default time zone; a run that crosses midnight can see a different day
        // from a row's stamp.
        return new SimpleDateFormat("dd-MM-yyyy").format(new Date());
    }

    static Map<String, String> last(List<Map<String, String>> rows) {
        // Throws on an empty list; it is used on server tables after a row was added.
        return rows.get(rows.size() - 1);
    }

    /** Hands back, as the phone's file chooser does, a file picked for the screen's attach icon. */
    static void pick(Activity a, String name, String content) throws Exception {
        a.findViewById(R.id.imgAttach).performClick();
        // Consumes the pending for-result start, so the attach click must be the latest one; the
        // chooser wraps the real GET_CONTENT intent in EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The file goes in the app's own files directory so the screen can read the file: URI
        // handed back.
        File f = new File(a.getFilesDir(), name);
        Files.write(f.toPath(), content.getBytes());
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    private Internal_Chat openConversationWithClerk() throws Exception {
        ListView lv = openUsers();
        // Row 0 is the only user, as the badge test's count of one shows.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent next = shadowOf(users).getNextStartedActivity();
        assertEquals(Internal_Chat.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(Internal_Chat.class, next).setup().get();
    }

    @Test
    public void chatUsersShowUnreadCounterAndOpeningClearsTheBadge() throws Exception {
        // Seeds a non-zero badge so its reset to 0 can be seen.
        MySession.setCount(app, "5", "InternalChatCount");
        ListView lv = openUsers();
        // Only the row of user 1, the logged-in admin here as the sent SID below shows, is
        // checked.
        for (Map<String, String> row : server.rows("NotificationCounts")) {
            if (row.get("UID").equals("1")) {
                assertEquals("0", row.get("InternalChatCount"));
            }
        }
        assertEquals(1, lv.getChildCount());
        assertEquals("Office Clerk", text(lv, 0, R.id.txtName));
        // The per-user unread count comes from the server data, apart from the seeded badge of 5.
        assertEquals("2", text(lv, 0, R.id.txtCount));
        assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.txtCount).getVisibility());
    }

    @Test
    public void searchListsHitsAndAHitOpensItsConversation() throws Exception {
        ListView lv = openUsers();
        EditText search = users.findViewById(R.id.edSearch);
        // Pressing go with an empty box sets a field error on it.
        users.findViewById(R.id.laySearchGo).performClick();
        assertEquals("Please enter your search text", search.getError().toString());

        search.setText("no such words");
        users.findViewById(R.id.laySearchGo).performClick();
        waitUntil(() -> "No Data Found.".equals(ShadowToast.getTextOfLatestToast()));

        search.setText("sharma");
        users.findViewById(R.id.laySearchGo).performClick();
        // A hit list puts a Search_Message_List_Adapter on the list; the type check tells it from
        // the user list, which also has rows.
        waitUntil(() -> lv.getAdapter() instanceof Search_Message_List_Adapter && lv.getChildCount() == 2);
        assertEquals("clerk", text(lv, 0, R.id.txtName));
        // In a hit row txtMobile carries the message text.
        assertEquals("Please check the Sharma file", text(lv, 0, R.id.txtMobile));
        assertEquals("Fee guide for the Sharma client", text(lv, 1, R.id.txtMobile));

        lv.performItemClick(lv.getChildAt(1), 1, 1);
        Intent next = shadowOf(users).getNextStartedActivity();
        assertEquals(Internal_Chat.class.getName(), next.getComponent().getClassName());
        Internal_Chat chat = Robolectric.buildActivity(Internal_Chat.class, next).setup().get();
        ListView msgs = shown(chat);
        // RUID is a static on Internal_Chat holding the other party's id, 2 here, so it reflects
        // the last conversation opened.
        assertEquals("2", Internal_Chat.RUID);
        assertEquals(3, msgs.getChildCount());
        assertEquals("Fee guide for the Sharma client", text(msgs, 2, R.id.txtLMSG));
    }

    @Test
    public void conversationShowsMessagesSendsTextAndFileAndSearchesWithin() throws Exception {
        Internal_Chat chat = openConversationWithClerk();
        ListView msgs = shown(chat);
        // Oldest first; the clerk's messages on the left, the admin's own on the right.
        assertEquals(3, msgs.getChildCount());
        assertEquals(View.VISIBLE, msgs.getChildAt(0).findViewById(R.id.layLeft).getVisibility());
        assertEquals("Please check the Sharma file", text(msgs, 0, R.id.txtLMSG));
        assertEquals(View.VISIBLE, msgs.getChildAt(1).findViewById(R.id.layRight).getVisibility());
        assertEquals("Checked, the Sharma hearing is on 14 May", text(msgs, 1, R.id.txtRMSG));
        // Dates show as dd-MM-yyyy with a 12-hour time and AM or PM.
        assertEquals("02-05-2024 10:20 AM", text(msgs, 1, R.id.txtRDate));

        EditText msg = chat.findViewById(R.id.edMsg);
        chat.findViewById(R.id.imgSend).performClick();
        assertEquals("Please Enter Your Message", msg.getError().toString());

        msg.setText("Signed and filed");
        chat.findViewById(R.id.imgSend).performClick();
        // Returns once the server holds the fourth row; the list still has 3 until the main thread
        // handles the reply.
        backgroundDoneAfter(() -> server.rows("InternalChats").size() == 4);
        assertEquals(3, msgs.getAdapter().getCount()); // the returned row is added on the main thread
        waitUntil(() -> msgs.getChildCount() == 4);
        // The screen takes a next message once the send has settled, half a second on.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // isSending is read directly; idling in 100 ms steps lets the settle delay run out
            // while other posted work still runs in order.
            return !chat.isSending;
        });
        assertEquals("Signed and filed", text(msgs, 3, R.id.txtRMSG));
        assertEquals("admin", text(msgs, 3, R.id.txtREmail));
        assertTrue(text(msgs, 3, R.id.txtRDate).matches(today() + " \\d\\d:\\d\\d [AP]M"));
        Map<String, String> sent = last(server.rows("InternalChats"));
        // Sender id 1 is the admin and receiver id 2 the RUID of this conversation.
        assertEquals("1", sent.get("SID"));
        assertEquals("2", sent.get("RID"));
        assertEquals("Signed and filed", sent.get("Message"));

        msg.setText("The signed copy");
        // With text already typed, picking a file sends text and attachment together as one row.
        pick(chat, "signed copy.pdf", "%PDF-1.4 signed");
        waitUntil(() -> msgs.getChildCount() == 5);
        assertEquals("The signed copy", text(msgs, 4, R.id.txtRMSG));
        assertEquals(View.VISIBLE, msgs.getChildAt(4).findViewById(R.id.layRAttachment).getVisibility());
        // The upload is kept under /Uploads with its name, space included, so fetching it back
        // needs %20 in the URL.
        assertEquals("/Uploads/signed copy.pdf", last(server.rows("InternalChats")).get("Attachment"));
        try (InputStream in = new URL(server.url() + "/Uploads/signed%20copy.pdf").openStream()) {
            assertEquals("%PDF-1.4 signed", new String(in.readAllBytes()));
        }

        // The two sent messages hold "signed": the arrows show and step between them from the first.
        // The page loads that the sends started settle first.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return !chat.isLoading;
        });
        ((EditText) chat.findViewById(R.id.edSearch)).setText("signed");
        // Poss_array holds the list positions of hits; the two sent rows are positions 3 and 4,
        // and selectedPoss starts on the first.
        waitUntil(() -> chat.Poss_array.size() == 2 && chat.findViewById(R.id.imgDown).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.imgUp).getVisibility());
        assertEquals(3, chat.selectedPoss);
        // Down moves to the next hit and up back to the previous one.
        chat.findViewById(R.id.imgDown).performClick();
        assertEquals(4, chat.selectedPoss);
        chat.findViewById(R.id.imgUp).performClick();
        assertEquals(3, chat.selectedPoss);
    }

    @Test
    public void messageThatFailedToSendGoesOutOnTheNextTry() throws Exception {
        Internal_Chat chat = openConversationWithClerk();
        ListView msgs = shown(chat);
        String url = server.url();
        // With the server stopped the send fails with a toast, and the typed text stays in the box
        // for a retry.
        server.stop();
        EditText msg = chat.findViewById(R.id.edMsg);
        msg.setText("Signed and filed");
        chat.findViewById(R.id.imgSend).performClick();
        waitUntil(() -> "!Oops something went wrong please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Signed and filed", msg.getText().toString());

        // Restarts on the same port, parsed from after the last colon of the URL, e.g. a URL
        // ending ":8080" gives 8080, so requests to the earlier address reach the new server.
        server = OfficeServer.start(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
        chat.findViewById(R.id.imgSend).performClick();
        // A sending state left over from the failure would show this toast instead of sending.
        assertNotEquals("Msg Sending Please wait...", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> msgs.getChildCount() == 4);
        assertEquals("Signed and filed", text(msgs, 3, R.id.txtRMSG));
        assertEquals("Signed and filed", last(server.rows("InternalChats")).get("Message"));
    }

    @Test
    public void attachmentRowsAskThenDownloadFromTheServerAddress() throws Exception {
        ListView msgs = shown(openConversationWithClerk());
        // Row 2 is the clerk's message with an attachment.
        msgs.getChildAt(2).findViewById(R.id.layLAttachment).performClick();
        assertDownloadsFromServer("/Uploads/fee%20guide.pdf");

        // The client chat's attachment row, in the conversation a client list row opens.
        TempData.selectedMap = new HashMap<>(Map.of("ClientId", "101", "CName", "Ramesh Sharma", "Total", "2"));
        // Client_Chat takes its client from the static TempData.selectedMap, so the map is set
        // before the activity is built.
        Client_Chat client = Robolectric.buildActivity(Client_Chat.class, new Intent(app, Client_Chat.class)).setup().get();
        ListView rows = shown(client);
        rows.getChildAt(1).findViewById(R.id.layLAttachment).performClick();
        assertDownloadsFromServer("/Uploads/fee%20guide.pdf");
    }

    private void assertDownloadsFromServer(String path) throws Exception {
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The message is compared word for word, double space included.
        assertEquals("Are you sure  do you want to download?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = null;
        long downloadId = -1;
        // Scans ids 0 through the request count inclusive and keeps the last non-null request, so
        // it finds the newest whether ids start at 0 or 1, and after an earlier download in the
        // same test.
        for (long id = 0; id <= shadowOf(dm).getRequestCount(); id++) {
            if (shadowOf(dm).getRequest(id) != null) {
                request = shadowOf(dm).getRequest(id);
                downloadId = id;
            }
        }
        // The download address is the server base plus the stored path.
        assertEquals(server.url() + path, shadowOf(request).getUri().toString());
        String stored = ShadowToast.getTextOfLatestToast();
        // The toast names the destination after a fixed prefix; the test writes the file there
        // itself.
        assertTrue(stored.startsWith("File Store To: "));
        File file = new File(stored.substring("File Store To: ".length()));
        try (InputStream in = new URL(server.url() + path).openStream()) {
            // The download manager's part: the file at the path it was given, then its broadcast.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), in.readAllBytes());
        }
        // The broadcast carries the id found above, so the completion is tied to that request.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId));
        shadowOf(Looper.getMainLooper()).idle();
        // A saved scanner path shows the screen reacted to the broadcast and scanned the file.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath())); // opened once scanned
        // Deleted so a later call does not find the file already in place.
        file.delete();
    }
}
