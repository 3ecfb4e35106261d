/*
 * Checks how RestWebService builds URLs and how RestWebserviceTask behaves in each request mode,
 * under the Robolectric runner. Each test starts from TestSupport.reset and the application
 * context. The run helper drives one task to completion on the thread pool, then drains the main
 * looper so its callbacks land in a list in delivery order. Cache checks poll or settle because
 * CachingUtils writes asynchronously. The private helpers getFullUrl and callGet are reached by
 * reflection.
 */
package com.elbeto.makook.sub;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.elbeto.makook.AppTestRunner;
import com.elbeto.makook.TestSupport;
import com.elbeto.makook.controller.enums.RequestMode;
import com.elbeto.makook.controller.enums.Response;
import com.elbeto.makook.controller.enums.ResponseMode;
import com.elbeto.makook.controller.enums.WebserviceType;
import com.elbeto.makook.controller.server.RestWebService;
import com.elbeto.makook.controller.server.RestWebserviceTask;
import com.elbeto.makook.controller.util.AppUtils;
import com.elbeto.makook.controller.util.CachingUtils;
import com.elbeto.makook.model.vos.CheckSubscriptionResponse;
import com.elbeto.makook.model.vos.SimpleResponse;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class RestWebServiceTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void urlsAndParameters() throws Exception {
        // Per the expected map, only the second argument becomes user_id: the null first slot and
        // the surplus third argument leave no entry.
        RestWebService check = new RestWebService(context, WebserviceType.CHECK_SUB);
        assertEquals("{user_id=u}", check.getParamsMap(new String[]{null, "u", "extra"}).toString());

        // The first argument is split into query pairs, so d_AND_x_EQU_1 becomes udid=d and x=1.
        // The space in "u 1" is encoded as %20, so fullUrl ends with &udid=d&x=1&user_id=u%201.
        CheckSubscriptionResponse answer = (CheckSubscriptionResponse) check.parse(check.call(new String[]{"d_AND_x_EQU_1", "u 1"}).response);
        assertEquals(WebserviceType.CHECK_SUB.url + "&udid=d&x=1&user_id=u%201", check.fullUrl);
        assertEquals("u 1", answer.userId);

        // LinkedHashMap keeps insertion order, and that order decides the slot filling. a and b
        // fill the two %s in turn. c has no slot left, so getFullUrl appends it as &c=3%204, while
        // getFullPostUrl drops it.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("a", "1");
        params.put("b", "2");
        params.put("c", "3 4");
        Method getFullUrl = RestWebService.class.getDeclaredMethod("getFullUrl", String.class, Map.class);
        getFullUrl.setAccessible(true);
        assertEquals("http://h/?r=x/1/2&c=3%204", getFullUrl.invoke(check, "http://h/?r=x/%s/%s", params));
        assertEquals("http://h/?r=x/1/2", check.getFullPostUrl("http://h/?r=x/%s/%s", params));

        // For POST_USER, fullUrl is expected to stay the bare service URL, with none of the four
        // arguments appended.
        RestWebService user = new RestWebService(context, WebserviceType.POST_USER);
        user.call(new String[]{"udid-a", "token", "model", "1"});
        assertEquals(WebserviceType.POST_USER.url, user.fullUrl);
    }

    @Test
    public void liveAnswerIsCachedOnlyWhenItParses() throws Exception {
        // A LIVE request gives one callback, and its user id echoes the second argument, 7.
        Response live = run(WebserviceType.CHECK_SUB, RequestMode.LIVE, "d1", "7").get(0);
        assertEquals(ResponseMode.LIVE, live.responseMode);
        assertEquals("7", ((CheckSubscriptionResponse) live.result).userId);
        String key = AppUtils.getRequestKey(WebserviceType.CHECK_SUB, new String[]{"d1", "7"});
        // The cache write is asynchronous, so this polls until the text stored under the request
        // key equals the live JSON.
        TestSupport.waitFor(() -> live.json.equals(CachingUtils.getCachedData(context, key)));

        // An answer with HTTP 500 yields no parsed result and STATUS_FAILED. The fixed 200 ms
        // settle gives any cache write time to land before checking that nothing was stored under
        // this key.
        Response bad = run(WebserviceType.GET_THEMES_BY_SECTION, RequestMode.LIVE, "1", "7", "x").get(0);
        assertEquals(500, bad.responseCode);
        assertNull(bad.result);
        assertEquals(Response.Status.STATUS_FAILED, bad.status);
        TestSupport.settle(200);
        assertNull(CachingUtils.getCachedData(context, AppUtils.getRequestKey(WebserviceType.GET_THEMES_BY_SECTION, new String[]{"1", "7", "x"})));
    }

    @Test
    public void cachedAndCachedThenLive() throws Exception {
        // With an empty cache, CACHED mode still answers exactly once, flagged cacheAvailable
        // false and with no result.
        List<Response> none = run(WebserviceType.CHECK_SUB, RequestMode.CACHED, "d2", "7");
        assertEquals(1, none.size());
        assertEquals(ResponseMode.CACHED, none.get(0).responseMode);
        assertFalse(none.get(0).cacheAvailable);
        assertNull(none.get(0).result);

        String key = AppUtils.getRequestKey(WebserviceType.CHECK_SUB, new String[]{"d2", "7"});
        // Seeds an older answer under the same key. CACHED_THEN_LIVE then delivers two callbacks,
        // the cached one first, and the live one is marked updated because its JSON differs from
        // the seeded text.
        CachingUtils.cacheDataAsync(context, "{\"error\":0,\"user_id\":\"old\"}", key);
        TestSupport.waitFor(() -> CachingUtils.getCachedData(context, key) != null);
        List<Response> both = run(WebserviceType.CHECK_SUB, RequestMode.CACHED_THEN_LIVE, "d2", "7");
        assertEquals(ResponseMode.CACHED, both.get(0).responseMode);
        assertEquals("old", ((CheckSubscriptionResponse) both.get(0).result).userId);
        assertEquals(ResponseMode.LIVE, both.get(1).responseMode);
        assertTrue(both.get(1).updated);
        assertTrue(both.get(1).cacheAvailable);

        // Once the live JSON has replaced the seed, CACHED returns user id 7. A further
        // CACHED_THEN_LIVE reports updated false, since the cached and live answers now match.
        TestSupport.waitFor(() -> both.get(1).json.equals(CachingUtils.getCachedData(context, key)));
        List<Response> again = run(WebserviceType.CHECK_SUB, RequestMode.CACHED, "d2", "7");
        assertEquals("7", ((CheckSubscriptionResponse) again.get(0).result).userId);
        assertFalse(run(WebserviceType.CHECK_SUB, RequestMode.CACHED_THEN_LIVE, "d2", "7").get(1).updated);
    }

    @Test
    public void getWithoutBodyOrWithoutItsPathValueAnswersNothing() throws Exception {
        // Binding the loopback server to port 0 gives it a free port. It answers every path with
        // 204 and length -1, which means no body at all.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        Method callGet = RestWebService.class.getDeclaredMethod("callGet", String.class, Map.class);
        callGet.setAccessible(true);
        RestWebService service = new RestWebService(context, WebserviceType.UNKNOWN);
        try {
            String noBody = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
            // callGet turns the missing body into a null response. The server is stopped in
            // finally so a failing assertion does not leave it bound.
            assertNull(((SimpleResponse) callGet.invoke(service, noBody, new LinkedHashMap<>())).response);
        } finally {
            server.stop(0);
        }
        // A template whose %s has no value to fill also yields a null response.
        assertNull(((SimpleResponse) callGet.invoke(service, "http://h/?r=x/%s", new LinkedHashMap<>())).response);
    }

    /**
     * Runs one task to completion and returns every callback it delivered. Waiting for FINISHED is
     * not enough on its own: AsyncTask posts its results to the main looper, so idle() drains it
     * before the list is read.
     */
    private List<Response> run(WebserviceType type, RequestMode mode, String... params) throws Exception {
        List<Response> answers = new ArrayList<>();
        RestWebserviceTask task = new RestWebserviceTask(context, type, answers::add, mode);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        TestSupport.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        shadowOf(Looper.getMainLooper()).idle();
        return answers;
    }
}
