/*
 * Runs the signing flow for a conference participant. onCreate turns the "signData" intent extra
 * into a SignPicModel for the current participant and builds the URL the record page is loaded
 * from. afterViews waits until both storage permissions are granted, then creates the dialogs and
 * shows the starting fragment. selectFragment and onBackPressed swap the record fragment
 * (portrait) and the signature fragment (landscape) inside R.id.signLayout. The fragments read and
 * call into public state here: signPicModel, loadSignContentUrl, alertDialog, selectFragment and
 * the loading helpers. Socket and connectivity broadcasts can close the activity, show or hide the
 * discipline and gavel dialogs, or reload the record page after a signature change.
 */
package com.zennotec.note.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.basic.activity.BasicActivity;
import com.library.android.widget.basic.activity.BasicActivityStackManager;
import com.library.android.widget.forward.http.asynchttp.AsyncHttpHelper;
import com.library.android.widget.utils.WidgetGenerated_ClassUtils;
import com.zennotec.android.upgrade.zennotec.ZennotecPropertiesUtils;
import com.zennotec.application.YhyApplication;
import com.zennotec.basic.Constants;
import com.zennotec.basic.MyToast;
import com.zennotec.basic.Utils;
import com.zennotec.basic.dialog.GavelDialog;
import com.zennotec.basic.dialog.LoadingDialog;
import com.zennotec.basic.dialog.PlayerDialog;
import com.zennotec.basic.dialog.YhyConfirmDialog;
import com.zennotec.basic.log.LogUtils;
import com.zennotec.basic.socekt.SocketIo;
import com.zennotec.conference.model.SignData;
import com.zennotec.note.fragment.NoteFragment;
import com.zennotec.note.fragment.SignFragment;
import com.zennotec.note.model.SignMember;
import com.zennotec.note.model.SignPicModel;
import com.zennotec.yhy.bf.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Receiver;

@EActivity(R.layout.activity_sign)
public class SignActivity extends BasicActivity {


    /**
     * Index of the fragment on screen, NOTE_FRAGMENT or SIGN_FRAGMENT; onBackPressed reads it to
     * decide between closing and going back to the record view.
     */
    private int currentPage = 0;
    /**
     * Kept across switches so selectFragment and onBackPressed reuse one record fragment and
     * socket messages can reload it; a SignFragment is created anew on every switch instead.
     */
    private NoteFragment mNoteFragment;
    public final static int NOTE_FRAGMENT = 0;
    public final static int SIGN_FRAGMENT = 1;
    private GavelDialog gavelDialog;// 法槌锤击弹出提醒框
    private PlayerDialog playerDialog;
    /**
     * Filled in onCreate with group id, manager ids and the current member; SignFragment later
     * adds the image and posts the whole model as JSON.
     */
    public SignPicModel signPicModel;
    /**
     * Empty until onCreate builds it; NoteFragment.refreshSign loads it on every refresh.
     */
    public String loadSignContentUrl = "";
    protected LoadingDialog loadDialog;
    /**
     * Playback position returned by playerDialog.pause in onPause and handed back to playToSeek in
     * onResume.
     */
    private int nowSeek;
    public YhyConfirmDialog alertDialog;//操作提醒弹框
    //socket
    @Bean
    protected SocketIo mSocketIo;

    @Override
    public void customSettingsClick() {
    }

    @Override
    public void customBackClick() {
    }

