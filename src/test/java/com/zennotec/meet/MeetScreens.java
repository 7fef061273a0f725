package com.zennotec.meet;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zennotec.application.YhyApplication;
import com.zennotec.conference.activity.Conference_;
import com.zennotec.conference.activity.ConnectStateActivity_;
import com.zennotec.home.activity.HomeActivity_;
import com.zennotec.meet.activity.MeetActivity_;
import com.zennotec.meet.view.MeetsItemView;
import com.zennotec.testing.AppTest;
import com.zennotec.yhy.bf.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Ways into the hearing list and into a hearing, the way the app goes there. */
abstract class MeetScreens extends AppTest {

    /** Row order of the plaintiff's list: status 3, 2, 1. */
    static final int ROW_CLOSED = 0, ROW_IN_PROGRESS = 1, ROW_NOT_BEGUN = 2;

    /** Starts the app and logs the plaintiff in. */
    HomeActivity_ login() {
        HomeActivity_ home = startApp();
        typeLogin(home, PLAINTIFF_ID, PLAINTIFF_PWD);
        waitFor("logged in", () -> PLAINTIFF_ID.equals(YhyApplication.getSingleton().zjhm));
        return home;
    }

    /** Logs the plaintiff in and opens the hearing list as the face check's end does; waits for its rows. */
    MeetActivity_ openList() {
        HomeActivity_ home = login();
        home.certifySuccess();
        MeetActivity_ meet = Robolectric.buildActivity(MeetActivity_.class, nextStarted(home)).setup().get();
        waitFor("hearing rows", () -> rows(meet).size() == 3);
        return meet;
    }

    /** The list's rows as its adapter makes them (the screen is too short to lay them all out). */
    static List<MeetsItemView> rows(Activity meet) {
        ListView list = meet.findViewById(R.id.meetList);
        List<MeetsItemView> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row instanceof MeetsItemView) {
                rows.add((MeetsItemView) row);
            }
        }
        return rows;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** 0 mobile, 1 Wi-Fi, -1 none. */
    /**
     * Taps the in-progress hearing's join button and opens the screen it starts, up to onResume: the looper does
     * not run yet, so the screens that follow can be opened in step with it.
     */
    Conference_ tapJoin(MeetActivity_ meet) {
        rows(meet).get(ROW_IN_PROGRESS).findViewById(R.id.itemInterConference).performClick();
        Intent join = nextStarted(meet);
        assertEquals(Conference_.class.getName(), join.getComponent().getClassName());
        return Robolectric.buildActivity(Conference_.class, join).create().start().postCreate(null).resume().get();
    }

    /**
     * Runs the main looper one due task at a time, without moving its clock, until the activity has started
     * the given screen (so that screen can be opened before anything after it runs).
     */
    static Intent stepUntilStarted(Activity from, Class<?> screen) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            Intent next = shadowOf(from).peekNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(screen.getName())) {
                return shadowOf(from).getNextStartedActivity();
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + screen.getSimpleName());
            }
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** Opens the connection progress screen that the hearing screen has just started. */
    static ConnectStateActivity_ openProgress(Intent wait) {
        return Robolectric.buildActivity(ConnectStateActivity_.class, wait).setup().get();
    }

    /** Taps join and opens the progress screen that the hearing screen starts; the controller pauses and resumes it. */
    ActivityController<ConnectStateActivity_> joinToProgress(MeetActivity_ meet) {
        return Robolectric.buildActivity(ConnectStateActivity_.class,
                stepUntilStarted(tapJoin(meet), ConnectStateActivity_.class)).setup();
    }

    /** On Wi-Fi: joins the in-progress hearing until the call is connected and the progress screen's result is back. */
    Conference_ joinOnWifi(MeetActivity_ meet) {
        network(ConnectivityManager.TYPE_WIFI);
        Conference_ conf = tapJoin(meet);
        Intent wait = stepUntilStarted(conf, ConnectStateActivity_.class);
        ConnectStateActivity_ progress = openProgress(wait);
        waitFor("progress screen closes", progress::isFinishing);
        shadowOf(conf).receiveResult(wait, shadowOf(progress).getResultCode(), shadowOf(progress).getResultIntent());
        return conf;
    }
}
