/*
 * Checks that Permission.check reads page rights from the JSON stored by MySession.setPermission.
 * With nothing stored every right is false. Stored values count as true for "True", "true" and
 * "1", and as false for "False", "0" and an empty string. A page with no entry in the stored list,
 * here iconlist, also gets no view right.
 */
package talrifen.associates.advocates;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.utils.MySession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    @Test
    public void checkReadsStoredPageRights() {
        Context c = RuntimeEnvironment.getApplication();

        // Before any rights are stored, check must return an object with all six flags false
        // rather than failing.
        Permission none = Permission.check(c, Permission.p_taskmaster);
        assertFalse(none.IsView || none.IsAdd || none.IsEdit || none.IsDelete || none.IsEnable || none.IsReport);

        MySession.setPermission(c, "{\"ECOUNT\":["
                + "{\"PageName\":\"taskmaster\",\"IsAdd\":\"True\",\"IsEdit\":\"1\",\"IsView\":\"true\",\"IsDelete\":\"False\",\"IsEnable\":\"0\",\"IsReport\":\"\"},"
                + "{\"PageName\":\"generalcontacts\",\"IsAdd\":\"False\",\"IsEdit\":\"False\",\"IsView\":\"False\",\"IsDelete\":\"False\",\"IsEnable\":\"False\",\"IsReport\":\"False\"}]}");

        Permission granted = Permission.check(c, Permission.p_taskmaster);
        assertTrue(granted.IsAdd && granted.IsEdit && granted.IsView);
        assertFalse(granted.IsDelete || granted.IsEnable || granted.IsReport);

        assertFalse(Permission.check(c, Permission.p_generalcontacts).IsView);
        assertFalse(Permission.check(c, Permission.p_iconlist).IsView);
    }
}
