/*
 * Runs a TCP server for a single client on the port that RobotLocalControler also uses. It reports
 * the connection, each received line and any failure through one OnListener, and it also reads the
 * device's hotspot state by reflection. startServer starts serverRun on a new thread, which binds,
 * blocks in accept, then reads lines until the peer sends "bye" or closes its side. sendMsg writes
 * to the same client from the caller's thread. The socket, reader and writer fields are shared
 * between the server thread and callers of sendMsg and closeServer.
 */
package com.briverix.robotclient.robot;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;

public class RobotLocalControlServer {
    private ServerSocket mServer;
    private Socket mClient;
    private BufferedReader mBuf;
    private PrintStream mOut;

    private OnListener onListener;

    private RobotLocalControlServer() {

    }

    /**
     * Holds the single instance, which is created the first time getInstance touches this class.
     */
    private static class Inner {
        private static RobotLocalControlServer robotLocalControlServer = new RobotLocalControlServer();
    }

    public static RobotLocalControlServer getInstance() {
        return Inner.robotLocalControlServer;
    }

    public void setOnListener(OnListener onListener) {
        this.onListener = onListener;
    }

    public interface OnListener {
        void onConnected();

        void onReceiveMsg(String msg);

        void onDisconnected();
    }

    Runnable serverRun = new Runnable() {
        @Override
        public void run() {
            try {
                // Each run creates a new ServerSocket on the fixed port. If another run is still
                // bound there, the bind throws an IOException, which ends in the catch below.
                mServer = new ServerSocket(RobotLocalControler.PORT);
                mClient = mServer.accept();
                // onConnected is called on the server thread before mOut and mBuf are created for
                // this client.
                if (onListener != null) {
                    onListener.onConnected();
                }
                mOut = new PrintStream(mClient.getOutputStream());
                mBuf = new BufferedReader(new InputStreamReader(mClient.getInputStream()));
                boolean flag = true;
                String msg = null;
                while (flag) {
                    // readLine blocks until a whole line arrives. A null result means the client
                    // closed its side, and that ends the loop just as "bye" does.
                    msg = mBuf.readLine();
                    if (msg != null) {
                        if (onListener != null)
                            onListener.onReceiveMsg(msg);
                        // "bye" is passed to the listener like any other line before the loop
                        // stops.
                        if ("bye".equals(msg)) {
                            flag = false;
                        }
                    } else {
                        flag = false;
                    }
                }
                // When the loop ends normally, the resources are closed here and onDisconnected is
                // not called. Only the IOException path reports it.
                mOut.close();
                mClient.close();
                mServer.close();
            } catch (IOException e) {
                e.printStackTrace();
                // closeServer null-checks each field, so it copes with a failure that happens
                // before the client or the streams exist.
                closeServer();
                if (onListener != null)
                    onListener.onDisconnected();
            }
        }
    };

    public void startServer() {
        new Thread(serverRun).start();
    }

    public void closeServer() {
        try {
            if (mBuf != null) mBuf.close();
            if (mOut != null) mOut.close();
            if (mClient != null) mClient.close();
            if (mServer != null) mServer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void sendMsg(String msg) {
        // Until a client has been accepted mClient is null, so the call reports onDisconnected
        // instead of writing.
        if (mClient != null && mClient.isConnected()) {
            if (!mClient.isOutputShutdown()) {
                mOut.println(msg);
            }
        } else {
            if (onListener != null)
                onListener.onDisconnected();
        }
    }

    /**
     * The order of these constants matters because getWifiApState picks a constant by its ordinal.
     */
    public static enum WIFI_AP_STATE {
        WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING, WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED
    }

    /**
     * 判断WIFI热点是否开启
     */
    public boolean isWifiApEnabled(Context context) {
        return getWifiApState(context) == WIFI_AP_STATE.WIFI_AP_STATE_ENABLED;
    }

    /**
     * 获取WIFI热点的状态
     */
    private WIFI_AP_STATE getWifiApState(Context context) {
        WIFI_AP_STATE state = null;
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            Method method = wifiManager.getClass().getMethod("getWifiApState");

            // 获取常量
            int stateCode = ((Integer) method.invoke(wifiManager));

            // State codes of 10 or more are shifted down by 10 so they can index the enum: a code
            // of 13 becomes 3, which selects WIFI_AP_STATE_ENABLED.
            if (stateCode >= 10) {
                stateCode = stateCode - 10;
            }

            // An index outside 0 to 4 throws ArrayIndexOutOfBoundsException, and so does a failed
            // reflective lookup or invoke. Both land in the catch, which returns
            // WIFI_AP_STATE_FAILED.
            state = WIFI_AP_STATE.class.getEnumConstants()[stateCode];
        } catch (Exception e) {
            e.printStackTrace();
            state = WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
        }
        return state;
    }
}
