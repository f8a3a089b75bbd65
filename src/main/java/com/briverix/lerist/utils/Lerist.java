/*
 * Small static helpers that close streams without throwing and convert between dp and px using the
 * display density of the Context's resources.
 */
package com.briverix.lerist.utils;

import android.content.Context;

import java.io.Closeable;
import java.io.IOException;

/**
 * 常用工具方法
 */
public class Lerist
{
    /**
     * Closes each non-null stream, ignoring failures.
     */
    public static void closeIO(Closeable... closeables)
    {
        for (Closeable closeable : closeables)
        {
            if (closeable != null)
            {
                try
                {
                    closeable.close();
                } catch (IOException e)
                {
                    // A failed close is only printed, so the loop still closes the rest.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * dp转px, rounded: 16dp at density 3 gives 48.
     */
    public static int dip2px(Context context, float dpValue)
    {
        // Adding 0.5 before the int cast rounds non-negative results to nearest: 7dp at density
        // 1.5 is 10.5, giving 11.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * px转dp, rounded: 1080px at density 3 gives 360.
     */
    public static int px2dip(Context context, float pxValue)
    {
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
