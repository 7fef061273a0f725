/*
 * Requests an OAuth token by posting to /auth/oauth/token with a Basic header, choosing the grant
 * from the app-wide authorizationState and the login extras. onStartCommand stores the caller's
 * extras in fields and calls oAuth. The HTTP callbacks then read those fields, write the new
 * token, refresh token and state back to YhyApplication, and broadcast the outcome. stopMine is
 * called from onFinish, or at once when no request is made; it resets the fields and stops the
 * service so the next start can run. States move from none to before on client credentials and
 * from before to after on a password login, and the failure callback sets them back to none.
 */
package com.zennotec.basic.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.forward.http.asynchttp.AsyncHttpHelper;
import com.library.android.widget.forward.http.asynchttp.AsyncHttpResponseJsonHandler;
import com.loopj.android.http.RequestParams;
import com.zennotec.application.YhyApplication;
import com.zennotec.basic.Constants;
import com.zennotec.basic.log.LogUtils;

import org.androidannotations.annotations.EService;
import org.apache.http.Header;

/**
 * Started service that requests an OAuth token for the state in YhyApplication.authorizationState.
 * It reports every outcome by broadcasting "com.zennotec.authorization" with className and
 * nextStep.
 */
@EService
public class AuthorizationService extends Service {
    public static final String TAG = AuthorizationService.class.getSimpleName();
    private boolean isRuning = false;
    private boolean isLogin = false;
    /**
     * Caller's tag from the start intent; every broadcast this service sends carries it back as
     * the className extra.
     */
    private String className = null;
    /**
     * Sent back as the nextStep extra in every broadcast; set to empty when reading the extra
     * throws, and cleared by stopMine.
     */
    private String nextStep = "";
    /**
     * user and pwd are filled only when isLogin is set and are read only by the password grant in
     * oAuth.
     */
    private String user = "";
    private String pwd = "";
    /**
     * Authorization state written to YhyApplication when the token request succeeds; -1 before a
     * grant is chosen and after stopMine.
     */
    private int currentAuthorizationType = -1;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound: returning null refuses binding.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        className = intent.getStringExtra("className");
        // Only one token request runs at a time; isRuning is cleared only by stopMine.
        // Not sticky: after the process is killed the callers are gone, and a restart would bring
        // a null intent.
        if(isRuning){
            return START_NOT_STICKY;
        }
        //保存扩展位
        isRuning = true;
        try{
           nextStep = intent.getStringExtra("nextStep");
        }catch (Exception e){
            nextStep = "";
            LogUtils.getInstance().recordErr(e);
        }
        // Defaults to false, so a start without the extra never sends the password grant.
        isLogin = intent.getBooleanExtra("isLogin", false);
        if (isLogin) {
            user = intent.getStringExtra("user");
            pwd = intent.getStringExtra("pwd");
        }
        // oAuth either posts the request, whose callbacks stop the service later, or stops it at
        // once when there is nothing to request.
        oAuth();
        return START_NOT_STICKY;
    }

    private void oAuth() {

        // Encoded below as Base64 after "Basic " to form the client authentication header of the
        // token request.
        String oAuth = "CLIENT_ID:CLIENT_SECRET";
        RequestParams params = new RequestParams();
        // Cleared only in the after state with no refresh token, the one branch that answers
        // without a network request.
        boolean isNext = true;
        // Worked cases: none gives client_credentials with scope_edge and, on success, state
        // before; before with isLogin gives the password grant with scope_core and state after;
        // before without login repeats client_credentials; after refreshes with the stored refresh
        // token and stays after.
        switch (YhyApplication.getSingleton().authorizationState) {
            case Constants.AUTHORIZATION_NONE:
                currentAuthorizationType = Constants.AUTHORIZATION_BEFORE;
                params.put("grant_type", "client_credentials");
                params.put("scope", "scope_edge");
                break;
            case Constants.AUTHORIZATION_BEFORE:
                if (isLogin) {
                    currentAuthorizationType = Constants.AUTHORIZATION_AFTER;
                    params.put("username", user);
                    params.put("password", pwd);
                    params.put("grant_type", "password");
                    params.put("scope", "scope_core");
                    params.put("type", "1");

                } else {
                    currentAuthorizationType = Constants.AUTHORIZATION_BEFORE;
                    params.put("grant_type", "client_credentials");
                    params.put("scope", "scope_edge");
                }
                break;
            case Constants.AUTHORIZATION_AFTER:
                // With no refresh token, the state falls back to none and the caller is told at
                // once with only className and nextStep, so the next run begins again from
                // client_credentials.
                if (TextUtils.isEmpty(YhyApplication.getSingleton().refresToken)) {
                    YhyApplication.getSingleton().authorizationState = Constants.AUTHORIZATION_NONE;
                    YhyApplication.getSingleton().refresToken = "";
                    isNext = false;
                    Intent intent = new Intent("com.zennotec.authorization");
                    intent.putExtra("className", className);
                    intent.putExtra("nextStep", nextStep);
                    sendBroadcast(intent);

                } else {
                    currentAuthorizationType = Constants.AUTHORIZATION_AFTER;
                    params.put("grant_type", "refresh_token");
                    params.put("refresh_token", YhyApplication.getSingleton().refresToken);

                }
                break;
        }
        if (!isNext) {
            stopMine();

        } else {
            // Builds "Basic " followed by the Base64 of the client pair; NO_WRAP keeps the value
            // on one line, since a header value must not contain a line break.
            StringBuffer authStringBuffer = new StringBuffer();
            authStringBuffer.append("Basic");
            authStringBuffer.append(" ");
            authStringBuffer.append(Base64.encodeToString(
                    oAuth.getBytes(), Base64.NO_WRAP));

            // Set before the post so that this token request carries the client authentication.
            AsyncHttpHelper.addHeader(
                    "Authorization",
                    authStringBuffer.toString());
            // Each callback reads className, nextStep, isLogin and currentAuthorizationType from
            // the fields while the request is in flight; isRuning keeps a second start from
            // calling oAuth again until stopMine runs.
            AsyncHttpHelper.post("/auth/oauth/token",
                    params, new AsyncHttpResponseJsonHandler() {

                        @Override
                        public void onFinish() {
                            // 停止自己
                            stopMine();
                            super.onFinish();
                        }

                        @Override
                        public void onAsyncSuccess(int statusCode,
                                                   Header[] headers, JSONObject responseJson) {
                            Intent intent = new Intent("com.zennotec.authorization");
                            intent.putExtra("nextStep", nextStep);
                            intent.putExtra("className", className);
                            // A success with no JSON body still tells the caller but leaves the
                            // token, refresh token and state unchanged.
                            if (responseJson == null) {
                                sendBroadcast(intent);

                            } else {
                                // Both keys are needed to build the header, e.g. token_type
                                // "bearer" and access_token "abc" give "bearer abc"; the bare
                                // access token is also handed to the helper.
                                if (responseJson
                                        .containsKey("token_type")
                                        && responseJson.containsKey("access_token")) {
                                    StringBuffer authStringBuffer = new StringBuffer();
                                    authStringBuffer.append(responseJson
                                            .getString("token_type"));
                                    authStringBuffer.append(" ");
                                    authStringBuffer
                                            .append(responseJson
                                                    .getString("access_token"));
                                    AsyncHttpHelper.addHeader(
                                            "Authorization",
                                            authStringBuffer.toString());
                                    AsyncHttpHelper.setAuthorization(responseJson
                                            .getString("access_token"));
                                }
                                // A missing refresh_token keeps the previous one, so the stored
                                // token stays available for the next refresh grant.
                                if (responseJson
                                        .containsKey("refresh_token")) {
                                    YhyApplication.getSingleton().refresToken = responseJson
                                            .getString("refresh_token");
                                }
                                // The state advances whenever the body parsed as JSON, even if it
                                // lacked the token keys.
                                YhyApplication.getSingleton().authorizationState = currentAuthorizationType;
                                sendBroadcast(intent);
                            }
                        }

                        @Override
                        public void onAsyncFailure(int statusCode,
                                                   Header[] headers, JSONObject responseJson,
                                                   Throwable throwable) {
                            Intent intent = new Intent("com.zennotec.authorization");
                            intent.putExtra("className", className);
                            // The server message is forwarded as msg only for a login attempt;
                            // other failures send no msg extra.
                            if (isLogin && responseJson != null
                                    && responseJson.containsKey("message")) {
                                intent.putExtra(
                                        "msg",
                                        responseJson.getString("message"));
                            }
                            // Any failure drops back to none and clears the refresh token, so the
                            // next run starts over with client_credentials.
                            YhyApplication.getSingleton().authorizationState = Constants.AUTHORIZATION_NONE;
                            YhyApplication.getSingleton().refresToken = "";
                            intent.putExtra("nextStep", nextStep);
                            sendBroadcast(intent);
                        }
                    });
        }
    }

    private void stopMine() {
        // Resets the per-request fields before stopSelf; isRuning false lets the next
        // onStartCommand call oAuth again.
        currentAuthorizationType = -1;
        isRuning = false;
        nextStep = "";
        stopSelf();
    }

}
