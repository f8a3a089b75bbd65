/*
 * Wraps the Hyphenate EMClient singleton in static helpers for setup, login and logout, chat and
 * command messages, audio and video calls, and audio routing. The shared state lives in static
 * fields. The target user name is used by the session and end-call commands. The calling flag
 * gates sendCommand, and the call-state listener sets it true only on ACCEPTED. The inConversation
 * flag is driven by incoming command messages. The AudioManager is fetched in init. init must run
 * first because it initialises EMClient and obtains audioManager. login then registers the
 * connection, call-state and message listeners, and logout or release removes the latter two.
 * Incoming-call broadcasts reach the app through setCallReceiver.
 */
package com.briverix.robotclient.ease;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.support.annotation.Nullable;
import android.util.Log;

import com.briverix.lerist.utils.ListUtils;
import com.briverix.robotclient.App;
import com.briverix.robotclient.data.LocalData;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMCallManager;
import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.exceptions.EMServiceNotReadyException;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.media.EMLocalSurfaceView;
import com.hyphenate.media.EMOppositeSurfaceView;
import com.hyphenate.util.NetUtils;
import com.socks.library.KLog;

import java.util.List;

public class Ease {
    /**
     * The default destination for consession, dissession and endCall, also returned by
     * getTargetUserName; it is replaced only through setTargetUserName.
     */
    private static String TARGET_USERNAME = "100000000000001";

    private static AudioManager audioManager;
    /**
     * Cleared by the CONNECTING, CONNECTED, DISCONNECTED and NETWORK_DISCONNECTED states and set
     * by ACCEPTED. While it is false, sendCommand sends nothing and returns null.
     */
    private static boolean calling;
    private static boolean inConversation;
    private static EMConnectionListener connectionListener;

    public static void init(Context context) {
        EMOptions options = new EMOptions();
        options.setAcceptInvitationAlways(true);// 设置是否自动同意加好友
        options.setSortMessageByServerTime(true);//设置是否按服务器时间排序消息

        // EMClient must be initialised here before any other method of this class touches
        // EMClient.getInstance().
        EMClient.getInstance().init(context, options);
        EMClient.getInstance().setDebugMode(false);

        // audioManager stays null until init runs. Before that, playMakeCallSounds, openSpeakerOn
        // and releaseMicrophone catch the resulting exception, while closeSpeakerOn checks for
        // null itself.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    //当前用户名
    public static String getUserName() {
        return EMClient.getInstance().getCurrentUser();
    }

    //当前传输目标
    public static void setTargetUserName(String targetUserName) {
        TARGET_USERNAME = targetUserName;
    }

    //当前传输目标
    public static String getTargetUserName() {
        return TARGET_USERNAME;
    }

    //是否登录过
    public static boolean isLogined() {
        return EMClient.getInstance().isLoggedInBefore();
    }

    //登陆接口
    public static void login(String username, String pwd, @Nullable final EMCallBack callback) {

        // 在子线程中注册、登录并添加监听
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Registration is attempted before every login. A HyphenateException from it is
                // printed and ignored, so login proceeds whether or not the account could be
                // created.
                try {
                    EMClient.getInstance().createAccount(username, pwd);//同步方法
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                // The outcome is forwarded to the caller's optional callback. The listener
                // registration that follows does not depend on the result: it runs whether
                // onSuccess or onError is reported.
                EMClient.getInstance().login(username, pwd, new EMCallBack() {
                    /**登陆成功回调**/
                    @Override
                    public void onSuccess() {
                        Log.d("ease", "登录聊天服务器成功！");
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    /**登陆错误回调**/
                    @Override
                    public void onError(int code, String error) {
                        if (callback != null) {
                            callback.onError(code, error);
                        }
                        Log.e("ease", "登录聊天服务器失败！" + error);
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                        if (callback != null) {
                            callback.onProgress(progress, status);
                        }
                    }
                });

                // Only the first login adds the connection listener, so logging in again does not
                // add another one.
                if (connectionListener == null) EMClient.getInstance().addConnectionListener(connectionListener = new EMConnectionListener() {
                    @Override
                    public void onConnected() {
                    }

                    @Override
                    public void onDisconnected(final int error) {
                        // Only the two codes handled below clear the stored user info. Other
                        // disconnect codes leave local state unchanged.
                        if (error == 207) {
                            // 帐号已经被移除
                            LocalData.USER.removeUserInfo();
                        } else if (error == 206) {
                            // 帐号在其他设备登陆
                            LocalData.USER.removeUserInfo();
                        } else if (NetUtils.hasNetwork(App.getInstance())) {
                            //连接不到聊天服务器
                        }
                    }
                });
                // Both add helpers remove the listener before adding it, so repeated logins leave
                // one registration of each.
                addCallStateChangeListener(emCallStateChangeListener);
                addMessageListener(messageListener);
            }
        }).start();

    }

