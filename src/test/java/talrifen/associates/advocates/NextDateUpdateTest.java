/*
 * Tests the next-date update screen: finding a case by its two-part file number, picking a date
 * and stage, and saving with or without an SMS. Search and save run as background tasks behind a
 * progress dialog, and clickAndWait waits for that dialog to close before the test reads the
 * toast, the date text or the fake server's Cases rows. In the second test the two saves share
 * screen state: the date picked for the first file is still shown and is saved again for the
 * second.
 */
package talrifen.associates.advocates;

import static org.junit.Assert.assertEquals;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class NextDateUpdateTest extends ScreenTestBase {

    /** NextDateUpdate as its drawer entry opens it, once the stage list is in the spinner. */
    private Activity open() throws Exception {
        loggedInAs("admin");
        Activity a = Robolectric.buildActivity(NextDateUpdate.class, new Intent(app, NextDateUpdate.class)).setup().get();
        Spinner stages = a.findViewById(R.id.spnStage);
        // The stage list loads in the background, and the tests need it in the spinner before they
        // search or save.
        waitUntil(() -> stages.getAdapter() != null);
        return a;
    }

    /**
     * The file number is typed as a prefix and a number in two boxes; "C" and "102" are expected
     * to find the server row with FileNo "C-102".
     */
    private static void fileNo(Activity a, String part1, String part2) {
        ((EditText) a.findViewById(R.id.edFileNo1)).setText(part1);
        ((EditText) a.findViewById(R.id.edFileNo2)).setText(part2);
    }

    /** Clicks the view and waits for the task's progress dialog to close. */
    private static void clickAndWait(Activity a, int id) {
        a.findViewById(id).performClick();
        // Read right after the click, so the latest dialog is the progress dialog the task has
        // just shown.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> !progress.isShowing());
    }

    private static String date(Activity a) {
        return ((TextView) a.findViewById(R.id.txtDate)).getText().toString();
    }

    /**
     * Searches the view tree depth first and returns the first DatePicker found, or null; the
     * instanceof test in the loop stops at leaf views.
     */
    private static DatePicker findPicker(View v) {
        if (v instanceof DatePicker) {
            return (DatePicker) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            DatePicker p = findPicker(((ViewGroup) v).getChildAt(i));
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    private Map<String, String> caseRow(String fileNo) {
        for (Map<String, String> r : server.rows("Cases")) {
            if (fileNo.equals(r.get("FileNo"))) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void opensWithStagesAndSearchShowsTheFilesNextDateAndStage() throws Exception {
        Activity a = open();
        Spinner stages = a.findViewById(R.id.spnStage);
        assertEquals(5, stages.getAdapter().getCount());
        assertEquals("Hearing", stages.getAdapter().getItem(2));
        // Before any search, the date shows today in dd-MM-yyyy.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), date(a));

        a.findViewById(R.id.laySearch).performClick();
        // A search with no file number is refused by a toast without starting a task, so a plain
        // click is enough here.
        assertEquals("Please Enter File No.", ShadowToast.getTextOfLatestToast());
        fileNo(a, "Z", "999");
        clickAndWait(a, R.id.laySearch);
        assertEquals("No file found please try different file number.", ShadowToast.getTextOfLatestToast());

        fileNo(a, "C", "102");
        clickAndWait(a, R.id.laySearch);
        // For C-102 the screen fills in the stored next date 19-03-2024 and its stage "Admission".
        assertEquals("19-03-2024", date(a));
        assertEquals("Admission", stages.getSelectedItem());
    }

    @Test
    public void saveStoresDateStageAndTextAndSaveSmsAlsoSendsTheSms() throws Exception {
        Activity a = open();
        a.findViewById(R.id.laySave).performClick();
        assertEquals("Please Enter File No.", ShadowToast.getTextOfLatestToast());

        fileNo(a, "C", "102");
        a.findViewById(R.id.layDate).performClick();
        AlertDialog dateDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so (2024, 3, 2) is 2 April 2024, shown as
        // "02-04-2024" and stored as "2024-04-02".
        findPicker(dateDialog.getWindow().getDecorView()).updateDate(2024, 3, 2);
        dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dialog's date callback update the text before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("02-04-2024", date(a));
        Spinner stages = a.findViewById(R.id.spnStage);
        // Spinner position 4 is saved as StageId "3", so the stored id is not the spinner
        // position.
        stages.setSelection(4);
        ((EditText) a.findViewById(R.id.edTransaction)).setText("Arguments heard in part");
        clickAndWait(a, R.id.laySave);
        assertEquals("Successfully Updated", ShadowToast.getTextOfLatestToast());
        Map<String, String> c102 = caseRow("C-102");
        assertEquals("2024-04-02", c102.get("NextDate"));
        assertEquals("3", c102.get("StageId"));
        assertEquals("Arguments heard in part", c102.get("Transactiontext"));
        // A successful save clears the number box and resets the stage to position 0, and a plain
        // save sends no SMS request.
        assertEquals("", ((EditText) a.findViewById(R.id.edFileNo2)).getText().toString());
        assertEquals(0, stages.getSelectedItemPosition());
        assertTrue(server.requests("/SendDailyMail.aspx").isEmpty());

        fileNo(a, "C", "101");
        ((EditText) a.findViewById(R.id.edTransaction)).setText("Adjourned");
        clickAndWait(a, R.id.laySaveSMS);
        assertEquals("Successfully Updated", ShadowToast.getTextOfLatestToast());
        assertEquals("2024-04-02", caseRow("C-101").get("NextDate"));
        List<String> sms = server.requests("/SendDailyMail.aspx");
        assertEquals(1, sms.size());
        // The SMS request carries user id 1, the file id 101, the new date and the previous date
        // 2024-02-20 in yyyy-MM-dd, with the note text last; the request is passed as the message
        // so a failure prints it.
        assertTrue(sms.get(0), sms.get(0).contains("&id=1&fid=101&ndate=2024-04-02&pdate=2024-02-20"));
        assertTrue(sms.get(0), sms.get(0).endsWith("&trtext=Adjourned"));

        // The case search lists the file under its new stage.
        Activity search = Robolectric.buildActivity(CaseSearch.class, new Intent(app, CaseSearch.class)).setup().get();
        ((EditText) search.findViewById(R.id.edFileNo)).setText("C-102");
        search.findViewById(R.id.laySave).performClick();
        // The search result appears in a dialog once the background search returns, so the wait
        // checks the latest dialog's type.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CaseSearch.SearchResultDialog);
        ListView found = ShadowDialog.getLatestDialog().findViewById(R.id.CaseSearchResultList);
        // "Arguments" is the stage chosen at spinner position 4 above, now listed for C-102.
        assertEquals("Arguments", ((TextView) found.getAdapter().getView(0, null, found).findViewById(R.id.txtStage)).getText().toString());
    }
}
