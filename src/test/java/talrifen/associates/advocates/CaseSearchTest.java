/*
 * Drives the case-search screen under Robolectric as a logged-in admin, against the test server
 * that the inherited server field reaches. Small helpers do the repeated gestures: pick opens a
 * pick-list dialog, filters it and taps the one remaining row; pickDate sets a date dialog; search
 * presses the search row and waits for the result dialog; lastSearchSent reads the newest request
 * the server logged at the service path. Each test opens a fresh screen through open, so form
 * state never carries between tests, and the request log is only read by its last entry.
 */
package talrifen.associates.advocates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

public class CaseSearchTest extends ScreenTestBase {

    /**
     * Casts the view found by id to TextView, so an id that is absent or names another view type
     * throws instead of giving text.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** CaseSearch as a list screen's case-search icon opens it. */
    private Activity open() throws Exception {
        // Logs in first; setup() then takes the activity through create, start, resume and visible
        // in one call, so the screen it returns is ready for clicks.
        loggedInAs("admin");
        return Robolectric.buildActivity(CaseSearch.class, new Intent(app, CaseSearch.class)).setup().get();
    }

    /** Opens a pick list, waits for its rows, types into its search box and taps the one row left. */
    private static void pick(Activity a, int rowId, int rows, String typed, String name, int fieldId) {
        a.findViewById(rowId).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = d.findViewById(R.id.listItem);
        // Waits for the full list before filtering: rows is the unfiltered count, e.g. 3 case
        // types, so a filter typed too early could act on a list still loading.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        // The adapter object is kept because filtering is detected by the list getting a different
        // adapter, not by a change of count, so a filter that kept the count would still be seen.
        Adapter all = list.getAdapter();
        d.findViewById(R.id.myImgSearch).performClick();
        ((EditText) d.findViewById(R.id.edSearchCus)).setText(typed);
        waitUntil(() -> list.getAdapter() != all);
        // Exactly one row must survive the typed text; "MEERA" and "writ" matching mixed-case
        // names show the filter ignores case.
        assertEquals(name, 1, list.getAdapter().getCount());
        assertEquals(name, text(list.getAdapter().getView(0, null, list), R.id.txtitem));
        shadowOf(list).performItemClick(0);
        // Tapping the row is expected to close the dialog and copy the row's text into the form
        // field fieldId names.
        assertFalse(d.isShowing());
        assertEquals(name, text(a.getWindow().getDecorView(), fieldId));
    }

