/*
 * Turns the callbacks of a JSON HTTP request into Handler messages with caller-chosen codes.
 * Success and failure each send their code with the JSON result as obj. onFinish sends the third
 * code with no payload, and the Handler's thread processes the messages in the order the callbacks
 * run.
 */
package com.zennotec.conference.http;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.forward.http.asynchttp.AsyncHttpResponseJsonHandler;

import org.apache.http.Header;

public class CheckNoteState extends AsyncHttpResponseJsonHandler {

    private Handler mHandler;
    private int success;
    private int failure;
    private int finish;

    public CheckNoteState(Handler handler, int success, int failure, int finish) {
        this.mHandler = handler;
        this.success = success;
        this.failure = failure;
        this.finish = finish;
    }

    @Override
    public void onAsyncFailure(int srcCode, Header[] headers, JSONObject result, Throwable throwable) {
        Message msg = Message.obtain();
        msg.what = failure;
        // The result may be null when the failure produced no parseable body.
        msg.obj = result;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onAsyncSuccess(int srcCode, Header[] headers, JSONObject result) {
        Message msg = Message.obtain();
        msg.what = success;
        msg.obj = result;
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
