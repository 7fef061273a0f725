/*
 * Holds device and app identity values captured once after injection and then only served through
 * getters. afterInject reads the ANDROID_ID and Build.MODEL from the platform and the package name
 * and version from WidgetPackageUtils, using the application singleton as context. Until
 * afterInject runs, every getter returns null; with singleton scope, all readers share the first
 * capture.
 */
package com.zennotec.basic.voice;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.library.android.widget.utils.WidgetPackageUtils;
import com.zennotec.application.YhyApplication;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;

/**
 * 语音识别客户端身份：每帧语音消息中的 author，以及授权检查、激活请求的请求体
 */
@EBean(scope = EBean.Scope.Singleton)
public class VoiceAiModel {

    private String deviceId;// 设备ID（ANDROID_ID）
    private String deviceModel;// 设备型号
    private String appPackage;// 应用包名
    private String appVersion;// 应用版本

    public VoiceAiModel() {
    }

    @AfterInject
    void afterInject() {
        Context context = YhyApplication.getSingleton();
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceModel = Build.MODEL;
        appPackage = WidgetPackageUtils.getPackageName();
        appVersion = WidgetPackageUtils.getVersionName();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public String getAppVersion() {
        return appVersion;
    }
}
