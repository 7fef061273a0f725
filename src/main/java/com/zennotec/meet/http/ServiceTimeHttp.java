package com.zennotec.meet.http;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.forward.http.asynchttp.AsyncHttpResponseJsonHandler;

import org.apache.http.Header;

/**
 * Passes an HTTP request's result on to a Handler instead of handling it: success and failure each
 * post a message that has the caller's code as what and the response JSON as obj. Finish posts a
 * bare message with its own code after the superclass runs its finish step. The codes have to be
 * distinct for the receiver to tell the outcomes apart.
 */
public class ServiceTimeHttp extends AsyncHttpResponseJsonHandler {

    private Handler mHandler;
    private int success;
    private int failure;
    private int finish;

    /**
     * The Handler decides which thread receives the messages.
     */
    public ServiceTimeHttp(Handler mHandler, int success, int failure, int finish) {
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
