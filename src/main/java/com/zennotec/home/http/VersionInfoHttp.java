/*
 * Passes the server's upgrade configuration reply to a Handler. A successful reply is first logged
 * under one of two tags, depending on whether its "code" is 200, and is then sent with the success
 * code whatever that code was. The string-based onFailure sends fail, and onFinish sends finish.
 */
package com.zennotec.home.http;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.forward.http.asynchttp.AsyncHttpResponseJsonHandler;
import com.zennotec.basic.log.LogUtils;

import org.apache.http.Header;

/**
 * 通过http 获取服务端升级配置信息
 *
 */
public class VersionInfoHttp extends AsyncHttpResponseJsonHandler {
	
	private int success;
	private int finish;
	private int fail;
	private Handler mHandler;
	
	
	public VersionInfoHttp(Handler h, int success, int fail, int finish) {
		this.mHandler = h;
		this.success = success;
		this.fail = fail;
		this.finish = finish;
	}

	@Override
	public void onAsyncFailure(int statusCode, Header[] headers, JSONObject responseJson,
			Throwable throwable) {

	}

	@Override
	public void onAsyncSuccess(int statusCode, Header[] headers, JSONObject responseJson) {
		// The branch affects only which log entry is written; both paths go on to send the same
		// success message.
		if(responseJson.containsKey("code") && responseJson.getIntValue("code") == 200){
			//查询成功
			LogUtils.getInstance().write("获取升级配置", responseJson.toString());
		}else{
			LogUtils.getInstance().write("获取升级配置失败,数据错误:",responseJson.toString());
		}
		Message m = Message.obtain();
		m.what = success;
		m.obj = responseJson;
		// The receiver gets non-200 replies too and must test "code" itself.
		mHandler.sendMessage(m);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		Message m = Message.obtain();
		m.what = fail;
		// Carries no payload, so the receiver sees only that the request failed.
		mHandler.sendMessage(m);
	}
	
	@Override
	public void onFinish() {
		super.onFinish();
		Message m = Message.obtain();
		m.what = finish;
		// Posted whenever the base class calls onFinish, after the success or fail message.
		mHandler.sendMessage(m);
	}

}
