/*
 * Covers the PDF viewer opened from the blog list, and the news list with its details screen. A
 * PDF link on a row either opens the viewer, which downloads the file into the app's root folder
 * before showing it, or queues the file with the system download manager, whose last request the
 * test reads back. A hand-made socket server checks that a download cut short by leaving the
 * viewer is not kept. A news row whose PDF path is the text "null" checks that no download icon is
 * shown.
 */
package talrifen.associates.advocates;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.utils.URLString;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;

/** The PDF viewer opened from a blog, and the news list with its details and PDF downloads. */
public class NewsPdfTest extends ScreenTestBase {

    /**
     * The percent-encoded space stays in the local file name, so the viewer saves the file as
     * "fee%20guide.pdf" under the root path.
     */
    private static final String PDF = "/Uploads/fee%20guide.pdf";

    private static ListView shownList(Activity a) {
        ListView lv = a.findViewById(R.id.listView);
        // Waits until the adapter is set and every item has a laid-out row, so getChildAt can
        // reach each row by its position.
        waitUntil(() -> lv.getAdapter() != null && lv.getChildCount() == lv.getAdapter().getCount());
        return lv;
    }

    /** The URL of the download queued last with the system's download manager. */
    private String queuedDownload() {
        ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // The last request index is the count minus one, so this is only called right after a
        // download click has queued something.
        return shadowOf(dm.getRequest(dm.getRequestCount() - 1)).getUri().toString();
    }

