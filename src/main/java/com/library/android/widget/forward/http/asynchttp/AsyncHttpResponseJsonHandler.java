/*
 * Abstract text-response handler that parses each response body into a fastjson JSONObject and
 * forwards every lifecycle callback to the matching onAsync* hook after doing its own work. Around
 * those hooks it shows an optional progress dialog and estimates transfer speed from progress
 * callbacks. It also restores AsyncHttpHelper's main-client timeout on success, failure and
 * cancel. When coreTimeout is set, onStart arms a Handler-posted watchdog that cancels the request
 * through the RequestHandle supplied by AsyncHttpHelper, and onFinish disarms it. The start,
 * progress, cancel and finish hooks are empty here, and success and failure handling is left to
 * subclasses.
 */
package com.library.android.widget.forward.http.asynchttp;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.basic.activity.BasicActivityStackManager;
import com.library.android.widget.upgrade.log.WidgetLoger;
import com.library.android.widget.utils.WidgetDialogUtils;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * 异步访问Http回调处理类
 */
public abstract class AsyncHttpResponseJsonHandler extends TextHttpResponseHandler implements
		AsyncHttpResponseTextInterface {

	protected String TAG = "BaseHandler";
	protected String description = "Send http request.";
	/**
	 * Bytes per second, measured only at whole-second granularity in onProgress.
	 */
	private float internetSpeed = 0;// 每秒传输数据,单位:字节
	private long lastTime = 0;
	private int bytesWritten = 0; // 当前已传输数据
	protected boolean alert = false; // 是否提醒
	/**
	 * Controls both arming the watchdog in onStart and removing it in onFinish.
	 */
	protected boolean coreTimeout = false; // 核心超时,将完全停止http连接

	/**
	 * Milliseconds; read each time the watchdog is scheduled.
	 */
	private int coreTimeoutLimit = 60000; // 核心超时上限

	private Handler uiHandler = null;
	private TimeoutThread timeoutThread = null;

	private RequestHandle requestHandle;

	protected ProgressDialog dialog;
	/** 关联进度条的ID */
	protected ProgressBar progressBar;

	public AsyncHttpResponseJsonHandler() {
		super();
		// 建立日志TAG
		TAG = getClass().getSimpleName();
		// Long class names are cut to 10 characters: "MyLongHandlerName" becomes
		// "MyLongHand...:JHRH", while "Login" becomes "Login:JHRH".
		if (TAG.length() > 10) {
            StringBuffer sb = new StringBuffer();
            sb.append(TAG.substring(0, 10));
            sb.append("...");
            sb.append(":");
            sb.append("JHRH");
			TAG = sb.toString();
		} else {
            StringBuffer sb = new StringBuffer();
            sb.append(TAG);
            sb.append(":");
            sb.append("JHRH");
			TAG = sb.toString();
		}

		// 输出日志
		WidgetLoger.i(TAG, description);

		// Built before the chained constructors assign uiHandler, so it creates its own Handler on
		// the constructing thread when that thread has a Looper. setUiHandler replaces that Handler.
		timeoutThread = new TimeoutThread(this);
	}

	public AsyncHttpResponseJsonHandler(boolean alert) {
		this();
		// Set after this() has run, so it affects only whether onStart shows the dialog.
		this.alert = alert;
	}

	public AsyncHttpResponseJsonHandler(ProgressBar progressBar) {
		this();
		this.progressBar = progressBar;
	}

	public AsyncHttpResponseJsonHandler(Handler uiHandler) {
		this();
		setUiHandler(uiHandler);
	}

	private class TimeoutThread implements Runnable {

		private AsyncHttpResponseTextInterface asyncHttp = null;
		private Handler handler = null;

		public TimeoutThread(AsyncHttpResponseTextInterface asyncHttp) {
			// With no Looper on the constructing thread, handler stays null, and
			// startTimeoutThread would then throw NullPointerException unless setUiHandler
			// supplies a Handler.
			handler = uiHandler == null && Looper.myLooper() != null ? new Handler() : uiHandler;
			this.asyncHttp = asyncHttp;
		}

		@Override
		public void run() {
			// 超过一定时间,未返回结果,则中断本次http请求
			try {
				// The Handler's own thread normally has a Looper already; prepare runs only when
				// it does not.
				if (Looper.myLooper() == null) {
					Looper.prepare();
				}

				// Failures such as an unset requestHandle are caught and logged inside
				// cancelRequest.
				cancelRequest(true);

				// Removes any other posting of this runnable still queued on the same Handler.
				stopTimeoutThread();

			} catch (Exception e) {
				WidgetLoger.e(TAG, e);
			}
		}

		public void startTimeoutThread() {
			// Schedules with the limit given to setCoreTimeoutLimit, 60000 ms by default.
			WidgetLoger.i("设置最大超时", "最大超时时间是：" + coreTimeoutLimit);
			// A single delayed post; it fires once unless onFinish removes it first.
			handler.postDelayed(this, coreTimeoutLimit);
		}

		public void stopTimeoutThread() {
			WidgetLoger.i("设置最大超时", coreTimeoutLimit + "秒过去了，Socket超时了");
			handler.removeCallbacks(this);
		}
	}

	/**
	 * 请求最开始的跳转,在此处理好Dialog的显示
	 */
	@Override
	public void onStart() {
		super.onStart();
		// 如果需要等待提示,则显示等待框
		if (alert) {
			// The dialog is attached to whichever activity the stack manager reports as current.
			dialog = WidgetDialogUtils.showProgress(BasicActivityStackManager.getCurrentActivity());
		}
		// 如果需要超时处理,则进行处理
		if (isCoreTimeout()) {
			timeoutThread.startTimeoutThread();
		}
		// 在onStart回调最后做AsyncHttpResponseTextInterface中定义的回调
		onAsyncStart();
	}

	@Override
	public void onProgress(int bytesWritten, int totalSize) {
		super.onProgress(bytesWritten, totalSize);
		// 通过bytesWritten计算网络速度
		Date currentTime = new Date();
		// lastTime starts at 0, so the first call's interval is the whole epoch in seconds and the
		// first speed is close to zero. Later, 10000 bytes at second 100 after 4000 at second 98
		// gives 6000 / 2 = 3000 bytes per second.
		long current = currentTime.getTime() / 1000;// 当前秒数
		long deltaTime = current - lastTime;// 距离上次调用的间隔时间
		// Calls within the same second update neither the speed nor the baseline.
		if (deltaTime > 0) {
			long deltaData = bytesWritten - this.bytesWritten;
			float speed = deltaData * 1.0f / deltaTime;
			setInternetSpeed(speed);
			this.bytesWritten = bytesWritten;
			lastTime = current;
		}
		// 在onProgress回调最后做AsyncHttpResponseTextInterface中定义的回调
		onAsyncProgress(bytesWritten, totalSize);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseText, Throwable throwable) {
		// statusCode:响应代码
		// responseText: 服务器响应内容
		// throwable:错误异常
		AsyncHttpHelper.reset();
		// This map is used only when parsing fails, so the hook still gets a JSONObject holding
		// the status, the raw text and a parse-failure marker.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("statusCode", statusCode);
		map.put("responseText", responseText);
		JSONObject jsonObject;
		try {
			// Bodies that are not a JSON object, such as plain text or a JSON array, make
			// parseObject throw and fall through to the map.
			jsonObject = JSONObject.parseObject(responseText);
		} catch (Exception e) {
			map.put("parseJson", "转json异常");
			jsonObject = new JSONObject(map);
		}
		// 在onFailure回调最后做AsyncHttpResponseTextInterface中定义的回调
		onAsyncFailure(statusCode, headers, jsonObject, throwable);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseText) {
		// statusCode:响应代码
		// responseText: 服务器响应内容
		AsyncHttpHelper.reset();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("statusCode", statusCode);
		map.put("responseText", responseText);
		JSONObject jsonObject;
		try {
			// A successful status with a non-JSON body still reaches onAsyncSuccess, carrying the
			// fallback object with its parseJson key, so subclasses can test for that key.
			jsonObject = JSONObject.parseObject(responseText);
		} catch (Exception e) {
			map.put("parseJson", "转json异常");
			jsonObject = new JSONObject(map);
		}
		// 在onSuccess回调最后做AsyncHttpResponseTextInterface中定义的回调
		onAsyncSuccess(statusCode, headers, jsonObject);
	}

	/**
	 * Http请求被取消时记录日志,并将网络速度归0
	 */
	@Override
	public void onCancel() {
		super.onCancel();
		// Restores the main client's 60000 ms timeout.
		AsyncHttpHelper.reset();
		WidgetLoger.i(TAG, "调用client.cancelAllRequests(),取消所有在发送的http请求!");
		setInternetSpeed(0);
		// 在onCancel回调最后做AsyncHttpResponseTextInterface中定义的回调
		onAsyncCancel();
	}

	@Override
	public void onFinish() {
		super.onFinish();
		// 全部结束,封掉小黑框
		if (dialog != null) {
			// The dialog exists only when alert was true at onStart.
			dialog.dismiss();
		}
		// 取消Handle发送的延时任务
		if (coreTimeout) {
			// Reads the field directly, so turning coreTimeout off between start and finish leaves
			// the scheduled watchdog in place.
			timeoutThread.stopTimeoutThread();
		}
		// 在onFinish回调最后做AsyncHttpResponseTextInterface中定义的回调
		onAsyncFinish();
	}

	/**
	 * 异步Http开始
	 * 
	 */
	@Override
	public void onAsyncStart() {

	}

	/**
	 * 异步Http传输中
	 * 
	 * @param bytesWritten 当前传输数据
	 * @param totalSize 传输数据总数
	 */
	@Override
	public void onAsyncProgress(int bytesWritten, int totalSize) {

	}

	/**
	 * 强制取消Http请求
	 * 
	 */
	@Override
	public void onAsyncCancel() {

	}

	/**
	 * 异步Http传输结束
	 * 
	 */
	@Override
	public void onAsyncFinish() {

	}

	/**
	 * 异常取消请求
	 * 
	 * @param mayInterruptIfRunning
	 */
	public void cancelRequest(boolean mayInterruptIfRunning) {

		WidgetLoger.w(TAG, "正在取消本次请求");
		try {

			// Throws NullPointerException when no handle was set, for example when AsyncHttpHelper
			// returned null for the error URL. The catch below only logs it.
			requestHandle.cancel(mayInterruptIfRunning);

		} catch (NetworkOnMainThreadException e) {

			WidgetLoger.e(TAG, e);

		} catch (Exception e) {

			WidgetLoger.e(TAG, e);

		}

	}

	public String getTAG() {
		return TAG;
	}

	public void setTAG(String tag) {
		TAG = tag;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public float getInternetSpeed() {
		return internetSpeed;
	}

	public void setInternetSpeed(float internetSpeed) {

		this.internetSpeed = internetSpeed;
	}

	public int getBytesWritten() {
		return bytesWritten;
	}

	public void setBytesWritten(int bytesWritten) {
		// Changes the baseline that the next speed calculation subtracts from.
		this.bytesWritten = bytesWritten;
	}

	public boolean isCoreTimeout() {
		return coreTimeout;
	}

	public void setCoreTimeout(boolean coreTimeout) {
		this.coreTimeout = coreTimeout;
	}

	public RequestHandle getRequestHandle() {
		return requestHandle;
	}

	public void setRequestHandle(RequestHandle requestHandle) {
		// AsyncHttpHelper calls this right after submitting the request, and the watchdog's
		// cancelRequest depends on it.
		this.requestHandle = requestHandle;
	}

	public Handler getUiHandler() {
		return uiHandler;
	}

	public void setUiHandler(Handler uiHandler) {
		this.uiHandler = uiHandler;
		// Repoints the watchdog's Handler. If the watchdog was already posted on the previous
		// Handler, stopTimeoutThread will no longer remove that posting.
		timeoutThread.handler = this.uiHandler;
	}

	public void setCoreTimeoutLimit(int coreTimeoutLimit) {
		// Takes effect the next time onStart schedules the watchdog.
		this.coreTimeoutLimit = coreTimeoutLimit;
	}

}
