/*
 * Runs a two-step phone login. The code button asks SMSCodeUtils to send a code to the typed
 * number. The login button has the typed code checked and, only if it passes, caches a UserInfo
 * and logs in to Ease. Both buttons share onClick, which routes by view id. Each step stops with a
 * toast when its fields are empty, and every failure ends in a toast that leaves the screen open
 * for another try.
 */
package com.briverix.robotclient.activity;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.briverix.lerist.mvp.presenter.IPresenter;
import com.briverix.lerist.widget.LToast;
import com.briverix.robotclient.R;
import com.briverix.robotclient.data.LocalData;
import com.briverix.robotclient.ease.Ease;
import com.briverix.robotclient.entity.UserInfo;
import com.briverix.robotclient.utils.SMSCodeUtils;
import com.hyphenate.EMCallBack;

/**
 * 手机号+短信验证码登录。验证通过后以手机号登录环信,成功后缓存UserInfo并关闭页面
 */
public class LoginActivity extends LBaseActivity {

    @BindView(R.id.a_login_et_phone)
    TextInputEditText et_phone;
    @BindView(R.id.a_login_et_code)
    TextInputEditText et_code;
    @BindView(R.id.a_login_tv_btn_getcode)
    TextView tv_getcode;
    @BindView(R.id.a_login_btn_login)
    carbon.widget.TextView btn_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // ButterKnife.bind must come after setContentView, since it looks up the bound views in
        // the layout just set; the four fields stay null until it runs.
        ButterKnife.bind(this);
    }

    /**
     * Both buttons go through this one handler; a view id not listed in the switch does nothing.
     */
    @OnClick({R.id.a_login_tv_btn_getcode, R.id.a_login_btn_login})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.a_login_tv_btn_getcode:
                requestCode();
                break;
            case R.id.a_login_btn_login:
                login();
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void requestCode() {
        // Trimmed, so a number made only of spaces counts as empty and no leading or trailing
        // spaces reach the SMS request.
        String phone = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            LToast.show(context, "请输入手机号");
            return;
        }
        // LToast switches to the main thread itself, so these callbacks may show toasts from
        // whatever thread the SMS helper calls them on.
        SMSCodeUtils.getInstance(context).requestCode(phone, new SMSCodeUtils.OnRequestListener() {
            @Override
            public void onSuccess() {
                LToast.show(context, "验证码已发送");
            }

            @Override
            public void onFaild() {
                LToast.show(context, "获取验证码失败");
            }
        });
    }

    /**
     * 验证码通过后登录环信
     */
    private void login() {
        // Final because the verify callback passes it on to loginEase.
        final String phone = et_phone.getText().toString().trim();
        String code = et_code.getText().toString().trim();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            LToast.show(context, "请输入手机号和验证码");
            return;
        }
        SMSCodeUtils.getInstance(context).verificationCode(phone, code, new SMSCodeUtils.OnVerifyListener() {
            @Override
            public void onSuccess() {
                // Only a verified code gets this far; the code itself is not used again after the
                // check.
                loginEase(phone);
            }

            @Override
            public void onFaild() {
                LToast.show(context, "验证码错误");
            }
        });
    }

    /**
     * Ease.login creates the account on every login, so the password must be the same each time:
     * it is the phone number, not the one-time SMS code. The UserInfo is cached first, so
     * MainActivity logs in with it again at the next start.
     */
    private void loginEase(String phone) {
        UserInfo userInfo = new UserInfo(phone, phone);
        LocalData.USER.putUserInfo(userInfo);
        Ease.login(userInfo.getName(), userInfo.getPassword(), new EMCallBack() {
            @Override
            public void onSuccess() {
                LToast.show(context, "登录成功");
                // finish is posted through runOnUiThread, so it runs on the main thread whichever
                // thread delivers onSuccess; the toast above already switches threads itself.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }

            @Override
            public void onError(int code, String error) {
                // On failure the screen stays open with the fields as typed, and the UserInfo
                // cached before the call is left in place.
                LToast.show(context, "登录失败: " + error);
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    /**
     * No presenters are attached to this screen.
     */
    @Override
    public IPresenter[] getPresenters() {
        return new IPresenter[0];
    }
}
