/*
 * Drives the court-record screens through Robolectric: a party joins a hearing with the inherited
 * joinHearing, taps the record button and the tests follow the SignActivity_ that the hearing
 * screen starts. openRecord, openPad, draw and confirm are called in that order to reach a
 * signature upload, and signatureOnServer reads the host's storage to prove the PNG arrived. Both
 * token-renewal tests start from signWithEndedSession, which ends the login on the server before
 * submitting and leaves the renewal service intent queued. Judge messages go through a
 * JudgeConsole that try-with-resources closes.
 */
package com.zennotec.note;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.forward.http.asynchttp.AsyncHttpHelper;
import com.zennotec.application.YhyApplication;
import com.zennotec.basic.service.AuthorizationService_;
import com.zennotec.conference.activity.Conference_;
import com.zennotec.note.activity.SignActivity_;
import com.zennotec.testing.CourtClient;
import com.zennotec.testing.HearingPartyTest;
import com.zennotec.testing.JudgeConsole;
import com.zennotec.testing.host.CourtHost;
import com.zennotec.yhy.bf.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The court record and signatures. */
public class RecordTest extends HearingPartyTest {

    /**
     * Set by signWithEndedSession and the permission test, so a test can later wait on the joined
     * hearing screen through hearing::isFinishing.
     */
    private Conference_ hearing;

    @Test
    public void theRecordOpensOnceTheCourtPublishesItAndTheServerAnswersItsAddress() throws Exception {
        Conference_ c = joinHearing(PLAINTIFF_ID, PLAINTIFF_PWD, HEARING_APPEAL, APPELLEE_IN_APPEAL);
        c.findViewById(R.id.noteSign).performClick();
        // Before the judge publishes, the tap only toasts and no record screen is opened.
        assertEquals("暂时不能查看笔录", latestToast());
        try (JudgeConsole judge = new JudgeConsole(JUDGE_ACCOUNT)) {
            judge.send("OPEN_NOTE", null, PLAINTIFF_ID);
            // Leaving the try block closes the judge's console only after the plaintiff has seen
            // the publication toast.
            waitFor("record published", () -> "笔录已公开".equals(latestToast()));
        }

        c.findViewById(R.id.noteSign).performClick();
        SignActivity_ sign = openRecord(c);
        WebView page = sign.findViewById(R.id.noteContent);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("android", shadowOf(page).getLastAdditionalHttpHeaders().get("User-Agent"));
        String token = AsyncHttpHelper.getToken();
        assertFalse(token.isEmpty());
        assertEquals(WebSettings.LOAD_NO_CACHE, page.getSettings().getCacheMode());
        // the Base64 text stands on one line, its '+', '/' and '=' escaped for the query
        assertTrue(url, url.matches("http://localhost:\\d+/record\\?data=[A-Za-z0-9%]+&mode=2&token=" + token
                + "&access_token=" + token));
        // Fetching the page the WebView loaded proves that the server accepts that address, token
        // and data; "（本人）" marks the current member's row.
        String answer = CourtClient.get(url, null);
        assertTrue(answer, answer.startsWith("200 ") && answer.contains("（2026）辽01民终2002号")
                && answer.contains("张明（本人）"));
    }

    @Test
    public void aSignatureDrawnOnThePadIsKeptByTheServer() throws Exception {
        Conference_ c = joinHearing(PLAINTIFF_ID, PLAINTIFF_PWD, HEARING_IN_PROGRESS, PLAINTIFF_IN_PROGRESS);
        long start = System.currentTimeMillis();
        c.findViewById(R.id.noteSign).performClick();
        SignActivity_ sign = openRecord(c);
        View pad = openPad(sign);
        sign.findViewById(R.id.signUpload).performClick();
        // With nothing drawn, upload only toasts and opens no confirmation.
        assertEquals(app.getString(R.string.sign_then_upload), latestToast());
        assertFalse(sign.alertDialog.isShowing());

        draw(pad);
        sign.findViewById(R.id.signUpload).performClick();
        confirm();
        waitFor("signed", () -> app.getString(R.string.sign_ok).equals(latestToast()));
        // After a successful upload the screen goes from the pad back to the record page.
        assertTrue("back on the record", sign.findViewById(R.id.noteContent) != null
                && sign.findViewById(R.id.signBoard) == null);
        Path kept = signatureOnServer(HEARING_IN_PROGRESS, PLAINTIFF_ID);
        // A second of slack keeps a file time stored at coarse resolution from failing the check
        // against the test's start.
        assertTrue(Files.getLastModifiedTime(kept).toMillis() >= start - 1000);
        byte[] png = Files.readAllBytes(kept);
        // A PNG begins with an 8-byte signature whose first four bytes are 0x89 'P' 'N' 'G'.
        assertTrue("a PNG image", png.length > 8 && png[0] == (byte) 0x89 && png[1] == 'P' && png[2] == 'N'
                && png[3] == 'G');
    }

