/*
 * Handles the logout response by ignoring the success and failure bodies. Whatever the outcome,
 * the caller learns only that the request ended, through the finish message that onFinish sends
 * with no payload.
 */
package com.zennotec.conference.http;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.forward.http.asynchttp.AsyncHttpResponseJsonHandler;

import org.apache.http.Header;

public class ExitHttp extends AsyncHttpResponseJsonHandler {

    private Handler mHandler;
    private int finish;

    /**
     * 退出
     * 
     * @param handler
     * @param finish 完成回调的消息标记
     */
    public ExitHttp(Handler handler, int finish) {
        this.mHandler = handler;
        this.finish = finish;
    }

    @Override
    public void onAsyncFailure(int srcCode, Header[] headers, JSONObject result, Throwable throwable) {
    }

    @Override
    public void onAsyncSuccess(int srcCode, Header[] headers, JSONObject result) {
    }

    @Override
    public void onFinish() {
        super.onFinish();
        Message msg = Message.obtain();
        msg.what = finish;
        mHandler.sendMessage(msg);
    }
}
