/* Stand-in for the Hyphenate SDK's file bodies (voice, video, image): only the local path is kept, nothing is uploaded (in-process, no network). */
package com.hyphenate.chat;

public class EMFileMessageBody extends EMMessageBody {
    private final String localUrl;

    public EMFileMessageBody(String localUrl) {
        this.localUrl = localUrl;
    }

    @Override
    public String toString() {
        return "file:\"" + localUrl + "\"";
    }
}
