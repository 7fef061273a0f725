/*
 * Checks what socket commands from the judge's console do on the plaintiff's hearing screen. Each
 * test joins through joinAsPlaintiff, has judge send a command with a target mark and a receiver,
 * then waits for or asserts the effect. The effects checked are the microphone state, toasts, the
 * video-close and pause screens, the discipline rules, video and gavel dialogs, the closing
 * summary, and the return to login. cells reads the video grid in order, and sources reports
 * remote streams to the SDK's listener.
 */
package com.zennotec.conference;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.ainemo.sdk.otf.NemoSDK;
import com.ainemo.sdk.otf.NemoSDKListener;
import com.ainemo.sdk.otf.VideoInfo;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.zennotec.application.YhyApplication;
import com.zennotec.basic.dialog.CloseCourtDialog;
import com.zennotec.basic.dialog.DisciplineDialog;
import com.zennotec.basic.dialog.GavelDialog;
import com.zennotec.basic.dialog.PlayerDialog;
import com.zennotec.conference.activity.Conference_;
import com.zennotec.conference.activity.VideoCloseActivity_;
import com.zennotec.conference.view.MeetingPersonLayout;
import com.zennotec.home.activity.HomeActivity_;
import com.zennotec.yhy.bf.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the judge's console does to the plaintiff's hearing screen over the socket. */
public class CourtControlTest extends PlaintiffInCourtTest {

    /**
     * Casts the view found under root to TextView and returns its text.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The video cells on screen in order, a full-screen cell marked with "*". */
    private static List<String> cells(Conference_ conference) {
        ViewGroup video = conference.findViewById(R.id.remoteVideoView);
        List<String> cells = new ArrayList<>();
        // Only MeetingPersonLayout children count; any other child of the video container is
        // ignored.
        for (int i = 0; i < video.getChildCount(); i++) {
            if (video.getChildAt(i) instanceof MeetingPersonLayout) {
                MeetingPersonLayout cell = (MeetingPersonLayout) video.getChildAt(i);
                cells.add(cell.getShowText() + (cell.isFullScrean() ? "*" : ""));
            }
        }
        return cells;
    }

