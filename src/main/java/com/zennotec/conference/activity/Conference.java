/*
 * Runs one participant's side of a video hearing. After four permission checks it posts an enter
 * request built from the intent's trial and participant ids, parses the returned meeting, fills
 * the signing data and socket addressing, then logs into NemoSDK and places the call. Call events
 * arrive as messages on xyHandler, and socket broadcasts drive blocking, quitting, discipline,
 * gavel and signing. State is shared between fields such as isConnecting, isTempClose, isReLogin
 * and isShutDown and the application singleton's participant, isInConference and isStop, which
 * unInitData clears. Every outgoing socket message reuses the one socketData envelope.
 */
package com.zennotec.conference.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.ainemo.module.call.data.NewStatisticsInfo;
import com.ainemo.sdk.otf.NemoSDK;
import com.ainemo.sdk.otf.VideoInfo;
import com.ainemo.util.Optionals;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.basic.activity.BasicActivity;
import com.library.android.widget.basic.activity.BasicActivityStackManager;
import com.library.android.widget.forward.http.asynchttp.AsyncHttpHelper;
import com.library.android.widget.utils.WidgetGenerated_ClassUtils;
import com.zennotec.application.YhyApplication;
import com.zennotec.basic.Constants;
import com.zennotec.basic.MyToast;
import com.zennotec.basic.Utils;
import com.zennotec.basic.dialog.CloseCourtDialog;
import com.zennotec.basic.dialog.CloseCourtListener;
import com.zennotec.basic.dialog.DisciplineDialog;
import com.zennotec.basic.dialog.GavelDialog;
import com.zennotec.basic.dialog.OnDialogClickListener;
import com.zennotec.basic.dialog.PlayerDialog;
import com.zennotec.basic.dialog.YhyConfirmDialog;
import com.zennotec.basic.log.LogUtils;
import com.zennotec.basic.service.AuthorizationService;
import com.zennotec.basic.socekt.SocketIo;
import com.zennotec.basic.voice.VoiceListener;
import com.zennotec.basic.voice.VoiceWords;
import com.zennotec.conference.fragment.MaterialFragment;
import com.zennotec.conference.fragment.VideoFragment;
import com.zennotec.conference.http.EnterHttp;
import com.zennotec.conference.listener.XyConnectService;
import com.zennotec.conference.listener.XyListener;
import com.zennotec.conference.model.ContentSocket;
import com.zennotec.conference.model.SignData;
import com.zennotec.conference.model.SignGroup;
import com.zennotec.conference.model.SignMember;
import com.zennotec.conference.model.SocketBaseData;
import com.zennotec.conference.view.SpeakerLayoutBuilder;
import com.zennotec.home.activity.HomeActivity;
import com.zennotec.meet.model.Clerk;
import com.zennotec.meet.model.MeetItem;
import com.zennotec.meet.model.NoteStatus;
import com.zennotec.meet.model.Participant;
import com.zennotec.note.activity.SignActivity;
import com.zennotec.note.fragment.SignFragment;
import com.zennotec.yhy.bf.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.UiThread;

/**
 * Implements VoiceListener so VoiceWords can hand text to words and report disConnect. Its layout,
 * beans, broadcast receivers and result handlers are wired by AndroidAnnotations.
 */
@EActivity(R.layout.activity_conference)
public class Conference extends BasicActivity implements VoiceListener {

    /**
     * Used as the log tag, and as the className that authorizationBroadcast matches and that
     * netHandler sends to AuthorizationService.
     */
    public static final String TAG = Conference.class.getSimpleName();

    /**
     * Every outgoing message is sent through this bean as the JSON text of socketData.
     */
    @Bean
    protected SocketIo mSocketIo;

    /**
     * Filled by initData and serialized into SignActivity's intent when a JUDGE_SIGNATURE_SIGN
     * message arrives.
     */
    @Bean
    public SignData signData;
    /**
     * Its listener is set in initData and cleared in onDestroy. Its hot words are the meeting's
     * participant names.
     */
    @Bean
    public VoiceWords voiceWords;
    /**
     * One shared envelope. initData sets toAccounts once, and each send overwrites the random
     * number, the id and the content before it serializes the envelope.
     */
    @Bean
    public SocketBaseData socketData;

    /**
     * The SDK singleton. Some calls below use NemoSDK.getInstance() directly, which returns the
     * same object.
     */
    private NemoSDK nemoSDK = NemoSDK.getInstance();

    /**
     * Both fragments are created in onCreate and are never reassigned. selectFragment adds each
     * one to the container the first time it is chosen.
     */
    private VideoFragment mVideoFragment;
    public MaterialFragment materialFragment;

    public final int VIDEO_FRAGMENT = 1;
    public final int MATERIAL_FRAGMENT = 2;
    /**
     * Records which fragment is in front. onBackPressed reads it to step back from materials to
     * video before it asks whether to leave.
     */
    public int currenFragment = VIDEO_FRAGMENT;

    /**
     * Set to the size of the video info list on each VIDEO_DATA_SOURCE_CHANGE. Being static, it
     * can be read without a reference to this activity.
     */
    public static volatile int personCount = 0;

    public final int ENTRY_CONFERENCE_WAIT_REQUEST_CODE = 0x1001;
    private final int NETWORK_REMIND_STATE_REQUEST_CODE = 0x1002;
    private final int WIFI_REMIND_STATE_REQUEST_CODE = 0x1003;
    public final int VIDEO_SCREEN_CLOSE_REQUEST_CODE = 0x1004;
    public final int VIDEO_SCREEN_ONPAUSE_REQUEST_CODE = 0x1005;

    /**
     * The message codes EnterHttp sends to netHandler. The SUCCESS message carries the response
     * JSON. FINISH exits when meetData is still null, so a successful parse must be handled before
     * it.
     */
    private final int NET_ENTER_FINISH = 0x2000;
    private final int NET_ENTER_SUCCESS = 0x2001;

    /**
     * The dialogs are created in afterViews only after all permissions are granted, so they stay
     * null while a permission is pending.
     */
    public YhyConfirmDialog alertDialog;
    public CloseCourtDialog closeDialog;
    public DisciplineDialog disciplinedialog;
    private GavelDialog gavelDialog;
    private PlayerDialog playerDialog;

    /**
     * Null until the enter response is parsed, and saved across recreation. While it is null, back
     * only cancels the pending request and finishes.
     */
    public MeetItem meetData = null;

    /**
     * True from creation until the connect-wait screen reports a connection. While true, a
     * repeated-login message only sets isReLogin, and a disconnect clears state and broadcasts
     * instead of leaving.
     */
    private volatile boolean isConnecting = true;

