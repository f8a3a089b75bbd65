/*
 * Puts plain text on the system clipboard through the ClipboardManager service of the given
 * Context.
 */
package com.briverix.lerist.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 剪贴板相关方法类
 */
public class ClipboardUtils
{
    /**
     * 复制文本到剪贴板
     */
    public static void copyText(Context context, CharSequence text)
    {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The new clip, labelled "text", replaces the current primary clip.
        clipboardManager.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
