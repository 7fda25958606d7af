/*
 * Tests the client chat screens, reusing the chat tests' static helpers for laid-out rows, row
 * text, today's date, the last server row and file picking. openClients creates the list activity,
 * waits for the client-chat badge to reach 0, records the internal-chat badge at that moment, then
 * finishes the lifecycle and waits for rows; the tests read both the clients field and that
 * recorded count afterwards. One test covers the badge reset and the unread/all toggle, the other
 * a conversation opened from the list through text, file and a delete.
 */
package talrifen.associates.advocates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talrifen.associates.advocates.ChatTest.last;
import static talrifen.associates.advocates.ChatTest.pick;
import static talrifen.associates.advocates.ChatTest.shown;
import static talrifen.associates.advocates.ChatTest.text;
import static talrifen.associates.advocates.ChatTest.today;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.utils.MySession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The client chat: the list of clients with chats (unread / all, its badge) and a client conversation. */
@Config(qualifiers = "w360dp-h1400dp")
public class ClientChatTest extends ScreenTestBase {

    private ClientList_Chat clients;
    /**
     * The internal badge as it stood after the client reset and before start and resume.
     */
    private String internalCountBeforeDrawer;

    /** The client list as the drawer's Client chat entry opens it; the badge clearing it starts is awaited first. */
    private ListView openClients() throws Exception {
        loggedInAs("admin");
        ActivityController<ClientList_Chat> c = Robolectric.buildActivity(ClientList_Chat.class,
                new Intent(app, ClientList_Chat.class)).create();
        waitUntil(() -> MySession.getCount(app, "ClientChatCount").equals("0"));
        internalCountBeforeDrawer = MySession.getCount(app, "InternalChatCount");
        clients = c.start().postCreate(null).resume().visible().get();
        return shown(clients);
    }

    @Test
    public void clientListTogglesUnreadAndAllAndClearsOnlyTheClientChatBadge() throws Exception {
        // Both badges are seeded non-zero so only the client one is expected to change.
        MySession.setCount(app, "3", "ClientChatCount");
        MySession.setCount(app, "4", "InternalChatCount");
        ListView lv = openClients();
        // The internal-chat badge is left as it was (seen before the drawer reloads the counts).
        assertEquals("4", internalCountBeforeDrawer);
        for (Map<String, String> row : server.rows("NotificationCounts")) {
            if (row.get("UID").equals("1")) {
                assertEquals("0", row.get("ClientChatCount"));
                // The server's internal count keeps its own value of 5, not the local 4, so the
                // reset did not touch InternalChatCount.
                assertEquals("5", row.get("InternalChatCount"));
            }
        }
        assertEquals(1, lv.getChildCount());
        assertEquals("Ramesh Sharma", text(lv, 0, R.id.txtName));
        assertEquals("2", text(lv, 0, R.id.txtCount));

        TextView label = clients.findViewById(R.id.txtAllMessage);
        // The first tap switches to all chats; the label then offers the way back to unread.
        clients.findViewById(R.id.layAllMessage).performClick();
        assertEquals("Tap here to show unread messages", label.getText().toString());
        waitUntil(() -> lv.getAdapter() != null && lv.getChildCount() == 2);
        assertEquals("Anita Desai", text(lv, 1, R.id.txtName));
        // A client with no unread messages has its count hidden, not shown as zero.
        assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.txtCount).getVisibility());

        clients.findViewById(R.id.layAllMessage).performClick();
        assertEquals("Tap here to show all messages", label.getText().toString());
        // A second tap returns to unread only, one row.
        waitUntil(() -> lv.getAdapter() != null && lv.getChildCount() == 1);
    }

    @Test
    public void clientConversationSendsTextAndFileAndAdminDeletes() throws Exception {
        ListView lv = openClients();
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent next = shadowOf(clients).getNextStartedActivity();
        assertEquals(Client_Chat.class.getName(), next.getComponent().getClassName());
        // Built from the started intent so it carries the client the row put in it.
        Client_Chat chat = Robolectric.buildActivity(Client_Chat.class, next).setup().get();
        ListView msgs = shown(chat);

        // The client's messages on the left, with the attachment row where there is one.
        assertEquals(2, msgs.getChildCount());
        // Row 0 is the client's text on the left with its name and date; row 1 is the one with an
        // attachment.
        assertEquals(View.VISIBLE, msgs.getChildAt(0).findViewById(R.id.layLeft).getVisibility());
        assertEquals("When is my next hearing?", text(msgs, 0, R.id.txtLMSG));
        assertEquals("Ramesh Sharma", text(msgs, 0, R.id.txtLEmail));
        assertEquals("03-05-2024 09:30 AM", text(msgs, 0, R.id.txtLDate));
        assertEquals(View.GONE, msgs.getChildAt(0).findViewById(R.id.layLAttachment).getVisibility());
        assertEquals(View.VISIBLE, msgs.getChildAt(1).findViewById(R.id.layLAttachment).getVisibility());

        EditText msg = chat.findViewById(R.id.edMsg);
        chat.findViewById(R.id.imgSend).performClick();
        assertEquals("Please Enter Your Message", msg.getError().toString());

        msg.setText("On 14 May at 11 AM");
        chat.findViewById(R.id.imgSend).performClick();
        // Returns once the server holds the fourth row, before the screen shows it.
        backgroundDoneAfter(() -> server.rows("ClientChats").size() == 4);
        assertEquals(2, msgs.getAdapter().getCount()); // the returned row is added on the main thread
        // The success toast shows once the reply is handled on the main thread.
        waitUntil(() -> "Message sent Successfully".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> msgs.getChildCount() == 3);
        assertEquals(View.VISIBLE, msgs.getChildAt(2).findViewById(R.id.layRight).getVisibility());
        assertEquals("On 14 May at 11 AM", text(msgs, 2, R.id.txtRMSG));
        assertEquals("admin", text(msgs, 2, R.id.txtREmail));
        assertTrue(text(msgs, 2, R.id.txtRDate).matches(today() + " \\d\\d:\\d\\d [AP]M"));
        Map<String, String> sent = last(server.rows("ClientChats"));
        // Stored under the client's id 101 with sender 1, the admin.
        assertEquals("101", sent.get("ClientId"));
        assertEquals("1", sent.get("SID"));
        assertEquals("On 14 May at 11 AM", sent.get("ChatMessage"));

        msg.setText("Your receipt");
        // Typed text and a picked file go out as one row with an attachment.
        pick(chat, "receipt.pdf", "%PDF-1.4 receipt");
        waitUntil(() -> msgs.getChildCount() == 4);
        assertEquals("Your receipt", text(msgs, 3, R.id.txtRMSG));
        assertEquals(View.VISIBLE, msgs.getChildAt(3).findViewById(R.id.layRAttachment).getVisibility());
        assertEquals("/Uploads/receipt.pdf", last(server.rows("ClientChats")).get("Attachment"));

        // The admin's delete icon on the text just sent.
        String chId = sent.get("ChId");
        // The ChId read above from the snapshot of the text row identifies it; imgRClose is the
        // delete icon on the admin's right-side row, and row 2 is that text.
        msgs.getChildAt(2).findViewById(R.id.imgRClose).performClick();
        waitUntil(() -> msgs.getChildCount() == 3);
        // The receipt row moves up to index 2.
        assertEquals("Your receipt", text(msgs, 2, R.id.txtRMSG));
        for (Map<String, String> row : server.rows("ClientChats")) {
            // No server row may keep the deleted ChId.
            assertFalse(row.get("ChId").equals(chId));
        }
    }
}
