package com.briverix.lerist.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of icon tabs driving a LFragmentContainer: tab i shows the container's fragment i. The
 * tab of the visible fragment shows its focus icon, the others their normal icon. There is one
 * tab per normal icon. The setters may be chained in any order; each rebuilds the tabs.
 */
public class LPageIndicator extends LinearLayout
{
    private int[] normalResourceIds = new int[0];
    private int[] focusResourceIds = new int[0];
    private int iconWidth = LayoutParams.WRAP_CONTENT;
    private int iconHeight = LayoutParams.WRAP_CONTENT;
    private int inPadding;
    private int[] inMargin = new int[4];
    private LFragmentContainer fragmentContainer;

    public LPageIndicator(Context context)
    {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public LPageIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /**
     * Size of tab titles. These tabs are icons only, with no titles (callers pass 0), so the size
     * changes nothing.
     */
    public LPageIndicator setTextSize(float textSize)
    {
        return this;
    }

    public LPageIndicator setNormalResourceIds(int... normalResourceIds)
    {
        this.normalResourceIds = normalResourceIds;
        return initTabs();
    }

    public LPageIndicator setFocusResourceIds(int... focusResourceIds)
    {
        this.focusResourceIds = focusResourceIds;
        return initTabs();
    }

    /**
     * Icon size in px, padding excluded.
     */
    public LPageIndicator setIconSize(int width, int height)
    {
        iconWidth = width;
        iconHeight = height;
        return initTabs();
    }

    /**
     * Padding in px around each icon, inside its tab.
     */
    public LPageIndicator setInPadding(int inPadding)
    {
        this.inPadding = inPadding;
        return initTabs();
    }

    /**
     * Margins in px around each tab.
     */
    public LPageIndicator setInMargin(int left, int top, int right, int bottom)
    {
        inMargin = new int[]{left, top, right, bottom};
        return initTabs();
    }

    public LPageIndicator setFragmentContainer(LFragmentContainer fragmentContainer)
    {
        this.fragmentContainer = fragmentContainer;
        return initTabs();
    }

    private LPageIndicator initTabs()
    {
        removeAllViews();
        for (int i = 0; i < normalResourceIds.length; i++)
        {
            final int index = i;
            ImageView tab = new ImageView(getContext());
            tab.setPadding(inPadding, inPadding, inPadding, inPadding);
            LayoutParams layoutParams = new LayoutParams(
                    iconWidth < 0 ? iconWidth : iconWidth + inPadding * 2,
                    iconHeight < 0 ? iconHeight : iconHeight + inPadding * 2);
            layoutParams.setMargins(inMargin[0], inMargin[1], inMargin[2], inMargin[3]);
            tab.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (fragmentContainer != null)
                    {
                        fragmentContainer.setVisibleFragmentIndex(index);
                        refreshIcons();
                    }
                }
            });
            addView(tab, layoutParams);
        }
        refreshIcons();
        return this;
    }

    private void refreshIcons()
    {
        int focusIndex = fragmentContainer == null ? -1 : fragmentContainer.getCurrentVisibleFragmentIndex();
        for (int i = 0; i < getChildCount(); i++)
        {
            boolean focus = i == focusIndex && i < focusResourceIds.length;
            ((ImageView) getChildAt(i)).setImageResource(focus ? focusResourceIds[i] : normalResourceIds[i]);
        }
    }
}
