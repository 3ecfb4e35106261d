package com.elbeto.makook.home;

import android.provider.Settings;
import android.widget.ViewAnimator;

import com.elbeto.makook.AppTestRunner;
import com.elbeto.makook.R;
import com.elbeto.makook.TestSupport;
import com.elbeto.makook.controller.activities.Launcher;
import com.elbeto.makook.controller.util.PreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(AppTestRunner.class)
public class SmokeTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @Test
    public void homeOpensAndRegisters() throws Exception {
        final Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        assertEquals(6, ((ViewAnimator) launcher.findViewById(R.id.viewAnimator)).getChildCount());
        TestSupport.waitFor(() -> PreferencesHelper.getUserId(launcher) != null);
        System.out.println("USER " + PreferencesHelper.getUserId(launcher));
    }
}
