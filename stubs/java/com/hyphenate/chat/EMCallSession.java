/* Stand-in for the Hyphenate SDK's EMCallSession: the current call (in-process, no network). */
package com.hyphenate.chat;

public class EMCallSession {
    private final String ext;

    EMCallSession(String ext) {
        this.ext = ext;
    }

    /**
     * The custom argument the call was placed with.
     */
    public String getExt() {
        return ext;
    }
}
