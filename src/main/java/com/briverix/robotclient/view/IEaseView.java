/*
 * Declares view callbacks for connection states that each carry a boolean, for a missing login and
 * an unstable or restored network, and for mode changes and rejections that carry a string.
 */
package com.briverix.robotclient.view;

import com.briverix.lerist.mvp.view.IView;

public interface IEaseView extends IView {
    void onConnecting(boolean enable);

    void onConnected(boolean enable);

    void onConnectionFailed(boolean enable);

    void onDisconnected(boolean enable);

    void onNologin();

    void onNetworkUnstable();

    void onNetworkResume();

    void onModeChanging(String mode);

    void onModeChanged(String mode);

    void onModeChangeFailed(String mode);

    void onConnectionReject(String reason);
}
