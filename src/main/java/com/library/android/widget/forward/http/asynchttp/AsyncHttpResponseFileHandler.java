/*
 * File-download callback for the async HTTP client that can also hold the RequestHandle of its
 * request, stored through setRequestHandle, so subclass callbacks can reach the running request.
 */
package com.library.android.widget.forward.http.asynchttp;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.File;

/**
 * 异步文件下载回调处理类
 */
public abstract class AsyncHttpResponseFileHandler extends FileAsyncHttpResponseHandler {

	/**
	 * Null until setRequestHandle is called; the handler never sets it by itself.
	 */
	protected RequestHandle requestHandle;

	public AsyncHttpResponseFileHandler(File file) {
		super(file);
	}

	public void setRequestHandle(RequestHandle requestHandle) {
		this.requestHandle = requestHandle;
	}
}
