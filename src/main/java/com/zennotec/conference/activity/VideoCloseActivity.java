/*
 * Screen shown while the video is closed or the meeting is paused, keeping the display on and
 * refusing the back key. It leaves only by finishing with RESULT_CANCELED, either on a
 * repeated-login or RESUME socket message or on the "com.zennotec.video.disconnected" broadcast,
 * which is registered in onCreate and unregistered in onDestroy. Other socket messages show a
 * discipline player dialog or a gavel dialog over the screen; the player's position is saved in
 * onPause and restored in onResume.
 */
package com.zennotec.conference.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.basic.activity.BasicActivity;
import com.library.android.widget.basic.activity.BasicActivityStackManager;
import com.zennotec.application.YhyApplication;
import com.zennotec.basic.MyToast;
import com.zennotec.basic.dialog.DisciplineDialog;
import com.zennotec.basic.dialog.GavelDialog;
import com.zennotec.basic.dialog.PlayerDialog;
import com.zennotec.basic.dialog.YhyConfirmDialog;
import com.zennotec.basic.log.LogUtils;
import com.zennotec.basic.socekt.SocketIo;
import com.zennotec.yhy.bf.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.item_close_screen)
public class VideoCloseActivity extends BasicActivity {

    @ViewById
    protected TextView conferenceStateTv;

    public YhyConfirmDialog alertDialog;

    public DisciplineDialog disciplinedialog;

    private GavelDialog gavelDialog;

    private PlayerDialog playerDialog;

    /**
     * Playback position returned by playerDialog.pause(); it is only set while playerDialog is
     * showing, the same condition onResume checks before seeking back to it.
     */
    private int nowSeek;

    @Bean
    protected SocketIo mSocketIo;

    @Override
    protected void onPause() {
        if (playerDialog != null && playerDialog.isShowing()) {
            nowSeek = playerDialog.pause();
        }
        super.onPause();
    }

    @Receiver(actions = "socket.broad.cast")
    protected void socketBroadcast(Context context, Intent intent) {
        synchronized (this) {
            String contents = intent.getStringExtra("msg");
            JSONObject jo = JSONObject.parseObject(contents);
            // Messages are handled only while this activity is on top of the stack. The dialogs
            // used below are created in afterViews, so these branches rely on that having run.
            if (BasicActivityStackManager.getCurrentActivity() instanceof VideoCloseActivity) {

                if (jo.getString("type").equals(
                        "ACCOUNT_REPEATED_LOGIN")) {

                    setResult(Activity.RESULT_CANCELED);
                    finish();

                } else if (jo.getString("type").equals(
                        "RESUME")) {

                    setResult(Activity.RESULT_CANCELED);
                    finish();
                } else if (jo.getString("type").equals(
                        "JUDGE_COURT_DISCIPLINE")) {
                    LogUtils.getInstance().write(TAG,
                            "conference message .SOCKET_MESSAGE_COURT_DISCLPLINE");
                    // The player is made non-cancelable so the back key and outside touches do not
                    // close it, and the discipline dialog is closed so only the player is on
                    // screen.
                    playerDialog.show();
                    if (disciplinedialog.isShowing()) {
                        disciplinedialog.dismiss();
                    }
                    playerDialog.setCancelable(false);
                } else if (jo.getString("type").equals(
                        "JUDGE_CLOSE_DISCIPLINE")) {
                    LogUtils.getInstance().write(
                            TAG,
                            "conference message .SOCKET_MESSAGE_CLOSE_COURT_DISCLPLINE");
                    if (playerDialog.isShowing()) {
                        playerDialog.dismiss();
                    }
                } else if (jo.getString("type").equals(
                        "SHOW_GAVE")) {
                    LogUtils.getInstance().write(TAG,
                            " conference message .SOCKET_MESSAGE_GAVEL");
                    // Also made non-cancelable, like the player dialog.
                    gavelDialog.show();
                    gavelDialog.setCancelable(false);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);        //保持屏幕常亮
        // Registered in onCreate rather than onResume, so a disconnect closes this screen even
        // while it is paused; onDestroy must unregister it exactly once.
        this.registBroadcast();
    }

    //在所有的组件注入完成后就要执行的方法
    @AfterViews
    public void afterViews() {
        alertDialog = new YhyConfirmDialog(this);
        disciplinedialog = new DisciplineDialog(this);
        gavelDialog = new GavelDialog(this);
        playerDialog = new PlayerDialog(this);
        // The application's isStop flag picks the text: paused meeting versus temporarily closed
        // video.
        if (YhyApplication.getSingleton().isStop) {
            conferenceStateTv.setText(getString(R.string.meet_on_pause_alert));
        } else {
            conferenceStateTv.setText(getString(R.string.video_tem_close));
        }
    }

    @Override
    public void customSettingsClick() {

    }

    @Override
    public void customBackClick() {

    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unRegistBroadcast();
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = null;
        if (playerDialog != null && playerDialog.isShowing()) {
            playerDialog.dismiss();
        }
        if (disciplinedialog != null && disciplinedialog.isShowing()) {
            disciplinedialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {

        if (playerDialog != null && playerDialog.isShowing()) {
            // Runs before super.onResume, resuming playback from the position saved in onPause.
            playerDialog.playToSeek(nowSeek);
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back only shows a toast; the screen closes through the socket or
        // disconnect paths.
        MyToast.showToast(VideoCloseActivity.this, getString(R.string.video_temp_close_connot_exit));
    }

    /**
     * Any intent matching the filter closes the screen with RESULT_CANCELED; the intent's contents
     * are not read.
     */
    private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VideoCloseActivity.this.setResult(Activity.RESULT_CANCELED);
            finish();
        }
    };

    private void registBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zennotec.video.disconnected");
        registerReceiver(mBroadcast, filter);
    }

    private void unRegistBroadcast() {
        unregisterReceiver(mBroadcast);
    }

}
