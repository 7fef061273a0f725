/*
 * Checks the plaintiff's hearing screen against a judge console on the socket, using the join,
 * console and received() helpers of PlaintiffInCourtTest. Each test drives the app by sending
 * console messages, starting the authorization service or calling the socket singleton directly.
 * It then polls with waitFor until a toast, a finishing activity or a message at the console shows
 * the outcome. One test installs a NemoSDK shadow with fixed call statistics to check how the
 * network report is built from them.
 */
package com.zennotec.conference;

import android.content.Intent;

import com.ainemo.module.call.data.NewStatisticsInfo;
import com.ainemo.sdk.otf.NemoSDK;
import com.alibaba.fastjson.JSONObject;
import com.zennotec.android.upgrade.zennotec.ZennotecPropertiesUtils;
import com.zennotec.application.YhyApplication;
import com.zennotec.basic.service.AuthorizationService_;
import com.zennotec.basic.socekt.SocketIo;
import com.zennotec.basic.socekt.SocketIo_;
import com.zennotec.conference.activity.Conference_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rules and error paths the hearing screen rests on: whose messages count, the network figures, token loss, the send queue. */
public class HearingRulesTest extends PlaintiffInCourtTest {

    /** The video SDK's call statistics as a call with one incoming and two outgoing video streams reports them. */
    @Implements(value = NemoSDK.class, isInAndroidSdk = false)
    public static class CallStatistics {
        @Implementation
        public NewStatisticsInfo getStatisticsInfo() {
            NewStatisticsInfo info = new NewStatisticsInfo();
            info.networkInfo.put("rtt", "12.7");
            info.people.put("videoRxInfo", Collections.singletonList(Collections.<String, Object>singletonMap("actBw", 100)));
            info.people.put("videoTxInfo", Arrays.asList(Collections.<String, Object>singletonMap("actBw", 30.5f),
                    Collections.<String, Object>singletonMap("actBw", 12)));
            return info;
        }
    }

    @Test
    public void controlMessagesForSomeoneElseAreIgnored() {
        joinAsPlaintiff();
        // This MUTE is addressed to the plaintiff's account but marked for the defendant, so it
        // must not touch the plaintiff's mic.
        judge.send("MUTE", mark(DEFENDANT_ID), PLAINTIFF_ID);
        // This one has the right mark, but its reserveId names the appeal hearing, not the hearing
        // the plaintiff is in.
        JSONObject otherHearing = mark(PLAINTIFF_ID);
        otherHearing.put("reserveId", HEARING_APPEAL);
        judge.send("MUTE", otherHearing, PLAINTIFF_ID);
        // START is sent last, and the test waits for its toast before checking that neither
        // earlier message muted the mic or showed the mute toast.
        judge.send("START", null, PLAINTIFF_ID);
        waitFor("court opened", () -> "庭审开始".equals(latestToast()));
        assertFalse(NemoSDK.getInstance().isMicMuted());
        assertFalse(ShadowToast.showedToast("您已被静音"));
    }

    @Test
    @Config(shadows = CallStatistics.class)
    public void networkReportAddsUpTheStreamsOfEachDirection() {
        joinAsPlaintiff();
        // The test sends nothing to trigger the report; it only waits for the first NETWORK_INFO
        // to reach the console.
        waitFor("network reported", () -> !received("NETWORK_INFO").isEmpty());
        JSONObject info = received("NETWORK_INFO").get(0).getJSONObject("networkInfo");
        // The sent streams sum to 30.5 + 12 = 42.5, which reads back as the int 42, and the rtt
        // string 12.7 reads back as 12.
        assertEquals(100, info.getIntValue("rxActBw"));
        assertEquals(42, info.getIntValue("txActBw"));
        assertEquals(12, info.getIntValue("rtt"));
    }

    @Test
    public void tokenLostWhileSigningHangsUp() {
        Conference_ conference = joinAsPlaintiff();
        // the user token ran out and there is no refresh token: the service reports state 0 to the signing page
        YhyApplication.authorizationState = 2;
        YhyApplication.refresToken = "";
        // The extras name the signing page and the next API path, the way a signing request
        // reaches the service.
        Intent signing = new Intent().putExtra("className", "SignFragment").putExtra("nextStep", "/record/api/v1/signatures");
        // startCommand(0, 1) runs the service's command handling at once with flags 0 and start id
        // 1; the conference must then finish and the failure toast show.
        Robolectric.buildService(AuthorizationService_.class, signing).create().startCommand(0, 1);
        waitFor("hung up", conference::isFinishing);
        assertEquals("授权失败", latestToast());
    }

    /**
     * Builds a raw socket message from the plaintiff to the judge's account with empty data. Its
     * msgId equals its type, so received() counts a resent copy only once.
     */
    private static String message(String type) {
        JSONObject content = new JSONObject();
        content.put("type", type);
        content.put("data", new JSONObject());
        JSONObject message = new JSONObject();
        message.put("content", content);
        message.put("fromAccount", PLAINTIFF_ID);
        message.put("msgId", type);
        message.put("toAccounts", Collections.singletonList(JUDGE_ACCOUNT));
        return message.toJSONString();
    }

    @Test
    public void disconnectStopsThePendingSendAndReconnectingResumesIt() throws Exception {
        // The app's socket singleton is driven directly here rather than through the screens.
        SocketIo socket = SocketIo_.getInstance_(app);
        typeLogin(startApp(), PLAINTIFF_ID, PLAINTIFF_PWD);
        waitFor("logged in", () -> PLAINTIFF_ID.equals(YhyApplication.getSingleton().zjhm));
        // The socket URL is built from the app properties with the idcard placeholder replaced by
        // the plaintiff's ID; it is used below to reconnect.
        String url = ZennotecPropertiesUtils.getProperty("app.android.socket").replace("idcard", PLAINTIFF_ID);
        socket.sendMsg(message("FIRST"));
        waitFor("first sent", () -> !received("FIRST").isEmpty());

        // a message queued, then the socket dropped as every start of the login page does: nothing goes out
        socket.sendMsg(message("SECOND"));
        socket.disConnect();
        // This is real time, not looper time, so the socket's own thread would have had the chance
        // to send if the disconnect had not stopped it.
        Thread.sleep(1500);
        assertTrue(received("SECOND").isEmpty());

        // logging in again connects and sends what was queued, and later messages follow
        socket.connectImmediately(url);
        waitFor("queued message sent after reconnecting", () -> !received("SECOND").isEmpty());
        socket.sendMsg(message("THIRD"));
        waitFor("later message sent", () -> !received("THIRD").isEmpty());
    }
}
