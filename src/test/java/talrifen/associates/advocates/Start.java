package talrifen.associates.advocates;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import officeserver.OfficeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start in its host: `mvn -q test -Dtest=Start`. Starts the office's server stand-in,
 * points the app at it, sets up the providers, grants what Splash asks for (as a user tapping
 * Allow), launches Splash and follows it to the login screen, saving each screen under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The server's address is read back through url() rather than fixed, and the app finds it
        // through the advocates.server property.
        OfficeServer server = OfficeServer.start(0);
        System.setProperty("advocates.server", server.url());
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.MANAGE_DOCUMENTS, Manifest.permission.READ_PHONE_STATE);

        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        save(splash, splash.getWindow().getDecorView(), "splash");

        // Moves the main looper's clock forward 1.5 s so that whatever Splash scheduled within
        // that time runs. Only then does it ask for the activity Splash started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // MainActivity is built from Splash's own Intent, so it gets the same extras and flags as
        // in the real hand-off.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Dialog login = ShadowDialog.getLatestDialog();
        save(main, login.getWindow().getDecorView(), "login");
        server.stop();
    }

    /**
     * Draws the view into a bitmap of its laid-out size, so the view must already be measured: a
     * zero width or height makes createBitmap throw. The NATIVE graphics mode is what gives draw
     * real pixels.
     */
    private static void save(Activity screen, View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + screen.getClass().getName() + " -> target/screens/" + name + ".png");
    }
}
