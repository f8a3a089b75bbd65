/* Stand-in for the Hyphenate SDK's EMMessage: one chat or command message (in-process, no network). */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.adapter.message.EMAMessage;

public class EMMessage {
    public enum Type {
        TXT, IMAGE, VIDEO, VOICE, CMD
    }

    private final EMAMessage message;
    EMCallBack messageStatusCallback;

    public EMMessage(EMAMessage message) {
        this.message = message;
    }

    /**
     * A message of this type from the logged-in user, with no body and no recipient yet.
     */
    public static EMMessage createSendMessage(Type type) {
        EMAMessage message = new EMAMessage();
        message.type = type;
        message.from = EMClient.getInstance().getCurrentUser();
        return new EMMessage(message);
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        return createSendMessage(Type.TXT, new EMTextMessageBody(content), to);
    }

    public static EMMessage createVoiceSendMessage(String filePath, int timeLength, String to) {
        return createSendMessage(Type.VOICE, new EMFileMessageBody(filePath), to);
    }

    public static EMMessage createVideoSendMessage(String videoPath, String thumbPath, int videoLength, String to) {
        return createSendMessage(Type.VIDEO, new EMFileMessageBody(videoPath), to);
    }

    public static EMMessage createImageSendMessage(String imagePath, boolean sendOriginalImage, String to) {
        return createSendMessage(Type.IMAGE, new EMFileMessageBody(imagePath), to);
    }

    private static EMMessage createSendMessage(Type type, EMMessageBody body, String to) {
        EMMessage emMessage = createSendMessage(type);
        emMessage.addBody(body);
        emMessage.setTo(to);
        return emMessage;
    }

    /**
     * The same message as its recipient gets it: same id, sender and recipient.
     */
    EMMessage receivedCopy() {
        EMAMessage copy = new EMAMessage();
        copy.msgId = message.msgId;
        copy.from = message.from;
        copy.to = message.to;
        copy.type = message.type;
        copy.body = message.body;
        copy.received = true;
        return new EMMessage(copy);
    }

    public String getMsgId() {
        return message.msgId;
    }

    public Type getType() {
        return message.type;
    }

    public String getFrom() {
        return message.from;
    }

    public void setFrom(String from) {
        message.from = from;
    }

    public String getTo() {
        return message.to;
    }

    public void setTo(String to) {
        message.to = to;
    }

    /**
     * The other party: the sender of a received message, the recipient of a sent one.
     */
    public String getUserName() {
        return message.received ? message.from : message.to;
    }

    public EMMessageBody getBody() {
        return message.body;
    }

    /**
     * A message holds one body; a later one replaces it.
     */
    public void addBody(EMMessageBody body) {
        message.body = body;
    }

    /**
     * Told onSuccess when EMChatManager.sendMessage sends this message.
     */
    public void setMessageStatusCallback(EMCallBack callback) {
        messageStatusCallback = callback;
    }

    @Override
    public String toString() {
        return "msg{from:" + message.from + ", to:" + message.to + ", body:" + message.body + "}";
    }
}
