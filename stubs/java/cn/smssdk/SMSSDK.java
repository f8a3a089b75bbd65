/*
 * Stand-in for Mob SMSSDK (cn.smssdk), a sign-in (SMS code) service no registry serves: issues a
 * random 4-digit code per phone, writes the SMS it would send to android.util.Log (tag "SMSSDK"),
 * and completes a submit only for that phone and code. Handlers hear each event synchronously,
 * on the caller's thread.
 */
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SMSSDK {

    public static final int RESULT_COMPLETE = -1;
    private static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final List<EventHandler> handlers = new ArrayList<>();
    /**
     * Issued codes by country + " " + phone.
     */
    private static final Map<String, String> codes = new HashMap<>();
    private static final Random random = new Random();

    /**
     * Nothing to set up: there is no server to sign in to.
     */
    public static void initSDK(Context context, String appkey, String appSecret) {
    }

    public static synchronized void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static synchronized void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void getVerificationCode(String country, String phone) {
        String code = String.valueOf(1000 + random.nextInt(9000));
        synchronized (SMSSDK.class) {
            codes.put(country + " " + phone, code);
        }
        Log.i("SMSSDK", "SMS to +" + country + " " + phone + ": verification code " + code);
        afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
    }

    /**
     * Completes only for the code last issued to this phone, which is then forgotten.
     */
    public static void submitVerificationCode(String country, String phone, String code) {
        boolean match;
        synchronized (SMSSDK.class) {
            match = code != null && code.equals(codes.get(country + " " + phone));
            if (match) {
                codes.remove(country + " " + phone);
            }
        }
        if (match) {
            afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
        } else {
            afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
                    new Throwable("wrong verification code for +" + country + " " + phone));
        }
    }

    /**
     * Tells a copy of the handler list, since handlers may unregister themselves while told.
     */
    private static void afterEvent(int event, int result, Object data) {
        List<EventHandler> copy;
        synchronized (SMSSDK.class) {
            copy = new ArrayList<>(handlers);
        }
        for (EventHandler handler : copy) {
            handler.afterEvent(event, result, data);
        }
    }
}
