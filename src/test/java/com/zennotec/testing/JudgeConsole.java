package com.zennotec.testing;

import com.alibaba.fastjson.JSONObject;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The judge's console: a socket.io client joined to the court server replacement under its account
 * (app.android.socket with the account in place of "idcard"). Keeps every "message" it receives.
 */
public class JudgeConsole implements AutoCloseable {

    private final Socket socket;
    /** Messages received, each the whole JSON {"toAccounts","content":{"type","data"},...}. */
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();

    public JudgeConsole(String account) throws Exception {
        Properties config = new Properties();
        try (Reader r = Files.newBufferedReader(Paths.get("src/main/assets/config.properties"), StandardCharsets.UTF_8)) {
            config.load(r);
        }
        IO.Options options = new IO.Options();
        options.forceNew = true;
        socket = IO.socket(config.getProperty("app.android.socket").replace("idcard", account), options);
        socket.on("message", args -> received.add(JSONObject.parseObject(args[0].toString())));
        CountDownLatch connected = new CountDownLatch(1);
        socket.on(Socket.EVENT_CONNECT, args -> connected.countDown());
        socket.connect();
        if (!connected.await(10, TimeUnit.SECONDS)) {
            socket.close();
            throw new IllegalStateException("judge console did not connect");
        }
    }

    /** Content of the newest received message of this type, or null. */
    public JSONObject lastOfType(String type) {
        for (int i = received.size() - 1; i >= 0; i--) {
            JSONObject content = received.get(i).getJSONObject("content");
            if (content != null && type.equals(content.getString("type"))) {
                return content;
            }
        }
        return null;
    }

    /** Sends {"toAccounts":[to...],"content":{"type":type,"data":data}} as the court does. */
    public void send(String type, JSONObject data, String... to) {
        JSONObject content = new JSONObject();
        content.put("type", type);
        content.put("data", data == null ? new JSONObject() : data);
        JSONObject message = new JSONObject();
        message.put("toAccounts", Arrays.asList(to));
        message.put("content", content);
        socket.emit("message", message.toJSONString(), (Ack) args -> { });
    }

    @Override
    public void close() {
        socket.close();
    }
}
