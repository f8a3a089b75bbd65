/* Stand-in for the Hyphenate SDK's EMCallBack: the result callback of login, logout and message sending (in-process, no network). */
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
