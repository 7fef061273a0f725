/*
 * Drives the materials page of the conference activity against the court server: lists by hearing
 * stage and by side, upload of a picked file, refusal of bad names, cancelling an upload, download
 * and then open, and notices when another party uploads. Test files are created in the public
 * download folder by localFile and handed over by pick, which answers the GET_CONTENT chooser with
 * a file Uri. Rows are looked up by row, which scans only the list's child views for a title
 * ending in "-" plus the name, so a row that is not on screen counts as absent. Uploads by other
 * accounts go through CourtClient, and names carry System.nanoTime so that runs against the same
 * server cannot match each other's files.
 */
package com.zennotec.conference.material;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.library.android.widget.forward.http.asynchttp.AsyncHttpHelper;
import com.zennotec.android.upgrade.zennotec.ZennotecPropertiesUtils;
import com.zennotec.conference.activity.Conference_;
import com.zennotec.conference.model.Material;
import com.zennotec.conference.view.MaterialItemView;
import com.zennotec.conference.view.MaterialItemView_;
import com.zennotec.testing.CourtClient;
import com.zennotec.testing.HearingPartyTest;
import com.zennotec.yhy.bf.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Case materials in a hearing: lists, upload, cancel, open, notices of new materials. */
public class MaterialsTest extends HearingPartyTest {

    /**
     * A material that the appeal hearing shows on its first-instance stage; the download test
     * compares its size with the local copy under stubs/court-server/files.
     */
    private static final String FIRST_INSTANCE_JUDGMENT = "一审判决书.txt";

    @Test
    public void browsesTheServersListsByStageAndSide() throws Exception {
        String appeal = "上诉状" + System.nanoTime() + ".txt";
        // The upload is made with the defendant's login under the appellant membership of the
        // appeal hearing, so the plaintiff, who joins as appellee, finds it in the left
        // (appellant) list.
        CourtClient.upload(CourtClient.login(DEFENDANT_ID, DEFENDANT_PWD), HEARING_APPEAL, APPELLANT_IN_APPEAL, 2,
                appeal, "上诉请求");
        Conference_ c = joinHearing(PLAINTIFF_ID, PLAINTIFF_PWD, HEARING_APPEAL, APPELLEE_IN_APPEAL);

        c.findViewById(R.id.materialUpload).performClick();
        // an appeal opens on the appeal stage: appellant's list left, appellee's right
        waitFor("appeal materials", () -> row(c, R.id.meterialLeftUpload, appeal) != null);
        assertTrue(shown(c.findViewById(R.id.caseStateLay)));
        assertEquals("上诉人", text(c, R.id.ssr));
        // While the appeal stage is shown, the first-instance judgment must not appear in the
        // right list.
        assertNull(row(c, R.id.meterialRightUpload, FIRST_INSTANCE_JUDGMENT));
        assertFalse("no upload on the other side's page", shown(c.findViewById(R.id.selectMaterialUpload)));
        // Tapping bssrLay switches to the plaintiff's own side, where the upload entry shows
        // again.
        c.findViewById(R.id.bssrLay).performClick();
        waitFor("own side's page", () -> shown(c.findViewById(R.id.selectMaterialUpload)));

        // ys switches to the first-instance stage: the side label changes, the appeal upload
        // disappears, and uploading stays hidden because the stage is an earlier one.
        c.findViewById(R.id.ys).performClick();
        waitFor("first-instance materials", () -> row(c, R.id.meterialRightUpload, FIRST_INSTANCE_JUDGMENT) != null);
        assertEquals("原告", text(c, R.id.ssr));
        assertNull(row(c, R.id.meterialLeftUpload, appeal));
        assertFalse("no upload to an earlier stage", shown(c.findViewById(R.id.selectMaterialUpload)));

        // Going back must show the remote video and hide the pager, which covers both halves of
        // the page switch.
        c.findViewById(R.id.materialBack).performClick();
        waitFor("video page", () -> c.findViewById(R.id.remoteVideoView).isShown()
                && !c.findViewById(R.id.contentPager).isShown());
    }

