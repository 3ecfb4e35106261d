/*
 * Covers the subscription flows reached from StoreActivity's subscribe button: the startup status
 * check, the payment-method chooser, the unsubscribe and resubscribe questions, and receipt
 * verification from an activity result. setUp fixes device id and user id 7, registers for
 * LoadView and waits for the first such event before any test runs. Tests set up a state by
 * writing a CHECK_SUB response to the cache, clicking subscribeButton and reading the dialog that
 * follows. Because each step opens its own alert, waitForAlert waits for one newer than the alert
 * it is given.
 */
package com.elbeto.makook.sub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.elbeto.makook.AppTestRunner;
import com.elbeto.makook.R;
import com.elbeto.makook.TestSupport;
import com.elbeto.makook.controller.activities.ItemViewActivity;
import com.elbeto.makook.controller.activities.StoreActivity;
import com.elbeto.makook.controller.enums.WebserviceType;
import com.elbeto.makook.controller.listeners.event.LoadView;
import com.elbeto.makook.controller.util.AppUtils;
import com.elbeto.makook.controller.util.CachingUtils;
import com.elbeto.makook.controller.util.PreferencesHelper;
import com.elbeto.makook.custom.BaseFragment;
import com.elbeto.makook.model.vos.CheckSubscriptionResponse;
import com.elbeto.makook.model.vos.ThemeSection.Theme;
import com.elbeto.makook.view.dialogs.CustomDialog;
import com.vellelio.beepay.utils.BeePaySharedData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class PurchaseHelperTest {
    private StoreActivity store;
    private int loadViews;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Fixed ids let playReceiptIsVerified rebuild the same verify-receipt cache key from "7"
        // and "device-1".
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        PreferencesHelper.setUserId(RuntimeEnvironment.getApplication(), "7");
        EventBus.getDefault().register(this);
        store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        // The first LoadView is taken as the sign that the startup subscription check has
        // finished.
        TestSupport.waitFor(() -> loadViews > 0);
    }

    @Subscribe
    public void onLoadView(LoadView event) {
        loadViews++;
    }

    @Test
    public void checkThenSubscribeThroughBeePay() throws Exception {
        CheckSubscriptionResponse check = (CheckSubscriptionResponse) CachingUtils.readValues(store, "CHECK_SUB");
        // The startup check is expected to return error 1 for user 7.
        assertEquals(1, check.error);
        assertEquals("7", check.userId);
        Theme theme = new Theme();
        theme.themeId = "1";
        theme.themePrice = "0";
        Intent item = new Intent(store, ItemViewActivity.class).putExtra(BaseFragment.PARCELABLE_EXTRA, theme);
        // The item screen is fully destroyed first; the chooser opened afterwards must still use
        // the store as its base context.
        Robolectric.buildActivity(ItemViewActivity.class, item).setup().pause().stop().destroy();

        store.findViewById(R.id.subscribeButton).performClick();
        AlertDialog chooser = waitForAlert(null);
        assertSame(store, ((ContextWrapper) chooser.getContext()).getBaseContext());
        // Six payment methods are listed; item 2 is expected to open a dialog with its
        // instructions.
        assertEquals(6, chooser.getListView().getAdapter().getCount());
        shadowOf(chooser).clickOnItem(2);
        AlertDialog method = waitForAlert(chooser);
        assertEquals("Send MAK to 37123 to subscribe", shadowOf(method).getMessage().toString());
        // The unique user id is expected to be 36 characters of hex digits and dashes, the length
        // of a UUID string.
        assertTrue(BeePaySharedData.getBeePaySharedData().getUniqueUserID().matches("[0-9a-f-]{36}"));
    }

    @Test
    public void unsubscribeQuestion() throws Exception {
        // Error 0, subscribed "1", payment type "2" and a future end date: the button is expected
        // to ask whether to unsubscribe.
        cache(0, "1", "2", "2999-01-01 00:00:00");
        store.findViewById(R.id.subscribeButton).performClick();
        CustomDialog question = (CustomDialog) ShadowDialog.getLatestDialog();
        assertEquals(store.getString(R.string.unSub_message), text(question, R.id.dialog_message));
        question.findViewById(R.id.btn_negative).performClick();
        assertFalse(question.isShowing());

        store.findViewById(R.id.subscribeButton).performClick();
        // Confirming is expected to set the transaction id tx-1 as the library's unique user id.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertEquals("tx-1", BeePaySharedData.getBeePaySharedData().getUniqueUserID());
        TestSupport.waitFor(() -> "No subscription to cancel".equals(ShadowToast.getTextOfLatestToast()));

        // Clears recorded dialogs so the null check below sees only what the next click shows.
        ShadowDialog.reset();
        // Same active subscription with payment type "1": the click is expected to show only a
        // toast, no dialog.
        cache(0, "1", "1", "2999-01-01 00:00:00");
        store.findViewById(R.id.subscribeButton).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(store.getString(R.string.unSubMessage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resubscribeQuestion() throws Exception {
        // Not subscribed, with an end date in 2020: the question offers to subscribe again and
        // quotes that date.
        cache(0, "0", "2", "2020-01-01 00:00:00");
        store.findViewById(R.id.subscribeButton).performClick();
        CustomDialog question = (CustomDialog) ShadowDialog.getLatestDialog();
        assertEquals(store.getString(R.string.sub_msg, "2020-01-01 00:00:00"), text(question, R.id.dialog_message));
        assertEquals(store.getString(R.string.subscribe), text(question, R.id.btn_positive));
        question.findViewById(R.id.btn_positive).performClick();
        // Accepting is expected to lead to the same six-method chooser as a first subscription.
        assertEquals(6, waitForAlert(null).getListView().getAdapter().getCount());
    }

    @Test
    public void playReceiptIsVerified() throws Exception {
        String data = "{\"productId\":\"android.test.purchased\",\"purchaseToken\":\"t1\",\"autoRenewing\":true}";
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", "");
        // Calls onActivityResult directly with request code 32459, RESULT_OK and RESPONSE_CODE 0,
        // as if the result came back from another activity.
        shadowOf(store).callOnActivityResult(32459, Activity.RESULT_OK, result);
        // The key is built from user id, device id, a null field, the purchase data and the empty
        // signature, and matches only while setUp's ids stay as set.
        String key = AppUtils.getRequestKey(WebserviceType.VERIFY_RECEIPT, new String[]{"7", "device-1", null, data, ""});
        TestSupport.waitFor(() -> CachingUtils.getCachedData(store, key) != null);
        // Idles so any toast posted from the response is shown before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // With the empty signature, no success toast is expected.
        assertFalse(ShadowToast.showedToast(store.getString(R.string.sub_successfully)));
    }

    /**
     * Replaces whatever the startup check cached under CHECK_SUB with a response carrying
     * transaction id tx-1.
     */
    private void cache(int error, String subscribed, String paymentType, String endDate) {
        CheckSubscriptionResponse response = new CheckSubscriptionResponse();
        response.error = error;
        response.isSubscribed = subscribed;
        response.paymentType = paymentType;
        response.endDate = endDate;
        response.transactionId = "tx-1";
        CachingUtils.saveValues(store, response, "CHECK_SUB");
    }

    /**
     * Waits until the latest alert is non-null and a different object from previous; passing null
     * waits for any alert at all.
     */
    private static AlertDialog waitForAlert(AlertDialog previous) throws Exception {
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != previous);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
