/*
 * Checks the home day view. It covers what the view lists for today and for a picked day, how its
 * arrows step one day either way, and how it fetches rights and registers the device's push token.
 * It also checks how its search box and file rows open the case search screen. openHome() starts
 * the view and waits for both the day list and the rights. pickDay() drives the date dialog and
 * waits for an expected row count. JUnit builds a new instance for each test, so the home and list
 * fields never carry over between tests.
 */
package talrifen.associates.advocates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talrifen.associates.advocates.CalendarTest.byKey;
import static talrifen.associates.advocates.CalendarTest.clickItem;
import static talrifen.associates.advocates.CalendarTest.picker;
import static talrifen.associates.advocates.CalendarTest.row;
import static talrifen.associates.advocates.CalendarTest.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.utils.ConvertDate;
import com.utils.MySession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/** The home day view (Calender_All_Details_Home) the header's Home icon opens. */
public class HomeDayTest extends ScreenTestBase {

    private Activity home;
    private ListView list;

    /**
     * Gives today in the form the Calendar rows' start uses, so a row seeded with it lands on the
     * day the view opens to.
     */
    private static String today() {
        return ConvertDate.getDateToYMD(new Date());
    }

    /** The home view as the Home icon opens it, once its day list is built and the rights are read. */
    private void openHome() {
        // A fresh Permission replaces the shared one, so the wait below sees IsView only after
        // this view has read the rights, not a value left from earlier.
        TempData.permissionSearch = new Permission();
        Intent open = new Intent(app, Calender_All_Details_Home.class).putExtra("ISD", "1")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        home = Robolectric.buildActivity(Calender_All_Details_Home.class, open).setup().get();
        list = home.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter() != null && TempData.permissionSearch.IsView);
    }

    private void pickDay(int year, int month, int day, int rows) {
        home.findViewById(R.id.layDateSelect).performClick();
        // The date dialog is an AlertDialog holding a DatePicker, which picker() finds. Calendar
        // months are zero based, so MARCH is 2.
        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        picker(pick.getWindow().getDecorView()).updateDate(year, month, day);
        pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the date change, and the list then reloads from the server; the expected row
        // count shows the reload is done.
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> list.getAdapter().getCount() == rows);
    }

    @Test
    public void showsTodaysEntriesAndBadgesRefreshesRightsAndRegistersTheDevice() throws Exception {
        // A calendar row dated today is added before the view opens, so the opening list has
        // exactly one entry.
        Map<String, String> hearing = new LinkedHashMap<>();
        hearing.put("Uid", "1");
        hearing.put("id", "102");
        hearing.put("title", "C-102 WP 812/2024, hearing");
        hearing.put("url", "file");
        hearing.put("start", today() + " 11:00:00");
        server.rows("Calendar").add(hearing);
        loggedInAs("admin");
        // This token is what the view stores as the device's Registration for user 1.
        MySession.setAccessToken(app, "push-token-1");
        MySession.setPermission(app, ""); // rights not read yet: the home view fetches them
        openHome();
        View screen = home.getWindow().getDecorView();
        assertTrue(Permission.check(app, Permission.p_caseentry).IsView); // rights came back from the server
        // The first header label shows the date, and txtCurrentMonthYear shows the day name.
        assertEquals(ConvertDate.yyTODayMonthYear(today()), text(screen, R.id.txtCurrentDay));
        assertEquals(ConvertDate.yyTODayName(today()), text(screen, R.id.txtCurrentMonthYear));
        assertEquals(1, list.getAdapter().getCount());
        // The row's url "file" is shown capitalised in the date label.
        assertEquals("File", text(row(list, 0), R.id.txtDate));
        assertEquals("C-102 WP 812/2024, hearing", text(row(list, 0), R.id.txtName));

        // Device registration and the badge counts arrive after the day list, so the test waits
        // for both before reading them.
        waitUntil(() -> byKey(server.rows("Devices"), "UID", "1") != null && "3".equals(text(screen, R.id.txtAppointmentCount)));
        assertEquals("push-token-1", byKey(server.rows("Devices"), "UID", "1").get("Registration"));
        assertEquals("4", text(screen, R.id.txtTaskCount));
        assertEquals(View.VISIBLE, home.findViewById(R.id.txtFollowUpCount).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.txtBlogCount).getVisibility());
    }

    @Test
    public void arrowsAndDatePickerChangeTheDayShown() throws Exception {
        loggedInAs("admin");
        openHome();
        View screen = home.getWindow().getDecorView();
        // The picked day has three seeded entries, one of them a reminder.
        pickDay(2024, Calendar.MARCH, 5, 3);
        assertEquals("05 March 2024", text(screen, R.id.txtCurrentDay));
        assertEquals("Tuesday", text(screen, R.id.txtCurrentMonthYear));
        assertEquals("C-101, Ravi Mehta", text(row(list, 0), R.id.txtName));
        // The time range is shown in 12-hour form with AM/PM.
        assertEquals("10:00 AM To 11:00 AM", text(row(list, 0), R.id.txtTime));
        assertEquals("Reminder", text(row(list, 2), R.id.txtDate));

        // Each arrow moves one day despite "Month" in its id. The header label changes at once,
        // while the rows reload afterwards.
        home.findViewById(R.id.imgNextMonth).performClick();
        assertEquals("06 March 2024", text(screen, R.id.txtCurrentDay));
        waitUntil(() -> list.getAdapter().getCount() == 0);
        home.findViewById(R.id.imgPrevMonth).performClick();
        assertEquals("05 March 2024", text(screen, R.id.txtCurrentDay));
        waitUntil(() -> list.getAdapter().getCount() == 3);
    }

    @Test
    public void searchIsRefusedToAUserWithoutTheCaseSearchRight() throws Exception {
        // Turns off user 1's view right for case search in the server's UserPages before login, so
        // the rights the view fetches lack it.
        for (Map<String, String> right : server.rows("UserPages")) {
            if (right.get("UID").equals("1") && right.get("PageName").equals(Permission.p_casesearch)) {
                right.put("IsView", "False");
            }
        }
        loggedInAs("admin");
        Intent open = new Intent(app, Calender_All_Details_Home.class).putExtra("ISD", "1");
        home = Robolectric.buildActivity(Calender_All_Details_Home.class, open).setup().get();
        settle(); // the rights are read again once the day is loaded
        home.findViewById(R.id.ImgSearch).performClick();
        ((EditText) home.findViewById(R.id.edSearch)).setText("c 101");
        home.findViewById(R.id.layGoSearch).performClick();
        // Without the right, the search shows a toast and starts no screen.
        assertEquals("You have no permission for search.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void fileNumberBoxAndFileRowOpenTheCaseFile() throws Exception {
        loggedInAs("admin");
        openHome();
        home.findViewById(R.id.ImgSearch).performClick();
        home.findViewById(R.id.layGoSearch).performClick();
        // An empty box is refused with a toast asking for a file name.
        assertEquals("Please Enter File Name", ShadowToast.getTextOfLatestToast());
        ((EditText) home.findViewById(R.id.edSearch)).setText("c 101");
        home.findViewById(R.id.layGoSearch).performClick();
        Intent typed = shadowOf(home).getNextStartedActivity();
        assertEquals(Search.class.getName(), typed.getComponent().getClassName());
        // "c 101" is sent upper-cased with the space turned into a hyphen. It goes as NO, with ID
        // empty.
        assertEquals("C-101", typed.getStringExtra("NO"));
        assertEquals("", typed.getStringExtra("ID"));

        // The picked day has one file row. Tapping it passes the case id as ID with NO empty, the
        // reverse of the typed search.
        pickDay(2024, Calendar.MARCH, 12, 1);
        clickItem(list, 0);
        Intent row = shadowOf(home).getNextStartedActivity();
        assertEquals(Search.class.getName(), row.getComponent().getClassName());
        assertEquals("101", row.getStringExtra("ID"));
        assertEquals("", row.getStringExtra("NO"));
    }
}
