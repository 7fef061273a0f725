/*
 * Shows the logged-in user's meeting list and lets them join a meeting in the conference screen.
 * Startup first clears runtime permission checks one by one, then checks the stored user id. It
 * then asks the server for its current time and uses that time as the start bound of the
 * meeting-list request. Every HTTP callback posts to one handler, which parses replies on the main
 * thread, sends 401 replies to an authorization service whose broadcast resumes the time request,
 * and returns the user to the login page on other failures. Broadcast receivers react to a
 * repeated login elsewhere and to network loss while this screen is on top.
 */
package com.zennotec.meet.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.ainemo.sdk.otf.NemoSDK;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.basic.activity.BasicActivity;
import com.library.android.widget.basic.activity.BasicActivityStackManager;
import com.library.android.widget.forward.http.asynchttp.AsyncHttpHelper;
import com.library.android.widget.utils.WidgetGenerated_ClassUtils;
import com.library.android.widget.view.list.PullListView;
import com.loopj.android.http.RequestParams;
import com.zennotec.application.YhyApplication;
import com.zennotec.basic.Constants;
import com.zennotec.basic.MyToast;
import com.zennotec.basic.Utils;
import com.zennotec.basic.dialog.LoadingDialog;
import com.zennotec.basic.dialog.OnDialogClickListener;
import com.zennotec.basic.dialog.YhyConfirmDialog;
import com.zennotec.basic.log.LogUtils;
import com.zennotec.basic.service.AuthorizationService;
import com.zennotec.basic.socekt.SocketIo;
import com.zennotec.conference.activity.Conference;
import com.zennotec.home.activity.HomeActivity;
import com.zennotec.meet.adapter.MeetAdapter;
import com.zennotec.meet.http.LogOutHttp;
import com.zennotec.meet.http.MeetHttp;
import com.zennotec.meet.http.ServiceTimeHttp;
import com.zennotec.meet.model.MeetItem;
import com.zennotec.meet.model.MeetSort;
import com.zennotec.meet.model.Participant;
import com.zennotec.yhy.bf.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;
import org.apache.http.HttpStatus;

/**
 * 会议列表页
 * 
 * 
 */
