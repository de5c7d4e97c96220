/*
 * Runnable for a background thread that opens a TCP connection and writes one newline-ended UTF-8
 * JSON line holding the push ID and the user's phone. It then waits for the server to reply or
 * close. Both values come from the setters, which must be called before run.
 */
package com.norbero.activity;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * 向服务器登记本机的推送 ID 和用户手机号：一行 JSON {"JPushId":..,"UserTel":..}。
 */
public class TcpClient implements Runnable {

    private static final String TAG = "TcpClient";
    private String host;
    private int port;
    private Context context;
    private String jpushId;
    private String userTel;

    public TcpClient(String host, int port, Context context) {
        this.host = host;
        this.port = port;
        this.context = context;
    }

    public void Jpushkye(String jpushId) {
        this.jpushId = jpushId;
    }

    public void userTel(String userTel) {
        this.userTel = userTel;
    }

    @Override
    public void run() {
        try (Socket socket = new Socket()) {
            // Gives up after 5000 ms if the server can't be reached; every failure is only logged.
            socket.connect(new InetSocketAddress(host, port), 5000);
            JSONObject line = new JSONObject();
            // Putting a null value removes the key, so with no push ID the line carries only
            // UserTel.
            line.put("JPushId", jpushId);
            // A missing phone number is sent as an empty string rather than left out.
            line.put("UserTel", userTel == null ? "" : userTel);
            OutputStream out = socket.getOutputStream();
            out.write((line.toString() + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            // Half-closes the socket so the server sees end of input after the line.
            socket.shutdownOutput();
            // Blocks until the server sends a byte or closes, so the socket isn't closed before
            // the line is received.
            socket.getInputStream().read();
        } catch (IOException | JSONException e) {
            Log.e(TAG, "run: " + e);
        }
    }
}
