package com.utils;

import android.app.Activity;
import android.content.Intent;

public class MyIntent {

    /** Opens the screen with no extras; callers hand data over through static fields or TempData. */
    public static void Goto(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }
}
