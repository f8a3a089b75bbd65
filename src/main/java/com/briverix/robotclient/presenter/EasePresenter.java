/*
 * Drives a video call with a remote robot user through the Ease wrapper and switches it between
 * three modes: VideoCall, Monitoring and QA. A switch first checks the network and permissions,
 * then ends the current call and places a new video call 4000 ms later, tagged with the mode name.
 * The call state listener reports progress to IEaseView and, once a call is accepted, schedules
 * pausing or resuming of voice and video for that mode. All delayed work runs through
 * mEaseHandler, where a newer request of the same kind replaces an older one. Listeners and the
 * heartbeat start in onCreated only for a logged-in user and are torn down in onDestroy.
 */
package com.briverix.robotclient.presenter;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;

import com.briverix.lerist.mvp.presenter.LPresenter;
import com.briverix.lerist.utils.LAskPermissions;
import com.briverix.lerist.utils.ListUtils;
import com.briverix.lerist.utils.NetworkUtils;
import com.briverix.lerist.widget.LToast;
import com.briverix.robotclient.ease.Ease;
import com.briverix.robotclient.ease.EaseHeart;
import com.briverix.robotclient.robot.RobotAction;
import com.briverix.robotclient.view.IEaseView;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

public class EasePresenter extends LPresenter {
    /**
     * Mode names are compared in switchMode and on ACCEPTED, and are sent as the second argument
     * of Ease.callVideo.
     */
    public static final String MODE_VIDEOCALL = "VideoCall";
    public static final String MODE_MONITORING = "Monitoring";
    public static final String MODE_QA= "QA";

