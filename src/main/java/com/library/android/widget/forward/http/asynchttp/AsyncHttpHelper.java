/*
 * Keeps a registry of AsyncHttpClientX instances keyed by string, seeded at class load with a main
 * client, and sends static get/post calls through whichever client a key selects. Each request
 * method first turns a relative URL into an absolute one against BASE_URL. Some methods then
 * restore the main client's timeout with reset(). After issuing the call, each method hands the
 * returned RequestHandle to the response handler when it is an AsyncHttpResponseJsonHandler or
 * AsyncHttpResponseFileHandler, so the handler can cancel its own request later. Cookie strings
 * given to persistCookies collect in one shared buffer and are replayed as Cookie headers on
 * existing clients and on clients created afterward.
 */
package com.library.android.widget.forward.http.asynchttp;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.library.android.widget.basic.applicattion.WidgetApplication;
import com.library.android.widget.upgrade.log.WidgetLoger;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.zennotec.android.upgrade.zennotec.ZennotecPropertiesUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;

/**
 * 异步访问Http类
 */
public class AsyncHttpHelper {
	public static final String TAG = "AsyncHttpHelper";

	/**
	 * Read once, when the class loads. setBASE_URL replaces it, and while it is blank
	 * getAbsoluteUrl turns every relative URL into the error sentinel.
	 */
	public static String BASE_URL = ZennotecPropertiesUtils.getProperty("app.android.url");

	public static int HTTP_PORT = 80;
	public static int HTTPS_PORT = 443;

	public static final String AppIDHeaderKey = "Application-ID";
	public static final String Authorization = "Authorization";
	public static final String SCCoreAuthHeader = "Authorization";

	/** 数据传输类型 ：json */
	public static final String contentType = "application/json";

	public static final String MAIN_HTTP_CLIENT = "mainHttpClient";

	/**
	 * Stored by setAuthorization and read by getToken; no request method here attaches it to a
	 * request.
	 */
	public static String token = "";

	/**
	 * Every cookie string passed to persistCookies, joined with ";". It is only appended to
	 * and never cleared.
	 */
	private static final StringBuffer cookiesSB = new StringBuffer();

	/**
	 * An unregistered key maps to null, so a key other than MAIN_HTTP_CLIENT must be registered
	 * through createNewAsyncHttpClient before any request method uses it.
	 */
	private static Map<String, AsyncHttpClientX> httpClientMap = new HashMap<String, AsyncHttpClientX>();

	/** 主HttpClient */
	private static AsyncHttpClientX mainHttpClient = new AsyncHttpClientX(false, HTTP_PORT, HTTPS_PORT);
	static {
		// 60000 ms is the same value reset() restores before requests.
		mainHttpClient.setTimeout(60000);
		mainHttpClient.addHeader(AppIDHeaderKey, "widget");
		// Building the cookie store needs the application object, so WidgetApplication must be
		// available by the time this class is first touched.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(WidgetApplication.getWidgetApplication());
		mainHttpClient.setCookieStore(myCookieStore);
		httpClientMap.put(MAIN_HTTP_CLIENT, mainHttpClient);

	}

	/**
	 * 新建一个新的AsyncHttpClient对象,新对象的请求会马上执行,其他原有请求不受影响;但是手机端同时处理http请求数是有限的,具体请查询API说明.
	 * 
	 * @param clientKey
	 * @param httpPort
	 * @param httpsPort
	 * @return
	 */
	public static AsyncHttpClientX createNewAsyncHttpClient(String clientKey, int httpPort, int httpsPort) {
		// The client key also serves as the new client's Application-ID header value.
		AsyncHttpClientX newClient = new AsyncHttpClientX(false, httpPort, httpsPort);
		newClient.addHeader(AppIDHeaderKey, clientKey);

		// Replays every cookie persisted so far, one Cookie header per ";"-separated piece: a
		// buffer of "a=1;b=2" gives headers "a=1" and "b=2". An empty buffer splits to an empty
		// array and adds no header.
		String[] cookiesStrArr = TextUtils.split(getCookiesStr(), ";");
		for (String cookieStr : cookiesStrArr) {
			newClient.addHeader("Cookie", cookieStr);

		}
		PersistentCookieStore myCookieStore = new PersistentCookieStore(WidgetApplication.getWidgetApplication());
		newClient.setCookieStore(myCookieStore);
		// put replaces any client already stored under this key. If that key is MAIN_HTTP_CLIENT,
		// the mainHttpClient field still points at the original client, and addHeader, reset and
		// setTimeout keep acting on that original.
		httpClientMap.put(clientKey, newClient);
		return newClient;
	}

