/*
 * Reads the screen width in pixels from the display metrics of the Context's resources.
 */
package com.briverix.lerist.utils;

import android.content.Context;

/**
 * 屏幕相关方法类
 */
public class ScreenUtils
{
    /**
     * 获取屏幕宽度 in px
     */
    public static int getScreenWidth(Context context)
    {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
