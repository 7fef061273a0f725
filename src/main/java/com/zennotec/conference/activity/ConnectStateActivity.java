/*
 * Shows the joining-a-conference wait screen for the case number and name passed in the starting
 * intent, animating a row of dots until a net-state broadcast reports the outcome. onCreate reads
 * the extras, onResume picks the layout from state, and connecting() re-posts itself on the UI
 * thread under the id "connecting", which conferenceState and onPause cancel. conferenceState
 * stores the broadcast code in resultCode, where -1 means no outcome yet, a value that both
 * onResume and onBackPressed test. A successful video connection returns that code as the activity
 * result and closes the screen.
 */
package com.zennotec.conference.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ainemo.sdk.otf.NemoSDK;
import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.basic.activity.BasicActivity;
import com.library.android.widget.basic.activity.BasicActivityStackManager;
import com.library.android.widget.utils.WidgetGenerated_ClassUtils;
import com.zennotec.application.YhyApplication;
import com.zennotec.basic.Constants;
import com.zennotec.basic.Utils;
import com.zennotec.basic.dialog.OnDialogClickListener;
import com.zennotec.basic.dialog.YhyConfirmDialog;
import com.zennotec.basic.socekt.SocketIo;
import com.zennotec.home.activity.HomeActivity;
import com.zennotec.yhy.bf.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.UiThreadExecutor;

@EActivity(R.layout.activity_connect_state)
public class ConnectStateActivity extends BasicActivity {

    private static final String TAG = ConnectStateActivity.class.getSimpleName();

    /**
     * Both texts come straight from the "ah" and "ajmc" intent extras and are only displayed by
     * onResume; a missing extra leaves them null.
     */
    private String ah;
    private String ajmc;
    /**
     * Index of the highlighted dot; it runs 0 to 5, and at 5 none of the five dots matches, so one
     * frame in six shows only plain dots.
     */
    private int position = 0;
    /**
     * Screen mode from the "state" extra; -1 when absent, which matches neither case in onResume
     * and leaves the layout as inflated. connecting() switches it to the Wi-Fi error value when
     * the network drops.
     */
    private int state = -1;
    /**
     * Last code from the net-state broadcast, or -1 while none has arrived; once set it is also
     * what onBackPressed passes to setResult.
     */
    private int resultCode = -1;

    /**
     * Set by socketBroadcast on a repeated-login message; onBackPressed then opens HomeActivity
     * instead of leaving.
     */
    private boolean isRelogin = false;

    public YhyConfirmDialog alertDialog;

    @ViewById(R.id.pic_lay)
    protected LinearLayout picLay;
    @ViewById(R.id.net_wrong_ah)
    protected TextView netWrongAh;
    @ViewById(R.id.net_wrong_ajmc)
    protected TextView netWrongAjmc;
    @ViewById(R.id.net_state)
    protected TextView netState;
    @ViewById(R.id.pic4)
    protected ImageView pic4;

    @Bean
    protected SocketIo mSocketIo;

    @Override
    public void customSettingsClick() {

    }

    @Override
    public void customBackClick() {

    }

    /**
     * Parses the "msg" extra as JSON and reacts only while this screen is on top of the activity
     * stack, so an instance further down ignores the message. It only records the flag; nothing
     * happens until back is pressed.
     */
    @Receiver(actions = "socket.broad.cast")
    protected void socketBroadcast(Context context, Intent intent) {
        synchronized (this) {
            String contents = intent.getStringExtra("msg");
            JSONObject jo = JSONObject.parseObject(contents);
            if (BasicActivityStackManager.getCurrentActivity() instanceof ConnectStateActivity) {

                if (jo.getString("type").equals(
                        "ACCOUNT_REPEATED_LOGIN")) {

                    isRelogin = true;
                }
            }
        }
    }

