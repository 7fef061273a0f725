package com.zennotec;

import android.app.Application;
import android.widget.TextView;

import com.zennotec.home.activity.HomeActivity_;
import com.zennotec.yhy.bf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("APP " + app.getClass());
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        HomeActivity_ a = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        TextView btn = a.findViewById(R.id.loginBtn);
        assertNotNull(btn);
        System.out.println("BTN " + btn.getText());
    }
}