    @Test
    public void uploadsAPickedFileAndTheServersEchoReplacesItsRow() throws Exception {
        Conference_ c = openMaterials();
        String name = "证据" + System.nanoTime() + ".txt";
        File file = localFile(name);
        Files.write(file.toPath(), "借条复印件".getBytes(StandardCharsets.UTF_8));
        ListView left = c.findViewById(R.id.meterialLeftUpload);
        List<String> states = new ArrayList<>();
        // The observer records the status of the named material at every adapter change, so the
        // short-lived local "uploading" entry is seen even though the wait below only catches the
        // final state.
        left.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                for (int i = 0; i < left.getAdapter().getCount(); i++) {
                    Material m = (Material) left.getAdapter().getItem(i);
                    if (name.equals(m.getName())) {
                        states.add(m.getStatus());
                    }
                }
            }
        });

        pick(c, file);
        // The upload is finished only when the row shows upload_success, that is, after the
        // server's echo has been applied.
        waitFor("server's echo", () -> row(c, R.id.meterialLeftUpload, name) != null
                && app.getString(R.string.upload_success).equals(state(row(c, R.id.meterialLeftUpload, name))));
        assertEquals("uploading", states.get(0));
        // Exactly one entry: the echo replaced the local row instead of adding a second one.
        assertEquals(1, count(left, name));
        // The server's file list for the hearing, filtered with ascription=2, must now contain the
        // uploaded name.
        assertTrue(CourtClient.get("/ots/api/v1/files?ascription=2&groupId=" + HEARING_IN_PROGRESS,
                AsyncHttpHelper.getToken()).contains(name));
    }

    @Test
    public void refusesFilesWithoutExtensionOfAnUnsupportedTypeOrWithEqualsInTheName() throws Exception {
        Conference_ c = openMaterials();
        // Each case pairs a file name with the toast expected for it: no extension, an .exe
        // extension, and an equals sign in the name.
        String[][] cases = {{"借条" + System.nanoTime(), app.getString(R.string.file_no_form)},
                {"录音" + System.nanoTime() + ".exe", app.getString(R.string.file_format_err_connot_upload)},
                {"a=b" + System.nanoTime() + ".txt", app.getString(R.string.file_name_connot_contain_equal)}};
        for (String[] refused : cases) {
            File file = localFile(refused[0]);
            Files.write(file.toPath(), new byte[]{1});
            pick(c, file);
            assertEquals(refused[1], latestToast());
            // runFor(300) gives any upload that was started time to add a row before the test
            // checks that none exists.
            runFor(300);
            assertNull(refused[0], row(c, R.id.meterialLeftUpload, refused[0]));
        }
    }

    @Test
    public void cancellingAnUploadingRowStopsTheUploadAndRemovesTheRow() throws Exception {
        Conference_ c = openMaterials();
        String name = "取消" + System.nanoTime() + ".txt";
        // a pipe: the upload waits on it until the test lets it end, so the row stays "uploading"
        File pipe = localFile(name);
        // mkfifo must exit with 0; it makes a named pipe, and reading a named pipe blocks until a
        // writer closes it, which keeps the upload open.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        try {
            pick(c, pipe);
            // While uploading, the state label shows the cancel text rather than a status.
            waitFor("uploading row", () -> app.getString(R.string.cannel_upload)
                    .equals(state(row(c, R.id.meterialLeftUpload, name))));
            // no app on the device views the file: a tap on the uploading row says so
            shadowOf(app).checkActivities(true);
            row(c, R.id.meterialLeftUpload, name).findViewById(R.id.materialLay).performClick();
            assertEquals("没有找到打开该文件的阅读器", latestToast());

            // Tapping the state label asks for confirmation, and only the sure button removes the
            // row.
            row(c, R.id.meterialLeftUpload, name).findViewById(R.id.materialState).performClick();
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.cannel_upload_confirm),
                    ((TextView) confirm.findViewById(R.id.content)).getText().toString());
            confirm.findViewById(R.id.sure).performClick();
            waitFor("row removed", () -> row(c, R.id.meterialLeftUpload, name) == null);
        } finally {
            // The finally block lets the blocked reader end even when an assertion above fails, so
            // no upload thread stays stuck on the pipe.
            endPipe(pipe);
        }
        // time for an upload that was not stopped to reach the server and come back
        Thread.sleep(1000);
        runFor(500);
        assertNull("no echo of a cancelled upload", row(c, R.id.meterialLeftUpload, name));
        // The hearing's unfiltered file list must not contain the cancelled name either.
        assertFalse(CourtClient.get("/ots/api/v1/files?groupId=" + HEARING_IN_PROGRESS, AsyncHttpHelper.getToken())
                .contains(name));
    }

    @Test
    public void aServerMaterialIsDownloadedOnTheFirstTapAndOpenedOnTheNext() throws Exception {
        // Joins the appeal hearing as appellee, where the first-instance judgment sits in the
        // right list of the first-instance stage.
        Conference_ c = joinHearing(PLAINTIFF_ID, PLAINTIFF_PWD, HEARING_APPEAL, APPELLEE_IN_APPEAL);
        c.findViewById(R.id.materialUpload).performClick();
        waitFor("appeal stage loaded", () -> c.findViewById(R.id.caseStateLay).isShown());
        c.findViewById(R.id.ys).performClick();
        waitFor("first-instance materials", () -> row(c, R.id.meterialRightUpload, FIRST_INSTANCE_JUDGMENT) != null);

        // The first tap only downloads: a toast of the file name plus download_success, and no
        // activity is started.
        row(c, R.id.meterialRightUpload, FIRST_INSTANCE_JUDGMENT).findViewById(R.id.materialLay).performClick();
        waitFor("downloaded", () -> (FIRST_INSTANCE_JUDGMENT + app.getString(R.string.download_success))
                .equals(latestToast()));
        assertNull(nextStarted(c));

        // The second tap finds the local file and opens it with ACTION_VIEW through the app's
        // FileProvider, granting read access to the viewer.
        row(c, R.id.meterialRightUpload, FIRST_INSTANCE_JUDGMENT).findViewById(R.id.materialLay).performClick();
        Intent view = nextStarted(c);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals("com.zennotec.yhy.bf.fileProvider", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Querying the content Uri gives the file's SIZE column; matching the source file's size
        // shows the whole file arrived.
        try (Cursor file = app.getContentResolver().query(view.getData(), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(Files.size(Paths.get("stubs/court-server/files/first-instance-judgment.txt")),
                    file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void aFailedDownloadIsTriedAgainOnTheNextTap() {
        Conference_ c = openMaterials();
        // This material exists only on the device: its storage id is unique, so the server URL
        // built from it names no file and every download fails.
        Material gone = new Material();
        gone.setName("已删除.txt");
        gone.setSuffix(".txt");
        gone.setStatus("approving");
        gone.setStorageId("M" + System.nanoTime());
        gone.setOriginalFileUrl(ZennotecPropertiesUtils.getProperty("app.android.url") + "/ots/api/v1/files/"
                + gone.getStorageId());
        // The toast is reset before each tap, so the second error toast can only come from a new
        // download attempt and not from the first one.
        for (int tap = 1; tap <= 2; tap++) {
            ShadowToast.reset();
            // Calls the fragment's click handler directly, since this material is in no list and
            // has no row to tap.
            c.materialFragment.materialUploadItemClick(gone);
            waitFor("download " + tap + " failed", () -> app.getString(R.string.download_file_err).equals(latestToast()));
        }
    }

    @Test
    public void aRowReboundToAMaterialWithoutStatusShowsNoStatus() {
        // The row view is built on its own, outside any list, so that bind can be called twice on
        // the same view.
        MaterialItemView row = MaterialItemView_.build(app);
        Material m = new Material();
        m.setName("起诉状.txt");
        m.setSuffix(".txt");
        m.setStatus("approving");
        // The status "approving" is shown as upload_success.
        row.bind(m, 0);
        assertEquals(app.getString(R.string.upload_success), state(row));
        // the list hands the row on to a material that has no status
        m.setStatus("");
        // Rebinding with an empty status must clear the label rather than keep the text of the
        // previous bind.
        row.bind(m, 0);
        assertEquals("", state(row));
    }

    @Test
    public void anotherPartysUploadIsAnnouncedOnTheVideoPageAndMarkedOnTheMaterialsPage() throws Exception {
        // The plaintiff stays on the video page here, where notices and badges for new materials
        // appear.
        Conference_ c = joinHearing(PLAINTIFF_ID, PLAINTIFF_PWD, HEARING_IN_PROGRESS, PLAINTIFF_IN_PROGRESS);
        // the echo of the plaintiff's own upload is no news to it: no notice, no badge
        CourtClient.upload(AsyncHttpHelper.getToken(), HEARING_IN_PROGRESS, PLAINTIFF_IN_PROGRESS, 2,
                "起诉状" + System.nanoTime() + ".txt", "诉讼请求");
        // the socket's thread adds broadcasts while this reads them: a read it interrupts is tried again
        waitFor("own upload's echo", () -> {
            try {
                // An echo is recognised by a broadcast whose msg extra contains the plaintiff's
                // membership as memberId; String.valueOf turns a missing extra into "null" instead
                // of throwing.
                return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> String.valueOf(
                        i.getStringExtra("msg")).contains("\"memberId\":\"" + PLAINTIFF_IN_PROGRESS + "\""));
            } catch (ConcurrentModificationException e) {
                return false;
            }
        });
        // runFor(100) lets the echo's handling finish before the test checks that it caused
        // neither a notice nor a badge.
        runFor(100);
        assertFalse(ShadowToast.showedToast("原告" + app.getString(R.string.material_upload_alert)));
        assertFalse("no badge for the own upload", shown(c.findViewById(R.id.morelFlag)));
        String token = CourtClient.login(DEFENDANT_ID, DEFENDANT_PWD);
        String first = "答辩状" + System.nanoTime() + ".txt";
        // An upload by the defendant under the defendant's membership: news for the plaintiff.
        CourtClient.upload(token, HEARING_IN_PROGRESS, DEFENDANT_IN_PROGRESS, 0, first, "答辩意见");
        // The notice on the video page starts with the uploader's side label.
        waitFor("notice on the video page", () -> ShadowToast.showedToast("被告及第三人"
                + app.getString(R.string.material_upload_alert)));
        assertTrue("badge", shown(c.findViewById(R.id.morelFlag)));
        // Opening the more menu shows materialFlag, the same badge on the materials button.
        c.findViewById(R.id.conferenceMore).performClick();
        assertTrue("badge on the materials button", shown(c.findViewById(R.id.materialFlag)));

        c.findViewById(R.id.materialUpload).performClick();
        waitFor("list with the new material", () -> row(c, R.id.meterialRightUpload, first) != null);
        // On the materials page, morelFlagBssr marks the other side's tab.
        assertTrue("mark on the other side's tab", shown(c.findViewById(R.id.morelFlagBssr)));

        String second = "证据目录" + System.nanoTime() + ".txt";
        // A second upload while the materials page is open adds its row at once, and the toast has
        // no side label in front.
        CourtClient.upload(token, HEARING_IN_PROGRESS, DEFENDANT_IN_PROGRESS, 0, second, "目录");
        waitFor("row of the second material", () -> row(c, R.id.meterialRightUpload, second) != null);
        assertEquals(app.getString(R.string.material_upload_alert), latestToast());
    }

    /** Joins the hearing in progress as the plaintiff and opens the materials page on the own side. */
    private Conference_ openMaterials() {
        Conference_ c = joinHearing(PLAINTIFF_ID, PLAINTIFF_PWD, HEARING_IN_PROGRESS, PLAINTIFF_IN_PROGRESS);
        c.findViewById(R.id.materialUpload).performClick();
        // The upload entry is shown only on the own side's page, so this wait also confirms which
        // side is open.
        waitFor("materials page", () -> c.findViewById(R.id.selectMaterialUpload).isShown());
        return c;
    }

    /** Taps the upload entry and answers the system's file picker with the file. */
    private static void pick(Conference_ c, File file) {
        c.findViewById(R.id.selectMaterialUpload).performClick();
        // The intent started is a chooser; its wrapped EXTRA_INTENT must ask for GET_CONTENT.
        Intent chooser = nextStarted(c);
        assertEquals(Intent.ACTION_GET_CONTENT,
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(c).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static File localFile(String name) {
        // Public download folder; mkdirs creates it when absent. The returned File is not created,
        // so callers either write it or make a pipe there.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        return new File(dir, name);
    }

    /** Lets a reader still waiting on the pipe see its end. */
    private static void endPipe(File pipe) {
        // Opening a named pipe for writing blocks until a reader opens it, so this runs in its own
        // thread; closing the stream then gives the reader end of file.
        Thread t = new Thread(() -> {
            try (FileOutputStream out = new FileOutputStream(pipe)) {
                out.flush();
            } catch (IOException ignored) {
            }
        });
        // As a daemon, a thread still blocked because no reader ever came does not keep the JVM
        // from exiting.
        t.setDaemon(true);
        t.start();
    }

    /**
     * A null row gives null, so state(row(...)) can be used in waits before the row exists.
     */
    private static String state(MaterialItemView row) {
        return row == null ? null : ((TextView) row.findViewById(R.id.materialState)).getText().toString();
    }

    /**
     * Counts adapter items rather than child views, so entries scrolled off screen are counted
     * too.
     */
    private static int count(ListView list, String name) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            n += name.equals(((Material) list.getAdapter().getItem(i)).getName()) ? 1 : 0;
        }
        return n;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The row on screen that shows the file name ("0001-<name>"), or null. */
    private static MaterialItemView row(Activity a, int listId, String name) {
        ListView list = a.findViewById(listId);
        // A list that is not in the layout gives null here, and the loop then returns null instead
        // of throwing.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (v instanceof MaterialItemView
                    && ((TextView) v.findViewById(R.id.materialTitle)).getText().toString().endsWith("-" + name)) {
                return (MaterialItemView) v;
            }
        }
        return null;
    }
}
