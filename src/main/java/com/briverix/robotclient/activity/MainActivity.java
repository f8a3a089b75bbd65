/*
 * Home screen with two pages, local control and remote control, switched by an icon tab bar.
 * onCreate binds the views with ButterKnife before initView uses them. After building the pages,
 * it logs the user into Ease when LocalData.USER holds cached user info. The activity saves no
 * instance state and supplies no presenters.
 */
package com.briverix.robotclient.activity;

import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.briverix.lerist.mvp.presenter.IPresenter;
import com.briverix.lerist.utils.Lerist;
import com.briverix.lerist.widget.LFragmentContainer;
import com.briverix.lerist.widget.LPageIndicator;
import com.briverix.robotclient.R;
import com.briverix.robotclient.data.LocalData;
import com.briverix.robotclient.ease.Ease;
import com.briverix.robotclient.entity.UserInfo;
import com.briverix.robotclient.fragment.home.HomeLocalControlFragemnt;
import com.briverix.robotclient.fragment.home.HomeRemoteControlFragemnt;
import com.hyphenate.EMCallBack;
import com.socks.library.KLog;

public class MainActivity extends LBaseActivity {

    @BindView(R.id.a_main_lfc_content)
    LFragmentContainer lfc_content;

    @BindView(R.id.a_main_lpi_tabbar)
    LPageIndicator lpi_tabbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Logs the screen density and the dp value of 1080 px. Both lines only log and do not
        // affect the layout.
        KLog.e(getResources().getDisplayMetrics().density);
        KLog.e(Lerist.px2dip(context, 1080));
        initView();
        initUser();
    }


    /**
     * A user counts as logged in when a UserInfo is cached. Ease login then uses that stored name
     * and password.
     */
    private void initUser() {
        if (LocalData.USER.isLogined()) {
            UserInfo userInfo = LocalData.USER.getUserInfo();
            // All three callbacks are empty, so a failed or successful login changes nothing on
            // this screen.
            Ease.login(userInfo.getName(), userInfo.getPassword(), new EMCallBack() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(int code, String error) {

                }

                @Override
                public void onProgress(int progress, String status) {

                }
            });
        }
    }

    /**
     * super is not called, so nothing at all is written into outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    private void initView() {
        // The order of addFragment sets the page indexes: 0 is local and 1 is remote. Index 0 is
        // shown first.
        lfc_content.addFragment(new HomeLocalControlFragemnt())
                .addFragment(new HomeRemoteControlFragemnt())
                .setReplaceMode(false).setVisibleFragmentIndex(0);
        // The icon arrays follow the same order as the fragments. Sizes are given in dp and
        // converted to px: 42 dp icons, 4 dp inner padding and 64 dp side margins.
        // setFragmentContainer ties tab clicks to lfc_content.
        lpi_tabbar
                .setTextSize(0)
                .setNormalResourceIds(R.mipmap.ic_home_tab_local_nor, R.mipmap.ic_home_tab_remote_nor)
                .setFocusResourceIds(R.mipmap.ic_home_tab_local_fouc, R.mipmap.ic_home_tab_remote_fouc)
                .setIconSize(Lerist.dip2px(context, 42), Lerist.dip2px(context, 42))
                .setInPadding(Lerist.dip2px(context, 4))
                .setInMargin(Lerist.dip2px(context, 64), 0, Lerist.dip2px(context, 64), 0)
                .setFragmentContainer(lfc_content);
    }

    /**
     * The empty array means this screen registers no presenters.
     */
    @Override
    public IPresenter[] getPresenters() {
        return new IPresenter[0];
    }
}
