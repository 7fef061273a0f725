/*
 * Relays a JSON file-list request to a Handler: the success or failure callback sends its code
 * with the JSON result as obj, and onFinish sends the finish code with no payload. All three codes
 * are fixed in the constructor, so one instance serves one set of handler cases.
 */
package com.zennotec.conference.http;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.forward.http.asynchttp.AsyncHttpResponseJsonHandler;

import org.apache.http.Header;

public class LoadFilesHttp extends AsyncHttpResponseJsonHandler {

    private Handler mHandler;
    private int success;
    private int failure;
    private int finish;

    public LoadFilesHttp(Handler handler, int success, int failure, int finish) {
        this.mHandler = handler;
        this.success = success;
        this.failure = failure;
        this.finish = finish;
    }

    @Override
    public void onAsyncFailure(int srcCode, Header[] header, JSONObject result, Throwable throwable) {
        Message msg = Message.obtain();
        msg.what = failure;
        // The result may be null when the failure produced no parseable body.
        msg.obj = result;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onAsyncSuccess(int srcCode, Header[] header, JSONObject result) {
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
