package com.valdanix.das;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.boot.test.system.CapturedOutput;

/** A device on a plain socket for the servers' tests, and what the cloud stand-in logged. */
public final class RawTcpDevice {

    private RawTcpDevice() {
    }

    public static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Writes each chunk on one new connection, a moment apart, and returns all that the server answered. */
    public static String exchange(int port, String... chunks) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            for (String chunk : chunks) {
                socket.getOutputStream().write(chunk.getBytes(StandardCharsets.US_ASCII));
                Thread.sleep(150);
            }
            socket.setSoTimeout(500);
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            InputStream in = socket.getInputStream();
            try {
                for (int b = in.read(); b >= 0; b = in.read()) {
                    reply.write(b);
                }
            } catch (SocketTimeoutException e) {
                // all answered
            }
            return reply.toString(StandardCharsets.US_ASCII);
        }
    }

    /** The messages that the cloud stand-in logged, from one device or, with null, from all, each with its type. */
    public static List<JSONObject> cloud(CapturedOutput output, String deviceId) {
        return output.getOut().lines().filter(line -> line.contains("cloud <- ")).map(line -> {
            String[] typeAndJson = line.substring(line.indexOf("cloud <- ") + 9).split(" ", 2);
            JSONObject msg = JSON.parseObject(typeAndJson[1]);
            msg.put("type", typeAndJson[0]);
            return msg;
        }).filter(msg -> deviceId == null || deviceId.equals(msg.getString("sourceDeviceId"))).collect(Collectors.toList());
    }
}
