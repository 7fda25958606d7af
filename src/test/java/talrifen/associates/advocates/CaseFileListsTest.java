/*
 * Drives the list tabs of case file 101's Search screen as admin. Each test reads the seeded row,
 * opens the add dialog with imgDAdd and saves incomplete input to trigger each check in turn, then
 * saves a full entry and reads it back from the fake server's table. It then edits the first row
 * and deletes the second. Interim, authority and expense entries live in dialogs opened from the
 * tab grid. Previous dates and transactions start their own activities, which follow builds from
 * the intent the tab fired. The view helpers come statically from CaseFileTest, while server,
 * waitUntil and loggedInAs come from ScreenTestBase.
 */
package talrifen.associates.advocates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static talrifen.associates.advocates.CaseFileTest.delete;
import static talrifen.associates.advocates.CaseFileTest.error;
import static talrifen.associates.advocates.CaseFileTest.find;
import static talrifen.associates.advocates.CaseFileTest.loaded;
import static talrifen.associates.advocates.CaseFileTest.open;
import static talrifen.associates.advocates.CaseFileTest.row;
import static talrifen.associates.advocates.CaseFileTest.rows;
import static talrifen.associates.advocates.CaseFileTest.save;
import static talrifen.associates.advocates.CaseFileTest.shown;
import static talrifen.associates.advocates.CaseFileTest.tab;
import static talrifen.associates.advocates.CaseFileTest.tapRow;
import static talrifen.associates.advocates.CaseFileTest.text;
import static talrifen.associates.advocates.CaseFileTest.toast;
import static talrifen.associates.advocates.CaseFileTest.type;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

/** The case file's list tabs: interim orders, authorities, expenses, previous dates, transactions. */
public class CaseFileListsTest extends ScreenTestBase {

    /**
     * The Search activity opened before each test; every test and follow read it.
     */
    private Search s;

    @Before
    public void openFile() throws Exception {
        // Login comes before open because open builds the screen at once, so the screen sees the
        // admin's rights from the start.
        loggedInAs("admin");
        s = open("101");
    }

