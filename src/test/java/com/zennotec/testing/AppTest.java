package com.zennotec.testing;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ainemo.sdk.otf.NemoSDK;
import com.library.android.widget.basic.activity.BasicActivityStackManager;
import com.zennotec.application.YhyApplication;
import com.zennotec.basic.socekt.SocketIo;
import com.zennotec.basic.socekt.SocketIo_;
import com.zennotec.home.activity.HomeActivity_;
import com.zennotec.testing.host.CourtHost;
import com.zennotec.yhy.bf.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the app runs under Robolectric as its manifest starts it, against the court server
 * replacement on this machine (the addresses in assets/config.properties).
 */
@RunWith(AppRunner.class)
public abstract class AppTest {

    /** Accounts in stubs/court-server/data.json. */
    public static final String PLAINTIFF_ID = "210102199003150011";
    public static final String PLAINTIFF_PWD = "zm123456";
    public static final String DEFENDANT_ID = "210103198507220046";
    public static final String JUDGE_ACCOUNT = "judge-2101-01";
    /** Hearing in progress (status 2), first instance. */
    public static final String HEARING_IN_PROGRESS = "T2101000001";

    protected Application app;

    @Before
    public void startHost() {
        dropLeftovers();
        CourtHost.server();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void closeScreens() {
        BasicActivityStackManager.clear();
        dropLeftovers();
    }

    /** The singletons' socket, pending socket messages and the SDK stand-in's call and listener outlive a test. */
    private static void dropLeftovers() {
        SocketIo socket = SocketIo_.getInstance_(RuntimeEnvironment.getApplication());
        socket.disConnect();
        socket.socketMessageList.clear();
        NemoSDK.getInstance().setNemoSDKListener(null);
        NemoSDK.getInstance().logout();
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 20 s of real time. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (Exception e) {
                throw new AssertionError(what, e);
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for: " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper run for the given time of its clock. */
    public static void runFor(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the launcher activity and waits until the version check and the configuration have run. */
    protected HomeActivity_ startApp() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        launch.setClass(app, HomeActivity_.class);
        ActivityController<HomeActivity_> controller = Robolectric.buildActivity(HomeActivity_.class, launch).setup();
        final HomeActivity_ home = controller.get();
        waitFor("configuration and video SDK start", () -> YhyApplication.getSingleton().isXyInit);
        return home;
    }

    /** Types the ID number and password on the login page and taps the login button. */
    protected static void typeLogin(Activity home, String id, String pwd) {
        ((EditText) home.findViewById(R.id.idCard)).setText(id);
        ((EditText) home.findViewById(R.id.pwdEt)).setText(pwd);
        home.findViewById(R.id.loginBtn).performClick();
    }

    /** Text of the newest toast, or null. */
    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Next activity that the given one started, or null. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Switches the device's active network to the given ConnectivityManager type, or to none for -1. */
    protected void network(int type) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    protected static boolean shown(View v) {
        return v != null && v.getVisibility() == View.VISIBLE;
    }
}
