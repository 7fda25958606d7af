/*
 * Resolves a colour resource id to its ARGB int through ContextCompat.
 */
package com.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class GetResources {

    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }
}
