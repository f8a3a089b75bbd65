/*
 * Stand-in for TSnackbar (com.androidadvance.topsnackbar), a top snackbar library no registry
 * serves: hands on to the design library's Snackbar, whose view holds R.id.snackbar_text.
 */
package com.androidadvance.topsnackbar;

import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.design.R;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

public class TSnackbar {

    private final Snackbar snackbar;

    private TSnackbar(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    /**
     * duration is one of Snackbar's LENGTH_* values.
     */
    public static TSnackbar make(@NonNull View view, @NonNull CharSequence text, int duration) {
        return new TSnackbar(Snackbar.make(view, text, duration));
    }

    public View getView() {
        return snackbar.getView();
    }

    /**
     * Shows the drawable left of the message, sizeDp wide and high.
     */
    public TSnackbar setIconLeft(@DrawableRes int drawableRes, float sizeDp) {
        View view = snackbar.getView();
        Drawable drawable = ContextCompat.getDrawable(view.getContext(), drawableRes);
        int size = (int) (sizeDp * view.getResources().getDisplayMetrics().density + 0.5f);
        drawable.setBounds(0, 0, size, size);
        ((TextView) view.findViewById(R.id.snackbar_text)).setCompoundDrawables(drawable, null, null, null);
        return this;
    }

    public TSnackbar setActionTextColor(int color) {
        snackbar.setActionTextColor(color);
        return this;
    }

    public void show() {
        snackbar.show();
    }
}
