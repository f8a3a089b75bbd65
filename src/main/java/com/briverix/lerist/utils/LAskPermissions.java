package com.briverix.lerist.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * Runtime permissions from any Context. When every permission is already held the callback is
 * told granted at once; otherwise the missing ones are asked for through the transparent
 * PermissionActivity, and the callback is told granted, or denied with the ones refused. One
 * request at a time: a new request replaces the callback of one still waiting.
 * <p/>
 * Manifest: {@code <activity android:name="com.briverix.lerist.utils.LAskPermissions$PermissionActivity"
 * android:theme="@android:style/Theme.Translucent.NoTitleBar" />}
 */
public class LAskPermissions
{
    private static final String EXTRA_PERMISSIONS = "l_permissions";
    private static final int REQUEST_CODE = 1;

    private static RequestPermissionCallback callback;

    public interface RequestPermissionCallback
    {
        void granted();

        /**
         * @param deniedPermissions the permissions refused
         */
        void denied(ArrayList<String> deniedPermissions);
    }

    public static void requestPermissions(Context context, String permission, RequestPermissionCallback callback)
    {
        requestPermissions(context, new String[]{permission}, callback);
    }

    public static void requestPermissions(Context context, String[] permissions, RequestPermissionCallback callback)
    {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions)
        {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
            {
                missing.add(permission);
            }
        }
        if (missing.isEmpty())
        {
            callback.granted();
            return;
        }
        LAskPermissions.callback = callback;
        Intent intent = new Intent(context, PermissionActivity.class).putExtra(EXTRA_PERMISSIONS, missing.toArray(new String[0]));
        if (!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Asks for the permissions it was started with, reports the answer and finishes.
     */
    public static class PermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback
    {
        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // A recreated helper is already waiting for its answer.
            if (savedInstanceState == null)
            {
                ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
        {
            // An interrupted request comes back with no results; its permissions count as denied.
            ArrayList<String> deniedPermissions = new ArrayList<>();
            String[] requested = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
            for (int i = 0; i < requested.length; i++)
            {
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED)
                {
                    deniedPermissions.add(requested[i]);
                }
            }
            RequestPermissionCallback resultCallback = callback;
            callback = null;
            finish();
            if (resultCallback != null)
            {
                if (deniedPermissions.isEmpty())
                {
                    resultCallback.granted();
                }
                else
                {
                    resultCallback.denied(deniedPermissions);
                }
            }
        }
    }
}
