package com.utils;

import android.content.Context;
import android.content.res.Configuration;

public class CheckUtility {

    /** True on a large or extra-large screen (a tablet); otherwise the given default. */
    public static boolean isChangeSize(Context context, boolean byDefault) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (size >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return true;
        }
        return byDefault;
    }
}