    //注销接口
    public static void logout() {
        // Every result callback is empty, and both listeners are removed right after the call is
        // issued, without waiting for the outcome.
        EMClient.getInstance().logout(true, new EMCallBack() {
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
        removeCallStateChangeListener(emCallStateChangeListener);
        removeMessageListener(messageListener);
    }

    /*发送文本消息接口*/
    public static EMMessage sendTextMessage(String targetUserName, String text) {
        // Each media sender creates a message addressed to targetUserName, hands it to chatManager
        // and returns it so the caller can follow its status. Unlike sendCommand, none of them
        // checks the calling flag.
        EMMessage message = EMMessage.createTxtSendMessage(text, targetUserName);
        EMClient.getInstance().chatManager().sendMessage(message);
        return message;
    }

    /*发送语音消息接口*/
    public static EMMessage sendVoiceMessage(String targetUserName, String filePath, int timeLength) {
        EMMessage message = EMMessage.createVoiceSendMessage(filePath, timeLength, targetUserName);
        EMClient.getInstance().chatManager().sendMessage(message);
        return message;
    }

    /*发送视频消息接口*/
    public static EMMessage sendVideoMessage(String targetUserName, String videoPath, String thumbPath, int videoLength) {
        //videoPath本地视频路径
        //thumbPath本地缩略图的路径
        //videoLength 视频时长
        EMMessage message = EMMessage.createVideoSendMessage(videoPath, thumbPath, videoLength, targetUserName);
        EMClient.getInstance().chatManager().sendMessage(message);
        return message;
    }

    /*发送图片消息接口*/
    public static EMMessage sendImageMessage(String targetUserName, String imagePath) {
        EMMessage message = EMMessage.createImageSendMessage(imagePath, false, targetUserName);
        EMClient.getInstance().chatManager().sendMessage(message);
        return message;
    }

    /*发送透传命令，仅在通话中发送，否则返回null*/
    public static EMMessage sendCommand(String targetUserName, String cmd) {
        // Returns null when calling is false, so callers must allow for null. For example, a
        // player button pressed before ACCEPTED only logs "not calling !". When a message is sent,
        // its status callback logs the code and text of any error and ignores success.
        EMMessage cmdMsg = null;
        if (!isCalling()) {
            KLog.e("not calling !");
        } else {
            cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
            EMCmdMessageBody cmdBody = new EMCmdMessageBody(cmd);
            cmdMsg.setFrom(EMClient.getInstance().getCurrentUser());
            cmdMsg.setTo(targetUserName);
            cmdMsg.addBody(cmdBody);
            // 发送结果回调
            cmdMsg.setMessageStatusCallback(new EMCallBack() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(int code, String error) {
                    KLog.e("code: " + code + " , error: " + error);
                }

                @Override
                public void onProgress(int progress, String status) {
                }
            });
            EMClient.getInstance().chatManager().sendMessage(cmdMsg);
        }
        return cmdMsg;
    }

    /*添加一个EMMessageListener*/
    public static void addMessageListener(EMMessageListener msgListener) {
        // Removing first keeps a listener from being registered twice when add is called
        // repeatedly. Removal errors are printed and swallowed, so the add still happens.
        removeMessageListener(msgListener);
        EMClient.getInstance().chatManager().addMessageListener(msgListener);
    }

    /*移除一个EMMessageListener*/
    public static void removeMessageListener(EMMessageListener msgListener) {
        try {
            EMClient.getInstance().chatManager().removeMessageListener(msgListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setInConversation(boolean inConversation){
        Ease.inConversation = inConversation;
    }
    public static boolean isInConversation(){
        return inConversation;
    }

    /*连接 谈话*/
    public static void consession(){
        // Sends the "session." action to the current target, subject to the same calling check
        // inside sendCommand.
        if (TARGET_USERNAME != null) {
            sendCommand(TARGET_USERNAME, "session.");
        }
    }
    /*断开 谈话*/
    public static void dissession(){
        // endCall runs even when the target is null, so the call is ended either way.
        if (TARGET_USERNAME != null) {
            sendCommand(TARGET_USERNAME, "dissession.");
        }
        endCall();
    }

    private static OnCallListener mOnCallListener;
    /**
     * Reads the "from" and "type" extras of the incoming-call broadcast and forwards them to
     * mOnCallListener. With no listener set, the broadcast is dropped.
     */
    static BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String from = intent.getStringExtra("from");
            String type = intent.getStringExtra("type");

            if (mOnCallListener != null) {
                mOnCallListener.onCall(from, type);
            }
        }
    };

    public interface OnCallListener {
        void onCall(String from, String type);
    }

    /*设置 音视频呼叫接收广播接收者*/
    public static void setCallReceiver(Context context, OnCallListener onCallListener) {
        // Unregistering first, with any exception ignored when nothing was registered, prevents a
        // double registration on repeated calls. Passing null only unregisters. The filter uses
        // whatever action string callManager reports for incoming calls.
        mOnCallListener = onCallListener;
        try {
            context.unregisterReceiver(callReceiver);
        } catch (Exception e) {
        }
        if (onCallListener != null) {
            IntentFilter callFilter = new IntentFilter(EMClient.getInstance().callManager().getIncomingCallBroadcastAction());
            context.registerReceiver(callReceiver, callFilter);
        }
    }

    static Object callStateChangeListenerLock = new Object();
    static EMCallStateChangeListener emCallStateChangeListener = new EMCallStateChangeListener() {
        @Override
        public void onCallStateChanged(EMCallStateChangeListener.CallState callState, EMCallStateChangeListener.CallError error) {
            // CONNECTING and CONNECTED keep calling false, so command messages flow only after
            // ACCEPTED. DISCONNECTED and NETWORK_DISCONNECTED clear the flag and run dissession,
            // which also ends the call. NETWORK_UNSTABLE and NETWORK_NORMAL only log and leave the
            // flag as it is.
            switch (callState) {
                case CONNECTING: // 正在连接对方
                    setCalling(false);
                    KLog.i("正在连接对方");
                    break;
                case CONNECTED: // 双方已经建立连接
                    KLog.i("双方已经建立连接");
                    setCalling(false);
                    break;

                case ACCEPTED: // 电话接通成功
                    KLog.i("电话接通成功");
                    setCalling(true);
                    break;
                case DISCONNECTED: // 电话断了
                    KLog.i("电话断了");
                    setCalling(false);
                    dissession();
                    break;
                case NETWORK_UNSTABLE: //网络不稳定
                    KLog.i("网络不稳定");
                    if (error == EMCallStateChangeListener.CallError.ERROR_NO_DATA) {
                        KLog.i("无通话数据");
                    }
                    break;
                case NETWORK_NORMAL: //网络恢复正常
                    KLog.i("网络恢复正常");
                    break;
                case NETWORK_DISCONNECTED: // 网络已断开
                    KLog.i("网络已断开");
                    setCalling(false);
                    dissession();
                    break;
                default:
                    KLog.i(callState);
                    break;
            }
        }
    };

    static EMMessageListener messageListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            //收到消息
            KLog.i(messages);
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            //收到透传消息
            KLog.i(messages);
            // Every message of a batch is examined in order, but only those sent by another user.
            // Any command action marks a conversation as active; only "dissession." clears it.
            if (!ListUtils.isEmpty(messages)) {
                for (EMMessage emMessage : messages) {
                    if (emMessage.getBody() instanceof EMCmdMessageBody) {
                        if (!emMessage.getUserName().equals(getUserName())) {
                            String action = ((EMCmdMessageBody) emMessage.getBody()).action();
                            // The last qualifying message in a batch decides the final value. For
                            // example, a batch of "session." then "dissession." ends with
                            // inConversation false, and the reverse order ends true.
                            setInConversation(!"dissession.".equals(action));
                        }
                    }
                }
            }
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
            //收到已读回执
            KLog.i("已读: " + messages);
        }

        @Override
        public void onMessageDelivered(List<EMMessage> message) {
            //收到已送达回执
            KLog.i(message);
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
            //消息状态变动
            KLog.i(message);
        }
    };