    /**
     * Kept so that onBackPressed can cancel the request while the meeting has not loaded yet.
     */
    private EnterHttp enterHttp = null;

    /**
     * Set by an ACCOUNT_REPEATED_LOGIN message. It makes the final disconnect open HomeActivity
     * with the reLogin extra, and it stops a redial after a blocked screen.
     */
    private boolean isReLogin = false;

    /**
     * Set when a SHIELD_SCREEN message names this participant. The hangup that follows then opens
     * VideoCloseActivity instead of leaving. It is cleared by UNBLOCK, JUDGE_CONTROL_CHANGE, a
     * repeated login or the close screen's result.
     */
    private boolean isTempClose = false;

    /**
     * Taken from a QUIT message's "time" field, 0 when absent, and formatted for the close-court
     * dialog.
     */
    public long caseCostTime;

    /**
     * Taken from a QUIT message's "actualStartTime" field, 0 when absent, and passed on to the
     * close-court dialog.
     */
    public long actualStartTime;

    /**
     * Set once by QUIT before the hangup, so the disconnect handler takes the close-court branch.
     * Back then ends the process.
     */
    public boolean isShutDown = false;

    /**
     * Starts from the meeting's "record_publish" status, where any nonzero value means true, and
     * becomes true on OPEN_NOTE.
     */
    public boolean isOpenNote = false;

    /**
     * The last NETWORK_INDICATOR_LEVEL value, 1 until one arrives. It is re-sent when the judge
     * asks for face verification.
     */
    private volatile int netWorkLevel = 1;

    /**
     * Reacts only to results addressed to this activity or to SignFragment. Any authorizationState
     * other than 0 counts as success: for the enter path afterViews runs again and re-posts the
     * enter request, and for the files path only a toast is shown. A state of 0 hangs up the call.
     */
    @Receiver(actions = {"com.zennotec.authorization"})
    protected void authorizationBroadcast(Context context, Intent intent) {
        if (intent.getStringExtra("className").equals(TAG)
                || intent.getStringExtra("className").equals(SignFragment.class.getSimpleName())) {
            String nextStep = intent.getStringExtra("nextStep");
            if (!(YhyApplication.getSingleton().authorizationState == 0)) {
                if (nextStep.equals("/ots/api/v1/participants/trialId/participantId/actions/enter")) {
                    afterViews();
                } else if (nextStep.equals("/ots/api/v1/files")) {
                    MyToast.showToast(context, getString(R.string.material_upload_authorization_err));
                }
            } else {
                nemoSDK.hangup();
                MyToast.showToast(context, getString(R.string.authorization_err));
            }
        }
    }

    @Override
    protected void onPause() {
        // Keeps the playback position so that onResume can seek the player dialog back to it.
        if (playerDialog != null && playerDialog.isShowing()) {
            nowSeek = playerDialog.pause();
        }
        super.onPause();
    }

    /**
     * Parses the broadcast's "msg" JSON and dispatches on its "type" field while it holds the
     * activity's monitor.
     */
    @Receiver(actions = {"socket.broad.cast"})
    protected void socketBroadcast(Context context, Intent intent) {
        synchronized (Conference.this) {
            JSONObject jo = JSONObject.parseObject(intent.getStringExtra("msg"));

            // A repeated login is handled whatever the conference state. Every other type below
            // needs isInConference and a participant.
            if (jo.getString("type").equals("ACCOUNT_REPEATED_LOGIN")) {

                LogUtils.getInstance().write(TAG, "message MESSAGE_TYPE_ACCOUNT_REPEATED_LOGIN");
                isReLogin = true;

                // During connecting or after shutdown only the flag is recorded.
                // entryConferenceWaitResult then hangs up, and the disconnect handler sends the
                // user home with reLogin.
                if (isShutDown || isConnecting) {
                    return;
                }
                dialogDis();

                // When the screen is already blocked the call is gone and no hangup event will
                // come, so the disconnect path is driven directly. isTempClose is cleared first so
                // that the handler goes past the close-screen branch and on to the reLogin route.
                if (isTempClose) {
                    isTempClose = false;
                    xyHandler.sendEmptyMessage(Constants.CALL_STATE_CHANGE_DISCONNECTED);
                } else {
                    nemoSDK.hangup();
                }
            } else {
                if (!YhyApplication.getSingleton().isInConference || null == YhyApplication.getSingleton().participant) {
                    return;
                }

                // Answers the judge with this device's certification result and its current
                // network figures.
                if (jo.getString("type").equals("JUDGE_CONFIRM_FACE_VERIFICATION")) {
                    sendFaceCertifySocketData();
                    sendNetState(netWorkLevel);
                } else if (jo.getString("type").equals("OPEN_NOTE")) {
                    if (!isOpenNote) {
                        MyToast.showToast(Conference.this, "笔录已公开");
                        isOpenNote = true;
                    }
                } else if (jo.getString("type").equals("SHIELD_SCREEN")) {

                    // Only a block whose mark matches this participant applies. The flag is set
                    // before the hangup so that the disconnect handler opens VideoCloseActivity.
                    if (jo.getJSONObject("data").getString("mark").equals(YhyApplication.getSingleton().participant.getMark())) {
                        LogUtils.getInstance().write(TAG, "message 收到屏蔽视频的消息");
                        isTempClose = true;
                        nemoSDK.hangup();
                    }

                } else if (jo.getString("type").equals("UNBLOCK")) {

                    if (jo.getJSONObject("data").getString("mark").equals(YhyApplication.getSingleton().participant.getMark())) {
                        // The flag is cleared before the broadcast so that a later disconnect is
                        // treated as a normal one.
                        isTempClose = false;
                        LogUtils.getInstance().write(TAG, "message 解除屏蔽视频");
                        Intent intentVideoDisconnected = new Intent("com.zennotec.video.disconnected");
                        Conference.this.sendBroadcast(intentVideoDisconnected);
                    }

                } else if (jo.getString("type").equals("JUDGE_CONTROL_CHANGE")) {

                    // A change of control lifts any block the same way UNBLOCK does, but without
                    // checking the mark.
                    if (isTempClose) {
                        isTempClose = false;
                        LogUtils.getInstance().write(TAG, "message 法官切换权限 解除屏蔽视频");
                        Intent intentVideoDisconnected = new Intent("com.zennotec.video.disconnected");
                        Conference.this.sendBroadcast(intentVideoDisconnected);
                    }
                } else if (jo.getString("type").equals("QUIT")) {
                    // Handled only once. Both times default to 0 when the data lacks them, and
                    // isShutDown must be set before hangup so that the disconnect handler shows
                    // the close-court dialog.
                    if (!isShutDown) {
                        LogUtils.getInstance().write(TAG, "message SOCKET_MESSAGE_QUIT");
                        LogUtils.getInstance().uploadLog();
                        caseCostTime = jo.getJSONObject("data").containsKey("time") ? jo.getJSONObject("data").getLong("time") : 0;
                        actualStartTime = jo.getJSONObject("data").containsKey("actualStartTime") ? jo.getJSONObject("data").getLong("actualStartTime") : 0;
                        isShutDown = true;
                        nemoSDK.hangup();
                    }
                } else if (jo.getString("type").equals("END")) {
                    LogUtils.getInstance().write(TAG, "message SOCKET_MESSAGE_END");
                    // Once isEnd is set, disConnect never restarts the voice transform.
                    YhyApplication.getSingleton().isEnd = true;
                    voiceWords.stopRecording();
                } else if (BasicActivityStackManager.getCurrentActivity() instanceof Conference) {
                    if (jo.getString("type").equals("JUDGE_COURT_DISCIPLINE")) {

                        // While the video is blocked, no discipline playback is shown.
                        if (isTempClose) {
                            return;
                        }

                        LogUtils.getInstance().write(TAG, "conference message .SOCKET_MESSAGE_COURT_DISCLPLINE");
                        // The player dialog replaces the discipline dialog and cannot be
                        // cancelled, so it stays open until JUDGE_CLOSE_DISCIPLINE dismisses it.
                        playerDialog.show();
                        if (disciplinedialog.isShowing()) {
                            disciplinedialog.dismiss();
                        }
                        playerDialog.setCancelable(false);
                    } else if (jo.getString("type").equals("JUDGE_CLOSE_DISCIPLINE")) {
                        LogUtils.getInstance().write(TAG, "conference message .SOCKET_MESSAGE_CLOSE_COURT_DISCLPLINE");
                        if (playerDialog.isShowing()) {
                            playerDialog.dismiss();
                        }
                    } else if (jo.getString("type").equals("SHOW_GAVE")) {

                        // No gavel animation is shown while blocked. Otherwise the gavel dialog is
                        // shown and cannot be cancelled.
                        if (isTempClose) {
                            return;
                        }

                        LogUtils.getInstance().write(TAG, " conference message .SOCKET_MESSAGE_GAVEL");
                        gavelDialog.show();
                        gavelDialog.setCancelable(false);
                    } else if (jo.getString("type").equals("JUDGE_SIGNATURE_SIGN")) {
                        LogUtils.getInstance().write(TAG, "message SOCKET_MESSAGE_JUDGE_SIGNATURE_SIGN");
                        // signData is serialized and sent to SignActivity at page 0. The toast
                        // depends on the message's signatrueState flag: true asks the user to
                        // confirm, and false reports cleared signatures.
                        String signDataString = JSONObject.toJSONString(signData);
                        if (TextUtils.isEmpty(signDataString)) {
                            MyToast.showToast(context, "数据错误，无法查看");
                            return;
                        } else {
                            JSONObject jsonObject = (JSONObject) JSONObject.parse(jo.getString("data"));
                            Intent signIntent = new Intent(context, WidgetGenerated_ClassUtils.get(SignActivity.class));
                            signIntent.putExtra("signData", signDataString);
                            signIntent.putExtra("currentPage", 0);
                            context.startActivity(signIntent);
                            if (jsonObject.getBoolean("signatrueState")) {
                                MyToast.showToast(context, "请确认笔录后签名！");
                            } else {
                                MyToast.showToast(context, "签名信息被清除！");
                            }
                            return;
                        }

                    }
                }
            }
        }
    }

