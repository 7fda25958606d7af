/*
 * Keeps the Context passed to its constructor in a private field.
 */
package com.utils;

import android.content.Context;

public class ConnectionDetector {
    private Context context;

    public ConnectionDetector(Context context) {
        this.context = context;
    }
}
