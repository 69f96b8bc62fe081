/*
 * Keeps one process-wide application context in a static field; it stays null until
 * setApplicationContext is called, as TripleDollarsApplication.onCreate does.
 */
package com.galtator;

import android.content.Context;

public class Sdk {

    private static Context applicationContext;

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setApplicationContext(Context context) {
        applicationContext = context;
    }
}
