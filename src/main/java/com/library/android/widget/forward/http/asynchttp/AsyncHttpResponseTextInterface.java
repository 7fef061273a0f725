package com.library.android.widget.forward.http.asynchttp;

import com.alibaba.fastjson.JSONObject;

import org.apache.http.Header;

/**
 * 异步Http回调接口
 */
public interface AsyncHttpResponseTextInterface {

	/**
	 * 异步Http开始
	 */
	void onAsyncStart();

	/**
	 * 异步Http传输中
	 * 
	 * @param bytesWritten 当前传输数据
	 * @param totalSize 传输数据总数
	 */
	void onAsyncProgress(int bytesWritten, int totalSize);

	/**
	 * 强制取消Http请求
	 */
	void onAsyncCancel();

	/**
	 * 异步Http传输结束
	 */
	void onAsyncFinish();

	/**
	 * 请求成功
	 * 
	 * @param statusCode 响应代码
	 * @param headers 响应头
	 * @param responseJson 响应内容
	 */
	void onAsyncSuccess(int statusCode, Header[] headers, JSONObject responseJson);

	/**
	 * 请求失败
	 * 
	 * @param statusCode 响应代码
	 * @param headers 响应头
	 * @param responseJson 响应内容
	 * @param throwable 错误异常
	 */
	void onAsyncFailure(int statusCode, Header[] headers, JSONObject responseJson, Throwable throwable);
}
