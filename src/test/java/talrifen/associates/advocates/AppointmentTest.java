/*
 * Robolectric tests of the appointment screens: the list opened from the badge, the date-range
 * search, the month calendar, the add dialog and the edit dialog for a day. Each test reads and
 * writes the base class's in-memory server rows and waits on the screens' static state
 * (Appointment.Appoinment_Array, CalendarArray, isUpdate) and on shown dialogs. The static fields
 * on Appointment and TempData carry data between screens, so tests set them the way the app would
 * before building a screen. The helpers build row views fresh, walk view trees, and find the
 * newest dialog that holds a given view.
 */
package talrifen.associates.advocates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.utils.ConvertDate;
import com.utils.MySession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class AppointmentTest extends ScreenTestBase {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int position) {
        // Builds a new row view with no recycled view, so it shows the adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    private static void clickItem(AdapterView<?> list, int position) {
        // Clicks a freshly built row view and passes the position as the id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first search that checks the view itself before its children in order, and returns
        // null when nothing matches.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        // The loop condition also guards the cast, so a view that is not a group ends the loop at
        // once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** The newest shown dialog holding the view (a progress dialog may be shown over it). */
    private static Dialog dialogWith(int id) {
        // Walks from the newest dialog to the oldest, so a progress dialog shown later is skipped
        // because it lacks the id.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog d = ShadowDialog.getShownDialogs().get(i);
            if (d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    /**
     * Returns the first row whose column equals value, or null; calling equals on value handles
     * rows that lack the column.
     */
    private static Map<String, String> row(Iterable<Map<String, String>> rows, String column, String value) {
        for (Map<String, String> r : rows) {
            if (value.equals(r.get(column))) {
                return r;
            }
        }
        return null;
    }

    /** The calendar screen, as the host starts it, once users, types and appointments are loaded and the grid is built. */
    private Appointment openCalendar() throws Exception {
        loggedInAs("admin");
        Appointment a = Robolectric.buildActivity(Appointment.class, new Intent(app, Appointment.class)).setup().get();
        // Waits until every server appointment has loaded, the latest dialog (the loading one) is
        // closed and isUpdate marks the grid as built.
        waitUntil(() -> Appointment.Appoinment_Array.size() == server.rows("Appointments").size()
                && !ShadowDialog.getLatestDialog().isShowing() && a.isUpdate);
        return a;
    }

    private static int cellOf(String ymd) {
        // Returns -1 for a date outside the grid; neighbouring-month cells have no Key_Date.
        for (int i = 0; i < Appointment.CalendarArray.size(); i++) {
            if (ymd.equals(Appointment.CalendarArray.get(i).get(Appointment.Key_Date))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void listShowsAppointmentsClearsBadgeRegistersDeviceAndOpensLinks() throws Exception {
        loggedInAs("admin");
        // A badge count of 3 is seeded so the test can see the screen clear it.
        MySession.setCount(app, "3", "AppointCount");
        TempData.permissionSearch = Permission.check(app, Permission.p_casesearch); // as the Home screen leaves it
        String today = ConvertDate.getDateToYMD(new Date());
        // Dates are set relative to now so the test passes on any day.
        server.rows("Appointments").get(0).put("ADate", today);
        server.rows("Appointments").get(1).put("ADate", ConvertDate.getDayByValue(today, 1));
        // The badge shortcut's intent (MenuData, CasesList): today and the day after.
        Intent open = new Intent(app, Appointment_List.class).putExtra("ISD", "1").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Activity a = Robolectric.buildActivity(Appointment_List.class, open).setup().get();
        ListView list = a.findViewById(R.id.listCasesList);
        badgeCleared(a, "1", "AppointCount");
        assertEquals(2, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("Ravi Mehta", text(first, R.id.txtName));
        // The row shows the date in the dd-MM-yyyy form that yyTOdd2 produces.
        assertEquals(ConvertDate.yyTOdd2(today), text(first, R.id.txtDate));
        assertEquals("Meeting", text(first, R.id.txtAppType));
        // The date-range bar is hidden when the screen is opened with ISD.
        assertEquals(View.GONE, a.findViewById(R.id.layDT).getVisibility());
        // Opening the screen also resets UID 1's count on the server and registers this device
        // under UID 1.
        assertEquals("0", row(server.rows("NotificationCounts"), "UID", "1").get("AppointCount"));
        assertEquals("1", server.rows("Devices").get(0).get("UID"));

        a.findViewById(R.id.layCase).performClick();
        Intent cases = shadowOf(a).getNextStartedActivity();
        assertEquals(CasesList.class.getName(), cases.getComponent().getClassName());
        assertEquals("1", cases.getStringExtra("ISD"));

        // A tap on the empty box only shows a toast; "c 101" is then sent as "C-101", upper-cased
        // with the space turned into a hyphen.
        a.findViewById(R.id.ImgSearch).performClick();
        a.findViewById(R.id.layGoSearch).performClick();
        assertEquals("Please Enter File Name", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.edSearch)).setText("c 101");
        a.findViewById(R.id.layGoSearch).performClick();
        Intent file = shadowOf(a).getNextStartedActivity();
        assertEquals(Search.class.getName(), file.getComponent().getClassName());
        assertEquals("C-101", file.getStringExtra("NO"));

        a.findViewById(R.id.ImgCaseSearch).performClick();
        assertEquals(CaseSearch.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void goListsTheAppointmentsFromTheStartDateThroughTheGivenDays() throws Exception {
        loggedInAs("admin");
        Activity a = Robolectric.buildActivity(Appointment_List.class, new Intent(app, Appointment_List.class)).setup().get();
        ListView list = a.findViewById(R.id.listCasesList);
        waitUntil(() -> list.getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing());
        // The picked date becomes the start of the range.
        a.findViewById(R.id.layDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, Calendar.MARCH, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the callbacks posted by the dialog button before the
        // duration is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) a.findViewById(R.id.edDurationDay)).setText("6");
        a.findViewById(R.id.layGo).performClick();
        // The appointments of 5 March; Arun Nair's of 12 March lies past the sixth day.
        waitUntil(() -> list.getAdapter().getCount() == 2 && !ShadowDialog.getLatestDialog().isShowing());
        // Row 1 is the second appointment of 5 March.
        assertEquals("Sunita Rao", text(row(list, 1), R.id.txtName));
    }

    @Test
    public void calendarMarksAppointmentDaysMovesMonthsAndOpensADay() throws Exception {
        Appointment a = openCalendar();
        Calendar now = Calendar.getInstance();
        // Counts the months from March 2024 to now, plus one more click to reach February 2024; in
        // May 2025, for example, back = 12 + 4 - 2 = 14, and 15 clicks go from May 2025 back to
        // February 2024.
        int back = (now.get(Calendar.YEAR) - 2024) * 12 + now.get(Calendar.MONTH) - Calendar.MARCH;
        for (int i = 0; i <= back; i++) {
            a.findViewById(R.id.imgPrevMonth).performClick();
            // Each click rebuilds the grid, so the test waits before the next click.
            waitUntil(() -> a.isUpdate);
        }
        assertEquals("February", text(a.getWindow().getDecorView(), R.id.txtCalanderMonth));
        a.findViewById(R.id.imgNextMonth).performClick();
        waitUntil(() -> a.isUpdate);
        assertEquals("March", text(a.getWindow().getDecorView(), R.id.txtCalanderMonth));
        assertEquals("2024", text(a.getWindow().getDecorView(), R.id.txtCalanderYear));
        AdapterView<?> grid = a.findViewById(R.id.calendarView);
        // Key_Events is "1" on a day that has appointments (5 March has two, yet reads "1") and
        // "0" otherwise.
        assertEquals("1", Appointment.CalendarArray.get(cellOf("2024-03-05")).get(Appointment.Key_Events));
        assertEquals("1", Appointment.CalendarArray.get(cellOf("2024-03-12")).get(Appointment.Key_Events));
        assertEquals("0", Appointment.CalendarArray.get(cellOf("2024-03-06")).get(Appointment.Key_Events));
        // The cell shows the day of the month without padding.
        assertEquals("5", text(grid.getAdapter().getView(cellOf("2024-03-05"), null, grid), R.id.txtDay));

        // A tap on a marked day shows a dialog whose detail item starts Appointment_Details; that
        // screen is then built from the intent.
        clickItem(grid, cellOf("2024-03-05"));
        ShadowDialog.getLatestDialog().findViewById(R.id.layDetail).performClick();
        Intent day = shadowOf(a).getNextStartedActivity();
        assertEquals(Appointment_Details.class.getName(), day.getComponent().getClassName());
        Activity d = Robolectric.buildActivity(Appointment_Details.class, day).setup().get();
        ListView list = d.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Ravi Mehta", text(row(list, 0), R.id.txtName));
        // Times appear as a range in 12-hour form.
        assertEquals("02:00 PM To 03:00 PM", text(row(list, 1), R.id.txtTime));
    }

    @Test
    public void tappingADayOfTheNeighbouringMonthOpensNothing() throws Exception {
        Appointment a = openCalendar();
        if (Appointment.CalendarArray.size() == 28) { // a February from Sunday to Saturday has no such days
            a.findViewById(R.id.imgNextMonth).performClick();
            waitUntil(() -> a.isUpdate);
        }
        // Stops at the first cell without a Key_Date, a neighbouring-month cell, which is index 0
        // when leading cells are padding.
        int padding = 0;
        while (Appointment.CalendarArray.get(padding).get(Appointment.Key_Date) != null) {
            padding++;
        }
        Dialog before = ShadowDialog.getLatestDialog();
        clickItem((AdapterView<?>) a.findViewById(R.id.calendarView), padding);
        // The same latest dialog means the tap opened nothing.
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void addAppointmentNeedsAPersonNameAndIsSaved() throws Exception {
        Appointment a = openCalendar();
        // Saving with an empty name puts an error on the field and sends nothing.
        a.findViewById(R.id.imgAdd).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        add.findViewById(R.id.laySave).performClick();
        assertEquals("Please Enter Person Name", ((EditText) add.findViewById(R.id.edPersonName)).getError().toString());

        ((EditText) add.findViewById(R.id.edPersonName)).setText("Meera Iyer");
        ((EditText) add.findViewById(R.id.edPersonMobile)).setText("9800000009");
        ((EditText) add.findViewById(R.id.edDetails)).setText("Will drafting");
        ((Spinner) add.findViewById(R.id.spnAppointmentType)).setSelection(1);
        add.findViewById(R.id.layStartTime).performClick();
        // The TimePicker is found by walking the dialog's view tree.
        AlertDialog time = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = find(time.getWindow().getDecorView(), TimePicker.class);
        picker.setHour(9);
        picker.setMinute(30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 9:30 is shown as "09:30 AM", zero-padded 12-hour form.
        assertEquals("09:30 AM", text(add.getWindow().getDecorView(), R.id.txtStartTime));
        add.findViewById(R.id.layAppointmentWith).performClick();
        Dialog users = ShadowDialog.getLatestDialog();
        // Row 1 of the user list is the user whose UID 2 is later sent as AssignUser.
        clickItem((ListView) users.findViewById(R.id.listView), 1);
        users.findViewById(R.id.layOk).performClick();
        assertEquals("clerk", text(add.getWindow().getDecorView(), R.id.txtSelectedUser));

        // The count before saving lets the reload wait below check for exactly one new
        // appointment.
        int before = server.rows("Appointments").size();
        add.findViewById(R.id.laySave).performClick();
        waitUntil(() -> "Successfully Added".equals(ShadowToast.getTextOfLatestToast()));
        String today = ConvertDate.getDateToYMD(new Date());
        Map<String, String> saved = row(server.rows("Appointments"), "Name", "Meera Iyer");
        assertNotNull(saved);
        // ApId 2 is the type at spinner position 1, which the day list later shows as
        // Consultation.
        assertEquals("2", saved.get("ApId"));
        // No date was picked, so today's date is sent.
        assertEquals(today, saved.get("ADate"));
        assertEquals("09:30 AM", saved.get("FromTime"));
        // No end time was picked, so the form's default of 06:00 PM is sent.
        assertEquals("06:00 PM", saved.get("ToTime"));
        assertEquals("2", saved.get("AssignUser"));
        // The reload marks today's cell.
        waitUntil(() -> Appointment.Appoinment_Array.size() == before + 1 && a.isUpdate
                && "1".equals(Appointment.CalendarArray.get(cellOf(today)).get(Appointment.Key_Events)));

        // The day's list and the edit form show its type and assigned user.
        TempData.selected_Date = today;
        // TempData.selected_Date, set above, tells the details screen which day to load.
        Activity d = Robolectric.buildActivity(Appointment_Details.class, new Intent(app, Appointment_Details.class)).setup().get();
        ListView list = d.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Type and user name are shown in separate fields and joined here for one check.
        assertEquals("Consultation clerk", text(row(list, 0), R.id.txtType) + " " + text(row(list, 0), R.id.txtUserName));
        clickItem(list, 0);
        Dialog edit = dialogWith(R.id.txtDTitle);
        assertEquals("Consultation", ((Spinner) edit.findViewById(R.id.spnAppointmentType)).getSelectedItem().toString());
        // Assigned users load after the form opens, so the test waits for them.
        waitUntil(() -> "clerk".equals(text(edit.getWindow().getDecorView(), R.id.txtSelectedUser)));
    }

    @Test
    public void editFromTheDayListLoadsAssignedUsersAndSaves() throws Exception {
        openCalendar();
        TempData.selected_Date = "2024-03-05"; // what a tap on the marked day leaves
        Activity d = Robolectric.buildActivity(Appointment_Details.class, new Intent(app, Appointment_Details.class)).setup().get();
        ListView list = d.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The yyyy-MM-dd date from TempData is shown as the "dd MMMM yyyy" header.
        assertEquals("05 March 2024", text(d.getWindow().getDecorView(), R.id.txtCurrentDay));

        clickItem(list, 0);
        Dialog edit = dialogWith(R.id.txtDTitle);
        View form = edit.getWindow().getDecorView();
        assertEquals("Update Appointment", text(form, R.id.txtDTitle));
        assertEquals("Ravi Mehta", ((EditText) edit.findViewById(R.id.edPersonName)).getText().toString());
        // Two assigned users are listed one per line.
        waitUntil(() -> "admin\nclerk".equals(text(form, R.id.txtSelectedUser)));

        ((EditText) edit.findViewById(R.id.edDetails)).setText("Lease dispute, settlement terms");
        int before = server.rows("Appointments").size();
        edit.findViewById(R.id.laySave).performClick();
        waitUntil(() -> "Successfully Updated".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> saved = row(server.rows("Appointments"), "Id", "1");
        assertEquals("Lease dispute, settlement terms", saved.get("Details"));
        // The assigned users are saved as their UIDs joined by "#".
        assertEquals("1#2", saved.get("AssignUser"));
        // An update keeps the row count the same; the row with Id 1 is changed in place.
        assertEquals(before, server.rows("Appointments").size());
        // The open day list reloads and shows the new details in its first row.
        waitUntil(() -> list.getAdapter().getCount() == 2
                && "Lease dispute, settlement terms".equals(text(row(list, 0), R.id.txtDetails)));
    }
}