    /** The video SDK reports one remote source for each name, given as VideoFragment.lockingPersonByRole matches it ("title name"). */
    private static void sources(String... names) throws Exception {
        List<VideoInfo> infos = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            // Sources get participant ids 1, 2, ... and data source ids "s0", "s1", ... in the
            // order given; SupportNonPublicField lets fastjson fill VideoInfo's non-public fields.
            infos.add(JSON.parseObject("{\"participantId\":" + (i + 1) + ",\"dataSourceID\":\"s" + i
                    + "\",\"remoteName\":\"" + names[i] + "\"}", VideoInfo.class, Feature.SupportNonPublicField));
        }
        ((NemoSDKListener) sdk("listener")).onVideoDataSourceChange(infos);
    }

    @Test
    public void judgeMutesUnmutesAndEnds() {
        Conference_ conference = joinAsPlaintiff();
        judge.send("MUTE", mark(PLAINTIFF_ID), PLAINTIFF_ID);
        // Mute and unmute change the SDK's microphone state, and each shows its own toast.
        waitFor("muted", () -> NemoSDK.getInstance().isMicMuted());
        assertEquals("您已被静音", latestToast());
        judge.send("UNMUTE", mark(PLAINTIFF_ID), PLAINTIFF_ID);
        waitFor("unmuted", () -> !NemoSDK.getInstance().isMicMuted());
        assertEquals("您已被取消静音", latestToast());
        // the court's messages are handed on inside the app only
        assertTrue(shadowOf(app).getBroadcastIntents().stream().filter(i -> "socket.broad.cast".equals(i.getAction()))
                .allMatch(i -> app.getPackageName().equals(i.getPackage())));
        // END marks the hearing as ended on the application, but the conference screen stays open.
        judge.send("END", null, PLAINTIFF_ID);
        waitFor("court ended", () -> YhyApplication.getSingleton().isEnd);
        assertFalse(conference.isFinishing());
    }

    @Test
    public void shieldedVideoWaitsUntilUnblockedThenCallsAgain() throws Exception {
        Conference_ conference = joinAsPlaintiff();
        // Two remote sources plus the plaintiff's own cell make three; the first source's cell is
        // full screen, and the own cell comes second.
        sources("审判长 赵正", "被告 李华");
        waitFor("cells of the sources", () -> cells(conference).size() == 3);
        List<String> before = cells(conference);
        assertEquals(Arrays.asList("审判长 赵正*", "原告 张明", "被告 李华"), before);
        // SHIELD_SCREEN starts the video-close screen, which is built here from the Intent that
        // was started.
        judge.send("SHIELD_SCREEN", mark(PLAINTIFF_ID), PLAINTIFF_ID);
        Intent closed = started(conference, VideoCloseActivity_.class);
        VideoCloseActivity_ close = Robolectric.buildActivity(VideoCloseActivity_.class, closed).setup().get();
        assertEquals("您的视频已被法庭暂时关闭", text(close.getWindow().getDecorView(), R.id.conferenceStateTv));
        judge.send("UNBLOCK", mark(PLAINTIFF_ID), PLAINTIFF_ID);
        waitFor("close screen left", close::isFinishing);
        // Delivers the close screen's result to the conference, which then enters the call again,
        // so ENTER_RESERVE has been sent twice.
        shadowOf(conference).receiveResult(closed, shadowOf(close).getResultCode(), shadowOf(close).getResultIntent());
        waitFor("in the call again", () -> received("ENTER_RESERVE").size() == 2);
        // After rejoining and before any source arrives, only the own cell exists, and it is full
        // screen.
        waitFor("no source yet: only the own cell", () -> cells(conference).equals(Arrays.asList("原告 张明*")));
        sources("审判长 赵正", "被告 李华");
        // When the same sources come back, the grid is rebuilt with the same order and the same
        // full-screen cell as before.
        waitFor("the same cells as before", () -> cells(conference).equals(before));
    }

    @Test
    public void pauseMutesAndWaitsUntilResume() {
        Conference_ conference = joinAsPlaintiff();
        // PAUSE mutes the microphone and starts the waiting screen.
        judge.send("PAUSE", null, PLAINTIFF_ID);
        Intent paused = started(conference, VideoCloseActivity_.class);
        assertTrue(NemoSDK.getInstance().isMicMuted());
        VideoCloseActivity_ wait = Robolectric.buildActivity(VideoCloseActivity_.class, paused).setup().get();
        assertEquals("庭审已暂停，请耐心等待", text(wait.getWindow().getDecorView(), R.id.conferenceStateTv));
        // a mute lifted during the pause: the mic stays off until the hearing resumes
        judge.send("UNMUTE", mark(PLAINTIFF_ID), PLAINTIFF_ID);
        waitFor("unmute told", () -> "您已被取消静音".equals(latestToast()));
        // The unmute toast shows, yet the microphone stays muted through the pause; only RESUME
        // turns it back on.
        assertTrue(NemoSDK.getInstance().isMicMuted());
        judge.send("RESUME", null, PLAINTIFF_ID);
        waitFor("waiting screen left", wait::isFinishing);
        assertFalse(NemoSDK.getInstance().isMicMuted());
    }

    @Test
    public void disciplineRulesVideoAndGavel() {
        // the device's player: the gavel's sound lasts half a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        Conference_ conference = joinAsPlaintiff();
        // The rules dialog opens on joining and counts as loaded at seven rows; the first rule is
        // at row index 1 and the fifth at index 5.
        waitFor("rules loaded", () -> ShadowDialog.getLatestDialog() instanceof DisciplineDialog
                && ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.content_lay)).getChildCount() == 7);
        DisciplineDialog rules = (DisciplineDialog) ShadowDialog.getLatestDialog();
        ViewGroup rows = (ViewGroup) rules.findViewById(R.id.content_lay);
        ViewGroup first = (ViewGroup) rows.getChildAt(1);
        assertEquals("（一）", ((TextView) first.getChildAt(0)).getText().toString());
        assertEquals("鼓掌、喧哗；", ((TextView) first.getChildAt(1)).getText().toString());
        assertEquals("（五）", ((TextView) ((ViewGroup) rows.getChildAt(5)).getChildAt(0)).getText().toString());

        judge.send("JUDGE_COURT_DISCIPLINE", null, PLAINTIFF_ID);
        waitFor("discipline video", () -> ShadowDialog.getLatestDialog() instanceof PlayerDialog);
        PlayerDialog player = (PlayerDialog) ShadowDialog.getLatestDialog();
        // The discipline video takes the place of the rules dialog, which must no longer show.
        assertFalse(rules.isShowing());
        Uri video = Uri.parse(shadowOf((VideoView) player.findViewById(R.id.player)).getVideoURIString());
        // The video Uri ends in a resource id, which must name raw/discipline_video.
        int raw = Integer.parseInt(video.getLastPathSegment());
        assertEquals("discipline_video", app.getResources().getResourceEntryName(raw));
        assertEquals("raw", app.getResources().getResourceTypeName(raw));
        judge.send("JUDGE_CLOSE_DISCIPLINE", null, PLAINTIFF_ID);
        waitFor("video closed", () -> !player.isShowing());

        judge.send("SHOW_GAVE", null, PLAINTIFF_ID);
        waitFor("gavel", () -> ShadowDialog.getLatestDialog() instanceof GavelDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // isFresh is false while the gavel shows and true again once it closes after its
        // half-second sound.
        assertFalse(YhyApplication.getSingleton().isFresh);
        waitFor("gavel closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(YhyApplication.getSingleton().isFresh);
        assertFalse(conference.isFinishing());

        // a sound the player cannot open: the gavel still closes
        boolean[] asked = {false};
        // A null media info means the sound cannot be opened; the gavel must still close and leave
        // isFresh true.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            asked[0] = true;
            return null;
        });
        judge.send("SHOW_GAVE", null, PLAINTIFF_ID);
        waitFor("gavel sound asked for", () -> asked[0]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(YhyApplication.getSingleton().isFresh);
    }

    @Test
    public void quitShowsTheClosingSummaryAndCloseEndsTheApp() {
        Conference_ conference = joinAsPlaintiff();
        // The hearing started two hours ago, but the summary shows 1小时30分钟 because the duration
        // comes from the payload's time of 90 minutes (5400000 ms), not from the clock.
        long started = System.currentTimeMillis() - 2 * 3600 * 1000L;
        JSONObject quit = new JSONObject();
        quit.put("time", 90 * 60 * 1000L);
        quit.put("actualStartTime", started);
        judge.send("QUIT", quit, PLAINTIFF_ID);
        waitFor("closing summary", () -> ShadowDialog.getLatestDialog() instanceof CloseCourtDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // While the summary shows, the camera switch is no longer on the conference screen.
        assertNull(conference.findViewById(R.id.switchCamera));
        View summary = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("（2026）辽0102民初1001号", text(summary, R.id.case_name));
        assertEquals("张明诉李华民间借贷纠纷", text(summary, R.id.case_num));
        // The date is the day of actualStartTime, in yyyy-MM-dd form.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(started)), text(summary, R.id.case_date));
        assertEquals("赵正", text(summary, R.id.case_judge));
        assertEquals("张明（原告）；李华（被告）", text(summary, R.id.case_person));
        assertEquals("王敏（书记员）；陈立（人民陪审员）", text(summary, R.id.case_clerk));
        assertEquals("1小时30分钟", text(summary, R.id.case_cost_time));

        // Closing the summary finishes the conference and kills the app's process.
        summary.findViewById(R.id.court_close).performClick();
        assertTrue(conference.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void repeatedLoginInTheCallGoesBackToLogin() {
        Conference_ conference = joinAsPlaintiff();
        // A repeated login elsewhere sends the user home with reLogin set and clears
        // isInConference.
        judge.send("ACCOUNT_REPEATED_LOGIN", null, PLAINTIFF_ID);
        Intent home = started(conference, HomeActivity_.class);
        assertTrue(home.getBooleanExtra("reLogin", false));
        assertFalse(YhyApplication.getSingleton().isInConference);
    }
}
