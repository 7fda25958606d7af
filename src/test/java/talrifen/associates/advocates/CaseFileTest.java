/*
 * Tests the Search case file screen and supplies the static view helpers that CaseFileListsTest
 * imports. The helpers open Search by intent and find tab entries by the name each grid view
 * shows. They also fetch the newest showing dialog of a type and wait for lists or spinners to
 * hold an exact count. Others type into or save dialogs, confirm deletions, pick from a
 * DynamicListDialog, await toasts and look up rows in the fake OfficeServer's tables. The tests
 * cover the header, the tabs a user's rights allow, search by a typed number, the next-date
 * update, the edit dialogs of the detail tabs and the scanned-file tab. Several tests change
 * server rows before login or open, so the screen loads the changed data.
 */
package talrifen.associates.advocates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import officeserver.OfficeServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The case file screen (Search): header, tab grid, next date and the file's own detail tabs. */
public class CaseFileTest extends ScreenTestBase {

    /** Opens the file as a list row does: its id, no number. */
    static Search open(String fileId) {
        // An empty NO makes the screen load the file by id, as it does when opened from a list
        // row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Search.class);
        intent.putExtra("ID", fileId);
        intent.putExtra("NO", "");
        Search s = Robolectric.buildActivity(Search.class, intent).setup().get();
        // The tab grid's adapter is set only after the file loads, and tabs and tab both read it.
        waitUntil(() -> ((GridView) s.findViewById(R.id.grid)).getAdapter() != null);
        return s;
    }

