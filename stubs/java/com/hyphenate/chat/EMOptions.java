/* Stand-in for the Hyphenate SDK's EMOptions: client settings (in-process, no network). */
package com.hyphenate.chat;

/**
 * The stand-in has no contacts and delivers messages in sending order, so both settings are
 * accepted and have no effect.
 */
public class EMOptions {
    public void setAcceptInvitationAlways(boolean value) {
    }

    public void setSortMessageByServerTime(boolean value) {
    }
}
