/*
 * Checks that the cookie set by the login response is held by `SessionStore`, never written to the
 * log, and attached to the next API call made through the shared `App.api` client. Two responses
 * are queued in call order: the first for login, the second for the user-info call.
 */
package app.date;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.api.VodApiService;
import cn.mahua.vod.App;
import cn.mahua.vod.tools.TestApiServer;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SessionStoreTest {
    @ClassRule
    public static final TestApiServer api = new TestApiServer();
    private static final MockWebServer server = api.server;

    @Test
    public void loginCookiesAreStoredAndSentOnTheNextCall() throws Exception {
        VodApiService service = App.api.create(VodApiService.class);
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "user_id=c0ffee42; Path=/")
                .setBody("{\"code\":1,\"msg\":\"ok\",\"data\":\"ok\"}"));
        server.enqueue(new MockResponse().setBody("{\"code\":1,\"msg\":\"ok\",\"data\":{}}"));

        service.login("ann", "secret").blockingFirst();
        // The login request goes out before any cookie exists, so it must carry no Cookie header.
        assertNull(server.takeRequest().getHeader("Cookie"));
        assertTrue(SessionStore.hasCookies());
        // `ShadowLog` holds the `android.util.Log` output captured so far; no message may contain
        // the cookie value.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(String.valueOf(item.msg).contains("c0ffee42"));
        }

        service.getUserInfo().blockingFirst();
        // Only the presence of the header is checked, not its value.
        assertNotNull(server.takeRequest().getHeader("Cookie"));
    }
}
