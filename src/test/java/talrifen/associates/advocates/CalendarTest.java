/*
 * Tests the calendar screens against the test server as the admin. openCalendar builds
 * Calender_All and waits on its public callCalCounter and isUpdate fields, and goToMarch2024 pages
 * back month by month, waiting for each rebuild. Day cells are read from the static
 * Calender_All.CalendarArray, where each map holds a date and an events flag. openDay taps a cell,
 * builds Calender_All_Details from the started intent and waits for its dialog to close. Add and
 * edit dialogs are found through ShadowDialog, and each save is checked by looking up the written
 * row in the server's tables.
 */
package talrifen.associates.advocates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.utils.ConvertDate;
import com.utils.MySession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/** The month calendar (Calender_All), its add dialogs, and a day's entries (Calender_All_Details). */
public class CalendarTest extends ScreenTestBase {

    /**
     * Reads a TextView's text under any root; an id that is missing or not a TextView throws
     * instead of returning a value.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Builds a fresh row from the adapter rather than reading a laid-out child, so it works for
     * rows off screen or in dialogs never laid out; changes to the returned view do not reach the
     * screen.
     */
    static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static void clickItem(AdapterView<?> list, int position) {
        // Passes the fresh row with position as both position and id, so a listener that reads the
        // view, the position or the id sees the chosen item.
        list.performItemClick(row(list, position), position, position);
    }

