/* Stand-in for the Hyphenate SDK's EMCallStateChangeListener: told each state of the current call (in-process, no network). */
package com.hyphenate.chat;

public interface EMCallStateChangeListener {
    enum CallState {
        CONNECTING, CONNECTED, ACCEPTED, DISCONNECTED, NETWORK_UNSTABLE, NETWORK_NORMAL, NETWORK_DISCONNECTED, ANSWERING
    }

    enum CallError {
        ERROR_NONE, ERROR_NO_DATA
    }

    void onCallStateChanged(CallState callState, CallError error);
}
