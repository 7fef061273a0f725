/*
 * Turns JSON request outcomes into Handler messages. A successful reply is sent with what set to
 * success and the parsed JSONObject as obj. A failure from the string-based onFailure sends fail
 * with no payload.
 */
package com.zennotec.home.http;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.forward.http.asynchttp.AsyncHttpResponseJsonHandler;

import org.apache.http.Header;

public class ConfigurationHttp extends AsyncHttpResponseJsonHandler{
	
	private int success;
	private int fail;
	private Handler mHandler;
	
	/**
	 * The codes are chosen by the caller so they match the cases in that caller's handler.
	 */
	public ConfigurationHttp(Handler h, int success, int fail) {
		this.mHandler = h;
		this.success = success;
		this.fail = fail;
	}
			
	@Override
	public void onAsyncFailure(int statusCode, Header[] headers,
			JSONObject responseJson, Throwable throwable) {
	
	}

	@Override
	public void onAsyncSuccess(int statusCode, Header[] headers,
			JSONObject responseJson) {
		Message m = Message.obtain();
		m.what = success;
		m.obj = responseJson;
		// The receiver gets the parsed body as is and must check its contents itself.
		mHandler.sendMessage(m);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		Message m = Message.obtain();
		m.what = fail;
		// No obj is attached, so the receiver cannot tell why the request failed.
		mHandler.sendMessage(m);
	}
	
	@Override
	public void onFinish() {
		super.onFinish();
	}
}
