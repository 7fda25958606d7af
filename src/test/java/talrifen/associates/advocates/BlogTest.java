/*
 * Drives the blog screens through Robolectric against the test server and checks both the views
 * and the server's Blogs rows. openList logs a user in, builds Blog_Activity and waits until each
 * adapter row has a child view; each test then taps rows, buttons and dialogs. The add test gives
 * files to BlogAdd through pick, which answers the started chooser with a file written under the
 * app's files directory, and reads uploads back through stored. imageShows moves the main looper
 * ahead in 50 ms steps so image loads finish before the drawable is checked.
 */
package talrifen.associates.advocates;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.utils.ImageZoom_Dialog;
import com.utils.MySession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

/** Blogs: the list (images, badge, share, delete), a blog's details with its zoomed image, and adding a blog. */
public class BlogTest extends ScreenTestBase {

    /**
     * Kept after openList so tests can reach the activity and drive its lifecycle, as the add test
     * does with pause, stop, restart and resume.
     */
    private ActivityController<Blog_Activity> list;

    /** The blog list as the drawer's Blogs entry opens it, once its rows show. */
    private ListView openList(String user) throws Exception {
        loggedInAs(user);
        list = Robolectric.buildActivity(Blog_Activity.class, new Intent(app, Blog_Activity.class)).setup();
        ListView lv = list.get().findViewById(R.id.listView);
        // Requiring as many child views as adapter items means every row is laid out, so
        // getChildAt(n) is the nth blog while the list starts at position 0.
        waitUntil(() -> lv.getAdapter() != null && lv.getChildCount() == lv.getAdapter().getCount());
        return lv;
    }

    /**
     * Reads a laid-out child, so row is a child index, not an adapter position; the two match only
     * while the first visible position is 0.
     */
    private static String title(ListView lv, int row) {
        return ((TextView) lv.getChildAt(row).findViewById(R.id.txtTitle)).getText().toString();
    }

