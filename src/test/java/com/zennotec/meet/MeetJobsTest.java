/*
 * Robolectric tests of the hearing list and of joining a hearing against a running server. They
 * cover the order and display of the plaintiff's three hearings, pull-to-refresh, logout ending
 * the token server-side, joining on Wi-Fi or mobile data, the connection progress animation, and
 * recovery from an unknown token. Tests reach each screen through MeetScreens helpers, which open
 * every following activity by hand from the Intent the previous one started. Where the court side
 * matters, a JudgeConsole collects the messages the app sends, and assertions read the latest
 * message of each type.
 */
package com.zennotec.meet;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.forward.http.asynchttp.AsyncHttpHelper;
import com.zennotec.application.YhyApplication;
import com.zennotec.basic.service.AuthorizationService_;
import com.zennotec.conference.activity.Conference_;
import com.zennotec.conference.activity.ConnectStateActivity_;
import com.zennotec.conference.activity.WifiRemind_;
import com.zennotec.conference.fragment.VideoFragment;
import com.zennotec.home.activity.HomeActivity_;
import com.zennotec.meet.activity.MeetActivity_;
import com.zennotec.meet.view.MeetsItemView;
import com.zennotec.testing.JudgeConsole;
import com.zennotec.yhy.bf.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of the hearing list and of joining a hearing. */
public class MeetJobsTest extends MeetScreens {

    @Test
    public void listShowsHearingsSortedAndPullDownReloads() {
        MeetActivity_ meet = openList();
        List<MeetsItemView> rows = rows(meet);
        // server order is 2, 1, 3; MeetSort puts the higher status first
        assertEquals("（2026）辽0102民初0903号", text(rows.get(ROW_CLOSED), R.id.name));
        MeetsItemView inProgress = rows.get(ROW_IN_PROGRESS);
        assertEquals("（2026）辽0102民初1001号", text(inProgress, R.id.name));
        assertEquals("张明诉李华民间借贷纠纷", text(inProgress, R.id.content));
        // The in-progress hearing is dated today, so the expected date is formatted from the
        // current clock in the pattern the row shows.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(inProgress, R.id.ymd));
        assertEquals("00:30-23:30", text(inProgress, R.id.hms));
        assertEquals("审判长：赵正", text(inProgress, R.id.judge));
        assertEquals(app.getString(R.string.hava_in_hand), text(inProgress, R.id.conferenceState));
        assertEquals(app.getString(R.string.finished), text(rows.get(ROW_CLOSED), R.id.conferenceState));
        assertEquals(app.getString(R.string.begin), text(rows.get(ROW_NOT_BEGUN), R.id.conferenceState));
        // A closed hearing's join area must not respond to taps, while in-progress and not-begun
        // ones must.
        assertFalse(rows.get(ROW_CLOSED).findViewById(R.id.itemInterConference).isClickable());
        assertTrue(inProgress.findViewById(R.id.itemInterConference).isClickable());
        assertTrue(rows.get(ROW_NOT_BEGUN).findViewById(R.id.itemInterConference).isClickable());

        // pull the list down past the threshold and let go: the header shows the refresh until the list is back
        ListView list = meet.findViewById(R.id.meetList);
        // Adapter position 0 is the list header, whose first child holds the refresh text; it is
        // kept so the test can watch that text change.
        TextView header = (TextView) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
        // All three events share one timestamp, and the 400-pixel drag from y 0 must count as past
        // the pull threshold, which the refreshing text checked right after the release confirms.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
        assertTrue(header.getText().toString().startsWith("正在刷新"));
        // The refresh ends when the header returns to its pull-down text and the reloaded list
        // again has three rows.
        waitFor("list reloaded", () -> header.getText().toString().startsWith("下拉刷新") && rows(meet).size() == 3);
    }

