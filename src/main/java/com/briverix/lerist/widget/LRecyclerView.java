/*
 * A RecyclerView subclass that adds no behaviour of its own: each of its three constructors passes
 * its arguments straight on to the matching RecyclerView constructor.
 */
package com.briverix.lerist.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The RecyclerView used by the lerist lists.
 */
public class LRecyclerView extends RecyclerView
{
    public LRecyclerView(Context context)
    {
        super(context);
    }

    public LRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public LRecyclerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
}
