package com.briverix.lerist.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.briverix.lerist.widget.LRecyclerView;

/**
 * A list over a background container (for an empty-list hint, for example), built in code. The
 * list sits in a SwipeRefreshLayout; pulling it calls onRefreshFragment when isRefreshEnabled.
 */
public abstract class LRecyclerViewFragment extends LFragment
{
    private FrameLayout backgroudContainer;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LRecyclerView recyclerView;

    /**
     * Called once per view creation, before the list is shown.
     */
    public abstract RecyclerView.Adapter getRecyclerViewAdapter();

    /**
     * Called once per view creation, before the adapter is set.
     */
    public abstract RecyclerView.LayoutManager getLayoutManager();

    /**
     * Whether pull to refresh is on.
     */
    public abstract boolean isRefreshEnabled();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        FrameLayout view = new FrameLayout(context);
        backgroudContainer = new FrameLayout(context);
        view.addView(backgroudContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        recyclerView = new LRecyclerView(context);
        recyclerView.setLayoutManager(getLayoutManager());
        recyclerView.setAdapter(getRecyclerViewAdapter());

        swipeRefreshLayout = new SwipeRefreshLayout(context);
        swipeRefreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        swipeRefreshLayout.setEnabled(isRefreshEnabled());
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                onRefreshFragment();
            }
        });
        view.addView(swipeRefreshLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Ends the pull-to-refresh spinner; subclasses reload their data and call super.
     */
    @Override
    public void onRefreshFragment()
    {
        super.onRefreshFragment();
        if (swipeRefreshLayout != null)
        {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public LRecyclerView getRecyclerView()
    {
        return recyclerView;
    }

    /**
     * The container behind the list; the list is transparent, so what it holds shows through.
     */
    public FrameLayout getBackgroudContainer()
    {
        return backgroudContainer;
    }
}
