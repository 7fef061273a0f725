/*
 * Tests the start and login flow of HomeActivity against the local court host: version check and
 * upgrade install, video SDK configuration, login and socket join, face verification, back
 * navigation, repeated-login notices, and log files with their upload and crash handling. Whether
 * an account's socket is connected is checked from outside the app by online, which queries the
 * server's meeting endpoint with the login token and reads connectStatus. Log tests read today's
 * folder from dayLogDir and compare the number of zips the host stores under logs before and after
 * an action. The default uncaught-exception handler set before the class's tests collects
 * throwables, so the crash test can show that the app passes a crash on.
 */
package com.zennotec.home;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.util.Base64;
import android.widget.TextView;

import com.ainemo.sdk.otf.ConnectNemoCallback;
import com.ainemo.sdk.otf.LoginResponseData;
import com.ainemo.sdk.otf.NemoSDK;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.forward.http.asynchttp.AsyncHttpHelper;
import com.library.android.widget.photo.utils.ImageUtils;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.zennotec.application.YhyApplication;
import com.zennotec.basic.dialog.ApkUploadDialog;
import com.zennotec.basic.log.LogUtils;
import com.zennotec.home.activity.HomeActivity_;
import com.zennotec.meet.activity.MeetActivity_;
import com.zennotec.testing.AppTest;
import com.zennotec.testing.HearingPartyTest;
import com.zennotec.testing.JudgeConsole;
import com.zennotec.testing.host.CourtHost;
import com.zennotec.yhy.bf.R;

import org.apache.http.Header;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of the start and login screens. */
public class HomeJobsTest extends AppTest {

    /** The handler that was the default before the apps of this class started (a crash is handed on to it). */
    private static final List<Throwable> handedOn = new ArrayList<>();

    /**
     * Runs once before any test starts an app, so a handler the app installs on start finds this
     * one as the default in place; every throwable it receives is added to handedOn.
     */
    @BeforeClass
    public static void recordPreviousHandler() {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
    }

