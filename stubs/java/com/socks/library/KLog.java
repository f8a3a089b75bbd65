/*
 * Stand-in for KLog (com.socks.library), a logging library no registry serves: only the calls
 * the app makes, written to android.util.Log with the calling class's simple name as tag.
 */
package com.socks.library;

import android.util.Log;

public class KLog {

    /**
     * Logs that the calling line ran.
     */
    public static void e() {
        Log.e(tag(), "execute");
    }

    public static void e(Object msg) {
        Log.e(tag(), String.valueOf(msg));
    }

    public static void i(Object msg) {
        Log.i(tag(), String.valueOf(msg));
    }

    /**
     * The simple name of the class that called e or i (an inner class counts as its outer one).
     */
    private static String tag() {
        String name = new Throwable().getStackTrace()[2].getClassName();
        name = name.substring(name.lastIndexOf('.') + 1);
        int inner = name.indexOf('$');
        return inner > 0 ? name.substring(0, inner) : name;
    }
}
