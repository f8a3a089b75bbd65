package com.briverix.lerist.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts an activity for result from any Context and hands the result to a callback. It is done
 * through this transparent helper activity: it starts the target with startActivityForResult,
 * passes what comes back to the callback and finishes. One request at a time: a new request
 * replaces the callback of one still waiting.
 * <p/>
 * Manifest: {@code <activity android:name="com.briverix.lerist.utils.LResultActivity"
 * android:theme="@android:style/Theme.Translucent.NoTitleBar" />}
 */
public class LResultActivity extends Activity
{
    private static final String EXTRA_INTENT = "l_result_intent";
    private static final int REQUEST_CODE = 1;

    private static Callback callback;

    public interface Callback
    {
        /**
         * The started activity answered RESULT_OK.
         *
         * @param data its result Intent, may be null
         */
        void onSuccess(Intent data);

        /**
         * The started activity answered anything else, e.g. it was left with Back.
         */
        void onFailure();
    }

    public static void startActivityForResult(Context context, Class<?> cls, Callback callback)
    {
        LResultActivity.callback = callback;
        Intent intent = new Intent(context, LResultActivity.class).putExtra(EXTRA_INTENT, new Intent(context, cls));
        if (!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A recreated helper is already waiting for its result.
        if (savedInstanceState == null)
        {
            startActivityForResult((Intent) getIntent().getParcelableExtra(EXTRA_INTENT), REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Callback resultCallback = callback;
        callback = null;
        finish();
        if (resultCallback != null)
        {
            if (resultCode == RESULT_OK)
            {
                resultCallback.onSuccess(data);
            }
            else
            {
                resultCallback.onFailure();
            }
        }
    }
}