    @Receiver(actions = "com.zennotec.net.state.broadcast")
    protected void conferenceState(Context context, Intent intent) {
        // Cancelling first keeps a pending animation frame from clearing picLay and drawing dots
        // over the error layout added below.
        UiThreadExecutor.cancelAll("connecting");
        int msg = intent.getIntExtra("msg", -1);
        // Stored for every code, including ones the switch ignores, so any broadcast stops
        // onResume from restarting the animation. A broadcast without "msg" gives -1 and counts as
        // no outcome.
        resultCode = msg;
        switch (msg) {
            case Constants.CONNECT_SERVICE_FAIL:
                netState.setText(getString(R.string.connect_service_err));
                picLay.removeAllViews();
                View view = LayoutInflater.from(this).inflate(R.layout.item_net_error, null);
                picLay.addView(view);
                break;
            case Constants.CALL_FAILED:
                netState.setText(getString(R.string.call_err));
                picLay.removeAllViews();
                View view2 = LayoutInflater.from(this).inflate(R.layout.item_net_error, null);
                picLay.addView(view2);
                break;
            case Constants.CALL_STATE_CHANGE_DISCONNECTED:
                netState.setText(getString(R.string.connect_interrupt));
                picLay.removeAllViews();
                View view3 = LayoutInflater.from(this).inflate(R.layout.item_net_error, null);
                picLay.addView(view3);
                break;
            // The only code that closes the screen by itself, handing the code back as the
            // activity result.
            case Constants.VIDEO_DATA_SOURCE_CONNECED:
                setResult(resultCode);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        ah = intent.getStringExtra("ah");
        ajmc = intent.getStringExtra("ajmc");
        state = intent.getIntExtra("state", -1);
    }

    @AfterViews
    public void afterViews() {
        // Created once here so onBackPressed can reuse the same dialog; onDestroy dismisses and
        // drops it.
        alertDialog = new YhyConfirmDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        netWrongAh.setText(ah);
        netWrongAjmc.setText(ajmc);
        // Runs on every resume, so coming back with 16385 starts the dot animation again (onPause
        // stopped it), unless a net-state broadcast already put its outcome on the screen.
        // connecting() may already have switched state to 16384, and then the error is shown
        // instead.
        switch (state) {
            case Constants.CONFREENCE_CONNECTTING:
                if (resultCode == -1) {
                    pic4.setImageResource(R.mipmap.network_1);
                    netState.setText(getString(R.string.joining_meet));
                    connecting();
                }
                break;
            case Constants.CONFERENCE_WIFI_ERROR:
                pic4.setImageResource(R.mipmap.network_2);
                netState.setText(getString(R.string.net_err));
                picLay.removeAllViews();
                View view = LayoutInflater.from(ConnectStateActivity.this).inflate(R.layout.item_net_error, null);
                picLay.addView(view);
                break;
            default:
                break;
        }

    }

    //每100ms重新调度自身刷新等待动画，直到收到连接状态广播或页面暂停
    @UiThread(delay = 100, id = "connecting")
    protected void connecting() {
        // Checked on every 100 ms frame, so losing the network while waiting switches to the Wi-Fi
        // error layout within one frame; this branch does not reschedule, which ends the loop.
        if (!Utils.isNetworkAvailable(ConnectStateActivity.this)) {
            state = Constants.CONFERENCE_WIFI_ERROR;
            pic4.setImageResource(R.mipmap.network_2);
            netState.setText(getString(R.string.net_err));
            picLay.removeAllViews();
            View view = LayoutInflater.from(ConnectStateActivity.this).inflate(R.layout.item_net_error, null);
            picLay.addView(view);
        } else {
            // Rebuilds all five dots each frame: each is 20 by 20 pixels with a 10 pixel left
            // margin, and the one at position uses white_point2. Example: position 2 draws plain,
            // plain, highlighted, plain, plain.
            picLay.removeAllViews();
            for (int i = 0; i < 5; i++) {
                ImageView point = new ImageView(ConnectStateActivity.this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);    //大小
                params.setMargins(10, 0, 0, 0);//间隔
                point.setLayoutParams(params);
                if (position == i) {
                    point.setImageResource(R.mipmap.white_point2);
                } else {
                    point.setImageResource(R.mipmap.white_point1);
                }
                picLay.addView(point);
            }
            position++;
            if (position > 5) {
                position = 0;
            }
            // The annotation turns this into a post to the UI thread 100 ms later rather than a
            // direct recursive call.
            connecting();
        }
    }

    @Override
    protected void onPause() {
        // Stops the dot animation while the screen is away or leaving; onResume starts it again.
        UiThreadExecutor.cancelAll("connecting");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismissing a showing dialog before the activity goes away keeps its window from leaking.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = null;

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Checks run in order: a Wi-Fi error allows a plain back, a repeated login sends the user
        // to HomeActivity with the reLogin extra while this screen stays open, and otherwise the
        // answer depends on whether an outcome has arrived.
        if (state == Constants.CONFERENCE_WIFI_ERROR) {
            super.onBackPressed();
        } else if (isRelogin) {
            Intent reLoginIntent = new Intent(ConnectStateActivity.this, WidgetGenerated_ClassUtils.get(HomeActivity.class));
            reLoginIntent.putExtra("reLogin", true);
            startActivity(reLoginIntent);
        } else {
            if (resultCode == -1) {
                // Still waiting, so leaving means abandoning the call, and the user must confirm
                // first.
                alertDialog.bindData(View.VISIBLE, getString(R.string.alarm), getString(R.string.disconnect_xy));
                alertDialog.setListener(new OnDialogClickListener() {
                    @Override
                    public void clickSure(YhyConfirmDialog dialog, Context context) {
                        // Confirming hangs up through the Nemo SDK and clears the application's
                        // isInConference flag before closing, without setting a result.
                        NemoSDK.getInstance().hangup();
                        YhyApplication.getSingleton().isInConference = false;
                        dialog.dismiss();
                        finish();
                    }

                    @Override
                    public void clickCancel(YhyConfirmDialog dialog, Context context) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            } else {
                // An outcome has arrived, so its code is returned as the result and the screen
                // closes without asking.
                setResult(resultCode);
                finish();
            }
        }
    }


}