    private static void pickDate(Activity a, int rowId, int day) {
        a.findViewById(rowId).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based in updateDate, so (2024, 0, 5) is 5 January, which the form shows
        // as "5-1-2024": day, then month without padding, then year.
        picker.updateDate(2024, 0, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the date listener's update to the form runs before the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView search(Activity a) {
        a.findViewById(R.id.laySave).performClick();
        // A progress dialog can be the latest one for a while; waiting on the result dialog's type
        // skips past it.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CaseSearch.SearchResultDialog);
        return ShadowDialog.getLatestDialog().findViewById(R.id.CaseSearchResultList);
    }

    private String lastSearchSent() {
        List<String> all = server.requests("/aService.asmx");
        // Throws if no request has been logged yet, so it is read only after a search has gone
        // out.
        return all.get(all.size() - 1);
    }

    @Test
    public void eachPickListLoadsFiltersAndFillsItsField() throws Exception {
        Activity a = open();
        pick(a, R.id.layCaseType, 3, "writ", "Writ Petition", R.id.txtCaseType);
        pick(a, R.id.layClient, 3, "MEERA", "Meera Joseph", R.id.txtClient);
        pick(a, R.id.layReference, 1, "asha", "Asha Menon", R.id.txtReference);
        pick(a, R.id.layCaseStatus, 4, "pend", "Pending", R.id.txtCaseStatus);
        pick(a, R.id.layInchargeAdvocate, 2, "thomas", "K. Thomas", R.id.txtInchargeAdvocate);
        pick(a, R.id.layOppSideAdvocate, 2, "das", "R. Das", R.id.txtOppSideAdvocate);
        pick(a, R.id.layDistrict, 2, "erna", "Ernakulam", R.id.txtDistrict);
        pick(a, R.id.layCourt, 2, "high", "High Court of Kerala", R.id.txtCourt);
    }

    @Test
    public void throughYearAndDatesAreChosenHereAndSentWithTheSearch() throws Exception {
        Activity a = open();
        a.findViewById(R.id.layThrough).performClick();
        // Row 2 of the Through list is expected to be "Other", as the assertion below checks.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listItem)).performItemClick(2);
        a.findViewById(R.id.layYear).performClick();
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // The year list is expected to run down from the current year, so index thisYear - 2024
        // lands on 2024; two years after 2024 it is index 2.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listItem)).performItemClick(thisYear - 2024);
        pickDate(a, R.id.layPaperFDate, 5);
        pickDate(a, R.id.layPaperTDate, 6);
        pickDate(a, R.id.layFDate, 7);
        pickDate(a, R.id.layTDate, 8);
        View form = a.getWindow().getDecorView();
        assertEquals("Other", text(form, R.id.txtThrough));
        assertEquals("2024", text(form, R.id.txtYear));
        assertEquals("5-1-2024", text(form, R.id.txtPaperFDate));
        assertEquals("8-1-2024", text(form, R.id.txtTDate));
        // Choosing these values must not reach the service; only the search sends them.
        assertTrue(server.requests("/aService.asmx").isEmpty());

        ListView found = search(a);
        assertEquals(2, found.getAdapter().getCount());
        String sent = lastSearchSent();
        // Each tag pairs a form value with its request field, as the days show: Through in tr,
        // year in ys, the paper dates 5 and 6 in prd and prd2, the other dates 7 and 8 in ddf and
        // ddt.
        for (String p : new String[]{"<tr>Other</tr>", "<ys>2024</ys>", "<prd>5-1-2024</prd>",
                "<prd2>6-1-2024</prd2>", "<ddf>7-1-2024</ddf>", "<ddt>8-1-2024</ddt>"}) {
            assertTrue(p, sent.contains(p));
        }
    }

    @Test
    public void referenceListFollowsTheThroughChosenAfterItWasFirstOpened() throws Exception {
        Activity a = open();
        // The first opening loads the reference list for the default Through value, one row.
        pick(a, R.id.layReference, 1, "asha", "Asha Menon", R.id.txtReference);
        a.findViewById(R.id.layThrough).performClick();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listItem)).performItemClick(2);
        // After Through becomes Other the list must be fetched again: the same one-row count but a
        // different entry is expected, so a list kept from the first opening would fail the
        // filter.
        pick(a, R.id.layReference, 1, "legal", "Legal Aid Cell", R.id.txtReference);
    }

    @Test
    public void searchByFiltersOrUniversalTextListsTheCasesAndARowOpensTheFile() throws Exception {
        Activity a = open();
        pick(a, R.id.layCaseType, 3, "writ", "Writ Petition", R.id.txtCaseType);
        ListView found = search(a);
        // The chosen case type is sent as its id, 2, not as its display name.
        assertTrue(lastSearchSent().contains("<ct>2</ct>"));
        assertEquals(1, found.getAdapter().getCount());
        View row = found.getAdapter().getView(0, null, found);
        assertEquals("C-102", text(row, R.id.txtFileNo));
        assertEquals("Arun Nair", text(row, R.id.txtClient));
        assertEquals("Thrissur", text(row, R.id.txtDistrict));
        assertEquals("Admission", text(row, R.id.txtStage));
        shadowOf(found).performItemClick(0);
        Intent file = shadowOf(a).getNextStartedActivity();
        assertEquals(Search.class.getName(), file.getComponent().getClassName());
        // The row opens the file screen with the case id in ID and an empty NO extra.
        assertEquals("102", file.getStringExtra("ID"));
        assertEquals("", file.getStringExtra("NO"));

        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) a.findViewById(R.id.edUniversalSearch)).setText("meera");
        found = search(a);
        // With the universal text filled, the search goes to a different service method, checked
        // by its name in the request.
        assertTrue(lastSearchSent().contains("storeUniversalCashSearch"));
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("C-103", text(found.getAdapter().getView(0, null, found), R.id.txtFileNo));
    }

    @Test
    public void searchWithoutMatchSaysNoDataFound() throws Exception {
        Activity a = open();
        ((EditText) a.findViewById(R.id.edFileNo)).setText("Z-999");
        a.findViewById(R.id.laySave).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog closing marks the search as finished.
        waitUntil(() -> !progress.isShowing());
        assertEquals("No Data Found Please Try Again.", ShadowToast.getTextOfLatestToast());
        assertTrue(lastSearchSent().contains("<fn>Z-999</fn>"));
        // The latest dialog is still the progress one, so no result dialog was opened for an empty
        // result.
        assertTrue(ShadowDialog.getLatestDialog() == progress);
    }

    @Test
    public void leavingTheScreenDuringASearchClosesItsProgressDialog() throws Exception {
        loggedInAs("admin");
        ActivityController<CaseSearch> screen = Robolectric.buildActivity(CaseSearch.class, new Intent(app, CaseSearch.class)).setup();
        screen.get().findViewById(R.id.laySave).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Pauses and stops without waiting for the search; the progress dialog must already be
        // closed by then.
        screen.pause().stop();
        assertFalse(progress.isShowing());
    }
}
