/*
 * Turns the video SDK's connect callbacks into messages for the Handler given at construction, so
 * the outcome is handled on that handler's thread. A failure sends CONNECT_SERVICE_FAIL with the
 * error code in arg1, and a success sends CONNECT_SERVICE_SUCCESS with no payload.
 */
package com.zennotec.conference.listener;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ainemo.sdk.otf.ConnectNemoCallback;
import com.ainemo.sdk.otf.LoginResponseData;
import com.zennotec.basic.Constants;

public class XyConnectService implements ConnectNemoCallback {
    private Context mC;
    private Handler mHandler;

    public XyConnectService(Context c, Handler handler){
        mC=c;
        mHandler=handler;
    }

    @Override
    public void onFailed(int errorCode) {
        Message message = Message.obtain();
        message.what = Constants.CONNECT_SERVICE_FAIL;
        message.arg1 = errorCode;
        mHandler.sendMessage(message);
    }

    @Override
    public void onNetworkTopologyDetectionFinished(LoginResponseData loginResponseData) {

    }

    @Override
    public void onSuccess(LoginResponseData loginResponseData, boolean b) {
        // Message.obtain takes a pooled message, and neither the login data nor the flag is passed
        // on to the handler.
        Message message = Message.obtain();
        message.what = Constants.CONNECT_SERVICE_SUCCESS;
        mHandler.sendMessage(message);
    }

}
