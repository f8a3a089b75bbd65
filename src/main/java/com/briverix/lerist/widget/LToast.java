package com.briverix.lerist.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts that may be asked for from any thread: the toast is shown on the main thread, at
 * once when called there, otherwise posted to the main looper.
 */
public class LToast
{
    public static void show(Context context, final CharSequence text)
    {
        final Context appContext = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
        }
        else
        {
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