    @Receiver(actions = {"android.net.conn.CONNECTIVITY_CHANGE"})
    public void netConnectState(Context context, Intent intent) {
        // Before afterViews has made the dialogs (permissions still pending) there is no call to
        // leave, so nothing is asked.
        if (!Utils.isNetworkAvailable(Conference.this) && null != alertDialog) {
            // Built only when the network is gone. Confirming hangs up, and with no network the
            // disconnect handler then clears state and opens HomeActivity.
            alertDialog.bindData(View.GONE, getString(R.string.alarm),
                    getString(R.string.net_disconnected_exit_meet));
            alertDialog.setCancelable(false);
            alertDialog.setListener(new OnDialogClickListener() {
                @Override
                public void clickSure(YhyConfirmDialog dialog, Context c) {
                    nemoSDK.hangup();
                    dialog.dismiss();
                }

                @Override
                public void clickCancel(YhyConfirmDialog dialog, Context c) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // meetData is restored here for a recreated activity. It is read before afterViews runs
        // again.
        super.onCreate(savedInstanceState);

        LogUtils.getInstance().write(TAG, "onCreate");

        if (savedInstanceState != null) {
            meetData = (MeetItem) savedInstanceState.getSerializable("meetData");
        }

        // Keeps the screen awake for as long as the conference window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The fragments are created but not added. selectFragment adds them on first use.
        mVideoFragment = WidgetGenerated_ClassUtils.newInstance(VideoFragment.class);
        materialFragment = WidgetGenerated_ClassUtils.newInstance(MaterialFragment.class);
        currenFragment = VIDEO_FRAGMENT;
    }

    /**
     * Runs after the layout is injected, again after each granted permission, and after a
     * successful re-authorization. The first missing permission is requested and the method
     * returns, so the four are requested one at a time. A missing zjhm, trialId or participantId
     * finishes the activity.
     */
    @AfterViews
    public void afterViews() {
        if (!checkPermissions(Manifest.permission.CAMERA, Constants.PERMISION_CAMERA)
                || !checkPermissions(Manifest.permission.RECORD_AUDIO, Constants.PERMISION_RECORD_AUDIO)
                || !checkPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Constants.PERMISION_READ_EXTERNAL_STORAGE)
                || !checkPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Constants.PERMISION_WRITE_EXTERNAL_STORAGE)) {
            return;
        }
        if (TextUtils.isEmpty(YhyApplication.getSingleton().zjhm)) {
            finish();
        } else {
            // The dialogs are created on every full pass, so each rerun replaces them.
            alertDialog = new YhyConfirmDialog(this);
            closeDialog = new CloseCourtDialog(this);
            disciplinedialog = new DisciplineDialog(this);
            gavelDialog = new GavelDialog(this);
            playerDialog = new PlayerDialog(this);
            String trialId = getIntent().getStringExtra("trialId");
            String participantId = getIntent().getStringExtra("participantId");
            if (!TextUtils.isEmpty(trialId) && !TextUtils.isEmpty(participantId)) {
                enterHttp = new EnterHttp(netHandler, NET_ENTER_SUCCESS, NET_ENTER_FINISH);
                // Fills the path template. For example, trialId "T1" and participantId "P9" give
                // "/ots/api/v1/participants/T1/P9/actions/enter".
                String enterUri = "/ots/api/v1/participants/trialId/participantId/actions/enter".replace("trialId",
                        trialId).replace("participantId", participantId);
                AsyncHttpHelper.postNoParams(enterUri, enterHttp);
            } else {
                finish();
                return;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a switch to landscape resizes the video, and only once the video fragment is
        // attached.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mVideoFragment != null && mVideoFragment.isAdded()) {
                delayDrawView();
            }
        }
    }

    /**
     * Waits one second on the UI thread before resizing, which gives the new orientation time to
     * take effect.
     */
    @UiThread(delay = 1 * 1000)
    protected void delayDrawView() {
        mVideoFragment.resizeVideoView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // meetData is the only state saved here. The flags and dialogs are rebuilt from scratch.
        outState.putSerializable("meetData", meetData);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {

        // Seeks back to the position stored in onPause before the activity resumes.
        if (playerDialog != null && playerDialog.isShowing())
            playerDialog.playToSeek(nowSeek);

        super.onResume();
        // Any exception from the title update is logged rather than allowed to end onResume.
        try {
            mVideoFragment.showVideoPlayTitle();
        } catch (Exception e) {
            LogUtils.getInstance().recordErr(e);
        }
    }

    private int nowSeek;

    /**
     * Detaches the SDK listener and the voice listener so that later callbacks do not reach a
     * destroyed activity. Dialogs are dismissed while isDestroyed is still false.
     */
    @Override
    protected void onDestroy() {
        LogUtils.getInstance().write(TAG, "onDestroy");
        nemoSDK.setNemoSDKListener(null);
        dialogDis();
        alertDialog = null;
        closeDialog = null;
        disciplinedialog = null;
        voiceWords.setListener(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Before the meeting loads, back cancels the pending enter request and leaves.
        if (meetData == null) {
            if (null != enterHttp) {
                enterHttp.cancelRequest(true);
            }

            finish();

        } else {
            // After shutdown, back closes every activity and ends the process, as the close-court
            // dialog does.
            if (isShutDown) {
                BasicActivityStackManager.finishOtherActivity(this);
                BasicActivityStackManager.finishCurrentActivity();
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                // From materials, back returns to the video. From the video it asks for
                // confirmation, and confirming hangs up.
                if (currenFragment == MATERIAL_FRAGMENT) {
                    selectFragment(VIDEO_FRAGMENT);
                } else {
                    alertDialog.bindData(View.VISIBLE, getString(R.string.alarm),
                            getString(R.string.exit_meet_content));
                    alertDialog.setListener(new OnDialogClickListener() {
                        @Override
                        public void clickSure(YhyConfirmDialog dialog, Context c) {
                            nemoSDK.hangup();
                            dialog.dismiss();
                        }

                        @Override
                        public void clickCancel(YhyConfirmDialog dialog, Context c) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            }
        }
    }

    /**
     * The choice is stored even if the activity is finishing. Video forces landscape and materials
     * force portrait. The other fragment is hidden, the chosen one is added once, and
     * commitAllowingStateLoss avoids an exception when this runs after state has been saved.
     */
    public void selectFragment(int currenFragment) {
        this.currenFragment = currenFragment;
        if (isDestroyed() || isFinishing()) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();

        switch (currenFragment) {
            case VIDEO_FRAGMENT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                if (!materialFragment.isHidden()) {
                    transaction.hide(materialFragment);
                }
                if (!mVideoFragment.isAdded()) {
                    transaction.add(R.id.content_frame, mVideoFragment);
                }
                transaction.show(mVideoFragment);
                break;
            case MATERIAL_FRAGMENT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (!mVideoFragment.isHidden()) {
                    transaction.hide(mVideoFragment);
                }
                if (!materialFragment.isAdded()) {
                    transaction.add(R.id.content_frame, materialFragment);
                }
                transaction.show(materialFragment);
                break;

            default:
                break;
        }
        transaction.commitAllowingStateLoss();
    }

    private void dialogDis() {
        // Nothing is dismissed once the activity is destroyed; onDestroy itself still dismisses.
        if (isDestroyed()) {
            return;
        }

        // Only the three dialogs held in fields are dismissed here. The gavel and player dialogs
        // are left as they are.
        if (null != alertDialog) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
        if (null != closeDialog) {
            if (closeDialog.isShowing()) {
                closeDialog.dismiss();
            }
        }
        if (null != disciplinedialog) {
            if (disciplinedialog.isShowing()) {
                disciplinedialog.dismiss();
            }
        }
    }

    /**
     * Branches on Utils.getNetType. 0 opens WifiRemind, whose result always connects. 1 connects
     * at once. Any other value opens ConnectStateActivity with CONFERENCE_WIFI_ERROR, and its
     * result connects only if the network is back.
     */
    private void jumpByNet() {
        switch (Utils.getNetType(this)) {
            case 0:
                Intent mobileItent = new Intent(this, WidgetGenerated_ClassUtils.get(WifiRemind.class));
                startActivityForResult(mobileItent, WIFI_REMIND_STATE_REQUEST_CODE);
                break;
            case 1:
                connectToXy();
                break;
            default:
                Intent intent = new Intent(this, WidgetGenerated_ClassUtils.get(ConnectStateActivity.class));
                intent.putExtra("ah", meetData.getName());
                intent.putExtra("ajmc", meetData.getContent());
                intent.putExtra("state", Constants.CONFERENCE_WIFI_ERROR);
                startActivityForResult(intent, NETWORK_REMIND_STATE_REQUEST_CODE);
                break;
        }
    }

    /**
     * Builds a NETWORK_INFO message. The participant is read without a null check, so callers must
     * run while one is set. Without statistics only the level is sent.
     */
    private void sendNetState(int level) {
        NewStatisticsInfo infos = nemoSDK.getStatisticsInfo();
        ContentSocket contentSocket = new ContentSocket();
        contentSocket.getData().put("reserveId", YhyApplication.getSingleton().participant.getReserveId());
        contentSocket.getData().put("mark", YhyApplication.getSingleton().participant.getMark());
        contentSocket.setType("NETWORK_INFO");
        Map<String, Integer> networkInfos = new HashMap<>();
        if (infos == null) {
            networkInfos.put("level", level);
        } else {
            Map<String, Object> netMap = infos.networkInfo;
            // Each figure is parsed through BigDecimal from its text and truncated by intValue, so
            // an rtt of "35.7" becomes 35. A missing key becomes 0.
            networkInfos.put("rtt", netMap.containsKey("rtt") ? new BigDecimal(netMap.get("rtt").toString()).intValue() : 0);
            networkInfos.put("rxDetectBw", netMap.containsKey("rxDetectBw") ? new BigDecimal(netMap.get("rxDetectBw").toString()).intValue() : 0);
            networkInfos.put("rxJitter", netMap.containsKey("rxJitter") ? new BigDecimal(netMap.get("rxJitter").toString()).intValue() : 0);
            networkInfos.put("rxLost", netMap.containsKey("rxLost") ? new BigDecimal(netMap.get("rxLost").toString()).intValue() : 0);
            networkInfos.put("txDetectBw", netMap.containsKey("txDetectBw") ? new BigDecimal(netMap.get("txDetectBw").toString()).intValue() : 0);
            networkInfos.put("txJitter", netMap.containsKey("txJitter") ? new BigDecimal(netMap.get("txJitter").toString()).intValue() : 0);
            networkInfos.put("txLost", netMap.containsKey("txLost") ? new BigDecimal(netMap.get("txLost").toString()).intValue() : 0);
            networkInfos.put("level", level);
            List<Map<String, Object>> vrx = new ArrayList<>();
            if (infos.people != null && infos.people.containsKey("videoRxInfo")) {
                vrx = infos.people.get("videoRxInfo");
            }

            // Adds up actBw over all received video streams. Because int += float truncates after
            // each step, values of 512.6 and 300.2 give 512 and then 812.
            if (!Optionals.isEmtpy(vrx)) {
                int rxActBw = 0;

                for (int i = 0, len = vrx.size(); i < len; i++) {
                    Map<String, Object> value = vrx.get(i);
                    rxActBw += value.containsKey("actBw") ? Float.valueOf(value.get("actBw").toString()) : 0;
                }
                networkInfos.put("rxActBw", rxActBw);
            } else {
                networkInfos.put("rxActBw", 0);
            }

            List<Map<String, Object>> vtx = new ArrayList<>();
            if (infos.people != null && infos.people.containsKey("videoTxInfo")) {
                vtx = infos.people.get("videoTxInfo");
            }

            // The same summing is applied to the sent video streams. An empty or absent list gives
            // 0.
            if (!Optionals.isEmtpy(vtx)) {
                int txActBw = 0;

                for (int i = 0, len = vtx.size(); i < len; i++) {
                    Map<String, Object> value = vtx.get(i);
                    txActBw += value.containsKey("actBw") ? Float.valueOf(value.get("actBw").toString()) : 0;
                }
                networkInfos.put("txActBw", txActBw);
            } else {
                networkInfos.put("txActBw", 0);
            }

        }

        contentSocket.getData().put("networkInfo", networkInfos);

        // Math.random() * 9 + 1 lies in [1, 10), so after multiplying by 100000000 and casting,
        // the result is a nine-digit value from 100000000 to 999999999.
        socketData.setMsgRandom((int) ((Math.random() * 9 + 1) * 100000000));
        socketData.setMsgId(UUID.randomUUID()
                .toString());
        socketData.setContent(contentSocket);
        mSocketIo.sendMsg(JSONObject.toJSONString(socketData));
    }

    /**
     * Receives the events that XyConnectService and XyListener post, plus the disconnect that
     * socketBroadcast sends directly. It is created during construction, so it handles them on the
     * main thread.
     */
    private Handler xyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // On failure the conference state is cleared and listeners get 4097. The activity
                // finishes here only when ConnectStateActivity is not in front.
                case Constants.CALL_FAILED:
                    LogUtils.getInstance().write(TAG, "呼叫小鱼失败");
                    unInitData();
                    Intent callFailIntent = new Intent("com.zennotec.net.state.broadcast");
                    callFailIntent.putExtra("msg", Constants.CALL_FAILED);
                    sendBroadcast(callFailIntent);
                    if (!(BasicActivityStackManager.getCurrentActivity() instanceof ConnectStateActivity)) {
                        LogUtils.getInstance().write(TAG, "呼叫小鱼失败，直接退出");
                        finish();
                    }
                    break;
                // A service failure is only logged with arg1 and broadcast. The activity stays
                // open.
                case Constants.CONNECT_SERVICE_FAIL:
                    LogUtils.getInstance().write(TAG, "XY CONNECT_SERVICE_FAIL，"
                            + msg.arg1);
                    Intent serviceFailIntent = new Intent("com.zennotec.net.state.broadcast");
                    serviceFailIntent.putExtra("msg", Constants.CONNECT_SERVICE_FAIL);
                    sendBroadcast(serviceFailIntent);
                    break;
                // Once the login succeeds, the SDK options are set and the meeting's number and
                // password are dialed.
                case Constants.CONNECT_SERVICE_SUCCESS:
                    NemoSDK.getInstance().setPortraitLandscape(false);
                    NemoSDK.getInstance().setMicDataByAEReadyEnabled(true);
                    nemoSDK.makeCall(meetData.getAinemoMeta().getAinemoNumber(), meetData.getAinemoMeta().getAinemoPassword());
                    LogUtils.getInstance().write(TAG, new StringBuffer("XY").append(" conference number,").append(meetData.getAinemoMeta().getAinemoNumber()).append(" ").append(meetData.getAinemoMeta().getAinemoPassword()).toString());
                    break;
                case Constants.CALL_STATE_CHANGE_CONNECTTING:
                    LogUtils.getInstance().write(TAG, "正在连接小鱼");
                    // Brings the video fragment forward, adding it if needed, before the call
                    // connects.
                    selectFragment(VIDEO_FRAGMENT);
                    break;
                case Constants.VIDEO_DATA_SOURCE_CONNECED:
                    LogUtils.getInstance().write(TAG, "入会成功");
                    // Announces entry over the socket and reports the network level. It then sets
                    // the speaker layout, marks the app as in conference and broadcasts the
                    // connected state.
                    Conference.this.sendConferenceReserveSocket("ENTER_RESERVE");
                    sendNetState(netWorkLevel);
                    Utils.switchVoiceOutputType();
                    nemoSDK.setLayoutBuilder(new SpeakerLayoutBuilder());
                    YhyApplication.getSingleton().isInConference = true;
                    Intent intent = new Intent("com.zennotec.net.state.broadcast");
                    intent.putExtra("msg", Constants.VIDEO_DATA_SOURCE_CONNECED);
                    sendBroadcast(intent);

                    // If the video fragment is not attached, the entry is treated as a disconnect:
                    // state is cleared and the disconnect is broadcast.
                    if (null != mVideoFragment && mVideoFragment.isAdded()) {

                        // isStop is true when initData saw meeting status 5. In that case the own
                        // video is muted, the mic state is set and VideoCloseActivity opens.
                        // Otherwise mute is cancelled and the voice transform starts.
                        if (YhyApplication.getSingleton().isStop) {
                            mVideoFragment.remoteVideoView.mineMute();
                            nemoSDK.enableMic(true, true);
                            if (mVideoFragment.remoteVideoView.isMineFullScreen()) {
                                mVideoFragment.micState.setBackgroundResource(R.mipmap.mic_mute);
                            }
                            Intent pauseIntent = new Intent(Conference.this, WidgetGenerated_ClassUtils.get(VideoCloseActivity.class));
                            Conference.this.startActivityForResult(pauseIntent, VIDEO_SCREEN_ONPAUSE_REQUEST_CODE);
                        } else {
                            mVideoFragment.remoteVideoView.mineMuteCancel();
                            voiceWords.transform();
                        }
                    } else {
                        unInitData();
                        Intent disconnectIntent = new Intent("com.zennotec.net.state.broadcast");
                        disconnectIntent.putExtra("msg", Constants.CALL_STATE_CHANGE_DISCONNECTED);
                        sendBroadcast(disconnectIntent);
                    }

                    break;
                case Constants.CALL_STATE_CHANGE_DISCONNECTED:
                    LogUtils.getInstance().write(TAG, "连接小鱼中断");
                    // Recording stops and video resources are released before any branch is
                    // chosen. The checks then run in a fixed order: blocked, still connecting,
                    // shut down, no network, no participant, and finally relogin or finish.
                    voiceWords.stopRecording();
                    mVideoFragment.releaseResource();

                    // A blocked screen opens the close screen and keeps the conference state, so
                    // that its result can redial.
                    if (isTempClose) {
                        Intent closeIntent = new Intent(Conference.this, WidgetGenerated_ClassUtils.get(VideoCloseActivity.class));
                        Conference.this.startActivityForResult(closeIntent, VIDEO_SCREEN_CLOSE_REQUEST_CODE);
                        return;
                    }

                    if (isConnecting) {
                        unInitData();
                        Intent disconnectIntent = new Intent("com.zennotec.net.state.broadcast");
                        disconnectIntent.putExtra("msg", Constants.CALL_STATE_CHANGE_DISCONNECTED);
                        sendBroadcast(disconnectIntent);
                        return;
                    }

                    if (null != materialFragment && materialFragment.isAdded()) {

                    }

                    // After QUIT both fragments are removed and the close-court dialog follows one
                    // second later.
                    if (isShutDown) {
                        FragmentTransaction transaction = getSupportFragmentManager()
                                .beginTransaction();

                        if (null != mVideoFragment && mVideoFragment.isAdded()) {
                            transaction.remove(mVideoFragment);
                        }
                        if (null != materialFragment && materialFragment.isAdded()) {
                            transaction.remove(materialFragment);
                        }
                        transaction.commitAllowingStateLoss();

                        showCloseCourt(caseCostTime, actualStartTime);
                    } else {

                        // With no network the state is cleared and HomeActivity opens without
                        // finishing this activity.
                        if (!Utils.isNetworkAvailable(Conference.this)) {
                            unInitData();
                            Intent homeIntent = new Intent(Conference.this, WidgetGenerated_ClassUtils.get(HomeActivity.class));
                            Conference.this.startActivity(homeIntent);
                            return;
                        }

                        if (YhyApplication.getSingleton().participant == null) {
                            Conference.this.finish();
                            return;
                        }

                        // The participant is cleared before the relogin check, so later socket
                        // messages other than a repeated login are ignored.
                        unInitData();

                        if (isReLogin) {
                            Intent reLoginIntent = new Intent(Conference.this, WidgetGenerated_ClassUtils.get(HomeActivity.class));
                            reLoginIntent.putExtra("reLogin", true);
                            Conference.this.startActivity(reLoginIntent);
                        } else {
                            Conference.this.finish();
                        }
                    }
                    break;
                case Constants.VIDEO_DATA_SOURCE_CHANGE:
                    // The count is taken at once, and the list reaches the fragment through the
                    // main-thread scheduler.
                    personCount = ((List<VideoInfo>) msg.obj).size();
                    Observable.just((List<VideoInfo>) msg.obj)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<List<VideoInfo>>() {
                                @Override
                                public void accept(List<VideoInfo> videoInfos) throws Exception {
                                    mVideoFragment.onVideoDataSourceChange(videoInfos);
                                }
                            });
                    break;
                case Constants.NETWORK_INDICATOR_LEVEL:

                    // arg1 carries the level. It is stored for later face-verification replies and
                    // sent at once.
                    netWorkLevel = msg.arg1;
                    sendNetState(netWorkLevel);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles the enter request's messages on the main thread.
     */
    private Handler netHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NET_ENTER_FINISH:
                    // With meetData loaded, initData fills signData and the socket recipients and
                    // finds this device's participant. If no participant matches, the activity
                    // shows a toast and exits. Otherwise it closes the dialogs and picks a path by
                    // network type.
                    if (null == meetData) {
                        LogUtils.getInstance().write(TAG, "NET_ENTER_FINISH，meetData null,exit");
                        finish();
                    } else {
                        initData();
                        if (null == YhyApplication.getSingleton().participant) {
                            MyToast.showToast(Conference.this, getString(R.string.par_init_err));
                            LogUtils.getInstance().write(TAG, "NET_ENTER_FINISH，participant null,exit");
                            finish();
                        } else {
                            Conference.this.dialogDis();
                            Conference.this.jumpByNet();
                        }
                    }
                    break;

                case NET_ENTER_SUCCESS:
                    JSONObject data = (JSONObject) msg.obj;
                    // A 401 code starts AuthorizationService with the enter path as nextStep. Its
                    // broadcast later reaches authorizationBroadcast, which reruns afterViews. Any
                    // other code parses the "data" object into meetData. A response without "code"
                    // leaves meetData unchanged.
                    if (data.containsKey("code")) {
                        int code = data.getIntValue("code");
                        if (code == 401) {
                            Intent intent = new Intent();
                            intent.setClass(Conference.this, WidgetGenerated_ClassUtils.get(AuthorizationService.class));
                            intent.putExtra("nextStep", "/ots/api/v1/participants/trialId/participantId/actions/enter");
                            intent.putExtra("className", Conference.TAG);
                            startService(intent);
                            return;
                        }
                        meetData = JSON.parseObject(data.getJSONObject("data").toString(), MeetItem.class);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Sets isConnecting and logs in with a display name of title, a space and name, for example "A
     * B". It uses the first 10 characters of the participant id, so the id needs at least 10.
     * ConnectStateActivity's result arrives at entryConferenceWaitResult.
     */
    private void connectToXy() {
        isConnecting = true;
        Participant p = YhyApplication.getSingleton().participant;
        nemoSDK.loginExternalAccount(new StringBuffer(p.getTitle()).append(" ").append(p.getName()).toString(),
                p.getId().substring(0, 10),
                new XyConnectService(Conference.this, xyHandler));

        nemoSDK.setNemoSDKListener(new XyListener(Conference.this, xyHandler));

        Intent connectIntent = new Intent(Conference.this, WidgetGenerated_ClassUtils.get(ConnectStateActivity.class));
        connectIntent.putExtra("ah", meetData.getName());
        connectIntent.putExtra("ajmc", meetData.getContent());
        connectIntent.putExtra("state", Constants.CONFREENCE_CONNECTTING);
        startActivityForResult(connectIntent, ENTRY_CONFERENCE_WAIT_REQUEST_CODE);
    }

    private boolean checkPermissions(String riskPermission, int permissionCode) {
        // Below API 23 permissions are granted at install, so no request is made.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        //查看是否授权
        int permissionState = checkSelfPermission(riskPermission);
        //未授权则申请授权
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            //申请授权
            String[] permissions = new String[]{riskPermission};
            // The answer arrives at onRequestPermissionsResult, which reruns afterViews on a
            // grant.
            requestPermissions(permissions, permissionCode);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A refused camera or microphone permission finishes the activity. A refused storage
        // permission only shows a toast, and afterViews is not rerun.
        switch (requestCode) {
            case Constants.PERMISION_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    afterViews();
                } else {
                    finish();
                    MyToast.showToast(Conference.this, getString(R.string.camera_right_lose));
                }
                break;
            case Constants.PERMISION_RECORD_AUDIO:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    afterViews();
                } else {
                    finish();
                    MyToast.showToast(Conference.this, getString(R.string.sound_right_lose));
                }
                break;
            case Constants.PERMISION_READ_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    afterViews();
                } else {
                    MyToast.showToast(Conference.this, getString(R.string.sd_right_lose));
                }
                break;
            case Constants.PERMISION_WRITE_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    afterViews();
                } else {
                    MyToast.showToast(Conference.this, getString(R.string.sd_right_lose));
                }
                break;
        }
    }

    @OnActivityResult(ENTRY_CONFERENCE_WAIT_REQUEST_CODE)
    public void entryConferenceWaitResult(Intent data, int resultCode) {
        // Only VIDEO_DATA_SOURCE_CONNECED counts as joined, and any other result finishes.
        // Clearing isConnecting sends later disconnects down the normal path. A relogin received
        // while connecting hangs up now, and otherwise the discipline dialog follows after one
        // second.
        if (resultCode == Constants.VIDEO_DATA_SOURCE_CONNECED) {
            isConnecting = false;
            if (isReLogin) {
                nemoSDK.hangup();
            } else {
                showDiscipline();
            }
        } else {
            finish();
        }
    }

    @OnActivityResult(VIDEO_SCREEN_CLOSE_REQUEST_CODE)
    public void videoScreenCloseResult(Intent data, int resultCode) {
        // The flag is cleared first. RESULT_OK then runs the disconnect handler as a normal leave.
        // Any other result redials the same meeting unless a relogin is pending.
        isTempClose = false;
        if (resultCode == Activity.RESULT_OK) {
            xyHandler.sendEmptyMessage(Constants.CALL_STATE_CHANGE_DISCONNECTED);
        } else {

            if (isReLogin) {

            } else {
                nemoSDK.setPortraitLandscape(false);
                NemoSDK.getInstance().setMicDataByAEReadyEnabled(true);
                nemoSDK.makeCall(meetData.getAinemoMeta().getAinemoNumber(), meetData.getAinemoMeta().getAinemoPassword());
            }
        }
    }

    @OnActivityResult(NETWORK_REMIND_STATE_REQUEST_CODE)
    public void networkRemindResult(Intent data, int resultCode) {
        // Connects only if the network came back while the reminder was shown, and finishes
        // otherwise.
        if (Utils.isNetworkAvailable(Conference.this)) {
            connectToXy();
        } else {
            finish();
        }
    }

    @OnActivityResult(WIFI_REMIND_STATE_REQUEST_CODE)
    public void wifiRemindResult(Intent data, int resultCode) {
        // Connects whatever the reminder returned.
        connectToXy();
    }

    public void sendConferenceReserveSocket(String conferenceType) {
        // Nothing is sent without a participant. The message carries only the given type and the
        // reserveId.
        if (null != YhyApplication.getSingleton().participant) {
            ContentSocket connectSocket = new ContentSocket();
            connectSocket.setType(conferenceType);
            connectSocket.getData().put("reserveId",
                    YhyApplication.getSingleton().participant.getReserveId());

            socketData.setMsgRandom((int) ((Math.random() * 9 + 1) * 100000000));
            socketData.setMsgId(UUID.randomUUID()
                    .toString());
            socketData.setContent(connectSocket);
            mSocketIo.sendMsg(JSONObject.toJSONString(socketData));
        }
    }

    /**
     * This does nothing without a participant. The result sent is the application's isCertify
     * value.
     */
    public void sendFaceCertifySocketData() {
        if (null == YhyApplication.getSingleton().participant) {
            return;
        }
        ContentSocket contentSocket = new ContentSocket();
        contentSocket.setType("FACE_VERIFICATION");
        contentSocket.getData().put("reserveId", YhyApplication.getSingleton().participant.getReserveId());
        contentSocket.getData().put("mark", YhyApplication.getSingleton().participant.getMark());
        contentSocket.getData().put("result", YhyApplication.getSingleton().isCertify);

        socketData.setMsgRandom((int) ((Math.random() * 9 + 1) * 100000000));
        socketData.setMsgId(UUID.randomUUID()
                .toString());
        socketData.setContent(contentSocket);
        mSocketIo.sendMsg(JSONObject.toJSONString(socketData));
    }

    /**
     * Builds the sign group from the meeting's reserveId and name. Every participant becomes a
     * member. The one whose mark ends with zjhm becomes the current member and sets the signing
     * order. Clerks whose title lacks the fixed text are added as managers.
     */
    private void initData() {
        voiceWords.setListener(this);
        SignGroup signGroup = new SignGroup();

        signGroup.setId(meetData.getReserveId());
        signGroup.setName(meetData.getName());
        signData.setGroup(signGroup);

        List<SignMember> members = new ArrayList<SignMember>();
        for (Participant participant : meetData.getParticipants()) {
            SignMember member = new SignMember();
            member.setId(participant.getMark());
            member.setName(participant.getName());
            member.setTitle(participant.getTitle());
            members.add(member);

            // If several marks end with zjhm, the last one wins here and in the loop below. For
            // zjhm "1234", the mark "X-1234" matches and "Y-5678" does not.
            if (participant.getMark().endsWith(YhyApplication.getSingleton().zjhm)) {
                signData.setCurrentMemberId(participant.getMark());
                signData.setSignatureOrder(participant.getParticipantOrder());
            }
        }
        for (Clerk clert : meetData.getClerk()) {
            if (!clert.getJuryTitle().contains("人民陪审员")) {
                signData.getManagerIds().add(clert.getJuryMark());
            }
        }
        signData.setMembers(members);

        // The recipients are every other participant's mark plus every clerk mark, without
        // duplicates. The matched participant becomes the application's participant.
        List<String> toList = new ArrayList<String>();
        for (Participant participant : meetData.getParticipants()) {
            if (participant.getMark()
                    .endsWith(YhyApplication.getSingleton().zjhm)) {
                YhyApplication.getSingleton().participant = participant;
            } else {
                if (!toList.contains(participant.getMark())) {
                    toList.add(participant.getMark());
                }
            }
        }

        for (Clerk clert : meetData.getClerk()) {
            if (!toList.contains(clert.getJuryMark()))
                toList.add(clert.getJuryMark());
        }
        socketData.setToAccounts(toList);
        // Status 1 means closed and not stopped, and sends face verification once per participant
        // with titleGroup 1 and connectStatus 1. Status 5 means open and stopped. Status 2 means
        // open. Any other status marks the court closed and leaves isStop unchanged.
        if (meetData.getStatus() == 1) {
            YhyApplication.getSingleton().isCourtOpen = false;
            YhyApplication.getSingleton().isStop = false;

            for (Participant participant : meetData.getParticipants()) {
                if (participant.getTitleGroup() == 1 && participant.getParticipantMetaList().getConnectStatus() == 1) {
                    if (null != YhyApplication.getSingleton().participant) {
                        sendFaceCertifySocketData();
                    }
                }
            }
        } else if (meetData.getStatus() == 5) {
            YhyApplication.getSingleton().isCourtOpen = true;
            YhyApplication.getSingleton().isStop = true;
            sendFaceCertifySocketData();
        } else if (meetData.getStatus() == 2) {
            YhyApplication.getSingleton().isCourtOpen = true;
            YhyApplication.getSingleton().isStop = false;
            sendFaceCertifySocketData();
        } else {
            YhyApplication.getSingleton().isCourtOpen = false;
        }

        List<String> hotWords = new ArrayList<>();
        for (Participant participant : meetData.getParticipants()) {
            hotWords.add(participant.getName());
        }

        // The status list may be null. If "record_publish" appears more than once, the last entry
        // decides.
        if (meetData.getStatusList() != null) {
            for (NoteStatus status : meetData.getStatusList()) {
                if (status.getName().equals("record_publish")) {
                    isOpenNote = status.getValue() != 0 ? true : false;
                }
            }
        }
        voiceWords.hotWords(hotWords);

        // Sent again at the end, so status 2 or 5 sends two face-verification messages in a row.
        sendFaceCertifySocketData();
    }

    /**
     * After this, the send methods that check the participant do nothing, and socket types other
     * than a repeated login are ignored.
     */
    private void unInitData() {
        YhyApplication.getSingleton().isInConference = false;
        YhyApplication.getSingleton().participant = null;
    }

    /**
     * Runs one second later on the UI thread. It skips a finishing activity and a dialog that is
     * already showing.
     */
    @UiThread(delay = 1 * 1000)
    protected void showDiscipline() {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        if (!(null == disciplinedialog)) {
            if (!disciplinedialog.isShowing()) {
                disciplinedialog.show();
            }
        }
    }

    /**
     * Runs one second later, after the fragments are removed. An empty formatted time falls back
     * to a fixed text. Closing the dialog ends every activity and then the process.
     */
    @UiThread(delay = 1 * 1000)
    protected void showCloseCourt(Long caseCostTime, long actualStartTime) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        String time = Utils.formatTime(caseCostTime);
        if (TextUtils.isEmpty(time)) {
            time = "0小时0分钟";
        }
        closeDialog.bind(meetData, time, actualStartTime);
        closeDialog.setListener(new CloseCourtListener() {

            @Override
            public void close(Dialog dialog, Context context) {
                BasicActivityStackManager.finishOtherActivity(Conference.this);
                BasicActivityStackManager.finishCurrentActivity();
                android.os.Process.killProcess(android.os.Process.myPid());
                dialog.dismiss();
            }
        });
        closeDialog.show();
    }

    @Override
    public void customSettingsClick() {

    }

    @Override
    public void customBackClick() {

    }

    @UiThread
    @Override
    public void words(String words) {
        if (TextUtils.isEmpty(words) || null == YhyApplication.getSingleton().participant) {
            return;
        }
        ContentSocket connectSocket = new ContentSocket();
        connectSocket.setType("VOICEINFO");
        connectSocket.getData().put("groupId", YhyApplication.getSingleton().participant.getReserveId());
        connectSocket.getData().put("memberId", YhyApplication.getSingleton().participant.getId());

        Map<String, String> contentMap = new HashMap<>();
        contentMap.put("name", Utils.enCode(YhyApplication.getSingleton().participant.getName()));
        contentMap.put("title", Utils.enCode(YhyApplication.getSingleton().participant.getTitle()));
        contentMap.put("content", Utils.enCode(words));

        connectSocket.getData().put("info", contentMap);

        socketData.setMsgRandom((int) ((Math.random() * 9 + 1) * 100000000));
        socketData.setMsgId(UUID.randomUUID().toString());
        socketData.setContent(connectSocket);
        mSocketIo.sendMsg(JSONObject.toJSONString(socketData));

    }

    @UiThread(delay = 2 * 1000)
    @Override
    public void disConnect() {
        if (YhyApplication.getSingleton().isEnd || !YhyApplication.getSingleton().isInConference || nemoSDK.isMicMuted()) {

        } else if (!isTempClose && !YhyApplication.getSingleton().isStop) {
            voiceWords.transform();
        }
    }
}
