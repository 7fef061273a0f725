package com.zennotec.testing;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zennotec.application.YhyApplication;
import com.zennotec.basic.socekt.SocketIo;
import com.zennotec.conference.activity.ConnectStateActivity_;
import com.zennotec.conference.activity.Conference_;
import com.zennotec.home.activity.HomeActivity_;
import com.zennotec.yhy.bf.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import io.socket.client.Socket;

import static org.robolectric.Shadows.shadowOf;

/**
 * Tests inside a hearing: the app is logged in and joined the way MeetActivity.joinTheMeeting does it
 * (Conference_ with trialId, participantId, idCard), on Wi-Fi, up to the video page.
 */
public abstract class HearingPartyTest extends AppTest {

    /** Second hearing (T2101000002): appeal, not begun, record not published. */
    public static final String HEARING_APPEAL = "T2101000002";
    /** Participant ids in stubs/court-server/data.json. */
    public static final String PLAINTIFF_IN_PROGRESS = "P210100000101";
    public static final String DEFENDANT_IN_PROGRESS = "P210100000102";
    /** In the appeal the defendant of the first hearing is the appellant (side 2), the plaintiff the appellee (side 0). */
    public static final String APPELLANT_IN_APPEAL = "P210100000201";
    public static final String APPELLEE_IN_APPEAL = "P210100000202";
    public static final String DEFENDANT_PWD = "lh123456";

    /** Logs in, joins the hearing as the given participant and waits for the video page. */
    protected Conference_ joinHearing(final String id, String pwd, String reserveId, String participantId) {
        network(ConnectivityManager.TYPE_WIFI);
        HomeActivity_ home = startApp();
        typeLogin(home, id, pwd);
        waitFor("logged in", () -> id.equals(YhyApplication.getSingleton().zjhm));
        waitFor("socket connected", HearingPartyTest::socketConnected);

        Intent join = new Intent(app, Conference_.class);
        join.putExtra("trialId", reserveId);
        join.putExtra("participantId", participantId);
        join.putExtra("idCard", id);
        final Conference_ conference = Robolectric.buildActivity(Conference_.class, join).setup().get();
        Intent waiting = started(conference, ConnectStateActivity_.class);
        ActivityController<ConnectStateActivity_> wait = Robolectric.buildActivity(ConnectStateActivity_.class,
                waiting).setup();
        waitFor("call connected", () -> wait.get().isFinishing());
        int result = shadowOf(wait.get()).getResultCode();
        wait.pause().stop().destroy();
        shadowOf(conference).receiveResult(waiting, result, null);
        waitFor("video page", () -> YhyApplication.getSingleton().isInConference
                && shown(conference.findViewById(R.id.remoteVideoView)));
        return conference;
    }

    /** Waits until the activity starts the screen and returns the intent it used (other starts are skipped). */
    protected static Intent started(Activity activity, Class<? extends Activity> screen) {
        final Intent[] started = new Intent[1];
        waitFor(screen.getSimpleName() + " started", () -> {
            Intent next = nextStarted(activity);
            if (next != null && next.getComponent() != null
                    && screen.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    private static boolean socketConnected() throws Exception {
        Field f = SocketIo.class.getDeclaredField("mSocket");
        f.setAccessible(true);
        Socket socket = (Socket) f.get(null);
        return socket != null && socket.connected();
    }
}