    @Test
    public void sameVersionGoesOnToConfigurationAndStartsVideoSdk() throws Exception {
        // The SDK is shut down first, so the settings read below come from this start.
        NemoSDK.getInstance().shutdown();
        startApp();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ApkUploadDialog));
        // enterpriseId and host came AES-encrypted and were decrypted with the app's key
        Object settings = field(NemoSDK.getInstance(), "settings");
        assertEquals("local-enterprise-0001", field(settings, "extId"));
        assertEquals("localhost", field(settings, "domain"));
    }

    @Test
    public void otherInstalledVersionDownloadsApkAndStartsInstall() throws Exception {
        // An installed version name of 0.9.0 differs from the server's version, which makes the
        // upgrade dialog appear.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.0";
        network(ConnectivityManager.TYPE_WIFI);
        // external storage with its public download folder, as on a device
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(Environment.getExternalStorageDirectory(), "download").mkdirs();
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        waitFor("upgrade dialog", () -> ShadowDialog.getLatestDialog() instanceof ApkUploadDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.find_update), ((TextView) dialog.findViewById(R.id.apkUploadTitle)).getText().toString());
        // Update starts the APK download; the install intent is expected only when the download is
        // done.
        dialog.findViewById(R.id.immediateUpdate).performClick();
        waitFor("install intent", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent install = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.zennotec.yhy.bf.fileProvider", install.getData().getAuthority());
        // The APK is saved under download with the version as its name, and its bytes must equal
        // the server's file.
        File apk = new File(Environment.getExternalStorageDirectory(), "download/1.0.0.apk");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/court-server/court-app-1.0.0.apk")), Files.readAllBytes(apk.toPath()));
        // After the install is started the process is killed and the activity finishes; isXyInit
        // stays false, so on this path the video SDK is not initialised.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertTrue(home.isFinishing());
        assertFalse(YhyApplication.getSingleton().isXyInit);
    }

    @Test
    public void loginPageShowsSupportHotline() {
        HomeActivity_ home = startApp();
        TextView phone = (TextView) home.findViewById(R.id.phone);
        // The hotline text is filled in after the page appears, so the test waits for non-empty
        // text.
        waitFor("hotline", () -> phone.getText().length() > 0);
        assertEquals("诉讼服务热线 024-12368", phone.getText().toString());
    }

    @Test
    public void loginOpensFacePageKeepsTokenAndJoinsSocket() throws Exception {
        // Both the header and the stored authorization are cleared, so the request below can only
        // succeed with the token set by this login.
        AsyncHttpHelper.addHeader("Authorization", "");
        AsyncHttpHelper.setAuthorization("");
        HomeActivity_ home = startApp();
        typeLogin(home, PLAINTIFF_ID, PLAINTIFF_PWD);
        waitFor("face page", () -> home.findViewById(R.id.beginIdentitySure) != null);
        assertEquals(PLAINTIFF_ID, YhyApplication.getSingleton().zjhm);
        assertEquals("1", home.user.getLx());
        String token = AsyncHttpHelper.getToken();
        waitFor("socket joined under the ID number", () -> online(PLAINTIFF_ID, token));
        // the app's own client now sends the login token
        final String[] answer = new String[1];
        // The request goes through the app's own AsyncHttpHelper; answer holds the body or a
        // failure marker, and the wait ends when either arrives.
        AsyncHttpHelper.getNoParams("/ots/api/v1/serverTime", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                answer[0] = body;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String body, Throwable e) {
                answer[0] = "failed " + statusCode;
            }
        });
        waitFor("server time", () -> answer[0] != null);
        assertEquals(200, JSON.parseObject(answer[0]).getIntValue("code"));
    }

    @Test
    public void faceCheckRefusedStaysOnFacePageMatchedOpensMeetingList() throws Exception {
        // 李华's face is refused (data.json): the message shows and a new face page waits for another photo
        HomeActivity_ home = startApp();
        typeLogin(home, DEFENDANT_ID, HearingPartyTest.DEFENDANT_PWD);
        waitFor("face page", () -> home.findViewById(R.id.beginIdentitySure) != null);
        home.findViewById(R.id.beginIdentitySure).performClick();
        assertTrue(shown(home.findViewById(R.id.isCertifying)));
        // the court server replacement prints each request it answered
        PrintStream out = System.out;
        // Copies standard output to a buffer while still passing every byte on; write is
        // synchronized because several threads may print at the same time.
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public synchronized void write(int b) {
                out.write(b);
                served.write(b);
            }
        }, true));
        // Camera2 delivers no frame under Robolectric: hand over a photo as FaceFragment's image listener does
        Bitmap photo = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        // The image is Base64-encoded without line breaks, and startCertify receives it directly.
        String img = new String(Base64.encode(ImageUtils.bitmapToBytes(photo), Base64.NO_WRAP), "utf-8");
        try {
            home.startCertify(img);
            // Both face-check requests must appear in the server's output, so the outcome is not
            // judged while one of them is still running.
            waitFor("both face checks answered", () -> (latestToast() != null || shadowOf(home).peekNextStartedActivity() != null)
                    && served.toString().contains("POST /certify/compareRealShotWithNicc -> 200")
                    && served.toString().contains("POST /certify/detectFace -> 200"));
        } finally {
            // Restored in finally, so later tests print normally even when the wait fails.
            System.setOut(out);
        }
        assertEquals("身份认证失败", latestToast());
        assertNull(shadowOf(home).peekNextStartedActivity());
        assertFalse(home.isFinishing());
        waitFor("new face page", () -> home.findViewById(R.id.beginIdentitySure) != null
                && !shown(home.findViewById(R.id.isCertifying)));
        assertFalse(YhyApplication.getSingleton().isCertify);

        // 张明's face matches: the hearing list opens
        home.onBackPressed();
        waitFor("login page", () -> home.findViewById(R.id.loginBtn) != null);
        typeLogin(home, PLAINTIFF_ID, PLAINTIFF_PWD);
        waitFor("face page", () -> home.findViewById(R.id.beginIdentitySure) != null);
        home.startCertify(img);
        waitFor("meeting list", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent meet = nextStarted(home);
        assertEquals(MeetActivity_.class.getName(), meet.getComponent().getClassName());
        assertEquals("1", meet.getStringExtra("lx"));
        assertEquals(PLAINTIFF_ID, YhyApplication.getSingleton().zjhm);
        assertTrue(YhyApplication.getSingleton().isCertify);
        assertTrue(home.isFinishing());
    }

    @Test
    public void backFromFacePageReturnsToLoginAndTwoQuickBacksQuit() {
        HomeActivity_ home = startApp();
        typeLogin(home, PLAINTIFF_ID, PLAINTIFF_PWD);
        waitFor("face page", () -> home.findViewById(R.id.beginIdentitySure) != null);
        // Back from the face page returns to login and clears the stored ID number zjhm.
        home.onBackPressed();
        waitFor("login page", () -> home.findViewById(R.id.loginBtn) != null && home.findViewById(R.id.beginIdentitySure) == null);
        assertNull(YhyApplication.getSingleton().zjhm);
        // The first back on the login page only shows the exit hint; the second one kills the
        // process.
        home.onBackPressed();
        assertEquals(app.getString(R.string.click_back_exit_application), latestToast());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        home.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertTrue(home.isFinishing());
    }

    @Test
    public void otherAccountAfterBackFromFacePageJoinsSocketUnderItsOwnId() throws Exception {
        HomeActivity_ home = startApp();
        typeLogin(home, PLAINTIFF_ID, PLAINTIFF_PWD);
        waitFor("face page", () -> home.findViewById(R.id.beginIdentitySure) != null);
        // The first token is kept so the plaintiff's connection can still be queried after the
        // defendant has logged in.
        String first = AsyncHttpHelper.getToken();
        waitFor("plaintiff joined", () -> online(PLAINTIFF_ID, first));
        home.onBackPressed();
        waitFor("login page", () -> home.findViewById(R.id.loginBtn) != null);
        typeLogin(home, DEFENDANT_ID, HearingPartyTest.DEFENDANT_PWD);
        waitFor("defendant logged in", () -> DEFENDANT_ID.equals(YhyApplication.getSingleton().zjhm));
        String second = AsyncHttpHelper.getToken();
        waitFor("defendant joined", () -> online(DEFENDANT_ID, second));
        // The plaintiff's socket must go offline once the defendant has joined on the same device.
        waitFor("plaintiff left", () -> !online(PLAINTIFF_ID, first));
    }

    @Test
    public void reLoginExtraShowsRepeatedLoginNotice() {
        Intent intent = new Intent(app, HomeActivity_.class).putExtra("reLogin", true);
        // With the reLogin extra, the notice dialog is already showing as soon as the activity has
        // been set up.
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class, intent).setup().get();
        assertTrue(home.alertDialog.isShowing());
        assertEquals(app.getString(R.string.login_repeat),
                ((TextView) home.alertDialog.findViewById(R.id.content)).getText().toString());
        // The sure button closes the notice and leaves the login page in place.
        home.alertDialog.findViewById(R.id.sure).performClick();
        assertFalse(home.alertDialog.isShowing());
        assertNotNull(home.findViewById(R.id.loginBtn));
    }

    @Test
    public void repeatedLoginOverSocketReturnsToLoginWithNotice() throws Exception {
        HomeActivity_ home = startApp();
        typeLogin(home, PLAINTIFF_ID, PLAINTIFF_PWD);
        waitFor("face page", () -> home.findViewById(R.id.beginIdentitySure) != null);
        String token = AsyncHttpHelper.getToken();
        waitFor("socket joined", () -> online(PLAINTIFF_ID, token));
        // The judge console is closed right after the notice appears; the assertions on the dialog
        // and the return to login follow.
        try (JudgeConsole court = new JudgeConsole(JUDGE_ACCOUNT)) {
            court.send("ACCOUNT_REPEATED_LOGIN", null, PLAINTIFF_ID);
            waitFor("notice", () -> home.alertDialog.isShowing());
        }
        assertEquals(app.getString(R.string.login_repeat),
                ((TextView) home.alertDialog.findViewById(R.id.content)).getText().toString());
        waitFor("login page", () -> home.findViewById(R.id.loginBtn) != null && home.findViewById(R.id.beginIdentitySure) == null);
    }

    @Test
    public void logsGoToTheDayFolderAndUploadToServer() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A folder for an older day is created before the start, which must delete it.
        File old = StorageUtils.getOwnCacheDirectory(app, "zennotec/" + app.getPackageName() + "/log/2000-01-01");
        old.mkdirs();
        startApp();
        assertFalse("older days are deleted", old.exists());
        // Today's a.text must contain the start message.
        assertTrue(read(new File(dayLogDir(), "a.text")).contains("程序启动"));
        int before = logZips().size();
        LogUtils.getInstance().uploadLog();
        waitFor("log zip on the server", () -> logZips().size() > before);
        // The last zip in name order is taken as the new archive; it must contain a.text.
        Path zip = logZips().get(logZips().size() - 1);
        try (ZipFile z = new ZipFile(zip.toFile())) {
            assertTrue(z.stream().anyMatch(e -> e.getName().endsWith("a.text")));
        }
    }

    @Test
    public void logsThatCannotBeZippedAreNotUploadedAndLoggingGoesOn() throws Exception {
        startApp();
        int before = logZips().size();
        // a log file that cannot be read: a link to nothing
        Path unreadable = Files.createSymbolicLink(new File(dayLogDir(), "b.text").toPath(), Paths.get("missing"));
        LogUtils.getInstance().uploadLog();
        // Writing after the failed zip must still reach a.text.
        LogUtils.getInstance().write("after the failed zip");
        assertTrue(read(new File(dayLogDir(), "a.text")).contains("after the failed zip"));
        // The two-second pause gives a wrongly started upload time to arrive before the count is
        // compared; the link is removed first so that later tests do not meet it.
        Thread.sleep(2000);
        Files.delete(unreadable);
        assertEquals("no incomplete archive uploaded", before, logZips().size());
    }

    @Test
    public void crashIsLoggedShutsSdkDownAndHandsOn() throws Exception {
        startApp();
        int uploads = logZips().size();
        // A distinctive message lets the log check match this crash only.
        RuntimeException crash = new RuntimeException("test crash 4711");
        // Calls the default handler in place after startApp directly, on the test thread, as if
        // the crash had not been caught.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        // The crash is written to 1.text and then reaches the handler recorded in handedOn.
        assertTrue(read(new File(dayLogDir(), "1.text")).contains("test crash 4711"));
        assertTrue(handedOn.contains(crash));
        waitFor("crash log uploaded", () -> logZips().size() > uploads);
        final int[] failed = {0};
        // A login attempt after the crash; code 1 in onFailed is what the assertion treats as a
        // shut-down SDK.
        NemoSDK.getInstance().loginExternalAccount("x", "x", new ConnectNemoCallback() {
            @Override
            public void onFailed(int code) {
                failed[0] = code;
            }

            @Override
            public void onSuccess(LoginResponseData data, boolean isDetectingNetworkTopology) {
                failed[0] = -1;
            }

            @Override
            public void onNetworkTopologyDetectionFinished(LoginResponseData data) {
            }
        });
        // 0 means no answer yet; onSuccess sets -1, so a login that succeeds also ends the wait
        // and then fails the assertion.
        waitFor("SDK answer", () -> failed[0] != 0);
        assertEquals("SDK was shut down", 1, failed[0]);
    }

    private File dayLogDir() {
        // The folder name is today's date in yyyy-MM-dd form, matching the folder of the older day
        // used above.
        return StorageUtils.getOwnCacheDirectory(app, "zennotec/" + app.getPackageName() + "/log/"
                + new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
    }

    private static List<Path> logZips() throws Exception {
        Path dir = CourtHost.server().getStorageDir().resolve("logs");
        // With no logs folder yet there are no uploads, so counts start from 0.
        if (!Files.isDirectory(dir)) {
            return new ArrayList<>();
        }
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(".zip")).sorted().collect(Collectors.toList());
        }
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField finds only fields declared by the object's own class, not by its
        // superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The server's hearing list, asked with the token: is the account's socket connected? */
    private static boolean online(String id, String token) throws Exception {
        // A plain HttpURLConnection with the token set by hand, so the answer does not depend on
        // the app's client state.
        HttpURLConnection c = (HttpURLConnection) new URL(AsyncHttpHelper.getAbsoluteUrl("/ots/api/v1/meeting/" + id)).openConnection();
        c.setRequestProperty("Authorization", token);
        try (InputStream in = c.getInputStream()) {
            JSONObject answer = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertEquals("token accepted", 200, answer.getIntValue("code"));
            // Only the first reservation's participants are searched; an ID that is not among them
            // gives false.
            JSONArray participants = answer.getJSONObject("data").getJSONArray("reserveList").getJSONObject(0).getJSONArray("participants");
            for (int i = 0; i < participants.size(); i++) {
                if (id.equals(participants.getJSONObject(i).getString("mark"))) {
                    return participants.getJSONObject(i).getJSONObject("participantMetaList").getIntValue("connectStatus") == 1;
                }
            }
            return false;
        }
    }
}
