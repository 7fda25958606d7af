/*
 * Shows a toast: Type 2 gives the long duration, and every other value, including 1, gives the
 * short one.
 */
package com.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastMsg {

    public static void mToastMsg(Context c, String Msg, int Type) {
        int Duration = Toast.LENGTH_SHORT;

        if (Type == 1)
            Duration = Toast.LENGTH_SHORT;
        else if (Type == 2)
            Duration = Toast.LENGTH_LONG;
        Toast.makeText(c, Msg, Duration).show();
    }
}
