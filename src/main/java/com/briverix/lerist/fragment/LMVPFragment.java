package com.briverix.lerist.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.briverix.lerist.mvp.presenter.IPresenter;
import com.briverix.lerist.utils.ListUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Forwards each fragment lifecycle event to every registered presenter in list order, normally
 * after the matching super call.
 */
public abstract class LMVPFragment extends LFragment
{
    /**
     * The presenter list for handling logic
     */
    private List<IPresenter> presenters;

    /**
     * Indicates whether {@link IPresenter#onCreated()} has been called on the presenters
     */
    boolean isOnCreated = false;

    /**
     * Return a list of {@link IPresenter} you want to be added into the fragment
     * @return
     */
    public abstract IPresenter[] getPresenters();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Presenters returned here are appended, so any added earlier through addPresenter or
        // setPresenter are kept and also receive onCreate.
        IPresenter[] presenters = getPresenters();
        if (presenters != null && presenters.length > 0)
        {
            addPresenter(presenters);
        }
        if (ListUtils.isNotEmpty(this.presenters))
        {
            for (IPresenter presenter : this.presenters)
            {
                presenter.onCreate();
            }
        }
    }

    @Override
    public void onStart()
    {
        // onCreated runs once per creation, before super.onStart and before the first onStart of
        // any presenter; onDestroy resets the flag.
        if (!isOnCreated)
        {
            if (ListUtils.isNotEmpty(presenters))
            {
                for (IPresenter presenter : presenters)
                {
                    presenter.onCreated();
                }
            }
            isOnCreated = true;
        }

        super.onStart();
        if (ListUtils.isNotEmpty(presenters))
        {
            for (IPresenter presenter : presenters)
            {
                presenter.onStart();
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (ListUtils.isNotEmpty(presenters))
        {
            for (IPresenter presenter : presenters)
            {
                presenter.onResume();
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (ListUtils.isNotEmpty(presenters))
        {
            for (IPresenter presenter : presenters)
            {
                presenter.onPause();
            }
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if (ListUtils.isNotEmpty(presenters))
        {
            for (IPresenter presenter : presenters)
            {
                presenter.onStop();
            }
        }
    }

    /**
     * Assign a single presenter to fragment.
     * If there is no presenter list yet, one is created;
     * otherwise the list is cleared.
     * The new presenter is then added to the list.
     *
     * @param presenter the presenter you want to be added into list
     * @see #addPresenter(IPresenter...)
     */
    public void setPresenter(IPresenter presenter)
    {
        if (presenters == null)
        {
            presenters = new ArrayList<>();
        }
        else if (!presenters.isEmpty())
        {
            // Presenters replaced here receive no onDestroy.
            presenters.clear();
        }
        presenters.add(presenter);
    }

    /**
     * Append presenters to the presenter list.
     * Existing items are kept; if there is no list yet,
     * an empty one is created first.
     *
     * @param presenter presenter to be add into
     */
    public void addPresenter(IPresenter... presenter)
    {
        if (presenters == null)
        {
            presenters = new ArrayList<>();
        }
        // Duplicates are not filtered, so a presenter added twice receives every callback twice.
        Collections.addAll(presenters, presenter);
    }

    /**
     * Remove existed presenter instance from list
     *
     * @param presenter presenter to be removed
     */
    public void removePresenter(IPresenter... presenter)
    {
        if (presenter == null || ListUtils.isEmpty(presenters))
        {
            return;
        }
        for (IPresenter iPresenter : presenter)
        {
            // Only the first equal entry is removed per argument; presenters not in the list are
            // ignored.
            presenters.remove(iPresenter);
        }
    }

    /**
     * Clear out all presenters from presenter list
     */
    public void clearPresenters()
    {
        if (!ListUtils.isEmpty(presenters))
        {
            presenters.clear();
        }
    }

    @Override
    public void onDestroy()
    {
        // Presenters get onDestroy before super.onDestroy, then the list is emptied so none of
        // them receives further callbacks.
        isOnCreated = false;
        if (ListUtils.isNotEmpty(presenters))
        {
            for (IPresenter presenter : presenters)
            {
                presenter.onDestroy();
            }
        }
        clearPresenters();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (ListUtils.isNotEmpty(presenters))
        {
            for (IPresenter presenter : presenters)
            {
                presenter.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
