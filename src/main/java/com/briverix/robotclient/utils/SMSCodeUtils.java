/*
 * Sends and checks SMS verification codes through SMSSDK, with a lazily created shared instance.
 * Each requestCode or verificationCode call registers its own handler before it makes the SDK
 * call. That handler unregisters itself on its first event and answers that call's listener with
 * success or failure. Because each handler captures the listener passed to its own call,
 * overlapping calls keep separate callbacks.
 */
package com.briverix.robotclient.utils;

import android.content.Context;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

/**
 * 短信服务验证码验证
 */
public class SMSCodeUtils {

    private static final String APPKEY = "YOUR_APP_KEY"; //your appkey
    private static final String APPSECRET = "YOUR_APP_SECRET"; //your secret

    private static SMSCodeUtils smsCodeUtils;
    /**
     * Each holds the handler from the latest call of its kind. A later call overwrites the field,
     * while the earlier handler stays registered until its own first event.
     */
    private EventHandler requestEventHandler;
    private EventHandler verifiEventHandler;

    /**
     * Only the Context from the first call reaches SMSSDK.initSDK; later calls return the existing
     * instance and ignore their argument.
     */
    public static SMSCodeUtils getInstance(Context context){
        if (smsCodeUtils == null){
            synchronized (SMSCodeUtils.class){
                if (smsCodeUtils == null){
                    smsCodeUtils = new SMSCodeUtils(context);
                }
            }
        }
        return smsCodeUtils;
    }

    public SMSCodeUtils(Context context) {
        init(context);
    }

    private void init(Context context) {
        SMSSDK.initSDK(context, APPKEY, APPSECRET);
    }

    public void requestCode(String phone, OnRequestListener onRequestListener){
        try{
            requestEventHandler = new EventHandler() {
                public void afterEvent(int event, int result, Object data) {
                    // Removing this handler (not the field's, which a later call replaces) before
                    // anything else makes it one-shot: the first event of any kind ends it.
                    SMSSDK.unregisterEventHandler(this);
                    // Success needs both a complete result and the get-code event. A completed
                    // event of any other kind, or a failed result, ends in onFaild.
                    if (result == SMSSDK.RESULT_COMPLETE) {
                        if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {//获取验证码成功
                            onRequestListener.onSuccess();
                            return;
                        }
                    } else {
                        ((Throwable) data).printStackTrace();
                    }
                    onRequestListener.onFaild();
                }
            };
            SMSSDK.registerEventHandler(requestEventHandler); //注册短信回调
            SMSSDK.getVerificationCode("86", phone.trim());
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public void verificationCode(String phone,String inputCode,OnVerifyListener onVerifyListener){

        try{
            verifiEventHandler = new EventHandler() {
                public void afterEvent(int event, int result, Object data) {
                    SMSSDK.unregisterEventHandler(this);
                    // As in requestCode, only a complete submit-code event reaches onSuccess;
                    // every other first event leads to onFaild.
                    if (result == SMSSDK.RESULT_COMPLETE) {
                        if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {//提交验证码成功
                            onVerifyListener.onSuccess();
                            return;
                        }
                    } else {
                        ((Throwable) data).printStackTrace();
                    }
                    onVerifyListener.onFaild();
                }
            };
            SMSSDK.registerEventHandler(verifiEventHandler);
            SMSSDK.submitVerificationCode("86", phone, inputCode);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public interface OnVerifyListener{
        void onSuccess();
        void onFaild();
    }
    public interface OnRequestListener{
        void onSuccess();
        void onFaild();
    }
}
