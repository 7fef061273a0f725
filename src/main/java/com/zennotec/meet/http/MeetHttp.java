/*
 * Relays the outcome of an HTTP request to a Handler as messages, each tagged with a what code the
 * caller passes in. Success and failure put the response JSON in obj, while finish sends no
 * payload. The Handler processes them on its own thread, and it can tell the three apart only if
 * the codes differ.
 */
package com.zennotec.meet.http;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.forward.http.asynchttp.AsyncHttpResponseJsonHandler;

import org.apache.http.Header;

public class MeetHttp extends AsyncHttpResponseJsonHandler {
    private Handler mHandler;
    private int success;
    private int failure;
    /**
     * None of the three codes has any other use here; they only label the outgoing messages.
     */
    private int finish;

    public MeetHttp(Handler mHandler, int success, int failure, int finish) {
        this.mHandler = mHandler;
        this.success = success;
        this.failure = failure;
        this.finish = finish;
    }

    @Override
    public void onAsyncFailure(int statusCode, Header[] headers,
                               JSONObject responseJson, Throwable error) {
        Message msg = Message.obtain();
        msg.what = failure;
        msg.obj = responseJson;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onAsyncSuccess(int statusCode, Header[] headers,
                               JSONObject responseJson) {
        Message msg = Message.obtain();
        msg.what = success;
        msg.obj = responseJson;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        Message msg = Message.obtain();
        msg.what = finish;
        mHandler.sendMessage(msg);
    }
}
