/*
 * Holds one socket.io connection, rebroadcasts incoming messages addressed to the current account
 * inside the app, and sends outgoing messages one at a time. connectImmediately replaces the
 * socket unless one is connected to the same uri, and attaches the listeners; sendMsg queues text
 * in socketMessageList and starts a send chain when connected. Each chain step,
 * handlerSocketSequence, runs in the background a second after it is called and emits the head of
 * the list; its ack removes that message on an OK status and calls the next step. isHandMsg,
 * guarded by sequenceLock, marks a running chain; disconnect events cancel pending steps by id and
 * clear it.
 */
package com.zennotec.basic.socekt;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.basic.activity.BasicActivityStackManager;
import com.zennotec.application.YhyApplication;
import com.zennotec.basic.Constants;
import com.zennotec.basic.log.LogUtils;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.api.BackgroundExecutor;

@EBean(scope = EBean.Scope.Singleton)
public class SocketIo {

    private static final String TAG = SocketIo.class.getSimpleName();

    /**
     * Static, so one socket backs the whole process; null before the first connect and after
     * disConnect.
     */
    private static Socket mSocket = null;
    private static final String MESSAGE_TYPE = "message";
    //socket消息缓存队列，防止消息丢失
    public List<String> socketMessageList = new ArrayList<>();

    /**
     * True from the moment a send step is scheduled until a step finds an empty list, no connected
     * socket or no uri.
     */
    private boolean isHandMsg = false;
    /**
     * Uri of the current socket, compared on each connect to decide whether to reuse it; null
     * after disConnect.
     */
    private String uri = null;
    /**
     * Task id shared by every scheduled send step, so cancelAll with it drops any pending step.
     */
    private final static String SOCKET_SEQUENCE_ID = "SocketSequence";
    /**
     * Guards socketMessageList and isHandMsg across the caller's thread, the socket callbacks and
     * the background executor.
     */
    private static Object sequenceLock = new Object();

    public void connectImmediately(String uri) {
        LogUtils.getInstance().write("开始连接socket", uri);
        try {
            // A new socket is created only when none is connected to this uri; the uri carries
            // the account, so another account gets a new socket.
            if (mSocket != null && mSocket.connected() && uri.equals(this.uri)) {
                LogUtils.getInstance().write("socket已连接，不在重连");
            } else {
                // 旧的socket（别的账号的、未连上的或重连中的）先断开，免得它接着重连、重复收消息
                disConnect();
                this.uri = uri;
                // Reconnection is switched on through an instance initializer on the options, so
                // the client retries a dropped link and reports it through the reconnect events
                // below.
                mSocket = IO.socket(this.uri, new IO.Options() {
                    {
                        reconnection = true;
                    }
                });
                // Listeners are attached before connect() so no event of the new socket is missed.
                mSocket.on("connect", connectListener);
                mSocket.on("reconnect", reConnect);
                mSocket.on("reconnect_error", reConnectErr);
                mSocket.on("reconnect_failed", reConnectFail);
                mSocket.on("reconnecting", reConnecting);
                mSocket.on("disconnect", disConnectListener);
                // error, connect_timeout and connect_error share the disconnect handling: each
                // cancels the pending send step and clears isHandMsg.
                mSocket.on("error", disConnectListener);

                mSocket.on("connect_timeout", disConnectListener);
                mSocket.on("connect_error", disConnectListener);
                mSocket.on(MESSAGE_TYPE, messageListener);
                mSocket.connect();
            }
        } catch (Exception e) {
            // A malformed uri makes IO.socket throw; the error is only logged and no socket is
            // left, since disConnect already cleared it.
            LogUtils.getInstance().write("连接socket异常");
            LogUtils.getInstance().recordErr(e);
        }
    }

    public void disConnect() {
        BackgroundExecutor.cancelAll(SOCKET_SEQUENCE_ID, true);
        // The cancelled step can no longer end the chain, so it is ended here; otherwise the next
        // connect or sendMsg would see a chain running and never send.
        isHandMsg = false;
        uri = null;
        if (mSocket != null) {
            LogUtils.getInstance().write("socket手动断开");
            // off() removes every listener first, so the old socket's own disconnect event runs
            // none of the handlers here.
            mSocket.off();
            mSocket.disconnect();
            mSocket = null;
        }
    }

    private Emitter.Listener connectListener = new Emitter.Listener() {

        @Override
        public void call(final Object... args) {
            LogUtils.getInstance().write("socket连接成功");
            // Under the lock so a sendMsg arriving with the connect event cannot start a second
            // chain.
            synchronized (sequenceLock) {
                if (!isHandMsg) {
                    isHandMsg = true;
                    handlerSocketSequence();
                }
            }
        }
    };

    private Emitter.Listener disConnectListener = new Emitter.Listener() {

        @Override
        public void call(final Object... args) {
            if (args == null || args.length == 0) {
                LogUtils.getInstance().write("socket失去连接");
            } else {
                LogUtils.getInstance().write("socket失去连接:" + args[0]);
            }
            //如果消息重复发，可能会有重复消息被接收，先取消
            BackgroundExecutor.cancelAll(SOCKET_SEQUENCE_ID, true);
            // the cancelled step can no longer end the chain: the next connect starts a new one
            isHandMsg = false;
        }
    };