    @Test
    public void interimOrdersAreListedAddedEditedAndDeleted() {
        Dialog tab = tab(s, "Interim Details");
        // Waits for exactly one row, the seeded interim; a list still loading or holding extra
        // rows keeps it waiting.
        ListView list = rows(tab, R.id.InsterimList, 1);
        // Four row fields are joined with spaces into one string, so a mismatch shows them all at
        // once.
        assertEquals("IA 12 20-02-2024 Pending Stay", text(row(list, 0), R.id.txtInterimNo) + " "
                + text(row(list, 0), R.id.txtInterimDate) + " " + text(row(list, 0), R.id.txtInterimStage) + " "
                + text(row(list, 0), R.id.txtInterimPurpose));
        tab.findViewById(R.id.imgDAdd).performClick();
        Dialog add = shown(Search.EditInterimDialog.class);
        // Both spinners must hold their two server entries before a selection can stick. Position
        // 1 later appears in the stored row as id 2 for stage and for purpose.
        loaded(add, R.id.spnInterimPurpose, 2).setSelection(1);
        loaded(add, R.id.spnStage, 2).setSelection(1);
        save(add);
        // With the number empty the check stops at the number field, so the year is not looked at
        // yet.
        assertEquals("Please Enter Interim Number", error(add, R.id.edInterimNumber));
        type(add, R.id.edInterimNumber, "IA 15");
        type(add, R.id.edInterimDate, "05-03-2024");
        type(add, R.id.edYear, "24");
        save(add);
        // A two-digit year is refused with a field error, and the four-digit "2024" below passes
        // and is stored as _Year.
        assertEquals("Please enter valid year", error(add, R.id.edYear));
        type(add, R.id.edYear, "2024");
        save(add);
        toast("Successfully Added");
        // The new row is found by its number. FileId comes from the open file, and the typed
        // dd-MM-yyyy date is stored as yyyy-MM-dd.
        Map<String, String> r = find(server, "Interims", "INo", "IA 15");
        assertEquals("101 2024-03-05 2024 2 2", r.get("FileId") + " " + r.get("IDate") + " " + r.get("_Year") + " "
                + r.get("IStageId") + " " + r.get("InterimPurposeId"));

        // Opening the tab again reloads the list, which now has two rows with the new one at
        // position 1.
        list = rows(tab(s, "Interim Details"), R.id.InsterimList, 2);
        assertEquals("IA 15 Allowed Injunction", text(row(list, 1), R.id.txtInterimNo) + " "
                + text(row(list, 1), R.id.txtInterimStage) + " " + text(row(list, 1), R.id.txtInterimPurpose));
        // Row 0 is the seeded interim with Id 1, so the edit dialog opens prefilled with its date.
        tapRow(list, 0);
        Dialog edit = shown(Search.EditInterimDialog.class);
        loaded(edit, R.id.spnStage, 2);
        assertEquals("20-02-2024", text(edit, R.id.edInterimDate));
        type(edit, R.id.edInterimNumber, "IA 12A");
        save(edit);
        toast("Successfully Edited");
        // Editing keeps the row's Id and replaces only INo.
        assertEquals("IA 12A", find(server, "Interims", "Id", "1").get("INo"));

        list = rows(tab(s, "Interim Details"), R.id.InsterimList, 2);
        // Row 1 is the entry added above, so the seeded row survives both in the adapter and on
        // the server.
        delete(row(list, 1));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, server.rows("Interims").size());
    }

    @Test
    public void authoritiesAreListedAddedEditedAndDeleted() {
        Dialog tab = tab(s, "Authorities");
        ListView list = rows(tab, R.id.authoritiesList, 1);
        assertEquals("2019 3 KLT 120", text(row(list, 0), R.id.txtYear) + " " + text(row(list, 0), R.id.txtVolume) + " "
                + text(row(list, 0), R.id.txtJournal) + " " + text(row(list, 0), R.id.txtPage));
        tab.findViewById(R.id.imgDAdd).performClick();
        Dialog add = shown(Search.EditAuthoritiesDialog.class);
        // Picking journal position 1 stores id 2 and that journal's name together in the new row.
        loaded(add, R.id.spnJounral, 2).setSelection(1);
        type(add, R.id.edYear, "21");
        save(add);
        // This message is capitalised differently from the interim dialog's, so each one is
        // matched word for word.
        assertEquals("Please Enter Valid Year", error(add, R.id.edYear));
        type(add, R.id.edYear, "2021");
        type(add, R.id.edVolume, "1");
        type(add, R.id.edPage, "44");
        save(add);
        toast("Successfully Added");
        // The row is looked up twice by year, which works only because a single row here has year
        // 2021.
        assertEquals("2 SCC", find(server, "Authorities", "Year", "2021").get("JounralId") + " "
                + find(server, "Authorities", "Year", "2021").get("JounralName"));

        list = rows(tab(s, "Authorities"), R.id.authoritiesList, 2);
        // The added authority sorts after the seeded one and shows its journal name.
        assertEquals("SCC", text(row(list, 1), R.id.txtJournal));
        tapRow(list, 0);
        Dialog edit = shown(Search.EditAuthoritiesDialog.class);
        loaded(edit, R.id.spnJounral, 2);
        type(edit, R.id.edVolume, "4");
        save(edit);
        toast("Successfully Edited");
        // Only the volume was changed, so the seeded row keeps its journal name beside the new
        // volume.
        assertEquals("4 KLT", find(server, "Authorities", "Id", "1").get("Volume") + " "
                + find(server, "Authorities", "Id", "1").get("JounralName"));

        list = rows(tab(s, "Authorities"), R.id.authoritiesList, 2);
        delete(row(list, 1));
        // Deletion is checked by the added row being gone rather than by a count.
        assertNull(find(server, "Authorities", "Year", "2021"));
    }

    @Test
    public void expensesAreListedAddedEditedAndDeleted() {
        Dialog tab = tab(s, "Expense");
        ListView list = rows(tab, R.id.ExpenseList, 1);
        assertEquals("20-02-2024 Court fee 500", text(row(list, 0), R.id.txtDate) + " "
                + text(row(list, 0), R.id.txtExpense) + " " + text(row(list, 0), R.id.txtAmount));
        tab.findViewById(R.id.imgDAdd).performClick();
        Dialog add = shown(Search.EditExpenseDialog.class);
        loaded(add, R.id.spnExpense, 2).setSelection(1);
        save(add);
        // A missing date is reported as a toast, not as a field error, so the wait happens on the
        // toast.
        toast("Please Select Date.");
        type(add, R.id.edDate, "05-03-2024");
        save(add);
        // With the date given, the next check is the empty amount, shown on the field.
        assertEquals("Please Enter Amount", error(add, R.id.edAmount));
        type(add, R.id.edAmount, "1200");
        type(add, R.id.edParticulars, "Taxi to the High Court");
        save(add);
        toast("Successfully Added");
        Map<String, String> r = find(server, "Expenses", "Amount", "1200");
        // Spinner position 1 stores ExpId 2 with its name, and the particulars text is stored as
        // Desc.
        assertEquals("101 2024-03-05 2 Travel Taxi to the High Court", r.get("FileId") + " " + r.get("Date") + " "
                + r.get("ExpId") + " " + r.get("ExpName") + " " + r.get("Desc"));

        // Row 0 after reloading is the seeded court-fee expense with Id 1.
        tapRow(rows(tab(s, "Expense"), R.id.ExpenseList, 2), 0);
        Dialog edit = shown(Search.EditExpenseDialog.class);
        loaded(edit, R.id.spnExpense, 2);
        type(edit, R.id.edAmount, "550");
        save(edit);
        toast("Successfully Edited");
        // Only the amount changes, while ExpName stays as the spinner loaded it.
        assertEquals("550 Court fee", find(server, "Expenses", "Id", "1").get("Amount") + " "
                + find(server, "Expenses", "Id", "1").get("ExpName"));

        // Deletes the added expense, which sits second after reloading.
        delete(row(rows(tab(s, "Expense"), R.id.ExpenseList, 2), 1));
        assertNull(find(server, "Expenses", "Amount", "1200"));
    }

    /** Starts the screen the tab starts, with the intent it built. */
    private <T extends Activity> T follow(String tabName, Class<T> screen) {
        // These tabs start an activity instead of showing a dialog, so the dialog that tab returns
        // is ignored.
        tab(s, tabName);
        // Robolectric records the start without launching it, so the intent can be checked and
        // then replayed below.
        Intent intent = shadowOf(s).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen gets the file's id and its UniqGuid as the ID and UID extras.
        assertEquals("101 g-101", intent.getStringExtra("ID") + " " + intent.getStringExtra("UID"));
        // Building the screen from that same intent gives it the extras it would get on a real
        // start.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void previousDatesAreListedAddedEditedAndDeleted() {
        PreviousDateList screen = follow("Previous Date", PreviousDateList.class);
        ListView list = rows((ListView) screen.findViewById(R.id.listView), 1);
        assertEquals("20-02-2024 Adjourned for objections", text(row(list, 0), R.id.txtDate) + " "
                + text(row(list, 0), R.id.txtTransaction));
        screen.findViewById(R.id.imgDAdd).performClick();
        Dialog add = shown(PreviousDateList.EditPreviousDialog.class);
        save(add);
        toast("Please select Previous date.");
        type(add, R.id.edPreviousDate, "05-03-2024");
        save(add);
        assertEquals("Please enter transaction text.", error(add, R.id.edTransaction));
        type(add, R.id.edTransaction, "Evidence of the plaintiff");
        save(add);
        toast("Successfully Added");
        Map<String, String> r = find(server, "PreviousDates", "TransactionText", "Evidence of the plaintiff");
        assertEquals("2024-03-05 101 g-101", r.get("PreviousDate") + " " + r.get("FileId") + " " + r.get("UniqGuid"));

        // The add refreshed this same list object, so it now holds two rows without the screen
        // being reopened.
        tapRow(rows(list, 2), 0);
        Dialog edit = shown(PreviousDateList.EditPreviousDialog.class);
        type(edit, R.id.edTransaction, "Adjourned for counter");
        save(edit);
        toast("Successfully Edited");
        // The edited text shows only after the list reloads, so the wait is on row 0's text rather
        // than on the toast alone.
        waitUntil(() -> text(row(list, 0), R.id.txtTransaction).equals("Adjourned for counter"));

        delete(row(list, 1));
        // Row 1 was the added date, so one row is left in the server table.
        assertEquals(1, server.rows("PreviousDates").size());
    }

    @Test
    public void transactionsAreListedAddedEditedAndDeleted() {
        TransactionList screen = follow("Transaction", TransactionList.class);
        ListView list = rows((ListView) screen.findViewById(R.id.listView), 1);
        assertEquals("21-02-2024 File sent to the senior", text(row(list, 0), R.id.txtDate) + " "
                + text(row(list, 0), R.id.txtTransaction));
        screen.findViewById(R.id.imgDAdd).performClick();
        Dialog add = shown(TransactionList.EditTransactionDialog.class);
        save(add);
        // The date check comes first and toasts, as on the previous-date screen.
        toast("Please select Transaction date.");
        type(add, R.id.edTransactionDate, "06-03-2024");
        save(add);
        assertEquals("Please enter transaction text.", error(add, R.id.edTransaction));
        type(add, R.id.edTransaction, "File returned");
        save(add);
        toast("Successfully Added");
        Map<String, String> r = find(server, "Transactions", "TransactionText", "File returned");
        // As with previous dates, FileId and UniqGuid come from the ID and UID extras the tab
        // passed.
        assertEquals("2024-03-06 101 g-101", r.get("TransactionDate") + " " + r.get("FileId") + " " + r.get("UniqGuid"));

        tapRow(rows(list, 2), 0);
        Dialog edit = shown(TransactionList.EditTransactionDialog.class);
        type(edit, R.id.edTransaction, "File sent to the client");
        save(edit);
        toast("Successfully Edited");
        // Waits on the reloaded row, since the edit toast can come before the list shows the
        // change.
        waitUntil(() -> text(row(list, 0), R.id.txtTransaction).equals("File sent to the client"));

        delete(row(list, 1));
        // Only the seeded transaction remains after the added one is deleted.
        assertEquals(1, server.rows("Transactions").size());
    }
}
