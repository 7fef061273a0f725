/*
 * Turns the end of a request into one Handler message whose what code the caller chooses. Success
 * and failure are ignored, so the caller learns only that the request finished and never gets the
 * response.
 */
package com.zennotec.meet.http;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.forward.http.asynchttp.AsyncHttpResponseJsonHandler;

import org.apache.http.Header;

public class LogOutHttp extends AsyncHttpResponseJsonHandler {

    private int finish;
    private Handler mHandler;

    public LogOutHttp(Handler mHandler, int finish) {
        this.mHandler = mHandler;
        this.finish = finish;
    }


    @Override
    public void onAsyncFailure(int statusCode, Header[] headers,
                               JSONObject responseJson, Throwable error) {
    }

    @Override
    public void onAsyncSuccess(int statusCode, Header[] headers,
                               JSONObject responseJson) {
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // Message.obtain takes a message from the shared pool instead of allocating a new one on
        // each call.
        Message msg = Message.obtain();
        msg.what = finish;
        mHandler.sendMessage(msg);
    }

}