    /*发起 音视频呼叫 相关接口*/
    public static void callVideo(String userName) {
        // Delegates with an empty args string. The two-argument form passes args to makeVideoCall
        // unchanged.
        callVideo(userName, "");
    }

    /**
     * 向目标username发起视频通话。
     *
     * @param userName
     * @param args     用于传递自定义参数到对方端，可为空。
     */
    public static void callVideo(String userName, @Nullable String args) {
        try {
            // An EMServiceNotReadyException is printed and swallowed, so the caller gets no signal
            // that the call was not placed.
            EMClient.getInstance().callManager().makeVideoCall(userName, args);
        } catch (EMServiceNotReadyException e) {
            e.printStackTrace();
        }
    }

    /* 设置视频显示控件（ EMLocalSurfaceView 与 EMOppositeSurfaceView ）*/
    public static void setVideoCallSurfaceView(EMLocalSurfaceView localSurface, EMOppositeSurfaceView oppositeSurface) {
        EMClient.getInstance().callManager().setSurfaceView(localSurface, oppositeSurface);
    }

    /*获取视频通话辅助类*/
    public static EMCallManager.EMVideoCallHelper getVideoCallHelper() {
        return EMClient.getInstance().callManager().getVideoCallHelper();
    }

    /*切换摄像头*/
    public static void switchCamera() {
        EMClient.getInstance().callManager().switchCamera();//切换摄像头
    }

