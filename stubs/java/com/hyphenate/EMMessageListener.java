/* Stand-in for the Hyphenate SDK's EMMessageListener: messages delivered to and read receipts for the logged-in user (in-process, no network). */
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {
    /**
     * Every message type but CMD.
     */
    void onMessageReceived(List<EMMessage> messages);

    void onCmdMessageReceived(List<EMMessage> messages);

    /**
     * The messages this client sent that the peer reported read with ackMessageRead.
     */
    void onMessageRead(List<EMMessage> messages);

    /**
     * Not called by the stand-in.
     */
    void onMessageDelivered(List<EMMessage> messages);

    /**
     * Not called by the stand-in.
     */
    void onMessageChanged(EMMessage message, Object change);
}
