/*
 * Robolectric tests of the edge cases around the hearing list and joining a hearing. They cover
 * opening the list without a login, sort order and row rebinding, a forced re-login during the
 * mobile-data warning, offline taps, network loss while permissions are pending or during a call,
 * video service and call failures, aborting a join, and a hearing answer without the logged-in
 * participant. They share the MeetScreens helpers for logging in and stepping from screen to
 * screen. A JudgeConsole sends the court's messages, and the NemoSDK singleton is driven directly
 * to make the service login or the call fail.
 */
package com.zennotec.meet;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ainemo.sdk.otf.NemoSDK;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennotec.application.YhyApplication;
import com.zennotec.conference.activity.Conference_;
import com.zennotec.conference.activity.ConnectStateActivity_;
import com.zennotec.conference.activity.WifiRemind_;
import com.zennotec.home.activity.HomeActivity_;
import com.zennotec.meet.activity.MeetActivity_;
import com.zennotec.meet.model.MeetItem;
import com.zennotec.meet.model.MeetSort;
import com.zennotec.meet.view.MeetsItemView;
import com.zennotec.meet.view.MeetsItemView_;
import com.zennotec.testing.JudgeConsole;
import com.zennotec.yhy.bf.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules and error paths under the hearing list and joining a hearing. */
public class MeetRulesTest extends MeetScreens {

    @Test
    public void listWithoutLoginGoesBackToLogin() {
        // The list is built from a bare Intent with no login, so zjhm is unset; the list toasts,
        // starts the home screen and finishes.
        MeetActivity_ meet = Robolectric.buildActivity(MeetActivity_.class, new Intent(app, MeetActivity_.class)).setup().get();
        assertEquals(app.getString(R.string.zjhm_null), latestToast());
        assertEquals(HomeActivity_.class.getName(), nextStarted(meet).getComponent().getClassName());
        assertTrue(meet.isFinishing());
    }

    @Test
    public void pausedHearingSortsFirstAndCanBeJoined() {
        // Status 5 sorts ahead of status 2, and the two status-2 hearings go by ascending
        // startTime, so early (1000) comes before late (2000).
        List<MeetItem> meets = JSON.parseArray("[{reserveId:'late',status:2,startTime:2000,endTime:3000,participants:[]},"
                + "{reserveId:'paused',status:5,startTime:3000,endTime:4000,participants:[]},"
                + "{reserveId:'early',status:2,startTime:1000,endTime:3000,participants:[]}]", MeetItem.class);
        Collections.sort(meets, new MeetSort());
        assertEquals("paused early late", meets.get(0).getReserveId() + " " + meets.get(1).getReserveId() + " " + meets.get(2).getReserveId());
        MeetsItemView row = MeetsItemView_.build(app);
        // a reused row, last bound to a hearing with a judge
        row.bind(JSON.parseObject("{status:2,startTime:0,endTime:0,participants:[{titleGroup:1,title:'审判长',name:'赵正'}]}",
                MeetItem.class));
        // The paused hearing has no participants, so binding it must clear the judge text left by
        // the earlier binding, and the paused row stays joinable.
        row.bind(meets.get(0));
        assertEquals("", text(row, R.id.judge));
        assertEquals(app.getString(R.string.stop), text(row, R.id.conferenceState));
        assertTrue(row.findViewById(R.id.itemInterConference).isClickable());
    }

    @Test
    public void repeatedLoginWhileOnTheMobileDataWarningGoesBackToLogin() throws Exception {
        try (JudgeConsole judge = new JudgeConsole(JUDGE_ACCOUNT)) {
            MeetActivity_ meet = openList();
            network(ConnectivityManager.TYPE_MOBILE);
            Intent remind = stepUntilStarted(tapJoin(meet), WifiRemind_.class);
            final WifiRemind_ wifi = Robolectric.buildActivity(WifiRemind_.class, remind).setup().get();
            // The court side sends a repeated-login message for the plaintiff's id while the
            // reminder is on top; the reminder must then start the home screen with reLogin set.
            judge.send("ACCOUNT_REPEATED_LOGIN", new JSONObject(), PLAINTIFF_ID);
            waitFor("back to login", () -> shadowOf(wifi).peekNextStartedActivity() != null);
            Intent login = nextStarted(wifi);
            assertEquals(HomeActivity_.class.getName(), login.getComponent().getClassName());
            assertTrue(login.getBooleanExtra("reLogin", false));
        }
    }

    @Test
    public void tapWhileOfflineToastsAndALaterTapJoins() {
        MeetActivity_ meet = openList();
        network(-1);
        // The network check runs inside the tap, so the toast and the absence of a started screen
        // are checked without waiting.
        rows(meet).get(ROW_IN_PROGRESS).findViewById(R.id.itemInterConference).performClick();
        assertEquals(app.getString(R.string.connect_net), latestToast());
        assertNull(nextStarted(meet));
        network(ConnectivityManager.TYPE_WIFI);
        rows(meet).get(ROW_IN_PROGRESS).findViewById(R.id.itemInterConference).performClick();
        // Once Wi-Fi is back, the same tap starts the hearing screen.
        assertEquals(Conference_.class.getName(), nextStarted(meet).getComponent().getClassName());
    }

