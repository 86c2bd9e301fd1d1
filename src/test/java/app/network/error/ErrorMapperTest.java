/*
 * Checks that ErrorMapper turns failures of the startup API call into the expected error codes.
 * The cases are an HTTP 400 with a JSON body and with plain text, a success reply whose data field
 * is an array, and a refused connection once the server is shut down. Each case enqueues one
 * reply, then makes one call and maps its first error.
 */
package app.network.error;

import static org.junit.Assert.assertEquals;

import app.api.StartupApi;
import cn.mahua.vod.App;
import cn.mahua.vod.tools.TestApiServer;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ErrorMapperTest {
    @ClassRule
    public static final TestApiServer api = new TestApiServer();
    /**
     * The class rule's server. Each reply is enqueued just before the call it answers.
     */
    private static final MockWebServer server = api.server;

    /** The code of the startup call's error, as the subscriber's onError gets it. */
    private static String codeOfStartupFailure() throws InterruptedException {
        // test().await() blocks until the call terminates. errors().get(0) throws if the call did
        // not fail, which fails the test.
        Throwable e = App.api.create(StartupApi.class).getStartup().test().await().errors().get(0);
        return ErrorMapper.Companion.toErrorResponse(e).getErrorCode();
    }

    @Test
    public void httpErrorParseFailureAndRefusedConnectionMapToTheirCodes() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(400).setBody("{\"code\":400,\"msg\":\"bad request\"}"));
        assertEquals("400", codeOfStartupFailure());
        server.enqueue(new MockResponse().setResponseCode(400).setBody("Bad Request"));
        // A non-JSON error body still maps to the HTTP status code.
        assertEquals("400", codeOfStartupFailure());

        // data must be an object
        server.enqueue(new MockResponse().setBody("{\"code\":1,\"msg\":\"ok\",\"data\":[1,2]}"));
        assertEquals(String.valueOf(ErrorCodes.PARSE_ERROR), codeOfStartupFailure());

        // This stays the last step: the class rule's server is not restarted, so any later call in
        // this class could only fail to connect.
        server.shutdown();
        assertEquals(String.valueOf(ErrorCodes.CONNECT_ERROR), codeOfStartupFailure());
    }
}
