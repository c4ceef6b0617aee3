package com.privevex.total.safetychecklist;

import static org.junit.Assert.assertEquals;

import com.privevex.total.safetychecklist.ui.activity.SplashScreenActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        SplashScreenActivity a = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals("Safety Checklist", a.getString(mobi.privevex.safetychecklist.R.string.app_name));
        assertEquals("Safety Checklist", a.getString(com.iarcuschin.simpleratingbar.R.string.app_name));
    }
}
