/*
 * Reports a JSON request's result to a Handler: a successful reply is sent with the success code
 * and its JSONObject, and the finish code is posted from onFinish.
 */
package com.zennotec.home.http;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.forward.http.asynchttp.AsyncHttpResponseJsonHandler;

import org.apache.http.Header;

public class GetPhoneHttp extends AsyncHttpResponseJsonHandler{

	private int success;
	private Handler mHandler;
	private int finish;
	
	public GetPhoneHttp(Handler handler, int success, int finish) {
		this.mHandler = handler;
		this.success = success;
		this.finish = finish;
	}
	
	@Override
	public void onAsyncFailure(int statusCode, Header[] headers, JSONObject responseJson,
			Throwable throwable) {
		
	}

	@Override
	public void onAsyncSuccess(int statusCode, Header[] headers, JSONObject responseJson) {
		Message m = Message.obtain();
		m.what = success;
		m.obj = responseJson;
		// LoginFragment reads this obj in its GET_PHONE_SUCCESS branch.
		mHandler.sendMessage(m);
	}
	
	@Override
	public void onFinish() {
		super.onFinish();
		Message m = Message.obtain();
		m.what = finish;
		// Posted each time the base class calls onFinish, and after the success message when both
		// occur.
		mHandler.sendMessage(m);
	}

}
