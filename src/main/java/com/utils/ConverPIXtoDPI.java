package com.utils;

import android.content.Context;
import android.util.TypedValue;

public class ConverPIXtoDPI {

    /** Converts dp to pixels for this screen, e.g. 40 dp is 80 px at density 2. */
    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
