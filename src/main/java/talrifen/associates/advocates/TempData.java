/*
 * Holds static state shared across screens; TaskList adds itself to Activity_Array and passes the
 * tapped row to its background task through selectedMap.
 */
package talrifen.associates.advocates;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

public class TempData {
    public static ArrayList<Activity> Activity_Array = new ArrayList<Activity>();

    public static HashMap<String, String> CategoryMap = new HashMap<String, String>();

    public static HashMap<String, String> selectedMap = new HashMap<String, String>();

    public static String selected_Date = "";

    public static boolean isEdit = false;
    public static boolean isLegal = false;

    public static Permission permissionSearch = new Permission();
}
