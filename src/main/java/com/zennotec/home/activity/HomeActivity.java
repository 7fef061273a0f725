/*
 * Runs the start-up and login flow of the home screen. Once views are ready it resets logging,
 * disconnects the socket, shows the login page and checks storage permissions, then requests
 * version information. Results come back as messages to one Handler. When no upgrade is needed,
 * that Handler fetches the configuration, decrypts it and passes it to initXY. A token broadcast
 * repeats the version request, and socket broadcasts close the face page on a repeated login.
 * currentPage, faceFragment, user and the two dialogs are shared by all of these paths, so
 * afterViews must run before the Handler or receivers touch the dialogs.
 */
package com.zennotec.home.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.basic.activity.BasicActivity;
import com.library.android.widget.basic.activity.BasicActivityStackManager;
import com.library.android.widget.forward.http.asynchttp.AsyncHttpHelper;
import com.library.android.widget.utils.WidgetGenerated_ClassUtils;
import com.library.android.widget.utils.WidgetPackageUtils;
import com.loopj.android.http.RequestParams;
import com.zennotec.android.upgrade.zennotec.ZennotecPropertiesUtils;
import com.zennotec.application.YhyApplication;
import com.zennotec.basic.AESOperator;
import com.zennotec.basic.Constants;
import com.zennotec.basic.MyToast;
import com.zennotec.basic.dialog.ApkUploadDialog;
import com.zennotec.basic.dialog.LoadingDialog;
import com.zennotec.basic.dialog.OnDialogClickListener;
import com.zennotec.basic.dialog.YhyConfirmDialog;
import com.zennotec.basic.log.LogUtils;
import com.zennotec.basic.socekt.SocketIo;
import com.zennotec.basic.voice.VoiceWords;
import com.zennotec.home.certify.CertifyListener;
import com.zennotec.home.certify.JDCertify;
import com.zennotec.home.fragment.FaceFragment;
import com.zennotec.home.fragment.LoginFragment;
import com.zennotec.home.http.ConfigurationHttp;
import com.zennotec.home.http.VersionInfoHttp;
import com.zennotec.home.model.User;
import com.zennotec.home.model.VersionInfoModel;
import com.zennotec.meet.activity.MeetActivity;
import com.zennotec.yhy.bf.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Receiver;

/**
 * 首页HomeActivity，主要作用
 * 1.获取版本信息，再请求configuration，解密后初始化xy
 * 2.登录,拿到lx, zjhm 供后续使用
 * 3.拍照后进行人脸认证(京东), 认证成功后跳会议界面
 * 4.处理socket 广播
 */
@EActivity(R.layout.activity_home)
public class HomeActivity extends BasicActivity implements CertifyListener {

    /**
     * The authorization receiver compares the intent's "className" extra with this simple class
     * name, so it only handles broadcasts meant for this activity.
     */
    private static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Created once and reused each time selectFragment or onBackPressed swaps back to the login
     * page, so the same instance is shown again.
     */
    private LoginFragment loginFragment = WidgetGenerated_ClassUtils.newInstance(LoginFragment.class);

    /**
     * Page ids kept in currentPage and switched on in selectFragment; only these two values are
     * handled.
     */
    public static final int LOGIN_FRAGMENT = 0;

    public static final int FACE_FRAGMENT = 1;
    /**
     * 活体检测
     */
    @Bean
    public JDCertify jdCertify;

    /**
     * Starts on the login page. It decides what back does, whether socket broadcasts are handled,
     * and whether certifyFail rebuilds the face page.
     */
    private int currentPage = LOGIN_FRAGMENT;

    /**
     * Created lazily in selectFragment. It is set to null on back and on certify failure so the
     * next selection builds a fresh instance.
     */
    private FaceFragment faceFragment;

    /**
     * 最后一次点击返回的系统时间，记录用于两次返回退出程序
     */
    private long mLastPressBackTime = 0;
    /**
     * 两次返回退出程序的间隔(毫秒)
     */
    private static final int INTERVAL_OF_TWO_CLICK_TO_QUIT = 1000;

    /**
     * 信息弹出框
     */
    public YhyConfirmDialog alertDialog;