    @Receiver(actions = "socket.broad.cast")
    protected void socketBroadcast(Context context, Intent intent) {
        // Handling is serialized on this activity instance, and every message is ignored unless
        // the application reports an active conference with a participant set.
        synchronized (this) {
            if (YhyApplication.getSingleton().isInConference && YhyApplication.getSingleton().participant != null) {
                // The "msg" extra is parsed as JSON and its "type" picks the action; the types
                // checked in this first group act whichever activity is on top.
                JSONObject jo = JSONObject.parseObject(intent
                        .getStringExtra("msg"));
                // 用户重复登录
                if (jo.getString("type").equals("ACCOUNT_REPEATED_LOGIN")) {
                    finish();
                } else if (jo.getString("type").equals("QUIT")) {// 移动端退出庭审
                    finish();
                } else if (jo.getString("type").equals("JUDGE_COURT_DISCIPLINE")) {
                    // 弹出响木提醒窗口
                    LogUtils.getInstance().write(TAG, "conference message .SOCKET_MESSAGE_COURT_DISCLPLINE");
                    // The discipline player is shown even when another activity is on top. It
                    // cannot be dismissed by the user, only by JUDGE_CLOSE_DISCIPLINE.
                    // The dialogs exist only once afterViews has run with storage permissions.
                    if (playerDialog != null) {
                        playerDialog.show();
                        playerDialog.setCancelable(false);
                    }
                } else if (jo.getString("type").equals(
                        "JUDGE_CLOSE_DISCIPLINE")) {
                    // 关闭响木提醒窗口
                    LogUtils.getInstance().write(TAG, "conference message .SOCKET_MESSAGE_CLOSE_COURT_DISCLPLINE");
                    if (playerDialog != null && playerDialog.isShowing()) {
                        playerDialog.dismiss();
                    }
                }
                // socket message are not a mistrial、onCourtDiscipline、courtDisciplineClose
                else {
                    // The remaining types act only when this activity is the current one on the
                    // BasicActivityStackManager stack.
                    if (BasicActivityStackManager.getCurrentActivity() instanceof SignActivity) {
                        // 使用法槌进行遮罩锤击显示弹窗
                        if (jo.getString("type").equals("SHOW_GAVE")) {
                            LogUtils.getInstance().write(TAG, " conference message .SOCKET_MESSAGE_GAVEL");
                            if (gavelDialog != null) {
                                gavelDialog.show();
                                gavelDialog.setCancelable(false);
                            }
                        } else if (jo.getString("type").equals("SHIELD_SCREEN")
                                || jo.getString("type").equals("END")
                                || jo.getString("type").equals("QUIT")) {
                            // Only the participant whose mark equals data.mark is closed; other
                            // participants keep the screen open.
                            if (jo.getJSONObject("data").getString("mark")
                                    .equals(YhyApplication.getSingleton().participant.getMark())) {
                                finish();
                            }
                        }
                        //签名修改后，实时刷新
                        else if (jo.getString("type").equals("JUDGE_SIGNATURE_SIGN")) {
                            //修改后取消签名
                            if (((JSONObject) JSONObject.parse(jo.getString("data")))
                                    .getBoolean("signatrueState")) {
                                MyToast.showToast(context, "请确认笔录后签名！");
                            } else {
                                MyToast.showToast(context, "签名信息被清除！");
                            }
                            // The toast chosen from signatrueState in the data string is shown
                            // first, then the record page is reloaded so the changed signature
                            // appears.
                            if (mNoteFragment != null) {
                                mNoteFragment.refreshSign();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 手机网络状态变化
     *
     * @param context
     * @param intent
     */
    @Receiver(actions = ConnectivityManager.CONNECTIVITY_ACTION)
    public void netConnectState(Context context, Intent intent) {
        // Any connectivity broadcast that leaves no usable network closes the screen.
        if (!Utils.isNetworkAvailable(this)) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //加载签名页签名信息
        signPicModel = new SignPicModel();
        // The extra must hold SignData JSON, and the application must already have a participant;
        // the same raw string is both parsed here and encoded into the URL below.
        String data = getIntent().getStringExtra("signData");
        SignData signData = JSONObject.parseObject(data, SignData.class);
        signPicModel.setGroupId(signData.getGroup().getId());
        signPicModel.setManagerIds(signData.getManagerIds());
        SignMember currentMember = new SignMember();
        currentMember.setId(YhyApplication.getSingleton().participant.getMark());
        currentMember.setName(YhyApplication.getSingleton().participant.getName());
        currentMember.setTitle(YhyApplication.getSingleton().participant.getTitle());
        currentMember.setSignatureOrder(signData.getSignatureOrder());
        signPicModel.setCurrentMember(currentMember);
        // The raw signData JSON is Base64-encoded on one line, made safe for a URL query and put in
        // place of the "signData" placeholder, giving "/record?data=<base64>&mode=2".
        String recordPath = "/record?data=signData&mode=2".replace("signData",
                Uri.encode(Base64.encodeToString(data.getBytes(), Base64.NO_WRAP)));
        // Base URL from the app.android.url property, then the record path, then the same token
        // passed twice, as token and as access_token.
        loadSignContentUrl = new StringBuffer(ZennotecPropertiesUtils.getProperty("app.android.url")).append(recordPath)
                .append("&token=").append(AsyncHttpHelper.getToken()).append("&access_token=").append(AsyncHttpHelper.getToken())
                .toString();
    }

    @AfterViews
    public void afterViews() {
        // Read is checked before write; a missing permission issues a request and returns false,
        // so nothing is set up now. onRequestPermissionsResult calls this method again on grant,
        // which moves on to the next check.
        if (checkPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Constants.PERMISION_READ_EXTERNAL_STORAGE)) {
            if (checkPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Constants.PERMISION_WRITE_EXTERNAL_STORAGE)) {
                gavelDialog = new GavelDialog(this);
                playerDialog = new PlayerDialog(this);
                alertDialog = new YhyConfirmDialog(this);//操作提示框
                loadDialog = new LoadingDialog(this);
                //获取当前选中的fragment
                currentPage = getIntent().getIntExtra("currentPage", NOTE_FRAGMENT);
                selectFragment(currentPage);
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog windows are not left attached to a
        // destroyed activity.
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
        // alertDialog is dropped after dismissal, while playerDialog is only dismissed.
        alertDialog = null;
        if (playerDialog != null) {
            if (playerDialog.isShowing()) {
                playerDialog.dismiss();
            }
        }
        super.onDestroy();
    }

    /**
     * 退出界面后将视频播放的进度保存，放至闲杂控件一进来就弹出
     */
    @Override
    protected void onPause() {
        if (playerDialog != null) {
            if (playerDialog.isShowing()) {
                // Only a dialog that is showing is paused, so nowSeek keeps its last value
                // otherwise.
                nowSeek = playerDialog.pause();
            }
        }
        super.onPause();
    }

    /**
     * 控件回来后，先播放视频上一次播放的进度播放视频
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (playerDialog != null) {
            if (playerDialog.isShowing()) {
                playerDialog.playToSeek(nowSeek);
            }
        }
    }

    /**
     * 避免用户在点击屏幕时跳转界面造成两次跳转
     */
    private boolean isChanging = false;

    /**
     * 切换标签栏
     *
     * @param index 0-笔录群录卡
     *              1-电子签名
     */
    public void selectFragment(int index) {
        // The flag is set and cleared within this one call, so it only turns away a call made
        // while the transaction is being built.
        if (!isChanging) {
            isChanging = true;
            currentPage = index;
            FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            switch (index) {
                // 当前显示笔录类型的界面
                case NOTE_FRAGMENT:
                    // Created once; its arguments are set again on every switch, always with
                    // nextPage = SIGN_FRAGMENT.
                    if (mNoteFragment == null) {
                        mNoteFragment = WidgetGenerated_ClassUtils.newInstance(NoteFragment.class);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("nextPage", SIGN_FRAGMENT);
                    mNoteFragment.setArguments(bundle);
                    //竖屏显示
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mFragmentTransaction.replace(R.id.signLayout, mNoteFragment);
                    break;
                //当前签名界面
                case SIGN_FRAGMENT:
                    // A new instance per switch means each visit to the signature view starts from
                    // a fresh board.
                    SignFragment signFragment = WidgetGenerated_ClassUtils.newInstance(SignFragment.class);
                    // Enter and exit slide one way here; onBackPressed uses the same four
                    // animations in reversed order to slide back.
                    mFragmentTransaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim
                            .push_right_in, R.anim.push_right_out);
                    //横屏显示
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    mFragmentTransaction.replace(R.id.signLayout, signFragment);
                    break;
            }
            // commitAllowingStateLoss lets the switch go through even after the activity state has
            // been saved, at the cost of that switch being lost if the activity is restored.
            mFragmentTransaction.commitAllowingStateLoss();
            isChanging = false;
        }
    }

    @Override
    public void onBackPressed() {
        //笔录页面，点击返回，退出
        if (currentPage == NOTE_FRAGMENT) {
            finish();
        } else {
            // Started directly on the signature view, there is no record fragment yet, so
            // selectFragment creates one.
            if (mNoteFragment == null) {
                selectFragment(NOTE_FRAGMENT);
            } else {
                //当前签名界面，反馈回笔录界面
                if (currentPage == SIGN_FRAGMENT) {
                    // Otherwise the kept record fragment is put back here directly rather than
                    // through selectFragment, which leaves its arguments as they were.
                    currentPage = NOTE_FRAGMENT;
                    FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                    mFragmentTransaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out, R.anim
                            .push_left_in, R.anim.push_left_out);
                    //竖屏显示
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mFragmentTransaction.replace(R.id.signLayout, mNoteFragment);
                    mFragmentTransaction.commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * 检查添加一个权限请求
     */
    private boolean checkPermissions(String permission, int requestCode) {
        // Below Android M permissions are granted at install, so the check always passes; from M
        // on, a missing one triggers a request whose answer arrives in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionState = checkSelfPermission(permission);
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{permission}, requestCode);//权限请求
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * 获取权限开关状态
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            //读取手机储存器内存权限
            case Constants.PERMISION_READ_EXTERNAL_STORAGE:
                // Only one permission is requested per code, so grantResults[0] is its result (none
                // when the request was interrupted, taken as a denial). On grant, afterViews re-checks
                // both permissions in order.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    afterViews();
                } else {
                    MyToast.showToast(this, getString(R.string.sd_right_lose));
                }
                break;
            // Handled like the read case; either denial shows the same toast and leaves the screen
            // without dialogs or fragment.
            case Constants.PERMISION_WRITE_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    afterViews();
                } else {
                    MyToast.showToast(this, getString(R.string.sd_right_lose));
                }
                break;
        }
    }

    /**
     * NoteFragment calls this on each resume before reloading the record page, and SignFragment
     * calls it before uploading.
     */
    public void showLoading() {
        // loadDialog is null until afterViews has run with permissions granted.
        if (loadDialog != null) {
            if (!loadDialog.isShowing()) {
                loadDialog.show();
            }
        }
    }

    /**
     * Called when a record page finishes or fails to load, and when the signature upload ends.
     */
    public void loadingDismiss() {
        if (loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
    }
}
