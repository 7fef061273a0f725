/*
 * Exercises the conference activity after the plaintiff has joined, through joinAsPlaintiff from
 * PlaintiffInCourtTest. Clicks on the control bar toggle the SDK's camera id, taps on the video
 * area hide and show the bar, and hanging up passes through a confirm dialog before the activity
 * finishes. Levels handed to the SDK listener are checked in the NETWORK_INFO messages that come
 * back through received, together with the FACE_VERIFICATION answer to the judge's request. The
 * last test binds the voice port itself, so any caption stream opened after an unmute would be
 * caught.
 */
package com.zennotec.conference;

import android.view.View;
import android.widget.TextView;

import com.ainemo.sdk.otf.NemoSDK;
import com.ainemo.sdk.otf.NemoSDKListener;
import com.alibaba.fastjson.JSONObject;
import com.zennotec.android.upgrade.zennotec.ZennotecPropertiesUtils;
import com.zennotec.application.YhyApplication;
import com.zennotec.basic.dialog.YhyConfirmDialog;
import com.zennotec.basic.socekt.SocketIo_;
import com.zennotec.conference.activity.Conference;
import com.zennotec.conference.activity.Conference_;
import com.zennotec.yhy.bf.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The video page once the call is connected: control bar, network reports, captions. */
public class VideoPageTest extends PlaintiffInCourtTest {

    /**
     * Collects networkInfo.level from every NETWORK_INFO message received so far, in arrival
     * order; duplicates are kept, so a caller can count how many times one level was reported.
     */
    private List<Integer> reportedLevels() {
        List<Integer> levels = new ArrayList<>();
        for (JSONObject data : received("NETWORK_INFO")) {
            levels.add(data.getJSONObject("networkInfo").getIntValue("level"));
        }
        return levels;
    }

    @Test
    public void controlBarSwitchesCameraShowsHidesAndLeaves() throws Exception {
        Conference_ conference = joinAsPlaintiff();
        View camera = conference.findViewById(R.id.switchCamera);
        View title = conference.findViewById(R.id.topLay);
        // Two clicks must give 0 and then 1, which shows that the button alternates cameras rather
        // than selecting the same one each time.
        camera.performClick();
        assertEquals(0, sdk("cameraId"));
        camera.performClick();
        assertEquals(1, sdk("cameraId"));

        View video = conference.findViewById(R.id.conferenceFatherView);
        // A tap on the video area hides the title strip too, and a second tap brings both back;
        // the 3100 ms run below counts from that second tap.
        video.performClick();
        assertFalse(shown(camera));
        assertFalse(shown(title));
        video.performClick();
        assertTrue(shown(camera));
        assertTrue(shown(title));
        runFor(3100);
        assertFalse("the bar hides itself after 3 s", shown(camera));

        // Leaving takes two steps: the sure button of the confirm dialog must be pressed before
        // the activity finishes.
        conference.findViewById(R.id.drop_call).performClick();
        YhyConfirmDialog confirm = (YhyConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要退出庭审吗？", ((TextView) confirm.findViewById(R.id.content)).getText().toString());
        confirm.findViewById(R.id.sure).performClick();
        waitFor("hung up and left", conference::isFinishing);
    }

    @Test
    public void networkQualityReachesTheJudge() throws Exception {
        joinAsPlaintiff();
        // Level 1 is expected right after joining, before the SDK reports any change.
        waitFor("level reported on connect", () -> reportedLevels().contains(1));
        ((NemoSDKListener) sdk("listener")).onNetworkIndicatorLevel(3);
        // The wait also requires SocketIo's socketMessageList to be empty, so the count of level-3
        // reports below starts from a settled state.
        waitFor("level change reported", () -> reportedLevels().contains(3)
                && SocketIo_.getInstance_(app).socketMessageList.isEmpty());
        // the confirmation reports the face check result as it is now
        YhyApplication.getSingleton().isCertify = true;
        // The judge's request must trigger both a FACE_VERIFICATION message and a second report of
        // the current level 3, which is why the frequency check expects 2.
        judge.send("JUDGE_CONFIRM_FACE_VERIFICATION", null, PLAINTIFF_ID);
        waitFor("face check and level reported again", () -> Collections.frequency(reportedLevels(), 3) == 2
                && received("FACE_VERIFICATION").stream().anyMatch(d -> d.getBooleanValue("result")));
        // The first FACE_VERIFICATION carries the hearing in progress as reserveId and the
        // plaintiff's ID as mark.
        JSONObject face = received("FACE_VERIFICATION").get(0);
        assertEquals(HEARING_IN_PROGRESS, face.getString("reserveId"));
        assertEquals(PLAINTIFF_ID, face.getString("mark"));
    }

    @Test
    public void captionsStayOffWithoutAVoiceLicence() throws Exception {
        // The port comes from the app.voice property, so this socket listens exactly where a
        // caption stream would connect.
        int voicePort = new URI(ZennotecPropertiesUtils.getProperty("app.voice")).getPort();
        try (ServerSocket voice = new ServerSocket(voicePort)) {
            Conference_ conference = joinAsPlaintiff();
            runFor(300);
            // two people in the call, as the video SDK reports them, so only the licence keeps captions off
            Conference.personCount = 2;
            judge.send("UNMUTE", mark(PLAINTIFF_ID), PLAINTIFF_ID);
            // The wait for the unmute toast makes sure the UNMUTE message was handled before the
            // socket is watched.
            waitFor("unmuted", () -> "您已被取消静音".equals(latestToast()));
            // accept waits at most 2500 ms; a SocketTimeoutException is the passing outcome, and
            // any accepted connection fails the test.
            voice.setSoTimeout(2500);
            try {
                voice.accept().close();
                fail("a caption stream was opened");
            } catch (SocketTimeoutException expected) {
                // no caption stream
            }
            // The call itself goes on: the activity is not finishing and isInConference stays
            // true.
            assertFalse(conference.isFinishing());
            assertTrue(YhyApplication.getSingleton().isInConference);
        }
    }
}