    /**
     * This listener and the three below only log, adding the first argument when one is given.
     */
    private Emitter.Listener reConnect = new Emitter.Listener() {

        @Override
        public void call(final Object... args) {
            if (args == null || args.length == 0) {
                LogUtils.getInstance().write("socket开始重连");
            } else {
                LogUtils.getInstance().write("socket开始重连:" + args[0]);
            }
        }

    };

    private Emitter.Listener reConnectErr = new Emitter.Listener() {

        @Override
        public void call(final Object... args) {
            if (args == null || args.length == 0) {
                LogUtils.getInstance().write("socket重连异常");
            } else {
                LogUtils.getInstance().write("socket重连异常:" + args[0]);
            }

        }

    };

    private Emitter.Listener reConnectFail = new Emitter.Listener() {

        @Override
        public void call(final Object... args) {
            if (args == null || args.length == 0) {
                LogUtils.getInstance().write("socket重连失败");
            } else {
                LogUtils.getInstance().write("socket重连失败:" + args[0]);
            }

        }

    };

    private Emitter.Listener reConnecting = new Emitter.Listener() {

        @Override
        public void call(final Object... args) {
            if (args == null || args.length == 0) {
                LogUtils.getInstance().write("socket重连中");
            } else {
                LogUtils.getInstance().write("socket重连中:" + args[0]);
            }
        }

    };

    private Emitter.Listener messageListener = new Emitter.Listener() {

        @Override
        public void call(final Object... args) {
            // Only the first argument is read, as JSON text with toAccounts, an array of account
            // strings, and content.data.
            if (args.length == 0) {
                return;
            }
            // Dropped while no account is set or no activity is in front, since the broadcast
            // below is sent through the current activity.
            if (TextUtils.isEmpty(YhyApplication.getSingleton().zjhm) || BasicActivityStackManager.getCurrentActivity() == null) {
                return;
            }
            JSONObject jo = JSONObject.parseObject(args[0].toString());
            List<String> zjhms = JSON.parseArray(jo.getJSONArray("toAccounts").toString(), String.class);
            //不是当前预案的不接受
            if (jo.getJSONObject("content").getJSONObject("data").containsKey("reserveId") && YhyApplication.getSingleton().participant != null && !jo.getJSONObject("content").getJSONObject("data").getString("reserveId").equals(YhyApplication.getSingleton().participant.getReserveId())) {
                return;
            }
            // Example: toAccounts ["A","B"] with zjhm "B" broadcasts content as the msg extra;
            // with zjhm "C" the message is dropped.
            if (zjhms.contains(YhyApplication.getSingleton().zjhm)) {
                Intent intent = new Intent(Constants.SOCKET_BROAD_CAST);
                // 只发给本应用的接收者，别的应用收不到消息内容
                intent.setPackage(BasicActivityStackManager.getCurrentActivity().getPackageName());
                intent.putExtra("msg", jo.getJSONObject("content").toString());
                BasicActivityStackManager.getCurrentActivity().sendBroadcast(intent);
            }
        }

    };

    public void sendMsg(String msg) {
        // The list and isHandMsg are shared with the send chain and the connect event, so they
        // change under sequenceLock.
        synchronized (sequenceLock) {
            // New messages go to the head and each step sends index 0, so the newest goes out
            // first: queuing a then b before a step runs sends b, then a.
            socketMessageList.add(0, msg);
            // When offline, the message waits in the list until connectListener starts a chain.
            // isHandMsg is set here, so a second call before the step runs starts no second chain.
            if (!isHandMsg && mSocket != null && mSocket.connected()) {
                isHandMsg = true;
                handlerSocketSequence();
            }
        }
    }

    /**
     * Each call runs on a background thread after a 1000 ms delay under the shared task id; a step
     * emits one message and its ack calls the next step, so messages leave one per
     * acknowledgement.
     */
    @Background(delay = 1000, id = SOCKET_SEQUENCE_ID)
    protected void handlerSocketSequence() {
        synchronized (sequenceLock) {
            isHandMsg = true;
            // An empty list ends the chain; the next sendMsg or connect event starts another.
            if (!socketMessageList.isEmpty() && socketMessageList.size() != 0) {
                // A null uri means disConnect ran, so the chain ends here.
                if (uri == null) {
                    isHandMsg = false;
                    return;
                }
                if (mSocket != null && mSocket.connected()) {
                    // 记录发出的消息，确认后移除的是它而不是期间新加入的消息
                    final String sendingMsg = socketMessageList.get(0);
                    mSocket.emit(MESSAGE_TYPE, sendingMsg, new Ack() {

                        @Override
                        public void call(Object... args) {
                            //不成功的时候，应该要考虑发送OR 保存起来  TODO
                            synchronized (sequenceLock) {
                                // Only a status ending in OK removes the message; otherwise it
                                // stays in the list and the next step sends the head again, which
                                // may be that message or a newer one.
                                if (JSONObject.parseObject(args[0].toString()).getString("status").endsWith("OK")) {
                                    if (!socketMessageList.isEmpty()) {
                                        socketMessageList.remove(sendingMsg);
                                    }
                                }
                            }
                            // Called after the removal, so the next step sees the updated list.
                            handlerSocketSequence();
                        }
                    });
                } else {
                    // Not connected: the chain ends and the list is kept until the connect
                    // listener starts a new one.
                    isHandMsg = false;
                    return;
                }
            } else {
                isHandMsg = false;
                return;
            }
        }
    }
}
