/*
 * Declares view callbacks for scene changes, opening a menu by type and closing it, adding one
 * EMMessage, and lists of received, read and delivered messages, plus a crash notice with a
 * direction string.
 */
package com.briverix.robotclient.view;

import com.briverix.lerist.mvp.view.IView;
import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface IConversationView extends IView {
    void onSceneChanged(String newScenes);

    void closeMenu();

    void openMenu(int type);

    void addMessage(EMMessage message);

    void onNotifyCrash(String derection);

    void onMessageReceived(List<EMMessage> messages);

    void onMessageRead(List<EMMessage> messages);

    void onMessageDelivered(List<EMMessage> message);
}
