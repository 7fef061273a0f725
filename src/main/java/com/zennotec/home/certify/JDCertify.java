/*
 * Runs a two-step identity check against remote HTTPS endpoints and reports the outcome through a
 * CertifyListener. startCertify stores the listener and a Base64 photo string, derives the Base64
 * app id in init, then compareRealShotWithNicc builds a DES-encrypted JSON request and queues an
 * HttpsCertifyRunable on a shared thread pool. The runnable posts the HTTP result as a Message
 * whose what code selects a branch in handler, and a negative comparison result chains into
 * faceCheck, which sends a second request the same way. The singleton's listener, img,
 * appIdBase64String and runable fields are overwritten by each call, so overlapping certifications
 * share them.
 */
package com.zennotec.home.certify;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennotec.android.upgrade.zennotec.ZennotecPropertiesUtils;
import com.zennotec.application.YhyApplication;
import com.zennotec.basic.DESUtils;
import com.zennotec.basic.GsonUtils;
import com.zennotec.basic.Md5Utils;
import com.zennotec.basic.log.LogUtils;
import com.zennotec.home.model.User;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.androidannotations.annotations.EBean;
import org.apache.commons.codec.binary.Base64;

@EBean(scope = EBean.Scope.Singleton)
public class JDCertify {

    @SuppressWarnings("unused")
    private static final String TAG = JDCertify.class.getSimpleName();

    /**
     * Shared by every instance: 10 core threads, 15 at most, and a queue of 10. With 15 running
     * and 10 waiting, execute rejects the task by throwing, and the surrounding catch in
     * startCertify or handler reports that as certifyFail.
     */
    private static ThreadPoolExecutor poolExecutor = new ThreadPoolExecutor(10, 15, 1, TimeUnit.DAYS,
            new LinkedBlockingDeque<Runnable>(10));

    private CertifyListener listener;
    /**
     * Appended to the MD5 input of each sequenceKey and to the prefixes from which both DES keys
     * are derived.
     */
    private String JD_TOKEN = ZennotecPropertiesUtils.getProperty("jd.certify.token");
    private static final String JD_URL = ZennotecPropertiesUtils.getProperty("jd.certify.url");
    private static final String JD_FACE_CHECK = ZennotecPropertiesUtils.getProperty("jd.certify.check");
    /**
     * These what codes keep the two requests' outcomes apart in handler; each HttpsCertifyRunable
     * is given one success code and one fail code.
     */
    private static final int FACE_CHECK_SUCCESS = 4096;
    private static final int FACE_CHECK_FAIL = 4097;
    /**
     * Base64 JPEG set by startCertify and read by both request builders; it must have at least 20
     * characters because both take its first 20 as sequenceKey input.
     */
    private String img = "";

    private static final int COMPARE_REAL_SHOT_WITH_NICC_SUCCESS = 4;
    private static final int COMPARE_REAL_SHOT_WITH_NICC_FAIL = 5;


    private String appIdBase64String = "";
    /**
     * Last runnable submitted, kept so cancelAllRequest can pull it from the pool's queue.
     */
    private HttpsCertifyRunable runable = null;
    /**
     * Created without a Looper, so it dispatches on the looper of the thread that constructs this
     * bean; pool threads post results here, so the listener is not called on a worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case COMPARE_REAL_SHOT_WITH_NICC_SUCCESS:
                    // A success message carries the trimmed response body. isCredentials must be
                    // present and true for certification to pass; any other value sets isCertify
                    // to false and falls back to faceCheck.
                    JSONObject compareRealShotWithNiccJs = JSON.parseObject((String) msg.obj);
                    if (compareRealShotWithNiccJs.containsKey("isCredentials")
                            && compareRealShotWithNiccJs.getBoolean("isCredentials")) {
                        YhyApplication.getSingleton().isCertify = true;
                        listener.certifySuccess();
                    } else {
                        YhyApplication.getSingleton().isCertify = false;
                        //照片和身份证不一致，则再次尝试人脸识别
                        try {
                            // faceCheck only queues a request, so the final listener call arrives
                            // later with a FACE_CHECK message; an exception here, such as from a
                            // short img, reports failure at once instead.
                            faceCheck();
                            break;
                        } catch (Exception e) {
                            listener.certifyFail("身份认证异常");
                            LogUtils.getInstance().recordErr(e);
                        }
                    }
                    break;
                case COMPARE_REAL_SHOT_WITH_NICC_FAIL:
                // Fail codes come from an empty img, a null URL, a non-200 status or any exception
                // in the runnable; these messages carry no obj.
                case FACE_CHECK_FAIL:
                    listener.certifyFail("身份认证失败");
                    break;
                case FACE_CHECK_SUCCESS:
                    // Every path through this branch ends in certifyFail: a code other than
                    // "000000" gets one message, and otherwise the isExist flag chooses between
                    // two identical calls.
                    JSONObject faceCheckJson = JSON.parseObject((String) msg.obj);
                    if (!faceCheckJson.getString("code").equals("000000")) {
                        listener.certifyFail("图片中没有人脸");
                        break;
                    }
                    if (faceCheckJson.containsKey("isExist")
                            && faceCheckJson.getBoolean("isExist")) {
                        //有人脸，但与身份证不一致
                        listener.certifyFail("身份认证失败");
                    } else {
                        listener.certifyFail("身份认证失败");
                    }
                    break;
            }
        }
    };

    /**
     * The listener must be stored before init runs, because init reports its own failure through
     * it. Any exception from building or queuing the request, for example an img shorter than 20
     * characters, is reported as certifyFail rather than thrown.
     */
    public void startCertify(CertifyListener listener, User user, String img) {
        try {
            this.listener = listener;
            this.img = img;
            init();
            compareRealShotWithNicc(user);
        } catch (Exception e) {
            listener.certifyFail("身份认证异常");
            LogUtils.getInstance().recordErr(e);
        }
    }