    @Test
    public void listShowsBlogsWithImagesClearsBadgeAndSharesLink() throws Exception {
        // Stores a BlogCount badge value before the screen opens, so badgeCleared can observe what
        // the screen does to it.
        MySession.setCount(app, "1", "BlogCount");
        ListView lv = openList("clerk");
        Blog_Activity a = list.get();
        assertEquals(2, lv.getChildCount());
        assertEquals("New court fee rules", title(lv, 0));
        assertEquals("What the new fee table means",
                ((TextView) lv.getChildAt(0).findViewById(R.id.txtDetails)).getText().toString());
        // Row 0 has an image that loads; row 1 has none, so its image and its download icon are
        // both hidden.
        ImageView img = lv.getChildAt(0).findViewById(R.id.img);
        imageShows(img);
        assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.img).getVisibility());
        assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.imgDownload).getVisibility());
        // The clerk may delete blogs but not add them.
        assertEquals(View.GONE, a.findViewById(R.id.btnAdd).getVisibility());
        assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.imgDelete).getVisibility());
        badgeCleared(a, "2", "BlogCount");

        // A mail app that can send text is on the phone.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Send";
        // Registers the fake mail activity for a text/plain ACTION_SEND, so the package manager
        // reports a handler for the share intent.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        lv.getChildAt(0).findViewById(R.id.imgShare).performClick();
        // The share tap starts a chooser, not the send itself; the real ACTION_SEND rides in
        // EXTRA_INTENT and carries the blog's link as its text.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://www.lawfirm.example/blog/1", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void authorDeletesBlogAfterConfirming() throws Exception {
        ListView lv = openList("admin");
        // Deletes the second blog, so afterwards only blog 1 should remain, both on the server and
        // on screen.
        lv.getChildAt(1).findViewById(R.id.imgDelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure do you want to delete?", shadowOf(confirm).getMessage().toString());
        // Only the positive button deletes; the waits that follow cover the server call and the
        // list reload, which finish after the click returns.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> server.rows("Blogs").size() == 1);
        assertEquals("1", server.rows("Blogs").get(0).get("BlogId"));
        waitUntil(() -> lv.getChildCount() == 1);
        assertEquals("New court fee rules", title(lv, 0));
    }

    @Test
    public void rowOpensDetailsWhoseImageZooms() throws Exception {
        ListView lv = openList("admin");
        // Robolectric records started activities without starting them, so the intent from the
        // item click is used to build BlogDetails by hand.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent next = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(BlogDetails.class.getName(), next.getComponent().getClassName());
        Activity d = Robolectric.buildActivity(BlogDetails.class, next).setup().get();
        assertEquals("New court fee rules", ((TextView) d.findViewById(R.id.txtTitle2)).getText().toString());
        assertEquals("Court fees change from the first of next month.",
                ((TextView) d.findViewById(R.id.txtDetails)).getText().toString().trim());
        // The download bar is visible for this blog, the one whose image loads in the list.
        assertEquals(View.VISIBLE, d.findViewById(R.id.layDownload).getVisibility());
        ImageView img = d.findViewById(R.id.img);
        imageShows(img);
        // Tapping the detail image opens an ImageZoom_Dialog, found as the latest dialog, whose
        // full-screen view loads the image again.
        img.performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom instanceof ImageZoom_Dialog);
        assertTrue(zoom.isShowing());
        ImageView full = zoom.findViewById(R.id.img_fullscreen);
        imageShows(full);
    }

    @Test
    public void addBlogNeedsTitleThenUploadsFilesAndListShowsIt() throws Exception {
        ListView lv = openList("admin");
        list.get().findViewById(R.id.btnAdd).performClick();
        Intent next = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(BlogAdd.class.getName(), next.getComponent().getClassName());
        // Pausing and stopping the list stands in for it going behind BlogAdd; the later restart
        // and resume drive a user's return, after which three blogs are expected.
        list.pause().stop();
        BlogAdd add = Robolectric.buildActivity(BlogAdd.class, next).setup().get();

        EditText title = add.findViewById(R.id.edTitle);
        // Submitting with an empty title is refused with an error on the title field before any
        // file is picked.
        add.findViewById(R.id.crdSubmit).performClick();
        assertEquals("Please enter title", title.getError().toString());

        // A .txt pick is refused with a toast; the image and PDF picks that follow reuse bytes
        // already on the server, so the uploads can be compared later.
        pick(add, R.id.layAddImage, "notes.txt", "hearing list".getBytes());
        assertEquals("Only Allow Image and PDF files", ShadowToast.getTextOfLatestToast());
        pick(add, R.id.layAddImage, "hearing.png", stored("/Uploads/office.png"));
        // The PDF is picked as order.pdf though its bytes come from fee guide.pdf; it is expected
        // to be stored under the picked name.
        pick(add, R.id.layAddPdf, "order.pdf", stored("/Uploads/fee%20guide.pdf"));
        assertEquals(View.VISIBLE, add.findViewById(R.id.imgAttachImage).getVisibility());
        assertEquals(View.VISIBLE, add.findViewById(R.id.txtRemovePdf).getVisibility());
        title.setText("Hearing list published");
        ((EditText) add.findViewById(R.id.edShortDetails)).setText("See the list for next week");
        add.findViewById(R.id.crdSubmit).performClick();
        // Waiting for isFinishing shows that the activity closed itself once the post completed.
        waitUntil(add::isFinishing);
        assertEquals("successfully added", ShadowToast.getTextOfLatestToast());

        // Index 2 is the third row, after the two blogs present at the start.
        Map<String, String> saved = server.rows("Blogs").get(2);
        assertEquals("Hearing list published", saved.get("Name"));
        assertEquals("See the list for next week", saved.get("ShortDetail"));
        assertEquals("/Uploads/hearing.png", saved.get("ImagePath"));
        assertEquals("/Uploads/order.pdf", saved.get("PdfPath"));
        assertEquals("1", saved.get("UID"));
        // The stored PDF's bytes equal the source file's bytes, showing the upload sent the file
        // unchanged.
        assertArrayEquals(stored("/Uploads/fee%20guide.pdf"), stored("/Uploads/order.pdf"));

        list.restart().resume();
        waitUntil(() -> lv.getAdapter().getCount() == 3);
        // The third row may be below the visible area, so the list scrolls to it and the child
        // index is offset by the first visible position; if position 1 is first, child 1 holds
        // position 2.
        lv.setSelection(2);
        waitUntil(() -> lv.getLastVisiblePosition() == 2);
        View row = lv.getChildAt(2 - lv.getFirstVisiblePosition());
        assertEquals("Hearing list published", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
        ImageView img = row.findViewById(R.id.img);
        imageShows(img);
    }

    /** Waits for Picasso, letting the clock run on for its batching delay. */
    static void imageShows(ImageView img) {
        waitUntil(() -> {
            // Each poll moves the main looper's clock 50 ms ahead so delayed posts, such as the
            // batching timer, fire; plain idling would run only messages already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return img.getDrawable() != null;
        });
    }

    /**
     * Downloads a path from the test server; the path is appended raw to the base URL, so spaces
     * must already be encoded as %20.
     */
    private byte[] stored(String path) throws Exception {
        try (InputStream in = new URL(server.url() + path).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Taps an add row, then hands back the file the user picks in the phone's file chooser. */
    private void pick(BlogAdd add, int row, String name, byte[] data) throws Exception {
        add.findViewById(row).performClick();
        Intent chooser = shadowOf(add).getNextStartedActivityForResult().intent;
        // Writing the file under the app's files directory gives the activity a real file to read
        // when it uploads.
        File f = new File(app.getFilesDir(), name);
        Files.write(f.toPath(), data);
        shadowOf(add).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }
}
