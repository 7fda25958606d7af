/*
 * Opens a drawer screen as a chosen user and checks that the menu icon opens and closes the drawer
 * and that every listed entry starts its screen for an admin. It also checks that a clerk is
 * refused three entries by a toast and that the header badges and bell panel show server counts
 * and start their screens. Finally, it checks that logout finishes the open screens and lands on
 * the login dialog. started() removes the next launched intent from the queue, so each click is
 * checked against its own launch. settle() moves the drawer's slide by hand.
 */
package talrifen.associates.advocates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.utils.MySession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The shared drawer and header of MenuData: entries, rights, badges, the bell panel, Home and logout. */
public class DrawerTest extends ScreenTestBase {

    /** A drawer screen as the user has it after logging in (Settings makes no server call of its own). */
    private Activity openDrawerScreen(String user) throws Exception {
        loggedInAs(user);
        return Robolectric.buildActivity(Settings_Activity.class, new Intent(app, Settings_Activity.class)).setup().get();
    }

    /**
     * Gives the class name of the next started intent, or null when nothing was started. A second
     * call for the same click sees a later launch or null, because the first call consumed the
     * intent.
     */
    private static String started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Runs the drawer's slide to its end: the host draws no frames, and each frame is what moves the drawer. */
    private static void settle(DrawerLayout drawer) {
        // 50 steps of 20 ms give the slide a full second of simulated time. Each computeScroll
        // call lets DrawerLayout take one settling step, and idling the main looper runs whatever
        // was posted in between.
        for (int i = 0; i < 50; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void menuIconTogglesDrawerAndEntriesStartTheirScreens() throws Exception {
        Activity a = openDrawerScreen("admin");
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        a.findViewById(R.id.imgIcon).performClick();
        settle(drawer);
        // The drawer sits on the left edge. One click and a settled slide report it open, and a
        // second click closes it.
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        a.findViewById(R.id.imgIcon).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));

        // Each pair maps a drawer entry to the screen class its click must start. Logged in as
        // admin, no entry in this table is refused.
        Object[][] entries = {
                {R.id.layProfileM, MyProfile.class}, {R.id.layCalendarM, Calender_All.class},
                {R.id.layInternalchatM, UserList_Chat.class}, {R.id.layCauseListM, CasesList.class},
                {R.id.layNextDateUpdateM, NextDateUpdate.class}, {R.id.layLogsM, chat.class},
                {R.id.layTaskM, TaskList.class}, {R.id.layFollowUpM, FollowUp.class},
                {R.id.layContactsM, ContactList.class}, {R.id.layAccountRegisterM, Acccount_Register.class},
                {R.id.layToUpdateM, CasesRequired.class}, {R.id.layOrderM, CasesPanding.class},
                {R.id.layPreparationM, CasesPanding2.class}, {R.id.layClientChatM, ClientList_Chat.class},
                {R.id.layBlogsM, Blog_Activity.class}, {R.id.layFirmBookletM, Firm_Booklet_Activity.class},
                {R.id.laySettingsM, Settings_Activity.class}};
        // Because started() consumes the intent, no entry can be matched by a leftover launch from
        // an earlier click. The drawer can stay closed, since performClick calls the listener
        // whatever the view's state.
        for (Object[] e : entries) {
            a.findViewById((Integer) e[0]).performClick();
            assertEquals(((Class<?>) e[1]).getName(), started(a));
        }
    }

    @Test
    public void entriesWithoutTheRightAreRefused() throws Exception {
        Activity a = openDrawerScreen("clerk");
        a.findViewById(R.id.layTaskM).performClick();
        // The task and contacts entries are refused with a capitalised message. The client chat
        // check uses a lower-case one, and these assertions depend on the exact wording.
        assertEquals("You are not authorized", ShadowToast.getTextOfLatestToast());
        assertNull(started(a));
        a.findViewById(R.id.layContactsM).performClick();
        assertEquals("You are not authorized", ShadowToast.getTextOfLatestToast());
        assertNull(started(a));
        // Client chat is gated by the role, which "Clerk" lacks.
        a.findViewById(R.id.layClientChatM).performClick();
        assertEquals("you are not authorized", ShadowToast.getTextOfLatestToast());
        assertNull(started(a));
    }

    @Test
    public void badgesShowServerCountsAndBellPanelShortcutsStartScreens() throws Exception {
        Activity a = openDrawerScreen("admin");
        TextView total = a.findViewById(R.id.txtNotificationCount);
        // The badges are filled only after the server answers. The test waits on the total first
        // and then reads the other badges at once, relying on them being set by then.
        waitUntil(() -> total.getText().toString().equals("15"));
        assertEquals("4", ((TextView) a.findViewById(R.id.txtTaskCount)).getText().toString());
        assertEquals("5", ((TextView) a.findViewById(R.id.txtInternalChatCount)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.txtTaskCount).getVisibility());
        // Blog and client chat badges are GONE, while the task badge and the total stay VISIBLE
        // with their counts.
        assertEquals(View.GONE, a.findViewById(R.id.txtBlogCount).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.txtClientChatCount).getVisibility());
        assertEquals(View.VISIBLE, total.getVisibility());

        View panel = a.findViewById(R.id.layShowNoti);
        assertEquals(View.VISIBLE, a.findViewById(R.id.imgNotification).getVisibility());
        a.findViewById(R.id.imgNotification).performClick();
        // The panel is checked only after a second of simulated time, so its showing step has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, panel.getVisibility());
        a.findViewById(R.id.imgTask).performClick();
        Intent task = shadowOf(a).getNextStartedActivity();
        assertEquals(TaskList.class.getName(), task.getComponent().getClassName());
        // The bell panel's task shortcut passes ISD "1" to the task list as a string extra.
        assertEquals("1", task.getStringExtra("ISD"));
        a.findViewById(R.id.imgAppointment).performClick();
        assertEquals(Appointment_List.class.getName(), started(a));
        a.findViewById(R.id.imgNotification).performClick();
        // The hiding step is given two seconds before the panel is checked as GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, panel.getVisibility());

        // Home starts the home day view and also finishes the current screen, so it is not left
        // underneath.
        a.findViewById(R.id.imgHome).performClick();
        assertEquals(Calender_All_Details_Home.class.getName(), started(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void logoutClosesScreensClearsLoginAndShowsLoginDialog() throws Exception {
        // Two screens are open so the test can see logout finish the earlier screen as well as the
        // one clicked.
        Activity first = openDrawerScreen("admin");
        Activity a = Robolectric.buildActivity(Firm_Booklet_Activity.class, new Intent(app, Firm_Booklet_Activity.class)).setup().get();
        a.findViewById(R.id.layLogoutM).performClick();
        assertTrue(first.isFinishing());
        assertTrue(a.isFinishing());
        // After logout the stored user id reads back as an empty string.
        assertEquals("", MySession.getLogin(app, MySession.Key_L_UID));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes MainActivity the root of a fresh task, so Back cannot
        // return to a logged-in screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Starting MainActivity with that same intent must bring up the login dialog, which is
        // recognised by its user-name field.
        Robolectric.buildActivity(MainActivity.class, next).setup();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        assertTrue(login.findViewById(R.id.edUserName) != null);
    }
}
