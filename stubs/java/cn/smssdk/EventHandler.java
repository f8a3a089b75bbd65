/*
 * Stand-in for Mob SMSSDK's EventHandler (cn.smssdk), the callback of a sign-in (SMS code)
 * service no registry serves; see SMSSDK.
 */
package cn.smssdk;

public abstract class EventHandler {

    /**
     * result is SMSSDK.RESULT_COMPLETE, or else a failure with a Throwable as data.
     */
    public abstract void afterEvent(int event, int result, Object data);
}
