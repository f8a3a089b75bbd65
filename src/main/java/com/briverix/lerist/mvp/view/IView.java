/*
 * Contract for views, which must expose the Activity they belong to.
 */
package com.briverix.lerist.mvp.view;

import android.app.Activity;

public interface IView
{
    public Activity getActivity();
}
