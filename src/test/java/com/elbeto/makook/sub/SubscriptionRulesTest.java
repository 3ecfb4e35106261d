/*
 * Checks BaseActivity.checkSubscription against subscription answers saved in the cache under
 * CHECK_SUB. Each case stores one answer through the subscribed helper and then asks the activity
 * again.
 */
package com.elbeto.makook.sub;

import com.elbeto.makook.AppTestRunner;
import com.elbeto.makook.TestSupport;
import com.elbeto.makook.controller.util.CachingUtils;
import com.elbeto.makook.custom.BaseActivity;
import com.elbeto.makook.model.vos.CheckSubscriptionResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.*;

@RunWith(AppTestRunner.class)
public class SubscriptionRulesTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void checkSubscriptionAndDate() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).create().get();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // End dates one day (86400000 ms) either side of now, written in the full date-time
        // pattern.
        String tomorrow = format.format(new Date(System.currentTimeMillis() + 86400000));
        String yesterday = format.format(new Date(System.currentTimeMillis() - 86400000));

        // Nothing saved means not subscribed. Only error 0 with a future end date passes, and a
        // future date that lacks the time part is rejected too.
        assertFalse(activity.checkSubscription());
        assertTrue(subscribed(activity, 0, tomorrow));
        assertFalse(subscribed(activity, 1, tomorrow));
        assertFalse(subscribed(activity, 0, yesterday));
        assertFalse(subscribed(activity, 0, "2999-01-01"));
    }

    /**
     * Saves a fresh answer with only error and end date set, then returns the activity's verdict.
     */
    private static boolean subscribed(BaseActivity activity, int error, String endDate) {
        CheckSubscriptionResponse response = new CheckSubscriptionResponse();
        response.error = error;
        response.endDate = endDate;
        CachingUtils.saveValues(activity, response, "CHECK_SUB");
        return activity.checkSubscription();
    }
}
