/*
 * Shows a hint to a user who is not logged in, with one button that opens LoginActivity. The click
 * is wired by the @OnClick handler, which is bound when ButterKnife.bind runs in onCreateView().
 */
package com.briverix.robotclient.fragment.home.remote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.briverix.lerist.fragment.LMVPFragment;
import com.briverix.lerist.mvp.presenter.IPresenter;
import com.briverix.robotclient.R;
import com.briverix.robotclient.activity.LoginActivity;

public class NotLoginHintFragment extends LMVPFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * This screen has no presenters.
     */
    @Override
    public IPresenter[] getPresenters() {
        return new IPresenter[0];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_not_login_hint, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Takes no View argument, so the binding calls it without passing the clicked view.
     */
    @OnClick(R.id.f_fragment_not_login_hint_btn_login)
    public void onClick() {
        startActivity(LoginActivity.class);
    }
}
