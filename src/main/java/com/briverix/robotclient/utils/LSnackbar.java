/*
 * Wraps TSnackbar.make so every bar gets the ic_hint icon on its left at size 24 and white message
 * text. The overload with bgcolor also fills the bar's view with that color. Both return the
 * snackbar without showing it, so the caller still has to call show().
 */
package com.briverix.robotclient.utils;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.androidadvance.topsnackbar.TSnackbar;
import com.briverix.robotclient.R;

/**
 * 自定义Snackbar
 *
 */
public class LSnackbar {

    public static TSnackbar make(@NonNull View view, @NonNull CharSequence message,
                                 int duration) {
        TSnackbar snackbar = TSnackbar.make(view, message, duration);
        View snackbarView = snackbar.getView();
        snackbar.setIconLeft(R.mipmap.ic_hint, 24);
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        return snackbar;
    }

    public static TSnackbar make(@NonNull View view, @NonNull CharSequence message,
                                 int bgcolor, int duration) {
        TSnackbar snackbar = TSnackbar.make(view, message, duration);
        View snackbarView = snackbar.getView();
        snackbar.setIconLeft(R.mipmap.ic_hint, 24);
        // bgcolor is used as a packed ARGB value, not a color resource id, because
        // setBackgroundColor takes the color itself.
        snackbarView.setBackgroundColor(bgcolor);
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        return snackbar;
    }
}
