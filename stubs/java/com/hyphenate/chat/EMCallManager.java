/* Stand-in for the Hyphenate SDK's EMCallManager: one call at a time, its states reported on the calling thread; no audio or video flows (in-process, no network). */
package com.hyphenate.chat;

import com.hyphenate.chat.EMCallStateChangeListener.CallError;
import com.hyphenate.chat.EMCallStateChangeListener.CallState;
import com.hyphenate.exceptions.EMServiceNotReadyException;
import com.hyphenate.media.EMLocalSurfaceView;
import com.hyphenate.media.EMOppositeSurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMCallManager {
    /**
     * The SDK's video settings helper; the stand-in has no settings.
     */
    public static class EMVideoCallHelper {
    }

    private final List<EMCallStateChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final EMVideoCallHelper videoCallHelper = new EMVideoCallHelper();
    private EMCallSession currentCall;
    private boolean voicePaused;
    private boolean videoPaused;
    private boolean frontCamera = true;
    private EMLocalSurfaceView localSurface;
    private EMOppositeSurfaceView oppositeSurface;

    /**
     * No incoming calls reach the stand-in, so nothing is broadcast with this action.
     */
    public String getIncomingCallBroadcastAction() {
        return "com.hyphenate.action.incomingcall";
    }

    public void makeVideoCall(String userName, String ext) throws EMServiceNotReadyException {
        makeCall(ext);
    }

    public void makeVoiceCall(String userName, String ext) throws EMServiceNotReadyException {
        makeCall(ext);
    }

    /**
     * Needs a login. Replaces any current call and reports CONNECTING.
     */
    private void makeCall(String ext) throws EMServiceNotReadyException {
        if (!EMClient.getInstance().isLoggedInBefore()) {
            throw new EMServiceNotReadyException("not logged in");
        }
        currentCall = new EMCallSession(ext);
        report(CallState.CONNECTING);
    }

    /**
     * Null when no call is on.
     */
    public EMCallSession getCurrentCallSession() {
        return currentCall;
    }

    /**
     * Reports CONNECTED then ACCEPTED; does nothing when no call is on.
     */
    public void answerCall() {
        if (currentCall != null) {
            report(CallState.CONNECTED);
            report(CallState.ACCEPTED);
        }
    }

    public void rejectCall() {
        endCall();
    }

    /**
     * Ends the current call and reports DISCONNECTED; does nothing when no call is on, so a
     * listener that ends the call again on DISCONNECTED stops there.
     */
    public void endCall() {
        if (currentCall != null) {
            currentCall = null;
            report(CallState.DISCONNECTED);
        }
    }

    public void pauseVoiceTransfer() {
        voicePaused = true;
    }

    public void resumeVoiceTransfer() {
        voicePaused = false;
    }

    public void pauseVideoTransfer() {
        videoPaused = true;
    }

    public void resumeVideoTransfer() {
        videoPaused = false;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void setSurfaceView(EMLocalSurfaceView localSurface, EMOppositeSurfaceView oppositeSurface) {
        this.localSurface = localSurface;
        this.oppositeSurface = oppositeSurface;
    }

    public EMVideoCallHelper getVideoCallHelper() {
        return videoCallHelper;
    }

    public void addCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.add(listener);
    }

    public void removeCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.remove(listener);
    }

    private void report(CallState callState) {
        for (EMCallStateChangeListener listener : listeners) {
            listener.onCallStateChanged(callState, CallError.ERROR_NONE);
        }
    }
}
