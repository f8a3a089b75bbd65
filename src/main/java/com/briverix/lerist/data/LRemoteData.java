/*
 * Holds a Context passed to its constructor and defines no behaviour.
 */
package com.briverix.lerist.data;

import android.content.Context;

public class LRemoteData
{

    private final Context context;

    public LRemoteData(Context context)
    {
        this.context = context;
    }
}
