package talrifen.associates.advocates;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * AddReminder's single-choice user list: the name and mobile rows of User_List_Adapter.
 */
public class User_List_Adapter2 extends User_List_Adapter
{
    public User_List_Adapter2(Activity a, ArrayList<HashMap<String, String>> d)
    {
        super(a, d);
    }
}