    /**
     * The view's activity, used for the network check, the dialog, the permission request and the
     * toast.
     */
    private final Context context;
    private final IEaseView mView;
    /**
     * True when a switch was asked for while a call was up. It makes CONNECTING, ACCEPTED and
     * disconnect events report mode callbacks instead of plain connection callbacks. It is cleared
     * on ACCEPTED, on a failed connection and when permissions are denied.
     */
    private boolean isModeSwitching;
    /**
     * Static, so the last chosen mode is shared by every EasePresenter instance and outlives this
     * one; it stays null until the first granted switch.
     */
    private static String mCurrentMode;
    /**
     * Message codes for mEaseHandler; each pause or resume code maps to one Ease call.
     */
    private final int RESUME_VOICE_TRANSFER = 1;
    private final int RESUME_VIDEO_TRANSFER = 2;
    private final int PAUSE_VOICE_TRANSFER = 3;
    private final int PAUSE_VIDEO_TRANSFER = 4;
    private final int REMOVE_CALL_LISTENER = 5;
    /**
     * The delayed call of the last mode switch, cancelled by the next switch and by onDestroy.
     */
    private Runnable mDelayedCall;
    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * the presenter. The pause and resume helpers and the delayed call all go through it.
     */
    private Handler mEaseHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case RESUME_VOICE_TRANSFER:
                    Ease.resumeVoiceTransfer();
                    break;
                case RESUME_VIDEO_TRANSFER:
                    Ease.resumeVideoTransfer();
                    break;
                case PAUSE_VOICE_TRANSFER:
                    Ease.pauseVoiceTransfer();
                    break;
                case PAUSE_VIDEO_TRANSFER:
                    Ease.pauseVideoTransfer();
                    break;
                case REMOVE_CALL_LISTENER:
                    // The listener to remove travels in msg.obj, which removeCallListener sets.
                    Ease.removeCallStateChangeListener((EMCallStateChangeListener) msg.obj);
                    break;
            }

        }
    };

    public EasePresenter(IEaseView view) {
        super(view);
        context = view.getActivity();
        mView = view;
    }

    @Override
    public void init() {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onCreated() {
        // Without a login only the view is told; no session, listener or heartbeat is started.
        if (!Ease.isLogined()) {
            mView.onNologin();
        } else {
            Ease.consession();
            Ease.addCallStateChangeListener(callStateChangeListener);
            Ease.addMessageListener(messageListener);
            // The heartbeat is started with 2000 as its first argument. When it reports asystole
            // during a call, the session is dropped.
            EaseHeart.getInstance().start(2000, new EaseHeart.OnAsystoleListener() {
                @Override
                public void onAsystole() {
                    if (Ease.isCalling()){
                        Ease.dissession();
                    }
                }

                @Override
                public void onResumed() {
                }
            });
        }
    }

    /**
     * Each helper clears both the opposite message and any pending copy of its own before queuing,
     * so only the newest request per medium runs. Example: pauseVideoTransfer(2000) at t=0
     * followed by resumeVideoTransfer(2000) at t=1000 leaves a single resume, which fires at
     * t=3000.
     */
    private void resumeVideoTransfer(long delayed) {
        mEaseHandler.removeMessages(PAUSE_VIDEO_TRANSFER);
        mEaseHandler.removeMessages(RESUME_VIDEO_TRANSFER);
        mEaseHandler.sendEmptyMessageDelayed(RESUME_VIDEO_TRANSFER, delayed);
    }

    private void pauseVideoTransfer(long delayed) {
        mEaseHandler.removeMessages(RESUME_VIDEO_TRANSFER);
        mEaseHandler.removeMessages(PAUSE_VIDEO_TRANSFER);
        mEaseHandler.sendEmptyMessageDelayed(PAUSE_VIDEO_TRANSFER, delayed);
    }

    private void resumeVoiceTransfer(long delayed) {
        mEaseHandler.removeMessages(PAUSE_VOICE_TRANSFER);
        mEaseHandler.removeMessages(RESUME_VOICE_TRANSFER);
        mEaseHandler.sendEmptyMessageDelayed(RESUME_VOICE_TRANSFER, delayed);
    }

    private void pauseVoiceTransfer(long delayed) {
        mEaseHandler.removeMessages(RESUME_VOICE_TRANSFER);
        mEaseHandler.removeMessages(PAUSE_VOICE_TRANSFER);
        mEaseHandler.sendEmptyMessageDelayed(PAUSE_VOICE_TRANSFER, delayed);
    }

    private void removeCallListener(EMCallStateChangeListener emCallStateChangeListener) {
        Message message = mEaseHandler.obtainMessage();
        message.obj = emCallStateChangeListener;
        message.what = REMOVE_CALL_LISTENER;
        mEaseHandler.sendMessage(message);
    }

    /**
     * On a disconnect, isConnecting tells whether the call dropped before acceptance (a failed
     * connection) or after it (a plain disconnect).
     */
    EMCallStateChangeListener callStateChangeListener = new EMCallStateChangeListener() {
        boolean isWaitListening = false;
        boolean isConnecting = false;

        @Override
        public void onCallStateChanged(CallState callState, CallError error) {
            KLog.e(callState + " , " + mCurrentMode);
            switch (callState) {
                case CONNECTING: // 正在连接对方
                    isWaitListening = false;
                    isConnecting = true;
                    // During a mode switch the view shows the new mode being set up rather than a
                    // fresh connection.
                    if (isModeSwitching) {
                        mView.onModeChanging(mCurrentMode);
                    } else {
                        mView.onConnecting(true);
                    }
                    break;
                case CONNECTED: // 双方已经建立连接
                    isConnecting = false;
                    isWaitListening = false;
                    break;
                case ACCEPTED: // 电话接通成功
                    isWaitListening = false;
                    isConnecting = false;
                    if (isModeSwitching) {
                        isModeSwitching = false;
                        mView.onModeChanged(mCurrentMode);
                    } else {
                        mView.onConnected(true);
                    }
                    // A switch on a null String throws NullPointerException, so null becomes ""
                    // and lands in the default branch, which pauses both media just as Monitoring
                    // and QA do.
                    if (mCurrentMode == null) {
                        mCurrentMode = "";
                    }
                    switch (mCurrentMode) {
                        // Only VideoCall resumes voice and video, both after 2000 ms, and turns
                        // the speaker on.
                        case MODE_VIDEOCALL:
                            resumeVideoTransfer(2000);
                            resumeVoiceTransfer(2000);
                            Ease.openSpeakerOn();
                            break;
                        case MODE_MONITORING:
                            pauseVideoTransfer(2000);
                            pauseVoiceTransfer(2000);
                            break;
                        case MODE_QA:
                            pauseVideoTransfer(2000);
                            pauseVoiceTransfer(2000);
                            break;
                        default:
                            pauseVideoTransfer(2000);
                            pauseVoiceTransfer(2000);
                            break;
                    }
                    break;
                case DISCONNECTED: // 电话断了
                case NETWORK_DISCONNECTED:
                    // A drop while still connecting counts as a failure; if a switch is underway,
                    // it also ends the switch.
                    if (isConnecting) {
                        if (isModeSwitching) {
                            isModeSwitching = false;
                            mView.onModeChangeFailed(mCurrentMode);
                        } else {
                            mView.onConnectionFailed(true);
                        }
                    } else {
                        // While a switch is underway, the end of the established call, which
                        // switchMode itself causes through Ease.endCall, gives no view callback.
                        if (isModeSwitching) {
                        } else {
                            mView.onDisconnected(true);
                        }
                    }
                    isConnecting = false;
                    isWaitListening = false;
                    break;
                case NETWORK_UNSTABLE: // 网络不稳定
                    isConnecting = false;
                    mView.onNetworkUnstable();
                    if (error == CallError.ERROR_NO_DATA) {
                    }
                    break;
                case NETWORK_NORMAL: // 网络正常
                    isConnecting = false;
                    mView.onNetworkResume();
                    break;
                // ANSWERING only sets the flag; as the last case it needs no break.
                case ANSWERING: // 自己响应呼叫
                    isWaitListening = true;
            }
        }
    };

    EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {

        }
        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            // An empty list ends handling at once.
            if (ListUtils.isEmpty(messages)){
                return;
            }
            RobotAction textAnalyseCMD;
            for (EMMessage message : messages) {
                // Messages without a command body are skipped before the cast below.
                if (!(message.getBody() instanceof EMCmdMessageBody)){
                    continue;
                }
                // Commands sent under this client's own user name are skipped, so only the other
                // side's commands are acted on.
                if (message.getUserName().equals(Ease.getUserName())){
                    continue;
                }
                final EMCmdMessageBody body = (EMCmdMessageBody) message.getBody();
                String action = body.action();
                textAnalyseCMD = RobotAction.toRobotAction(action);
                if (textAnalyseCMD == null){
                    continue;
                }
                // Mode-change notices are only logged, and a call rejection passes its "msg"
                // argument to the view; other types are ignored.
                switch (textAnalyseCMD.getType()){
                    case "notify_mode_changed":
                        KLog.e(textAnalyseCMD);
                        break;

                    case "response_rejectcall":
                        KLog.e(textAnalyseCMD);
                        String msg = textAnalyseCMD.getArgs().get("msg");
                        mView.onConnectionReject(msg);
                        break;
                }
            }
        }
        @Override
        public void onMessageRead(List<EMMessage> messages) {

        }
        @Override
        public void onMessageDelivered(List<EMMessage> messages) {

        }
        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    /**
     * Behaves exactly like switchMode.
     */
    public void callMode(final String mode) {
        switchMode(mode);
    }

    public void switchMode(final String mode) {
        // Set before the network and permission checks, so it reflects whether a call was up when
        // the switch was asked for. A denied permission clears it, since no switch follows.
        isModeSwitching = Ease.isCalling() ? true : false;
        // With no network, a dialog whose button finishes the activity is shown, and no permission
        // request or switch follows.
        if (!NetworkUtils.isConnected(context)) {
            new AlertDialog.Builder(context)
                    .setTitle("提示")
                    .setMessage("网络不可用, 请先连接至网络")
                    .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mView.getActivity().finish();
                        }
                    })
                    .show();
            return;
        }
        // Camera and audio recording are both requested. On grant the switch runs; on denial a
        // toast is shown and the current call is left as it is.
        LAskPermissions.requestPermissions(context,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new LAskPermissions.RequestPermissionCallback() {
                    @Override
                    public void granted() {
                        // Cancels any call still waiting from an earlier switch, so when several
                        // switches come quickly only the last one places a call.
                        mEaseHandler.removeCallbacks(mDelayedCall);
                        final boolean isRecall = true;
                        if (isRecall) {
                            // The current call is ended first, and the new call is placed 4000 ms
                            // later with the mode name as its second argument, unless a later
                            // switch or onDestroy cancels it first.
                            Ease.endCall();
                        }
                        // Set before any call is placed, so the ACCEPTED handler of the new call
                        // reads the new mode.
                        mCurrentMode = mode;
                        KLog.e(mCurrentMode);
                        // A mode other than the three names still ends the current call but places
                        // no new one.
                        switch (mode) {
                            case MODE_VIDEOCALL:
                                if (!isRecall) {
                                    Ease.sendCommand(Ease.getTargetUserName(), "VideoCall");
                                    resumeVideoTransfer(2000);
                                    resumeVoiceTransfer(2000);
                                    Ease.openSpeakerOn();
                                } else {
                                    // The Runnable is kept in mDelayedCall so that the next switch
                                    // or onDestroy can cancel it.
                                    mEaseHandler.postDelayed(mDelayedCall = new Runnable() {
                                        @Override
                                        public void run() {
                                            Ease.callVideo(Ease.getTargetUserName(), "VideoCall");
                                        }
                                    }, 4000);
                                }
                                break;
                            case MODE_MONITORING:
                                if (!isRecall) {
                                    Ease.sendCommand(Ease.getTargetUserName(), "Monitoring");
                                    pauseVideoTransfer(2000);
                                    pauseVoiceTransfer(2000);
                                } else {
                                    // Both pauses are queued to run at once, ahead of the new
                                    // call.
                                    mEaseHandler.sendEmptyMessage(PAUSE_VIDEO_TRANSFER);
                                    mEaseHandler.sendEmptyMessage(PAUSE_VOICE_TRANSFER);
                                    mEaseHandler.postDelayed(mDelayedCall = new Runnable() {
                                        @Override
                                        public void run() {
                                            Ease.callVideo(Ease.getTargetUserName(), "Monitoring");
                                        }
                                    }, 4000);
                                }
                                    break;
                            case MODE_QA:
                                    if (!isRecall) {
                                        Ease.sendCommand(Ease.getTargetUserName(), "QA");
                                        pauseVideoTransfer(2000);
                                        pauseVoiceTransfer(2000);
                                    } else {
                                        // A delay of 0 also clears any pending resume of either
                                        // medium before the pause.
                                        pauseVideoTransfer(0);
                                        pauseVoiceTransfer(0);
                                        mEaseHandler.postDelayed(mDelayedCall = new Runnable() {
                                            @Override
                                            public void run() {
                                                Ease.callVideo(Ease.getTargetUserName(), "QA");
                                            }
                                        }, 4000);
                                    }
                                break;
                        }
                    }

                    @Override
                    public void denied(ArrayList<String> deniedPermissions) {
                        // No switch follows a denial, so the flag is cleared here.
                        isModeSwitching = false;
                        LToast.show(context, "请授予[相机]和[录音]权限");
                    }
                });
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Reverses onCreated: listeners and the heartbeat stop, the pending call from a switch is
        // cancelled so none is placed after teardown, and the session is closed.
        Ease.removeCallStateChangeListener(callStateChangeListener);
        Ease.removeMessageListener(messageListener);
        EaseHeart.getInstance().stop();
        mEaseHandler.removeCallbacks(mDelayedCall);
        Ease.dissession();
    }

}
