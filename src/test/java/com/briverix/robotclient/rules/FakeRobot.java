/*
 * Acts as the robot's end of the local socket link. It listens on a fixed loopback port, has
 * RobotLocalControler connect, and queues each line the phone sends from a reader thread. The
 * constructor returns only after the phone's ready line arrives and is taken off the queue.
 */
package com.briverix.robotclient.rules;

import com.briverix.robotclient.robot.RobotLocalControler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;

/** Plays the robot on 127.0.0.1:20006: queues the phone's lines, sends its own, ends the link with "exit". */
class FakeRobot {
    private final ServerSocket server = new ServerSocket();
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    private Socket socket;
    private PrintStream out;

    FakeRobot() throws Exception {
        server.setReuseAddress(true);
        // Reuse address lets one test bind port 20006 soon after another closed it.
        server.bind(new InetSocketAddress("127.0.0.1", 20006));
        server.setSoTimeout(5000);
        RobotLocalControler.getInstance().connectServer("127.0.0.1");
        socket = server.accept();
        out = new PrintStream(socket.getOutputStream(), true, "UTF-8");
        final BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (String line; (line = reader.readLine()) != null; ) lines.add(line);
                } catch (IOException ignored) {
                }
            }
        }).start();
        // Retries for up to 5 s (500 tries, 10 ms apart) until sendText reports success; next then
        // consumes that ready line.
        for (int i = 0; i < 500 && !RobotLocalControler.getInstance().sendText("ready"); i++) Thread.sleep(10);
        next();
    }

    String next() throws InterruptedException {
        // Waits at most five seconds for a line, then fails.
        String line = lines.poll(5, TimeUnit.SECONDS);
        assertNotNull("no line from the phone", line);
        return line;
    }

    void send(String line) {
        out.println(line);
    }

    void close() throws IOException {
        // The phone receives exit before both sockets close.
        send("exit");
        RobotLocalControler.getInstance().disconnect();
        socket.close();
        server.close();
    }
}
