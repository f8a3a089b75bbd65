/*
 * Runs a once-a-second heartbeat over Hyphenate command messages and reports when read receipts
 * stop coming back. start registers the message listener and posts START to a Handler. START
 * queues the first RUNING tick. Each RUNING tick checks the time since the last receipt, sends a
 * new heartbeat to the target user and schedules itself one second later. onMessageRead refreshes
 * lastResponseTime, and onCmdMessageReceived answers heartbeats from the peer with read receipts,
 * so two ends running this code keep each other alive. stop posts STOP, which cancels the pending
 * tick, and unregisters the listener.
 */
package com.briverix.robotclient.ease;

import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.briverix.lerist.utils.ListUtils;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.socks.library.KLog;

import java.util.List;

/**
 * Ease 心跳处理类
 */
public class EaseHeart {
    /**
     * What codes of the Handler messages that drive the loop.
     */
    private static final int START = 0;
    private static final int RUNING = 1;
    private static final int STOP = 2;

    /**
     * The holder class creates the instance on the first call, and the Handler field below is
     * created with it, bound to the Looper of that calling thread.
     */
    public static EaseHeart getInstance() {
        return Inner.easeHeart;
    }

    /**
     * The last heartbeat sent; a receipt for any message refreshes the clock, not only one for
     * this message.
     */
    private EMMessage mCurrentHeartMsg;

    private OnAsystoleListener onAsystoleListener;
    /**
     * Milliseconds of silence after which a tick reports asystole.
     */
    private long timeout;

    /**
     * Stores the timeout in milliseconds and the listener, listens for the read receipts and
     * starts the ticks.
     */
    public void start(long timeout, OnAsystoleListener onAsystoleListener) {
        this.timeout = timeout;
        this.onAsystoleListener = onAsystoleListener;
        Ease.addMessageListener(messageListener);
        mHandler.sendEmptyMessage(START);
    }

    private void sendHeartMsg() {
        mCurrentHeartMsg = Ease.sendCommand(Ease.getTargetUserName(), new HeartMsg().toString());
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START:
                    // RUNING is only queued here and runs after this case returns, so the first
                    // tick already sees the reset clock and flag below.
                    sendEmptyMessage(RUNING);
                    lastResponseTime = System.currentTimeMillis();
                    isAsystole = false;
                    break;
                case RUNING:
                    // Dropping any queued tick keeps a single one-second loop even if start is
                    // called again while the loop is running.
                    removeMessages(RUNING);
                    // No heartbeat goes out outside a call, so no receipt can come back: silence
                    // counts only during a call.
                    if (!Ease.isCalling()) lastResponseTime = System.currentTimeMillis();
                    // With timeout 5000 and the last receipt at t=0, the tick at t=5 s finds 5000
                    // >= 5000 and reports asystole, and onAsystole fires again on every later
                    // tick; after a receipt at t=7.3 s, the tick at t=8 s sees 700 ms and calls
                    // onResumed once.
                    if (System.currentTimeMillis() - lastResponseTime >= timeout) {
                        Log.e("EaseHeart", "asystole.");
                        isAsystole = true;
                        if (onAsystoleListener != null) {
                            onAsystoleListener.onAsystole();
                        }
                    } else if (isAsystole) {
                        Log.e("EaseHeart", "resumed.");
                        isAsystole = false;
                        if (onAsystoleListener != null) {
                            onAsystoleListener.onResumed();
                        }
                    }
                    // A heartbeat goes out on every tick, including while asystole is being
                    // reported.
                    sendHeartMsg();
                    sendEmptyMessageDelayed(RUNING, DateUtils.SECOND_IN_MILLIS);
                    break;
                case STOP:
                    removeMessages(RUNING);
                    break;
            }
        }
    };

    /**
     * True after onAsystole was reported; it makes onResumed fire only on the change back.
     */
    private boolean isAsystole;
    private long lastResponseTime;
    /**
     * Registered between start and stop; only onCmdMessageReceived and onMessageRead do any work.
     */
    EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> list) {
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> list) {
            // Outside a call nothing is acknowledged.
            if (!Ease.isCalling()) return;
            if (!ListUtils.isEmpty(list)) {
                for (EMMessage emMessage : list) {
                    try {
                        KLog.e(((EMCmdMessageBody) emMessage.getBody()).action());
                        // toHeartMsg yields null when parsing the action text throws, so such
                        // commands get no receipt.
                        EaseHeart.HeartMsg heartMsg = EaseHeart.HeartMsg.toHeartMsg(((EMCmdMessageBody) emMessage.getBody()).action());
                        KLog.e(heartMsg);
                        if (heartMsg != null && Ease.isCalling()) {
                            KLog.e("ackMessageRead");
                            // This read receipt is what the sender's onMessageRead counts as a
                            // response.
                            EMClient.getInstance().chatManager().ackMessageRead(emMessage.getFrom(), emMessage.getMsgId());
                        }
                        // Every message of the batch is checked, so a heartbeat behind another
                        // command is acknowledged too.
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onMessageRead(List<EMMessage> list) {
            KLog.e("onMessageRead");
            if (!ListUtils.isEmpty(list)) {
                // Any non-empty batch of read receipts resets the silence clock, whatever messages
                // it covers; the loop below changes nothing.
                lastResponseTime = System.currentTimeMillis();
                for (EMMessage emMessage : list) {
                    if (emMessage.getBody() instanceof EMCmdMessageBody) {
                        EaseHeart.HeartMsg heartMsg = EaseHeart.HeartMsg.toHeartMsg(((EMCmdMessageBody) emMessage.getBody()).action());
                        if (heartMsg != null && Ease.isCalling()) {
                        }
                    }
                }
            }
        }

        @Override
        public void onMessageDelivered(List<EMMessage> list) {
        }

        @Override
        public void onMessageChanged(EMMessage emMessage, Object o) {
        }
    };

    public void stop() {
        // The cancel runs on the Handler's thread, after any message already due there.
        mHandler.sendEmptyMessage(STOP);
        try {
            // Any exception from unregistering is ignored, so the listener field below is still
            // cleared.
            Ease.removeMessageListener(messageListener);
        } catch (Exception e) {
        }
        onAsystoleListener = null;
    }

    /**
     * Called on the Handler's thread: onAsystole on each tick while silent, and onResumed once
     * when receipts return.
     */
    public interface OnAsystoleListener {
        void onAsystole();

        void onResumed();
    }

    private static class Inner {
        private static EaseHeart easeHeart = new EaseHeart();
    }

    /**
     * Heartbeat payload, turned into JSON by fastjson from its getters and sent as the command
     * action text.
     */
    static class HeartMsg {
        private long time;
        private String tag;

        /**
         * Stamps the current time and the HEART tag.
         */
        public HeartMsg() {
            this(System.currentTimeMillis(), "HEART");
        }

        private HeartMsg(long time, String tag) {
            this.time = time;
            this.tag = tag;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        @Override
        public String toString() {
            return JSON.toJSONString(this);
        }

        /**
         * Returns null instead of throwing when fastjson fails to parse the text.
         */
        public static HeartMsg toHeartMsg(String json) {
            HeartMsg heartMsg = null;
            try {
                heartMsg = JSON.parseObject(json, HeartMsg.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return heartMsg;
        }
    }
}