    @Test
    public void networkLossWhileTheListAsksForPermissionsKeepsItOpen() {
        HomeActivity_ home = login();
        home.certifySuccess();
        // With the camera denied, the list is left waiting on its permission request when the
        // network drops.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        MeetActivity_ meet = Robolectric.buildActivity(MeetActivity_.class, nextStarted(home)).setup().get();
        network(-1);
        // The connectivity broadcast is sent by hand and the looper is idled so receivers run
        // before the check; the list must stay open while its request is pending.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(meet.isFinishing());
    }

    @Test
    public void failedCallShowsCallError() {
        MeetActivity_ meet = openList();
        network(ConnectivityManager.TYPE_WIFI);
        Intent wait = stepUntilStarted(tapJoin(meet), ConnectStateActivity_.class);
        // the video service drops the login after it succeeded and before the call is dialled: the call fails
        new Handler(Looper.getMainLooper()).post(() -> NemoSDK.getInstance().logout());
        ConnectStateActivity_ progress = openProgress(wait);
        waitFor("call error shown", () -> app.getString(R.string.call_err).equals(text(progress.getWindow().getDecorView(), R.id.net_state)));
        // A failed call must leave the in-conference flag false.
        assertFalse(YhyApplication.getSingleton().isInConference);
    }

    @Test
    public void videoServiceLoginFailureShowsServiceError() {
        MeetActivity_ meet = openList();
        NemoSDK.getInstance().shutdown(); // the video SDK is not started
        network(ConnectivityManager.TYPE_WIFI);
        ActivityController<ConnectStateActivity_> screen = joinToProgress(meet);
        View page = screen.get().getWindow().getDecorView();
        waitFor("service error shown", () -> app.getString(R.string.connect_service_err).equals(text(page, R.id.net_state)));
        // back from another window: the error stays
        screen.pause().resume();
        runFor(200);
        assertEquals(app.getString(R.string.connect_service_err), text(page, R.id.net_state));
        // The error screen's dot row holds one child instead of the animation's five, and resuming
        // must not bring the dots back.
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.pic_lay)).getChildCount());
    }

    @Test
    public void abortingTheJoinStopsTheWaitingAnimation() {
        MeetActivity_ meet = openList();
        network(ConnectivityManager.TYPE_WIFI);
        ActivityController<ConnectStateActivity_> screen = joinToProgress(meet);
        runFor(200);
        // Back asks for confirmation, and confirming finishes the progress screen.
        screen.get().onBackPressed();
        screen.get().alertDialog.findViewById(R.id.sure).performClick();
        assertTrue(screen.get().isFinishing());
        ViewGroup dots = screen.get().findViewById(R.id.pic_lay);
        // After destruction the first dot is kept, and 300 ms of looper time later the same view
        // must still be in place, so no animation tick ran after the screen went away.
        screen.pause().stop().destroy();
        View dot = dots.getChildAt(0);
        runFor(300);
        assertSame(dot, dots.getChildAt(0));
    }

    /**
     * Opens the hearing screen straight from an Intent with the hearing, participant and id card
     * extras, skipping the list.
     */
    private Conference_ openHearingScreen() {
        Intent join = new Intent(app, Conference_.class).putExtra("trialId", HEARING_IN_PROGRESS)
                .putExtra("participantId", "P210100000101").putExtra("idCard", PLAINTIFF_ID);
        return Robolectric.buildActivity(Conference_.class, join).setup().get();
    }

    @Test
    public void enterWithoutTheOwnParticipantToastsAndCloses() {
        login();
        // the hearing's answer holds no participant with the logged-in number
        YhyApplication.getSingleton().zjhm = "210104199912310000";
        Conference_ conf = openHearingScreen();
        // The hearing screen closes itself and toasts the participant-init error.
        waitFor("hearing screen closes", conf::isFinishing);
        assertEquals(app.getString(R.string.par_init_err), latestToast());
    }

    @Test
    public void networkLossWhileTheCameraIsAskedForWaitsForTheAnswer() {
        // With the camera denied before building, the hearing screen is still waiting on its
        // permission request when the network drops.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Conference_ conf = openHearingScreen();
        network(-1);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runFor(100);
        // While that request is pending, network loss must not close the screen.
        assertFalse(conf.isFinishing());
        assertEquals(0x2000, shadowOf(conf).getLastRequestedPermission().requestCode);
    }

    @Test
    public void networkLossInTheCallAsksThenHangsUpToLogin() {
        Conference_ conf = joinOnWifi(openList());
        network(-1);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("network warning", () -> conf.alertDialog.isShowing());
        assertEquals(app.getString(R.string.net_disconnected_exit_meet), text(conf.alertDialog.getWindow().getDecorView(), R.id.content));
        // The warning cannot be cancelled, so the only way out is its sure button, which hangs up
        // and starts the home screen.
        assertFalse(shadowOf(conf.alertDialog).isCancelable());
        conf.alertDialog.findViewById(R.id.sure).performClick();
        waitFor("back to login", () -> shadowOf(conf).peekNextStartedActivity() != null);
        assertEquals(HomeActivity_.class.getName(), nextStarted(conf).getComponent().getClassName());
        assertFalse(YhyApplication.getSingleton().isInConference);
    }
}
