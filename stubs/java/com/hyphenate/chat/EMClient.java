/* Stand-in for the Hyphenate SDK's EMClient: accounts and the login kept in memory, callbacks on the calling thread (in-process, no network). */
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {
    private static final EMClient INSTANCE = new EMClient();

    /**
     * Password by user name.
     */
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final EMChatManager chatManager = new EMChatManager();
    private final EMCallManager callManager = new EMCallManager();
    private volatile String currentUser;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing to set up in memory.
     */
    public void init(Context context, EMOptions options) {
    }

    public void setDebugMode(boolean debugMode) {
    }

    /**
     * Refuses a name that is taken.
     */
    public void createAccount(String userName, String password) throws HyphenateException {
        if (accounts.putIfAbsent(userName, password) != null) {
            throw new HyphenateException("user already exist: " + userName);
        }
    }

    /**
     * Checks the password, then logs in as this user (replacing any other), calls back onSuccess
     * and tells the connection listeners. Errors use the SDK's codes: 204 unknown user, 202 wrong
     * password.
     */
    public void login(String userName, String password, EMCallBack callback) {
        String known = accounts.get(userName);
        if (known == null) {
            callback.onError(204, "user not found");
        } else if (!known.equals(password)) {
            callback.onError(202, "user authentication failed");
        } else {
            currentUser = userName;
            callback.onSuccess();
            for (EMConnectionListener listener : connectionListeners) {
                listener.onConnected();
            }
        }
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        currentUser = null;
        callback.onSuccess();
    }

    /**
     * Null when nobody is logged in.
     */
    public String getCurrentUser() {
        return currentUser;
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMCallManager callManager() {
        return callManager;
    }
}
