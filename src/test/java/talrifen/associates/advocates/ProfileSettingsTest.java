/*
 * Covers the profile screen and its edit dialog, the notification settings, the firm booklet
 * viewer and the dashboard. Each test logs in a user through the base class, runs the screen
 * through its whole setup and compares what it shows with the fake server's Users and CompanySetup
 * rows. The profile tests wait for the user name to appear before reading the other fields,
 * because the profile is filled by a background load.
 */
package talrifen.associates.advocates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The screens the drawer opens from its own part: Profile (and its edit dialog), Settings, Firm booklet; and Dashboard. */
public class ProfileSettingsTest extends ScreenTestBase {

    /**
     * Builds the screen from an explicit intent for its own class and runs it through create to
     * resume.
     */
    private <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
    }

    private MyProfile openProfile(String user) throws Exception {
        loggedInAs(user);
        MyProfile p = open(MyProfile.class);
        TextView name = p.findViewById(R.id.txtUserName);
        // The user name arriving shows that the server's row has been loaded into the screen.
        waitUntil(() -> name.getText().toString().equals(user));
        return p;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Dialog openEdit(MyProfile p) {
        p.findViewById(R.id.layEdit).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void profileShowsTheUsersServerRow() throws Exception {
        MyProfile p = openProfile("admin");
        assertEquals("admin@lawfirm.example", text(p, R.id.txtEmail));
        assertEquals("9000000001", text(p, R.id.txtMobile));
        assertEquals("9100000001", text(p, R.id.txtPersonalNo));
        assertEquals("admin.home@mail.example", text(p, R.id.txtPersonalEmail));
        // The birth date is shown as dd-MM-yyyy.
        assertEquals("07-03-1985", text(p, R.id.txtDateOfBirth));
    }

    @Test
    public void editRefusesEmptyNumberEmptyEmailAndMissingBirthDate() throws Exception {
        MyProfile p = openProfile("clerk");
        Dialog d = openEdit(p);
        EditText no = d.findViewById(R.id.edPersonalNo);
        EditText mail = d.findViewById(R.id.edPersonalEmail);
        no.setText("");
        // Each save stops at the first empty field, number before email, and sets that field's
        // error; a missing birth date is reported by a toast instead.
        d.findViewById(R.id.laySave).performClick();
        assertEquals("Please Enter Personal No.", no.getError().toString());
        no.setText("9111111111");
        mail.setText("");
        d.findViewById(R.id.laySave).performClick();
        assertEquals("Please Enter Personal Email.", mail.getError().toString());
        mail.setText("clerk@home.example");
        d.findViewById(R.id.laySave).performClick();
        assertEquals("Please Select Date Of Birth", ShadowToast.getTextOfLatestToast());
        // None of the refused saves change the clerk's stored number, which keeps its seeded
        // value.
        assertEquals("9100000002", server.rows("Users").get(1).get("PersonalNo"));
    }

    @Test
    public void goodEditSavesAndTheReloadedScreenShowsIt() throws Exception {
        MyProfile p = openProfile("clerk");
        Dialog d = openEdit(p);
        ((EditText) d.findViewById(R.id.edPersonalNo)).setText("9122222222");
        ((EditText) d.findViewById(R.id.edPersonalEmail)).setText("clerk@home.example");
        d.findViewById(R.id.layDOBDate).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) shadowOf(picker).getView()).updateDate(1990, 0, 9);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("09-01-1990", ((TextView) d.findViewById(R.id.txtDOB)).getText().toString());
        d.findViewById(R.id.laySave).performClick();
        // The save runs in the background; its success toast marks the end, by which time the
        // dialog has closed.
        waitUntil(() -> "Successfully Edited".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(d.isShowing());
        Map<String, String> row = server.rows("Users").get(1);
        assertEquals("9122222222", row.get("PersonalNo"));
        assertEquals("1990-01-09", row.get("DateOfBirth"));
        // The profile reloads after the edit, so the new values appear without reopening the
        // screen.
        waitUntil(() -> text(p, R.id.txtDateOfBirth).equals("09-01-1990"));
        assertEquals("9122222222", text(p, R.id.txtPersonalNo));
        assertEquals("clerk@home.example", text(p, R.id.txtPersonalEmail));
    }

    @Test
    public void settingsMuteCategoriesAndRestoreThemOnReopen() throws Exception {
        loggedInAs("admin");
        Settings_Activity s = open(Settings_Activity.class);
        // A click saves the setting at once; reopening the screen shows the saved state, with only
        // the clicked box ticked.
        s.findViewById(R.id.chkTask).performClick();
        s = open(Settings_Activity.class);
        assertTrue(((CheckBox) s.findViewById(R.id.chkTask)).isChecked());
        assertFalse(((CheckBox) s.findViewById(R.id.chkBlog)).isChecked());
        assertFalse(((CheckBox) s.findViewById(R.id.chkNotification)).isChecked());

        // After the Notification box is ticked, all nine category boxes are checked on reopening,
        // not only the two that were clicked.
        s.findViewById(R.id.chkNotification).performClick();
        s = open(Settings_Activity.class);
        int[] all = {R.id.chkNotification, R.id.chkAppointment, R.id.chkReminders, R.id.chkInternalChat,
                R.id.chkBlog, R.id.chkClientChat, R.id.chkTask, R.id.chkFollowup, R.id.chkLog};
        for (int id : all) {
            assertTrue(((CheckBox) s.findViewById(id)).isChecked());
        }
    }

    @Test
    public void firmBookletGoesToTheViewerOrSaysThereIsNone() throws Exception {
        loggedInAs("admin");
        WebView web = open(Firm_Booklet_Activity.class).findViewById(R.id.webview);
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The expected URL is "talrifen.in" plus the CompanySetup Booklet path, URI-encoded and
        // passed to the Google Drive embedded viewer.
        assertEquals("https://drive.google.com/viewerng/viewer?embedded=true&url="
                + Uri.encode("talrifen.in" + server.rows("CompanySetup").get(0).get("Booklet")),
                shadowOf(web).getLastLoadedUrl());

        // An empty Booklet path leads to a toast and no page load.
        server.rows("CompanySetup").get(0).put("Booklet", "");
        WebView none = open(Firm_Booklet_Activity.class).findViewById(R.id.webview);
        waitUntil(() -> "No Firm Booklet Available.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(none).getLastLoadedUrl());
    }

    @Test
    public void dashboardOpensTheCauseListAndCloses() throws Exception {
        loggedInAs("admin");
        Dashboard d = open(Dashboard.class);
        // Dashboard starts the cause list with extra ISD "1" as soon as it is set up and finishes
        // itself, so it only passes the user on.
        Intent next = shadowOf(d).getNextStartedActivity();
        assertEquals(CasesList.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("ISD"));
        assertTrue(d.isFinishing());
    }
}
