/*
 * Turns async JSON request callbacks into Handler messages, using the three what codes the caller
 * supplies. A failure sends the failure code, and a success sends the success code; both carry the
 * response JSON as obj. A success whose body code is 401 is still delivered, but it sets a flag so
 * that onFinish skips the finish message once and clears the flag; otherwise onFinish sends the
 * finish message after super.onFinish.
 */
package com.zennotec.note.http;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.forward.http.asynchttp.AsyncHttpResponseJsonHandler;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

// 提交签名异步请求
public class SubmitSignatureHttp extends AsyncHttpResponseJsonHandler {

    private int success;
    private int failure;
    private int finish;
    private Handler mHandler;
    private boolean isAuthErr = false;

    public SubmitSignatureHttp(Handler mHandler, int success, int failure, int finish) {
        this.isAuthErr = false;
        this.mHandler = mHandler;
        this.success = success;
        this.failure = failure;
        this.finish = finish;
    }

    @Override
    public void onAsyncFailure(int statusCode, Header[] headers, JSONObject responseJson, Throwable exception) {
        Message message = Message.obtain();
        message.what = failure;
        message.obj = responseJson;
        mHandler.sendMessage(message);
    }

    @Override
    public void onAsyncSuccess(int statusCode, Header[] headers, JSONObject responseJson) {
        // For a body {"code":401}, getIntValue returns 401, which equals SC_UNAUTHORIZED; a null
        // body skips the check.
        if (responseJson != null && responseJson.getIntValue("code") == HttpStatus.SC_UNAUTHORIZED) {
            this.isAuthErr = true;
        }
        Message message = Message.obtain();
        message.what = success;
        message.obj = responseJson;
        mHandler.sendMessage(message);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (isAuthErr) {
            // Cleared so that a later request on the same handler sends its finish message again.
            this.isAuthErr = false;
        } else {
            Message message = Message.obtain();
            message.what = finish;
            mHandler.sendMessage(message);
        }
    }
}
