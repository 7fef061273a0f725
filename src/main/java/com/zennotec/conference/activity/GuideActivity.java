/*
 * Introduction pager shown before a trial: it stores the "idCard" extra in the application
 * singleton, opens the socket connection for that id, and fills the pager with three guide views
 * through GuideAdapter. The "trialId" and "participantId" extras are kept and forwarded unchanged
 * when ExperienceRightNow moves on to the Conference screen. A repeated-login socket message,
 * received while this screen is on top, sends the user to HomeActivity.
 */
package com.zennotec.conference.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.library.android.widget.basic.activity.BasicActivity;
import com.library.android.widget.basic.activity.BasicActivityStackManager;
import com.library.android.widget.utils.WidgetGenerated_ClassUtils;
import com.zennotec.android.upgrade.zennotec.ZennotecPropertiesUtils;
import com.zennotec.application.YhyApplication;
import com.zennotec.basic.MyToast;
import com.zennotec.basic.dialog.YhyConfirmDialog;
import com.zennotec.basic.socekt.SocketIo;
import com.zennotec.conference.adapter.GuideAdapter;
import com.zennotec.conference.view.GuideOneView_;
import com.zennotec.conference.view.GuideThreeView_;
import com.zennotec.conference.view.GuideTwoView_;
import com.zennotec.home.activity.HomeActivity;
import com.zennotec.yhy.bf.R;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;

/**
 * 功能描述：功能介绍页
 *
 */

@EActivity(R.layout.fragment_guide)
public class GuideActivity extends BasicActivity {

    @ViewById
    protected ViewPager guidePager;

    /**
     * Holds the three page views in display order; the adapter receives this list once, in
     * afterViews.
     */
    private List<View> mViewList = new ArrayList<View>();

    @Bean
    protected SocketIo mSocketIo;

    public YhyConfirmDialog alertDialog;

    public String trialId = null;

    public String participantId = null;

    /**
     * Acts only while this activity is current; HomeActivity is started with reLogin set, but this
     * screen is not finished.
     */
    @Receiver(actions = "socket.broad.cast")
    protected void socketBroadcast(Context context, Intent intent) {
        synchronized (this) {
            String contents = intent.getStringExtra("msg");
            JSONObject jo = JSONObject.parseObject(contents);
            if (BasicActivityStackManager.getCurrentActivity() instanceof GuideActivity) {

                if (jo.getString("type").equals(
                        "ACCOUNT_REPEATED_LOGIN")) {

                    Intent reLoginIntent = new Intent(GuideActivity.this, WidgetGenerated_ClassUtils.get(HomeActivity.class));
                    reLoginIntent.putExtra("reLogin", true);
                    startActivity(reLoginIntent);
                }
            }
        }
    }

    @Bean
    protected GuideAdapter mGuideAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Either may be null when the extra is missing; they are passed on as they are.
        trialId = intent.getStringExtra("trialId");
        participantId = intent.getStringExtra("participantId");
    }


    //在所有的组件注入完成后就要执行的方法
    @AfterViews
    public void afterViews() {
        Intent intent = getIntent();
        YhyApplication.getSingleton().zjhm = intent.getStringExtra("idCard");
        // A missing or empty id card shows a toast and stops there: no socket, no dialog and no
        // pages, so the pager stays empty and alertDialog stays null, which the null check in
        // onDestroy covers.
        if (TextUtils.isEmpty(YhyApplication.getSingleton().zjhm)) {
            MyToast.showToast(GuideActivity.this, "参数错误");
        } else {
            // Every occurrence of the literal text "idcard" in the configured socket address is
            // replaced by the id card value, tying the connection to this user.
            String socket = ZennotecPropertiesUtils.getProperty("app.android.socket").replace("idcard", YhyApplication.getSingleton().zjhm);
            mSocketIo.connectImmediately(socket);

            alertDialog = new YhyConfirmDialog(this);

            //新建一个GuideView填入到容器中
            mViewList.add(GuideOneView_.build(this));
            mViewList.add(GuideTwoView_.build(this));
            mViewList.add(GuideThreeView_.build(this));

            // The adapter is attached first and then given the list, so the pages appear through
            // the update call.
            guidePager.setAdapter(mGuideAdapter);
            mGuideAdapter.update(mViewList);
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
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = null;
        super.onDestroy();
    }

    /**
     * 立即体验
     */
    public void ExperienceRightNow() {
        Intent intent = new Intent();
        intent.setClass(GuideActivity.this, WidgetGenerated_ClassUtils.get(Conference.class));
        intent.putExtra("trialId", trialId);
        intent.putExtra("participantId", participantId);
        startActivity(intent);
        // Finishing after starting Conference removes this guide from the back stack, so back from
        // the conference does not return here.
        finish();
    }

}