    /**
     * Fetches the bytes the fake server serves at the path, so the local copy can be compared byte
     * for byte.
     */
    private byte[] stored(String path) throws Exception {
        try (InputStream in = new URL(server.url() + path).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void blogPdfIsDownloadedIntoTheViewerAndQueuedForDownload() throws Exception {
        loggedInAs("admin");
        Activity blogs = Robolectric.buildActivity(Blog_Activity.class, new Intent(app, Blog_Activity.class)).setup().get();
        shownList(blogs).getChildAt(0).findViewById(R.id.imgDownload).performClick();
        Intent next = shadowOf(blogs).getNextStartedActivity();
        assertEquals(PdfView_Activity.class.getName(), next.getComponent().getClassName());

        Activity viewer = Robolectric.buildActivity(PdfView_Activity.class, next).setup().get();
        PDFView pdfView = viewer.findViewById(R.id.pdfView);
        // PDFView keeps the file it shows in its private field "file"; the wait ends once the
        // downloaded file has been handed to the view.
        waitUntil(() -> ReflectionHelpers.getField(pdfView, "file") != null);
        File shown = ReflectionHelpers.getField(pdfView, "file");
        // Canonical paths are compared so that relative parts or links in the root path do not
        // make the same file look different.
        assertEquals(new File(URLString.getRootPath(app), "fee%20guide.pdf").getCanonicalPath(), shown.getCanonicalPath());
        assertArrayEquals(stored(PDF), Files.readAllBytes(shown.toPath()));

        // The viewer's download button queues the server URL rather than reusing the local copy.
        viewer.findViewById(R.id.btnDownload).performClick();
        assertEquals(server.url() + PDF, queuedDownload());
        assertEquals("Downloading Start...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pdfThatIsMissingOrLeftMidwayIsNotKeptAsTheLocalCopy() throws Exception {
        loggedInAs("admin");
        // The viewer reads its source from the static sFileURL, so it must be set before the
        // activity is built; the fake server has no file at this path.
        PdfView_Activity.sFileURL = server.url() + "/Uploads/missing.pdf";
        Robolectric.buildActivity(PdfView_Activity.class).setup();
        settle();
        // A failed fetch must leave no local file behind.
        assertFalse(new File(URLString.getRootPath(app), "missing.pdf").exists());

        // A server that sends half of the file and the rest only after the viewer is left.
        try (ServerSocket half = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            PdfView_Activity.sFileURL = "http://127.0.0.1:" + half.getLocalPort() + "/left.pdf";
            ActivityController<PdfView_Activity> viewer = Robolectric.buildActivity(PdfView_Activity.class).setup();
            File local = new File(URLString.getRootPath(app), "left.pdf");
            try (Socket s = half.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
                // Reads and discards the request headers up to the blank line that ends them,
                // before replying.
                while (!request.readLine().isEmpty()) {
                }
                OutputStream out = s.getOutputStream();
                // Declares 2048 bytes but sends only 1024, so the viewer's read is still open when
                // the screen is left.
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 2048\r\n\r\n".getBytes());
                out.write(new byte[1024]);
                out.flush();
                // A 1024-byte local file shows the first half was written before the viewer is
                // destroyed.
                waitUntil(() -> local.length() == 1024);
                viewer.pause().stop().destroy();
                // The rest is sent after destroy so that the download can complete; the file must
                // still be gone afterwards.
                out.write(new byte[1024]);
                out.flush();
                settle();
            }
            assertFalse(local.exists());
        }
    }

    @Test
    public void newsListShowsItemsOpensDetailsAndQueuesPdf() throws Exception {
        loggedInAs("admin");
        // The host starts News by its intent; no screen of the app opens it.
        Activity news = Robolectric.buildActivity(News.class, new Intent(app, News.class)).setup().get();
        ListView lv = shownList(news);
        // The fake server has two news rows; the second has no PDF, so its download icon is GONE.
        assertEquals(2, lv.getChildCount());
        View first = lv.getChildAt(0);
        assertEquals("High Court sittings resume", ((TextView) first.findViewById(R.id.txtTitle)).getText().toString());
        // trim() lets the assertion ignore whitespace around the details text.
        assertEquals("Regular sittings from Monday", ((TextView) first.findViewById(R.id.txtDetails)).getText().toString().trim());
        BlogTest.imageShows(first.findViewById(R.id.img));
        assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.imgDownload).getVisibility());

        first.findViewById(R.id.imgDownload).performClick();
        assertEquals(server.url() + PDF, queuedDownload());
        assertEquals("Downloading Start...", ShadowToast.getTextOfLatestToast());

        // Clicking the first item opens NewsDetails, which shows the full body text rather than
        // the list's shorter line.
        lv.performItemClick(first, 0, 0);
        Intent next = shadowOf(news).getNextStartedActivity();
        assertEquals(NewsDetails.class.getName(), next.getComponent().getClassName());
        Activity details = Robolectric.buildActivity(NewsDetails.class, next).setup().get();
        assertEquals("High Court sittings resume", ((TextView) details.findViewById(R.id.txtTitle2)).getText().toString());
        assertEquals("The High Court resumes regular sittings on Monday.",
                ((TextView) details.findViewById(R.id.txtDetails)).getText().toString().trim());
        ImageView img = details.findViewById(R.id.img);
        BlogTest.imageShows(img);
        // The details image must have a click listener; what it opens is not checked here.
        assertTrue(img.hasOnClickListeners());
    }

    @Test
    public void newsWithANullPdfShowsNoDownloadIcon() throws Exception {
        // The office's JSON null reaches the screens as the text "null", as this reply sends it.
        server.rows("News").get(1).put("PdfPath", "null");
        loggedInAs("admin");
        Activity news = Robolectric.buildActivity(News.class, new Intent(app, News.class)).setup().get();
        ListView lv = shownList(news);
        View second = lv.getChildAt(1);
        assertEquals(View.GONE, second.findViewById(R.id.imgDownload).getVisibility());
        // Position 1 is passed as both position and id, opening the details of the row whose path
        // is "null"; its download icon is hidden there too.
        lv.performItemClick(second, 1, 1);
        Activity details = Robolectric.buildActivity(NewsDetails.class, shadowOf(news).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, details.findViewById(R.id.imgDownload).getVisibility());
    }
}