    static List<String> tabs(Search s) {
        GridView grid = s.findViewById(R.id.grid);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // getView with no convert view inflates a fresh view for each entry, so names are read
            // in grid order without the grid being laid out.
            names.add(text(grid.getAdapter().getView(i, null, grid), R.id.txtGrid));
        }
        return names;
    }

    static Dialog tab(Search s, String name) {
        GridView grid = s.findViewById(R.id.grid);
        // The name must be one of the grid's entries; indexOf gives -1 for anything else.
        int i = tabs(s).indexOf(name);
        // Position and id are both passed as i for the grid's item click handler.
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        // This is the latest dialog ever shown. For tabs that start an activity it is an older
        // dialog, which callers then ignore.
        return ShadowDialog.getLatestDialog();
    }

    static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        // Scans from the newest dialog, so when two of a type were opened the later one wins.
        for (int i = all.size() - 1; i >= 0; i--) {
            // Dialogs that were shown and then dismissed stay in Robolectric's list, so isShowing
            // filters them out.
            if (type.isInstance(all.get(i)) && all.get(i).isShowing()) {
                return type.cast(all.get(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " showing");
    }

    static ListView rows(Dialog d, int listId, int count) {
        return rows((ListView) d.findViewById(listId), count);
    }

    static ListView rows(ListView list, int count) {
        // Waits for an exact count, so a list holding more rows than expected also never satisfies
        // it.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    static void save(Dialog d) {
        // Every edit dialog here saves through its laySave view.
        d.findViewById(R.id.laySave).performClick();
    }

    static String error(Dialog d, int id) {
        // String.valueOf turns a missing error into the text "null", which never matches an
        // expected message.
        return String.valueOf(((TextView) d.findViewById(id)).getError());
    }

    /** Waits until the dialog's list (spinner) got its entries from the server. */
    static Spinner loaded(Dialog d, int spinnerId, int count) {
        Spinner spinner = d.findViewById(spinnerId);
        // Waits for the exact count, so the spinner's entries are known before a caller selects by
        // position.
        waitUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == count);
        return spinner;
    }

    static View row(ListView list, int i) {
        // Builds a new row view from the adapter rather than taking a child of the list, so it
        // does not depend on which rows are on screen.
        return list.getAdapter().getView(i, null, list);
    }

    static void tapRow(ListView list, int i) {
        list.performItemClick(row(list, i), i, i);
    }

    /**
     * Three overloads are needed because View, Activity and Dialog share no type that declares
     * findViewById.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, without key events. An empty string clears a prefilled field before
     * save.
     */
    static void type(Dialog d, int id, String text) {
        ((TextView) d.findViewById(id)).setText(text);
    }

    /** Waits for the message, then clears it so the same message can be awaited again. */
    static void toast(String message) {
        // The latest toast text is null before any toast, and message.equals(null) is false, so
        // the wait continues.
        waitUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** Taps the entry with that name in the pick list (DynamicListDialog) now showing. */
    static void choose(String name) {
        ListView list = shown(DynamicListDialog.class).findViewById(R.id.listViewD);
        // The pick list loads its entries after it shows, so it waits for at least one.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The first entry whose txt1 equals the name is taken, so duplicate names resolve to
            // the earliest.
            if (text(row(list, i), R.id.txt1).equals(name)) {
                // The click passes a null view, so the dialog's handler gets only the position and
                // id.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + name + " to pick");
    }

    /** The row's delete icon, then Delete in the confirmation (Delete_Dialog). */
    static void delete(View row) {
        row.findViewById(R.id.imgDelete).performClick();
        Delete_Dialog d = shown(Delete_Dialog.class);
        d.findViewById(R.id.layDelete).performClick();
        // Waits for the confirmation to close, so callers can count the list's rows right after.
        waitUntil(() -> !d.isShowing());
    }

    static Map<String, String> find(OfficeServer server, String table, String column, String value) {
        // Returns the first row whose column equals the value, or null when none does.
        // value.equals also copes with rows that lack the column.
        for (Map<String, String> r : server.rows(table)) {
            if (value.equals(r.get(column))) {
                return r;
            }
        }
        return null;
    }

    /** The clerk logs in without the view right of the expenses page. */
    private void clerkCannotSeeExpenses() throws Exception {
        // Edits the rights rows before loggedInAs runs, so the changed IsView is in place when the
        // clerk logs in.
        for (Map<String, String> r : server.rows("UserPages")) {
            if (r.get("UID").equals("2") && r.get("PageName").equals("expenses")) {
                r.put("IsView", "False");
            }
        }
        loggedInAs("clerk");
    }

    private Map<String, String> file101() {
        // Tests read and change the row this returns to check or seed file 101's data.
        return find(server, "Cases", "FileId", "101");
    }

    @Test
    public void opensByIdOrTypedNumberWithTheTabsTheRightsAllow() throws Exception {
        // The clerk lacks the expenses view right, so the expected tabs below have no Expense
        // entry.
        clerkCannotSeeExpenses();
        Search s = open("101");
        assertEquals("C-101", text(s, R.id.txtFileNo));
        assertEquals("02-06-2023", text(s, R.id.txtPaperDate));
        assertEquals("District Court Ernakulam", text(s, R.id.txtCourt));
        assertEquals("12-03-2024", text(s, R.id.txtNextDateShow));
        // RefMobile shows for file 101 here and is gone after switching to file 102 below.
        assertEquals(View.VISIBLE, s.findViewById(R.id.RefMobile).getVisibility());
        // The next-date update row stays hidden for the clerk; the admin sees it in the next test.
        assertEquals(View.GONE, s.findViewById(R.id.layDTUpdate).getVisibility());
        assertEquals(Arrays.asList("File Details", "Advocate Details", "Matter Details", "Client Details",
                "Interim Details", "Authorities", "Orders", "Scan/Document", "Previous Date", "Transaction",
                "Case Scanned File", "Remarks"), tabs(s));

        // ImgSearch reveals the number box; searching with it empty only toasts.
        s.findViewById(R.id.ImgSearch).performClick();
        s.findViewById(R.id.layGoSearch).performClick();
        toast("Please Enter File Name");
        ((TextView) s.findViewById(R.id.edSearch)).setText("c 102");
        s.findViewById(R.id.layGoSearch).performClick();
        waitUntil(() -> text(s, R.id.txtFileNo).equals("C-102"));
        assertEquals("WP 812", text(s, R.id.txtCaseNo));
        assertEquals(View.GONE, s.findViewById(R.id.RefMobile).getVisibility());
    }

    @Test
    public void adminUpdatesTheNextDate() throws Exception {
        loggedInAs("admin");
        Search s = open("101");
        assertEquals(View.VISIBLE, s.findViewById(R.id.layDTUpdate).getVisibility());
        s.findViewById(R.id.layNextDate).performClick();
        DatePickerDialog picker = shown(DatePickerDialog.class);
        // DatePickerDialog months count from zero, so month 3 is April.
        picker.updateDate(2024, 3, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The label shows day and month without zero padding, while the file row stores
        // yyyy-MM-dd.
        waitUntil(() -> text(s, R.id.txtNextDate).equals("2-4-2024"));
        s.findViewById(R.id.layUpdate).performClick();
        toast("Next Date Updated Successfuly");
        assertEquals("2024-04-02", file101().get("NextDate"));
    }

    @Test
    public void fileDetailsShowPartiesUnderTheirOwnRights() throws Exception {
        clerkCannotSeeExpenses();
        Search s = open("101");
        Dialog d = tab(s, "File Details");
        assertEquals("Petitioner", text(d, R.id.txtBriefFor));
        assertEquals("10-06-2023", text(d, R.id.txtDateOfFiling));
        ListView petitioners = rows(d, R.id.PetitionerList, 1);
        assertEquals("P1 Ravi Mehta", text(row(petitioners, 0), R.id.txtAdpter));
        // The delete icon on a petitioner row is visible even for the clerk.
        assertEquals(View.VISIBLE, row(petitioners, 0).findViewById(R.id.imgDelete).getVisibility());
        assertEquals("R1 State of Kerala", text(row(rows(d, R.id.RespondentsList, 1), 0), R.id.txtAdpter));
    }

    @Test
    public void addsEditsAndDeletesPRNumbers() throws Exception {
        loggedInAs("admin");
        Search s = open("101");
        Dialog d = tab(s, "File Details");
        rows(d, R.id.PetitionerList, 1);
        // imgPetitioner opens the add dialog for the petitioner list.
        d.findViewById(R.id.imgPetitioner).performClick();
        Dialog edit = shown(Search.EditPRNumberDialog.class);
        save(edit);
        assertEquals("Please Enter PR Number", error(edit, R.id.edPRNumber));
        type(edit, R.id.edPRNumber, "P2 Sunita Rao");
        // Ticking chkIsOppo stores IsOppo as 1, and the row is stored with Type "p".
        edit.findViewById(R.id.chkIsOppo).performClick();
        save(edit);
        toast("Successfully Add");
        Map<String, String> added = find(server, "Petitioners", "PRNumber", "P2 Sunita Rao");
        assertEquals("101 g-101 p 1", added.get("FileId") + " " + added.get("UniqGuid") + " " + added.get("Type") + " " + added.get("IsOppo"));

        // Reopening the tab reloads both lists after the add.
        d = tab(s, "File Details");
        // The respondent row tapped is the one with Id 1, checked after the save.
        tapRow(rows(d, R.id.RespondentsList, 1), 0);
        edit = shown(Search.EditPRNumberDialog.class);
        assertEquals("R1 State of Kerala", text(edit, R.id.edPRNumber));
        type(edit, R.id.edPRNumber, "R1 State of Kerala (Revenue)");
        save(edit);
        toast("Successfully edited");
        assertEquals("R1 State of Kerala (Revenue)", find(server, "Respondents", "Id", "1").get("PRNumber"));

        d = tab(s, "File Details");
        ListView petitioners = rows(d, R.id.PetitionerList, 2);
        // Row 0 is the seeded petitioner, so here the original is deleted and checked by its
        // absence.
        delete(row(petitioners, 0));
        assertEquals(1, petitioners.getAdapter().getCount());
        assertNull(find(server, "Petitioners", "PRNumber", "P1 Ravi Mehta"));
    }

    @Test
    public void editsTheMainDetailsAfterTheChecks() throws Exception {
        loggedInAs("admin");
        Search s = open("101");
        tab(s, "File Details").findViewById(R.id.imgEditMainDetail).performClick();
        Dialog edit = shown(Search.EditFileMainDetailsDialog.class);
        // Waits for the prefilled brief-for text before changing anything, so the prefill cannot
        // overwrite the typed values.
        waitUntil(() -> text(edit, R.id.edBriefFor).equals("Petitioner"));
        type(edit, R.id.edNumberFor, "");
        save(edit);
        // An empty NumberFor is refused first, then the missing disposal date, so each check is
        // reached by fixing the previous one.
        toast("Please Enter NumberFor.");
        type(edit, R.id.edNumberFor, "3");
        save(edit);
        toast("Please Select Disposal Date.");
        edit.findViewById(R.id.edBriefFor).performClick();
        // Picking from the list sets both the id and the name; the stored row shows id 2 for this
        // choice.
        choose("Respondent");
        type(edit, R.id.edDisposalDate, "01-03-2024");
        type(edit, R.id.edReturnDate, "05-03-2024");
        save(edit);
        toast("Successfully edited");
        Map<String, String> f = file101();
        // The filing date is left untouched and still reads back unchanged, while both typed dates
        // are stored as yyyy-MM-dd.
        assertEquals("2 Respondent 3 2023-06-10 2024-03-01 2024-03-05", f.get("BriefForId") + " " + f.get("BriefFor") + " "
                + f.get("NumberFor") + " " + f.get("Date") + " " + f.get("DisposalDate") + " " + f.get("PReturnDate"));
        // The screen's sBriefFor field is updated after the save, so the wait is on it before the
        // tab is reread.
        waitUntil(() -> s.sBriefFor.equals("Respondent"));
        assertEquals("01-03-2024", text(tab(s, "File Details"), R.id.txtDisposalDate));
    }

    @Test
    public void picksTheAdvocatesFromTheServerLists() throws Exception {
        // The file row is changed before login and open, so the tab shows the changed incharge
        // advocate.
        file101().put("IncharegeAdvocate", "A. Former");
        loggedInAs("admin");
        Search s = open("101");
        Dialog view = tab(s, "Advocate Details");
        assertEquals("A. Former", text(view, R.id.txtInchargeAdvocate));
        view.findViewById(R.id.imgEditAdvocate).performClick();
        Dialog edit = shown(Search.EditAdvocateDialog.class);
        // Waits for the prefilled opposite advocate so the dialog has finished loading.
        waitUntil(() -> text(edit, R.id.edOppositeAdvocate).equals("S. Iyer"));
        save(edit);
        // The incharge name shown from the file does not pass the check; one must be picked from
        // the list first.
        toast("Please Select Incharge Advocate.");
        edit.findViewById(R.id.edInchargeAdvocate).performClick();
        choose("K. Thomas");
        edit.findViewById(R.id.edOppositeAdvocate).performClick();
        choose("R. Das");
        save(edit);
        toast("Successfully edited");
        Map<String, String> f = file101();
        // Each pick stores the advocate's id together with the name.
        assertEquals("1 K. Thomas 2 R. Das", f.get("InAdId") + " " + f.get("IncharegeAdvocate") + " "
                + f.get("OppAdvId") + " " + f.get("OppSideAdvocate"));
        waitUntil(() -> s.sOppositeAdvocate.equals("R. Das"));
        assertEquals("R. Das", text(tab(s, "Advocate Details"), R.id.txtOppositeAdvocate));
    }

    @Test
    public void editsTheMatterWithListsFromTheServer() throws Exception {
        loggedInAs("admin");
        Search s = open("101");
        Dialog view = tab(s, "Matter Details");
        assertEquals("Original Suit", text(view, R.id.txtCaseType));
        assertEquals("Kakkanad Complex", text(view, R.id.txtCourtComplex));
        view.findViewById(R.id.imgEditMatter).performClick();
        Dialog edit = shown(Search.EditMatterDialog.class);
        // Both district and year prefill from the server, so the wait covers both before editing.
        waitUntil(() -> text(edit, R.id.edDistrict).equals("Ernakulam") && text(edit, R.id.edYear).equals("2023"));
        assertEquals("District Court Ernakulam", text(edit, R.id.edCourt));
        type(edit, R.id.edNumber, "");
        save(edit);
        toast("Please Enter Number.");
        edit.findViewById(R.id.edCourt).performClick();
        choose("High Court of Kerala");
        // Case-type position 1 is stored as CaseTypeId 3, so position and id do not simply line
        // up.
        loaded(edit, R.id.spnCaseType, 2).setSelection(1);
        edit.findViewById(R.id.edDistrict).performClick();
        choose("Thrissur");
        edit.findViewById(R.id.edYear).performClick();
        choose("2024");
        type(edit, R.id.edNumber, "46");
        save(edit);
        toast("Successfully edited");
        Map<String, String> f = file101();
        // The court complex is not picked in the dialog, yet its id changes to 2 along with the
        // picked court.
        assertEquals("2024 46 2 3 2 2", f.get("Year") + " " + f.get("Number") + " " + f.get("CourtId") + " "
                + f.get("CaseTypeId") + " " + f.get("DistrictId") + " " + f.get("CourtComplexId"));
        // The reloaded header and matter tab name what was picked.
        waitUntil(() -> text(s, R.id.txtCourt).equals("High Court of Kerala"));
        assertEquals("Criminal Appeal Main Block", text(s, R.id.txtCaseType) + " " + text(s, R.id.txtCourtComplex));
        view = tab(s, "Matter Details");
        assertEquals("High Court of Kerala Criminal Appeal Thrissur Main Block", text(view, R.id.txtCourt) + " "
                + text(view, R.id.txtCaseType) + " " + text(view, R.id.txtDistrict) + " " + text(view, R.id.txtCourtComplex));
    }

    @Test
    public void showsTheClientsContactDetails() throws Exception {
        loggedInAs("clerk");
        Dialog d = tab(open("101"), "Client Details");
        assertEquals("Ravi Mehta", text(d, R.id.txtCName));
        // The address parts are joined with newlines into one text view.
        assertEquals("7 Park Avenue\nKochi\n682011", text(d, R.id.txtCAddress));
        assertEquals("4842000011", text(d, R.id.txtCMobile2));
        assertEquals("ravi@client.example", text(d, R.id.txtCEMail));
    }

    @Test
    public void editsTheRemark() throws Exception {
        loggedInAs("admin");
        Search s = open("101");
        Dialog view = tab(s, "Remarks");
        assertEquals("Client wants an early hearing", text(view, R.id.txtRemarks));
        view.findViewById(R.id.imgEditRemark).performClick();
        Dialog edit = shown(Search.EditRemarkDialog.class);
        // An empty remark is refused with a toast.
        type(edit, R.id.edRemark, "");
        save(edit);
        toast("Please Enter Remark.");
        type(edit, R.id.edRemark, "Hearing advanced to April");
        save(edit);
        toast("Successfully edited");
        assertEquals("Hearing advanced to April", file101().get("Remarks"));
    }

    @Test
    public void scannedFileTabOpensTheFilesLink() throws Exception {
        loggedInAs("clerk");
        Search s = open("101");
        tab(s, "Case Scanned File");
        // File 101 has a scan, so the tab fires a view intent whose data is the scan's address for
        // the file number.
        Intent view = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.lawfirm.example/Scans/C-101.pdf", view.getDataString());
        Search other = open("102");
        tab(other, "Case Scanned File");
        // File 102 has no scan, so the tab only toasts and starts nothing.
        toast("No file found");
        assertNull(shadowOf(other).getNextStartedActivity());
    }
}
