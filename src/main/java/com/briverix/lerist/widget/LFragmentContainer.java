package com.briverix.lerist.widget;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A FrameLayout that shows one of its fragments at a time. Fragments are listed with addFragment
 * (their order gives their index) and nothing is shown until setVisibleFragmentIndex.
 * <p/>
 * The container needs an id. It uses the child FragmentManager of the fragment whose view holds
 * it, or the activity's FragmentManager when no fragment's view does, so it works both in an
 * activity layout and nested in a fragment's layout.
 * <p/>
 * Replace mode keeps only the visible fragment added (the others are removed, which destroys
 * them; they are created again when shown). Otherwise all fragments are added once and the
 * others are hidden.
 */
public class LFragmentContainer extends FrameLayout
{
    private final List<Fragment> fragments = new ArrayList<>();
    /**
     * Fragments added in non-replace mode, so none is added twice.
     */
    private final List<Fragment> addedFragments = new ArrayList<>();
    private boolean isReplaceMode = false;
    private int currentVisibleFragmentIndex = -1;

    public LFragmentContainer(Context context)
    {
        super(context);
    }

    public LFragmentContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public LFragmentContainer(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Appends a fragment; it gets the next index.
     */
    public LFragmentContainer addFragment(Fragment fragment)
    {
        fragments.add(fragment);
        return this;
    }

    public LFragmentContainer setReplaceMode(boolean replaceMode)
    {
        isReplaceMode = replaceMode;
        return this;
    }

    /**
     * Shows the fragment at the index through one fragment transaction.
     */
    public LFragmentContainer setVisibleFragmentIndex(int index)
    {
        Fragment visibleFragment = fragments.get(index);
        FragmentTransaction transaction = findFragmentManager().beginTransaction();
        if (isReplaceMode)
        {
            transaction.replace(getId(), visibleFragment);
        }
        else
        {
            for (Fragment fragment : fragments)
            {
                if (!addedFragments.contains(fragment))
                {
                    transaction.add(getId(), fragment);
                    addedFragments.add(fragment);
                }
                if (fragment == visibleFragment)
                {
                    transaction.show(fragment);
                }
                else
                {
                    transaction.hide(fragment);
                }
            }
        }
        // The screens using this container keep no saved state, so a change after the state is
        // saved is still made.
        transaction.commitAllowingStateLoss();
        currentVisibleFragmentIndex = index;
        return this;
    }

    /**
     * @return the index last given to setVisibleFragmentIndex, or -1 before any
     */
    public int getCurrentVisibleFragmentIndex()
    {
        return currentVisibleFragmentIndex;
    }

    /**
     * @return the fragment last made visible, or null before any
     */
    public Fragment getCurrentVisibleFragment()
    {
        return currentVisibleFragmentIndex < 0 ? null : fragments.get(currentVisibleFragmentIndex);
    }

    /**
     * Goes down from the activity's FragmentManager through the fragments whose views hold this
     * container, and returns the innermost one's child FragmentManager.
     */
    private FragmentManager findFragmentManager()
    {
        Context context = getContext();
        while (!(context instanceof FragmentActivity))
        {
            context = ((ContextWrapper) context).getBaseContext();
        }
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        Fragment owner;
        while ((owner = findOwner(fragmentManager)) != null)
        {
            fragmentManager = owner.getChildFragmentManager();
        }
        return fragmentManager;
    }

    /**
     * @return the fragment of this manager whose view holds this container, or null
     */
    private Fragment findOwner(FragmentManager fragmentManager)
    {
        List<Fragment> managed = fragmentManager.getFragments();
        if (managed != null)
        {
            for (Fragment fragment : managed)
            {
                if (fragment != null && fragment.getView() != null)
                {
                    for (Object view = this; view instanceof View; view = ((View) view).getParent())
                    {
                        if (view == fragment.getView())
                        {
                            return fragment;
                        }
                    }
                }
            }
        }
        return null;
    }
}
