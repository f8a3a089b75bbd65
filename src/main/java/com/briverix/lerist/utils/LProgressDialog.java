/*
 * Shows one app-wide progress dialog whose state lives in static fields. show records the context,
 * message and dismiss listener, then runs showRunnable on the main thread, either directly or
 * through a main-looper Handler. dismiss clears the context and runs dismissRunnable the same way.
 * showRunnable builds the dialog from the progress layout the first time, and on later calls only
 * refreshes its text, cancel flags and listener before showing it again. A show with a different
 * context first dismisses the old dialog, so a new one is built for that context; set the cancel
 * flags before calling show, since they are read there.
 */
package com.briverix.lerist.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.briverix.lerist.R;
import com.socks.library.KLog;

public class LProgressDialog
{


    /*** 组件 **/
    private static AlertDialog mAlertDialog;
    /**
     * Inflated layout kept while the dialog exists, so later shows can update the message TextView
     * inside it.
     */
    private static View contentView;
    /**************************************************/
    // 同步锁
    private static Object lock = new Object();
    /**
     * Context used for the next build; when it is null, showRunnable does nothing, which is how
     * dismiss cancels a show that is still queued.
     */
    private static Context mContext;
    private static String mMsg;
    /**
     * Applied on every show and replaces the previous listener, so a show without a listener
     * attaches null.
     */
    private static DialogInterface.OnDismissListener mOnDismissListener;
    // 是否可取消
    private static boolean isCancelable;
    /**
     * Both cancel flags default to false, so by default neither the back key nor a touch outside
     * closes the dialog.
     */
    private static boolean isTouchOutsideCancelable;


    /**
     * show progress dialog
     *
     * @param context
     * @param msg     need to show
     */
    public static void show(Context context, String msg)
    {
        show(context, msg, null);
    }

    /**
     * show progress dialog
     *
     * @param context
     * @param msg             need to show
     * @param onDismissListen listener for dialog dismiss
     */
    public static void show(Context context, String msg, DialogInterface.OnDismissListener onDismissListen)
    {
        KLog.e();
        // Compared by reference and computed before mContext is overwritten; it is final so the
        // posted Runnable can read it.
        final boolean newContext = mContext != context;
        mContext = context;
        mMsg = msg;
        mOnDismissListener = onDismissListen;
        // The posted Runnable reads the static fields when it runs, not when show was called, so a
        // later show call can change the message first.
        if (isMainThread())
        {
            if (newContext)
            {
                dismissRunnable.run();
            }
            showRunnable.run();
        }
        else
        {
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (newContext)
                    {
                        dismissRunnable.run();
                    }
                    showRunnable.run();
                }
            });
        }
    }

    /**
     * Disable progress dialog
     */
    public static void dismiss()
    {
        KLog.e();
        // Set mContext to null to prevent being shown after close
        mContext = null;
        // From a background thread, the dismiss is queued after any show already posted, and that
        // show then finds no context.
        if (isMainThread())
        {
            dismissRunnable.run();
        }
        else
        {
            new Handler(Looper.getMainLooper()).post(dismissRunnable);
        }
    }

    /**
     * Check whether it is running in the main thread
     *
     * @return
     */
    private static boolean isMainThread()
    {
        // True only when the calling thread is the thread of the main looper.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    static Runnable showRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            KLog.e();
            if (mContext != null)
            {
                try
                {
                    KLog.e("mAlertDialog == null : " + (mAlertDialog == null));
                    if (mAlertDialog == null)
                    {
                        // First build: the message TextView is made visible and filled only for a
                        // non-empty message; otherwise it keeps the visibility set in the layout.
                        contentView = View.inflate(mContext, R.layout.layout_progress_dialog, null);
                        contentView.setFocusable(true);
                        contentView.setFocusableInTouchMode(true);
                        if (!TextUtils.isEmpty(mMsg))
                        {
                            TextView tv_text = (TextView) contentView.findViewById(R.id.l_progress_dialog_tv_text);
                            if (tv_text != null)
                            {
                                tv_text.setVisibility(View.VISIBLE);
                                tv_text.setText(mMsg);
                            }
                        }
                        synchronized (lock)
                        {
                            mAlertDialog = new AlertDialog.Builder(mContext).create();
                            mAlertDialog.show();
                            // The window is configured after show, and the flags cleared let views
                            // in the layout take focus and the soft keyboard. The transparent
                            // background means only the inflated layout is drawn.
                            mAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                            mAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
                            mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            // 设置layout
                            mAlertDialog.getWindow().setContentView(contentView);
                            // 点击外部是否可关闭
                            mAlertDialog.setCanceledOnTouchOutside(isTouchOutsideCancelable);
                            // 点击手机返回键是否可关闭
                            mAlertDialog.setCancelable(isCancelable);

                            mAlertDialog.setOnDismissListener(mOnDismissListener);
                        }
                    }
                    else
                    {
                        // 显示对话框
                        if (contentView != null && !TextUtils.isEmpty(mMsg))
                        {
                            // Reuse path: an empty message leaves the previous text on screen,
                            // because the text is only changed when a message is given.
                            TextView tv_text = (TextView) contentView.findViewById(R.id.l_progress_dialog_tv_text);
                            if (tv_text != null)
                            {
                                tv_text.setVisibility(View.VISIBLE);
                                tv_text.setText(mMsg);
                            }
                        }
                        synchronized (lock)
                        {
                            // Flags and listener are applied again so changes made since the last
                            // show take effect.
                            mAlertDialog.setCanceledOnTouchOutside(isTouchOutsideCancelable);
                            mAlertDialog.setCancelable(isCancelable);
                            mAlertDialog.setOnDismissListener(mOnDismissListener);
                            mAlertDialog.show();
                        }
                    }
                } catch (Throwable e)
                {
                    // Any failure while building or showing is printed and not rethrown.
                    e.printStackTrace();
                }
            }
        }
    };

    static Runnable dismissRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            KLog.e();
            // Nothing to do without a dialog; otherwise the reference is dropped so the next show
            // builds a fresh dialog for the current context.
            if (mAlertDialog != null)
            {
                try
                {
                    synchronized (lock)
                    {
                        mAlertDialog.dismiss();
                        mAlertDialog = null;
                    }
                } catch (Exception e)
                {
                    // If dismiss throws, mAlertDialog stays set and the next show reuses that
                    // dialog.
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Only read when show next runs; a dialog already on screen keeps its current setting.
     */
    public static void setCancelable(boolean cancelable)
    {
        isCancelable = cancelable;
    }

    public static boolean isCancelable()
    {
        return isCancelable;
    }

    public static boolean isTouchOutsideCancelable()
    {
        return isTouchOutsideCancelable;
    }

    /**
     * Like setCancelable, this takes effect at the next show.
     */
    public static void setIsTouchOutsideCancelable(boolean isTouchOutsideCancelable)
    {
        LProgressDialog.isTouchOutsideCancelable = isTouchOutsideCancelable;
    }
}
