/*
 * Tests the case list screens as admin: the cause list, which loads by a date window, and three
 * lists that load their rows on open. The requests sent to the fake service are read back as JSON
 * text to check the start date, end date, duration and past-date flag. Other checks cover row
 * fields, a row tap that opens Search with the file's ID and an empty NO, and the file-number box
 * that opens Search by number with an empty ID. Tests that set TempData's search right leave it to
 * the @After reset, so no test sees another's right.
 */
package talrifen.associates.advocates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CaseListsTest extends ScreenTestBase {

    /**
     * Local copies of CaseFileTest's text and row helpers, taking any View root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @After
    public void resetSearchRight() {
        // permissionSearch is static, so a right set by one test would otherwise carry into the
        // next.
        TempData.permissionSearch = new Permission();
    }

    /** The Ob of the last call of the procedure, as sent (JSON text). */
    private String lastSent(String proc) {
        // Scans the request bodies newest first, so the last call of the procedure is returned.
        List<String> all = server.requests("/aService.asmx");
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).contains(proc)) {
                // The body carries the JSON with quotes escaped as &quot;, which are turned back
                // so col fragments can match. An empty result when there is no call makes every
                // contains check fail.
                return all.get(i).replace("&quot;", "\"");
            }
        }
        return "";
    }

    private static String col(String name, String value) {
        // Builds one column entry exactly as sent, with no spaces and ColumnName before
        // ColumnData.
        return "{\"ColumnName\":\"" + name + "\",\"ColumnData\":\"" + value + "\"}";
    }

    /** A list screen as its drawer entry opens it (no extras), once it shows its rows. */
    private Activity open(Class<? extends Activity> screen, int listId, int rows) throws Exception {
        loggedInAs("admin");
        Activity a = Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
        ListView list = a.findViewById(listId);
        // Also waits for the latest dialog to close; this relies on the screen having shown a
        // dialog while loading.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows
                && !ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    /** Picks 12 March 2024 as the start date. */
    private static void pickStartDate(Activity a) {
        a.findViewById(R.id.layDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 2 counts from zero, so this is March.
        picker.updateDate(2024, 2, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the picker's callback before callers read txtDate.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void go(Activity a, String days, int rows) {
        ((EditText) a.findViewById(R.id.edDurationDay)).setText(days);
        a.findViewById(R.id.layGo).performClick();
        ListView list = a.findViewById(R.id.listCasesList);
        // The same dialog check keeps the wait going until the reload's dialog has closed.
        waitUntil(() -> list.getAdapter().getCount() == rows && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void causeListShowsTodaysWindowThenTheChosenOne() throws Exception {
        Activity a = open(CasesList.class, R.id.listCasesList, 0);
        // Today's date is formatted locally in the default time zone, as the screen's first
        // request uses it.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String sent = lastSent("storeGetCaseUpToLD");
        assertTrue(sent.contains(col("Dur", "1")));
        assertTrue(sent.contains(col("StartDate", today)));
        assertTrue(sent.contains(col("IsPre", "false")));

        pickStartDate(a);
        assertEquals("12-3-2024", text(a.getWindow().getDecorView(), R.id.txtDate));
        a.findViewById(R.id.chkPreDate).performClick();
        go(a, "1", 2);
        sent = lastSent("storeGetCaseUpToLD");
        assertTrue(sent.contains(col("StartDate", "2024-03-12")));
        // A duration of 1 gives an end date one day after the chosen start.
        assertTrue(sent.contains(col("EndDate", "2024-03-13")));
        // Clicking chkPreDate flips IsPre from the false sent on open to true.
        assertTrue(sent.contains(col("IsPre", "true")));
        ListView list = a.findViewById(R.id.listCasesList);
        View first = row(list, 0);
        assertEquals("C-101", text(first, R.id.txtFileNo));
        assertEquals("12-03-2024", text(first, R.id.txtNextDate));
        assertEquals("20-02-2024", text(first, R.id.txtPreviesDate));
        assertEquals("Ravi Mehta", text(first, R.id.txtClient));
        assertEquals("C-103", text(row(list, 1), R.id.txtFileNo));

        // Widening to 8 days brings a third row, with C-102 now second.
        go(a, "8", 3);
        assertTrue(lastSent("storeGetCaseUpToLD").contains(col("Dur", "8")));
        assertEquals("C-102", text(row(list, 1), R.id.txtFileNo));
    }

    @Test
    public void orderPreparationAndToUpdateListTheirCasesAndARowOpensTheFile() throws Exception {
        Object[][] screens = {
                {CasesPanding.class, R.id.listPanding},
                {CasesPanding2.class, R.id.listPanding},
                {CasesRequired.class, R.id.listRequired},
                {CasesList.class, R.id.listCasesList},
        };
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) s[0];
            int listId = (Integer) s[1];
            Activity a;
            // The cause list opens empty, so it needs a start date and Go before its rows appear.
            if (screen == CasesList.class) {
                a = open(screen, listId, 0);
                pickStartDate(a);
                go(a, "8", 3);
            } else {
                a = open(screen, listId, 3);
                View second = row((ListView) a.findViewById(listId), 1);
                assertEquals(screen.getSimpleName(), "C-102", text(second, R.id.txtFileNo));
                assertEquals(screen.getSimpleName(), "Arun Nair", text(second, R.id.txtClient));
                assertEquals(screen.getSimpleName(), "19-03-2024", text(second, R.id.txtNextDate));
            }
            ListView list = a.findViewById(listId);
            // Row 1 is file 102 on every screen, so each start must carry ID 102.
            shadowOf(list).performItemClick(1);
            Intent file = shadowOf(a).getNextStartedActivity();
            assertEquals(Search.class.getName(), file.getComponent().getClassName());
            assertEquals(screen.getSimpleName(), "102", file.getStringExtra("ID"));
            assertEquals(screen.getSimpleName(), "", file.getStringExtra("NO"));
        }
    }

    @Test
    public void fileNumberBoxOpensTheTypedFileAndIconOpensCaseSearch() throws Exception {
        Object[][] screens = {
                {CasesList.class, R.id.listCasesList, 0},
                {CasesPanding.class, R.id.listPanding, 3},
                {CasesPanding2.class, R.id.listPanding, 3},
                {CasesRequired.class, R.id.listRequired, 3},
        };
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) s[0];
            Activity a = open(screen, (Integer) s[1], (Integer) s[2]);
            // The search right as the home day view leaves it.
            TempData.permissionSearch = Permission.check(app, Permission.p_casesearch);
            a.findViewById(R.id.ImgSearch).performClick();
            EditText box = a.findViewById(R.id.edSearch);
            assertEquals(View.VISIBLE, box.getVisibility());
            a.findViewById(R.id.layGoSearch).performClick();
            assertEquals(screen.getSimpleName(), "Please Enter File Name", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(a).getNextStartedActivity());

            // The typed "c 10-3" reaches Search as "C-103", with the case and dash fixed, and is
            // sent as NO with an empty ID.
            box.setText("c 10-3");
            a.findViewById(R.id.layGoSearch).performClick();
            Intent file = shadowOf(a).getNextStartedActivity();
            assertEquals(Search.class.getName(), file.getComponent().getClassName());
            assertEquals("", file.getStringExtra("ID"));
            assertEquals(screen.getSimpleName(), "C-103", file.getStringExtra("NO"));

            a.findViewById(R.id.ImgCaseSearch).performClick();
            assertEquals(CaseSearch.class.getName(),
                    shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void fileNumberBoxHoldingOnlyADashAsksForTheFileName() throws Exception {
        Activity a = open(CasesList.class, R.id.listCasesList, 0);
        TempData.permissionSearch = Permission.check(app, Permission.p_casesearch);
        a.findViewById(R.id.ImgSearch).performClick();
        ((EditText) a.findViewById(R.id.edSearch)).setText(" - ");
        a.findViewById(R.id.layGoSearch).performClick();
        assertEquals("Please Enter File Name", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
