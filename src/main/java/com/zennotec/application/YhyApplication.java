/*
 * Serves as the app's Application subclass: it keeps one process-wide instance plus mutable
 * session flags that other code reads and writes. onCreate stores the instance, so getSingleton
 * only works after the framework has created the application. initXY sets up the NemoSDK once, and
 * only in the main process. uncaughtException logs the error, hangs up any call in progress and
 * shuts the SDK down before passing the crash on.
 */
package com.zennotec.application;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.ainemo.sdk.otf.NemoSDK;
import com.ainemo.sdk.otf.Settings;
import com.library.android.widget.basic.applicattion.WidgetApplication;
import com.zennotec.android.upgrade.app.UpgradeApplicationInterface;
import com.zennotec.basic.Constants;
import com.zennotec.basic.Utils;
import com.zennotec.basic.log.LogUtils;
import com.zennotec.meet.model.Participant;

import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.EApplication;

/**
 * 云庭审全局唯一实例
 */


@EApplication
public class YhyApplication extends WidgetApplication {
    /**
     * Static, so it is shared across the process and is independent of which instance is current;
     * it starts at AUTHORIZATION_NONE.
     */
    public static int authorizationState = Constants.AUTHORIZATION_NONE;
    public static String refresToken = "";
    private static YhyApplication application;
    /**
     * volatile, so a value written on one thread is seen by readers on other threads without extra
     * locking.
     */
    public volatile String zjhm = null;//证件号码
    public Participant participant = null;//当前组件使用的参数信息
    public final String exid = "YOUR_XYLINK_EXT_ID";
    public boolean isCertify = false;
    public boolean isEnd = false;
    public boolean isCourtOpen = false;
    public boolean isStop = false;
    public boolean isInConference = false;//是否正在庭审中
    public boolean isXyInit = false;
    public boolean isFresh = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // getSingleton relies on this assignment, and any call to it before this point throws.
        application = this;
    }

    @Override
    public void init(UpgradeApplicationInterface upgradeApplicationInterface) {

    }

    @Override
    protected void initServerUrlFromAppPlatform() {

    }

    @Override
    public void trusteeship() {
    }

    /**
     * 初始化西言相关
     */
    public void initXY(String extId, String xyServer) {
        // After one completed call, later calls do nothing. An empty id or server returns before
        // isXyInit is set, so a later call with valid values can still initialise.
        if (isXyInit || TextUtils.isEmpty(extId) || TextUtils.isEmpty(xyServer)) {
            return;
        }
        Settings settings;
        // This is an exact string match: any other form of the address takes the else branch, and
        // Utils.getDomain then reduces it to a domain.
        if (xyServer.equals("https://cloud.xylink.com")) {
            settings = new Settings(extId);
        } else {
            settings = new Settings(extId, Utils.getDomain(xyServer));
        }
        settings.setDefaultCameraId(1);
        // The loop finds this process's name by matching its pid in the running-process list. If
        // nothing matches, processName stays empty and the SDK init below is skipped.
        int pId = android.os.Process.myPid();
        String processName = "";
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService
                (Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> i = processes.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = i.next();
            if (info.pid == pId) {
                processName = info.processName;
                break;
            }
        }
        // The SDK is initialised only in the process whose name equals the package name, so
        // secondary processes of the app skip it.
        if (processName.equals(getPackageName())) {
            NemoSDK.getInstance().init(this, settings);
        }
        // This is set even when the process check skipped the SDK init, so that process never
        // retries.
        isXyInit = true;
    }

    /**
     * 获取application对象
     *
     * @return
     */
    public static YhyApplication getSingleton() {
        if (application == null) {
            throw new RuntimeException("Please AndroidManifest. XML configuration CPCRepApplication");
        }
        return application;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        LogUtils.getInstance().handleException(throwable);
        // A call is hung up only while a conference is in progress, but the SDK is always shut
        // down before the default handler runs.
        if (isInConference) {
            NemoSDK.getInstance().hangup();
        }
        NemoSDK.getInstance().shutdown();
        super.uncaughtException(thread, throwable);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
