/*
 * Drives the payment screens and subscription calls with a fixed device id, app, user and feature
 * ids. A listener records each finished call in order. Cancel answers are fed straight into
 * CancelSubscriptionAsync.onPostExecute, and the web screen's closing rules are driven through its
 * WebViewClient.
 */
package com.vellelio.beepay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elbeto.makook.AppTestRunner;
import com.elbeto.makook.TestSupport;
import com.vellelio.beepay.network.CancelSubscriptionAsync;
import com.vellelio.beepay.utils.BeePaySharedData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class BeePayScreensTest {
    /**
     * JUnit builds a new test instance for each test, so every test starts with an empty record.
     */
    private final Heard heard = new Heard();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        BeePaySharedData data = BeePaySharedData.getBeePaySharedData();
        data.setApplicationID("app-1");
        data.setUniqueUserID("user-1");
        data.setFeatureID("feat-1");
        data.setOnBeePayFinishedListener(heard);
    }

    @Test
    public void checkAndCancelReportTheAnswer() throws Exception {
        BeePay beePay = new BeePay(screen(0));
        // Each call reports to the listener once, so the waits count callbacks. Both calls end
        // failed: one for not being subscribed, one for having nothing to cancel.
        beePay.checkSubscription("feat-1");
        TestSupport.waitFor(() -> heard.size() == 1);
        beePay.cancelSubscription("feat-1");
        TestSupport.waitFor(() -> heard.size() == 2);
        assertEquals("[failed Not subscribed, failed No subscription to cancel]", heard.toString());
    }

    @Test
    public void cancelAnswers() throws Exception {
        Activity screen = screen(0);
        // An answer with status 1, a shortcode and a msg adds nothing to the record but shows a
        // dialog. Its positive button starts an SMS to the shortcode, with the msg as the body.
        cancelAnswer("{\"status\":\"1\",\"shortcode\":\"1234\",\"msg\":\"STOP\"}");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please send STOP to 1234 to unsubscribe", shadowOf(alert).getMessage());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the click's work run before the started activity is read.
        TestSupport.settle(20);
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals("smsto:1234 STOP", sms.getDataString() + " " + sms.getStringExtra("sms_body"));

        // Status 1 alone is success. The string 4 becomes a missing-user-id failure, and
        // unparsable text fails with an empty message.
        cancelAnswer("{\"status\":1}");
        cancelAnswer("4");
        cancelAnswer("error");
        assertEquals("[success, failed Missing unique user ID, failed ]", heard.toString());
    }

    @Test
    public void billTypesRunTheirFlow() throws Exception {
        // Bill type 1000 leads, once the screen settles, to a chooser titled Pay via with five
        // options.
        screen(1000);
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Pay via", shadowOf(chooser).getTitle());
        assertEquals(5, chooser.getListView().getAdapter().getCount());
    }

    @Test
    public void webScreenClosesOnClosingPage() throws Exception {
        String card = "https://payservice.example/pay/card?method=15";
        BeePayWebActivity web = Robolectric.buildActivity(BeePayWebActivity.class, new Intent().putExtra("url", card)).setup().get();
        WebView view = web.findViewById(R.id.webView);
        // The page named in the url extra is loaded, and finishing that page leaves the screen
        // open.
        assertEquals(card, shadowOf(view).getLastLoadedUrl());
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageFinished(view, card);
        assertFalse(web.isFinishing());
        // Starting a close.php page ends the screen with RESULT_OK; a finished confirmclose.php
        // page does the same.
        client.onPageStarted(view, "https://payservice.example/pay/close.php", null);
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());

        BeePayWebActivity confirm = Robolectric.buildActivity(BeePayWebActivity.class, new Intent().putExtra("url", card)).setup().get();
        WebView confirmView = confirm.findViewById(R.id.webView);
        shadowOf(confirmView).getWebViewClient().onPageFinished(confirmView, "https://payservice.example/confirmclose.php");
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
    }

    private BeePayActivity screen(int billType) {
        // Opens the payment activity with the given billtype extra, fully set up.
        return Robolectric.buildActivity(BeePayActivity.class, new Intent().putExtra("billtype", billType)).setup().get();
    }

    private void cancelAnswer(String answer) throws Exception {
        // Calls the protected onPostExecute directly, so each answer is handled without running
        // the background request.
        Method post = CancelSubscriptionAsync.class.getDeclaredMethod("onPostExecute", String.class);
        post.setAccessible(true);
        post.invoke(new CancelSubscriptionAsync(), answer);
    }
}
