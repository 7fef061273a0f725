package com.library.android.widget.forward.http.asynchttp;

import com.loopj.android.http.AsyncHttpClient;

/**
 * 异步HttpClient
 */
public class AsyncHttpClientX extends AsyncHttpClient {

	/**
	 * @param fixNoHttpResponseException 是否忽略SSL证书校验(修复NoHttpResponseException)
	 * @param httpPort http端口
	 * @param httpsPort https端口
	 */
	public AsyncHttpClientX(boolean fixNoHttpResponseException, int httpPort, int httpsPort) {
		super(fixNoHttpResponseException, httpPort, httpsPort);
	}
}
