/* Stand-in for the Hyphenate SDK's EMChatManager: sends messages and delivers those addressed to the logged-in user to this client's listeners (in-process, no network). */
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Every message sent, by id, so a read receipt can name it.
     */
    private final Map<String, EMMessage> sentMessages = new ConcurrentHashMap<>();

    /**
     * Marks the message sent through its status callback. When it is addressed to the logged-in
     * user, its received copy then goes to the listeners on this thread: commands to
     * onCmdMessageReceived, the rest to onMessageReceived.
     */
    public void sendMessage(EMMessage message) {
        sentMessages.put(message.getMsgId(), message);
        if (message.messageStatusCallback != null) {
            message.messageStatusCallback.onSuccess();
        }
        if (isCurrentUser(message.getTo())) {
            List<EMMessage> received = listOf(message.receivedCopy());
            for (EMMessageListener listener : listeners) {
                if (message.getType() == EMMessage.Type.CMD) {
                    listener.onCmdMessageReceived(received);
                } else {
                    listener.onMessageReceived(received);
                }
            }
        }
    }

    /**
     * The receipt goes to the sender "to". When that is the logged-in user and the message was
     * sent here, the listeners are told it was read. Never throws here; the SDK's does when not
     * logged in.
     */
    public void ackMessageRead(String to, String messageId) throws HyphenateException {
        EMMessage message = sentMessages.get(messageId);
        if (message != null && isCurrentUser(to)) {
            List<EMMessage> read = listOf(message);
            for (EMMessageListener listener : listeners) {
                listener.onMessageRead(read);
            }
        }
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    private static boolean isCurrentUser(String userName) {
        String currentUser = EMClient.getInstance().getCurrentUser();
        return currentUser != null && currentUser.equals(userName);
    }

    private static List<EMMessage> listOf(EMMessage message) {
        List<EMMessage> list = new ArrayList<>();
        list.add(message);
        return list;
    }
}
