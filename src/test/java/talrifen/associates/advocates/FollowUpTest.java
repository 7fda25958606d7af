/*
 * Exercises the follow-up screens: the general list, the client list reached through its switch,
 * and the AddReminder form opened from either list to add or edit an entry. Data passes from a
 * list to the form through the next started intent. Each test fills or changes the form and saves
 * it, then checks both the row stored in server's FollowUps table and the list after comeBack()
 * replays its lifecycle. open() and openForm() wait for each screen's asynchronous loading, so
 * callers can read adapters and fields right away. The row and dialog helpers come from
 * CalendarTest.
 */
package talrifen.associates.advocates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talrifen.associates.advocates.CalendarTest.byKey;
import static talrifen.associates.advocates.CalendarTest.clickItem;
import static talrifen.associates.advocates.CalendarTest.dialogWith;
import static talrifen.associates.advocates.CalendarTest.row;
import static talrifen.associates.advocates.CalendarTest.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.utils.MySession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The follow-up lists (FollowUp, FollowUp2) and the follow-up form (AddReminder). */
public class FollowUpTest extends ScreenTestBase {

    /**
     * The list only gets an adapter after loading, so waiting for it lets callers read rows at
     * once. A screen without listFollowUp gives null and skips the wait.
     */
    private <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        ListView list = c.get().findViewById(R.id.listFollowUp);
        if (list != null) {
            waitUntil(() -> list.getAdapter() != null);
        }
        return c;
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.listFollowUp);
    }

    /** Starts the form the list asked for, as the user lands on it, once it has refreshed its user and client lists. */
    private AddReminder openForm(Activity from) {
        // The form is built from the list's own intent, so it keeps whatever extras the list put
        // in, such as the entry to edit.
        Intent form = shadowOf(from).getNextStartedActivity();
        assertEquals(AddReminder.class.getName(), form.getComponent().getClassName());
        AddReminder r = Robolectric.buildActivity(AddReminder.class, form).setup().get();
        // Waits until the stored client and user results contain ClientId and Username, the sign
        // that both refreshes have landed.
        waitUntil(() -> MySession.getClientResult(app).contains("ClientId") && MySession.getUserResult(app).contains("Username"));
        return r;
    }

    /** Back on the list after the form closed: the list screen stops while the form is up and starts again. */
    private static void comeBack(ActivityController<?> list) {
        // A list screen under a form goes through this pause-to-resume sequence when the form
        // finishes. Callers then wait for the list to show the change.
        list.pause().stop().restart().start().resume();
    }

    @Test
    public void generalListShowsTheUsersFollowUpsAndClearsTheBadge() throws Exception {
        loggedInAs("admin");
        // The reminder count is set to 1 first, so badgeCleared can tell that opening the list
        // reset it.
        MySession.setCount(app, "1", "ReminderCount");
        Activity a = open(FollowUp.class, new Intent(app, FollowUp.class)).get();
        badgeCleared(a, "1", "ReminderCount");
        assertEquals(1, list(a).getAdapter().getCount());
        View first = row(list(a), 0);
        assertEquals("Bar association", text(first, R.id.txtClient));
        assertEquals("Annual dues", text(first, R.id.txtSubject));
        // The general list shows its dates year first, while the client list shows them day first.
        assertEquals("2024-03-01", text(first, R.id.txtStartDate));
        assertEquals("2024-03-08", text(first, R.id.txtDueDate));
        assertEquals("clerk", text(first, R.id.txtUserName));
        assertEquals("In Progress", text(first, R.id.txtStatus));
        // With a row present, the intro text is GONE.
        assertEquals(View.GONE, a.findViewById(R.id.txtIntro).getVisibility());
    }

    @Test
    public void switchShowsTheClientFollowUps() throws Exception {
        loggedInAs("admin");
        Activity a = open(FollowUp.class, new Intent(app, FollowUp.class)).get();
        // The switch finishes the general list as it starts the client list, so the two screens
        // are not stacked.
        a.findViewById(R.id.laySwitch).performClick();
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(FollowUp2.class.getName(), next.getComponent().getClassName());
        Activity b = open(FollowUp2.class, next).get();
        assertEquals(1, list(b).getAdapter().getCount());
        View first = row(list(b), 0);
        assertEquals("C-101", text(first, R.id.txtFileNo));
        assertEquals("Ravi Mehta", text(first, R.id.txtClient));
        assertEquals("Collect the lease deed", text(first, R.id.txtSubject));
        assertEquals("12-03-2024", text(first, R.id.txtStartDate));
        assertEquals("09-03-2024", text(first, R.id.txtDueDate));
        assertEquals("Partial", text(first, R.id.txtStatus));
    }

    @Test
    public void addLegalFollowUpLooksUpTheFilePicksPeopleAndShowsOnTheList() throws Exception {
        loggedInAs("admin");
        // The controller is kept, not just the activity, so comeBack can drive the list's
        // lifecycle after the form closes.
        ActivityController<FollowUp2> lc = open(FollowUp2.class, new Intent(app, FollowUp2.class));
        lc.get().findViewById(R.id.imgAdd).performClick();
        AddReminder r = openForm(lc.get());
        View form = r.getWindow().getDecorView();
        // A form opened from the client list shows the file number row.
        assertEquals(View.VISIBLE, r.findViewById(R.id.layFileNo).getVisibility());
        ((EditText) r.findViewById(R.id.edFileNo1)).setText("C");
        ((EditText) r.findViewById(R.id.edFileNo)).setText("102");
        // The prefix and number are typed into separate boxes, and the save stores them joined
        // with a hyphen as "C-102".
        r.findViewById(R.id.imgSearchFile).performClick();
        // The lookup fills the client and next-date fields from the matching case. The client name
        // appearing shows the lookup has finished.
        waitUntil(() -> "Arun Nair".equals(text(form, R.id.txtClientList)));
        assertEquals("19-03-2024", text(form, R.id.txtNextDate));

        r.findViewById(R.id.layResponsible).performClick();
        Dialog who = dialogWith(R.id.layOk);
        ListView whoList = who.findViewById(R.id.listView);
        waitUntil(() -> whoList.getAdapter() != null && whoList.getAdapter().getCount() == 2);
        // The responsible picker is single-choice: a row click sets the label and closes it
        // without OK, and row 1 is the clerk.
        clickItem(whoList, 1);
        assertEquals("clerk", text(form, R.id.txtResponsible));
        r.findViewById(R.id.laySharedWith).performClick();
        Dialog shared = dialogWith(R.id.layOk);
        ListView sharedList = shared.findViewById(R.id.listView);
        waitUntil(() -> sharedList.getAdapter() != null && sharedList.getAdapter().getCount() == 2);
        // The shared-with picker is multi-choice: a row click only marks the user, and the label
        // changes once OK is pressed.
        clickItem(sharedList, 0);
        shared.findViewById(R.id.layOk).performClick();
        assertEquals("admin", text(form, R.id.txtSharedWith));
        ((EditText) r.findViewById(R.id.edSubject)).setText("Ask for the counter affidavit");
        ((EditText) r.findViewById(R.id.edMessage)).setText("Before the hearing");
        ((Spinner) r.findViewById(R.id.spnPriority)).setSelection(2);
        waitUntil(() -> "Arun Nair".equals(text(form, R.id.txtClientList))); // leaving the number field looks the file up again
        r.findViewById(R.id.layClientList).performClick();
        Dialog clients = dialogWith(R.id.edSearchd);
        ListView clientList = clients.findViewById(R.id.listView);
        ((EditText) clients.findViewById(R.id.edSearchd)).setText("meera");
        waitUntil(() -> clientList.getAdapter() != null && clientList.getAdapter().getCount() == 1);
        clickItem(clientList, 0);
        // Picking a client replaces the one the file lookup filled in. The saved ClientId is the
        // picked client's, 13.
        assertEquals("Meera Joseph", text(form, R.id.txtClientList));
        r.findViewById(R.id.laySave).performClick();
        // The success toast and isFinishing together confirm that the save went through and the
        // form closed.
        waitUntil(() -> "Successfully saved.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(r.isFinishing());

        // The new entry is found by Id 4 among the table's rows.
        Map<String, String> saved = byKey(server.rows("FollowUps"), "Id", "4");
        // A form from the client list saves LType "client" with the joined file number. A general
        // form saves "general" with an empty FileNo.
        assertEquals("client", saved.get("LType"));
        assertEquals("C-102", saved.get("FileNo"));
        assertEquals("Ask for the counter affidavit", saved.get("Subject"));
        assertEquals("13", saved.get("ClientId"));
        // The next date is stored year first with a zero time, though the form shows it day first.
        assertEquals("2024-03-19 00:00:00", saved.get("NextDate"));
        // ResID is the responsible user (the clerk, id 2), RUID is the shared-with user (admin, id
        // 1), and UID is the logged-in admin.
        assertEquals("2", saved.get("ResID"));
        assertEquals("1", saved.get("RUID"));
        assertEquals("1", saved.get("UID"));
        assertEquals("High", saved.get("Priority"));
        comeBack(lc);
        // After the lifecycle replay the client list holds two rows, and the new one is last.
        waitUntil(() -> list(lc.get()).getAdapter().getCount() == 2);
        View added = row(list(lc.get()), 1);
        assertEquals("Ask for the counter affidavit Meera Joseph clerk", text(added, R.id.txtSubject) + " "
                + text(added, R.id.txtClient) + " " + text(added, R.id.txtUserName));
        clickItem(list(lc.get()), 1);
        View edit = openForm(lc.get()).getWindow().getDecorView();
        // The shared-with label reading "admin" shows that the stored RUID is read back into the
        // edit form.
        waitUntil(() -> "admin".equals(text(edit, R.id.txtSharedWith)));
    }

    @Test
    public void editGeneralFollowUpLoadsTheSavedOneAndUpdatesTheList() throws Exception {
        loggedInAs("admin");
        ActivityController<FollowUp> lc = open(FollowUp.class, new Intent(app, FollowUp.class));
        clickItem(list(lc.get()), 0);
        AddReminder r = openForm(lc.get());
        View form = r.getWindow().getDecorView();
        EditText subject = r.findViewById(R.id.edSubject);
        // The saved entry loads after the form opens, so the test waits on the subject before
        // reading the other fields.
        waitUntil(() -> "Annual dues".equals(subject.getText().toString()));
        assertEquals("Edit Follow Up", text(form, R.id.txtTitle));
        assertEquals("Bar association", ((EditText) r.findViewById(R.id.edPartyName)).getText().toString());
        assertEquals("Pay before the general meeting", ((EditText) r.findViewById(R.id.edMessage)).getText().toString());
        // The form shows dates day first even though the general list shows them year first.
        assertEquals("01-03-2024", text(form, R.id.txtStartDate));
        assertEquals("08-03-2024", text(form, R.id.txtEndDate));
        assertEquals("In Progress", ((Spinner) r.findViewById(R.id.spnStatus)).getSelectedItem().toString());
        assertEquals("High", ((Spinner) r.findViewById(R.id.spnPriority)).getSelectedItem().toString());
        // A general follow-up's form hides the file number row.
        assertEquals(View.GONE, r.findViewById(R.id.layFileNo).getVisibility());

        subject.setText("Annual dues, second notice");
        r.findViewById(R.id.laySave).performClick();
        waitUntil(() -> "Successfully updated.".equals(ShadowToast.getTextOfLatestToast()));
        // Updating keeps Id 1 and adds no row, so the table still holds three.
        Map<String, String> saved = byKey(server.rows("FollowUps"), "Id", "1");
        assertEquals("Annual dues, second notice", saved.get("Subject"));
        assertEquals("general", saved.get("LType"));
        assertEquals("Bar association", saved.get("Detail"));
        assertEquals("", saved.get("FileNo"));
        assertEquals(3, server.rows("FollowUps").size());
        comeBack(lc);
        // The edited subject shows on the first row once the list is back.
        waitUntil(() -> "Annual dues, second notice".equals(text(row(list(lc.get()), 0), R.id.txtSubject)));
    }

    @Test
    public void editClientFollowUpKeepsItsFileNumber() throws Exception {
        loggedInAs("admin");
        ActivityController<FollowUp2> lc = open(FollowUp2.class, new Intent(app, FollowUp2.class));
        AddReminder r = editFirstClientFollowUp(lc);
        // The prefix is split back out of the stored "C-101" into its own box.
        assertEquals("C", ((EditText) r.findViewById(R.id.edFileNo1)).getText().toString());
        r.findViewById(R.id.laySave).performClick();
        waitUntil(() -> "Successfully updated.".equals(ShadowToast.getTextOfLatestToast()));
        // Saving without changes keeps the stored file number whole.
        assertEquals("C-101", byKey(server.rows("FollowUps"), "Id", "2").get("FileNo"));
        comeBack(lc);
        waitUntil(() -> "C-101".equals(text(row(list(lc.get()), 0), R.id.txtFileNo)));
    }

    @Test
    public void userMarkedThenUnmarkedIsNotSharedWith() throws Exception {
        loggedInAs("admin");
        ActivityController<FollowUp2> lc = open(FollowUp2.class, new Intent(app, FollowUp2.class));
        AddReminder r = editFirstClientFollowUp(lc);
        r.findViewById(R.id.laySharedWith).performClick();
        Dialog shared = dialogWith(R.id.layOk);
        ListView sharedList = shared.findViewById(R.id.listView);
        waitUntil(() -> sharedList.getAdapter() != null && sharedList.getAdapter().getCount() == 2);
        // Clicking the same user twice marks and then unmarks it. OK then leaves nobody selected,
        // and the label falls back to its prompt.
        clickItem(sharedList, 1);
        clickItem(sharedList, 1);
        shared.findViewById(R.id.layOk).performClick();
        assertEquals("Tap To Select User", text(r.getWindow().getDecorView(), R.id.txtSharedWith));
        r.findViewById(R.id.laySave).performClick();
        waitUntil(() -> "Successfully updated.".equals(ShadowToast.getTextOfLatestToast()));
        // With nobody shared, RUID is saved as an empty string, not kept from before.
        assertEquals("", byKey(server.rows("FollowUps"), "Id", "2").get("RUID"));
    }
    /** The form the first client follow-up's row opens, once its file number has loaded. */
    private AddReminder editFirstClientFollowUp(ActivityController<FollowUp2> lc) {
        clickItem(list(lc.get()), 0);
        AddReminder r = openForm(lc.get());
        EditText number = r.findViewById(R.id.edFileNo);
        // The number box reading "101" shows that the stored file number has been split and
        // loaded. Saving before that would send an incomplete number.
        waitUntil(() -> "101".equals(number.getText().toString()));
        return r;
    }

}
