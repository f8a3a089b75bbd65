/*
 * Relays chat events from the Ease messaging layer to an IConversationView. One EMMessageListener
 * is registered in onCreated and removed in onDestroy, so the view only gets events between those
 * two calls. Ordinary, read and delivered message lists pass to the view unchanged. Command
 * messages are parsed into RobotAction objects, and only scene-change and crash notices reach the
 * view, each carrying one string argument.
 */
package com.briverix.robotclient.presenter;

import android.content.Intent;

import com.briverix.lerist.mvp.presenter.IPresenter;
import com.briverix.robotclient.ease.Ease;
import com.briverix.robotclient.robot.RobotAction;
import com.briverix.robotclient.view.IConversationView;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.socks.library.KLog;

import java.util.List;

public class ConversationPresenter implements IPresenter {

    /**
     * The view that receives every forwarded event; it is fixed at construction.
     */
    private final IConversationView mConversationView;

    public ConversationPresenter(IConversationView conversationView) {
        mConversationView = conversationView;
    }

    @Override
    public void init() {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onCreated() {
        // Paired with the removal in onDestroy, which is what stops events reaching the view.
        Ease.addMessageListener(messageListener);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        Ease.removeMessageListener(messageListener);
    }


    /**
     * Kept in a field so that the same object is added in onCreated and later removed in
     * onDestroy.
     */
    EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            mConversationView.onMessageReceived(messages);
        }
        @Override
        public void onCmdMessageReceived(List<EMMessage> messages){
            RobotAction textAnalyseCMD;
            for (EMMessage message : messages) {
                // Each message in a command batch is read as a command body, and its action string
                // is parsed into a RobotAction.
                final EMCmdMessageBody body = (EMCmdMessageBody) message.getBody();
                String action = body.action();
                textAnalyseCMD = RobotAction.toRobotAction(action);
                // An action that toRobotAction cannot turn into a RobotAction gives null and is
                // skipped, and the rest of the batch is still handled.
                if (textAnalyseCMD == null){
                    continue;
                }
                // Types other than these two are ignored, and "derection" must match the sender's
                // key exactly.
                switch (textAnalyseCMD.getType()){
                    case "notify_scene_changed":
                        KLog.e(textAnalyseCMD.toString());
                        String newScenes = textAnalyseCMD.getArgs().get("newScenes");
                        mConversationView.onSceneChanged(newScenes);
                        break;

                    case "notify_crash":
                        KLog.e(textAnalyseCMD.toString());
                        String derection = textAnalyseCMD.getArgs().get("derection");
                        mConversationView.onNotifyCrash(derection);
                        break;
                }
            }

        }
        @Override
        public void onMessageRead(List<EMMessage> messages) {
            mConversationView.onMessageRead(messages);
        }
        @Override
        public void onMessageDelivered(List<EMMessage> messages) {
            mConversationView.onMessageDelivered(messages);
        }
        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };
}
