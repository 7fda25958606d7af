/*
 * Exercises the chat activity used as the firm's Logs board in one long test: clearing its unread
 * badge, showing messages on the sender's side, refusing an empty post, posting with a push
 * request, and an admin deleting another user's message. After each step it checks both the list
 * rows and the fake server's ChatMessages and NotificationCounts rows and its recorded
 * /SendDailyMail.aspx requests. It reads the list and row texts through helpers from ChatTest.
 */
package talrifen.associates.advocates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static talrifen.associates.advocates.ChatTest.last;
import static talrifen.associates.advocates.ChatTest.shown;
import static talrifen.associates.advocates.ChatTest.text;
import static talrifen.associates.advocates.ChatTest.today;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.utils.MySession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The "Logs" board: the firm's messages, its badge, posting with the push request, and an admin's delete. */
@Config(qualifiers = "w360dp-h1400dp")
public class LogsBoardTest extends ScreenTestBase {

    @Test
    public void boardShowsMessagesPostsWithPushAndAdminDeletes() throws Exception {
        // Seeds a local badge count of 2 so the test can see it reset to "0".
        MySession.setCount(app, "2", "ChatCount");
        loggedInAs("admin");
        // The drawer's Logs entry; the badge clearing after the first page is awaited before the drawer's counts load.
        ActivityController<chat> c = Robolectric.buildActivity(chat.class, new Intent(app, chat.class)).create();
        waitUntil(() -> MySession.getCount(app, "ChatCount").equals("0"));
        // The server's count for user 1 must be zeroed as well, not only the local one.
        for (Map<String, String> row : server.rows("NotificationCounts")) {
            if (row.get("UID").equals("1")) {
                assertEquals("0", row.get("ChatCount"));
            }
        }
        chat board = c.start().postCreate(null).resume().visible().get();
        ListView lv = shown(board);

        // Others' messages on the left, the admin's own on the right.
        assertEquals(2, lv.getChildCount());
        assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.layLeft).getVisibility());
        assertEquals("Court 4 hearings moved to 2 PM", text(lv, 0, R.id.txtLMSG));
        assertEquals("clerk", text(lv, 0, R.id.txtLEmail));
        assertEquals("03-05-2024 09:00 AM", text(lv, 0, R.id.txtLDate));
        assertEquals(View.VISIBLE, lv.getChildAt(1).findViewById(R.id.layRight).getVisibility());
        assertEquals("Noted, thanks", text(lv, 1, R.id.txtRMSG));

        EditText msg = board.findViewById(R.id.edMsg);
        // An empty message sets an error on the field and sends nothing.
        board.findViewById(R.id.imgSend).performClick();
        assertEquals("Please Enter Your Message", msg.getError().toString());

        msg.setText("Hearing adjourned to Monday");
        board.findViewById(R.id.imgSend).performClick();
        // Once the push request is recorded and the background work is done, the adapter still
        // holds two rows, because the returned row is added on the main thread; the waits that
        // follow let the looper run it.
        backgroundDoneAfter(() -> server.requests("/SendDailyMail.aspx").size() == 1);
        assertEquals(2, lv.getAdapter().getCount()); // the returned row is added on the main thread
        waitUntil(() -> "Message sent Successfully".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> lv.getChildCount() == 3);
        assertEquals("", msg.getText().toString());
        assertEquals("Hearing adjourned to Monday", text(lv, 2, R.id.txtRMSG));
        assertEquals("admin", text(lv, 2, R.id.txtREmail));
        // The time is on a 12-hour clock with AM or PM, so only the date part is fixed through
        // today().
        assertTrue(text(lv, 2, R.id.txtRDate).matches(today() + " \\d\\d:\\d\\d [AP]M"));
        Map<String, String> posted = last(server.rows("ChatMessages"));
        assertEquals("1", posted.get("UID"));
        assertEquals("Hearing adjourned to Monday", posted.get("ChatMessage"));
        List<String> pushes = server.requests("/SendDailyMail.aspx");
        assertEquals(1, pushes.size());
        // The push request carries the form-encoded message, with spaces as '+', followed by the
        // sender id 1.
        assertTrue(pushes.get(0).contains("message=Hearing+adjourned+to+Monday&id=1"));

        // The admin's delete icon on the clerk's message.
        lv.getChildAt(0).findViewById(R.id.imgLClose).performClick();
        // The clerk's row leaves the list, the admin's own message becomes the first row, and no
        // server row with ChId "1" remains.
        waitUntil(() -> lv.getChildCount() == 2);
        assertEquals("Noted, thanks", text(lv, 0, R.id.txtRMSG));
        for (Map<String, String> row : server.rows("ChatMessages")) {
            assertFalse(row.get("ChId").equals("1"));
        }
    }
}
