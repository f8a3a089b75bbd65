/* Stand-in for the Hyphenate SDK's EMMessageBody: the content of a message (in-process, no network). */
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
