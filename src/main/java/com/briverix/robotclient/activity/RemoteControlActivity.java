/*
 * Shows a single RemoteControlFragemnt inside a fragment container. The fragment receives the
 * launching intent's extras as its arguments. Like the home screen, it saves no instance state and
 * supplies no presenters.
 */
package com.briverix.robotclient.activity;

import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.briverix.lerist.activity.LMVPActivity;
import com.briverix.lerist.mvp.presenter.IPresenter;
import com.briverix.lerist.widget.LFragmentContainer;
import com.briverix.robotclient.R;
import com.briverix.robotclient.fragment.home.remote.RemoteControlFragemnt;

public class RemoteControlActivity extends LMVPActivity {
    @BindView(R.id.a_remote_control_lfc_content)
    LFragmentContainer lfc_content;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_control);
        ButterKnife.bind(this);
        initView();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    private void initView() {
        RemoteControlFragemnt remoteControlFragemnt = new RemoteControlFragemnt();
        // getExtras returns null when the intent has no extras, and the fragment then gets null
        // arguments.
        remoteControlFragemnt.setArguments(getIntent().getExtras());
        lfc_content.addFragment(remoteControlFragemnt).setVisibleFragmentIndex(0);
    }

    @Override
    public IPresenter[] getPresenters() {
        return new IPresenter[0];
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


}
