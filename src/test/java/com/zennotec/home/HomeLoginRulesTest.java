/*
 * Robolectric tests of the start and login screens' refusal paths: a denied storage permission,
 * empty fields, no network, a wrong password, a login answer that arrives after the screen is
 * destroyed, and two back presses more than a second apart. Each test drives HomeActivity_ through
 * AppTest helpers and checks toasts, views and the singleton's zjhm and isXyInit fields. Those
 * fields stay unset whenever a login must not happen. The settle helper gives any request that
 * went out anyway time to answer before the final checks.
 */
package com.zennotec.home;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.zennotec.application.YhyApplication;
import com.zennotec.home.activity.HomeActivity_;
import com.zennotec.testing.AppTest;
import com.zennotec.yhy.bf.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules and error paths of the start and login screens (storage permission, refusal, checks). */
public class HomeLoginRulesTest extends AppTest {

    @Test
    public void storageDeniedStopsStartAndLoginUntilGranted() {
        // Denying before the activity is built makes its setup ask for the permission, and the
        // shadow records that request.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        // The same code is fed back below, so the result reads as the answer to this request.
        assertEquals(8194, shadowOf(home).getLastRequestedPermission().requestCode);
        home.onRequestPermissionsResult(8194, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.sd_right_lose), latestToast());
        // no configuration, so the login is refused without a request
        typeLogin(home, PLAINTIFF_ID, PLAINTIFF_PWD);
        assertEquals(app.getString(R.string.get_configurationJson_err), latestToast());
        // Waits about a second in case a request went out anyway; zjhm and isXyInit staying unset
        // shows that none did.
        settle();
        assertNull(YhyApplication.getSingleton().zjhm);
        assertFalse(YhyApplication.getSingleton().isXyInit);
        // The app-level grant comes first, then the granted result, so the activity can load the
        // configuration it skipped; waitFor polls until isXyInit turns true.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        home.onRequestPermissionsResult(8194, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor("configuration after the grant", () -> YhyApplication.getSingleton().isXyInit);
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        HomeActivity_ home = startApp();
        typeLogin(home, PLAINTIFF_ID, "wrong-password");
        // The toast text comes from the server's answer, so the test waits for it instead of
        // comparing against a string resource.
        waitFor("server answer", () -> "证件号码或密码错误".equals(latestToast()));
        // After the failure the button must accept a retry, and the identity-confirmation view
        // must not exist.
        assertTrue(home.findViewById(R.id.loginBtn).isClickable());
        assertNull(home.findViewById(R.id.beginIdentitySure));
        assertNull(YhyApplication.getSingleton().zjhm);
    }

    @Test
    public void emptyFieldsAndNoNetworkStopBeforeRequest() {
        HomeActivity_ home = startApp();
        // each case would log in (or get the server's refusal) if a request went out
        typeLogin(home, "", PLAINTIFF_PWD);
        assertEquals(app.getString(R.string.id_connot_null), latestToast());
        typeLogin(home, PLAINTIFF_ID, "");
        assertEquals(app.getString(R.string.pwd_connot_null), latestToast());
        // Following the helper's convention, -1 means no network; the credentials are valid, so
        // only the network check can stop this login.
        network(-1);
        typeLogin(home, PLAINTIFF_ID, PLAINTIFF_PWD);
        assertEquals(app.getString(R.string.connect_net), latestToast());
        settle();
        // After a second of settling the network toast is still the latest, so no server answer
        // replaced it.
        assertEquals(app.getString(R.string.connect_net), latestToast());
        assertNull(YhyApplication.getSingleton().zjhm);
        assertNull(home.findViewById(R.id.beginIdentitySure));
    }

    @Test
    public void loginAnswerAfterPageIsGoneIsDropped() {
        // The controller is kept so the screen can be torn down while its login request is still
        // in flight.
        ActivityController<HomeActivity_> start = Robolectric.buildActivity(HomeActivity_.class).setup();
        waitFor("configuration", () -> YhyApplication.getSingleton().isXyInit);
        typeLogin(start.get(), PLAINTIFF_ID, PLAINTIFF_PWD);
        // Destroying right after typing makes the answer arrive after the views are gone; the test
        // passes only if that late answer leaves zjhm null without failing the run.
        start.pause().stop().destroy();
        settle(); // the answer reaches the login page's handler after its views are gone
        assertNull(YhyApplication.getSingleton().zjhm);
    }

    @Test
    public void backsMoreThanOneSecondApartDoNotQuit() throws Exception {
        HomeActivity_ home = startApp();
        home.onBackPressed();
        Thread.sleep(1100); // the app measures with System.currentTimeMillis, real time here
        home.onBackPressed();
        // The second press counts as a new first press: it shows the exit warning again and
        // neither kills the process nor finishes the activity.
        assertEquals(app.getString(R.string.click_back_exit_application), latestToast());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(home.isFinishing());
    }

    /** Gives a request that should not have gone out a second of real time to come back. */
    private static void settle() {
        // Twenty rounds of 20 ms on the looper clock plus 50 ms of real sleep, so scheduled tasks
        // advance 400 ms while background threads get about one second of wall time to post
        // answers.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure, so a cut-short wait cannot pass silently.
                throw new AssertionError(e);
            }
        }
    }
}
