/*
 * Base presenter that keeps the view passed to its constructor in a public final field.
 */
package com.briverix.lerist.mvp.presenter;

import com.briverix.lerist.mvp.view.IView;

public abstract class LPresenter<E extends IView> implements IPresenter
{
    public final E mView;

    public LPresenter(E view)
    {
        this.mView = view;
    }
}