    @Test
    public void anExpiredTokenIsRenewedAndTheSignatureSentAgain() throws Exception {
        SignActivity_ sign = signWithEndedSession();
        // The renewal runs with state 0, whereas the failing case below sets 2 together with a
        // refresh token the server does not know.
        YhyApplication.authorizationState = 0;
        Intent renew = shadowOf(app).getNextStartedService();
        // The extras name the screen and request that the renewal resumes, which is why the
        // confirmation comes back afterwards.
        assertEquals("SignFragment", renew.getStringExtra("className"));
        assertEquals("/record/api/v1/signatures", renew.getStringExtra("nextStep"));
        long start = System.currentTimeMillis();
        // Runs the queued renewal intent directly with flags 0 and start id 1.
        Robolectric.buildService(AuthorizationService_.class, renew).create().startCommand(0, 1);

        waitFor("asked again", () -> sign.alertDialog.isShowing());
        confirm();
        waitFor("signed", () -> app.getString(R.string.sign_ok).equals(latestToast()));
        assertTrue(Files.getLastModifiedTime(signatureOnServer(HEARING_IN_PROGRESS, PLAINTIFF_ID)).toMillis()
                >= start - 1000);
    }

    @Test
    public void aFailedRenewalClosesTheRecordAndLeavesTheHearing() throws Exception {
        SignActivity_ sign = signWithEndedSession();
        YhyApplication.authorizationState = 2;
        YhyApplication.refresToken = "refresh-token-the-server-does-not-know";
        Robolectric.buildService(AuthorizationService_.class, shadowOf(app).getNextStartedService()).create()
                .startCommand(0, 1);

        // The failed renewal finishes the record screen, resets the state to 0, toasts the error
        // and then finishes the hearing screen as well.
        waitFor("record closed", sign::isFinishing);
        assertEquals(0, YhyApplication.authorizationState);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.authorization_err)));
        waitFor("call hung up, hearing left", hearing::isFinishing);
    }

    @Test
    public void courtMessagesWhileTheStoragePermissionIsAskedForLeaveTheRecordOpen() throws Exception {
        hearing = joinHearing(PLAINTIFF_ID, PLAINTIFF_PWD, HEARING_IN_PROGRESS, PLAINTIFF_IN_PROGRESS);
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        hearing.findViewById(R.id.noteSign).performClick();
        // Built directly rather than through openRecord, so the judge's messages arrive without
        // waiting for the record page while storage access is denied.
        SignActivity_ sign = Robolectric.buildActivity(SignActivity_.class, started(hearing, SignActivity_.class))
                .setup().get();
        try (JudgeConsole judge = new JudgeConsole(JUDGE_ACCOUNT)) {
            judge.send("JUDGE_COURT_DISCIPLINE", null, PLAINTIFF_ID);
            judge.send("SHOW_GAVE", null, PLAINTIFF_ID);
            JSONObject cleared = new JSONObject();
            // The payload sets signatrueState to false, and the test waits for the resulting
            // clearing toast.
            cleared.put("signatrueState", false);
            judge.send("JUDGE_SIGNATURE_SIGN", cleared, PLAINTIFF_ID);
            waitFor("messages handled", () -> "签名信息被清除！".equals(latestToast()));
        }
        // None of the three messages may finish the record screen.
        assertFalse(sign.isFinishing());
    }

    /** Joins, opens the record, signs on the pad, ends the session on the server and submits: the server answers 401. */
    private SignActivity_ signWithEndedSession() throws Exception {
        hearing = joinHearing(PLAINTIFF_ID, PLAINTIFF_PWD, HEARING_IN_PROGRESS, PLAINTIFF_IN_PROGRESS);
        hearing.findViewById(R.id.noteSign).performClick();
        SignActivity_ sign = openRecord(hearing);
        draw(openPad(sign));
        // the login session ends on the server, e.g. by a logout elsewhere
        assertTrue(CourtClient.post("/login/api/v1/" + PLAINTIFF_ID + "/actions/logout", AsyncHttpHelper.getToken())
                .startsWith("200"));
        // Emptying the started-service queue makes the service peeked below the one that the
        // failed upload started.
        shadowOf(app).clearStartedServices();
        sign.findViewById(R.id.signUpload).performClick();
        confirm();
        // Returns once the 401 answer has made the app start a service; the caller runs that
        // service itself.
        waitFor("token renewal started", () -> shadowOf(app).peekNextStartedService() != null);
        return sign;
    }

    private SignActivity_ openRecord(Conference_ c) {
        // The activity is built from the intent that started(c, …) returns, then waits until the
        // WebView is present.
        SignActivity_ sign = Robolectric.buildActivity(SignActivity_.class, started(c, SignActivity_.class)).setup().get();
        waitFor("record page", () -> sign.findViewById(R.id.noteContent) != null);
        return sign;
    }

    private static View openPad(SignActivity_ sign) {
        sign.findViewById(R.id.signNote).performClick();
        // The pad view is looked up afresh once it exists, because it appears only after the
        // signNote tap.
        waitFor("signature pad", () -> sign.findViewById(R.id.signBoard) != null);
        return sign.findViewById(R.id.signBoard);
    }

    private static void draw(View pad) {
        // One stroke: down at (40,60), through (120,90), up at (200,60), 20 ms between events, all
        // sharing the same down time.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 120, 90, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 200, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 200, 60, 0));
    }

    /** Taps "sure" on the confirmation just shown. */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Asserting first makes a missing dialog fail here rather than clicking a view of a closed
        // dialog.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.sure).performClick();
    }

    private static Path signatureOnServer(String hearing, String mark) {
        // storage/signatures/<hearing>/<mark>.png, for example
        // signatures/HEARING_IN_PROGRESS/PLAINTIFF_ID.png with the constants' values.
        return CourtHost.server().getStorageDir().resolve("signatures").resolve(hearing).resolve(mark + ".png");
    }
}