	public static void addHeader(String key, String authorization) {
		// Only the main client gets this header; clients created by key do not.
		mainHttpClient.addHeader(key, authorization);

	}

	public static void removeNewAsyncHttpClient(String clientKey) {
		if (httpClientMap.get(clientKey) != null) {

			// Only drops the map entry; requests already sent by that client are not cancelled
			// here.
			httpClientMap.remove(clientKey);

		}
	}

	public static AsyncHttpClientX getNewAsyncHttpClient(String clientKey) {
		return httpClientMap.get(clientKey);
	}

	public static String getBASE_URL() {
		return BASE_URL;
	}

	public static void setBASE_URL(String baseUrl) {
		BASE_URL = baseUrl;
	}

	// 每次http请求前,将client状态恢复为默认值
	public static void reset() {
		// Always acts on the main client, even when the request is routed to another key. It
		// therefore also undoes the 360000 ms set by uploadFile.
		mainHttpClient.setTimeout(60000);
	}

	public static void setTimeout(int timeout) {
		mainHttpClient.setTimeout(timeout);
	}

	public static void setAppIDHeaderKey(String header) {
		mainHttpClient.addHeader(AppIDHeaderKey, header);
	}

	public static void setAuthorization(String authorization) {
		token = authorization;
	}

	public static String getToken() {
		return token;
	}

	public static void cancelAllRequests() {
		// Cancels only the main client's requests.
		mainHttpClient.cancelAllRequests(true);
	}

