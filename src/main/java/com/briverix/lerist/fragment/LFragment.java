package com.briverix.lerist.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briverix.lerist.R;

/**
 * Fragment基类. The title and the right buttons live in the title bar
 * (layout_title_bar) that the fragment's own layout includes.
 */
public class LFragment extends Fragment
{
    /**
     * The hosting Context, set in onAttach.
     */
    protected Context context;

    /**
     * True from onViewCreated until onDestroyView.
     */
    private boolean isCreated = false;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        isCreated = true;
    }

    @Override
    public void onDestroyView()
    {
        isCreated = false;
        super.onDestroyView();
    }

    /**
     * Whether the fragment's view exists, i.e. between onViewCreated and onDestroyView.
     */
    public boolean isCreated()
    {
        return isCreated;
    }

    /**
     * Called to reload the fragment's content; subclasses override it.
     */
    public void onRefreshFragment()
    {
    }

    /**
     * Runs the action on the main thread: at once when called there, otherwise posted to the main
     * looper, so it works whether or not the fragment is attached.
     */
    public void runOnUiThread(Runnable action)
    {
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            action.run();
        }
        else
        {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }

    public void startActivity(Class<?> cls)
    {
        startActivity(new Intent(context, cls));
    }

    /**
     * Sets the text of the title bar in this fragment's view.
     */
    public void setTitle(CharSequence title)
    {
        ((TextView) getView().findViewById(R.id.l_title_bar_tv_title)).setText(title);
    }

    /**
     * Shows the rightmost title bar button with the given icon and click listener.
     */
    public void setRightBtn(int resId, View.OnClickListener onClickListener)
    {
        setButton(getRightBtn(), resId, onClickListener);
    }

    /**
     * Shows the second title bar button, left of the first, with the given icon and click
     * listener.
     */
    public void setRightBtn2(int resId, View.OnClickListener onClickListener)
    {
        setButton((ImageView) getView().findViewById(R.id.l_title_bar_iv_right2), resId, onClickListener);
    }

    public ImageView getRightBtn()
    {
        return (ImageView) getView().findViewById(R.id.l_title_bar_iv_right);
    }

    private void setButton(ImageView button, int resId, View.OnClickListener onClickListener)
    {
        button.setImageResource(resId);
        button.setOnClickListener(onClickListener);
        button.setVisibility(View.VISIBLE);
    }
}
