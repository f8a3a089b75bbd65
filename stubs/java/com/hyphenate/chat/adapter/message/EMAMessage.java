/* Stand-in for the Hyphenate SDK's EMAMessage: the plain record of one message that an EMMessage wraps (in-process, no network). */
package com.hyphenate.chat.adapter.message;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;

import java.util.UUID;

public class EMAMessage {
    public String msgId = UUID.randomUUID().toString();
    public String from;
    public String to;
    public EMMessage.Type type;
    public EMMessageBody body;
    /**
     * True for the copy a receiver gets, false for the sender's own message.
     */
    public boolean received;
}
