/*
 * Drives the app's start-up path under Robolectric: the splash screen and its permission wait, the
 * login dialog on MainActivity, and what a successful login leaves behind. Each test builds a
 * fresh activity and reads the result through Robolectric shadows: the latest toast, the next
 * started intent or whether the dialog is showing. The fake server from the base class supplies
 * the user rows and records the device registration. The login tests share the main field, which
 * openLogin sets, so type must follow openLogin. Two tests end by checking the cause list's
 * file-number search, which relies on the session the login just stored.
 */
package talrifen.associates.advocates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.utils.MySession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

public class LoginTest extends ScreenTestBase {

    /**
     * Set by openLogin and read afterwards to inspect the activity that owns the login dialog;
     * null until openLogin runs.
     */
    private Activity main;

    /**
     * Runs MainActivity through its whole setup and returns the most recent dialog, which the
     * tests treat as the login dialog; when a remembered login skips the dialog, callers ignore
     * the returned value.
     */
    private Dialog openLogin() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return ShadowDialog.getLatestDialog();
    }

    /** Right after the login: the cause list's file number box opens the typed file. */
    private void typedFileNumberOpensTheCaseFile() {
        Activity list = Robolectric.buildActivity(CasesList.class).setup().get();
        list.findViewById(R.id.ImgSearch).performClick();
        ((EditText) list.findViewById(R.id.edSearch)).setText("c 10-1");
        list.findViewById(R.id.layGoSearch).performClick();
        // getNextStartedActivity removes the intent it returns, so a second call would give the
        // next intent or null.
        Intent file = shadowOf(list).getNextStartedActivity();
        assertEquals(Search.class.getName(), file.getComponent().getClassName());
        assertEquals("C-101", file.getStringExtra("NO"));
    }

    /**
     * Fills both fields and presses OK in one step; the validation test calls it again on the same
     * dialog, and each call overwrites both fields.
     */
    private static void type(Dialog d, String user, String password) {
        ((EditText) d.findViewById(R.id.edUserName)).setText(user);
        ((EditText) d.findViewById(R.id.edPassword)).setText(password);
        d.findViewById(R.id.btn_Login_Ok).performClick();
    }

    @Test
    public void splashShowsBannerAndOpensLoginOncePermitted() {
        // Both permissions are granted before the splash is built, so it can go on to MainActivity
        // without asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        String year = String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR));
        // The expected banner joins a fixed start with the current calendar year and a trailing
        // ">"; computing the year at run time keeps the assertion true in any year.
        assertEquals("1932 - " + year + ">", ((TextView) splash.findViewById(R.id.txtYear)).getText().toString());
        // Advancing the main looper by 1500 ms runs the splash's delayed hand-off; the test only
        // needs that delay to fit inside this window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashWaitsWhilePermissionsAreMissing() {
        // No permissions are granted here, so the splash is still waiting on its request and has
        // not finished after the same 1500 ms.
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(splash.isFinishing());
    }

    @Test
    public void splashOpensLoginWhenPermissionsAreDenied() {
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The system's answer to the request: every permission denied.
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // One result per requested permission, all PERMISSION_DENIED, so the array length matches
        // whatever the splash asked for.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Feeds the denial back through the result path the framework uses for permission
        // requests; the request code and permission names are copied from the captured request so
        // that the splash's callback accepts them.
        shadowOf(splash).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode,
                Activity.RESULT_OK, new Intent()
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", denied));
        // A denial still leads on to MainActivity after the delay, unlike the case where no answer
        // came.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginRefusesEmptyFieldsAndCancelCloses() {
        Dialog d = openLogin();
        // An empty user name with a password hits the first check, then an empty password with a
        // name hits the second; only the latest toast is read each time.
        type(d, "", "x");
        assertEquals("Please Enter UserName", ShadowToast.getTextOfLatestToast());
        type(d, "admin", "");
        assertEquals("Please Enter Password", ShadowToast.getTextOfLatestToast());
        // Cancel closes the dialog and also finishes MainActivity, so the app cannot be reached
        // without logging in.
        d.findViewById(R.id.btn_Login_Cancel).performClick();
        assertFalse(d.isShowing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void loginSavesSessionRegistersDeviceAndOpensChatUsers() {
        // Each test here that gets past the login sets this first, before the screens that open
        // after it.
        TempData.permissionSearch = new Permission();
        Dialog d = openLogin();
        type(d, "admin", "admin123");
        // The login runs in the background, so the test polls until MainActivity has started its
        // next screen; peek leaves the intent queued for the assertion below.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(UserList_Chat.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The session must hold the server URL and user id "1", which later screens read.
        assertEquals("talrifen.in", MySession.getLogin(app, MySession.Key_L_URL));
        assertEquals("1", MySession.getLogin(app, MySession.Key_L_UID));
        // The page rights stored from the login reply must grant view on the task page.
        assertTrue(Permission.check(app, Permission.p_taskmaster).IsView);
        boolean registered = false;
        // Scans every Devices row on the fake server; the OR keeps registered true once any row
        // has UID "1", so duplicate rows do not matter.
        for (Map<String, String> row : server.rows("Devices")) {
            registered |= "1".equals(row.get("UID"));
        }
        assertTrue(registered);
        typedFileNumberOpensTheCaseFile();
    }

    @Test
    public void userStoredAsActiveInLowerCaseLogsIn() {
        // The first user row's IsActive is replaced with lower-case "true", and the test expects
        // that user to log in as usual.
        server.rows("Users").get(0).put("IsActive", "true");
        TempData.permissionSearch = new Permission();
        Dialog d = openLogin();
        type(d, "admin", "admin123");
        // The latest dialog after pressing OK is the login task's progress dialog; waiting for it
        // to close marks the end of the task without a fixed sleep.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> !progress.isShowing());
        assertFalse(d.isShowing());
        assertEquals("1", MySession.getLogin(app, MySession.Key_L_UID));
        assertEquals(UserList_Chat.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordSavesNothing() {
        Dialog d = openLogin();
        type(d, "admin", "wrong");
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> !progress.isShowing());
        // A wrong password leaves the login dialog open, the stored user id empty and no screen
        // started.
        assertTrue(d.isShowing());
        assertEquals("", MySession.getLogin(app, MySession.Key_L_UID));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void rememberedLoginSkipsTheDialog() throws Exception {
        // loggedInAs stores a session beforehand, so MainActivity goes straight to the chat user
        // list and finishes without any input in the dialog.
        loggedInAs("admin");
        TempData.permissionSearch = new Permission();
        openLogin();
        assertEquals(UserList_Chat.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        typedFileNumberOpensTheCaseFile();
    }
}
