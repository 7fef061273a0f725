package com.zennotec;

import com.zennotec.application.YhyApplication;
import com.zennotec.home.activity.HomeActivity_;
import com.zennotec.testing.AppTest;
import com.zennotec.yhy.bf.R;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class SmokeTest extends AppTest {
    @Test
    public void logsIn() {
        HomeActivity_ home = startApp();
        typeLogin(home, PLAINTIFF_ID, PLAINTIFF_PWD);
        waitFor("logged in", () -> PLAINTIFF_ID.equals(YhyApplication.getSingleton().zjhm));
        waitFor("face page", () -> home.findViewById(R.id.beginIdentitySure) != null);
        System.out.println("TOAST " + latestToast());
        assertTrue(true);
    }
}
