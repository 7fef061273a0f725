/*
 * Launches the app the way a device would and prints its first screen as text. It grants the
 * storage permissions, resolves the launcher activity from the package manager's launch intent,
 * builds that activity with the intent, and runs the main looper for a while. It then walks the
 * window's view tree and prints it, followed by any dialog still showing and the latest toast. It
 * asserts nothing, so the printed output is its whole result.
 */
package com.zennotec.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host on this machine: Robolectric starts the manifest's launcher activity under the manifest's
 * application, as a device would, against the court server replacement that the README's other command runs, and
 * prints what the first screen shows. Run with: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the storage permission the start asks for, answered "allow" as a user would
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the manifest's launch intent rather than a fixed name, so whichever
        // activity the manifest marks as launcher is the one started.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        // 150 rounds of 20 ms looper time plus a 20 ms sleep give about three seconds for start-up
        // work, including replies that arrive on other threads.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        System.out.println("== " + app.getClass().getName() + " started " + screen.getClass().getName());
        System.out.println("== screen:");
        print(screen.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog:");
            print(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(View view) {
        // Returning before the child loop means an invisible view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with text prints that text, with its hint appended in brackets when there is
        // one, so labels and filled fields show their purpose.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            TextView text = (TextView) view;
            String hint = text.getHint() == null ? "" : "  (" + text.getHint() + ")";
            System.out.println("   " + text.getText() + hint);
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            System.out.println("   [" + ((TextView) view).getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
