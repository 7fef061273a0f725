/*
 * Handles the login response. Every success callback sends the success code with the JSON body,
 * including bodies whose "code" field is 401. Such a body sets an auth flag, and onFinish then
 * skips the finish message once and clears the flag. A failure callback sends nothing, so the
 * caller receives only the finish message.
 */
package com.zennotec.conference.http;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.forward.http.asynchttp.AsyncHttpResponseJsonHandler;

import org.apache.http.Header;

public class EnterHttp extends AsyncHttpResponseJsonHandler {

    private Handler mHandler;
    private int success;
    private int finish;
    private boolean isAuthErr = false; // 是否为权限问题

    /**
     * 登录
     * 
     * @param handler
     * @param success 成功回调的消息标记
     * @param finish 完成回调的消息标记
     */
    public EnterHttp(Handler handler, int success, int finish) {
        this.mHandler = handler;
        this.success = success;
        this.finish = finish;
    }

    @Override
    public void onAsyncFailure(int srcCode, Header[] header, JSONObject result, Throwable throwable) {
    }

    @Override
    public void onAsyncSuccess(int srcCode, Header[] header, JSONObject result) {
        if (result != null) {
            // With fastjson, a missing "code" key reads as 0 and so does not count as an auth
            // error.
            int errCode = result.getIntValue("code");
            if (errCode == 401) {
                isAuthErr = true;
            }
        }
        Message msg = Message.obtain();
        msg.what = success;
        msg.obj = result;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (isAuthErr) {
            // 权限问题时不发送完成消息
            isAuthErr = false;
        } else {
            Message msg = Message.obtain();
            msg.what = finish;
            mHandler.sendMessage(msg);
        }
    }
}