    public static void callVoice(String userName) {
        callVoice(userName, "");
    }

    /**
     * 向目标username发起音频通话。
     *
     * @param userName
     * @param args     用于传递自定义参数到对方端，可为空。
     */
    public static void callVoice(String userName, @Nullable String args) {
        try {
            EMClient.getInstance().callManager().makeVoiceCall(userName, args);
        } catch (EMServiceNotReadyException e) {
            e.printStackTrace();
        }
    }

    /*获取当前通话的自定义参数*/
    public static String getCurrentCallArgs() {
        // Returns the ext string of the current call session, which carries the args given to
        // callVideo or callVoice.
        return EMClient.getInstance().callManager().getCurrentCallSession().getExt();
    }

    /*接听*/
    public static void answerCall() {
        try {
            EMClient.getInstance().callManager().answerCall();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*拒绝*/
    public static void rejectCall() {
        try {
            EMClient.getInstance().callManager().rejectCall();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*终止*/
    public static void endCall() {
        try {
            // An "endCall" command is sent to the target first, and it goes out only while calling
            // is true. The call is then ended, and any exception from either step is swallowed
            // without logging.
            sendCommand(TARGET_USERNAME, "endCall");
            EMClient.getInstance().callManager().endCall();
        } catch (Exception e) {
        }
    }

    /*以下方法可以在不停止音视频通话的情况下暂停或恢复将视频或音频数据传输给对方。*/
    /*暂停输出音频*/
    public static void pauseVoiceTransfer () {
        KLog.e();
        try {
            EMClient.getInstance().callManager().pauseVoiceTransfer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*恢复输出音频*/
    public static void resumeVoiceTransfer () {
        KLog.e();
        try {
            EMClient.getInstance().callManager().resumeVoiceTransfer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*暂停输出视频*/
    public static void pauseVideoTransfer () {
        KLog.e();
        try {
            EMClient.getInstance().callManager().pauseVideoTransfer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*恢复输出视频*/
    public static void resumeVideoTransfer () {
        KLog.e();
        try {
            EMClient.getInstance().callManager().resumeVideoTransfer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isCalling() {
        return calling;
    }

    public static void setCalling(boolean calling) {
        Ease.calling = calling;
    }

    public static int playMakeCallSounds() {
        // Returns 0 when both the mode change and the speaker change succeed, and -1 when either
        // throws, for instance when audioManager is still null before init.
        int status = -1;
        try {
            //将MODE 设置成：MODE_RINGTONE
            audioManager.setMode(AudioManager.MODE_RINGTONE);
            audioManager.setSpeakerphoneOn(false);
            status = 0;
        } catch (Exception e) {
            status = -1;
        }
        return status;
    }

    public static void openSpeakerOn() {//开启扬声器
        try {
            // The speaker is switched on only if it is off. The mode is then set to
            // in-communication in either case.
            if (!audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true);
            }
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void closeSpeakerOn() {//关闭扬声器
        try {
            if (audioManager != null) {
                if (audioManager.isSpeakerphoneOn()) {
                    audioManager.setSpeakerphoneOn(false);
                }
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void releaseMicrophone() {
        try {
            // 恢复正常声音模式并取消麦克风静音
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setMicrophoneMute(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void release() {
        // Clearing mOnCallListener makes callReceiver drop later broadcasts, but the receiver
        // stays registered until setCallReceiver is called with null. The connection listener
        // added at login is not removed here.
        removeCallStateChangeListener(emCallStateChangeListener);
        removeMessageListener(messageListener);
        mOnCallListener = null;
    }

    /*添加音视频拨打状态监听*/
    public static void addCallStateChangeListener(EMCallStateChangeListener listener){
        try {
            // Remove-then-add keeps one registration per listener. Any Throwable from either step
            // is printed and swallowed.
            removeCallStateChangeListener(listener);
            EMClient.getInstance().callManager().addCallStateChangeListener(listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /*移除音视频拨打状态监听*/
    public static void removeCallStateChangeListener(EMCallStateChangeListener listener){
        try {
            EMClient.getInstance().callManager().removeCallStateChangeListener(listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
