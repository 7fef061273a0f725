/*
 * Prompt that offers to open the system Wi-Fi settings or skip; skipping finishes at once, and
 * returning from the settings screen also finishes it, whatever result comes back. It extends
 * Activity directly, unlike the other conference screens, and reacts to a repeated-login socket
 * message by starting HomeActivity.
 */
package com.zennotec.conference.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.basic.activity.BasicActivityStackManager;
import com.library.android.widget.utils.WidgetGenerated_ClassUtils;
import com.zennotec.basic.socekt.SocketIo;
import com.zennotec.home.activity.HomeActivity;
import com.zennotec.yhy.bf.R;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_wifi_remind)
public class WifiRemind extends Activity {

    /**
     * Request code used to recognise the return from the Wi-Fi settings screen in
     * onActivityResult.
     */
    private static final int WIFI_STATE = 0x1;

    @Bean
    protected SocketIo mSocketIo;

    /**
     * Acts only when the activity stack manager reports this screen as current. HomeActivity is
     * started with reLogin set; this screen is not finished.
     */
    @Receiver(actions = "socket.broad.cast")
    protected void socketBroadcast(Context context, Intent intent) {
        synchronized (this) {
            String contents = intent.getStringExtra("msg");
            JSONObject jo = JSONObject.parseObject(contents);
            if (BasicActivityStackManager.getCurrentActivity() instanceof WifiRemind) {

                if (jo.getString("type").equals(
                        "ACCOUNT_REPEATED_LOGIN")) {

                    Intent reLoginIntent = new Intent(WifiRemind.this, WidgetGenerated_ClassUtils.get(HomeActivity.class));
                    reLoginIntent.putExtra("reLogin", true);
                    startActivity(reLoginIntent);
                }
            }
        }
    }

    @ViewById(R.id.ignore_step)
    protected TextView mIgnoreStep;

    @ViewById(R.id.connect_wifi)
    protected Button mConnectWifi;

    @Click(R.id.ignore_step)
    public void clickIgnoreStep() {
        this.finish();
    }

    @Click(R.id.connect_wifi)
    public void clickConnectWifi() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // With NO_HISTORY the settings screen is not kept in the back stack once the user leaves
        // it; starting it for a result brings control back to onActivityResult here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        this.startActivityForResult(intent, WIFI_STATE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The result code and data are ignored; other request codes fall through without
            // action.
            case WIFI_STATE:
                this.finish();
                break;
        }
    }
}