	public static RequestHandle get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		return get(MAIN_HTTP_CLIENT, url, params, responseHandler);
	}

	public static RequestHandle get(String clientKey, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// 将相对路径变为绝对路径
		String httpUrl = getAbsoluteUrl(url);

		reset();

		// Unlike the post variants, this method does not screen out the error sentinel, so it is
		// passed to the client as is.
		RequestHandle requestHandle = getNewAsyncHttpClient(clientKey).get(httpUrl, params, responseHandler);
		// Giving the handle to the handler lets its timeout watchdog cancel exactly this request.
		if (responseHandler instanceof AsyncHttpResponseJsonHandler) {
			((AsyncHttpResponseJsonHandler) responseHandler).setRequestHandle(requestHandle);
		} else if (responseHandler instanceof AsyncHttpResponseFileHandler) {
			((AsyncHttpResponseFileHandler) responseHandler).setRequestHandle(requestHandle);
		}

		return requestHandle;
	}

	public static RequestHandle getNoParams(String url, AsyncHttpResponseHandler responseHandler) {
		return getNoParams(MAIN_HTTP_CLIENT, url, responseHandler);
	}

	public static RequestHandle getNoParams(String clientKey, String url, AsyncHttpResponseHandler responseHandler) {
		// 将相对路径变为绝对路径
		String httpUrl = getAbsoluteUrl(url);

		reset();
		RequestHandle requestHandle = getNewAsyncHttpClient(clientKey).get(httpUrl, responseHandler);

		if (responseHandler instanceof AsyncHttpResponseJsonHandler) {
			((AsyncHttpResponseJsonHandler) responseHandler).setRequestHandle(requestHandle);
		} else if (responseHandler instanceof AsyncHttpResponseFileHandler) {
			((AsyncHttpResponseFileHandler) responseHandler).setRequestHandle(requestHandle);
		}

		return requestHandle;
	}

	public static RequestHandle post(Context c, String url, ByteArrayEntity entity, AsyncHttpResponseHandler responseHandler) {
		return post(c, MAIN_HTTP_CLIENT, url, entity, responseHandler);

	}

	public static RequestHandle post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		return post(MAIN_HTTP_CLIENT, url, params, responseHandler);

	}

	public static RequestHandle postNoParams(String url, AsyncHttpResponseHandler responseHandler) {
		return postNoParams(MAIN_HTTP_CLIENT, url, responseHandler);

	}

	public static RequestHandle post(Context c, String clientKey, String url, ByteArrayEntity entity, AsyncHttpResponseHandler responseHandler) {

		// 将相对路径变为绝对路径
		String httpUrl = getAbsoluteUrl(url);

		// Restores the main client's default timeout before sending, so an earlier uploadFile
		// timeout does not carry over.
		reset();

		RequestHandle requestHandle;
		// For the sentinel nothing is sent and null is returned, so the handler receives no
		// callbacks at all and callers must accept a null handle.
		if (StringUtils.equalsIgnoreCase(httpUrl, "http://error_invalid_url")) {
			requestHandle = null;
		} else {
			requestHandle = getNewAsyncHttpClient(clientKey).post(c, httpUrl, entity, contentType, responseHandler);
			if (responseHandler instanceof AsyncHttpResponseJsonHandler) {
				((AsyncHttpResponseJsonHandler) responseHandler).setRequestHandle(requestHandle);
			} else if (responseHandler instanceof AsyncHttpResponseFileHandler) {
				((AsyncHttpResponseFileHandler) responseHandler).setRequestHandle(requestHandle);
			}
		}

		return requestHandle;
	}

	public static RequestHandle uploadFile(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// 文件上传需设置超时

		setTimeout(360000);
		// 将相对路径变为绝对路径
		String httpUrl = getAbsoluteUrl(url);

		RequestHandle requestHandle;
		requestHandle = getNewAsyncHttpClient(MAIN_HTTP_CLIENT).post(httpUrl, params, responseHandler);
		if (responseHandler instanceof AsyncHttpResponseJsonHandler) {
			((AsyncHttpResponseJsonHandler) responseHandler).setRequestHandle(requestHandle);
		} else if (responseHandler instanceof AsyncHttpResponseFileHandler) {
			((AsyncHttpResponseFileHandler) responseHandler).setRequestHandle(requestHandle);
		}

		return requestHandle;
	}

	public static RequestHandle postNoParams(String clientKey, String url, AsyncHttpResponseHandler responseHandler) {
		// 将相对路径变为绝对路径
		String httpUrl = getAbsoluteUrl(url);

		// This variant calls no reset(), so whatever timeout the main client last had is used.
		RequestHandle requestHandle;
		if (StringUtils.equalsIgnoreCase(httpUrl, "http://error_invalid_url")) {
			requestHandle = null;
		} else {
			requestHandle = getNewAsyncHttpClient(clientKey).post(httpUrl, responseHandler);
			if (responseHandler instanceof AsyncHttpResponseJsonHandler) {
				((AsyncHttpResponseJsonHandler) responseHandler).setRequestHandle(requestHandle);
			} else if (responseHandler instanceof AsyncHttpResponseFileHandler) {
				((AsyncHttpResponseFileHandler) responseHandler).setRequestHandle(requestHandle);
			}
		}

		return requestHandle;
	}

	public static RequestHandle post(String clientKey, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// 将相对路径变为绝对路径
		String httpUrl = getAbsoluteUrl(url);

		RequestHandle requestHandle;
		if (StringUtils.equalsIgnoreCase(httpUrl, "http://error_invalid_url")) {
			requestHandle = null;
		} else {
			// Logs the URL and parameters at verbose level before sending.
			WidgetLoger.v("Http Post: " + httpUrl);
			if (params != null) {
				WidgetLoger.v("Params: " + params.toString());
			}
			requestHandle = getNewAsyncHttpClient(clientKey).post(httpUrl, params, responseHandler);
			if (responseHandler instanceof AsyncHttpResponseJsonHandler) {
				((AsyncHttpResponseJsonHandler) responseHandler).setRequestHandle(requestHandle);
			} else if (responseHandler instanceof AsyncHttpResponseFileHandler) {
				((AsyncHttpResponseFileHandler) responseHandler).setRequestHandle(requestHandle);
			}
		}

		return requestHandle;
	}

	public static CookieStore getCookieStore() {
		// Reads the cookie store from the main client's HttpContext attribute; the result is null
		// if that attribute was never set.
		return (CookieStore) mainHttpClient.getHttpContext().getAttribute("http.cookie-store");
	}

	/**
	 * 获取JSESSIONID对应的Cookie,找不到时返回最后一个Cookie
	 * 
	 * @return Cookie,没有时为null
	 */
	@Deprecated
	private static Cookie getCookie() {
		Cookie cookie = null;
		CookieStore cookieStore = getCookieStore();
		if (cookieStore != null && cookieStore.getCookies() != null) {
			// When no cookie is named jsessionid, the loop runs to the end and leaves the last
			// cookie in the list. An empty list leaves null.
			for (int i = 0; i < cookieStore.getCookies().size(); i++) {
				cookie = cookieStore.getCookies().get(i);
				if (cookie.getName().equalsIgnoreCase("jsessionid")) {
					break;
				}
			}
		}
		return cookie;
	}

	/**
	 * 将JSESSIONID同步到WebView中
	 * 
	 * @param domain
	 */
	@Deprecated
	public static void setCookieForWebView(String domain) {
		// createInstance must precede getInstance().sync() below.
		CookieSyncManager.createInstance(WidgetApplication.getWidgetApplication());
		CookieManager cookieManager = CookieManager.getInstance();
		Cookie cookie = getCookie();
		if (cookie != null) {
			// All WebView session cookies are cleared before the one cookie is set.
			cookieManager.removeSessionCookie();
			// Builds a header such as "JSESSIONID=abc; domain=" followed by the cookie's own
			// domain, while the domain argument only selects which URL it is stored for.
			String value = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
			cookieManager.setCookie(domain, value);
			CookieSyncManager.getInstance().sync();
		}
	}

	/**
	 * 存入Cookie
	 * 
	 * @param cookiesStr Cookie内容
	 * @param sync 是否同时设置到所有HttpClient
	 */
	public static void persistCookies(String cookiesStr, boolean sync) {
		// A separator goes in only after existing content: "a=1" then "b=2" leaves "a=1;b=2".
		if (cookiesSB.length() != 0) {
			cookiesSB.append(";");
		}
		cookiesSB.append(cookiesStr);
		if (sync) {
			Set<String> keySet = httpClientMap.keySet();
			for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext();) {
				String clientKey = iterator.next();
				AsyncHttpClientX asyncHttpClientX = httpClientMap.get(clientKey);
				// Each registered client receives a header for every piece of the whole buffer,
				// not just the string just added, so earlier cookies are added again on each
				// synced call.
				String[] cookiesStrArr = TextUtils.split(getCookiesStr(), ";");

				for (String cookieStr : cookiesStrArr) {
					asyncHttpClientX.addHeader("Cookie", cookieStr);

				}

			}

		}
	}

	/**
	 * 存入Cookie
	 * 
	 * @param cookiesStr Cookie内容
	 */
	public static void persistCookies(String cookiesStr) {
		// Defaults to pushing the cookies to every registered client.
		persistCookies(cookiesStr, true);
	}

	public static String getCookiesStr() {
		return cookiesSB.toString();
	}

	/**
	 * @param relativeUrl 相对路径
	 * @return 绝对路径
	 */
	public static String getAbsoluteUrl(String relativeUrl) {
		// 如果是完整路径,则直接返回
		if (relativeUrl.startsWith("http://") || relativeUrl.startsWith("https://")) {
			// Full http or https URLs pass through untouched. A null relativeUrl throws
			// NullPointerException at startsWith.
			return relativeUrl;
		}

		// 如果没有设置BASE_URL,则返回错误路径
		if (StringUtils.isBlank(BASE_URL)) {
			// The post methods compare against this sentinel, ignoring case, and skip sending when
			// they see it.
			return "http://error_invalid_url";
		}

		// 拼接BASE_URL
		StringBuffer sb = new StringBuffer(BASE_URL);

		// Plain concatenation with no slash handling: a BASE_URL ending in "/api" plus "/user"
		// gives ".../api/user", while "api" plus "user" runs together as "apiuser".
		sb.append(relativeUrl);
		return sb.toString();
	}

	public enum HttpMethod {
		Post, Get, Put, Delete,
	}
}