    /** The newest shown dialog holding the view (a progress dialog may be shown over it). */
    static Dialog dialogWith(int id) {
        // Walks from the newest shown dialog backwards and skips dismissed ones; returns null when
        // none holds the view, so callers fail on first use.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog d = ShadowDialog.getShownDialogs().get(i);
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first DatePicker at or under v; for a view that is not a
     * ViewGroup the loop test fails at once and null is returned.
     */
    static DatePicker picker(View v) {
        if (v instanceof DatePicker) {
            return (DatePicker) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            DatePicker p = picker(((ViewGroup) v).getChildAt(i));
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    /** Waits for the tasks already queued with execute() (they run one after another) to finish. */
    static void afterQueuedTasks() {
        java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
        // The marker is queued last, so its flag flips only after earlier tasks on this executor
        // end; tasks sent to another executor are not waited for.
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitUntil(done::get);
    }

    /**
     * Returns the first row whose key equals value, or null; value must not be null, while rows
     * lacking the key simply don't match.
     */
    static Map<String, String> byKey(Iterable<Map<String, String>> rows, String key, String value) {
        for (Map<String, String> r : rows) {
            if (value.equals(r.get(key))) {
                return r;
            }
        }
        return null;
    }

    /** The calendar as the drawer opens it, once the feed, appointments, users and types are in and the grid is rebuilt. */
    private Calender_All openCalendar() throws Exception {
        loggedInAs("admin");
        Calender_All a = Robolectric.buildActivity(Calender_All.class, new Intent(app, Calender_All.class)).setup().get();
        // The wait needs callCalCounter at exactly 2 and isUpdate true; after one save the tests
        // wait for the counter to reach 3.
        waitUntil(() -> a.callCalCounter == 2 && a.isUpdate);
        return a;
    }

    /** Steps the grid back from this month to March 2024, where the seeded entries are. */
    private static void goToMarch2024(Calender_All a) {
        Calendar now = Calendar.getInstance();
        // Months between now and March 2024, with Calendar.MONTH zero-based like MARCH: for year
        // 2025 and MONTH 5, back = 1 * 12 + 5 - 2 = 15 taps. A current month before March 2024
        // gives a negative count and no taps.
        int back = (now.get(Calendar.YEAR) - 2024) * 12 + now.get(Calendar.MONTH) - Calendar.MARCH;
        for (int i = 0; i < back; i++) {
            a.findViewById(R.id.imgPrevMonth).performClick();
            // Waiting for isUpdate before the next tap keeps taps from overlapping a rebuild that
            // is still under way.
            waitUntil(() -> a.isUpdate);
        }
    }

    /**
     * Returns the events flag string for a date, or null when that date is not in the current
     * grid.
     */
    private static String events(String ymd) {
        for (Map<String, String> cell : Calender_All.CalendarArray) {
            if (ymd.equals(cell.get(Calender_All.Key_Date))) {
                return cell.get(Calender_All.Key_Events);
            }
        }
        return null;
    }

    /**
     * Array index of the date's cell, or -1 when the shown month lacks it; callers assume the date
     * is on screen.
     */
    private static int cellOf(String ymd) {
        for (int i = 0; i < Calender_All.CalendarArray.size(); i++) {
            if (ymd.equals(Calender_All.CalendarArray.get(i).get(Calender_All.Key_Date))) {
                return i;
            }
        }
        return -1;
    }

    /** Taps a marked day and starts the day screen the tap asked for. */
    private Activity openDay(Calender_All a, String ymd) {
        // Uses the array index as the grid position, relying on the adapter listing cells in
        // CalendarArray order.
        clickItem((AdapterView<?>) a.findViewById(R.id.calendarView), cellOf(ymd));
        Intent day = shadowOf(a).getNextStartedActivity();
        assertEquals(Calender_All_Details.class.getName(), day.getComponent().getClassName());
        Activity d = Robolectric.buildActivity(Calender_All_Details.class, day).setup().get();
        ListView list = d.findViewById(R.id.listView);
        // Expects some dialog to have been shown by the day screen, because getLatestDialog is
        // called without a null check.
        waitUntil(() -> list.getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing());
        return d;
    }

    @Test
    public void monthShowsFeedAppointmentAndReminderDaysAndMoves() throws Exception {
        Calender_All a = openCalendar();
        View screen = a.getWindow().getDecorView();
        // Before paging, the month label is checked against today's month name in the default
        // locale's MMMM format.
        assertEquals(android.text.format.DateFormat.format("MMMM", new Date()).toString(), text(screen, R.id.txtCalanderMonth));
        goToMarch2024(a);
        assertEquals("March", text(screen, R.id.txtCalanderMonth));
        assertEquals("2024", text(screen, R.id.txtCalanderYear));
        assertEquals("1", events("2024-03-01")); // a task of the feed
        assertEquals("1", events("2024-03-05")); // two appointments and a reminder
        assertEquals("1", events("2024-03-12")); // a hearing of file C-101
        // Cells hold a flag, not a count: "0" means no entries, and 2024-03-05 shows "1" despite
        // having three.
        assertEquals("0", events("2024-03-06"));
        assertEquals("0", events("2024-03-20")); // the clerk's reminder is not the admin's
        AdapterView<?> grid = a.findViewById(R.id.calendarView);
        // The day label for 5 March is the unpadded day number.
        assertEquals("5", text(row(grid, cellOf("2024-03-05")), R.id.txtDay));
        a.findViewById(R.id.imgNextMonth).performClick();
        waitUntil(() -> a.isUpdate);
        assertEquals("April", text(screen, R.id.txtCalanderMonth));
        // The feed is cached under its own key, not the contacts'.
        assertTrue(MySession.getCalItemResult(app).contains("C-101 OS 45"));
        assertEquals("", MySession.getContactResult(app));
    }

    @Test
    public void addAppointmentRefusesNoNameThenSavesAndMarksTheDay() throws Exception {
        Calender_All a = openCalendar();
        a.findViewById(R.id.layAddAppointment).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        View form = add.getWindow().getDecorView();
        // Saving an empty form is refused with an error on the person-name field before any client
        // is chosen.
        add.findViewById(R.id.laySave).performClick();
        assertEquals("Please Enter Person Name", ((EditText) add.findViewById(R.id.edPersonName)).getError().toString());

        add.findViewById(R.id.layClient).performClick();
        Dialog clients = ShadowDialog.getLatestDialog();
        ListView clientList = clients.findViewById(R.id.listView);
        // The client picker lists three clients; typing "arun" leaves one, so the filter matches
        // "Arun Nair" regardless of case.
        waitUntil(() -> clientList.getAdapter() != null && clientList.getAdapter().getCount() == 3);
        ((EditText) clients.findViewById(R.id.edSearchd)).setText("arun");
        waitUntil(() -> clientList.getAdapter().getCount() == 1);
        clickItem(clientList, 0);
        // Choosing a client fills both the name and the mobile from the client's record.
        assertEquals("Arun Nair", text(form, R.id.txtClient));
        assertEquals("9800000003", ((EditText) add.findViewById(R.id.edPersonMobile)).getText().toString());

        afterQueuedTasks(); // the dialog's user list is filled in the background
        add.findViewById(R.id.layAppointmentWith).performClick();
        Dialog users = ShadowDialog.getLatestDialog();
        // Rows 0 and 1 are admin and clerk; layOk writes the chosen names one per line.
        clickItem((ListView) users.findViewById(R.id.listView), 0);
        clickItem((ListView) users.findViewById(R.id.listView), 1);
        users.findViewById(R.id.layOk).performClick();
        assertEquals("admin\nclerk", text(form, R.id.txtSelectedUser));
        ((Spinner) add.findViewById(R.id.spnAppointmentType)).setSelection(1);
        ((EditText) add.findViewById(R.id.edFileNo)).setText("C-102");
        // Spinner position 1 is saved as ApId 2 in this save.
        add.findViewById(R.id.laySave).performClick();
        waitUntil(() -> "Successfully Added".equals(ShadowToast.getTextOfLatestToast()));

        // No date or time is picked, so the saved ADate is expected to be today and FromTime 10:00
        // AM.
        String today = ConvertDate.getDateToYMD(new Date());
        Map<String, String> saved = byKey(server.rows("Appointments"), "Id", "4");
        assertNotNull(saved);
        assertEquals("Arun Nair", saved.get("Name"));
        assertEquals("arun@client.example", saved.get("Email"));
        assertEquals(today, saved.get("ADate"));
        assertEquals("10:00 AM", saved.get("FromTime"));
        assertEquals("2", saved.get("ApId"));
        // AssignUser joins the chosen users' ids with '#', admin 1 and clerk 2, while AssignUID is
        // the logged-in admin's id.
        assertEquals("1#2", saved.get("AssignUser"));
        assertEquals("1", saved.get("AssignUID"));
        assertEquals("C-102", saved.get("FileNo"));
        // Saving triggers a third load; waiting for counter 3 and a rebuilt grid means today's
        // cell reflects the new entry.
        waitUntil(() -> a.callCalCounter == 3 && a.isUpdate);
        assertEquals("1", events(today));
    }

    @Test
    public void addReminderRefusesMissingDateAndTitleThenSaves() throws Exception {
        Calender_All a = openCalendar();
        // imgAdd opens a chooser dialog whose layAddReminderD row opens the reminder form, which
        // then becomes the latest dialog.
        a.findViewById(R.id.imgAdd).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layAddReminderD).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        add.findViewById(R.id.laySave).performClick();
        // The date is checked before the title: with neither set, the date toast appears and the
        // title has no error yet.
        assertEquals("Please select reminder date", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.layReminderDate).performClick();
        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        Calendar now = Calendar.getInstance();
        // Sets the picker to today and confirms; idling the looper runs the posted callback, so
        // the form holds the date before the next save.
        picker(pick.getWindow().getDecorView()).updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.laySave).performClick();
        assertEquals("Please Enter Title", ((EditText) add.findViewById(R.id.edTitle)).getError().toString());

        ((EditText) add.findViewById(R.id.edTitle)).setText("Renew the office lease");
        ((EditText) add.findViewById(R.id.edDetails)).setText("Call the landlord");
        ((EditText) add.findViewById(R.id.edNumber)).setText("2");
        ((Spinner) add.findViewById(R.id.spnRepeat)).setSelection(2);
        ((Spinner) add.findViewById(R.id.spnNotification)).setSelection(1);
        ((Spinner) add.findViewById(R.id.spnEvery)).setSelection(2);
        ((CheckBox) add.findViewById(R.id.chkIsComplete)).setChecked(true);
        afterQueuedTasks(); // the dialog's user list is filled in the background
        add.findViewById(R.id.layShareWith).performClick();
        Dialog users = ShadowDialog.getLatestDialog();
        clickItem((ListView) users.findViewById(R.id.listView), 1);
        users.findViewById(R.id.layOk).performClick();
        assertEquals("clerk", text(add.getWindow().getDecorView(), R.id.txtShareWith));
        add.findViewById(R.id.laySave).performClick();
        waitUntil(() -> "Successfully Added".equals(ShadowToast.getTextOfLatestToast()));

        String today = ConvertDate.getDateToYMD(new Date());
        // Looked up by ReminderId 13, the id this save is expected to create.
        Map<String, String> saved = byKey(server.rows("Reminders"), "ReminderId", "13");
        assertEquals("Renew the office lease", saved.get("TitleName"));
        assertEquals(today, saved.get("StartDate"));
        assertEquals("1", saved.get("UID"));
        // RUID holds the shared-with user, clerk's id 2, while UID is the admin who created the
        // reminder.
        assertEquals("2", saved.get("RUID"));
        // Here each stored id is one above its spinner position: repeat position 2 is RepeatId 3
        // named Weekly, every position 2 is Every 3, notification position 1 is DayId 2.
        assertEquals("3", saved.get("RepeatId"));
        assertEquals("Weekly", saved.get("RepeatName"));
        assertEquals("3", saved.get("Every"));
        assertEquals("2", saved.get("DayId"));
        // With edNumber 2 and notification position 1, the notification date is expected 14 days
        // before the start, as a start of 2024-03-19 would give 2024-03-05.
        assertEquals(ConvertDate.getDayByValue(today, -14), saved.get("NotificationDate"));
        assertEquals("1", saved.get("IsCompleted"));
        waitUntil(() -> a.callCalCounter == 3 && a.isUpdate);
        assertEquals("1", events(today));

        // Its edit form, from the day's list, shows whom it is shared with.
        ListView day = openDay(a, today).findViewById(R.id.listView);
        clickItem(day, 0);
        Dialog edit = dialogWith(R.id.edTitle);
        // The share field is filled after the edit dialog opens, so it is polled rather than read
        // once.
        waitUntil(() -> "clerk".equals(text(edit.getWindow().getDecorView(), R.id.txtShareWith)));
    }

    @Test
    public void markedDayListsEntriesOpensTheFileAndEditsAnAppointment() throws Exception {
        Calender_All a = openCalendar();
        goToMarch2024(a);
        Activity d = openDay(a, "2024-03-12");
        ListView list = d.findViewById(R.id.listView);
        assertEquals("12 March 2024", text(d.getWindow().getDecorView(), R.id.txtCurrentDay));
        assertEquals(1, list.getAdapter().getCount());
        // This day's only entry is a hearing labelled "File"; tapping it opens Search with ID 101
        // and an empty NO extra.
        assertEquals("File", text(row(list, 0), R.id.txtDate));
        clickItem(list, 0);
        Intent file = shadowOf(d).getNextStartedActivity();
        assertEquals(Search.class.getName(), file.getComponent().getClassName());
        assertEquals("101", file.getStringExtra("ID"));
        assertEquals("", file.getStringExtra("NO"));

        // Opening a second day builds a new day activity from the same calendar.
        d = openDay(a, "2024-03-05");
        ListView day = d.findViewById(R.id.listView);
        assertEquals(3, day.getAdapter().getCount());
        // Appointment rows show the file number and name joined by ", "; the reminder is the third
        // row.
        assertEquals("C-101, Ravi Mehta", text(row(day, 0), R.id.txtName));
        assertEquals("Reminder", text(row(day, 2), R.id.txtDate));
        clickItem(day, 0);
        Dialog edit = dialogWith(R.id.edPersonName);
        View form = edit.getWindow().getDecorView();
        assertEquals("Update Appointment", text(form, R.id.txtDTitle));
        // Assigned users appear after the dialog shows, so the test polls until both names are in.
        waitUntil(() -> "admin\nclerk".equals(text(form, R.id.txtSelectedUser)));
        ((EditText) edit.findViewById(R.id.edDetails)).setText("Lease dispute, settlement");
        edit.findViewById(R.id.laySave).performClick();
        waitUntil(() -> "Successfully Updated".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> saved = byKey(server.rows("Appointments"), "Id", "1");
        assertEquals("Lease dispute, settlement", saved.get("Details"));
        assertEquals("1#2", saved.get("AssignUser"));
        // The count stays at three, so saving edits appointment 1 in place rather than adding one.
        assertEquals(3, server.rows("Appointments").size());
        // The list reloads after the save; row 0 is rebuilt from the new adapter to see the new
        // details.
        waitUntil(() -> day.getAdapter().getCount() == 3
                && "Lease dispute, settlement".equals(text(row(day, 0), R.id.txtDetails)));
    }

    @Test
    public void reminderEntryOpensItsEditDialogAndSaves() throws Exception {
        Calender_All a = openCalendar();
        goToMarch2024(a);
        Activity d = openDay(a, "2024-03-05");
        ListView day = d.findViewById(R.id.listView);
        clickItem(day, 2);
        Dialog edit = dialogWith(R.id.edTitle);
        View form = edit.getWindow().getDecorView();
        assertEquals("Edit Reminder", text(form, R.id.txtDTitle));
        EditText title = edit.findViewById(R.id.edTitle);
        // The other fields are read only after the title appears, taking the title as the sign
        // that the saved reminder has loaded.
        waitUntil(() -> "Renew the bar council membership".equals(title.getText().toString()));
        // The form shows dates as dd-MM-yyyy while the server stores them as yyyy-MM-dd.
        assertEquals("05-03-2024", text(form, R.id.txtReminderDate));
        assertEquals("clerk", text(form, R.id.txtShareWith));
        assertEquals("Yearly", ((Spinner) edit.findViewById(R.id.spnRepeat)).getSelectedItem().toString());
        assertEquals("Week", ((Spinner) edit.findViewById(R.id.spnNotification)).getSelectedItem().toString());

        title.setText("Renew the bar council card");
        edit.findViewById(R.id.laySave).performClick();
        waitUntil(() -> "Successfully Updated".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> saved = byKey(server.rows("Reminders"), "ReminderId", "11");
        assertEquals("Renew the bar council card", saved.get("TitleName"));
        assertEquals("2024-03-05", saved.get("StartDate"));
        // NotificationDate stays 14 days before the unchanged start, 2024-03-05 giving 2024-02-20,
        // under the "Week" setting.
        assertEquals("2024-02-20", saved.get("NotificationDate"));
        assertEquals(2, server.rows("Reminders").size());
        // Row 2 is read right after the toast with no wait, so the day list must already show the
        // new title by then.
        assertEquals("Renew the bar council card", text(row(day, 2), R.id.txtName));
    }

    @Test
    public void dayTitleKeepsTheFileNumberAfterTheAppointmentsReload() throws Exception {
        Calender_All a = openCalendar();
        goToMarch2024(a);
        ListView day = openDay(a, "2024-03-05").findViewById(R.id.listView);
        clickItem(day, 0);
        Dialog edit = dialogWith(R.id.edPersonName);
        waitUntil(() -> "admin\nclerk".equals(text(edit.getWindow().getDecorView(), R.id.txtSelectedUser)));
        // Holding the old adapter lets the wait tell a fresh load apart from the list as it stood
        // before the save.
        Object shown = day.getAdapter();
        edit.findViewById(R.id.laySave).performClick();
        waitUntil(() -> "Successfully Updated".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> day.getAdapter() != shown && day.getAdapter().getCount() == 3);
        // After the reload, row 0 must still join the file number and name.
        assertEquals("C-101, Ravi Mehta", text(row(day, 0), R.id.txtName));
    }
}