    /**
     * Base64-encodes the configured app id. On failure it reports through the listener,
     * appIdBase64String keeps its previous value, and the request is still built with it.
     */
    private void init() {
        try {
            String appId = ZennotecPropertiesUtils.getProperty("jd.certify.appId");
            byte[] appIdBase64 = Base64.encodeBase64(appId.getBytes());
            appIdBase64String = new String(appIdBase64, "UTF-8");
        } catch (Exception e) {
            listener.certifyFail("身份认证异常");
            LogUtils.getInstance().recordErr(e);
        }
    }

    /**
     * 人脸检测
     */
    public void faceCheck() throws Exception {
        // An empty photo is reported with the COMPARE fail code, which handler treats the same as
        // FACE_CHECK_FAIL.
        if (TextUtils.isEmpty(img)) {
            handler.sendEmptyMessage(COMPARE_REAL_SHOT_WITH_NICC_FAIL);
            return;
        }
        // Throws StringIndexOutOfBoundsException when img has fewer than 20 characters; the
        // caller's catch turns that into certifyFail.
        String imgHead = img.substring(0, 20);
        StringBuffer sb = new StringBuffer();
        sb.append("img=").append(imgHead);
        sb.append("&token=").append(JD_TOKEN);
        // sequenceKey is the MD5 of "img=<first 20 chars>&token=<JD_TOKEN>". The DES key is the
        // MD5 of "detectFace_" plus the token, so each endpoint gets its own key.
        String sequenceKey = Md5Utils.MD5Encode(sb.toString());
        String key = Md5Utils.MD5Encode(checkPicToken());
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("img", img);
        paramMap.put("appID", appIdBase64String);
        paramMap.put("sequenceKey", sequenceKey);

        // The parameter map is serialized to JSON, DES-encrypted and Base64-encoded into body. The
        // outer envelope carries the app id unencrypted with a "+" appended.
        byte[] encrypted = Base64.encodeBase64(DESUtils.encrypt(GsonUtils.toJson(paramMap).getBytes(), key));
        String body = new String(encrypted, "UTF-8");
        Map<String, String> request = new HashMap<>();
        request.put("body", body);
        request.put("appID", new StringBuffer(appIdBase64String).append("+").toString());
        runable = new HttpsCertifyRunable(JD_FACE_CHECK,
                JSONObject.toJSONString(request),
                FACE_CHECK_SUCCESS,
                FACE_CHECK_FAIL);
        poolExecutor.execute(runable);
    }

