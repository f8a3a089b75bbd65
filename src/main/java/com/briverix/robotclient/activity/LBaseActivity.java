package com.briverix.robotclient.activity;

import com.briverix.lerist.activity.LMVPActivity;

/**
 * Activity基类,presenter的生命周期由LMVPActivity管理
 */
public abstract class LBaseActivity extends LMVPActivity {
}
