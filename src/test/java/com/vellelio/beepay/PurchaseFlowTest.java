/*
 * Robolectric tests that drive BeePay's purchase flow through the dialogs it shows on a
 * BeePayActivity host. Each test launches the flow, waits until the latest AlertDialog changes,
 * types into that dialog's EditText and presses its buttons. It then checks what the Heard
 * listener recorded and the requests that TestSupport.beePayRequest returns. Google Play billing
 * is played by a proxy service bound through the shadow application. The test class is itself the
 * BillingProcessor handler, so Play callbacks land in the same heard list as BeePay's.
 */
package com.vellelio.beepay;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.EditText;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.android.vending.billing.IInAppBillingService;
import com.elbeto.makook.AppTestRunner;
import com.elbeto.makook.TestSupport;
import com.vellelio.beepay.network.AvailableMethodsAsync;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class PurchaseFlowTest implements BillingProcessor.IBillingHandler {
    /**
     * The line Heard records for the refused bill that the billing paths in these tests are
     * expected to end with.
     */
    private static final String REFUSED = "failed The payment was refused: the balance is not enough";
    private final Heard heard = new Heard();
    private final List<String> playCalls = new ArrayList<>();
    private BeePayActivity host;
    private BeePay beePay;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Gives the device a fixed Android ID before the host activity and BeePay are built.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // setup() takes the activity through create, start and resume, so BeePay can show its
        // dialogs on it.
        host = Robolectric.buildActivity(BeePayActivity.class, new Intent().putExtra("billtype", 0)).setup().get();
        beePay = new BeePay(host);
        beePay.initialize("app-1", "user-1");
        beePay.setOnBeePayFinishedListener(heard);
    }

    @Test
    public void phoneAndCodeMethodEndsRefused() throws Exception {
        choose(0);
        assertEquals("Enter your Jawwal number to receive a code", shadowOf(dialog()).getMessage());
        AlertDialog phone = dialog();
        // A six-digit number is expected to be turned down: the same phone dialog must still be
        // showing afterwards.
        enter("059912");
        assertTrue(phone.isShowing());
        enter("0599123456");
        // The latest dialog is compared by identity, so the wait ends only once a new dialog
        // replaces the phone prompt.
        TestSupport.waitFor(() -> dialog() != phone);
        // The test expects the typed leading 0 to become the 970 prefix: 0599123456 gives
        // 970599123456.
        assertEquals("970599123456", TestSupport.beePayRequest("api/requestVC").getString("msisdn"));
        assertEquals(host.getString(R.string.com_beepay_pendingEnterCodeHere_message), shadowOf(dialog()).getMessage());
        enter("4321");
        TestSupport.waitFor(() -> !heard.isEmpty());
        // Index 0 works here because the heard list gets no click entry when the flow is started
        // with launchPurchaseFlow.
        assertEquals(REFUSED, heard.get(0));
        JSONObject bill = TestSupport.beePayRequest("api/bill");
        assertEquals("4321", bill.getString("code"));
        assertEquals("11", bill.getString("method"));
    }

    @Test
    public void otherMethodsRunTheirSteps() throws Exception {
        choose(1);
        assertEquals("Send MAK to 37123 to subscribe", shadowOf(dialog()).getMessage());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The started-activity check comes after settle, so the SMS intent has had time to start.
        TestSupport.settle(50);
        Intent sms = shadowOf(host).getNextStartedActivity();
        assertEquals("smsto:37123", sms.getDataString());
        assertEquals("MAK", sms.getStringExtra("sms_body"));

        choose(2);
        // Row 2 opens a phone field that already holds 966.
        assertEquals("966", text());
        AlertDialog phone = dialog();
        enter("966501234567");
        TestSupport.waitFor(() -> dialog() != phone);
        assertEquals("Enter your Zain number, then send MAK to 700", shadowOf(dialog()).getMessage());
        JSONObject mo = TestSupport.beePayRequest("api/pendingMO");
        assertEquals("966501234567 700 MAK", mo.getString("msisdn") + " " + mo.getString("shortcode") + " " + mo.getString("message"));

        assertEquals("962791234567", billedNumber("0791234567"));
        // Heard is still empty up to here, because the SMS and pending-MO steps above add nothing,
        // so the refused bill is entry 0.
        assertEquals(REFUSED, heard.get(0));

        choose(4);
        // The web activity starts asynchronously, so the test waits for it with peek before taking
        // it.
        TestSupport.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent web = shadowOf(host).getNextStartedActivity();
        assertEquals(BeePayWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://payservice.example/pay/card?method=15", web.getStringExtra("url"));
    }

    @Test
    public void googlePlaySubscribesThroughPlay() throws Exception {
        playHost();
        choose(0);
        TestSupport.waitFor(() -> !playCalls.isEmpty());
        // The proxy's record: the method name, then args 2 and 3, here the product and type handed
        // to BillingProcessor.
        assertEquals("getBuyIntent play-feat subs", playCalls.get(0));
        // The billing error reaches heard through this class's onBillingError, not through
        // BeePay's listener.
        assertEquals("billing error 101", heard.get(0));
    }

    @Test
    public void generatedUuidReportsTheMethodThenRunsIt() throws Exception {
        playHost();
        beePay.launchPurchaseFlowWithGeneratedUUID("feat-1");
        TestSupport.waitFor(() -> dialog() != null);
        // With the generated-UUID launch, the click is reported before anything runs: row 0 is
        // reported as "click 1" and row 2 as "click 2", so the type is not the row position.
        shadowOf(dialog()).clickOnItem(0);
        AlertDialog chooser = dialog();
        beePay.launchPurchaseFlowWithGeneratedUUID("feat-1");
        TestSupport.waitFor(() -> dialog() != chooser);
        // With Google Play initialized, row 2 leads to the SMS step that row 1 gives without it.
        shadowOf(dialog()).clickOnItem(2);
        assertEquals("[click 1, click 2]", heard.toString());
        AlertDialog second = dialog();
        // The chosen method's step waits for this id; the following wait expects a new dialog only
        // after it is set.
        beePay.setGeneratedUUID("tx-9");
        TestSupport.waitFor(() -> dialog() != second);
        assertEquals("Send MAK to 37123 to subscribe", shadowOf(dialog()).getMessage());
        assertEquals("tx-9", TestSupport.beePayRequest("api/available").getString("id"));
    }

    @Test
    public void filteredAndPlayOnlyLists() throws Exception {
        beePay.initializeGooglePlay("key", "play-feat", this);
        beePay.initializeFilteredOperatorId("47");
        beePay.launchPurchaseFlow("feat-1");
        // With operator 47 set, no chooser is clicked: the latest dialog is already the phone
        // field holding 966.
        TestSupport.waitFor(() -> dialog() != null);
        assertEquals("966", text());
        assertEquals("47", TestSupport.beePayRequest("api/available").getString("operator_id"));

        beePay.initializeFilteredOperatorId(null);
        beePay.initializeGooglePlayOnly();
        // With the filter cleared and Play only, no chooser appears: heard is expected to hold
        // only the click for the Play method.
        beePay.launchPurchaseFlowWithGeneratedUUID("feat-1");
        TestSupport.waitFor(() -> !heard.isEmpty());
        assertEquals("[click 1]", heard.toString());
    }

    @Test
    public void errorAnswers() throws Exception {
        beePay.initialize(null, "user-1");
        beePay.launchPurchaseFlow("feat-1");
        TestSupport.waitFor(() -> !heard.isEmpty());
        assertEquals("failed Missing application ID ERROR_CODE_MISSING_APPLICATIONID", heard.get(0) + " " + heard.codes.get(0));

        beePay.initializeGooglePlay("key", "play-feat", this);
        Method post = AvailableMethodsAsync.class.getDeclaredMethod("onPostExecute", String.class);
        post.setAccessible(true);
        // onPostExecute is called directly with a status-0 answer. Because Google Play is
        // initialized, the expected result is a "click 1" rather than a failure, and the size
        // check shows that nothing else was added.
        post.invoke(new AvailableMethodsAsync(2000), "{\"status\":0,\"msg\":\"Not offered in your country\"}");
        assertEquals("click 1", heard.get(1));
        assertEquals(2, heard.size());
    }

    @Test
    public void phoneNumberRules() throws Exception {
        // Row 3 strips a leading 00 and turns a 970 prefix into 962: 970591234567 is billed as
        // 962591234567.
        assertEquals("962791234567", billedNumber("00962791234567"));
        assertEquals("962591234567", billedNumber("970591234567"));
        choose(0);
        AlertDialog phone = dialog();
        ((EditText) shadowOf(phone).getView()).setText("+970599123456");
        // The negative button is expected to lead to the plain enter-code message rather than the
        // pending one seen after the positive button.
        phone.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(() -> dialog() != phone);
        assertEquals(host.getString(R.string.com_beepay_enterCodeHere_message), shadowOf(dialog()).getMessage());
        enter("4321");
        // Three entries are expected: the two billedNumber calls above each added one before this
        // bill.
        TestSupport.waitFor(() -> heard.size() == 3);
        // The leading + typed above is expected to be dropped from the billed number.
        assertEquals("970599123456", TestSupport.beePayRequest("api/bill").getString("msisdn"));
    }

    private String billedNumber(String typed) throws Exception {
        // Heard accumulates across calls within a test, so the wait compares against the size
        // taken before this bill.
        int before = heard.size();
        choose(3);
        enter(typed);
        TestSupport.waitFor(() -> heard.size() > before);
        return TestSupport.beePayRequest("api/bill").getString("msisdn");
    }

    /** Starts the purchase flow and picks the chooser's row. */
    private void choose(int row) throws Exception {
        // getLatestAlertDialog keeps returning the previous dialog until a new one is shown, so
        // the old one is kept in order to detect the chooser.
        AlertDialog before = dialog();
        beePay.launchPurchaseFlow("feat-1");
        TestSupport.waitFor(() -> dialog() != before);
        assertEquals("Pay via", shadowOf(dialog()).getTitle());
        shadowOf(dialog()).clickOnItem(row);
    }

    private AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String text() {
        return ((EditText) shadowOf(dialog()).getView()).getText().toString();
    }

    private void enter(String text) throws Exception {
        ((EditText) shadowOf(dialog()).getView()).setText(text);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the click's follow-up work run before the caller checks its result.
        TestSupport.settle(20);
    }

    /** Plays Google Play's billing service, which answers every buy request "user canceled". */
    private void playHost() throws Exception {
        Object play = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{IInAppBillingService.class},
                (proxy, method, args) -> {
                    // Every getBuyIntent variant is recorded and answered with RESPONSE_CODE 1; as
                    // the comment above says, that is the user-canceled answer.
                    if (method.getName().startsWith("getBuyIntent")) {
                        playCalls.add(method.getName() + " " + args[2] + " " + args[3]);
                        Bundle answer = new Bundle();
                        answer.putInt("RESPONSE_CODE", 1);
                        return answer;
                    }
                    // Every other call gets 0 for int results, an empty Bundle for Bundle results,
                    // and null otherwise.
                    return method.getReturnType() == int.class ? 0 : method.getReturnType() == Bundle.class ? new Bundle() : null;
                });
        Binder binder = new Binder();
        // Attaching the proxy under the interface name lets the bound binder hand it back as a
        // local IInAppBillingService.
        binder.attachInterface((IInAppBillingService) play, IInAppBillingService.class.getName());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "Billing"), binder);
        // BillingProcessor is created only after the binding is registered, so its bind finds the
        // proxy.
        beePay.initializeGooglePlay("key", "play-feat", this);
        TestSupport.settle(50);
    }

    /**
     * Play results go into heard beside BeePay's events, so one list shows the order of both.
     */
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        heard.add("purchased " + productId);
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        heard.add("billing error " + errorCode);
    }

    @Override
    public void onBillingInitialized() {
    }
}
