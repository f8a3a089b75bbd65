/* Stand-in for the Hyphenate SDK's EMConnectionListener: told when this client logs in (in-process, no network). */
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    /**
     * The stand-in never loses a connection, so this is not called; 206 and 207 are the SDK's codes
     * for a login on another device and a removed account.
     */
    void onDisconnected(int error);
}
