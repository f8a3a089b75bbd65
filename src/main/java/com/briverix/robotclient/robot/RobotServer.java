/*
 * Sends one request to the robot and delivers the matching response once, either over the local
 * socket or through the chat service. Both paths register a listener before sending, so a fast
 * reply is not missed. The listener accepts only a "response" RobotAction whose "request" argument
 * equals the request body, and it unregisters itself after delivering. A failed send unregisters
 * the listener and reports null. Responses are matched by body text alone, so two pending requests
 * with the same body both take the first reply.
 */
package com.briverix.robotclient.robot;

import android.os.Handler;
import android.os.Looper;

import com.briverix.lerist.utils.ListUtils;
import com.briverix.robotclient.ease.Ease;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.socks.library.KLog;

import java.util.List;

public class RobotServer {

    public interface OnResponseListener {
        void onResponse(String response);
    }

    /**
     * requestBody and onResponseListener must be non-null, because each incoming response calls
     * requestBody.equals and the callback is invoked without a check.
     */
    public static void request(final String requestBody, boolean isLocal, final OnResponseListener onResponseListener) {
        if (isLocal) {
            /**
             * 本地请求
             *
             */
            final RobotLocalControler.OnListener onListener = new RobotLocalControler.OnListener() {
                @Override
                public void onConnected() {

                }

                @Override
                public void onReceivedMsg(final String msg) {
                    final RobotLocalControler.OnListener listener = this;
                    // Parsing and the callback are moved to the main looper, so onResponse runs on
                    // the main thread even though lines arrive on the reader thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            RobotAction robotAction = RobotAction.toRobotAction(msg);
                            if (robotAction != null && ("response".equals(robotAction.getType()))) {
                                if (robotAction.getArgs() != null) {
                                    String requestTemp = robotAction.getArgs().get("request");
                                    if (requestBody.equals(requestTemp)) {
                                        KLog.e(msg);
                                        onResponseListener.onResponse(robotAction.getArgs().get("response"));
                                        // After removal, a later reply with the same request text
                                        // is ignored for this call.
                                        RobotLocalControler.getInstance().removeOnListener(listener);
                                    }
                                }
                            }
                        }
                    });
                }

                @Override
                public void onDisconnected() {
                    // On disconnect the listener is dropped without calling onResponse, so the
                    // caller gets no callback in that case.
                    RobotLocalControler.getInstance().removeOnListener(this);
                }
            };
            RobotLocalControler.getInstance().addOnListener(onListener);
            // sendText is marked @WorkerThread and writes to the socket, so the send runs on a new
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    RobotAction robotAction = new RobotAction("request", System.currentTimeMillis());
                    robotAction.putArg("request", requestBody);
                    boolean result = RobotLocalControler.getInstance().sendText(robotAction.toString());
                    if (!result) {
                        //发送指令失败
                        RobotLocalControler.getInstance().removeOnListener(onListener);
                        // On failure onResponse(null) runs on this worker thread, whereas a real
                        // response is delivered on the main thread.
                        onResponseListener.onResponse(null);
                    }
                }
            }).start();

        } else {
            /**
             * 远程请求
             *
             */
            final EMMessageListener messageListener = new EMMessageListener() {

                @Override
                public void onMessageReceived(List<EMMessage> messages) {
                }

                @Override
                public void onCmdMessageReceived(List<EMMessage> messages) {
                    // Every message in the batch is checked. Bodies that are not commands,
                    // unparseable actions and actions that are not responses are skipped.
                    if (!ListUtils.isEmpty(messages)) {
                        for (EMMessage emMessage : messages) {
                            if (emMessage.getBody() instanceof EMCmdMessageBody) {
                                String cmd = ((EMCmdMessageBody) (emMessage.getBody())).action();
                                RobotAction robotAction = RobotAction.toRobotAction(cmd);
                                if (robotAction == null || !("response".equals(robotAction.getType()))) {
                                    continue;
                                }
                                if (robotAction.getArgs() == null) {
                                    continue;
                                }
                                String requestTemp = robotAction.getArgs().get("request");
                                String response = robotAction.getArgs().get("response");
                                if (requestBody.equals(requestTemp)) {
                                    KLog.e(requestTemp + " , " + response);
                                    // Here onResponse is called directly on the thread that
                                    // delivered the batch, without posting to the main thread.
                                    onResponseListener.onResponse(response);
                                    Ease.removeMessageListener(this);
                                }
                            }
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
                public void onMessageChanged(EMMessage emMessage, Object o) {

                }

            };
            Ease.addMessageListener(messageListener);
            // A no-argument Handler binds to the calling thread's Looper, so request must be
            // called on a thread that has one. The send goes out one second after the listener is
            // registered.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RobotAction robotAction = new RobotAction("request", System.currentTimeMillis());
                    robotAction.putArg("request", requestBody);
                    EMMessage result = Ease.sendCommand(Ease.getTargetUserName(), robotAction.toString());
                    if (result == null) {
                        //发送指令失败
                        Ease.removeMessageListener(messageListener);
                        // There is no timeout. If the send succeeds but no matching response
                        // arrives, the listener stays registered and onResponse never fires.
                        onResponseListener.onResponse(null);
                    }
                }
            }, 1000);
        }
    }
}
