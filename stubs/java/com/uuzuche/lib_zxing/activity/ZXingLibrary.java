/*
 * Stand-in for lib_zxing's ZXingLibrary (com.uuzuche.lib_zxing), a QR library no registry
 * serves: keeps the display metrics the scanner would size itself by.
 */
package com.uuzuche.lib_zxing.activity;

import android.content.Context;
import android.util.DisplayMetrics;

public class ZXingLibrary {

    public static DisplayMetrics displayMetrics;

    public static void initDisplayOpinion(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
    }
}