    /**
     * 加载弹出框
     */
    public LoadingDialog dialog;

    /**
     * Read by startCertify and certifySuccess (getLx, getZjhm) but never assigned in this class,
     * so it must be set before either runs.
     */
    public User user;

    /**
     * Message codes handed to VersionInfoHttp. They start at 0x1000 and the configuration codes
     * start at 0x2000, so one Handler can tell both requests apart.
     */
    private static final int VERSION_INFO_SUCCESS = 0x1000;
    private static final int VERSION_INFO_FAIL = VERSION_INFO_SUCCESS + 1;
    private static final int VERSION_INFO_FINISH = VERSION_INFO_SUCCESS + 2;
    //需要升级时，这个置为true
    private boolean isUpgrading = false;

    /**
     * Codes handed to ConfigurationHttp, which posts back to the same Handler.
     */
    private static final int GET_CONFIGURATION_SUCCESS = 0x2000;
    private static final int GET_CONFIGURATION_FAIL = GET_CONFIGURATION_SUCCESS + 1;
    //ui 线程的looper
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Inside the anonymous class, this is the Handler, so the lock is on the Handler and
            // not on the activity.
            synchronized (this) {
                // VERSION_INFO_FINISH reads isUpgrading, which only the success case sets to true,
                // so configuration is requested only when no upgrade dialog was opened.
                switch (msg.what) {
                    case VERSION_INFO_SUCCESS:
                        //版本更新请求成功
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        LogUtils.getInstance().write("VERSION_INFO_SUCCESS", jsonObject.toJSONString());
                        if (jsonObject.containsKey("code")) {
                            // Only code 200 counts as success; any other code shows the server's
                            // "msg" text.
                            if (jsonObject.getIntValue("code") == 200) {
                                //包含版本信息
                                JSONObject data = jsonObject.getJSONObject("data");
                                VersionInfoModel model = JSONObject.parseObject(data.toString(), VersionInfoModel.class);
                                //有新版本需要更新
                                if (!model.getLatestVersion().equals(WidgetPackageUtils.getVersionName())) {
                                    isUpgrading = true;
                                    //开始弹框更新
                                    ApkUploadDialog upgradeDialog = new ApkUploadDialog(HomeActivity.this, R.style.DialogTheme, model);
                                    upgradeDialog.setOnDownLoadListener(new ApkUploadDialog.DownLoadListener() {
                                        @Override
                                        public void downLoadSuccess(Context context, ApkUploadDialog dialog) {
                                            // The activity stack is cleared before the process is
                                            // killed, so the app fully exits once the new APK is
                                            // downloaded.
                                            BasicActivityStackManager.clear();
                                            //当apk 下载完成，杀死进程
                                            android.os.Process.killProcess(android.os.Process.myPid());
                                        }

                                        // Failure and finish take no action; isUpgrading stays
                                        // true, so configuration is never requested in this run.
                                        @Override
                                        public void downLoadFail(Context context, ApkUploadDialog dialog) {

                                        }

                                        @Override
                                        public void downLoadFinish(Context context, ApkUploadDialog dialog) {

                                        }
                                    });
                                    upgradeDialog.show();
                                }
                            } else {//版本检测失败
                                MyToast.showToast(HomeActivity.this, jsonObject.getString("msg"));
                            }
                        } else {
                            //返回数据结构不对
                            MyToast.showToast(HomeActivity.this, getString(R.string.version_check_err));
                        }
                        break;
                    case VERSION_INFO_FAIL:
                        //版本更新请求失败
                        MyToast.showToast(HomeActivity.this, getString(R.string.version_check_err));
                        break;
                    // The loading dialog shown in afterViews stays up through the configuration
                    // request. It is dismissed here only when upgrading, otherwise on
                    // configuration success or failure.
                    case VERSION_INFO_FINISH:
                        //版本更新请求finish
                        if (isUpgrading) {
                            loadingDismiss();
                        } else {
                            //请求configuration
                            ConfigurationHttp configurationHttp = new ConfigurationHttp(handler, GET_CONFIGURATION_SUCCESS, GET_CONFIGURATION_FAIL);
                            AsyncHttpHelper.getNoParams("/ots/api/v1/configuration", configurationHttp);
                        }
                        break;
                    case GET_CONFIGURATION_SUCCESS:
                        //请求enterpriseId、服务器地址成功
                        loadingDismiss();
                        JSONObject configurationJson = (JSONObject) msg.obj;
                        if (configurationJson.containsKey("code")) {
                            if (configurationJson.getIntValue("code") == 200) {
                                // Any exception from either decryption, or from missing data
                                // fields, lands in the catch, and initXY is not called.
                                try {
                                    //请求数据成功，解密
                                    String extId = AESOperator.getInstance()
                                            .decrypt(configurationJson.getJSONObject("data").getString("enterpriseId"));
                                    String xyIp = AESOperator.getInstance()
                                            .decrypt(configurationJson.getJSONObject("data").getString("AinemoServerPublicHost"));
                                    // Reached only after both values decrypted, so XY is
                                    // initialised with both or not at all.
                                    YhyApplication.getSingleton().initXY(extId, xyIp);
                                } catch (Exception e) {
                                    //加解密出错，可能是后台返回的数据出现问题
                                    LogUtils.getInstance().recordErr(e);
                                    MyToast.showToast(HomeActivity.this, getString(R.string.get_configurationJson_err));
                                }
                            } else {
                                //请求到数据，但是返回码错误
                                MyToast.showToast(HomeActivity.this, configurationJson.getString("msg"));
                            }
                        } else {
                            //返回数据结构不对
                            MyToast.showToast(HomeActivity.this, getString(R.string.get_configurationJson_err));
                        }
                        break;
                    case GET_CONFIGURATION_FAIL:
                        //请求configuration失败
                        loadingDismiss();
                        MyToast.showToast(HomeActivity.this, getString(R.string.get_configurationJson_err));
                        break;
                }
            }
        }
    };

    /**
     * token返回广播
     *
     * @param context
     * @param intent
     */
    @Receiver(actions = "com.zennotec.authorization")
    protected void authorizationBroadcast(Context context, Intent intent) {
        //只接受发给homeActivity的消息
        String className = intent.getStringExtra("className");
        if (className.equals(TAG)) {
            // The dialog is dismissed before the retry below, and showLoading is not called again,
            // so the repeated version check runs without a loading dialog.
            loadingDismiss();
            //authorization状态
            YhyApplication.getSingleton();
            // authorizationState is read as a static field. AUTHORIZATION_NONE means the token
            // failed; any other state repeats the version request made in afterViews and re-enters
            // the Handler chain.
            if (YhyApplication.authorizationState == Constants.AUTHORIZATION_NONE) {
                //token失败
                MyToast.showToast(HomeActivity.this, getString(R.string.token_get_err));
            } else {
                //token成功
                VersionInfoHttp versionInfoHttp = new VersionInfoHttp(handler, VERSION_INFO_SUCCESS, VERSION_INFO_FAIL, VERSION_INFO_FINISH);
                RequestParams params = new RequestParams();
                params.put("court", ZennotecPropertiesUtils.getProperty("update_court"));
                AsyncHttpHelper.get("/update/api/v1/version/2", params, versionInfoHttp);
            }
        }
    }

    /**
     * socket广播，处理账号重复登录
     *
     * @param context
     * @param intent
     */
    @Receiver(actions = {"socket.broad.cast", "android.net.conn.CONNECTIVITY_CHANGE"})
    protected void socketBroadcast(Context context, Intent intent) {
        // Locks on the activity, a different monitor from the Handler's.
        synchronized (this) {
            // While the login page is showing, both actions are ignored.
            if (currentPage == LOGIN_FRAGMENT) {
                return;
            }
            //网络变化不处理
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                return;
            }
            if (intent.getAction().equals("socket.broad.cast")) {
                String msg = intent.getStringExtra("msg");
                // The "msg" extra is parsed as JSON, and its "type" field selects the action.
                JSONObject jsonObject = JSONObject.parseObject(msg);
                String type = jsonObject.getString("type");
                if (type.equals("ACCOUNT_REPEATED_LOGIN")) {
                    // currentPage is not the login page here, so onBackPressed takes its face-page
                    // branch and returns to login instead of starting the exit countdown.
                    onBackPressed();
                    alertDialog.bindData(View.GONE, getString(R.string.alarm), getString(R.string.login_repeat));
                    // Not cancelable, so only the two buttons close it; both just dismiss.
                    alertDialog.setCancelable(false);
                    alertDialog.setListener(new OnDialogClickListener() {
                        @Override
                        public void clickSure(YhyConfirmDialog dialog, Context c) {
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
     * socket io
     */
    @Bean
    public SocketIo mSocketIo;

    @Bean
    protected VoiceWords voiceWords;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //如果本进程中有实例，则复用
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        }
    }

    /**
     * Also called again from onRequestPermissionsResult after a grant. Each run repeats
     * everything: log init, socket disconnect, new dialogs, the login page and the permission
     * checks.
     */
    @AfterViews
    public void afterViews() {
        //初始化log， 会清理log文件
        LogUtils.getInstance().init();
        //断开socket连接
        mSocketIo.disConnect();
        //加载框
        dialog = new LoadingDialog(HomeActivity.this);
        alertDialog = new YhyConfirmDialog(this);
        // A "reLogin" extra shows the same repeated-login alert the socket receiver uses.
        boolean isReLogin = getIntent().getBooleanExtra("reLogin", false);
        if (isReLogin) {
            alertDialog.bindData(View.GONE, getString(R.string.alarm), getString(R.string.login_repeat));
            alertDialog.setCancelable(false);
            alertDialog.setListener(new OnDialogClickListener() {
                @Override
                public void clickSure(YhyConfirmDialog dialog, Context c) {
                    dialog.dismiss();
                }

                @Override
                public void clickCancel(YhyConfirmDialog dialog, Context c) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }

        //显示login Fragment
        selectFragment(LOGIN_FRAGMENT);
        //是否需要读写权限，没有读权限时先不申请写权限
        boolean isReadSD = checkPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Constants.PERMISION_READ_EXTERNAL_STORAGE);
        // The && short-circuits, so write permission is checked only once read is granted, and at
        // most one request is made per pass. On a fresh API 23+ install, the first pass asks for
        // read; a grant reruns this method, which then asks for write; a second grant reruns it
        // with both true and the version request goes out.
        boolean isWriteSD = isReadSD && checkPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Constants.PERMISION_WRITE_EXTERNAL_STORAGE);
        //有读写权限走下面
        if (isReadSD && isWriteSD) {
            //读取voice words
            voiceWords.inject();
            // Shown before the version request and later dismissed by the Handler.
            showLoading();
            //请求版本信息，回调处理在本类 handler里面
            VersionInfoHttp versionInfoHttp = new VersionInfoHttp(handler, VERSION_INFO_SUCCESS, VERSION_INFO_FAIL, VERSION_INFO_FINISH);
            RequestParams params = new RequestParams();
            params.put("court", ZennotecPropertiesUtils.getProperty("update_court"));
            AsyncHttpHelper.get("/update/api/v1/version/2", params, versionInfoHttp);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //只剩home 页面了
        BasicActivityStackManager.finishOtherActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
        // Cleared after dismissing so later uses see the dialog gone.
        alertDialog = null;
    }

    @Override
    public void onBackPressed() {

        if (currentPage == LOGIN_FRAGMENT) {
            // Two presses within 1000 ms exit. A press at t=5000 records the time; a press at 5600
            // gives 600 < 1000 and exits; a press at 6200 gives 1200, which records a new start
            // time and shows the toast again.
            if (System.currentTimeMillis() - mLastPressBackTime < INTERVAL_OF_TWO_CLICK_TO_QUIT) {
                BasicActivityStackManager.clear();
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                mLastPressBackTime = System.currentTimeMillis();
                MyToast.showToast(this, getString(R.string.click_back_exit_application));
            }
        } else {
            if (currentPage == FACE_FRAGMENT) {
                // The isCheck flag is cleared on the old face fragment before the reference is
                // dropped.
                if (faceFragment != null && faceFragment.isCheck) {
                    faceFragment.isCheck = false;
                }
                faceFragment = null;
                currentPage = LOGIN_FRAGMENT;
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Uses the reverse of selectFragment's face-page animations, so the login page
                // slides back from the other side.
                transaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out, R.anim.push_left_in, R.anim.push_left_out);
                // Forces portrait whenever the face page is left by back.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                transaction.replace(R.id.content, loginFragment);
                // commitAllowingStateLoss lets the swap go through even after the state has been
                // saved, without throwing.
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Hooks required by BasicActivity, left with no action here.
     */
    @Override
    public void customBackClick() {
        //no to do
    }

    @Override
    public void customSettingsClick() {
        //no to do
    }

    /**
     * 京东人脸识别活体过滤
     *
     * @param img 人脸图片
     */
    public void startCertify(String img) {
        // Passes this activity, which implements CertifyListener, along with user and the image;
        // certifySuccess and certifyFail below handle the outcome.
        JDCertify jdCertify = new JDCertify();
        jdCertify.startCertify(this, user, img);
    }

    /**
     * 动态获取权限
     *
     * @param permission
     * @param requestCode
     * @return
     */
    private boolean checkPermissions(String permission, int requestCode) {
        // Returns true when the permission is already granted or the SDK is below M. It returns
        // false right after issuing a request, whose answer arrives in onRequestPermissionsResult.
        boolean canRequest = true;
        // Android 6.0 动态获取权限
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionState = checkSelfPermission(permission);
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                canRequest = false;
                requestPermissions(new String[]{permission}, requestCode);
            }
        }
        return canRequest;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 存储权限
        switch (requestCode) {
            // For both storage codes, a grant reruns afterViews. An empty grantResults, as from a
            // cancelled request, counts as a denial.
            case Constants.PERMISION_READ_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 权限申请成功，重新初始化
                    afterViews();
                } else {
                    // 权限申请未成功，给出友好提示
                    MyToast.showToast(this, getString(R.string.sd_right_lose));
                }
                break;
            case Constants.PERMISION_WRITE_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 权限申请成功，重新初始化
                    afterViews();
                } else {
                    // 权限申请未成功，给出友好提示
                    MyToast.showToast(this, getString(R.string.sd_right_lose));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 跳转到选定的fragment
     *
     * @param curPage
     */
    public void selectFragment(int curPage) {
        // currentPage is set before the transaction, so receivers and back handling see the new
        // page at once.
        currentPage = curPage;
        //开始更换Fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (curPage) {
            case LOGIN_FRAGMENT:
                //右滑入动画
                transaction.setCustomAnimations(0, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out);
                transaction.replace(R.id.content, loginFragment);
                break;
            case FACE_FRAGMENT:
                //为空时创建
                if (null == faceFragment) {
                    faceFragment = WidgetGenerated_ClassUtils.newInstance(FaceFragment.class);
                }
                //左滑入动画
                transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out);
                transaction.replace(R.id.content, faceFragment);
                break;
        }
        // Commits allowing state loss, as onBackPressed does.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 正在加载
     */
    public void showLoading() {
        // Does nothing before afterViews has created the dialog, or when it is already showing.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void loadingDismiss() {
        // Hides only when showing, so repeated calls from several Handler cases do nothing extra.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void certifySuccess() {
        Intent intent = new Intent(this, WidgetGenerated_ClassUtils.get(MeetActivity.class));
        // The user's lx goes to MeetActivity as an extra, while zjhm is kept on the application
        // singleton.
        intent.putExtra("lx", user.getLx());
        //存储证件号码
        YhyApplication.getSingleton().zjhm = user.getZjhm();
        startActivity(intent);
        // This activity finishes after starting the meeting screen.
        finish();
    }

    /**
     * 认证失败，提示原因，仍在人脸页时换一个新的人脸页重新拍照
     *
     * @param msg
     */
    @Override
    public void certifyFail(String msg) {
        MyToast.showToast(this, msg);
        // The page check skips the rebuild if the user has already gone back to login. Clearing
        // faceFragment first makes selectFragment create a new instance.
        if (currentPage == FACE_FRAGMENT) {
            faceFragment = null;
            selectFragment(FACE_FRAGMENT);
        }
    }

}