@EActivity(R.layout.activity_meet)
public class MeetActivity extends BasicActivity
        implements PullListView.IXListViewListener {
    /**
     * TAG also goes out as the "className" extra to the authorization service, and
     * authorizationBroadcast compares it to decide whether a reply belongs to this screen.
     */
    private static final String TAG = MeetActivity.class.getSimpleName();

    /** 获取会议列表成功的消息 */
    private static final int MEETLIST_SUCCESS = 1;
    /** 获取会议失败 */
    private static final int MEETLIST_FAIL = 2;
    /** 会议列表请求结束，不区分成功失败 */
    private static final int MEETLIST_FINISH = 3;
    // 两次点击返回键关闭应用时间间隔，单位：毫秒数
    private static final int INTERVAL_OF_TWO_CLICK_TO_QUIT = 1000;
    /** 获取时间成功的消息 */
    private static final int SERVICE_TIME_SUCCESS = 4097;
    /** 获取时间失败 */
    private static final int SERVICE_TIME_FAIL = 4098;
    /** 获取时间结束 */
    private static final int SERVICE_TIME_FINISH = 4099;
    /** 退出登录成功的消息 */
    private static final int LOG_OUT_FINISH = 4096;
    /**
     * Bound after the layout is inflated; its adapter, listener and refresh label are set in
     * initPage.
     */
    @ViewById
    protected PullListView meetList;
    @Bean
    protected MeetAdapter mMeetAdapter;
    /**
     * Created in initPage, so showLoading and dissLoading do nothing until then, thanks to their
     * null checks.
     */
    protected LoadingDialog loadDialog;
    @Bean
    protected SocketIo mSocketIo;
    /**
     * Stays null until initPage runs and is set back to null in onDestroy; netConnectState checks
     * for null before using it.
     */
    public YhyConfirmDialog alertDialog;
    /**
     * Epoch milliseconds of the last back press that showed the exit toast; starting at 0 makes
     * the first press always fall into the toast branch.
     */
    private long mLastPressBackTime = 0;
    // 会议集合
    private List<MeetItem> meets = new ArrayList<MeetItem>();
    // 会议类型，由启动页面通过 "lx" 传入
    private String meetType;

    // 用户是否正在加入会议，防止用户快速点击多次加入会议
    private boolean isJoining = false;

    /**
     * Handles the reply from the authorization service started on a 401 time response. Only
     * replies whose className equals TAG are handled here. A zero authorizationState sends the
     * user to the login page; otherwise the nextStep value chooses the retry.
     */
    @Receiver(actions = "com.zennotec.authorization")
    protected void authorizationBroadcast(Context context, Intent intent) {
        String className = intent.getStringExtra("className");
        if (className.equals(TAG)) {
            String nextStep = intent.getStringExtra("nextStep");
            // authorizationState 0 is read as "not authorized"; the logout case in the handler
            // also sets it to 0.
            if (YhyApplication.getSingleton().authorizationState == 0) {
                dissLoading();
                MyToast.showToast(context,
                        getString(R.string.authorization_err));
                // 回到登录页
                Intent loginIntent = new Intent(context,
                        WidgetGenerated_ClassUtils.get(HomeActivity.class));
                context.startActivity(loginIntent);
            } else if (nextStep.equals("/ots/api/v1/serverTime")) {
                getServiceTime();
            }
        }
    }

    /**
     * Acts only while this activity is on top of the stack. The "msg" extra is parsed as JSON, and
     * an ACCOUNT_REPEATED_LOGIN type opens the login page with reLogin set to true, without
     * finishing this activity.
     */
    @Receiver(actions = "socket.broad.cast")
    protected void socketBroadcast(Context context, Intent intent) {
        // 判断会议列表页是否处于可见状态
        if (BasicActivityStackManager.getCurrentActivity() instanceof MeetActivity) {
            JSONObject msg = JSONObject
                    .parseObject(intent.getStringExtra("msg"));
            String type = msg.getString("type");
            if (type.equals("ACCOUNT_REPEATED_LOGIN")) {
                Intent loginIntent = new Intent(this,
                        WidgetGenerated_ClassUtils.get(HomeActivity.class));
                loginIntent.putExtra("reLogin", true);
                startActivity(loginIntent);
            }
        }
    }

    /**
     * 网络断开
     */
    @Receiver(actions = ConnectivityManager.CONNECTIVITY_ACTION)
    public void netConnectState(Context context, Intent intent) {

        // The connectivity broadcast arrives on both connect and disconnect, so the availability
        // check below limits the dialog to the disconnected case, and only while this screen is on
        // top.
        if ((BasicActivityStackManager
                .getCurrentActivity() instanceof MeetActivity)) {

            // alertDialog exists only once the permissions are granted and initPage has run.
            if (!Utils.isNetworkAvailable(this) && alertDialog != null) {
                alertDialog.bindData(View.GONE,
                        getString(R.string.alarm),
                        getString(R.string.net_disconnected_exit_meet));
                // Not cancelable, so only the dialog's buttons close it; the listener is replaced
                // each time the dialog is shown.
                alertDialog.setCancelable(false);
                alertDialog.setListener(new OnDialogClickListener() {

                    @Override
                    public void clickSure(YhyConfirmDialog dialog,
                            Context context) {
                        
                        // 重新登录
                        Intent intent = new Intent(MeetActivity.this,
                                WidgetGenerated_ClassUtils.get(HomeActivity.class));
                        // Opens the login page but leaves this activity on the stack.
                        MeetActivity.this.startActivity(intent);
                        dialog.dismiss();
                    }
                    
                    @Override
                    public void clickCancel(YhyConfirmDialog dialog,
                            Context context) {
                        
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        }
    }

    @AfterViews
    public void afterViews() {

        // Permissions are checked one at a time. A missing one is requested and afterViews
        // returns. When it is granted, onRequestPermissionsResult calls afterViews again, which
        // moves on to the next check. The request codes must match the switch cases there.
        if (!checkPermissions(Manifest.permission.CAMERA, Constants.PERMISION_CAMERA)) {
            return;
        }

        if (!checkPermissions(Manifest.permission.RECORD_AUDIO, Constants.PERMISION_RECORD_AUDIO)) {
            return;
        }

        if (!checkPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Constants.PERMISION_READ_EXTERNAL_STORAGE)) {
            return;
        }

        if (!checkPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Constants.PERMISION_WRITE_EXTERNAL_STORAGE)) {
            return;
        }

        // zjhm is the logged-in user's id kept on the application singleton; an empty value sends
        // the user back to login and closes this screen.
        if (TextUtils.isEmpty(YhyApplication.getSingleton().zjhm)) {
            LogUtils.getInstance().write(TAG, "zjhm null,return login");
            MyToast.showToast(MeetActivity.this,
                    getString(R.string.zjhm_null));
            Intent intent = new Intent(MeetActivity.this,
                    WidgetGenerated_ClassUtils.get(HomeActivity.class));
            startActivity(intent);
            finish();
        } else {
            // 获取传入的会议类型
            meetType = getIntent().getStringExtra("lx");
            // Order matters: initPage creates the dialogs that showLoading needs. The time reply
            // later starts the list request. Only the pass of afterViews that clears all four
            // permission checks gets here.
            initPage();
            showLoading();
            getServiceTime();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // 只要用户停留在会议列表页则挂断电话，登出
        NemoSDK.getInstance().hangup();
        NemoSDK.getInstance().logout();
        // The log buffer is reset before the resume entry is written and uploaded.
        LogUtils.getInstance().resetUploadData();
        LogUtils.getInstance().write(TAG, "onResume");
        LogUtils.getInstance().uploadLog();
    }

    @Override
    protected void onDestroy() {
        
        // A dialog still showing is dismissed before the activity is torn down so its window is
        // not leaked. Nulling the field afterwards makes netConnectState skip it.
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
        alertDialog = null;
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
        
        // Two presses within 1000 ms quit. For example, a first press at t=5000 stores 5000; a
        // second at 5800 gives 800 < 1000, so the activity stack is cleared and the process
        // killed. A second press at 6200 gives 1200, so the toast shows again and 6200 is stored.
        if (System.currentTimeMillis()
                - mLastPressBackTime < INTERVAL_OF_TWO_CLICK_TO_QUIT) {
            BasicActivityStackManager.clear();
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            MyToast.showToast(this,
                    getString(R.string.click_back_exit_application));
            mLastPressBackTime = System.currentTimeMillis();
        }
    }

    @Click(R.id.logout)
    public void clickLogOut() {
        
        // The authorization header is cleared before anything else, so the logout request itself
        // goes out without it.
        AsyncHttpHelper.setAuthorization("");
        if (TextUtils.isEmpty(YhyApplication.getSingleton().zjhm)) {
            // With no user id there is nothing to log out on the server, so the handler's logout
            // case runs at once.
            handler.sendEmptyMessage(LOG_OUT_FINISH);
        } else {
            LogOutHttp http = new LogOutHttp(handler, LOG_OUT_FINISH);
            // The "account" segment is replaced by the user id; for example, "123" gives
            // "/login/api/v1/123/actions/logout". LogOutHttp is given only LOG_OUT_FINISH, and the
            // handler clears login state in that case without reading the reply.
            String uri = "/login/api/v1/account/actions/logout".replace("account",
                    YhyApplication.getSingleton().zjhm);
            AsyncHttpHelper.postNoParams(uri, http);
        }
    }

    @Override
    public void customSettingsClick() {
    }

    @Override
    public void customBackClick() {
    }

    /**
     * A pull-down refresh restarts from the time request, so the list is always queried again with
     * a fresh server time.
     */
    @Override
    public void onRefresh() {
        getServiceTime();
    }

    /**
     * Pull-up loading is switched off in initPage, so this stays empty.
     */
    @Override
    public void onLoadMore() {
    }

    public void joinTheMeeting(MeetItem meet) {
        LogUtils.getInstance().write(TAG,
                new StringBuffer("==============----------join meet,reserveId:")
                        .append(meet.getReserveId()).append(",ah:")
                        .append(meet.getName()).toString());
        // isJoining blocks repeated taps. It is cleared when offline, when no participant
        // matches or after Conference is started.
        if (!isJoining) {
            // The flag is raised before the network and participant checks, and each branch below
            // lowers it again.
            isJoining = true;
            if (!Utils.isNetworkAvailable(this)) {
                isJoining = false;
                MyToast.showToast(MeetActivity.this,
                        getString(R.string.connect_net));
            } else {

                Participant p = null;
                // Matches the participant whose mark ends with the user id. The loop does not
                // break, so the last match wins: with marks "x-123" and "y-123" and id "123", p is
                // the second one.
                for (Participant participant : meet.getParticipants()) {
                    if (!TextUtils.isEmpty(participant.getMark()) && participant
                            .getMark().endsWith(YhyApplication.getSingleton().zjhm)) {
                        p = participant;
                    }
                }
                if (p == null) {
                    isJoining = false;
                    // 会议的参与人无当前登录用户
                    MyToast.showToast(MeetActivity.this,
                            getString(R.string.par_init_err));
                    LogUtils.getInstance().write(TAG,
                            "join meet err,participant null");
                } else {
                    LogUtils.getInstance().write(TAG,
                            new StringBuffer("personName ").append(p.getName())
                                    .toString());
                    // 初始化日志数据
                    LogUtils.getInstance().ah = meet.getName();
                    // These LogUtils fields tag later log entries with the meeting name,
                    // reservation id and participant name.
                    LogUtils.getInstance().reserveId = meet.getReserveId();
                    LogUtils.getInstance().personName = p.getName();
                    Intent guideIntent = new Intent();
                    guideIntent.setClass(MeetActivity.this,
                            WidgetGenerated_ClassUtils.get(Conference.class));
                    // 获取会议 reserveId，参会人id，身份证号
                    guideIntent.putExtra("trialId", p.getReserveId());
                    guideIntent.putExtra("participantId", p.getId());
                    guideIntent.putExtra("idCard",
                            YhyApplication.getSingleton().zjhm);
                    startActivity(guideIntent);
                    isJoining = false;
                }
            }
        }
    }

    /**
     * 初始化页面
     */
    private void initPage() {
        // Only pull-down refresh is enabled; it calls back through onRefresh because this activity
        // is registered as the list listener.
        meetList.setPullLoadEnable(false);
        // 给会议列表设置展示的适配器
        meetList.setAdapter(mMeetAdapter);
        meetList.setXListViewListener(this);
        loadDialog = new LoadingDialog(this);
        alertDialog = new YhyConfirmDialog(this);
        // The refresh label shows the device's local time as HH:mm:ss, for example 14:05:09.
        SimpleDateFormat hmsSdf = new SimpleDateFormat("HH:mm:ss");
        meetList.setRefreshTime(hmsSdf.format(new Date()));
    }

    /**
     * 获取服务器当前时间
     */
    private void getServiceTime() {
        // The three codes come back to the handler as the SERVICE_TIME_* cases.
        ServiceTimeHttp timeHttp = new ServiceTimeHttp(handler,
                SERVICE_TIME_SUCCESS, SERVICE_TIME_FAIL, SERVICE_TIME_FINISH);
        AsyncHttpHelper.getNoParams("/ots/api/v1/serverTime", timeHttp);
    }

    /**
     * 入口，在服务器时间获取成功后调用
     * 
     * @param date
     *            服务器时间
     */
    private void initListFromNet(Date date) {
        // The old meetings are cleared from the screen before the request, so a failed reload
        // leaves an empty list rather than stale entries.
        meets.clear();
        mMeetAdapter.update(meets);
        MeetHttp http = new MeetHttp(handler, MEETLIST_SUCCESS, MEETLIST_FAIL,
                MEETLIST_FINISH);
        // The "mark" segment is replaced by the user id; for example, "123" gives
        // "/ots/api/v1/meeting/123".
        String uri = "/ots/api/v1/meeting/mark"
                .replace("mark", YhyApplication.getSingleton().zjhm);
        RequestParams params = new RequestParams();
        params.put("lx", meetType);
        // startTime is sent as epoch milliseconds of Utils.getStartTime applied to the server
        // date; endTime is sent as an empty string.
        params.put("startTime", Utils.getStartTime(date).getTime());
        params.put("endTime", "");
        AsyncHttpHelper.get(uri, params, http);
    }

    /**
     * android 6.0 运行时权限检查
     *
     * @return boolean
     */
    private boolean checkPermissions(String permission, int requestCode) {

        // Below API 23, permissions are granted at install time, so the check passes without
        // asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionState = checkSelfPermission(permission);

            if (permissionState != PackageManager.PERMISSION_GRANTED) {

                // The request is asynchronous; the answer arrives in onRequestPermissionsResult
                // with this same requestCode.
                requestPermissions(new String[]{permission}, requestCode);

                return false;
            }
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant re-enters afterViews, which checks again from the camera; permissions already
        // held pass, and the next missing one is requested. A denial shows a toast and the chain
        // stops, so the list is not loaded in this pass.
        switch (requestCode) {
            case Constants.PERMISION_CAMERA:
                // An empty grantResults array, as happens when the request is interrupted, counts
                // as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    afterViews();
                } else {
                    MyToast.showToast(this, getString(R.string.camera_right_lose));
                }
                break;

            case Constants.PERMISION_RECORD_AUDIO:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    afterViews();
                } else {
                    MyToast.showToast(this, getString(R.string.sound_right_lose));
                }
                break;

            case Constants.PERMISION_READ_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    afterViews();
                } else {
                    MyToast.showToast(this, getString(R.string.sd_right_lose));
                }
                break;

            case Constants.PERMISION_WRITE_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    afterViews();
                } else {
                    MyToast.showToast(this, getString(R.string.sd_right_lose));
                }
                break;
            default:
                break;
        }


    }

    private void showLoading() {
        // Skips the dialog while the activity is finishing or destroyed, so no window is shown for
        // an activity that is going away.
        if (!isDestroyed() && !isFinishing()) {
            if (loadDialog != null && !loadDialog.isShowing()) {
                loadDialog.show();
            }
        }
    }

    private void dissLoading() {
        if (!isDestroyed() && !isFinishing()) {
           if (loadDialog != null && loadDialog.isShowing()) {
                loadDialog.dismiss();
            }
        }
    }

    /**
     * Created without a Looper on the thread that builds the activity, so every HTTP result is
     * handled on the main thread and may touch views directly.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                // 获取会议列表成功
                case MEETLIST_SUCCESS:
                    JSONObject meetJson = (JSONObject) msg.obj;
                    // meets is replaced only when the code is 200. A different code leaves the
                    // list emptied by initListFromNet with no message, and a missing code shows
                    // the load-failed toast.
                    if (meetJson.containsKey("code")) {
                        if (meetJson.getIntValue(
                                "code") == HttpStatus.SC_OK) {
                            // The reserveList array under data is parsed into a new list of
                            // MeetItem objects; the screen is updated later, in the finish case.
                            meets = JSON.parseArray(meetJson.getJSONObject("data")
                                    .getJSONArray("reserveList").toJSONString(),
                                    MeetItem.class);
                        }
                    } else {
                        MyToast.showToast(MeetActivity.this,
                                getString(R.string.meets_load_fail));
                    }
                    break;
                // 获取会议列表失败
                case MEETLIST_FAIL:
                    MyToast.showToast(MeetActivity.this,
                            getString(R.string.meets_load_fail));
                    break;
                // 获取会议列表完成
                case MEETLIST_FINISH:
                    // The finish case shows whatever meets holds at that point and depends on the
                    // success case having filled it first. The list is sorted with MeetSort before
                    // the adapter gets it.
                    dissLoading();
                    SimpleDateFormat hmsSdf = new SimpleDateFormat(
                            "HH:mm:ss");
                    meetList.setRefreshTime(hmsSdf.format(new Date()));
                    meetList.stopRefresh();
                    // 排序
                    Collections.sort(meets, new MeetSort());
                    // White is set first and turned transparent only for an empty list, so an
                    // empty result shows what lies behind the list.
                    meetList.setBackgroundColor(
                            getResources().getColor(R.color.white));
                    mMeetAdapter.update(meets);
                    // 若列表为空
                    if (meets.size() == 0) {
                        meetList.setBackgroundColor(getResources()
                                .getColor(R.color.transparent));
                    }
                    break;
                // 获取服务器时间成功
                case SERVICE_TIME_SUCCESS:
                    JSONObject timeJson = (JSONObject) msg.obj;
                    if (timeJson.containsKey("code")) {
                        // 未登录则回到登录页
                        if (TextUtils.isEmpty(YhyApplication.getSingleton().zjhm)) {
                            dissLoading();
                            Intent loginIntent = new Intent(MeetActivity.this,
                                    WidgetGenerated_ClassUtils.get(HomeActivity.class));
                            MeetActivity.this.startActivity(loginIntent);
                            MyToast.showToast(MeetActivity.this,
                                    getString(R.string.re_login));
                        } else {
                            // 鉴权失败，跳转过程鉴权
                            if (timeJson
                                    .getIntValue("code") == HttpStatus.SC_UNAUTHORIZED) {
                                // On 401 the loading dialog stays up. The service receives the
                                // path to retry and TAG, and its broadcast comes back to
                                // authorizationBroadcast, which calls getServiceTime again.
                                Intent intent = new Intent();
                                intent.setClass(MeetActivity.this,
                                        WidgetGenerated_ClassUtils.get(AuthorizationService.class));
                                intent.putExtra("nextStep",
                                        "/ots/api/v1/serverTime");
                                intent.putExtra("className", TAG);
                                startService(intent);
                            } else if (timeJson
                                    .getIntValue("code") == HttpStatus.SC_OK) {
                                Date serverDate = new Date();
                                // serverTime is read as epoch milliseconds and becomes the date
                                // passed on to the list request.
                                serverDate.setTime(timeJson.getJSONObject("data")
                                        .getLongValue("serverTime"));
                                initListFromNet(serverDate);
                            } else {
                                // Any other code just hides loading, ends a pull-down refresh and
                                // leaves the list unchanged.
                                dissLoading();
                                meetList.stopRefresh();
                            }
                        }
                    } else {
                        // A reply with no code key is treated like an expired session: back to
                        // login, with this activity left open.
                        dissLoading();
                        Intent intent = new Intent(MeetActivity.this,
                                WidgetGenerated_ClassUtils.get(HomeActivity.class));
                        MeetActivity.this.startActivity(intent);
                        MyToast.showToast(MeetActivity.this,
                                getString(R.string.re_login));
                    }
                    break;
                // 获取时间失败
                case SERVICE_TIME_FAIL:
                    // Any failed time request sends the user to login, so no list is ever
                    // requested without a server time.
                    dissLoading();
                    Intent loginIntent = new Intent(MeetActivity.this,
                            WidgetGenerated_ClassUtils.get(HomeActivity.class));
                    MeetActivity.this.startActivity(loginIntent);
                    MyToast.showToast(MeetActivity.this,
                            getString(R.string.re_login));
                    break;
                case LOG_OUT_FINISH:
                    // Clearing both fields makes later checks of zjhm and authorizationState treat
                    // the user as logged out; this activity then finishes.
                    YhyApplication.getSingleton().authorizationState = 0;
                    YhyApplication.getSingleton().zjhm = null;
                    Intent logOutIntent = new Intent(MeetActivity.this,
                            WidgetGenerated_ClassUtils.get(HomeActivity.class));
                    startActivity(logOutIntent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
