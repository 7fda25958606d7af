/*
 * Tests the Orders and Scan/Document tabs of the Search screen opened on file 101, using
 * CaseFileTest's helpers for tabs, rows, dialogs, typing, saving and toasts. pick writes a small
 * text file under the app's files directory and answers the screen's chooser with its Uri. An
 * upload is verified by downloading the stored link from the test server and comparing its text.
 * Each test checks a tab's list, the view intent a row starts, the dialog's validation toasts and
 * the server's table, then deletes a row.
 */
package talrifen.associates.advocates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static talrifen.associates.advocates.CaseFileTest.delete;
import static talrifen.associates.advocates.CaseFileTest.find;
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
import android.net.Uri;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/** The case file's order and scan documents: picked files are uploaded and saved with their link. */
public class CaseFileDocumentsTest extends ScreenTestBase {

    /**
     * The Search screen for file 101, built fresh by openFile before each test.
     */
    private Search s;

    @Before
    public void openFile() throws Exception {
        loggedInAs("admin");
        s = open("101");
    }

    /** Taps the file field and answers the system's file chooser with a file of that name, as a user would. */
    private void pick(Dialog d, String name) throws Exception {
        File f = new File(app.getFilesDir(), name);
        // The content names the file, so a download from stored can be matched to the file that
        // was picked.
        Files.write(f.toPath(), ("content of " + name).getBytes(StandardCharsets.UTF_8));
        d.findViewById(R.id.edFile).performClick();
        // The chooser is started from the Search activity, not the dialog, so its shadow records
        // it and receiveResult finds its request code from the intent.
        ShadowActivity.IntentForResult chooser = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(s).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    private String stored(String link) throws Exception {
        // Links are relative, such as CommonDocument/C-101/judgment.pdf, so a slash joins them to
        // the base URL.
        try (InputStream in = new URL(server.url() + "/" + link).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void ordersAreListedOpenedAddedWithAnUploadAndDeleted() throws Exception {
        Dialog tab = tab(s, "Orders");
        ListView list = rows(tab, R.id.OrderDocumentList, 1);
        assertEquals("20-02-2024 Interim order", text(row(list, 0), R.id.txtDate) + " "
                + text(row(list, 0), R.id.txtDocumentName));
        tapRow(list, 0);
        Intent view = shadowOf(s).getNextStartedActivity();
        // Tapping a row opens the document with ACTION_VIEW at the server base URL joined to the
        // row's stored link.
        assertEquals(Intent.ACTION_VIEW + " " + server.url() + "/CommonDocument/C-101/Order.pdf",
                view.getAction() + " " + view.getDataString());

        tab.findViewById(R.id.imgDAdd).performClick();
        Dialog add = shown(Search.EditOrdersDialog.class);
        // Checks run in order: the date first, then the file; a PNG is refused by type before
        // anything is uploaded.
        save(add);
        toast("Please select date.");
        type(add, R.id.edDate, "05-03-2024");
        type(add, R.id.edDocName, "Judgment");
        save(add);
        toast("Please select documents.");
        pick(add, "photo.png");
        toast("can not allow image file.");
        pick(add, "judgment.pdf");
        // The file field shows the upload path: the picked name inside the folder named for file
        // number C-101.
        assertEquals("CommonDocument/C-101/judgment.pdf", text(add, R.id.edFile));
        save(add);
        toast("Successfully Added");
        Map<String, String> r = find(server, "OrderDocs", "DocName", "Judgment");
        // The typed dd-MM-yyyy date is stored as yyyy-MM-dd, and FileId holds the file's id 101,
        // not its number C-101.
        assertEquals("2024-03-05 101 CommonDocument/C-101/judgment.pdf", r.get("Date") + " " + r.get("FileId") + " " + r.get("Link"));
        assertEquals("content of judgment.pdf", stored(r.get("Link")));

        // Reopening the tab lists two orders; deleting the first removes Interim order from the
        // server.
        delete(row(rows(tab(s, "Orders"), R.id.OrderDocumentList, 2), 0));
        assertNull(find(server, "OrderDocs", "DocName", "Interim order"));
    }

    @Test
    public void scansAreEditedWithANewUploadOpenedAndDeleted() throws Exception {
        ListView list = rows(tab(s, "Scan/Document"), R.id.ScanDocumentList, 1);
        assertEquals("Plaint", text(row(list, 0), R.id.txtScanFileName));
        row(list, 0).findViewById(R.id.imgEdit).performClick();
        Dialog edit = shown(Search.EditScanDialog.class);
        assertEquals("02-06-2023 CommonDocument/C-101/Plaint.pdf", text(edit, R.id.edDate) + " " + text(edit, R.id.edFile));
        pick(edit, "plaint signed.pdf");
        assertEquals("CommonDocument/C-101/plaint signed.pdf", text(edit, R.id.edFile));
        ((Spinner) edit.findViewById(R.id.spnFile)).setSelection(1);
        // Choosing spinner position 1 renames the pending upload to Northwind.pdf; the wait covers
        // the field update.
        waitUntil(() -> text(edit, R.id.edFile).equals("CommonDocument/C-101/Northwind.pdf"));
        save(edit);
        toast("Successfully Edited");
        assertEquals("CommonDocument/C-101/Northwind.pdf", find(server, "ScanDocs", "Id", "1").get("Link"));
        // The server holds the picked file's content under the chosen name, so the rename applies
        // to the uploaded file.
        assertEquals("content of plaint signed.pdf", stored("CommonDocument/C-101/Northwind.pdf"));

        list = rows(tab(s, "Scan/Document"), R.id.ScanDocumentList, 1);
        tapRow(list, 0);
        assertEquals(server.url() + "/CommonDocument/C-101/Northwind.pdf", shadowOf(s).getNextStartedActivity().getDataString());
        delete(row(list, 0));
        // Deleting the only scan leaves the ScanDocs table empty.
        assertEquals(0, server.rows("ScanDocs").size());
    }
}
