/*
 * Sends and checks SMS verification codes through SMSSDK, and reports only successes to one
 * OnVerifyListener. The constructor initializes the SDK and registers one long-lived event
 * handler. requestCode and verificationCode then start SDK calls whose results arrive at that
 * handler, and onDestroy removes it. Failed results are only printed, so the listener never hears
 * of them.
 */
package com.briverix.robotclient.utils;

import android.content.Context;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

/**
 * 短信服务验证码验证
 */
public class SMSCode {

    private static final String APPKEY = "YOUR_APP_KEY"; //your appkey
    private static final String APPSECRET = "YOUR_APP_SECRET"; //your secret

    private final Context context;
    private EventHandler eventHandler;
    private final OnVerifyListener onVerifyListener;
    /**
     * Set only at the end of init, so onDestroy unregisters only after a handler was registered.
     */
    private boolean ready=false;

    public SMSCode(Context context, OnVerifyListener onVerifyListener) {
        this.context = context;
        this.onVerifyListener=onVerifyListener;
        init();
    }

    public void init() {
        SMSSDK.initSDK(context, APPKEY, APPSECRET);
        eventHandler = new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                // Completed events of other kinds fall through with no callback.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {//提交验证码成功
                        onVerifyListener.verifySuccess();
                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {//获取验证码成功

                        onVerifyListener.requestCodeSuccess();
                    }
                } else {
                    ((Throwable) data).printStackTrace();
                }
            }
        };
        SMSSDK.registerEventHandler(eventHandler); //注册短信回调
        ready=true;
    }
    public void requestCode(String phone){
        SMSSDK.getVerificationCode("86", phone.trim());
    }

    public void verificationCode(String phone,String inputCode){
        SMSSDK.submitVerificationCode("86", phone, inputCode);
    }

    public void onDestroy(){
        if (ready){
            SMSSDK.unregisterEventHandler(eventHandler);
        }
    }

    public interface OnVerifyListener{
        void verifySuccess();
        void requestCodeSuccess();
    }
}
