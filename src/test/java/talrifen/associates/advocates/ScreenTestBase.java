package talrifen.associates.advocates;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;

import com.squareup.picasso.PicassoProvider;
import com.utils.MySession;

import officeserver.OfficeServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Does the host's part for a screen test: the office's server stand-in, the address setting, the providers. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

    protected OfficeServer server;
    protected Application app;

    @Before
    public void startHost() {
        server = OfficeServer.start(0);
        System.setProperty("advocates.server", server.url());
        Robolectric.setupContentProvider(PicassoProvider.class);
        app = RuntimeEnvironment.getApplication();
        TempData.Activity_Array.clear();
    }

    @After
    public void stopHost() {
        // The screens' background requests finish and report back before the host goes.
        settle();
        server.stop();
        System.clearProperty("advocates.server");
    }

    /** The session a login through MainActivity leaves: the login values and the user's page rights. */
    protected void loggedInAs(String userName) throws Exception {
        for (Map<String, String> u : server.rows("Users")) {
            if (u.get("Username").equals(userName)) {
                MySession.setLogin(app, u.get("Username"), "talrifen.in", u.get("Uid"), u.get("RID"),
                        u.get("Email"), u.get("Mobile"), u.get("RoleName"));
                MySession.setIsRemamber(app, "1");
                JSONArray rights = new JSONArray();
                for (Map<String, String> r : server.rows("UserPages")) {
                    if (r.get("UID").equals(u.get("Uid"))) {
                        rights.put(new JSONObject(r));
                    }
                }
                MySession.setPermission(app, new JSONObject().put("ECOUNT", rights).toString());
                return;
            }
        }
        fail("no seeded user " + userName);
    }

    /**
     * Waits until the server holds the user's count at zero and the header, refreshed as the next
     * screen start refreshes it, shows it so.
     */
    protected void badgeCleared(Activity screen, String uid, String key) {
        waitUntil(() -> {
            for (Map<String, String> row : server.rows("NotificationCounts")) {
                if (row.get("UID").equals(uid)) {
                    return "0".equals(row.get(key));
                }
            }
            return false;
        });
        MenuData.GetMenu(screen);
        waitUntil(() -> "0".equals(MySession.getCount(screen, key)));
    }

    /** Lets the screens' background requests finish and report back. */
    protected static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 10000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            SystemClock.sleep(20);
        }
    }

    /**
     * Without running the main thread, waits until the condition holds and the app's background
     * tasks have ended, so that what they left for the main thread is still to be taken.
     */
    protected static void backgroundDoneAfter(BooleanSupplier condition) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 10000;
        while (!(condition.getAsBoolean() && pool.getActiveCount() == 0 && pool.getQueue().isEmpty())) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the main looper and the app's background tasks run until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
