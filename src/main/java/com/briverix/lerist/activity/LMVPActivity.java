/*
 * Base activity that forwards Android lifecycle callbacks to a list of presenters. Subclasses
 * supply presenters through getPresenters, which onCreate appends to the list before calling each
 * one's onCreate. Every later callback loops over that same list in insertion order. The flag
 * isOnCreated makes onCreated fire only on the first onStart after creation, and onDestroy resets
 * it. The list can also be changed at runtime through set, add, remove and clear, and onDestroy
 * empties it after notifying each presenter.
 */
package com.briverix.lerist.activity;

import android.content.Intent;
import android.os.Bundle;

import com.briverix.lerist.mvp.presenter.IPresenter;
import com.briverix.lerist.utils.ListUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * MVP应用的Activity基类,管理下Presenter的声明周期
 */
abstract public class LMVPActivity extends LActivity {
    /**
     * activity创建的标志
     */
    boolean isOnCreated = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //创建Activity的时候添加presenter
        IPresenter[] presenters = getPresenters();
        // A null or empty array adds nothing, but presenters added earlier through addPresenter
        // still receive onCreate below.
        if (presenters != null && presenters.length > 0) {
            addPresenter(presenters);
        }

        if (ListUtils.isNotEmpty(this.presenters)) {
            for (IPresenter presenter : this.presenters) {
                presenter.onCreate();
            }
        }
    }

    @Override
    protected void onStart() {
        // onCreated runs before super.onStart and the presenters' onStart, and only once per
        // creation. Returning from the background calls onStart again but skips this block.
        if (!isOnCreated) {
            if (ListUtils.isNotEmpty(this.presenters)) {
                for (IPresenter presenter : this.presenters) {
                    presenter.onCreated();
                }
            }
            isOnCreated = true;
        }
        super.onStart();
        if (ListUtils.isNotEmpty(this.presenters)) {
            for (IPresenter presenter : this.presenters) {
                presenter.onStart();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ListUtils.isNotEmpty(this.presenters)) {
            for (IPresenter presenter : this.presenters) {
                presenter.onResume();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ListUtils.isNotEmpty(this.presenters)) {
            for (IPresenter presenter : this.presenters) {
                presenter.onPause();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (ListUtils.isNotEmpty(this.presenters)) {
            for (IPresenter presenter : this.presenters) {
                presenter.onStop();
            }
        }
    }

    /**
     * Activity中的全部Presenter
     */
    private List<IPresenter> presenters;

    /**
     * 获取Activity中的Presenter
     *
     * @return Presenter
     */
    public abstract IPresenter[] getPresenters();

    /**
     * Replaces the whole list with one presenter: a list of three becomes a list holding only the
     * new one.
     */
    public void setPresenter(IPresenter presenter) {
        if (this.presenters == null) {
            this.presenters = new ArrayList<IPresenter>();
        } else if (!this.presenters.isEmpty()) {
            this.presenters.clear();
        }
        this.presenters.add(presenter);
    }

    /**
     * 添加Presenter到Activity集合中
     *
     * @param presenter Presenter
     */
    public void addPresenter(IPresenter... presenter) {
        if (this.presenters == null) {
            this.presenters = new ArrayList<>();
        }
        // Appends in argument order without filtering duplicates, so a presenter added twice gets
        // every callback twice.
        Collections.addAll(this.presenters, presenter);
    }

    /**
     * 将Presenter从Activity集合中移除
     *
     * @param presenter Presenter
     */
    public void removePresenter(IPresenter... presenter) {
        if (presenter != null && !ListUtils.isEmpty(this.presenters)) {
            for (IPresenter removed : presenter) {
                // List.remove drops only the first occurrence matching by equals. A duplicate
                // added twice needs two removals.
                this.presenters.remove(removed);
            }
        }
    }

    public void clearPresenters() {
        if (!ListUtils.isEmpty(this.presenters)) {
            this.presenters.clear();
        }
    }

    @Override
    protected void onDestroy() {
        // Resetting the flag lets onCreated fire again if this instance is started after
        // destruction.
        this.isOnCreated = false;
        //管理Presenter的onDestroy
        if (ListUtils.isNotEmpty(this.presenters)) {
            for (IPresenter presenter : this.presenters) {
                presenter.onDestroy();
            }
        }
        // Clearing after notification means no later callback, such as onActivityResult, reaches
        // presenters that were already destroyed.
        clearPresenters();
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every presenter receives every result, so each must filter by requestCode itself.
        if (ListUtils.isNotEmpty(this.presenters)) {
            for (IPresenter presenter : this.presenters) {
                presenter.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

}
