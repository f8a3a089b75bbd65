/*
 * Keeps one TCP client connection to the robot on PORT, sends text lines to it and passes each
 * incoming line to every registered listener. connectServer runs connect on a new thread. connect
 * replaces any open socket, notifies onConnected, then blocks reading lines until "exit" arrives
 * or a failure occurs, and calls onDisconnected in either case. sendText and the heartbeat thread
 * started by startHeart write through the socket and printer fields that connect sets, so they can
 * only succeed after a connect has created them. disconnect stops the heartbeat, sends "exit" and
 * takes the socket down.
 */
package com.briverix.robotclient.robot;

import android.os.NetworkOnMainThreadException;
import android.support.annotation.WorkerThread;

import com.briverix.lerist.utils.Lerist;
import com.socks.library.KLog;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RobotLocalControler {
    /**
     * This is the same port number that RobotLocalControlServer binds.
     */
    static final int PORT = 20006;
    private Socket mSocket;
    private BufferedReader reader;
    private PrintStream printer;

    /**
     * Each call on the list is synchronized, and add and remove also take lock. The notify loops
     * walk the list by index over size() rather than with an iterator, so a listener can remove
     * itself inside a callback without a ConcurrentModificationException.
     */
    private List<OnListener> onListeners = Collections.synchronizedList(new ArrayList<OnListener>());

    private static class Inner {
        private static RobotLocalControler robotLocalControler = new RobotLocalControler();
    }

    public static RobotLocalControler getInstance() {
        return Inner.robotLocalControler;
    }

    /**
     * Loop flag for the read loop in connect. It is set before reading starts and cleared when
     * "exit" arrives.
     */
    private boolean isDataReceiving = false;
    Object lock = new Object();

    public void addOnListener(OnListener onListener) {
        synchronized (lock) {
            onListeners.add(onListener);
        }
    }

    public void removeOnListener(OnListener onListener) {
        synchronized (lock) {
            onListeners.remove(onListener);
        }
    }

    public interface OnListener {
        void onConnected();

        void onReceivedMsg(String msg);

        void onDisconnected();
    }

    public RobotLocalControler() {
    }

    /**
     * 连接服务器
     *
     * @param serverIP
     */
    public void connectServer(final String serverIP) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                connect(serverIP);
            }
        }).start();
    }

    /**
     * Remembered so that reconnect can reuse the last address. It stays null until connectServer
     * has run once.
     */
    private String mServerIP;

    private void connect(String serverIP) {
        mServerIP = serverIP;
        try {
            // An open socket is closed first so that only one connection is live. A thread still
            // blocked reading the old socket then gets an exception and may report onDisconnected
            // from its own catch.
            if (mSocket != null && !mSocket.isClosed()) {
                try {
                    mSocket.close();
                    mSocket = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Blocks until the connection is made. A refused or unreachable address throws, and
            // the outer catch reports onDisconnected.
            mSocket = new Socket(mServerIP, PORT);

            // onConnected runs before reader and printer are set for this socket. Each listener
            // has its own catch, so a throwing listener does not stop the others.
            for (int i = 0; i < onListeners.size(); i++) {
                try {
                    onListeners.get(i).onConnected();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // If a stream cannot be obtained, the field keeps its earlier value, and the read loop
            // below then throws into the outer catch.
            try {
                reader = new BufferedReader(new InputStreamReader(mSocket.getInputStream()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                printer = new PrintStream(mSocket.getOutputStream());
            } catch (Exception e) {
                e.printStackTrace();
            }

            isDataReceiving = true;
            while (isDataReceiving) {
                // Blocks this worker thread until a line arrives. A read error from a closed
                // socket also ends in the outer catch.
                String line = reader.readLine();
                if (line == null) {
                    // The robot closed the link without "exit": the catch below reports it.
                    throw new EOFException("Robot closed the link.");
                }
                if (line != null) {
                    try {
                        // Here one catch wraps the whole loop, so a listener that throws stops
                        // this line from reaching the listeners after it.
                        for (int i = 0; i < onListeners.size(); i++) {
                            onListeners.get(i).onReceivedMsg(line);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // "exit" first goes to the listeners as a normal message, then ends the loop
                    // and triggers one round of onDisconnected.
                    if ("exit".equals(line)) {
                        isDataReceiving = false;
                        try {
                            for (int i = 0; i < onListeners.size(); i++) {
                                onListeners.get(i).onDisconnected();
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Every failure after the socket is requested ends here with one round of
            // onDisconnected, including the end of stream raised above.
            e.printStackTrace();
            try {
                for (int i = 0; i < onListeners.size(); i++) {
                    onListeners.get(i).onDisconnected();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    public void reconnect() {
        connectServer(mServerIP);
    }

    /**
     * The order matters. The heartbeat is stopped and "exit" is sent while the printer still
     * exists; then the streams are closed, each half of the socket is shut and the socket is
     * closed. Each step catches its own IOException so the later steps still run.
     */
    public void disconnect() {
        stopHeart();
        // sendText checks mSocket first, so with no connection this call only returns false.
        sendText("exit");
        Lerist.closeIO(reader, printer);
        if (mSocket != null) {
            try {
                if (!mSocket.isInputShutdown()) {
                    mSocket.shutdownInput();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (!mSocket.isOutputShutdown()) {
                    mSocket.shutdownOutput();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (!mSocket.isClosed()) {
                    mSocket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Clearing the field makes later sendText calls stop at the null check and makes
            // isConnected return false.
            mSocket = null;
        }
    }

    @WorkerThread
    public boolean sendText(final String text) {
        boolean result = false;
        try {
            // Each guard returns false before anything is written. The last guard calls
            // isConnected, which itself writes one urgent byte, so every send first probes the
            // link.
            if (text == null) {
                return false;
            } else if (mSocket == null) {
                KLog.e("Socket is null.");
                return false;
            } else if (mSocket.isClosed()) {
                KLog.e("Socket is closed.");
                return false;
            } else if (!mSocket.isConnected()) {
                KLog.e("Socket is disconnected.");
                return false;
            } else if (mSocket.isOutputShutdown()) {
                KLog.e("Socket is output shutdown.");
                return false;
            } else if (!isConnected()) {
                KLog.e("Socket is no connected.");
                return false;
            }
            try {
                KLog.e(text);
                try {
                    printer.print(text + "\n");
                    // PrintStream swallows IOExceptions, so success is read from checkError. Once
                    // the error flag is set it stays set, so later sends through the same printer
                    // also report false.
                    result = !printer.checkError();
                } catch (Exception e) {
                    // If the write throws NetworkOnMainThreadException, it is repeated on a new
                    // thread and reported as sent without waiting to see whether that write
                    // succeeds.
                    if (e instanceof NetworkOnMainThreadException) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                printer.print(text + "\n");
                            }
                        }).start();
                        result = true;
                    } else {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
        }
        return result;
    }

    /**
     * isStartHeart asks the loop to keep running. isHeartStarting marks that a heartbeat thread
     * exists, so repeated startHeart calls do not start a second thread.
     */
    boolean isStartHeart;
    boolean isHeartStarting;

    public synchronized void startHeart() {
        isStartHeart = true;
        if (!isHeartStarting) {
            isHeartStarting = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Once a second, the loop sends a HEART JSON line while isConnected succeeds.
                    // Otherwise it calls onDisconnected on every listener, and it does so again on
                    // each pass for as long as the link stays down.
                    while (isStartHeart) {
                        isHeartStarting = true;
                        if (isConnected()) {
                            boolean isSended = sendText("{\"type\":\"HEART\",\"msg\":\"\"}");
                            if (!isSended) {
                                KLog.e("消息发送失败: {\"type\":\"HEART\",\"msg\":\"\"}");
                            }
                        } else {
                            for (int i = 0; i < onListeners.size(); i++) {
                                try {
                                    onListeners.get(i).onDisconnected();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // This is cleared only after the loop sees isStartHeart as false. If stopHeart
                    // is followed by startHeart before the sleep ends, the running thread carries
                    // on and no new thread is started.
                    isHeartStarting = false;
                }
            }).start();
        }
    }

    public synchronized void stopHeart() {
        isStartHeart = false;
    }

    /**
     * Returns true when writing the urgent byte does not throw. It does not wait for any reply.
     */
    public boolean isConnected() {
        boolean result = false;
        try {
            if (mSocket != null) {
                mSocket.sendUrgentData(0xFF); //发送心跳包
                result = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Reads lines like connect's loop, but URL-encodes each line as UTF-8 before passing it on,
     * and on "exit" calls disconnect instead of notifying. Constructing it sets isDataReceiving.
     */
    class ReceiveDataRunnable implements Runnable {
        public ReceiveDataRunnable() {
            isDataReceiving = true;
        }

        @Override
        public void run() {
            while (isDataReceiving) {
                try {
                    KLog.e();
                    String line = reader.readLine();
                    if (line != null) {
                        KLog.e(line);
                        String msg = URLEncoder.encode(line, "utf-8");
                        // The comparison uses the encoded text. "exit" encodes to itself, so it
                        // still matches.
                        if (!msg.equals("exit")) {
                            for (OnListener onListener : onListeners) {
                                onListener.onReceivedMsg(msg);
                            }
                        } else {
                            disconnect();
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
