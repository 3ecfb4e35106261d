package com.elbeto.makook.sub;

import com.elbeto.makook.AppTestRunner;
import com.elbeto.makook.TestSupport;
import com.elbeto.makook.controller.server.ListParser;
import com.elbeto.makook.controller.util.CachingUtils;
import com.elbeto.makook.custom.BaseActivity;
import com.elbeto.makook.model.parser.BeanParser;
import com.elbeto.makook.model.vos.CheckSubscriptionResponse;
import com.elbeto.makook.model.vos.Theme.ThemeFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.*;

@RunWith(AppTestRunner.class)
public class SubscriptionRulesTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void parsers() {
        CheckSubscriptionResponse check = (CheckSubscriptionResponse) new BeanParser().parse(CheckSubscriptionResponse.class,
                "{\"error\":0,\"end_date\":\"2030-01-01 00:00:00\",\"isSubscribed\":\"1\",\"extra\":{\"a\":[1]}}");
        assertEquals(0, check.error);
        assertEquals("2030-01-01 00:00:00", check.endDate);
        assertTrue(check.isSubscribed());
        assertNull(new BeanParser().parse(CheckSubscriptionResponse.class, "<html>oops</html>"));
        assertNull(new BeanParser().parse(CheckSubscriptionResponse.class, null));

        List<?> files = (List<?>) new ListParser().parse(ThemeFile.class,
                "[{\"theme_id\":\"5\",\"theme_file\":\"f.zip\",\"size\":3},{\"theme_id\":\"6\"}]");
        assertEquals(2, files.size());
        assertEquals("f.zip", ((ThemeFile) files.get(0)).themeFile);
        assertEquals("6", ((ThemeFile) files.get(1)).themeId);
        assertNull(new ListParser().parse(ThemeFile.class, "{\"theme_id\":\"5\"}"));
        assertNull(new ListParser().parse(ThemeFile.class, null));
    }

    @Test
    public void checkSubscriptionAndDate() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).create().get();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        String tomorrow = format.format(new Date(System.currentTimeMillis() + 86400000));
        String yesterday = format.format(new Date(System.currentTimeMillis() - 86400000));

        assertFalse(activity.checkSubscription());
        assertTrue(subscribed(activity, 0, tomorrow));
        assertFalse(subscribed(activity, 1, tomorrow));
        assertFalse(subscribed(activity, 0, yesterday));
        assertFalse(subscribed(activity, 0, "2999-01-01"));
    }

    private static boolean subscribed(BaseActivity activity, int error, String endDate) {
        CheckSubscriptionResponse response = new CheckSubscriptionResponse();
        response.error = error;
        response.endDate = endDate;
        CachingUtils.saveValues(activity, response, "CHECK_SUB");
        return activity.checkSubscription();
    }
}
