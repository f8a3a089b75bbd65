package com.briverix.lerist.mvp.presenter;

import android.content.Intent;

/**
 * Lifecycle contract driven by the hosting screen. In LMVPFragment the order is onCreate, then
 * onCreated once, then onStart, onResume, onPause and onStop as the screen changes state, with
 * onDestroy last before the presenter list is cleared. LMVPFragment never calls init, so
 * implementers that need it call it themselves.
 */
public interface IPresenter
{
    /**
     * Initialize
     */
    void init();

    /**
     * Called by {@link android.app.Activity} or {@link android.app.Fragment}
     * when their own on create event like {@link android.app.Activity#onCreate},{@link android.app.Fragment#onCreate}
     * is called.
     */
    void onCreate();

    /**
     * Called by {@link android.app.Activity} or {@link android.app.Fragment}
     * when their own on start event like {@link android.app.Activity#onStart},{@link android.app.Fragment#onStart}
     * is called.
     */
    void onStart();

    /**
     * Called by {@link android.app.Activity} or {@link android.app.Fragment}
     * when their own on resume event like {@link android.app.Activity#onResume},{@link android.app.Fragment#onResume}
     * is called.
     */
    void onResume();

    /**
     * Called by {@link android.app.Activity} or {@link android.app.Fragment}
     * when their own on pause event like {@link android.app.Activity#onPause},{@link android.app.Fragment#onPause}
     * is called.
     */
    void onPause();

    /**
     * Called by {@link android.app.Activity} or {@link android.app.Fragment}
     * when their own on stop event like {@link android.app.Activity#onStop},{@link android.app.Fragment#onStop}
     * is called.
     */
    void onStop();

    /**
     * Called by {@link android.app.Activity} or {@link android.app.Fragment}
     * once, the first time they start after being created.
     */
    void onCreated();

    /**
     * Called by {@link android.app.Activity} or {@link android.app.Fragment}
     * when their own on destroy event like {@link android.app.Activity#onDestroy},{@link android.app.Fragment#onDestroy}
     * is called.
     */
    void onDestroy();

    /**
     * Called by {@link android.app.Activity} or {@link android.app.Fragment}
     * when their own on activity result event like {@link android.app.Activity#onActivityResult},{@link android.app.Fragment#onActivityResult}
     * is called.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
