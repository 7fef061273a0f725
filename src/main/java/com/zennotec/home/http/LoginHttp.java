/*
 * Sends login request outcomes to a Handler as three messages: success and failure each carry the
 * JSONObject reply as obj, and finish carries nothing. LoginFragment supplies the codes and
 * handles each one.
 */
package com.zennotec.home.http;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.forward.http.asynchttp.AsyncHttpResponseJsonHandler;

import org.apache.http.Header;

public class LoginHttp extends AsyncHttpResponseJsonHandler{
	
	private int success;
	private int finish;
	private int failure;
	private Handler mHandler;
	
	public LoginHttp(Handler h, int success, int failure, int finish) {
		this.mHandler = h;
		this.success = success;
		this.failure = failure;
		this.finish = finish;
	}
			
	@Override
	public void onAsyncFailure(int statusCode, Header[] headers,
			JSONObject responseJson, Throwable throwable) {
		Message m = Message.obtain();
		m.what = failure;
		m.obj = responseJson;
		// LoginFragment's LOGIN_FAIL branch ignores this obj and shows a generic network error
		// instead.
		mHandler.sendMessage(m);
	
	}

	@Override
	public void onAsyncSuccess(int statusCode, Header[] headers,
			JSONObject responseJson) {
		Message m = Message.obtain();
		m.what = success;
		m.obj = responseJson;
		// The reply's "code" field is checked by the receiver, not here.
		mHandler.sendMessage(m);
	}

	@Override
	public void onFinish() {
		super.onFinish();
		Message m = Message.obtain();
		m.what = finish;
		// Follows the success or failure message whenever the base class calls onFinish.
		mHandler.sendMessage(m);
	}
}
