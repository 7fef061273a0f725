/*
 * Runs a socket.io server that puts each connection in the room named by its account URL
 * parameter. It relays each message event's text to the rooms of the accounts in its toAccounts
 * array, acknowledging OK, or INVALID if the text does not parse. push and isOnline let server
 * code message one account and check whether it is connected.
 */
package com.zennotec.stubs.court;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketConfig;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * socket.io 消息中转（court server 替身用，engine.io 3）：客户端以 URL 参数 account 加入同名房间；
 * 事件 message 的 args[0] 为 JSON 文本 {"toAccounts":[…],"content":{…}}，回执 {"status":"OK"}，
 * 原文转发给 toAccounts 中每个账号的连接。法官端控制台也是这样一个客户端。
 */
final class SocketRelay {

    static final String EVENT = "message";

    private final SocketIOServer server;

    SocketRelay(String host, int port) {
        Configuration config = new Configuration();
        config.setHostname(host);
        config.setPort(port);
        SocketConfig socketConfig = new SocketConfig();
        socketConfig.setReuseAddress(true);
        config.setSocketConfig(socketConfig);
        server = new SocketIOServer(config);

        server.addConnectListener(client -> {
            String account = client.getHandshakeData().getSingleUrlParam("account");
            // 空名是 netty-socketio 的全体房间，不能加入
            if (account != null && !account.isEmpty()) {
                client.joinRoom(account);
            }
            CourtServer.log("socket connect account=" + account);
        });
        server.addDisconnectListener(client ->
                CourtServer.log("socket disconnect account=" + client.getHandshakeData().getSingleUrlParam("account")));
        server.addEventListener(EVENT, Object.class, (client, data, ackRequest) -> {
            String text = data instanceof String ? (String) data : JSON.toJSONString(data);
            Set<String> accounts = new LinkedHashSet<>();
            String status = "OK";
            try {
                JSONArray to = JSON.parseObject(text).getJSONArray("toAccounts");
                for (int i = 0; i < to.size(); i++) {
                    accounts.add(to.getString(i));
                }
            } catch (Exception e) {
                status = "INVALID";
            }
            if (ackRequest.isAckRequested()) {
                ackRequest.sendAckData(Collections.singletonMap("status", status));
            }
            CourtServer.log("socket message from " + client.getHandshakeData().getSingleUrlParam("account")
                    + " to " + accounts + ": " + text);
            for (String account : accounts) {
                send(account, text);
            }
        });
    }

    void start() {
        server.start();
    }

    void stop() {
        server.stop();
    }

    /** 发给以 account 加入的所有连接 */
    void send(String account, String text) {
        if (account != null && !account.isEmpty()) {
            server.getRoomOperations(account).sendEvent(EVENT, text);
        }
    }

    /** 服务端发起的消息：{"toAccounts":[account],"content":{"type":type,"data":data}} */
    void push(String account, String type, JSONObject data) {
        JSONObject content = new JSONObject(true);
        content.put("type", type);
        content.put("data", data);
        JSONObject message = new JSONObject(true);
        message.put("toAccounts", Collections.singletonList(account));
        message.put("content", content);
        send(account, message.toJSONString());
    }

    /** 该账号当前是否有连接 */
    boolean isOnline(String account) {
        return account != null && !account.isEmpty()
                && !server.getRoomOperations(account).getClients().isEmpty();
    }
}
