/*
 * Subclasses the Hyphenate EMMessage, passing the wrapped EMAMessage straight to its constructor.
 */
package com.briverix.robotclient.entity;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.adapter.message.EMAMessage;

/**
 * 信息
 */
public class Message extends EMMessage {
    public Message(EMAMessage message) {
        super(message);
    }
}