    /**
     * 实名认证
     */
    public void compareRealShotWithNicc(User user) throws Exception {
        if (TextUtils.isEmpty(img)) {
            handler.sendEmptyMessage(COMPARE_REAL_SHOT_WITH_NICC_FAIL);
            return;
        }
        // The signed string lists its fields in the order idCardNo, img, name, token, e.g.
        // "idCardNo=X&img=<first 20 chars>&name=Y&token=T"; any other order gives a different
        // sequenceKey.
        String imgHead = img.substring(0, 20);
        StringBuffer sb = new StringBuffer();
        sb.append("idCardNo=").append(user.getZjhm());
        sb.append("&img=").append(imgHead);
        sb.append("&name=").append(user.getName());
        sb.append("&token=").append(JD_TOKEN);
        String sequenceKey = Md5Utils.MD5Encode(sb.toString());
        // The DES key here is the MD5 of "compareRealShotWithNicc_" plus the token.
        String key = Md5Utils.MD5Encode(compareRealShotWithNiccToken());
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("appID", appIdBase64String);
        paramMap.put("sequenceKey", sequenceKey);
        paramMap.put("idCardNo", user.getZjhm());
        paramMap.put("img", img);
        paramMap.put("name", user.getName());
        byte[] encrypted = Base64.encodeBase64(DESUtils.encrypt(GsonUtils.toJson(paramMap).getBytes(), key));
        String body = new String(encrypted, "UTF-8");
        Map<String, String> request = new HashMap<>();
        request.put("body", body);
        request.put("appID", new StringBuffer(appIdBase64String).append("+").toString());
        // The URL is JD_URL with the method name appended directly, while faceCheck posts to
        // JD_FACE_CHECK exactly as configured.
        runable = new HttpsCertifyRunable(compareRealShotWithNiccUrl(),
                JSONObject.toJSONString(request),
                COMPARE_REAL_SHOT_WITH_NICC_SUCCESS,
                COMPARE_REAL_SHOT_WITH_NICC_FAIL);
        poolExecutor.execute(runable);
    }

    /**
     * 获取实名认证url
     */
    private String compareRealShotWithNiccUrl() {
        return new StringBuffer(JD_URL).append("compareRealShotWithNicc").toString();
    }

    /**
     * 获取实名token
     */
    private String compareRealShotWithNiccToken() {
        return new StringBuffer("compareRealShotWithNicc_").append(JD_TOKEN).toString();
    }

    /**
     * 获取人脸识别token
     */
    private String checkPicToken() {
        return new StringBuffer("detectFace_").append(JD_TOKEN).toString();
    }

    /**
     * 取消最近一次提交的http请求
     */
    public void cancelAllRequest() {
        // ThreadPoolExecutor.remove only drops a task still waiting in the queue. A runnable that
        // is already executing keeps running and still posts its result, and only the most recent
        // submission is tracked.
        if (runable != null && poolExecutor.getActiveCount() != 0) {
            poolExecutor.remove(runable);
        }
    }


    /**
     * Performs one POST on a pool thread and turns the outcome into exactly one message to
     * handler: the success code with the response text, or the fail code with no payload.
     */
    class HttpsCertifyRunable implements Runnable {

        private String url;
        private String params;
        private int success;
        private int fail;

        public HttpsCertifyRunable(String url, String params, int success, int fail) {
            this.url = url;
            this.params = params;
            this.success = success;
            this.fail = fail;
        }

        @Override
        public void run() {
            // A null URL fails without opening a connection.
            if (url == null) {
                handler.sendEmptyMessage(fail);
            } else {
                HttpsURLConnection httpConn = null;
                try {
                    URL realUrl = new URL(url);
                    // The cast requires an https URL; any other scheme throws ClassCastException,
                    // which the catch reports with the fail code.
                    httpConn = (HttpsURLConnection) realUrl.openConnection();
                    httpConn.setDoOutput(true);
                    httpConn.setDoInput(true);
                    httpConn.setUseCaches(false);
                    httpConn.setRequestMethod("POST");
                    httpConn.setRequestProperty("Accept", "application/json");
                    httpConn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    httpConn.setRequestProperty("Connection", "close");
                    httpConn.setRequestProperty("Charset", "UTF-8");
                    httpConn.connect();
                    DataOutputStream dos = new DataOutputStream(httpConn.getOutputStream());
                    // writeBytes writes only the low byte of each char, so params must be ASCII.
                    // Here it holds JSON made of Base64 strings and fixed keys.
                    dos.writeBytes(params);
                    dos.flush();
                    dos.close();
                    int resultCode = httpConn.getResponseCode();
                    if (HttpURLConnection.HTTP_OK == resultCode) {
                        StringBuffer sb = new StringBuffer();
                        String readLine;
                        BufferedReader responseReader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "UTF-8"));
                        // Lines are rejoined with newlines and the result is trimmed, so inner
                        // line breaks survive but the trailing one is dropped.
                        while ((readLine = responseReader.readLine()) != null) {
                            sb.append(readLine).append("\n");
                        }
                        responseReader.close();
                        Message msg = Message.obtain();
                        msg.what = success;
                        msg.obj = sb.toString().trim();
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(fail);
                    }
                } catch (Exception e) {
                    LogUtils.getInstance().recordErr(e);
                    handler.sendEmptyMessage(fail);
                } finally {
                    // Disconnect runs on every path, including after exceptions.
                    if (httpConn != null) {
                        httpConn.disconnect();
                    }
                }
            }
        }
    }

    public class NullHostNameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            Log.i("RestUtilImpl", "Approving certificate for " + hostname);
            return true;
        }
    }

}
