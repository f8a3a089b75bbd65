package com.briverix.lerist.utils;

import android.content.Context;
import android.os.Vibrator;

/**
 * 震动 (needs the VIBRATE permission)
 */
public class LVibrator
{
    /**
     * @param milliseconds how long to vibrate
     */
    public static void start(Context context, long milliseconds)
    {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(milliseconds);
    }
}