    @Test
    public void logoutEndsTheSessionOnTheServer() throws Exception {
        MeetActivity_ meet = openList();
        // The token is read before logout so the server can be asked about it afterwards; 200
        // shows it is valid now.
        String token = AsyncHttpHelper.getToken();
        assertEquals(200, serverTimeCode(token));
        YhyApplication.authorizationState = 1; // as after an earlier token recovery
        // Logout must reset authorizationState to 0, clear zjhm and return to the home screen, and
        // the later 401 shows the server no longer accepts the token.
        meet.findViewById(R.id.logout).performClick();
        waitFor("back to login", meet::isFinishing);
        assertEquals(HomeActivity_.class.getName(), nextStarted(meet).getComponent().getClassName());
        assertNull(YhyApplication.getSingleton().zjhm);
        assertEquals(0, YhyApplication.authorizationState);
        assertEquals(401, serverTimeCode(token));
    }

    /** Body code of the server-time call made with this token. */
    private static int serverTimeCode(String token) throws Exception {
        // A bare connection that carries only this token, so the answer depends only on how the
        // server treats that token.
        HttpURLConnection c = (HttpURLConnection) new URL(AsyncHttpHelper.getAbsoluteUrl("/ots/api/v1/serverTime")).openConnection();
        c.setRequestProperty("Authorization", token);
        // With the \\A delimiter, next() returns the whole body in one piece; the result is the
        // code field of the JSON body, not the HTTP status.
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return JSONObject.parseObject(s.next()).getIntValue("code");
        }
    }

    @Test
    public void joiningOnWifiEntersTheCallAndTellsTheCourt() throws Exception {
        // The try-with-resources closes the console even when an assertion fails.
        try (JudgeConsole judge = new JudgeConsole(JUDGE_ACCOUNT)) {
            MeetActivity_ meet = openList();
            network(ConnectivityManager.TYPE_WIFI);
            // tapJoin stops at onResume without running the looper, so stepUntilStarted can run
            // tasks one at a time and catch the progress screen's Intent before later steps run.
            Conference_ conf = tapJoin(meet);
            assertEquals(HEARING_IN_PROGRESS, conf.getIntent().getStringExtra("trialId"));
            assertEquals("P210100000101", conf.getIntent().getStringExtra("participantId"));
            Intent wait = stepUntilStarted(conf, ConnectStateActivity_.class);
            // The mobile-data test expects this same state value once its warning is ignored.
            assertEquals(16385, wait.getIntExtra("state", -1));
            ConnectStateActivity_ progress = openProgress(wait);
            waitFor("call connected", progress::isFinishing);
            // The result is handed back by hand because the two activities were built separately
            // and nothing delivers it between them.
            shadowOf(conf).receiveResult(wait, shadowOf(progress).getResultCode(), null);

            // Once the result is back, the video fragment must fill the content frame, be visible,
            // and the singleton must mark the app as in a conference.
            assertTrue(conf.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof VideoFragment);
            assertFalse(conf.getSupportFragmentManager().findFragmentById(R.id.content_frame).isHidden());
            assertTrue(YhyApplication.getSingleton().isInConference);
            // The three messages can arrive at different times and in any order, so the wait
            // checks all three together.
            waitFor("court told", () -> judge.lastOfType("ENTER_RESERVE") != null
                    && judge.lastOfType("NETWORK_INFO") != null && judge.lastOfType("FACE_VERIFICATION") != null);
            // reserveId carries the hearing id; in both the network and face messages, mark
            // carries the plaintiff's id number.
            assertEquals(HEARING_IN_PROGRESS, judge.lastOfType("ENTER_RESERVE").getJSONObject("data").getString("reserveId"));
            assertEquals(PLAINTIFF_ID, judge.lastOfType("NETWORK_INFO").getJSONObject("data").getString("mark"));
            assertEquals(PLAINTIFF_ID, judge.lastOfType("FACE_VERIFICATION").getJSONObject("data").getString("mark"));
        }
    }

    @Test
    public void progressScreenAnimatesUntilConnectedThenReturns4101() {
        MeetActivity_ meet = openList();
        network(ConnectivityManager.TYPE_WIFI);
        ActivityController<ConnectStateActivity_> screen = joinToProgress(meet);
        ConnectStateActivity_ progress = screen.get();
        assertEquals(app.getString(R.string.joining_meet), text(progress.getWindow().getDecorView(), R.id.net_state));
        LinearLayout dots = progress.findViewById(R.id.pic_lay);
        // runFor moves looper time; two readings 100 ms apart must differ, showing the lit dot
        // moves.
        runFor(100);
        int first = litDot(dots);
        runFor(100);
        assertEquals(5, dots.getChildCount());
        assertTrue(first >= 0);
        assertNotEquals(first, litDot(dots));
        // another window over the screen and back: still one step a tick
        int lit = litDot(dots);
        screen.pause().resume();
        runFor(100);
        // Example: if dot 2 was lit, dot 3 must be lit after one tick; if dot 4 was lit, the
        // expected value is -1 (no dot lit), not index 0.
        assertEquals(lit == 4 ? -1 : lit + 1, litDot(dots));
        waitFor("connected", progress::isFinishing);
        // The hearing screen receives this same result code in the join helpers.
        assertEquals(4101, shadowOf(progress).getResultCode());
    }

    /**
     * Finds the lit dot by the resource its drawable was created from, or returns -1 when no dot
     * shows white_point2.
     */
    private static int litDot(LinearLayout dots) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.mipmap.white_point2) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void mobileDataWarnsFirstAndIgnoringItConnects() {
        MeetActivity_ meet = openList();
        network(ConnectivityManager.TYPE_MOBILE);
        Conference_ conf = tapJoin(meet);
        // On mobile data the hearing screen starts the Wi-Fi reminder, not the progress screen.
        Intent remind = stepUntilStarted(conf, WifiRemind_.class);
        WifiRemind_ wifi = Robolectric.buildActivity(WifiRemind_.class, remind).setup().get();
        // While the reminder is open, the hearing screen must not start anything else.
        assertNull(shadowOf(conf).peekNextStartedActivity());
        wifi.findViewById(R.id.ignore_step).performClick();
        assertTrue(wifi.isFinishing());
        // The ignore result, passed back by hand, lets the join go on to the progress screen with
        // the same state value as on Wi-Fi.
        shadowOf(conf).receiveResult(remind, shadowOf(wifi).getResultCode(), null);
        assertEquals(16385, stepUntilStarted(conf, ConnectStateActivity_.class).getIntExtra("state", -1));
    }

    @Test
    public void leavingAfterConfirmHangsUpAndCloses() {
        Conference_ conf = joinOnWifi(openList());
        // Back opens a confirm dialog instead of leaving; only its sure button hangs up.
        conf.onBackPressed();
        assertTrue(conf.alertDialog.isShowing());
        assertEquals(app.getString(R.string.exit_meet_content), text(conf.alertDialog.getWindow().getDecorView(), R.id.content));
        conf.alertDialog.findViewById(R.id.sure).performClick();
        waitFor("hearing screen closes", conf::isFinishing);
        assertFalse(YhyApplication.getSingleton().isInConference);
        // Leaving closes the hearing screen without starting another one; network loss in a call
        // returns to login instead.
        assertNull(shadowOf(conf).peekNextStartedActivity());
    }

    @Test
    public void unknownTokenIsReplacedByAClientTokenAndTheListLoads() {
        YhyApplication.authorizationState = 0; // a new process
        HomeActivity_ home = login();
        // Overwriting the header after login makes the list's first request carry a token the
        // server does not know.
        AsyncHttpHelper.addHeader("Authorization", "bogus");
        home.certifySuccess();
        MeetActivity_ meet = Robolectric.buildActivity(MeetActivity_.class, nextStarted(home)).setup().get();
        // Instead of showing rows, the list starts AuthorizationService_ and names itself in the
        // className extra.
        waitFor("authorisation asked for", () -> shadowOf(app).peekNextStartedService() != null);
        Intent auth = shadowOf(app).getNextStartedService();
        assertEquals(AuthorizationService_.class.getName(), auth.getComponent().getClassName());
        assertEquals("MeetActivity", auth.getStringExtra("className"));
        assertEquals(0, rows(meet).size());
        // The service is created and given one start command by hand; the list then reloads with
        // the new token and authorizationState becomes 1.
        Robolectric.buildService(AuthorizationService_.class, auth).create().startCommand(0, 1);
        waitFor("list after new token", () -> rows(meet).size() == 3);
        assertEquals(1, YhyApplication.authorizationState);
    }
}
